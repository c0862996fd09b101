/*
 * Describes one configurable variant of a product on the detail side, read by Gson from the
 * product_config_attributes list of Product or ProductDetail. It carries the same keys as the
 * category-side ProductAttribute plus sku, all kept as strings, so prices and stock need parsing
 * before any arithmetic.
 */
package com.teltefen.sultancenter.data_model.product;

import com.google.gson.annotations.SerializedName;

public class ConfigAttribute {
    @SerializedName("stock_quantity")
    private String stockQuantity;
    @SerializedName("spclprice")
    private String specialPrice;
    @SerializedName("price")
    private String price;
    @SerializedName("data_label")
    private String dataLabel;
    /**
     * The variant's own sku, which ProductAttribute lacks.
     */
    @SerializedName("sku")
    private String sku;
    /**
     * selected_value is read as given; nothing here checks it against id or label.
     */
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
