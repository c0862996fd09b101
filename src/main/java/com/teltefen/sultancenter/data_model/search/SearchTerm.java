/*
 * Holds one search suggestion decoded by Gson: the term and its results value, both read-only
 * strings taken from the reply.
 */
package com.teltefen.sultancenter.data_model.search;

import com.google.gson.annotations.SerializedName;

public class SearchTerm {

    @SerializedName("search_term")
    private String searchTerm;

    public String getSearchTerm() {
        return searchTerm;
    }

    @SerializedName("results")
    private String results;

    public String getResults() {
        return results;
    }
}
