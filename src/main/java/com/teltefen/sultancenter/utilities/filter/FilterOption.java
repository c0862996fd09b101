/*
 * Holds a filter's display name, which is sent as the filter type, and the group key that selects
 * its options.
 */
package com.teltefen.sultancenter.utilities.filter;

public class FilterOption {
    private String name;
    private String groupKey;

    public FilterOption(String name, String groupKey) {
        this.name = name;
        this.groupKey = groupKey;
    }

    public String getName() {
        return name;
    }

    public String getGroupKey() {
        return groupKey;
    }
}
