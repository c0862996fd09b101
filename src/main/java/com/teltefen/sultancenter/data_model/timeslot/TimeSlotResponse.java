/*
 * Top-level time slot payload: a list of TimeslotItem groups, a message and an int vendor product
 * flag. toString is the only place the message appears, and it prints the flag inside quotes.
 */
package com.teltefen.sultancenter.data_model.timeslot;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeSlotResponse {

    @SerializedName("vendorProductFlag")
    private int vendorProductFlag;
    @SerializedName("timeslot")
    private List<TimeslotItem> timeslots;
    @SerializedName("message")
    private String message;

    public List<TimeslotItem> getTimeslots() {
        return timeslots;
    }

    public int getVendorProductFlag() {
        return vendorProductFlag;
    }

    @Override
    public String toString() {
        return "TimeSlotResponse{" +
                "timeslot=" + timeslots +
                ", message='" + message + '\'' +
                ", vendorProductFlag='" + vendorProductFlag + '\'' +
                '}';
    }
}
