/*
 * Top-level Gson model of an address lookup reply: the matched address in paciData, the option
 * lists in additionalAddressData, and the plain message and status strings, all read-only through
 * getters.
 */
package com.teltefen.sultancenter.data_model.address3;

import com.google.gson.annotations.SerializedName;

public class PaciAddressResponse {
    @SerializedName("paci_data")
    private PaciData paciData;

    @SerializedName("additional_address_data")
    private AdditionalAddressData additionalAddressData;

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    public PaciData getPaciData() {
        return paciData;
    }

    public AdditionalAddressData getAdditionalAddressData() {
        return additionalAddressData;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
