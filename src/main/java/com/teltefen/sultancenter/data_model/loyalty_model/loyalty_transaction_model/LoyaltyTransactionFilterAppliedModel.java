/*
 * Carries the filter a user applied to loyalty transactions (date range, amount range, invoice
 * number and chosen stores) between Android components as a Parcelable, and its @SerializedName
 * keys give Gson the JSON names. Android uses CREATOR to rebuild an instance. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order, because a Parcel is
 * read back by position.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoyaltyTransactionFilterAppliedModel implements Parcelable {

    /**
     * Dates and amounts are held as the strings given; this class parses none of them.
     */
    @SerializedName("from_date") private String fromDate;
    /**
     * Under the key "tsc_store_code", Gson writes the whole store objects, including each store's
     * local selected flag.
     */
    @SerializedName("tsc_store_code") private List<LoyaltyStoreDetailModel> tscStoreCodeList;
    @SerializedName("to_date") private String toDate;
    @SerializedName("max_total_amt") private String maxTotalAmt;
    @SerializedName("min_total_amt") private String minTotalAmt;
    @SerializedName("invoice_number") private String invoiceNumber;

    public LoyaltyTransactionFilterAppliedModel() {
    }

    /**
     * Reads the values in the same order writeToParcel wrote them: from date, to date, maximum,
     * minimum, invoice number, then the store list. Swapping two reads would, for example, put the
     * to date into the from date field.
     */
    private LoyaltyTransactionFilterAppliedModel(Parcel in) {
        fromDate = in.readString();
        toDate = in.readString();
        maxTotalAmt = in.readString();
        minTotalAmt = in.readString();
        invoiceNumber = in.readString();
        // The class loader lets the Parcel rebuild the serialized LoyaltyStoreDetailModel
        // elements; a list written as null comes back as null.
        tscStoreCodeList = in.readArrayList(LoyaltyStoreDetailModel.class.getClassLoader());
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

    public String getMaxTotalAmt() {
        return maxTotalAmt;
    }

    public void setMaxTotalAmt(String maxTotalAmt) {
        this.maxTotalAmt = maxTotalAmt;
    }

    public String getMinTotalAmt() {
        return minTotalAmt;
    }

    public void setMinTotalAmt(String minTotalAmt) {
        this.minTotalAmt = minTotalAmt;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public List<LoyaltyStoreDetailModel> getTscStoreCodeList() {
        return tscStoreCodeList;
    }

    public void setTscStoreCodeList(List<LoyaltyStoreDetailModel> tscStoreCodeList) {
        this.tscStoreCodeList = tscStoreCodeList;
    }

    @Override
    public String toString() {
        return "LoyaltyTransactionFilterAppliedModel{" +
                "from_date='" + fromDate + '\'' +
                ", to_date='" + toDate + '\'' +
                ", max_total_amt='" + maxTotalAmt + '\'' +
                ", min_total_amt='" + minTotalAmt + '\'' +
                ", invoice_number='" + invoiceNumber + '\'' +
                ", tsc_store_code_list=" + tscStoreCodeList +
                '}';
    }

    public static final Creator<LoyaltyTransactionFilterAppliedModel> CREATOR = new Creator<LoyaltyTransactionFilterAppliedModel>() {
        @Override
        public LoyaltyTransactionFilterAppliedModel createFromParcel(Parcel in) {
            return new LoyaltyTransactionFilterAppliedModel(in);
        }

        @Override
        public LoyaltyTransactionFilterAppliedModel[] newArray(int size) {
            return new LoyaltyTransactionFilterAppliedModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fromDate);
        parcel.writeString(toDate);
        parcel.writeString(maxTotalAmt);
        parcel.writeString(minTotalAmt);
        parcel.writeString(invoiceNumber);
        // Each store is written through Java serialization, which works because
        // LoyaltyStoreDetailModel is Serializable.
        parcel.writeList(tscStoreCodeList);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }
}
