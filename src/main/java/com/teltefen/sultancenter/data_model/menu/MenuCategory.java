package com.teltefen.sultancenter.data_model.menu;

/**
 * One entry of the category drawer (a category, sub-category or sub-sub-category): its title, id
 * and thumbnail image url.
 */
public class MenuCategory {

    private final String title;
    private final String id;
    private final String icon;

    public MenuCategory(String title, String id, String icon) {
        this.title = title;
        this.id = id;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
