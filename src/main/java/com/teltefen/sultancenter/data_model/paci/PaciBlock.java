/*
 * Holds one block choice from a PACI reply, which carries only its number as a string.
 */
package com.teltefen.sultancenter.data_model.paci;

import com.google.gson.annotations.SerializedName;

public class PaciBlock {

    @SerializedName("blocknumber")
    private String blockNumber;

    public String getBlockNumber() {
        return blockNumber;
    }
}
