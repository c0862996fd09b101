/*
 * Gson model of one looked-up address, with area, street, governorate, block, floor, house and
 * apartment as strings and the coordinates as doubles; there are no setters, so values come only
 * from deserialization.
 */
package com.teltefen.sultancenter.data_model.address3;

import com.google.gson.annotations.SerializedName;

public class PaciData {

    @SerializedName("area")
    private String area;

    @SerializedName("street")
    private String street;

    @SerializedName("governorate")
    private String governorate;

    /**
     * As a primitive, latitude reads 0.0 rather than null when the key is missing, so a zero
     * coordinate cannot be told apart from an absent one.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("block")
    private String block;

    @SerializedName("floor")
    private String floor;

    @SerializedName("house")
    private String house;

    @SerializedName("apartment")
    private String apartment;

    /**
     * Same as latitude: a missing key leaves 0.0.
     */
    @SerializedName("longitude")
    private double longitude;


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
