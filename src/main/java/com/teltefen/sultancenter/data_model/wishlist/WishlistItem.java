package com.teltefen.sultancenter.data_model.wishlist;

import com.google.gson.annotations.SerializedName;

/**
 * One shopping list of the getwishlists reply: its id ("0" is the main list), name and the number
 * of products it holds.
 */
public class WishlistItem {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("count")
    private String count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }
}
