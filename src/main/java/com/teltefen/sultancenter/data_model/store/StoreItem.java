/*
 * Describes one store by an id, a code and a name, all kept as strings. Gson fills the fields from
 * their annotated keys, while the three-argument constructor lets code build an entry directly.
 * toString quotes each value, so a null field prints as 'null'.
 */
package com.teltefen.sultancenter.data_model.store;

import com.google.gson.annotations.SerializedName;

public class StoreItem {
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;

    /**
     * Declared explicitly because a second constructor exists, so an instance can still be created
     * with no arguments, which Gson uses when it is available.
     */
    public StoreItem() {
    }

    public StoreItem(String storeId, String code, String name) {
        this.storeId = storeId;
        this.code = code;
        this.name = name;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "StoreItem{" +
                "storeId='" + storeId + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
