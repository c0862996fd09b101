/*
 * Describes one custom option of a product, read by Gson from the custom_option list of Product or
 * the product_custom_options list of ProductDetail. Its parsed keys match ConfigAttribute, and
 * customValue adds a mutable slot that the getter and setter share.
 */
package com.teltefen.sultancenter.data_model.product;

import com.google.gson.annotations.SerializedName;

public class CustomOption {
    @SerializedName("stock_quantity")
    private String stockQuantity;
    @SerializedName("spclprice")
    private String specialPrice;
    @SerializedName("price")
    private String price;
    @SerializedName("data_label")
    private String dataLabel;
    @SerializedName("sku")
    private String sku;
    @SerializedName("selected_value")
    private String selectedValue;
    @SerializedName("id")
    private String id;
    @SerializedName("label")
    private String label;
    @SerializedName("name")
    private String name;
    @SerializedName("product_attribute_id")
    private String productAttributeId;

    private boolean enabled=false;
    /**
     * Has no annotation, so Gson fills it only from a key named customValue; otherwise it stays
     * null until setCustomValue stores a value.
     */
    private String customValue;

    public String getCustomValue() {
        return customValue;
    }

    /**
     * Overwrites any earlier value, and null is stored as given.
     */
    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

    public String getDataLabel() {
        return dataLabel;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getProductAttributeId() {
        return productAttributeId;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }
}
