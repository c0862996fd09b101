/*
 * Gson fills the list from the reply's "terms" array, and the list stays null when that key is
 * missing.
 */
package com.teltefen.sultancenter.data_model.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchTermsResponse {

    @SerializedName("terms")
    private List<SearchTerm> terms;

    public List<SearchTerm> getTerms() {
        return terms;
    }
}
