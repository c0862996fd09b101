/*
 * Delivery address nested in an order, mapped by Gson from lowercase keys such as countryid and
 * contactno into camelCase fields. All parts are strings, and any may be null when the reply
 * leaves its key out.
 */
package com.teltefen.sultancenter.data_model.order2;

import com.google.gson.annotations.SerializedName;

public class ShippingAddress {
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("countryid")
    private String countryId;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("street")
    private String street;
    /**
     * A plain name string here, not a Governorate object.
     */
    @SerializedName("governorate")
    private String governorate;
    @SerializedName("contactno")
    private String contactNo;

    public String getFirstname() {
        return firstname;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getLastname() {
        return lastname;
    }

    public String getStreet() {
        return street;
    }

    public String getGovernorate() {
        return governorate;
    }

    public String getContactNo() {
        return contactNo;
    }
}
