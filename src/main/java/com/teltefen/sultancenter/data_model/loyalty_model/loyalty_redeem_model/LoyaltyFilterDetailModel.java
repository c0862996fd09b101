package com.teltefen.sultancenter.data_model.loyalty_model.loyalty_redeem_model;

/**
 * A redemption type of the loyaltyFilters reply (loyalty_filter_type: type_code, type_title,
 * type_name). selected is the filter screen's own flag.
 */
public class LoyaltyFilterDetailModel {

    private String typeCode;
    private String typeTitle;
    private String typeName;
    private boolean selected;

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
