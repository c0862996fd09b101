/*
 * Product entry in the frequently bought widget list, with string prices, stock and measurement,
 * an int hasoptions, and an sku. Two fields outside the JSON mapping, extra and selected, hold
 * per-item state that the app sets after loading through setExtra and setSelected.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

public class ProductInfo {
    @SerializedName("product_measurement")
    private String measurement;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("type")
    private String type;
    @SerializedName("stock_quantity")
    private String stockQuantity;
    /**
     * Read from "special_price", while ProductSummary reads the same kind of value from
     * "spclprice", so one class cannot stand in for the other on a given reply.
     */
    @SerializedName("special_price")
    private String specialPrice;
    /**
     * An int, so a missing hasoptions reads as 0.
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
    @SerializedName("sku")
    private String sku;
    private String extra;
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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
