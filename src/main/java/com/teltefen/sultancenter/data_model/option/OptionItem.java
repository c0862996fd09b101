/*
 * Represents one checkable option in a list, identified by its key and shown with a label and
 * description. Only the checked state can change after construction, so a list can toggle options
 * while keys and labels stay fixed.
 */
package com.teltefen.sultancenter.data_model.option;

public class OptionItem {
    private String key;
    private String label;
    private boolean checked;
    private String description;

    public OptionItem(String key, String label, boolean checked,String description) {
        this.key = key;
        this.label = label;
        this.checked = checked;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
