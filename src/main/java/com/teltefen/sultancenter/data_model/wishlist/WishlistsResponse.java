/*
 * Wraps the JSON "wishlists" array; WishlistItem resolves from this package, and the list is null
 * if the key is missing.
 */
package com.teltefen.sultancenter.data_model.wishlist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishlistsResponse {

    @SerializedName("wishlists")
    private List<WishlistItem> wishlists;

    public List<WishlistItem> getWishlists() {
        return wishlists;
    }

}
