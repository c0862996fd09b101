/*
 * Models an order or cart response that Gson builds from JSON, binding each field to the key in
 * its annotation. The class has no setters, so the getters just return what parsing left. Line
 * items come as OrderItem objects and shipping options as ShippingMethod objects, both held in
 * lists.
 */
package com.teltefen.sultancenter.data_model.cart;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Order {
    /**
     * The key is the singular "product" yet holds a list; a missing key leaves it null rather than
     * empty.
     */
    @SerializedName("product")
    private List<OrderItem> products;
    /**
     * Parse it before adding shippingAmount to it; a missing key leaves it null.
     */
    @SerializedName("total_amount")
    private String totalAmount;
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    /**
     * A number, unlike the string totalAmount (KWD amounts have fils, e.g. 0.500). It is 0 when
     * absent.
     */
    @SerializedName("shipping_amount")
    private double shippingAmount;
    @SerializedName("shipping_method")
    private List<ShippingMethod> shippingMethods;
    @SerializedName("delivery_type")
    private String deliveryType;

    public String getMessage() {
        return message;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public double getShippingAmount() {
        return shippingAmount;
    }

    public List<OrderItem> getProducts() {
        return products;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<ShippingMethod> getShippingMethods() {
        return shippingMethods;
    }

    public String getStatus() {
        return status;
    }
}
