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

    /**
     * The area's id is its code: it is what the address forms send and what a PACI result names.
     */
    public String getAreaId() {
        return areaCode;
    }

    public String getName() {
        return areaName;
    }

    public void setName(String name) {
        this.areaName = name;
    }

    public void setCode(String code) {
        this.areaCode = code;
    }

    public void setId(String id) {
        this.areaCode = id;
    }

    public void setValue(String value) {
        this.areaCode = value;
    }
}
