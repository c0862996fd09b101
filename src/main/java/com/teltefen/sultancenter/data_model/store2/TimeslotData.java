package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

/**
 * The "timeslotdata" object of the home reply: when show_popup is "1", Home shows title and
 * message in a dialog (no delivery slots available).
 */
public class TimeslotData {
    @SerializedName("show_popup")
    private String showPopup;
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;

    public String getShowPopup() {
        return showPopup;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
