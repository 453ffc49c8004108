/*
 * Holds the JName, Jvalue and labeldata strings of one JSON object as Gson fills them, with plain
 * accessors that store and return the fields unchanged and null for absent keys.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JuridictionDataModel {

    @SerializedName("JName")
    @Expose
    private String jName;
    @SerializedName("Jvalue")
    @Expose
    private String jvalue;
    /**
     * The JSON key is all lower case here while Jvalue keeps a capital J; each annotation string
     * must match the payload exactly, because Gson does not ignore case.
     */
    @SerializedName("labeldata")
    @Expose
    private String labeldata;

    /**
     * The jName
     */
    public String getJName() {
        return jName;
    }

    /**
     * @param jName The JName
     */
    public void setJName(String jName) {
        this.jName = jName;
    }

    /**
     * The jvalue
     */
    public String getJvalue() {
        return jvalue;
    }

    /**
     * @param jvalue The Jvalue
     */
    public void setJvalue(String jvalue) {
        this.jvalue = jvalue;
    }

    public String getLabeldata() {
        return labeldata;
    }

    public void setLabeldata(String labeldata) {
        this.labeldata = labeldata;
    }
}
