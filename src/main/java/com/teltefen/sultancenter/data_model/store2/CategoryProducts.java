/*
 * A category block with its products and the reply's total, plus paging state the app keeps on the
 * same object: currentPage starts at 1 and offset at 0 until the setters advance them as more
 * products load.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryProducts {
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("product_list")
    private List<ProductSummary> productList;
    /**
     * Count from the reply, held apart from productList's size.
     */
    @SerializedName("total")
    private int total;

    private int currentPage = 1;
    private int offset = 0;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<ProductSummary> getProductList() {
        return productList;
    }
}
