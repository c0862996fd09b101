/*
 * Top-level wrapper whose "store_details" object decodes into StoreDetails; toString delegates to
 * it and prints null when that key is absent.
 */
package com.teltefen.sultancenter.data_model.store;

import com.google.gson.annotations.SerializedName;

public class StoreResponse {
    @SerializedName("store_details")
    private StoreDetails storeDetails;

    public StoreDetails getStoreDetails() {
        return storeDetails;
    }

    @Override
    public String toString() {
        return "StoreResponse{" +
                "storeDetails=" + storeDetails +
                '}';
    }
}
