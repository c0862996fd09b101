/*
 * Wraps the top-level cart reply: Gson puts the "cartitems" object into a CartData, or leaves it
 * null if the key is absent.
 */
package com.teltefen.sultancenter.data_model.cart2;

import com.google.gson.annotations.SerializedName;

public class CartResponse {

    @SerializedName("cartitems")
    private CartData cartItems;


    public CartData getCartItems() {
        return cartItems;
    }
}
