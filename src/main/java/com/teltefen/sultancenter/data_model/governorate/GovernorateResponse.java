/*
 * Gson fills the list from the reply's "governorate" array, and the list stays null when that key
 * is missing.
 */
package com.teltefen.sultancenter.data_model.governorate;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GovernorateResponse {

    @SerializedName("governorate")
    private List<Governorate> governorates;

    public List<Governorate> getGovernorates() {
        return governorates;
    }

}
