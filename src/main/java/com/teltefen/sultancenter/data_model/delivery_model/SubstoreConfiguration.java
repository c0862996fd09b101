/*
 * Holds the user's current delivery choice as sent under user_substore_configurations: area,
 * store, governorate, delivery type code and area code, all strings. There are no setters, so
 * every value comes from the parsed reply, and any missing key reads as null.
 */
package com.teltefen.sultancenter.data_model.delivery_model;

import com.google.gson.annotations.SerializedName;

public class SubstoreConfiguration {

    @SerializedName("delivery_area")
    private String deliveryArea;

    @SerializedName("delivery_store")
    private String deliveryStore;

    @SerializedName("delivery_governorate")
    private String deliveryGovernorate;

    @SerializedName("delivery_type_code")
    private String deliveryTypeCode;

    @SerializedName("delivery_area_code")
    private String deliveryAreaCode;

    public String getDeliveryAreaCode() {
        return deliveryAreaCode;
    }

    public String getDeliveryArea() {
        return deliveryArea;
    }

    public String getDeliveryStore() {
        return deliveryStore;
    }

    public String getDeliveryGovernorate() {
        return deliveryGovernorate;
    }

    public String getDeliveryTypeCode() {
        return deliveryTypeCode;
    }
}
