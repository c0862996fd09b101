package com.teltefen.sultancenter.data_model.product2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps the "product_list" array; getProducts returns null when that key is missing.
 */
public class ProductListResponse {
    @SerializedName("product_list")
    private List<ProductItem> products;

    public List<ProductItem> getProducts() {
        return products;
    }
}
