/*
 * Holds one shipping option of an order, reduced to the string read from its code key.
 */
package com.teltefen.sultancenter.data_model.cart;

import com.google.gson.annotations.SerializedName;

public class ShippingMethod {
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
