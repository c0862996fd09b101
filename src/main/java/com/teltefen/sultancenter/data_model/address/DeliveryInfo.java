/*
 * Carries the customer's delivery type as a string, read by Gson from the delivery_type key.
 */
package com.teltefen.sultancenter.data_model.address;

import com.google.gson.annotations.SerializedName;

public class DeliveryInfo {

    @SerializedName(value = "delivery_type")
    private String deliveryType;

    public String getDeliveryType() {
        return deliveryType;
    }
}
