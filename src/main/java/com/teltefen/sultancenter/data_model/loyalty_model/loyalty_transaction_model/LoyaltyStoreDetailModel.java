/*
 * Describes one store that can be picked in a loyalty transaction filter, with a selected flag
 * that starts false. It implements Serializable because LoyaltyTransactionFilterAppliedModel
 * writes its store list with Parcel.writeList, which marshals each element through Java
 * serialization. Without it, marshalling that list would throw.
 */
package com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model;

import java.io.Serializable;

public class LoyaltyStoreDetailModel implements Serializable {
    private String storeName;
    private String storeCode;
    private boolean selected = false;
    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "LoyaltyStoreDetailModel{" +
                "storeName='" + storeName + '\'' +
                ", storeCode='" + storeCode + '\'' +
                ", selected=" + selected +
                '}';
    }
}
