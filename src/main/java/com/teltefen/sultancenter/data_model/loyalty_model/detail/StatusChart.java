/*
 * Holds five membership and spend figures read from JSON, all kept as strings.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.detail;

import com.google.gson.annotations.SerializedName;

public class StatusChart {

    @SerializedName(value = "maintain_membership")
    private String maintainMembership;
    @SerializedName(value = "maintain_membership_days")
    private String maintainMembershipDays;
    /**
     * No getter exists for this field; it shows up only in toString.
     */
    @SerializedName(value = "min_spend_days")
    private String minSpendDays;
    /**
     * Both spend values are strings, so compare minSpendValue with totalSpend only after numeric
     * parsing. Compared as text, "9" sorts after "10".
     */
    @SerializedName(value = "min_spend_value")
    private String minSpendValue;
    @SerializedName(value = "total_spend")
    private String totalSpend;

    public String getMaintainMembership() {
        return maintainMembership;
    }

    public String getMaintainMembershipDays() {
        return maintainMembershipDays;
    }

    public String getMinSpendValue() {
        return minSpendValue;
    }

    public String getTotalSpend() {
        return totalSpend;
    }

    @Override
    public String toString() {
        return "LoyaltyStatusChartModel{" +
                "maintain_membership='" + maintainMembership + '\'' +
                ", maintain_membership_days='" + maintainMembershipDays + '\'' +
                ", min_spend_days='" + minSpendDays + '\'' +
                ", min_spend_value='" + minSpendValue + '\'' +
                ", total_spend='" + totalSpend + '\'' +
                '}';
    }
}
