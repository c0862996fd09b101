package com.teltefen.sultancenter.data_model.substitution;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of getSubstitutionProducts: status "1" with the substitute products offered for one
 * product, else a message. bestChoice is the customer's "let the store choose" flag, 0/1/2 like
 * each product's selection.
 */
public class SubstitutionResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName(value = "bestChoice", alternate = {"best_choice"})
    private String bestChoice;

    @SerializedName("products")
    private ArrayList<SubstitutionProduct> substitutions;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A reply without the flag reads as "0", not chosen.
     */
    public String getBestChoice() {
        return bestChoice == null ? "0" : bestChoice;
    }

    /**
     * A reply without products gives an empty list.
     */
    public ArrayList<SubstitutionProduct> getSubstitutions() {
        if (substitutions == null) substitutions = new ArrayList<>();
        return substitutions;
    }
}
