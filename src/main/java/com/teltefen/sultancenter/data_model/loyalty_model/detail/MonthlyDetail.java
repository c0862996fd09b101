/*
 * Gathers one loyalty detail reply: the balance and card image as strings, plus four nested blocks
 * that Gson parses into their own classes. A nested block whose key is missing stays null, so
 * callers must null-check it before calling its getters. toString concatenates the nested objects,
 * which calls each one's toString or prints null.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.detail;

import com.google.gson.annotations.SerializedName;

public class MonthlyDetail {

    @SerializedName(value = "expire_point_details")
    private ExpirePoints expirePointDetails;
    @SerializedName(value = "loyalty_balance")
    private String loyaltyBalance;
    @SerializedName(value = "loyalty_card_img")
    private String loyaltyCardImg;
    /**
     * A single object, not a list. If the JSON key held an array, Gson would fail with a
     * JsonSyntaxException.
     */
    @SerializedName(value = "loyalty_date_wise_details")
    private DateWisePoints dateWiseDetails;
    @SerializedName(value = "loyalty_upgrade_card_details")
    private UpgradeCard upgradeCardDetails;
    @SerializedName(value = "status_chart")
    private StatusChart statusChart;

    public ExpirePoints getExpirePointDetails() {
        return expirePointDetails;
    }

    public String getLoyaltyBalance() {
        return loyaltyBalance;
    }

    public String getLoyaltyCardImg() {
        return loyaltyCardImg;
    }

    public DateWisePoints getDateWiseDetails() {
        return dateWiseDetails;
    }

    public UpgradeCard getUpgradeCardDetails() {
        return upgradeCardDetails;
    }

    public StatusChart getStatusChart() {
        return statusChart;
    }

    @Override
    public String toString() {
        return "LoyaltyMonthlyDetailModel{" +
                "expirePointsModel=" + expirePointDetails +
                ", loyalty_balance='" + loyaltyBalance + '\'' +
                ", loyalty_card_img='" + loyaltyCardImg + '\'' +
                ", loyaltyDateWiseModel=" + dateWiseDetails +
                ", loyaltyUpgradeCardModel=" + upgradeCardDetails +
                ", loyaltyStatusChartModel=" + statusChart +
                '}';
    }
}
