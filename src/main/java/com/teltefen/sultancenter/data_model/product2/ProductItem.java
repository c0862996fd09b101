/*
 * Carries one product from a product list response. Gson fills the annotated fields and keeps
 * prices, stock quantity and ids as the strings that are sent. The position, note, selected and
 * checked fields carry no @SerializedName key; they hold screen-side state that callers change
 * through setters.
 */
package com.teltefen.sultancenter.data_model.product2;

import com.google.gson.annotations.SerializedName;

public class ProductItem {

    @SerializedName("product_measurement")
    private String measurement;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("type")
    private String type;
    @SerializedName("stock_quantity")
    private String stockQuantity;
    @SerializedName("hasoptions")
    private int hasOptions;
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


    /**
     * Written only through setPosition; this class exposes no getter for it.
     */
    private int position;

    private String note;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Both flags start false on each new instance, and they change only through their setters.
     */
    private boolean isSelected=false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    private boolean isChecked=false;


    public void setPosition(int position) {
        this.position = position;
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
