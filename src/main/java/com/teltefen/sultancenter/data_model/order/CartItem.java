/*
 * Describes one cart line to send. Callers set quantity, id, sku, type and a key/value pair
 * through setters, and the @SerializedName strings fix the JSON keys.
 */
package com.teltefen.sultancenter.data_model.order;

import com.google.gson.annotations.SerializedName;

public class CartItem {

    /**
     * Quantity is a String, so a count of 3 must be passed as "3". No getters are declared.
     */
    @SerializedName(value = "quantity")
    private String quantity;
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "sku")
    private String sku;
    @SerializedName(value = "type")
    private String type;
    @SerializedName(value = "value")
    private String value;
    @SerializedName(value = "key")
    private String key;

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
