/*
 * Product entry inside a category's product_list, matching ProductInfo field for field except that
 * the special price comes from "spclprice". Prices, stock and measurement stay strings and
 * hasoptions is an int; extra and selected are app-side fields changed through their setters.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

public class ProductSummary {
    @SerializedName("product_measurement")
    private String measurement;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("type")
    private String type;
    @SerializedName("stock_quantity")
    private String stockQuantity;
    /**
     * This key differs from the "special_price" used by ProductInfo and ProductDetails; changing
     * it would leave specialPrice null for this reply.
     */
    @SerializedName("spclprice")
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
    /**
     * Set by the app via setExtra; Gson would also fill it from a reply key named extra.
     */
    private String extra;
    /**
     * The initializer gives false for each freshly deserialized item.
     */
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getExtra() {
        return extra;
    }

    public String getMeasurement() {
        return measurement;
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

    public int getHasOptions() {
        return hasOptions;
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
