package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shared row type: Result reuses it for ManuSearchData, LegalSearchData, SearchHistoryDispData and
 * ActSectionSearchData. Adding or editing a key here changes how all four lists are read.
 */
public class ManuSearchData {

    @SerializedName("manu_records")
    @Expose
    private String manuRecords;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("results")
    @Expose
    private String results;
    @SerializedName("manu-search")
    @Expose
    private String manuSearch;
    @SerializedName("expt")
    @Expose
    private String expt;

    /**
     * The manuRecords
     */
    public String getManuRecords() {
        return manuRecords;
    }

    /**
     * @param manuRecords The manu_records
     */
    public void setManuRecords(String manuRecords) {
        this.manuRecords = manuRecords;
    }

    /**
     * The path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path The path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The results
     */
    public String getResults() {
        return results;
    }

    /**
     * @param results The results
     */
    public void setResults(String results) {
        this.results = results;
    }

    /**
     * The manuSearch
     */
    public String getManuSearch() {
        return manuSearch;
    }

    /**
     * @param manuSearch The manu-search
     */
    public void setManuSearch(String manuSearch) {
        this.manuSearch = manuSearch;
    }

    /**
     * The expt
     */
    public String getExpt() {
        return expt;
    }

    /**
     * @param expt The expt
     */
    public void setExpt(String expt) {
        this.expt = expt;
    }

}
