/*
 * Location of the chosen sub-store: area and governorate names, each with an _ar counterpart read
 * from its own key. Only area and governorate have setters; the _ar fields change only through
 * deserialization.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

public class SubStoreDetails {
    @SerializedName("area")
    private String area;
    @SerializedName("governorate")
    private String governorate;
    @SerializedName("area_ar")
    private String areaAr;
    @SerializedName("governorate_ar")
    private String governorateAr;

    public String getAreaAr() {
        return areaAr;
    }

    public String getGovernorateAr() {
        return governorateAr;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setGovernorate(String governorate) {
        this.governorate = governorate;
    }

    public String getGovernorate() {
        return governorate;
    }
}
