package com.teltefen.sultancenter.data_model.loyalty_model.loyalty_redeem_model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of loyalty_redeem_history. Every value stays text, as sent.
 */
public class RedeemModel {

    @SerializedName("type_title")
    private String typeTitle;
    @SerializedName("description")
    private String description;
    @SerializedName("redeem_date")
    private String redeemDate;
    @SerializedName("store_name")
    private String storeName;

    public String getTypeTitle() {
        return typeTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public String getStoreName() {
        return storeName;
    }

}
