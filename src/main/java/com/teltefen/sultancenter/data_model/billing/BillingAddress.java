/*
 * Describes a billing address that callers fill in field by field through setters. No getters are
 * declared. Every key carries a bill prefix, and the @SerializedName strings set the JSON names
 * Gson uses in both directions. Unlike Address, every field here is a String.
 */
package com.teltefen.sultancenter.data_model.billing;

import com.google.gson.annotations.SerializedName;

public class BillingAddress {

    @SerializedName(value = "billfname")
    private String billFirstName;
    @SerializedName(value = "billgovernorate")
    private String billGovernorate;
    @SerializedName(value = "billpaci")
    private String billPaci;
    /**
     * Flat, floor and block number are strings here, while Address holds the same parts as Object.
     * A Double of 2.0 taken from Address and passed through String.valueOf becomes "2.0", not "2".
     */
    @SerializedName(value = "billflat")
    private String billFlat;
    @SerializedName(value = "billcountry")
    private String billCountry;
    @SerializedName(value = "billlname")
    private String billLastName;
    @SerializedName(value = "billfloor")
    private String billFloor;
    @SerializedName(value = "billlandmark")
    private String billLandmark;
    @SerializedName(value = "billphone")
    private String billPhone;
    @SerializedName(value = "billloyalty")
    private String billLoyalty;
    @SerializedName(value = "billid")
    private String billId;
    @SerializedName(value = "billarea")
    private String billArea;
    @SerializedName(value = "billbuilding")
    private String billBuilding;
    /**
     * The Java name drops the trailing 1 of the key billstreet1, so keep the key string exactly as
     * it is when editing.
     */
    @SerializedName(value = "billstreet1")
    private String billStreet;
    @SerializedName(value = "billpostcode")
    private String billPostcode;
    @SerializedName(value = "billblock_number")
    private String billBlockNumber;
    @SerializedName(value = "billcity")
    private String billCity;
    /**
     * Unannotated, so Gson maps it under the plain key comment, without the bill prefix the other
     * fields carry.
     */
    private String comment;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setBillFirstName(String billFirstName) {
        this.billFirstName = billFirstName;
    }

    public void setBillGovernorate(String billGovernorate) {
        this.billGovernorate = billGovernorate;
    }

    public void setBillPaci(String billPaci) {
        this.billPaci = billPaci;
    }

    public void setBillFlat(String billFlat) {
        this.billFlat = billFlat;
    }

    public void setBillCountry(String billCountry) {
        this.billCountry = billCountry;
    }

    public void setBillLastName(String billLastName) {
        this.billLastName = billLastName;
    }

    public void setBillFloor(String billFloor) {
        this.billFloor = billFloor;
    }

    public void setBillLandmark(String billLandmark) {
        this.billLandmark = billLandmark;
    }

    public void setBillPhone(String billPhone) {
        this.billPhone = billPhone;
    }

    public void setBillLoyalty(String billLoyalty) {
        this.billLoyalty = billLoyalty;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBillArea(String billArea) {
        this.billArea = billArea;
    }

    public void setBillBuilding(String billBuilding) {
        this.billBuilding = billBuilding;
    }

    public void setBillStreet(String billStreet) {
        this.billStreet = billStreet;
    }

    public void setBillPostcode(String billPostcode) {
        this.billPostcode = billPostcode;
    }

    public void setBillBlockNumber(String billBlockNumber) {
        this.billBlockNumber = billBlockNumber;
    }

    public void setBillCity(String billCity) {
        this.billCity = billCity;
    }
}
