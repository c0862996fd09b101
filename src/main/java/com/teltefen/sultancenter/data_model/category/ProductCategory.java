/*
 * Holds one category's page of products inside ProductListResponse: the category name, a total
 * count and the parsed ProductItem list.
 */
package com.teltefen.sultancenter.data_model.category;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductCategory {
    /**
     * Read separately from the list, so nothing here ties it to products.size().
     */
    @SerializedName("total")
    private int total;

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("product_list")
    private List<ProductItem> products;

    public int getTotal() {
        return total;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<ProductItem> getProducts() {
        return products;
    }
}
