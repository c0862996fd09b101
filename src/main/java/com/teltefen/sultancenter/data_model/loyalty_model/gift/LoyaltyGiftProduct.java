/*
 * Describes one product offered against loyalty points, with its image, name, price_kd, points and
 * a points-only value. All are strings read by Gson.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.gift;

import com.google.gson.annotations.SerializedName;

public class LoyaltyGiftProduct {

    @SerializedName(value = "product_img")
    private String productImg;
    @SerializedName(value = "product_name")
    private String productName;
    /**
     * Kept as a String rather than a boolean, so any check must compare its text.
     */
    @SerializedName(value = "loyalty_points_only")
    private String loyaltyPointsOnly;
    @SerializedName(value = "price_kd")
    private String priceKd;
    @SerializedName(value = "points")
    private String points;

    /**
     * An explicit no-arg constructor, which Gson calls when creating instances.
     */
    public LoyaltyGiftProduct() {
    }

    public String getProductImg() {
        return productImg;
    }

    public String getProductName() {
        return productName;
    }

    public String getLoyaltyPointsOnly() {
        return loyaltyPointsOnly;
    }

    public String getPriceKd() {
        return priceKd;
    }

    public String getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "LoyaltyGiftProductModel{" +
                "product_img='" + productImg + '\'' +
                ", product_name='" + productName + '\'' +
                ", loyalty_points_only='" + loyaltyPointsOnly + '\'' +
                ", price_kd='" + priceKd + '\'' +
                ", points='" + points + '\'' +
                '}';
    }
}
