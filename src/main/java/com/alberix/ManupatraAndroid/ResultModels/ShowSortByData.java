/*
 * Pairs a sort option's display text with the key that goes back to the server. Gson fills both
 * from the lowercase "key" and "val" fields.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of Result's "ShowSortByData" list: a sort option. The val is the
 * label shown in the spinner and the key is sent back as "sortby".
 */
public class ShowSortByData {

    /**
     * Only this value is sent back, so it must pass through unchanged; the label never leaves the
     * device.
     */
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("val")
    @Expose
    private String val;

    /**
     * The key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key The key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The val
     */
    public String getVal() {
        return val;
    }

    /**
     * @param val The val
     */
    public void setVal(String val) {
        this.val = val;
    }

}
