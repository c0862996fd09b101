/*
 * Describes one time window within a date: start and end times, display text, an order price kept
 * as a string, a numeric limit status and a message. Gson fills these from their keys. The
 * selection flag is local state that callers set through setSelected.
 */
package com.teltefen.sultancenter.data_model.timeslot;

import com.google.gson.annotations.SerializedName;

public class TimeItem {
    @SerializedName("limitStatus")
    private int limitStatus;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("displayTime")
    private String displayTime;
    @SerializedName("orderPrice")
    private String orderPrice;
    @SerializedName("endTime")
    private String endTime;
    @SerializedName("message")
    private String message;

    /**
     * Starts false on each instance; toString prints it alongside the decoded fields.
     */
    private boolean isSelected;

    public String getDisplayTime() {
        return displayTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public int getLimitStatus() {
        return limitStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "TimeItem{" +
                "limitStatus=" + limitStatus +
                ", startTime='" + startTime + '\'' +
                ", displayTime='" + displayTime + '\'' +
                ", orderPrice='" + orderPrice + '\'' +
                ", endTime='" + endTime + '\'' +
                ", message='" + message + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
