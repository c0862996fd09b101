/*
 * Models one product in a detail-style listing as Gson parses it, with nested CustomOption and
 * ConfigAttribute lists. Alongside the parsed fields it carries optionCount, available and
 * selected, which have no annotation and change through their setters. Prices, stock and the
 * isShowAddToCart flag stay strings, and hasOptions is the only parsed int.
 */
package com.teltefen.sultancenter.data_model.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductDetail {
    @SerializedName("product_measurement")
    private String measurement;

    /**
     * Keyed product_custom_options, unlike Product's custom_option, though both parse into
     * CustomOption.
     */
    @SerializedName("product_custom_options")
    private List<CustomOption> customOptions;

    @SerializedName("product_config_attributes")
    private List<ConfigAttribute> configAttributes;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("type")
    private String type;

    @SerializedName("stock_quantity")
    private String stockQuantity;

    /**
     * Read from special_price, whereas ProductItem, Product and the attribute classes use
     * spclprice, so a response keyed spclprice leaves this null.
     */
    @SerializedName("special_price")
    private String specialPrice;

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

    @SerializedName("sku")
    private String sku;

    @SerializedName("isShowAddToCart")
    private String showAddToCart;
    /**
     * Not annotated, so Gson fills it only from a key spelled optionCount; otherwise it starts at
     * 0 until setOptionCount runs.
     */
    private int optionCount;

    /**
     * Both flags start false, and Gson maps them only from keys spelled available and selected.
     */
    private boolean available=false;
    private boolean selected=false;

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getShowAddToCart() {
        return showAddToCart;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOptionCount() {
        return optionCount;
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    public List<CustomOption> getCustomOptions() {
        return customOptions;
    }

    public String getMeasurement() {
        return measurement;
    }

    public List<ConfigAttribute> getConfigAttributes() {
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

    public String getSku() {
        return sku;
    }
}
