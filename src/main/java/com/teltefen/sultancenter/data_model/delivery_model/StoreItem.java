/*
 * Holds one store entry from DeliveryConfig's store list, with its id, code, name and image URL as
 * Gson fills them. It has no setters, so nothing changes after parsing.
 */
package com.teltefen.sultancenter.data_model.delivery_model;

import com.google.gson.annotations.SerializedName;

public class StoreItem {

    @SerializedName("store_id")
    private String storeId;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    /**
     * The image URL stays as the raw string from the reply.
     */
    @SerializedName("image_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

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
