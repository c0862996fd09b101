/*
 * Wraps an order's payment method object, reading only its "payment_method_title" into title.
 */
package com.teltefen.sultancenter.data_model.order2;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod {
    @SerializedName("payment_method_title")
    private String title;

    public String getTitle() {
        return title;
    }
}
