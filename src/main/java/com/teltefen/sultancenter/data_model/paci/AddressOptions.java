/*
 * Holds the choices sent with a PACI lookup: areas as Area objects, governorates as plain strings,
 * and blocks as PaciBlock numbers.
 */
package com.teltefen.sultancenter.data_model.paci;

import com.google.gson.annotations.SerializedName;
import com.teltefen.sultancenter.data_model.area.Area;

import java.util.List;

public class AddressOptions {

    @SerializedName("area")
    private List<Area> area;

    /**
     * Governorates here are bare strings, unlike the Governorate objects in GovernorateResponse.
     */
    @SerializedName("governorate")
    private List<String> governorate;

    @SerializedName("block")
    private List<PaciBlock> block;

    public List<Area> getAreas() {
        return area;
    }

    public List<String> getGovernorates() {
        return governorate;
    }

    public List<PaciBlock> getPaciBlocks() {
        return block;
    }
}
