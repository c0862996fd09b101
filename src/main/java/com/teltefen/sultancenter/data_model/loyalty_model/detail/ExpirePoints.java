/*
 * Pairs the points expiring in the current month with the total points, both as strings. Gson
 * reads them from the expire_point_details block of MonthlyDetail.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.detail;

import com.google.gson.annotations.SerializedName;

public class ExpirePoints {

    @SerializedName(value = "expire_point_current_month")
    private String expirePointCurrentMonth;
    @SerializedName(value = "total_points")
    private String totalPoints;

    public String getExpirePointCurrentMonth() {
        return expirePointCurrentMonth;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    /**
     * A null field prints as the text null.
     */
    @Override
    public String toString() {
        return "ExpirePointsModel{" +
                "expire_point_current_month='" + expirePointCurrentMonth + '\'' +
                ", total_points='" + totalPoints + '\'' +
                '}';
    }
}
