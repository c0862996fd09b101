package com.teltefen.sultancenter.data_model.substitution;

import com.google.gson.annotations.SerializedName;

/**
 * One product offered as a substitute. isSelected is "1" when the customer chose it, "0" when
 * not, and "2" when the customer asked for no substitution; the same value is sent back as each
 * option's isSelected when the choice is saved.
 */
public class SubstitutionProduct {
    @SerializedName("id")
    private String id;

    @SerializedName("sku")
    private String sku;

    @SerializedName("name")
    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("product_measurement")
    private String measurement;

    @SerializedName("price")
    private String price;

    @SerializedName("spclprice")
    private String specialPrice;

    @SerializedName("isSelected")
    private String selected;

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMeasurement() {
        return measurement;
    }

    public String getPrice() {
        return price;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    /**
     * A product without the key reads as "0", not selected.
     */
    public String getSelected() {
        return selected == null ? "0" : selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
