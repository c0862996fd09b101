/*
 * Top-level reply for the interest profile: Gson reads the "interestprofile" object into an
 * InterestProfile, reached through getInterestProfile.
 */
package com.teltefen.sultancenter.data_model.interest;

import com.google.gson.annotations.SerializedName;

public class InterestProfileResponse {
    @SerializedName("interestprofile")
    private InterestProfile interestProfile;

    public InterestProfile getInterestProfile() {
        return interestProfile;
    }
}
