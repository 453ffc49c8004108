/*
 * Holds the CitationLog and Query strings of one JSON object as Gson reads them; both start null,
 * stay null when the key is absent, and the accessors neither copy nor check them.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CitationSearchHistoryData {

    @SerializedName("CitationLog")
    @Expose
    private String citationLog;
    @SerializedName("Query")
    @Expose
    private String query;

    public String getCitationLog() {
        return citationLog;
    }

    public String getQuery() {
        return query;
    }

    public void setCitationLog(String citationLog) {
        this.citationLog = citationLog;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
