package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the "LoginData" object inside Result. Every value, DocLimit, Timeout and Interval
 * included, is kept as a String. Callers parse them and must handle null when a key is absent.
 */
public class LoginData {

    @SerializedName("MsgType")
    @Expose
    private String msgType;
    @SerializedName("DocLimit")
    @Expose
    private String docLimit;
    @SerializedName("result")
    @Expose
    private String result;
    /**
     * The key is lower-case "guid" while the others start upper-case. The mapping is
     * case-sensitive.
     */
    @SerializedName("guid")
    @Expose
    private String guid;
    @SerializedName("Timeout")
    @Expose
    private String timeout;
    /**
     * The key is spelled "Secretkey" with a lower-case k, and must match the response exactly for
     * this field to be filled.
     */
    @SerializedName("Secretkey")
    @Expose
    private String secretkey;
    @SerializedName("Interval")
    @Expose
    private String interval;

    /**
     * @return The msgType
     */
    public String getMsgType() {
        return msgType;
    }

    /**
     * @param msgType The MsgType
     */
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * @return The docLimit
     */
    public String getDocLimit() {
        return docLimit;
    }

    /**
     * @param docLimit The DocLimit
     */
    public void setDocLimit(String docLimit) {
        this.docLimit = docLimit;
    }

    /**
     * @return The result
     */
    public String getResult() {
        return result;
    }

    /**
     * @param result The result
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * @return The guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid The guid
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return The timeout
     */
    public String getTimeout() {
        return timeout;
    }

    /**
     * @param timeout The Timeout
     */
    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    /**
     * @return The secretkey
     */
    public String getSecretkey() {
        return secretkey;
    }

    /**
     * @param secretkey The Secretkey
     */
    public void setSecretkey(String secretkey) {
        this.secretkey = secretkey;
    }

    /**
     * @return The interval
     */
    public String getInterval() {
        return interval;
    }

    /**
     * @param interval The Interval
     */
    public void setInterval(String interval) {
        this.interval = interval;
    }

}
