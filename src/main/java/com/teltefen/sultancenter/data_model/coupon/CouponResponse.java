package com.teltefen.sultancenter.data_model.coupon;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of "setcoupon" (apply a coupon code, or cancel it with cancel_coupon=true): status 1 when
 * the coupon was applied or removed, 0 with a message otherwise, and the order's new shipping
 * charge and grand total as decimal strings.
 */
public class CouponResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("shipping_charge")
    private String shippingCharge;
    @SerializedName("grand_total")
    private String grandTotal;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getShippingCharge() {
        return shippingCharge;
    }

    public String getGrandTotal() {
        return grandTotal;
    }
}
