/*
 * Describes one gift category entry, with its id, label and image string, read by Gson.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.gift;

import com.google.gson.annotations.SerializedName;

public class LoyaltyGift {

    /**
     * The id is a String, so match it against other ids with equals, not ==.
     */
    @SerializedName(value = "category_id")
    private String categoryId;
    @SerializedName(value = "loyalty_label")
    private String loyaltyLabel;
    @SerializedName(value = "loyalty_img")
    private String loyaltyImg;

    public String getCategoryId() {
        return categoryId;
    }

    public String getLoyaltyLabel() {
        return loyaltyLabel;
    }

    public String getLoyaltyImg() {
        return loyaltyImg;
    }

    /**
     * Prints each value under its JSON key name.
     */
    @Override
    public String toString() {
        return "LoyaltyGiftModel{" +
                "category_id='" + categoryId + '\'' +
                ", loyalty_label='" + loyaltyLabel + '\'' +
                ", loyalty_img='" + loyaltyImg + '\'' +
                '}';
    }
}
