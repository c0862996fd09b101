package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

/**
 * Store id and code pair, both strings, null when the key is absent.
 */
public class StoreEntry {
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("code")
    private String code;

    public String getStoreId() {
        return storeId;
    }

    public String getCode() {
        return code;
    }
}
