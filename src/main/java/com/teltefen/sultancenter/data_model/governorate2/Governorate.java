/*
 * Gson target for one governorate, read from the key "governorate_name"; a missing key leaves the
 * name null.
 */
package com.teltefen.sultancenter.data_model.governorate2;

import com.google.gson.annotations.SerializedName;

public class Governorate {
    @SerializedName("governorate_name")
    private String governorateName;

    public String getGovernorateName() {
        return governorateName;
    }
}
