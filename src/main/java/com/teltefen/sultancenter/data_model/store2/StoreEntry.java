/*
 * One store in StoreDetails' list, read from store_id, code and name; each value is a string and
 * is null if its key is absent.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

public class StoreEntry {
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("code")
    private String code;
    /** "default" (English) or "arabic". */
    @SerializedName("name")
    private String name;

    public String getStoreId() {
        return storeId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
