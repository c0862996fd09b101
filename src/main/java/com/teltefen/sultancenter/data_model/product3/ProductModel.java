package com.teltefen.sultancenter.data_model.product3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductModel {

	/**
	 * An int, so a missing or null key leaves 0 rather than null.
	 */
	@Expose
    private int productId;

	@SerializedName("image_url")
    private String imageUrl;

	@Expose private String productName;
	@Expose private String product_code;
	@SerializedName("offer_label")
	private String offerLabel;
	@SerializedName("special_price")
	private String specialPrice;
	@Expose private String brand;
	@SerializedName("product_measurement")
	private String productMeasurement;
	@Expose private String category;
	/**
	 * Stock and price come as strings, so callers must parse them before doing arithmetic.
	 */
	@SerializedName("stock_quantity")
	private String stockQuantity;
	@SerializedName("running_low")
	private String runningLow;
	@Expose private String unit;
	private String tag;
    private String remark;
    /**
     * These flags have no annotations and default to false on every new instance.
     */
    private boolean inCart = false;
	private boolean available = false;
	/**
	 * There is no setter, so only deserialization can change hidden from false.
	 */
	private boolean hidden = false;

	public String getRunningLow() {
		return runningLow;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isInCart() {
        return inCart;
    }

    public void setInCart(boolean inCart) {
        this.inCart = inCart;
    }

	public boolean isHidden() {
		return hidden;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getProductId() {return productId;}
	public String getProductName() {return productName;}
	public String getImageUrl() {return imageUrl;}
	public String getProductCode() { return product_code; }
	public String getOfferLabel() { return offerLabel;}
	public String getBrand() { return brand;}
	public String getProductMeasurement() { return productMeasurement;}
	public String getCategory() { return category;}
	public String getSpecialPrice() { return specialPrice;}
	public String getStockQuantity() {return stockQuantity;}
	public String getUnit() { return unit;}

}
