/*
 * Holds the "options" array of an interest profile, each entry deserialized into an InterestOption
 * by Gson.
 */
package com.teltefen.sultancenter.data_model.interest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterestProfile {
    @SerializedName("options")
    private List<InterestOption> options;

    public List<InterestOption> getOptions() {
        return options;
    }
}
