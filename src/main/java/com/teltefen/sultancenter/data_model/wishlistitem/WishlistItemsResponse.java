/*
 * Wraps the JSON "data" array as a list of this package's WishlistItem entries; the list is null
 * if the key is absent.
 */
package com.teltefen.sultancenter.data_model.wishlistitem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishlistItemsResponse {

    @SerializedName("data")
    private List<WishlistItem> items;

    public List<WishlistItem> getItems() {
        return items;
    }

}
