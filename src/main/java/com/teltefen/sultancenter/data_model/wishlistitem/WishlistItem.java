/*
 * Models one wishlist line as Gson decodes it. It holds the product's identity, its prices as
 * strings, stock, image, measurement and offer label, a quantity, and the product's configurable
 * and custom options. Two fields stand apart from the decoded data: a checked flag and a list
 * position that callers set and read. Quantity is the only decoded field with a setter, so callers
 * can change it after decoding.
 */
package com.teltefen.sultancenter.data_model.wishlistitem;

import com.google.gson.annotations.SerializedName;
import com.teltefen.sultancenter.data_model.option.ConfigurableOption;
import com.teltefen.sultancenter.data_model.option.SimpleOption;

import java.util.List;

public class WishlistItem {

    @SerializedName("hasoptions")
    private int hasOptions;
    @SerializedName("price")
    private String price;
    @SerializedName("spclprice")
    private String specialPrice;
    /**
     * Kept apart from id: the two come from different keys and have their own getters.
     */
    @SerializedName("wishlist_item_id")
    private String wishlistItemId;
    @SerializedName("type")
    private String type;
    @SerializedName("sku")
    private String sku;
    @SerializedName("product_config_attributes")
    private List<ConfigurableOption> configAttributes;
    @SerializedName("stock_quantity")
    private String stockQuantity;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("product_custom_options")
    private List<SimpleOption> customOptions;
    /**
     * Decoded as an int, so a missing "qty" key gives 0; setQuantity overwrites the decoded value
     * on this object.
     */
    @SerializedName("qty")
    private int quantity;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("product_measurement")
    private String measurement;
    @SerializedName("offer_label")
    private String offerLabel;


    private boolean isChecked=false;
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public List<SimpleOption> getCustomOptions() {
        return customOptions;
    }

    public String getMeasurement() {
        return measurement;
    }

    public List<ConfigurableOption> getConfigAttributes() {
        return configAttributes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    public int getHasOptions() {
        return hasOptions;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getWishlistItemId() {
        return wishlistItemId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getOfferLabel() {
        return offerLabel;
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }
}
