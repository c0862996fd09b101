/*
 * Groups the dates offered for one order type: its number and name, the DataItem list, hours text,
 * a status int and an error message. Callers read the group through getters only. isSelected has
 * no accessor, so it stays false and appears only in toString.
 */
package com.teltefen.sultancenter.data_model.timeslot;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeslotItem {

    @SerializedName("orderType")
    private int orderType;
    @SerializedName("data")
    private List<DataItem> data;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("status")
    private int status;
    @SerializedName("orderTypeName")
    private String orderTypeName;
    @SerializedName("hours")
    private String hours;

    private boolean isSelected;

    public int getOrderType() {
        return orderType;
    }

    public List<DataItem> getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderTypeName() {
        return orderTypeName;
    }

    public String getHours() {
        return hours;
    }

    @Override
    public String toString() {
        return "TimeslotItem{" +
                "orderType=" + orderType +
                ", data=" + data +
                ", errorMessage='" + errorMessage + '\'' +
                ", status=" + status +
                ", orderTypeName='" + orderTypeName + '\'' +
                ", hours='" + hours + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
