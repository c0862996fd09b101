package com.teltefen.sultancenter.data_model.loyalty_model.loyalty_redeem_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyStoreDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter chosen on the redeem-history filter screen: stores, date range and redemption type.
 * The type is kept twice, as the title and as the label shown in the spinner; the history request
 * sends the label as type_title. Parcelable so it travels in the result intent ("filterData").
 */
public class LoyaltyRedeemFilterAppliedModel implements Parcelable {
    private String fromDate;
    private String toDate;
    private List<LoyaltyStoreDetailModel> tscStoreCodes;
    private String typeTitle;
    private String typeTitleLabel;

    public LoyaltyRedeemFilterAppliedModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Each store is carried as its name,
     * code and selected flag.
     */
    private LoyaltyRedeemFilterAppliedModel(Parcel in) {
        fromDate = in.readString();
        toDate = in.readString();
        typeTitle = in.readString();
        typeTitleLabel = in.readString();
        int count = in.readInt();
        if (count >= 0) {
            tscStoreCodes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                LoyaltyStoreDetailModel store = new LoyaltyStoreDetailModel();
                store.setStoreName(in.readString());
                store.setStoreCode(in.readString());
                store.setSelected(in.readInt() == 1);
                tscStoreCodes.add(store);
            }
        }
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public List<LoyaltyStoreDetailModel> getTscStoreCodes() {
        return tscStoreCodes;
    }

    public void setTscStoreCodes(List<LoyaltyStoreDetailModel> tscStoreCodes) {
        this.tscStoreCodes = tscStoreCodes;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTypeTitleLabel() {
        return typeTitleLabel;
    }

    public void setTypeTitleLabel(String typeTitleLabel) {
        this.typeTitleLabel = typeTitleLabel;
    }

    public static final Creator<LoyaltyRedeemFilterAppliedModel> CREATOR = new Creator<LoyaltyRedeemFilterAppliedModel>() {
        @Override
        public LoyaltyRedeemFilterAppliedModel createFromParcel(Parcel in) {
            return new LoyaltyRedeemFilterAppliedModel(in);
        }

        @Override
        public LoyaltyRedeemFilterAppliedModel[] newArray(int size) {
            return new LoyaltyRedeemFilterAppliedModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(fromDate);
        parcel.writeString(toDate);
        parcel.writeString(typeTitle);
        parcel.writeString(typeTitleLabel);
        if (tscStoreCodes == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(tscStoreCodes.size());
            for (LoyaltyStoreDetailModel store : tscStoreCodes) {
                parcel.writeString(store.getStoreName());
                parcel.writeString(store.getStoreCode());
                parcel.writeInt(store.isSelected() ? 1 : 0);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
