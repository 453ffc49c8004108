/*
 * Holds the three String values Gson reads from one JSON object under the keys iActId, BaList and
 * ActDesc, with accessors that only read or assign them and leave null for any key the JSON lacks.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BareActListData {

    /**
     * This key starts with a lower-case i, unlike its capitalised neighbours; Gson matches key
     * names exactly, so the annotation string must keep this spelling.
     */
    @SerializedName("iActId")
    @Expose
    private String iActId;
    @SerializedName("BaList")
    @Expose
    private String baList;
    @SerializedName("ActDesc")
    @Expose
    private String actDesc;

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
     * The BaList
     */
    public String getBaList() {
        return baList;
    }

    /**
     * @param baList The BaList
     */
    public void setBaList(String baList) {
        this.baList = baList;
    }

    /**
     * The ActDesc
     */
    public String getActDesc() {
        return actDesc;
    }

    /**
     * @param actDesc The ActDesc
     */
    public void setActDesc(String actDesc) {
        this.actDesc = actDesc;
    }

}
