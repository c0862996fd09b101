/*
 * Holds one block entry decoded by Gson, with each field filled from the snake_case JSON key named
 * in its annotation. Callers can set every field, but only the block number can be read back
 * through a getter.
 */
package com.teltefen.sultancenter.data_model.block;

import com.google.gson.annotations.SerializedName;

public class BlockItem {
    @SerializedName("store_id")
    private int storeId;
    @SerializedName("block_english")
    private String blockEnglish;
    @SerializedName("blocknumber")
    private String blockNumber;
    @SerializedName("block_arabic")
    private String blockArabic;
    @SerializedName("block_id")
    private String blockId;

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setBlockEnglish(String blockEnglish) {
        this.blockEnglish = blockEnglish;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setBlockArabic(String blockArabic) {
        this.blockArabic = blockArabic;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }
}
