/*
 * Holds the currency "code" string from the store details reply.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

public class CurrentCode {
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
