/*
 * Wraps the JSON "block" array as a list of BlockItem; the list is null when that key is absent.
 */
package com.teltefen.sultancenter.data_model.block;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlockResponse {
    @SerializedName("block")
    private List<BlockItem> blocks;

    public List<BlockItem> getBlocks() {
        return blocks;
    }
}
