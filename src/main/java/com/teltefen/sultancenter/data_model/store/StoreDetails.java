/*
 * Holds the decoded "store" array and a status string. toString prints both and nests each
 * StoreItem's own toString, so the whole tree prints in one call.
 */
package com.teltefen.sultancenter.data_model.store;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreDetails {
    @SerializedName("store")
    private List<StoreItem> stores;

    @SerializedName("status")
    private String status;

    public List<StoreItem> getStores() {
        return stores;
    }

    @Override
    public String toString() {
        return "StoreDetails{" +
                "store=" + stores +
                ", status='" + status + '\'' +
                '}';
    }
}
