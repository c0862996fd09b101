/*
 * Gson target for a category list reply: the JSON "data" array becomes a list of ProductCategory
 * entries.
 */
package com.teltefen.sultancenter.data_model.category2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryListResponse {
    @SerializedName("data")
    private List<ProductCategory> data;

    public List<ProductCategory> getData() {
        return data;
    }
}
