/*
 * Carries one block entry, with Gson mapping the JSON key blocknumber onto a string.
 */
package com.teltefen.sultancenter.data_model.address3;

import com.google.gson.annotations.SerializedName;

public class BlockData {
    @SerializedName("blocknumber")
    private String blockNumber;

    public String getBlockNumber() {
        return blockNumber;
    }
}
