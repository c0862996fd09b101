/*
 * Full product record for a detail view: price, special price, stock and measurement come as
 * strings, hasoptions as an int, and two option lists describe configurable attributes and custom
 * options. Besides the JSON fields it carries selected and quantity, which the app sets on the
 * same object to track the pick and its count.
 */
package com.teltefen.sultancenter.data_model.product.details;

import com.google.gson.annotations.SerializedName;
import com.teltefen.sultancenter.data_model.option.ConfigurableOption;
import com.teltefen.sultancenter.data_model.option.SimpleOption;

import java.util.List;

public class ProductDetails {
    @SerializedName("product_measurement")
    private String measurement;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("type")
    private String type;
    @SerializedName("stock_quantity")
    private String stockQuantity;
    @SerializedName("special_price")
    private String specialPrice;
    /**
     * Integer flag; an absent key gives 0.
     */
    @SerializedName("hasoptions")
    private int hasOptions;
    @SerializedName("price")
    private String price;
    @SerializedName("name")
    private String name;
    @SerializedName("offer_label")
    private String offerLabel;
    @SerializedName("id")
    private String id;
    /**
     * ConfigurableOption and SimpleOption lists; either is null when the reply lacks its key.
     */
    @SerializedName("product_config_attributes")
    private List<ConfigurableOption> configAttributes;
    @SerializedName("product_custom_options")
    private List<SimpleOption> customOptions;
    /**
     * The key is camelCase isShowAddToCart and the value is a string, not a boolean.
     */
    @SerializedName("isShowAddToCart")
    private String showAddToCart;
    private boolean selected = false;
    private int quantity;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<SimpleOption> getCustomOptions() {
        return customOptions;
    }

    public String getMeasurement() {
        return measurement;
    }

    public List<ConfigurableOption> getConfigAttributes() {
        return configAttributes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public int getHasOptions() {
        return hasOptions;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getOfferLabel() {
        return offerLabel;
    }

    public String getId() {
        return id;
    }

    public String getShowAddToCart() {
        return showAddToCart;
    }
}
