/*
 * Maps a JSON object with the keys courts, cValue and cName onto three String fields via Gson
 * annotations. The accessors only read or assign the fields, and a missing key leaves null.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CourtsData {

    @SerializedName("courts")
    @Expose
    private String courts;
    /**
     * The accessors are spelled getCValue and setCValue while the JSON key stays cValue; only the
     * annotation string ties the field to the JSON, so that string is what must match.
     */
    @SerializedName("cValue")
    @Expose
    private String cValue;
    @SerializedName("cName")
    @Expose
    private String cName;

    /**
     * The courts
     */
    public String getCourts() {
        return courts;
    }

    /**
     * @param courts The courts
     */
    public void setCourts(String courts) {
        this.courts = courts;
    }

    /**
     * The cValue
     */
    public String getCValue() {
        return cValue;
    }

    /**
     * @param cValue The cValue
     */
    public void setCValue(String cValue) {
        this.cValue = cValue;
    }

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

}
