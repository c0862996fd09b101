/*
 * Root of the store home reply, holding the cache version, cart count, store details, widget count
 * and widgets, customer group, exclude list, store name, customer status and time slot data.
 * Setters let code overwrite the cache version, cart count, store details, widget count and
 * customer group after parsing. Nested StoreDetails and WidgetData carry most of the content.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

public class StoreInfo {
    @SerializedName("cacheVersion")
    private String cacheVersion;
    /**
     * cartCount and widgetCount are ints, so absent keys read as 0, not null.
     */
    @SerializedName("cart_count")
    private int cartCount;
    @SerializedName("store_details")
    private StoreDetails storeDetails;
    @SerializedName("widgetCount")
    private int widgetCount;
    @SerializedName("customerGroup")
    private String customerGroup;
    /**
     * The key "widgetList" maps to a single WidgetData object, not a list.
     */
    @SerializedName("widgetList")
    private WidgetData widgets;
    /**
     * Held as one string, not an array.
     */
    @SerializedName("excludeList")
    private String excludeList;
    @SerializedName("store_name")
    private String storeName;
    /** "black listed" when the signed-in customer is barred; Home then signs them out. */
    @SerializedName("customer_status")
    private String customerStatus;
    @SerializedName("timeslotdata")
    private TimeslotData timeslotData;

    public String getCustomerStatus() {
        return customerStatus;
    }

    public String getExcludeList() {
        return excludeList;
    }

    public TimeslotData getTimeslotData() {
        return timeslotData;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCacheVersion() {
        return cacheVersion;
    }

    public void setCacheVersion(String cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
    }

    public int getCartCount() {
        return cartCount;
    }

    public void setStoreDetails(StoreDetails storeDetails) {
        this.storeDetails = storeDetails;
    }

    public StoreDetails getStoreDetails() {
        return storeDetails;
    }

    public void setWidgetCount(int widgetCount) {
        this.widgetCount = widgetCount;
    }

    public int getWidgetCount() {
        return widgetCount;
    }

    public void setCustomerGroup(String customerGroup) {
        this.customerGroup = customerGroup;
    }

    public String getCustomerGroup() {
        return customerGroup;
    }

    public WidgetData getWidgets() {
        return widgets;
    }

}
