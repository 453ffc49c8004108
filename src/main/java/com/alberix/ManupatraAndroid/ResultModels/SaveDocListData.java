package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of Result's "SaveDocListData" list. dDate is a raw String; any date
 * handling must parse it, since this class fixes no format.
 */
public class SaveDocListData {

    @SerializedName("vDocTitle")
    @Expose
    private String vDocTitle;
    @SerializedName("dDate")
    @Expose
    private String dDate;
    @SerializedName("vDocId")
    @Expose
    private String vDocId;
    @SerializedName("Saved_Doc")
    @Expose
    private String savedDoc;
    @SerializedName("Type")
    @Expose
    private String type;
    @SerializedName("vDocPath")
    @Expose
    private String vDocPath;

    /**
     * The vDocTitle
     */
    public String getVDocTitle() {
        return vDocTitle;
    }

    /**
     * @param vDocTitle The vDocTitle
     */
    public void setVDocTitle(String vDocTitle) {
        this.vDocTitle = vDocTitle;
    }

    /**
     * The dDate
     */
    public String getDDate() {
        return dDate;
    }

    /**
     * @param dDate The dDate
     */
    public void setDDate(String dDate) {
        this.dDate = dDate;
    }

    /**
     * The vDocId
     */
    public String getVDocId() {
        return vDocId;
    }

    /**
     * @param vDocId The vDocId
     */
    public void setVDocId(String vDocId) {
        this.vDocId = vDocId;
    }

    /**
     * The savedDoc
     */
    public String getSavedDoc() {
        return savedDoc;
    }

    /**
     * @param savedDoc The Saved_Doc
     */
    public void setSavedDoc(String savedDoc) {
        this.savedDoc = savedDoc;
    }

    /**
     * The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The Type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The vDocPath
     */
    public String getVDocPath() {
        return vDocPath;
    }

    /**
     * @param vDocPath The vDocPath
     */
    public void setVDocPath(String vDocPath) {
        this.vDocPath = vDocPath;
    }

}
