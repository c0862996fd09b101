package com.teltefen.sultancenter.data_model.loyalty_model.menu;

import android.graphics.drawable.Drawable;

/**
 * One cell of the loyalty drawer menu: the id the click handler switches on, its icon (may be
 * null) and its title.
 */
public class LoyaltyMenuModel {
    private final String id;
    private final Drawable image;
    private final String menuTitle;

    public LoyaltyMenuModel(String id, Drawable image, String menuTitle) {
        this.id = id;
        this.image = image;
        this.menuTitle = menuTitle;
    }

    public String getId() {
        return id;
    }

    public Drawable getImage() {
        return image;
    }

    public String getMenuTitle() {
        return menuTitle;
    }
}
