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
	@SerializedName("price")
	private String price;
	/**
	 * "simple" or "configurable".
	 */
	@SerializedName("type")
	private String type;
	/**
	 * 1 when a simple product has custom options.
	 */
	@SerializedName("hasoptions")
	private int hasOptions;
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
	/**
	 * Cart state kept on the list row: whether the product is in the cart, with which quantity
	 * and under which quote item, as the add-to-cart and remove replies report it.
	 */
	private boolean addedToCart = false;
	private String cartQuantity;
	private String quoteItemId;
	/**
	 * Whether an option of a configurable product has been chosen on the row. The list rows offer
	 * no option picker, so it stays false and such a product is opened instead.
	 */
	private boolean optionSelected = false;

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
	public String getPrice() { return price;}
	public String getType() { return type;}
	public int getHasOptions() { return hasOptions;}

	public boolean isAddedToCart() {
		return addedToCart;
	}

	public void setAddedToCart(boolean addedToCart) {
		this.addedToCart = addedToCart;
	}

	public String getCartQuantity() {
		return cartQuantity;
	}

	public void setCartQuantity(String cartQuantity) {
		this.cartQuantity = cartQuantity;
	}

	public String getQuoteItemId() {
		return quoteItemId;
	}

	public void setQuoteItemId(String quoteItemId) {
		this.quoteItemId = quoteItemId;
	}

	public boolean isOptionSelected() {
		return optionSelected;
	}

}
