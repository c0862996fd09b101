/*
 * Describes one loyalty card benefit read from JSON, plus a selected flag that callers can toggle.
 * Gson builds the object through its implicit no-arg constructor, which runs the field
 * initializer, so selected starts false unless the JSON holds a selected key.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.card;

import com.google.gson.annotations.SerializedName;

public class CardBenefit {

    /**
     * Has no getter and appears only in toString.
     */
    @SerializedName(value = "card_benefit_id")
    private String cardBenefitId;
    @SerializedName(value = "card_benefit_name")
    private String cardBenefitName;
    @SerializedName(value = "card_benefit_image")
    private String cardBenefitImage;
    @SerializedName(value = "card_benefit_url")
    private String cardBenefitUrl;
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCardBenefitName() {
        return cardBenefitName;
    }

    public String getCardBenefitImage() {
        return cardBenefitImage;
    }

    public String getCardBenefitUrl() {
        return cardBenefitUrl;
    }

    /**
     * Labels each value with its JSON key name and leaves out selected.
     */
    @Override
    public String toString() {
        return "LoyaltyCardModel{" +
                "card_benefit_id='" + cardBenefitId + '\'' +
                ", card_benefit_name='" + cardBenefitName + '\'' +
                ", card_benefit_image='" + cardBenefitImage + '\'' +
                ", card_benefit_url='" + cardBenefitUrl + '\'' +
                '}';
    }
}
