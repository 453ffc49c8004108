/*
 * Holds one alert as Gson builds it from the server's JSON. The three text fields are set by their
 * SerializedName keys, and the screens read them back through the getters.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of Result's "ManuAlertData" list: one legal alert. The summary is
 * HTML, shown by ManuAlertResultActivity.
 */
public class ManuAlertData {

    /**
     * Keys are matched exactly, capitals included, so "Title" must stay as the server spells it. A
     * key that does not match leaves the field null.
     */
    @SerializedName("Title")
    @Expose
    private String title;
    /**
     * Kept as plain text; nothing here parses it as a date.
     */
    @SerializedName("Updated")
    @Expose
    private String updated;
    @SerializedName("Summary")
    @Expose
    private String summary;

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
     * The Updated
     */
    public String getUpdated() {
        return updated;
    }

    /**
     * @param updated The Updated
     */
    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * The Summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @param summary The Summary
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

}
