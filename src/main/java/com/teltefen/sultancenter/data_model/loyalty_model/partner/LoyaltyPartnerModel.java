package com.teltefen.sultancenter.data_model.loyalty_model.partner;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One partner of the loyalty_partner reply: its title (a tab) and the URLs of its benefit
 * images. selected marks the tab shown; it is not part of the reply.
 */
public class LoyaltyPartnerModel {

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
