package com.teltefen.sultancenter.data_model.outofstock;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "out_of_stock" array that the reorder and add-all-to-cart calls return: the
 * product that could not be added, with the quantity asked for and the server's reason.
 */
public class OutOfStockItem {
    @SerializedName(value = "name", alternate = {"product_name"})
    private String productName;

    @SerializedName(value = "qty", alternate = {"quantity"})
    private String quantity;

    @SerializedName(value = "qty_label", alternate = {"quantity_label"})
    private String quantityLabel;

    @SerializedName("message")
    private String message;

    @SerializedName(value = "image_url", alternate = {"image", "imageurl"})
    private String imageUrl;

    public String getProductName() {
        return productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getQuantityLabel() {
        return quantityLabel;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
