package com.teltefen.sultancenter.data_model.product.details;

import com.google.gson.annotations.SerializedName;

/**
 * One banner of a banner strip: its image, and what a tap opens - type "category" or "product",
 * with value the category or product id.
 */
public class BannerEntry {
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
