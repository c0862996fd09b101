/*
 * Holds one row of a product's specification table, mapping attr_label to label and attr_value to
 * value, both as strings.
 */
package com.teltefen.sultancenter.data_model.product;

import com.google.gson.annotations.SerializedName;

public class Specification {
    @SerializedName("attr_value")
    private String value;

    @SerializedName("attr_label")
    private String label;


    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
