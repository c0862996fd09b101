/*
 * One order from the order list reply, filled by Gson: money amounts, dates and slots stay as the
 * strings the server sends, while line items, the shipping address and the payment method become
 * nested objects. Callers that add or compare amounts must parse these strings themselves; nothing
 * here converts or checks them. The class has getters only, so values change solely through
 * deserialization.
 */
package com.teltefen.sultancenter.data_model.order2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetails {
    @SerializedName("discount_amount")
    private String discountAmount;
    @SerializedName("tax_amount")
    private String taxAmount;
    /**
     * The JSON key is singular "product" though it holds an array; the list is null if the reply
     * omits it, so check before iterating.
     */
    @SerializedName("product")
    private List<OrderItem> products;
    @SerializedName("shipping_amount")
    private String shippingAmount;
    @SerializedName("order_date")
    private String orderDate;
    @SerializedName("delivery_charge")
    private String deliveryCharge;
    @SerializedName("shipping_arrival_slot")
    private String shippingArrivalSlot;
    @SerializedName("shipping_method")
    private String shippingMethod;
    @SerializedName("sub_total")
    private String subTotal;
    @SerializedName("shipping_arrival_date")
    private String shippingArrivalDate;
    @SerializedName("grand_total")
    private String grandTotal;
    @SerializedName("shipping_address")
    private ShippingAddress shippingAddress;
    @SerializedName("order_id")
    private String orderId;
    /**
     * Unlike its neighbours this key is camelCase; renaming it to snake_case would stop it
     * matching the reply.
     */
    @SerializedName("deliveryComments")
    private String deliveryComments;
    /**
     * A nested object, not a string: only its payment_method_title is read, through PaymentMethod.
     */
    @SerializedName("payment_method")
    private PaymentMethod paymentMethod;
    /**
     * status and order_state are separate keys, both kept as raw strings.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("order_state")
    private String orderState;

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public List<OrderItem> getProducts() {
        return products;
    }

    public String getShippingAmount() {
        return shippingAmount;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    public String getShippingArrivalSlot() {
        return shippingArrivalSlot;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getShippingArrivalDate() {
        return shippingArrivalDate;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public ShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeliveryComments() {
        return deliveryComments;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderState() {
        return orderState;
    }
}
