/*
 * Holds one line of an order as Gson parses it from JSON, with each field bound to its annotated
 * key and exposed through a read-only getter.
 */
package com.teltefen.sultancenter.data_model.cart;

import com.google.gson.annotations.SerializedName;

public class OrderItem {
    /**
     * Quantity and price stay strings, so any arithmetic on them needs parsing first; a missing
     * key leaves them null.
     */
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("price")
    private String price;
    @SerializedName("name")
    private String name;
    /**
     * The only numeric field; it reads 0 when the key is absent.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("sku")
    private String sku;
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("imageurl")
    private String imageUrl;
    @SerializedName("type")
    private String type;
    /**
     * A string, not a boolean, so callers compare its text.
     */
    @SerializedName("is_in_stock_option")
    private String inStockOption;

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getInStockOption() {
        return inStockOption;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
