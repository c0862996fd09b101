/*
 * Pairs an image string with a title, both read by Gson from each entry of the lifestyle_icons
 * list that Product holds.
 */
package com.teltefen.sultancenter.data_model.product;

import com.google.gson.annotations.SerializedName;

public class LifestyleIcon {
    @SerializedName("image")
    private String image;
    @SerializedName("title")
    private String title;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
