/*
 * Filter attribute used by banners and widget elements, pairing an attributeId with its
 * attributeName, both strings read from camelCase keys.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

public class ProductAttribute {
    @SerializedName("attributeId")
    private String attributeId;
    @SerializedName("attributeName")
    private String attributeName;

    public String getAttributeId() {
        return attributeId;
    }

    public String getAttributeName() {
        return attributeName;
    }
}
