/*
 * Holds one entry of the reply's additional address list, with the same JSON keys as
 * BillingAddress plus a local selected flag. Gson fills the mapped fields, and callers set the
 * flag to track which address is picked. The flag starts false because Gson builds the object
 * through its implicit no-argument constructor, which runs the field initialiser.
 */
package com.teltefen.sultancenter.data_model.address2;

import com.google.gson.annotations.SerializedName;

public class CustomerAddress {

	@SerializedName("area")
	private String area;

	@SerializedName("firstname")
	private String firstName;

	@SerializedName("city")
	private String city;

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
	 * Typed Object, so the decoded value may be null, a String, a Double or a map, depending on
	 * the JSON.
	 */
	@SerializedName("company")
	private Object company;

	/**
	 * Filled from the "id" key; a JSON number is stored as its text.
	 */
	@SerializedName("id")
	private String addressId;

	@SerializedName("floor")
	private String floor;

	@SerializedName("landmark")
	private String landmark;

	@SerializedName("contactno")
	private String contactNo;

	private boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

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
