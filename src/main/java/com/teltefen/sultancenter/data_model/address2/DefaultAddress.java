/*
 * Pairs the billing and shipping parts of the default address, which Gson decodes from the
 * capitalised keys "BillingAddress" and "ShippingAddress"; the shipping part holds no fields.
 */
package com.teltefen.sultancenter.data_model.address2;

import com.google.gson.annotations.SerializedName;

public class DefaultAddress{

	@SerializedName("BillingAddress")
	private BillingAddress billingAddress;

	@SerializedName("ShippingAddress")
	private ShippingAddress shippingAddress;

	public void setBillingAddress(BillingAddress billingAddress){
		this.billingAddress = billingAddress;
	}

	public BillingAddress getBillingAddress(){
		return billingAddress;
	}

	public void setShippingAddress(ShippingAddress shippingAddress){
		this.shippingAddress = shippingAddress;
	}
}
