/*
 * Holds the cart payload found under CartResponse's "cartitems" key: the line items in data, plus
 * totals, address details, messages and checkout flags, all filled by Gson from the annotated
 * keys. Money amounts such as subtotal and base_grand_total arrive as strings, while total and
 * cartCount are ints, so callers parse the string amounts themselves. The home-delivery warning is
 * the only value with a setter, so it is the only one that can be changed after parsing.
 */
package com.teltefen.sultancenter.data_model.cart2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartData {

    /**
     * Both counts are ints: a missing key reads as 0, and a non-numeric value makes Gson throw.
     */
    @SerializedName("total")
    private int total;

    @SerializedName("cartCount")
    private int cartCount;

    @SerializedName("data")
    private List<CartItem> data;

    @SerializedName("customer_selected_substitution")
    private String customerSelectedSubstitution;

    @SerializedName("subtotal")
    private String subtotal;

    @SerializedName("home_delivery_warning")
    private String homeDeliveryWarning;

    @SerializedName("base_grand_total")
    private String baseGrandTotal;

    @SerializedName("ShippingAddress")
    private String shippingAddress;

    /**
     * This flag is kept as a string, like is_in_stock below, because Gson does not turn it into a
     * boolean, so callers compare text.
     */
    @SerializedName("isDefaultAddress")
    private String defaultAddress;

    /**
     * If the key is absent, this reads as false.
     */
    @SerializedName("allowCustomerToCheckout")
    private boolean allowCustomerToCheckout;

    /**
     * The same message comes in two languages, and either one is null when its key is missing.
     */
    @SerializedName("englishmsg")
    private String englishMsg;

    @SerializedName("arabicmsg")
    private String arabicMsg;

    @SerializedName("quote_id")
    private String quoteId;

    @SerializedName("is_in_stock")
    private String inStock;

    public String getInStock() {
        return inStock;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public String getArabicMsg() {
        return arabicMsg;
    }

    public String getEnglishMsg() {
        return englishMsg;
    }

    public int getCartCount() {
        return cartCount;
    }

    public boolean isAllowCustomerToCheckout() {
        return allowCustomerToCheckout;
    }

    public String getDefaultAddress() {
        return defaultAddress;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getHomeDeliveryWarning() {
        return homeDeliveryWarning;
    }

    public void setHomeDeliveryWarning(String homeDeliveryWarning) {
        this.homeDeliveryWarning = homeDeliveryWarning;
    }

    public String getBaseGrandTotal() {
        return baseGrandTotal;
    }

    public int getTotal() {
        return total;
    }

    public List<CartItem> getData() {
        return data;
    }

    public String getCustomerSelectedSubstitution() {
        return customerSelectedSubstitution;
    }
}
