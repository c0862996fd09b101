/*
 * Holds one billing address as Gson decodes it from a reply, with every value kept as the text
 * received and no formatting applied. DefaultAddress carries it under its "BillingAddress" key.
 * CustomerAddress uses the same JSON keys, so a change to a key name has to be made in both
 * classes.
 */
package com.teltefen.sultancenter.data_model.address2;

import com.google.gson.annotations.SerializedName;

public class BillingAddress{

	@SerializedName("area")
	private String area;

	@SerializedName("firstname")
	private String firstName;

	/**
	 * Filled from the JSON key "paci" and kept as text, so any leading zeros sent in a string
	 * value survive.
	 */
	@SerializedName("paci")
	private String paciNumber;

	@SerializedName("city")
	private String city;

	/**
	 * The class has no setter for this value, so only Gson's reflective decoding fills it.
	 */
	@SerializedName("loyalty")
	private String loyalty;

	@SerializedName("block_number")
	private String blockNumber;

	@SerializedName("countryid")
	private String countryId;

	@SerializedName("building")
	private String building;

	@SerializedName("lastname")
	private String lastName;

	@SerializedName("street")
	private String street;

	@SerializedName("governorate")
	private String governorate;

	@SerializedName("flat")
	private String flat;

	/**
	 * Typed Object, so Gson accepts any JSON value here: null stays null, a string becomes a
	 * String, a number a Double and an object a map.
	 */
	@SerializedName("company")
	private Object company;

	/**
	 * Filled from the JSON key "id"; a numeric id is read into this String as its text, so 42
	 * becomes "42".
	 */
	@SerializedName("id")
	private String addressId;

	@SerializedName("floor")
	private String floor;

	@SerializedName("landmark")
	private String landmark;

	@SerializedName("contactno")
	private String contactNo;

	public void setArea(String area){
		this.area = area;
	}

	public String getArea(){
		return area;
	}

	public void setFirstName(String firstName){
		this.firstName = firstName;
	}

	public String getFirstName(){
		return firstName;
	}

	public void setPaciNumber(String paciNumber){
		this.paciNumber = paciNumber;
	}

	public String getPaciNumber(){
		return paciNumber;
	}

	public void setCity(String city){
		this.city = city;
	}

	public String getCity(){
		return city;
	}

	public String getLoyalty() {
		return loyalty;
	}

	public void setBlockNumber(String blockNumber){
		this.blockNumber = blockNumber;
	}

	public String getBlockNumber(){
		return blockNumber;
	}

	public void setCountryId(String countryId){
		this.countryId = countryId;
	}

	public String getCountryId(){
		return countryId;
	}

	public void setBuilding(String building){
		this.building = building;
	}

	public String getBuilding(){
		return building;
	}

	public void setLastName(String lastName){
		this.lastName = lastName;
	}

	public String getLastName(){
		return lastName;
	}

	public void setStreet(String street){
		this.street = street;
	}

	public String getStreet(){
		return street;
	}

	public void setGovernorate(String governorate){
		this.governorate = governorate;
	}

	public String getGovernorate(){
		return governorate;
	}

	public void setFlat(String flat){
		this.flat = flat;
	}

	public String getFlat(){
		return flat;
	}

	public void setCompany(Object company){
		this.company = company;
	}

	public void setAddressId(String addressId){
		this.addressId = addressId;
	}

	public String getAddressId(){
		return addressId;
	}

	public void setFloor(String floor){
		this.floor = floor;
	}

	public String getFloor(){
		return floor;
	}

	public void setLandmark(String landmark){
		this.landmark = landmark;
	}

	public String getLandmark(){
		return landmark;
	}

	public void setContactNo(String contactNo){
		this.contactNo = contactNo;
	}

	public String getContactNo(){
		return contactNo;
	}
}
