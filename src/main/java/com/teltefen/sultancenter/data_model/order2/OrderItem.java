/*
 * Line item inside an order's product array. Every field, quantity and unitprice included, is a
 * string exactly as sent, so totals need parsing by the caller. The child_label and child_value
 * keys pair a label with a value for the item.
 */
package com.teltefen.sultancenter.data_model.order2;

import com.google.gson.annotations.SerializedName;

public class OrderItem {
    @SerializedName("image")
    private String image;
    @SerializedName("child_value")
    private String childValue;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("child_label")
    private String childLabel;
    @SerializedName("name")
    private String name;
    @SerializedName("id")
    private String id;
    @SerializedName("item_notes")
    private String itemNotes;
    /**
     * The key is "unitprice" with no underscore, unlike the snake_case keys around it.
     */
    @SerializedName("unitprice")
    private String unitPrice;

    public String getImage() {
        return image;
    }

    public String getChildValue() {
        return childValue;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getChildLabel() {
        return childLabel;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getItemNotes() {
        return itemNotes;
    }

    public String getUnitPrice() {
        return unitPrice;
    }
}
