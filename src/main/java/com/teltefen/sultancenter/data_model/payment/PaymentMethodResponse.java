/*
 * Gson model of one payment option, plus a local selection flag that the UI toggles through
 * setSelected while the list is shown.
 */
package com.teltefen.sultancenter.data_model.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentMethodResponse {


    @SerializedName("payment_method_id")
    private String paymentMethodId;

    @SerializedName("payment_method_title")
    private String paymentMethodTitle;

    @SerializedName("payment_method_order_code")
    private String paymentMethodOrderCode;

    /**
     * Not annotated, so Gson would fill it only from a JSON key named isSelected; otherwise it
     * keeps its false default.
     */
    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPaymentMethodTitle() {
        return paymentMethodTitle;
    }

    public String getPaymentMethodOrderCode() {
        return paymentMethodOrderCode;
    }

    /**
     * Prints the three JSON-backed fields only; the selection flag is left out.
     */
    @Override
    public String toString() {
        return "PaymentMethodResponse{" +
                "paymentMethodId='" + paymentMethodId + '\'' +
                ", paymentMethodTitle='" + paymentMethodTitle + '\'' +
                ", paymentMethodOrderCode='" + paymentMethodOrderCode + '\'' +
                '}';
    }
}
