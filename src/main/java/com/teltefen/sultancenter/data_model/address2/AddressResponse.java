/*
 * Gson maps an address reply onto these fields: a list of additional addresses, a default address
 * holding billing and shipping parts, a customer info object and a message. Key matching is
 * case-sensitive, so "CustomerInfo" must arrive capitalised while the other keys are lowercase.
 */
package com.teltefen.sultancenter.data_model.address2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressResponse{

	/**
	 * The JSON key is singular while the field is plural; if the key is missing, the list stays
	 * null rather than empty.
	 */
	@SerializedName("additionalAddress")
	private List<CustomerAddress> additionalAddresses;

	@SerializedName("CustomerInfo")
	private CustomerInfo customerInfo;

	@SerializedName("defaultAddress")
	private DefaultAddress defaultAddress;

	@SerializedName("message")
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAdditionalAddresses(List<CustomerAddress> additionalAddresses){
		this.additionalAddresses = additionalAddresses;
	}

	public List<CustomerAddress> getAdditionalAddresses(){
		return additionalAddresses;
	}

	public void setCustomerInfo(CustomerInfo customerInfo){
		this.customerInfo = customerInfo;
	}

	public void setDefaultAddress(DefaultAddress defaultAddress){
		this.defaultAddress = defaultAddress;
	}

	public DefaultAddress getDefaultAddress(){
		return defaultAddress;
	}
}
