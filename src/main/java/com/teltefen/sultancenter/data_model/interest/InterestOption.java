/*
 * One selectable interest with a label and value read from JSON, plus a selected flag the app
 * toggles; the setters let code build or edit options outside Gson.
 */
package com.teltefen.sultancenter.data_model.interest;

import com.google.gson.annotations.SerializedName;

public class InterestOption {
    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;

    private boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
