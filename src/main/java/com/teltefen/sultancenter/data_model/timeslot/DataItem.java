/*
 * Represents one date in a time slot list, with its order type, slot type, code and the time
 * entries offered on that date. Gson fills the annotated fields. Callers toggle the unannotated
 * selection flag to mark the chosen date.
 */
package com.teltefen.sultancenter.data_model.timeslot;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataItem {
    @SerializedName("dateValue")
    private String date;
    @SerializedName("code")
    private String code;
    @SerializedName("orderType")
    private int orderType;
    @SerializedName("slotType")
    private String slotType;
    @SerializedName("time")
    private List<TimeItem> times;
    /**
     * Optional note for this date ("note"); null when the server sends none. TimeSlotFragment
     * passes it to the time list as the id reported with each slot click.
     */
    @SerializedName("note")
    private String note;

    /**
     * Not tied to any JSON key; it starts false, and only setSelected changes it.
     */
    private boolean isSelected;

    public String getDate() {
        return date;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getSlotType() {
        return slotType;
    }

    public String getNote() {
        return note;
    }

    public List<TimeItem> getTimes() {
        return times;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public String toString() {
        return "DataItem{" +
                "dateValue='" + date + '\'' +
                ", code='" + code + '\'' +
                ", orderType=" + orderType +
                ", slotType='" + slotType + '\'' +
                ", time=" + times +
                ", isSelected=" + isSelected +
                '}';
    }
}
