package com.teltefen.sultancenter.data_model.option;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of "product_custom_options": a choice of a simple product that has options.
 * Shown by utilities.custom_lib_model.ConfigurableOptionDialogAlt; product lists and shopping-list
 * items carry the same keys.
 * Prices and quantities stay strings as the server sends them.
 */
public class SimpleOption {
    @SerializedName("id")
    private String id;
    @SerializedName("label")
    private String label;
    @SerializedName("name")
    private String name;
    @SerializedName("data_label")
    private String dataLabel;
    @SerializedName("sku")
    private String sku;
    @SerializedName("price")
    private String price;
    @SerializedName("spclprice")
    private String specialPrice;
    @SerializedName("stock_quantity")
    private String stockQuantity;
    @SerializedName("product_attribute_id")
    private String productAttributeId;
    @SerializedName("selected_value")
    private String selectedValue;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getDataLabel() {
        return dataLabel;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    /**
     * The stock of the chosen entry: the shopping-list row reads it as the bound of its quantity
     * buttons, as it reads the item's own stock_quantity when nothing is chosen.
     */
    public String getSelectedPrice() {
        return stockQuantity;
    }

    /**
     * The attribute id, sent as "key" with the option when it is added to the cart.
     */
    public String getKey() {
        return productAttributeId;
    }

    /**
     * The chosen value, sent as "value" with the option when it is added to the cart.
     */
    public String getValue() {
        return selectedValue;
    }
}
