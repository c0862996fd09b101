package com.teltefen.sultancenter.data_model.category;

import com.google.gson.annotations.SerializedName;

/**
 * Top-level listing response. The category block sits under "products", and the getter returns
 * null when that key is absent.
 */
public class ProductListResponse {
    @SerializedName("products")
    private ProductCategory categoryProducts;

    public ProductCategory getCategoryProducts() {
        return categoryProducts;
    }
}
