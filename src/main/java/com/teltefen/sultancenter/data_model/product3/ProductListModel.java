/*
 * Gson fills a page of products and the overall count; @Expose takes effect only when Gson is set
 * to exclude unannotated fields.
 */
package com.teltefen.sultancenter.data_model.product3;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ProductListModel {

	@Expose private List<ProductModel> products;
	@Expose private int totalCount;

	public List<ProductModel> getProducts() {
		return products;
	}

	public int getTotalCount() {
		return totalCount;
	}

}
