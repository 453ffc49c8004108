/*
 * Carries the two strings Gson reads from the JSON keys Query and BaSearchData; the accessors only
 * read or assign them, and a key absent from the JSON leaves its field null.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaSearchHistoryData {

    @SerializedName("Query")
    @Expose
    private String query;
    @SerializedName("BaSearchData")
    @Expose
    private String baSearchData;

    public String getBaSearchData() {
        return baSearchData;
    }

    public String getQuery() {
        return query;
    }

    public void setBaSearchData(String baSearchData) {
        this.baSearchData = baSearchData;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
