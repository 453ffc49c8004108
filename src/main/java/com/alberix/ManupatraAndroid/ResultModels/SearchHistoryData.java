/*
 * Carries one past search from the history list. Gson sets the query and domain from the "Query"
 * and "Domain" keys, and the getters hand them to the screen that runs the search again.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of Result's "SearchHistoryData" list: a past case-law search. A query
 * containing "Appres" carries the text to re-run after its "="; the domain is the jurisdiction.
 */
public class SearchHistoryData {

    /**
     * Null when a reply has no "Query" key, so code that looks for "Appres" in it must allow for
     * that.
     */
    @SerializedName("Query")
    @Expose
    private String query;
    @SerializedName("Domain")
    @Expose
    private String domain;

    /**
     * The Query
     */
    public String getQuery() {
        return query;
    }

    /**
     * @param query The Query
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The Domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain The Domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

}
