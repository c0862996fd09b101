/*
 * Gson model of the details needed to start a card payment: the post URL, the customer's phone,
 * name and email, the grand total and currency, a tax list, a void time and a merchant id. The
 * class has no getters, so toString is the only view of the parsed values here.
 */
package com.teltefen.sultancenter.data_model.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TapPaymentDetailsModel {

    @SerializedName("post_url")
    private String postUrl;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email_id")
    private String emailId;

    @SerializedName("grand_total")
    private String grandTotal;

    @SerializedName("currency")
    private String currency;

    /**
     * Typed as Object, so Gson builds each element in whatever shape the JSON holds, such as maps,
     * lists, strings or doubles.
     */
    @SerializedName("tax")
    private List<Object> tax;

    @SerializedName("void_time")
    private String voidTime;

    @SerializedName("merchant_id")
    private String merchantId;

    /**
     * Labels each value with its JSON key rather than its field name, e.g. post_url instead of
     * postUrl.
     */
    @Override
    public String toString() {
        return "TapPaymentDetailsModel{" +
                "post_url='" + postUrl + '\'' +
                ", country_code='" + countryCode + '\'' +
                ", phone_number='" + phoneNumber + '\'' +
                ", first_name='" + firstName + '\'' +
                ", last_name='" + lastName + '\'' +
                ", email_id='" + emailId + '\'' +
                ", grand_total='" + grandTotal + '\'' +
                ", currency='" + currency + '\'' +
                ", tax=" + tax +
                ", void_time='" + voidTime + '\'' +
                ", merchant_id='" + merchantId + '\'' +
                '}';
    }
}
