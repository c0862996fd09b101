package com.teltefen.sultancenter.data_model.paci;

import com.google.gson.annotations.SerializedName;
import com.teltefen.sultancenter.data_model.address_area.AreaItem;

import java.util.List;

/**
 * Lookup lists sent with a PACI address. Governorate entries are plain strings, while area and
 * block entries are objects.
 */
public class AddressOptions {

    @SerializedName("area")
    private List<AreaItem> area;

    @SerializedName("governorate")
    private List<String> governorate;

    @SerializedName("block")
    private List<PaciBlock> block;

    public List<AreaItem> getArea() {
        return area;
    }

    public List<String> getGovernorate() {
        return governorate;
    }

    public List<PaciBlock> getBlock() {
        return block;
    }
}
