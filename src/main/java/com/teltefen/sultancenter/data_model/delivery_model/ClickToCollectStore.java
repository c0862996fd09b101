/*
 * Holds a pickup store from DeliveryConfig's click_to_collect list, with its id and its name in
 * two languages, as Gson decodes them.
 */
package com.teltefen.sultancenter.data_model.delivery_model;

import com.google.gson.annotations.SerializedName;

public class ClickToCollectStore {

    @SerializedName("store_name")
    private String storeName;

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * store_id is a string here, unlike BlockItem's int store id.
     */
    @SerializedName("store_id")
    private String storeId;

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return storeId;
    }

    /**
     * The Arabic name has no setter, so in this class only Gson sets it.
     */
    @SerializedName("store_name_ar")
    private String storeNameAr;

    public String getStoreNameAr() {
        return storeNameAr;
    }
}
