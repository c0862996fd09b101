/*
 * Represents one product in a category listing. Gson fills the annotated fields from the JSON,
 * while available, extraText, extraInfo, selected, quantityLimit and visible carry no annotation,
 * start at their initial values and change through the setters. The getters expose both kinds, so
 * one object holds both parsed data and per-item state. Prices, stock and flags such as
 * isShowAddToCart and running_low stay strings, and among the parsed fields only hasOptions is
 * numeric.
 */
package com.teltefen.sultancenter.data_model.category;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductItem {

    @SerializedName("product_measurement")
    private String measurement;

    /**
     * Custom options parse into ProductAttributeValue and config attributes into ProductAttribute,
     * though both types read the same keys.
     */
    @SerializedName("product_custom_options")
    private List<ProductAttributeValue> customOptions;

    @SerializedName("product_config_attributes")
    private List<ProductAttribute> configAttributes;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("type")
    private String type;

    @SerializedName("stock_quantity")
    private String stockQuantity;

    /**
     * A number in the JSON, read as 0 when the key is missing.
     */
    @SerializedName("hasoptions")
    private int hasOptions;

    /**
     * Special and regular price are separate strings, and nothing here compares one with the
     * other.
     */
    @SerializedName("spclprice")
    private String specialPrice;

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

    @SerializedName("running_low")
    private String runningLow;

    @SerializedName("store_stock")
    private String storeStock;

    public String getStoreStock() {
        return storeStock;
    }

    public String getRunningLow() {
        return runningLow;
    }

    /**
     * The state fields below have no annotation, so Gson maps them only from keys spelled exactly
     * like the field names. Otherwise the booleans start false and quantityLimit starts at 0.
     */
    private boolean available=false;
    /**
     * Both strings start null until their setters run.
     */
    private String extraText , extraInfo;
    private boolean selected=false;
    /**
     * Nothing here bounds the limit; any int, including a negative one, is accepted.
     */
    private int quantityLimit;
    private boolean visible=false;

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getShowAddToCart() {
        return showAddToCart;
    }

    public void setQuantityLimit(int quantityLimit) {
        this.quantityLimit = quantityLimit;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getQuantityLimit() {
        return quantityLimit;
    }

    public boolean getVisible() {
        return visible;
    }

    public List<ProductAttributeValue> getCustomOptions() {
        return customOptions;
    }

    public String getMeasurement() {
        return measurement;
    }

    public List<ProductAttribute> getConfigAttributes() {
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
