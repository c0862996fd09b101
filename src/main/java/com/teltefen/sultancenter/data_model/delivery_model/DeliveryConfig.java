/*
 * Collects the delivery options returned in one reply: home-delivery areas, click-to-collect
 * stores, the store and saved address lists, and the user's current substore choice. Gson fills
 * each list from its key and leaves it null when the key is absent, so a reader must check for
 * null before iterating.
 */
package com.teltefen.sultancenter.data_model.delivery_model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeliveryConfig {

    @SerializedName("home_delivery")
    private List<HomeDeliveryItem> homeDelivery;

    @SerializedName("click_to_collect")
    private List<ClickToCollectStore> clickToCollect;

    @SerializedName("user_substore_configurations")
    private SubstoreConfiguration userSubstoreConfigurations;

    /**
     * is_ctc_enabled is a string flag, not a boolean, so its value is compared as text.
     */
    @SerializedName("is_ctc_enabled")
    private String ctcEnabled;

    @SerializedName("address")
    private List<AddressItem> address;

    @SerializedName("store")
    private List<StoreItem> store;

    public List<StoreItem> getStore() {
        return store;
    }

    public List<AddressItem> getAddress() {
        return address;
    }

    public String getCtcEnabled() {
        return ctcEnabled;
    }

    public List<HomeDeliveryItem> getHomeDelivery() {
        return homeDelivery;
    }

    public List<ClickToCollectStore> getClickToCollect() {
        return clickToCollect;
    }

    public SubstoreConfiguration getUserSubstoreConfigurations() {
        return userSubstoreConfigurations;
    }
}
