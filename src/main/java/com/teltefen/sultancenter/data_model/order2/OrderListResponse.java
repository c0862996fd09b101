/*
 * Top-level order history reply: the "data" array is read into OrderDetails objects, exposed
 * through getOrders.
 */
package com.teltefen.sultancenter.data_model.order2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderListResponse {
    @SerializedName("data")
    private List<OrderDetails> orders;

    public List<OrderDetails> getOrders() {
        return orders;
    }
}
