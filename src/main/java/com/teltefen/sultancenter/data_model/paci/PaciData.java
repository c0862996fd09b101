/*
 * Holds the address Gson decodes from paci_data: text parts such as area, block, street, house,
 * floor and apartment, plus the area code and coordinates. There are no setters, so every value
 * stays as parsed.
 */
package com.teltefen.sultancenter.data_model.paci;

import com.google.gson.annotations.SerializedName;

public class PaciData {

    @SerializedName("area")
    private String area;

    @SerializedName("street")
    private String street;

    @SerializedName("governorate")
    private String governorate;

    /**
     * Latitude and longitude are doubles, so a missing key reads as 0.0 rather than null, and this
     * class cannot tell that apart from a real zero.
     */
    @SerializedName("latitude")
    private double latitude;

    /**
     * Block, floor, house and apartment are strings, so values that are not plain numbers are kept
     * as text.
     */
    @SerializedName("block")
    private String block;

    @SerializedName("floor")
    private String floor;

    @SerializedName("house")
    private String house;

    @SerializedName("apartment")
    private String apartment;

    @SerializedName("longitude")
    private double longitude;

    /**
     * This code matches an Area's id, because Area.getAreaId returns the area code.
     */
    @SerializedName("area_code")
    private String areaCode;

    /**
     * Not in every reply (paci_data usually has no landmark); stays null then.
     */
    @SerializedName("landmark")
    private String landmark;

    public String getLandmark() {
        return landmark;
    }

    /**
     * Country and city: not in every reply either; they stay null then.
     */
    @SerializedName("country")
    private String country;

    @SerializedName("city")
    private String city;

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getArea() {
        return area;
    }

    public String getStreet() {
        return street;
    }

    public String getGovernorate() {
        return governorate;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getBlock() {
        return block;
    }

    public String getFloor() {
        return floor;
    }

    public String getHouse() {
        return house;
    }

    public String getApartment() {
        return apartment;
    }

    public double getLongitude() {
        return longitude;
    }
}
