/*
 * Holds an upgrade tier string and its lower and upper limit strings, read by Gson.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.detail;

import com.google.gson.annotations.SerializedName;

public class UpgradeCard {

    /**
     * The limits are text, so parse both before any range check. String comparison would place
     * "500" after "1000".
     */
    @SerializedName(value = "lower_limit")
    private String lowerLimit;
    @SerializedName(value = "upgrade_tier")
    private String upgradeTier;
    @SerializedName(value = "upper_limit")
    private String upperLimit;

    public String getLowerLimit() {
        return lowerLimit;
    }

    public String getUpgradeTier() {
        return upgradeTier;
    }

    public String getUpperLimit() {
        return upperLimit;
    }

    @Override
    public String toString() {
        return "LoyaltyUpgradeCardModel{" +
                "lower_limit='" + lowerLimit + '\'' +
                ", upgrade_tier='" + upgradeTier + '\'' +
                ", upper_limit='" + upperLimit + '\'' +
                '}';
    }
}
