/*
 * One banner entry: its Android image URL and banner_id, an isEnabled flag, and fields that point
 * at content, namely entityType, categoryId, searchKey, searchKeyAr and a list of ProductAttribute
 * filters. Gson fills every field and the class only reads them back.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Banner {
    @SerializedName("banner_img_android")
    private String bannerImageAndroid;
    /**
     * Kept as an int; getEnabled returns it unchanged, so callers test the number, and a missing
     * key reads as 0.
     */
    @SerializedName("isEnabled")
    private int isEnabled;
    @SerializedName("categoryId")
    private String categoryId;
    @SerializedName("entityType")
    private String entityType;
    @SerializedName("searchKey")
    private String searchKey;
    @SerializedName("searchKeyAr")
    private String searchKeyAr;
    /**
     * Null when the banner sends no filters.
     */
    @SerializedName("filters")
    private List<ProductAttribute> filters;
    @SerializedName("banner_id")
    private String bannerId;

    public String getCategoryId() {
        return categoryId;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getSearchKeyAr() {
        return searchKeyAr;
    }

    public List<ProductAttribute> getFilters() {
        return filters;
    }

    public String getBannerImageAndroid() {
        return bannerImageAndroid;
    }

    public String getBannerId() {
        return bannerId;
    }

    public int getEnabled() {
        return isEnabled;
    }
}
