/*
 * Holds a home-delivery area entry that Gson decodes and that can pass between Android components
 * as a Parcelable. Along with the five parsed strings it carries a local selected flag. The Parcel
 * holds area, governorate, id, areaCode and areaAr in that order. selected is never written, so a
 * copy rebuilt from a Parcel starts unselected even if the sender's copy was selected.
 */
package com.teltefen.sultancenter.data_model.delivery_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HomeDeliveryItem implements Parcelable {

    /**
     * This field has no annotation, so Gson sets it only from a JSON key literally named
     * "selected". It is left out of the Parcel, so it resets to false whenever the item is
     * parcelled.
     */
    private boolean selected = false;

    public HomeDeliveryItem() {
    }

    /**
     * The reads follow the same order writeToParcel writes. The five strings must stay aligned,
     * and selected is left at its default of false.
     */
    private HomeDeliveryItem(Parcel in) {
        area = in.readString();
        governorate = in.readString();
        id = in.readString();
        areaCode = in.readString();
        areaAr = in.readString();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @SerializedName("area")
    private String area;

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    @SerializedName("governorate")
    private String governorate;

    public void setGovernorate(String governorate) {
        this.governorate = governorate;
    }

    public String getGovernorate() {
        return governorate;
    }

    @SerializedName("id")
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @SerializedName("area_code")
    private String areaCode;


    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    @SerializedName("area_ar")
    private String areaAr;

    public String getAreaAr() {
        return areaAr;
    }

    public void setAreaAr(String areaAr) {
        this.areaAr = areaAr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order sets the Parcel layout that the private constructor reads. Adding a field means
     * adding it at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(area);
        dest.writeString(governorate);
        dest.writeString(id);
        dest.writeString(areaCode);
        dest.writeString(areaAr);
    }

    public static final Parcelable.Creator<HomeDeliveryItem> CREATOR = new Parcelable.Creator<HomeDeliveryItem>() {
        @Override
        public HomeDeliveryItem createFromParcel(Parcel in) {
            return new HomeDeliveryItem(in);
        }

        @Override
        public HomeDeliveryItem[] newArray(int size) {
            return new HomeDeliveryItem[size];
        }
    };
}
