/*
 * Wraps the governorate reply: Gson maps the JSON array under "governorate" onto a list of
 * Governorate objects.
 */
package com.teltefen.sultancenter.data_model.governorate2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GovernorateList {
    @SerializedName("governorate")
    private List<Governorate> governorates;

    public List<Governorate> getGovernorates() {
        return governorates;
    }
}
