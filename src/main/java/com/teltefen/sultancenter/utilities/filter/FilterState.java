/*
 * Lazily created singleton of public, mutable fields that the list screens and the filter dialog
 * read and write: the current sort choice, the chosen filter type and ids, the applied flags and
 * the search text. The three reset methods set the sort back to "position" ascending and clear the
 * selection.
 */
package com.teltefen.sultancenter.utilities.filter;

import android.widget.CheckBox;

public class FilterState {
    private static FilterState INSTANCE = null;

    /**
     * Holds the category id in product mode and the search text in search mode; FilterDialogHelper
     * sends it as categoryid and cat_id, or as search_data.
     */
    public String categoryOrQuery;
    public String sortBy = "position";
    public String sortOrder = "asc";
    public CheckBox sortCheckBox;
    public int selectedIndex = 0;

    public String selectedIds;
    public String selectedNames;
    public String selectedFilterType;
    public boolean sortApplied;
    public boolean filterApplied;
    public int pageNumber;

    public String searchText = "";

    private FilterState() {

    }

    public static FilterState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FilterState();
        }

        return INSTANCE;
    }

    public String storeIdIntoFilterParam;
    public String extraFilter;
    public String sizeFilter;
    public String colorFilter;
    public String brandFilter;
    /** The search words of the list shown (typed, scanned or multi-searched). */
    public String vendorFilter;

    /**
     * None of the reset methods touch categoryOrQuery, pageNumber, selectedNames or the
     * per-attribute filter strings declared above.
     */
    public void reset() {
        sortBy = "position";
        sortOrder = "asc";
        sortCheckBox = null;
        selectedIndex = 0;
        filterApplied = false;
        sortApplied = false;
        selectedIds = "";
        selectedFilterType = "";
    }

    /**
     * Differs from reset and resetFilters only by also clearing searchText.
     */
    public void resetSearch() {
        sortBy = "position";
        sortOrder = "asc";
        sortCheckBox = null;
        selectedIndex = 0;
        searchText = "";
        filterApplied = false;
        sortApplied = false;
        selectedIds = "";
        selectedFilterType = "";
    }

    public void resetFilters() {
        sortBy = "position";
        sortOrder = "asc";
        sortCheckBox = null;
        selectedIndex = 0;
        filterApplied = false;
        sortApplied = false;
        selectedIds = "";
        selectedFilterType = "";
    }

}
