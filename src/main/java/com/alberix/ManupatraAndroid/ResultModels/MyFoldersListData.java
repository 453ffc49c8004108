/*
 * Represents one folder entry that Gson reads from a JSON object, binding five String fields to
 * the keys vPass, MyFolders, iLock, folderid and vFolderName. The accessors only read or assign
 * the fields, so any parsing or checking of these values happens in the code that uses this class.
 * A key missing from the JSON leaves its field null.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyFoldersListData {

    @SerializedName("vPass")
    @Expose
    private String vPass;
    @SerializedName("MyFolders")
    @Expose
    private String myFolders;
    /**
     * iLock is stored as a String rather than a boolean or number, so code testing it must compare
     * text and must allow for null when the key is absent.
     */
    @SerializedName("iLock")
    @Expose
    private String iLock;
    /**
     * The key folderid is all lower case, unlike vFolderName and MyFolders; the annotation string
     * has to keep that exact spelling for Gson to fill this field.
     */
    @SerializedName("folderid")
    @Expose
    private String folderid;
    @SerializedName("vFolderName")
    @Expose
    private String vFolderName;

    /**
     * The vPass
     */
    public String getVPass() {
        return vPass;
    }

    /**
     * @param vPass The vPass
     */
    public void setVPass(String vPass) {
        this.vPass = vPass;
    }

    /**
     * The myFolders
     */
    public String getMyFolders() {
        return myFolders;
    }

    /**
     * @param myFolders The MyFolders
     */
    public void setMyFolders(String myFolders) {
        this.myFolders = myFolders;
    }

    /**
     * The iLock
     */
    public String getILock() {
        return iLock;
    }

    /**
     * @param iLock The iLock
     */
    public void setILock(String iLock) {
        this.iLock = iLock;
    }

    /**
     * The folderid
     */
    public String getFolderid() {
        return folderid;
    }

    /**
     * @param folderid The folderid
     */
    public void setFolderid(String folderid) {
        this.folderid = folderid;
    }

    /**
     * The vFolderName
     */
    public String getVFolderName() {
        return vFolderName;
    }

    /**
     * @param vFolderName The vFolderName
     */
    public void setVFolderName(String vFolderName) {
        this.vFolderName = vFolderName;
    }

}
