/*
 * Holds one governorate entry that Gson decodes. Both fields can be set, but only the name can be
 * read back.
 */
package com.teltefen.sultancenter.data_model.governorate;

import com.google.gson.annotations.SerializedName;

public class Governorate {

    @SerializedName("governorate_name")
    private String governorateName;


    public void setGovernorateName(String governorateName) {
        this.governorateName = governorateName;
    }

    public String getGovernorateName() {
        return governorateName;
    }

    /**
     * governorate_id has a setter but no getter in this class.
     */
    @SerializedName("governorate_id")
    private String governorateId;

    public void setGovernorateId(String governorateId) {
        this.governorateId = governorateId;
    }


}
