/*
 * Banner widget in StoreDetails: isTimerAvailable is a string flag, duration an int that is 0 if
 * absent, and the "image" array lists Banner entries.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimerWidget {
    @SerializedName("isTimerAvailable")
    private String isTimerAvailable;
    @SerializedName("duration")
    private int duration;
    @SerializedName("image")
    private List<Banner> images;

    /**
     * The getter drops the "is" prefix and returns the raw string.
     */
    public String getTimerAvailable() {
        return isTimerAvailable;
    }

    public int getDuration() {
        return duration;
    }

    public List<Banner> getImages() {
        return images;
    }
}
