/*
 * Maps one JSON object with the keys IStateID and VStateDesc onto two String fields through Gson
 * annotations; the identifier is kept as a String, so lookups against it must compare text, and
 * the accessors do no conversion or checking.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaStatesData {

    @SerializedName("IStateID")
    @Expose
    private String iStateID;
    @SerializedName("VStateDesc")
    @Expose
    private String vStateDesc;

    /**
     * The iStateID
     */
    public String getIStateID() {
        return iStateID;
    }

    /**
     * @param iStateID The IStateID
     */
    public void setIStateID(String iStateID) {
        this.iStateID = iStateID;
    }

    /**
     * The vStateDesc
     */
    public String getVStateDesc() {
        return vStateDesc;
    }

    /**
     * @param vStateDesc The VStateDesc
     */
    public void setVStateDesc(String vStateDesc) {
        this.vStateDesc = vStateDesc;
    }

}
