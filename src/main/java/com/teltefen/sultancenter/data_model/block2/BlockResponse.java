/*
 * Gson fills the list from the reply's "block" array, and the list stays null if that key is
 * missing.
 */
package com.teltefen.sultancenter.data_model.block2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlockResponse {

    @SerializedName("block")
    private List<BlockItem> blocks;


    public List<BlockItem> getBlocks() {
        return blocks;
    }
}
