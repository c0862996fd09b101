/*
 * Holds one month's loyalty row: the month name and year, plus earned, redeemed, balance and spend
 * figures, all kept as strings from JSON.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.detail;

import com.google.gson.annotations.SerializedName;

public class YearlyDetail {

    /**
     * Values arrive as text, so summing earned points across rows needs parsing first. "120" and
     * "30" add to 150 only after conversion, while string concatenation gives "12030".
     */
    @SerializedName(value = "earned_points")
    private String earnedPoints;
    @SerializedName(value = "month_name")
    private String monthName;
    @SerializedName(value = "redeem_points")
    private String redeemPoints;
    @SerializedName(value = "total_point_balance")
    private String totalPointBalance;
    @SerializedName(value = "total_spend")
    private String totalSpend;
    @SerializedName(value = "year")
    private String year;

    public String getEarnedPoints() {
        return earnedPoints;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getRedeemPoints() {
        return redeemPoints;
    }

    public String getTotalPointBalance() {
        return totalPointBalance;
    }

    public String getTotalSpend() {
        return totalSpend;
    }

    public String getYear() {
        return year;
    }

    @Override
    public String toString() {
        return "LoyaltyYearlyDetailModel{" +
                "earned_points='" + earnedPoints + '\'' +
                ", month_name='" + monthName + '\'' +
                ", redeem_points='" + redeemPoints + '\'' +
                ", total_point_balance='" + totalPointBalance + '\'' +
                ", total_spend='" + totalSpend + '\'' +
                ", year='" + year + '\'' +
                '}';
    }
}
