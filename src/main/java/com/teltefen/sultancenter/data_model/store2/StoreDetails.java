/*
 * Store configuration block inside StoreInfo: a status string, popup flag and redirect URL, the
 * timed banner widget, the currency wrapper, the list of store entries and the sub-store location.
 * Only the sub-store details can be replaced after parsing, through setSubStoreDetails.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreDetails {
    @SerializedName("status")
    private String status;
    @SerializedName("show_popup")
    private String showPopup;
    @SerializedName("redirect_url")
    private String redirectUrl;
    @SerializedName("banner")
    private TimerWidget banner;
    @SerializedName("currency")
    private CurrentCodeWrapper currency;
    /**
     * The singular key "store" holds an array; getStores returns it.
     */
    @SerializedName("store")
    private List<StoreEntry> store;
    @SerializedName("subStoreDetails")
    private SubStoreDetails subStoreDetails;

    public String getShowPopup() {
        return showPopup;
    }

    public void setSubStoreDetails(SubStoreDetails subStoreDetails) {
        this.subStoreDetails = subStoreDetails;
    }

    public SubStoreDetails getSubStoreDetails() {
        return subStoreDetails;
    }

    public TimerWidget getBanner() {
        return banner;
    }

    public CurrentCodeWrapper getCurrency() {
        return currency;
    }

    public List<StoreEntry> getStores() {
        return store;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getStatus() {
        return status;
    }
}
