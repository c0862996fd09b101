/*
 * Gson fills the list from the reply's "area" array, and the list stays null if that key is
 * absent.
 */
package com.teltefen.sultancenter.data_model.area;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaResponse {

    @SerializedName("area")
    private List<Area> areas;

    public List<Area> getAreas() {
        return areas;
    }
}
