/*
 * Holds the reply to a PACI lookup: paci_data is the resolved address and additional_address_data
 * holds the lists to pick from. Either one is null if its key is absent.
 */
package com.teltefen.sultancenter.data_model.paci;

import com.google.gson.annotations.SerializedName;

public class PaciAddressResponse {

    @SerializedName("paci_data")
    private PaciData paciData;

    @SerializedName("additional_address_data")
    private AddressOptions additionalAddressData;

    public PaciData getPaciData() {
        return paciData;
    }

    public AddressOptions getAdditionalAddressData() {
        return additionalAddressData;
    }
}
