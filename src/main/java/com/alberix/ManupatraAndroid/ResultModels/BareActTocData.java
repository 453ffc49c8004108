package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of Result's "BareActTocData" list. All values, IndLevel included, are
 * Strings. A caller that needs a number must parse it, and must handle null when the key is
 * absent.
 */
public class BareActTocData {

    @SerializedName("CompDesc")
    @Expose
    private String compDesc;
    /**
     * The key is "SectionID" here but "SectionId" in BAFreeTextSearchData. Gson matches keys
     * case-sensitively, so the two spellings cannot be unified unless the response changes as
     * well.
     */
    @SerializedName("SectionID")
    @Expose
    private String sectionID;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("IndLevel")
    @Expose
    private String indLevel;
    @SerializedName("BaActToc")
    @Expose
    private String baActToc;
    @SerializedName("iActId")
    @Expose
    private String iActId;
    @SerializedName("CompVal")
    @Expose
    private String compVal;

    /**
     * The CompDesc
     */
    public String getCompDesc() {
        return compDesc;
    }

    /**
     * @param compDesc The CompDesc
     */
    public void setCompDesc(String compDesc) {
        this.compDesc = compDesc;
    }

    /**
     * The SectionID
     */
    public String getSectionID() {
        return sectionID;
    }

    /**
     * @param sectionID The SectionID
     */
    public void setSectionID(String sectionID) {
        this.sectionID = sectionID;
    }

    /**
     * The Title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The Title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The IndLevel
     */
    public String getIndLevel() {
        return indLevel;
    }

    /**
     * @param indLevel The IndLevel
     */
    public void setIndLevel(String indLevel) {
        this.indLevel = indLevel;
    }

    /**
     * The BaActToc
     */
    public String getBaActToc() {
        return baActToc;
    }

    /**
     * @param baActToc The BaActToc
     */
    public void setBaActToc(String baActToc) {
        this.baActToc = baActToc;
    }

    /**
     * The iActId
     */
    public String getIActId() {
        return iActId;
    }

    /**
     * @param iActId The iActId
     */
    public void setIActId(String iActId) {
        this.iActId = iActId;
    }

    /**
     * The CompVal
     */
    public String getCompVal() {
        return compVal;
    }

    /**
     * @param compVal The CompVal
     */
    public void setCompVal(String compVal) {
        this.compVal = compVal;
    }

}
