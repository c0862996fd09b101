/*
 * Holds one category from the category list reply: its title, an integer status and the
 * ProductItem list nested under "products", all filled by Gson and read through getters.
 */
package com.teltefen.sultancenter.data_model.category2;

import com.google.gson.annotations.SerializedName;
import com.teltefen.sultancenter.data_model.product2.ProductItem;

import java.util.List;

public class ProductCategory {
    @SerializedName("title")
    private String title;
    /**
     * Primitive int, so a reply without "status" leaves it at 0.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("products")
    private List<ProductItem> products;

    public String getTitle() {
        return title;
    }

    public List<ProductItem> getProducts() {
        return products;
    }

    public int getStatus() {
        return status;
    }
}
