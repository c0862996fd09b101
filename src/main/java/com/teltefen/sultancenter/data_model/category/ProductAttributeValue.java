/*
 * Holds one custom-option value of a listed product, read by Gson from the product_custom_options
 * list of ProductItem. Its fields and keys match ProductAttribute exactly, so the two differ only
 * in which list they fill.
 */
package com.teltefen.sultancenter.data_model.category;

import com.google.gson.annotations.SerializedName;

public class ProductAttributeValue {
    /**
     * Stock quantity is text like the prices below, so callers parse it before comparing it with a
     * number; a missing key leaves it null.
     */
    @SerializedName("stock_quantity")
    private String stockQuantity;
    @SerializedName("spclprice")
    private String specialPrice;
    @SerializedName("price")
    private String price;
    @SerializedName("data_label")
    private String dataLabel;
    @SerializedName("name")
    private String name;
    @SerializedName("selected_value")
    private String selectedValue;
    @SerializedName("id")
    private String id;
    @SerializedName("label")
    private String label;
    @SerializedName("product_attribute_id")
    private String productAttributeId;

    public String getDataLabel() {
        return dataLabel;
    }

    public String getLabel() {
        return label;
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

    public String getName() {
        return name;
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

}
