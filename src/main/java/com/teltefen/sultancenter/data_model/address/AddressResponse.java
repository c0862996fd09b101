/*
 * Wraps the address reply: a list of Address entries plus one DeliveryInfo. Gson leaves either
 * field null when its key is absent.
 */
package com.teltefen.sultancenter.data_model.address;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressResponse {

    @SerializedName(value = "addressList")
    private List<Address> addressList;

    public List<Address> getAddressList() {
        return addressList;
    }

    @SerializedName(value = "customerInfo")
    private DeliveryInfo customerInfo;

    public DeliveryInfo getCustomerInfo() {
        return customerInfo;
    }
}
