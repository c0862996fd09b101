/*
 * Holds the lists of areas, governorate names and blocks that Gson reads from the JSON keys area,
 * governorate and block; each list stays null when its key is absent.
 */
package com.teltefen.sultancenter.data_model.address3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdditionalAddressData {
    @SerializedName("area")
    private List<com.teltefen.sultancenter.data_model.area.Area> areas = null;

    @SerializedName("governorate")
    private List<String> governorates = null;

    @SerializedName("block")
    private List<BlockData> blocks = null;

    public List<com.teltefen.sultancenter.data_model.area.Area> getAreas() {
        return areas;
    }

    public List<String> getGovernorates() {
        return governorates;
    }

    public List<BlockData> getBlocks() {
        return blocks;
    }
}
