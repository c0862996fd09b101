/*
 * Holds the message and status that an API call returns. Both stay plain strings, so status must
 * be compared as text.
 */
package com.teltefen.sultancenter.data_model.billing;

import com.google.gson.annotations.SerializedName;

public class ApiStatus {

    @SerializedName(value = "message")
    private String message;
    @SerializedName(value = "status")
    private String status;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
