package com.teltefen.sultancenter.data_model.area;

import com.google.gson.annotations.SerializedName;

/**
 * One selectable area; code and name both stay null when absent.
 */
public class Area {

    @SerializedName("area_code")
    private String areaCode;

    @SerializedName("area_name")
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
