/*
 * Holds one block entry that Gson decodes from the annotated keys. Every field has a setter, but
 * only the block number can be read back out, so the other values can be set and never read
 * through this class.
 */
package com.teltefen.sultancenter.data_model.block2;

import com.google.gson.annotations.SerializedName;

public class BlockItem {

    /**
     * The value is read as an int, so a missing key gives 0 and a non-numeric value makes Gson
     * throw a JsonSyntaxException.
     */
    @SerializedName("store_id")
    private int storeId;

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    @SerializedName("block_english")
    private String blockEnglish;

    public void setBlockEnglish(String blockEnglish) {
        this.blockEnglish = blockEnglish;
    }

    @SerializedName("blocknumber")
    private String blocknumber;

    public void setBlocknumber(String blocknumber) {
        this.blocknumber = blocknumber;
    }

    public String getBlocknumber() {
        return blocknumber;
    }

    @SerializedName("block_arabic")
    private String blockArabic;

    public void setBlockArabic(String blockArabic) {
        this.blockArabic = blockArabic;
    }


    @SerializedName("block_id")
    private String blockId;

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

}
