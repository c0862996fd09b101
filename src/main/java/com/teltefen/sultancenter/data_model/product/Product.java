/*
 * Holds the full detail of one product as Gson parses it, wrapped by ProductDescription under
 * product_description. Nested lists carry variants as ConfigAttribute, options as CustomOption,
 * icons as LifestyleIcon, specification rows as Specification and images as plain strings. Most
 * values, prices and stock flags included, stay strings, while hasCustomOption and inCart are
 * ints. Only inCart and itemCount have setters, so only those two can be changed through the class
 * after parsing.
 */
package com.teltefen.sultancenter.data_model.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Product {
    @SerializedName("product_measurement")
    private String measurement;

    /**
     * The short description comes from a separate key from description, and either may be null
     * when absent.
     */
    @SerializedName("shortdes")
    private String shortDescription;

    /**
     * Quantity is text, not a number, so it needs parsing before arithmetic.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("product_config_attributes")
    private List<ConfigAttribute> configAttributes;

    /**
     * Keyed custom_option here, unlike the product_custom_options key used by ProductDetail, so
     * the two classes read different JSON shapes.
     */
    @SerializedName("custom_option")
    private List<CustomOption> customOptions;

    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("lifestyle_icons")
    private List<LifestyleIcon> lifestyleIcons;

    @SerializedName("description")
    private String description;

    @SerializedName("type")
    private String type;

    @SerializedName("product_images")
    private List<String> images;

    /**
     * is_in_stock is a string, so callers test its text rather than a boolean.
     */
    @SerializedName("is_in_stock")
    private String inStock;

    /**
     * A numeric flag that reads 0 when the key is missing.
     */
    @SerializedName("has_custom_option")
    private int hasCustomOption;

    @SerializedName("price")
    private String price;

    @SerializedName("spclprice")
    private String specialPrice;

    @SerializedName("name")
    private String name;

    @SerializedName("product_specifications")
    private List<Specification> specifications;

    @SerializedName("id")
    private String id;

    @SerializedName("sku")
    private String sku;

    @SerializedName("vendorcode")
    private String vendorCode;

    @SerializedName("leadtimeofdelivery")
    private  String leadTimeOfDelivery;

    @SerializedName("running_low")
    private String runningLow;

    @SerializedName("vendorlogo")
    private String vendorLogo;

    @SerializedName("warranty")
    private String warranty;

    /**
     * itemCount is a string and has a setter, so its stored text can be replaced after parsing.
     */
    @SerializedName("itemCount")
    private String itemCount;

    /**
     * Numeric, unlike inStock; it reads 0 when absent and is the only int field with a setter.
     */
    @SerializedName("is_in_cart")
    private int inCart;

    public String getRunningLow() {
        return runningLow;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public String getLeadTimeOfDelivery() {
        return leadTimeOfDelivery;
    }

    public String getVendorLogo() {
        return vendorLogo;
    }

    public String getWarranty() {
        return warranty;
    }

    public int getInCart() {
        return inCart;
    }

    /**
     * Replaces the parsed value with whatever is passed; no range is checked.
     */
    public void setInCart(int inCart) {
        this.inCart = inCart;
    }

    public String getMeasurement() {
        return measurement;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getQuantity() {
        return quantity;
    }

    public List<ConfigAttribute> getConfigAttributes() {
        return configAttributes;
    }

    public List<CustomOption> getCustomOptions() {
        return customOptions;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<LifestyleIcon> getLifestyleIcons() {
        return lifestyleIcons;
    }

    public String getDescription() {
        return description;
    }


    public String getType() {
        return type;
    }

    public List<String> getImages() {
        return images;
    }

    public String getInStock() {
        return inStock;
    }

    public int getHasCustomOption() {
        return hasCustomOption;
    }

    public String getPrice() {
        return price;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getName() {
        return name;
    }

    public List<Specification> getSpecifications() {
        return specifications;
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }
}
