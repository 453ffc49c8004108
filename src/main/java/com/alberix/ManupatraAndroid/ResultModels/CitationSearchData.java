/*
 * Represents one citation search hit as Gson fills it from a JSON object, with six String fields
 * each bound to the key in its @SerializedName. The paging values CurrentPage and RecCount come
 * with each item and are stored as text. A caller that needs numbers must parse them and must
 * handle null when the JSON omits the key. The accessors neither copy nor check what they store.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CitationSearchData {

    @SerializedName("CaseName")
    @Expose
    private String caseName;
    /**
     * Kept as a String, unlike the Integer RecCount on Result, which holds a list of these items;
     * Integer.parseInt on this value throws NumberFormatException for an empty or non-numeric
     * string, and a null value also makes it throw.
     */
    @SerializedName("CurrentPage")
    @Expose
    private String currentPage;
    @SerializedName("CitationData")
    @Expose
    private String citationData;
    /**
     * Bound to the JSON key ManuId; the setter only stores the value, so nothing here checks that
     * an identifier is present or well formed.
     */
    @SerializedName("ManuId")
    @Expose
    private String manuId;
    @SerializedName("PubCitation")
    @Expose
    private String pubCitation;
    @SerializedName("RecCount")
    @Expose
    private String recCount;

    /**
     * The caseName
     */
    public String getCaseName() {
        return caseName;
    }

    /**
     * @param caseName The CaseName
     */
    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    /**
     * The currentPage
     */
    public String getCurrentPage() {
        return currentPage;
    }

    /**
     * @param currentPage The CurrentPage
     */
    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * The citationData
     */
    public String getCitationData() {
        return citationData;
    }

    /**
     * @param citationData The CitationData
     */
    public void setCitationData(String citationData) {
        this.citationData = citationData;
    }

    /**
     * The manuId
     */
    public String getManuId() {
        return manuId;
    }

    /**
     * @param manuId The ManuId
     */
    public void setManuId(String manuId) {
        this.manuId = manuId;
    }

    /**
     * The pubCitation
     */
    public String getPubCitation() {
        return pubCitation;
    }

    /**
     * @param pubCitation The PubCitation
     */
    public void setPubCitation(String pubCitation) {
        this.pubCitation = pubCitation;
    }

    /**
     * The recCount
     */
    public String getRecCount() {
        return recCount;
    }

    /**
     * @param recCount The RecCount
     */
    public void setRecCount(String recCount) {
        this.recCount = recCount;
    }

}
