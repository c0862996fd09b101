/*
 * Unwraps the currency object: its "current" entry becomes a CurrentCode holding the code.
 */
package com.teltefen.sultancenter.data_model.store2;

import com.google.gson.annotations.SerializedName;

public class CurrentCodeWrapper {
    @SerializedName("current")
    private CurrentCode current;

    public CurrentCode getCurrent() {
        return current;
    }
}
