/*
 * One item inside a widget's content list, holding the same pointer fields as Banner: entityType,
 * categoryId, searchKey, searchKeyAr and ProductAttribute filters, plus an isEnabled int, an
 * Android image and two title variants, elementTitle and elementTitleAr.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WidgetElement {
    /**
     * getEnabled returns this raw int; a missing key gives 0.
     */
    @SerializedName("isEnabled")
    private int isEnabled;
    @SerializedName("elementTitleAr")
    private String elementTitleAr;
    @SerializedName("elementTitle")
    private String elementTitle;
    /**
     * Null when the element sends no filters array.
     */
    @SerializedName("filters")
    private List<ProductAttribute> filters;
    @SerializedName("elementImageAndroid")
    private String elementImageAndroid;
    @SerializedName("categoryId")
    private String categoryId;
    @SerializedName("searchKey")
    private String searchKey;
    @SerializedName("searchKeyAr")
    private String searchKeyAr;
    @SerializedName("entityType")
    private String entityType;

    public String getSearchKeyAr() {
        return searchKeyAr;
    }

    public String getEntityType() {
        return entityType;
    }

    public int getEnabled() {
        return isEnabled;
    }

    public String getElementTitleAr() {
        return elementTitleAr;
    }

    public String getElementTitle() {
        return elementTitle;
    }

    public List<ProductAttribute> getFilters() {
        return filters;
    }

    public String getElementImageAndroid() {
        return elementImageAndroid;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSearchKey() {
        return searchKey;
    }
}
