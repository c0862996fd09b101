/*
 * Holds one saved address from the delivery configuration, decoded by Gson and made Parcelable so
 * it can pass between Android components. writeToParcel and the private Parcel constructor handle
 * the same three strings in the same order: set value, value, id.
 */
package com.teltefen.sultancenter.data_model.delivery_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AddressItem implements Parcelable {

    @SerializedName("address_set_value")
    private String addressSetValue;

    public AddressItem() {

    }

    /**
     * The reads must follow the exact order writeToParcel writes. Because all three fields are
     * strings, swapping two lines would silently put values into the wrong fields instead of
     * failing.
     */
    private AddressItem(Parcel in) {
        addressSetValue = in.readString();
        addressValue = in.readString();
        addressId = in.readString();
    }

    public String getAddressSetValue() {
        return addressSetValue;
    }

    @SerializedName("address_value")
    private String addressValue;

    public String getAddressValue() {
        return addressValue;
    }

    @SerializedName("address_id")
    private String addressId;

    public String getAddressId() {
        return addressId;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * The write order here sets the Parcel layout, so a new field has to be added at the same
     * position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressSetValue);
        dest.writeString(addressValue);
        dest.writeString(addressId);
    }

    public static final Parcelable.Creator<AddressItem> CREATOR = new Parcelable.Creator<AddressItem>() {
        @Override
        public AddressItem createFromParcel(Parcel in) {
            return new AddressItem(in);
        }

        @Override
        public AddressItem[] newArray(int size) {
            return new AddressItem[size];
        }
    };

}
