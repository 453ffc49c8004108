/*
 * Holds the cName and pubdata strings that Gson reads from one JSON object, with accessors that
 * only read or assign them and return null for any key the JSON lacks.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublisherData {

    @SerializedName("cName")
    @Expose
    private String cName;
    @SerializedName("pubdata")
    @Expose
    private String pubdata;

    /**
     * The cName
     */
    public String getCName() {
        return cName;
    }

    /**
     * @param cName The cName
     */
    public void setCName(String cName) {
        this.cName = cName;
    }

    /**
     * The pubdata
     */
    public String getPubdata() {
        return pubdata;
    }

    /**
     * @param pubdata The pubdata
     */
    public void setPubdata(String pubdata) {
        this.pubdata = pubdata;
    }

}
