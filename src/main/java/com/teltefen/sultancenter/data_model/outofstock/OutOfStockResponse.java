/*
 * Wraps the JSON "out_of_stock" array; OutOfStockItem resolves from this package, and the list is
 * null if the key is missing.
 */
package com.teltefen.sultancenter.data_model.outofstock;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutOfStockResponse {
    @SerializedName("out_of_stock")
    private List<OutOfStockItem> outOfStock;

    public List<OutOfStockItem> getOutOfStock() {
        return outOfStock;
    }
}
