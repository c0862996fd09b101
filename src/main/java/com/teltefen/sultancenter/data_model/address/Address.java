/*
 * Holds one saved delivery address. Gson reads it from JSON, and callers can fill it back in
 * through setters. Each field is tied to a fixed JSON key by @SerializedName, so renaming a Java
 * field is harmless but editing a key string breaks the mapping. Five fields are typed Object, so
 * they accept whatever JSON type arrives; the rest are read as strings.
 */
package com.teltefen.sultancenter.data_model.address;

import com.google.gson.annotations.SerializedName;

public class Address {


    @SerializedName(value = "area")
    private String area;
    @SerializedName(value = "firstname")
    private String firstname;
    @SerializedName(value = "paci")
    private String paci;
    @SerializedName(value = "city")
    private String city;
    @SerializedName(value = "loyalty")
    private String loyalty;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON value: a JSON number becomes a
     * Double (12 arrives as 12.0), a string stays a String, and a nested object becomes a map.
     * Callers must check the runtime type before using it, and the same holds for building, flat,
     * floor and landmark.
     */
    @SerializedName(value = "block_number")
    private Object blockNumber;
    @SerializedName(value = "countryid")
    private String countryId;
    @SerializedName(value = "building")
    private Object building;
    @SerializedName(value = "lastname")
    private String lastname;
    @SerializedName(value = "street")
    private String street;
    @SerializedName(value = "governorate")
    private String governorate;
    @SerializedName(value = "flat")
    private Object flat;
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "floor")
    private Object floor;
    @SerializedName(value = "landmark")
    private Object landmark;
    @SerializedName(value = "contactno")
    private String contactNo;
    /**
     * Bound to a different key than contactNo, so the two hold separate values. This one has a
     * getter but, unlike contactNo, no setter.
     */
    @SerializedName(value = "ctc_customer_contact_number")
    private String customerContactNumber;
    private String comment;

    public String getCustomerContactNumber() {
        return customerContactNumber;
    }

    public void setBlockNumber(Object blockNumber) {
        this.blockNumber = blockNumber;
    }

    public void setBuilding(Object building) {
        this.building = building;
    }

    public void setFlat(Object flat) {
        this.flat = flat;
    }

    public void setFloor(Object floor) {
        this.floor = floor;
    }

    public void setLandmark(Object landmark) {
        this.landmark = landmark;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setPaci(String paci) {
        this.paci = paci;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLoyalty(String loyalty) {
        this.loyalty = loyalty;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setGovernorate(String governorate) {
        this.governorate = governorate;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getArea() {
        return area;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getPaci() {
        return paci;
    }

    public String getCity() {
        return city;
    }

    public Object getBlockNumber() {
        return blockNumber;
    }

    public String getCountryId() {
        return countryId;
    }

    public Object getBuilding() {
        return building;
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

    public Object getFlat() {
        return flat;
    }

    public String getId() {
        return id;
    }

    public Object getFloor() {
        return floor;
    }

    public Object getLandmark() {
        return landmark;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
