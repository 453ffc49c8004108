/*
 * Holds one row of a free-text search as Gson reads it from a JSON object, with each private
 * String field bound to the key named in its @SerializedName and the accessors only reading or
 * assigning those fields. Page and count values are kept as text like every other field, so
 * callers must parse CurrentPage, iPage and RecCount before doing arithmetic, and any key the JSON
 * omits leaves its field null.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BAFreeTextSearchData {

    @SerializedName("CompDesc")
    @Expose
    private String compDesc;
    @SerializedName("CurrentPage")
    @Expose
    private String currentPage;
    @SerializedName("Title")
    @Expose
    private String title;
    /**
     * Gson binds this field to the key "iPage" through the annotation, not through the getIPage
     * and setIPage names, so renaming the accessors leaves parsing unchanged while editing the
     * quoted key breaks it.
     */
    @SerializedName("iPage")
    @Expose
    private String iPage;
    @SerializedName("CompVal")
    @Expose
    private String compVal;
    @SerializedName("RecCount")
    @Expose
    private String recCount;
    @SerializedName("ActDesc")
    @Expose
    private String actDesc;
    @SerializedName("SectionId")
    @Expose
    private String sectionId;

    public String getActDesc() {
        return actDesc;
    }

    public String getCompDesc() {
        return compDesc;
    }

    public String getCompVal() {
        return compVal;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getIPage() {
        return iPage;
    }

    public String getRecCount() {
        return recCount;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title;
    }

    public void setActDesc(String actDesc) {
        this.actDesc = actDesc;
    }

    public void setCompDesc(String compDesc) {
        this.compDesc = compDesc;
    }

    public void setCompVal(String compVal) {
        this.compVal = compVal;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setIPage(String iPage) {
        this.iPage = iPage;
    }

    public void setRecCount(String recCount) {
        this.recCount = recCount;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
