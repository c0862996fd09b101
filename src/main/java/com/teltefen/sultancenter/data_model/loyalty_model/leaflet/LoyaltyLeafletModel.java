package com.teltefen.sultancenter.data_model.loyalty_model.leaflet;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One leaflet of the loyalty_leaflets reply: its title (a tab) and the URLs of its page
 * images. selected marks the tab shown; it is not part of the reply.
 */
public class LoyaltyLeafletModel {

    @SerializedName("title")
    private String title;
    @SerializedName("images")
    private List<String> images;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public List<String> getImages() {
        return images;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
