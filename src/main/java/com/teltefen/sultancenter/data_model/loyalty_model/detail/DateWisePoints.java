/*
 * Holds the earned and redeemed point totals for one dated period, all as strings read by Gson.
 * Totals must be parsed into numbers before any arithmetic. An absent key leaves its field null,
 * and Integer.parseInt(null) throws NumberFormatException.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.detail;

import com.google.gson.annotations.SerializedName;

public class DateWisePoints {

    @SerializedName(value = "date_title")
    private String dateTitle;
    @SerializedName(value = "total_earned_points")
    private String totalEarnedPoints;
    @SerializedName(value = "total_redeemed_points")
    private String totalRedeemedPoints;

    public String getDateTitle() {
        return dateTitle;
    }

    public String getTotalEarnedPoints() {
        return totalEarnedPoints;
    }

    public String getTotalRedeemedPoints() {
        return totalRedeemedPoints;
    }

    /**
     * Prints each value under its JSON key name.
     */
    @Override
    public String toString() {
        return "LoyaltyDateWiseModel{" +
                "date_title='" + dateTitle + '\'' +
                ", total_earned_points='" + totalEarnedPoints + '\'' +
                ", total_redeemed_points='" + totalRedeemedPoints + '\'' +
                '}';
    }
}
