/*
 * Models a top-level JSON object as Gson reads it: a Status flag, a Message, paging values, login
 * and logout data, and one list per kind of row, each bound to its key by @SerializedName. One
 * object can fill any subset of these members, and whatever keys it omits stay null. Code reading
 * a Result must therefore check the getter it needs for null before using it. Several lists share
 * one element type, and every accessor only reads or assigns its field without copying or
 * validating.
 */
package com.alberix.ManupatraAndroid.ResultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Result {

    @SerializedName("Status")
    @Expose
    private Boolean status;
    /**
     * Typed as Integer while the row classes keep RecCount as String; a JSON value Gson cannot
     * read as an int, such as 1.5 or non-numeric text, makes it fail the whole parse with a
     * JsonSyntaxException.
     */
    @SerializedName("RecCount")
    @Expose
    private Integer recCount;
    /**
     * Public while every other field is private, so callers can read or replace it directly as
     * well as through getLoginData and setLoginData; Gson fills it the same way in both cases.
     */
    @SerializedName("LoginData")
    @Expose
    public LoginData loginData;

    /**
     * Stored as text, unlike recCount, so a page number taken from here needs parsing before it is
     * used in paging arithmetic.
     */
    @SerializedName("CurrentPage")
    @Expose
    private String currentPage;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("LogoutData")
    @Expose
    private String logoutData;
    /**
     * Each list starts null and Gson only replaces it when its key appears in the JSON, so for any
     * one object just the lists whose keys were present hold values.
     */
    @SerializedName("CourtsData")
    @Expose
    private ArrayList<CourtsData> courtsData = null;
    @SerializedName("ShowSortByData")
    @Expose
    private ArrayList<ShowSortByData> showSortByData = null;
    /**
     * ManuSearchData is the element type of four lists here: ManuSearchData, LegalSearchData,
     * SearchHistoryDispData and ActSectionSearchData, so a change to that class alters how all
     * four are parsed.
     */
    @SerializedName("ManuSearchData")
    @Expose
    private ArrayList<ManuSearchData> manuSearchData = null;
    @SerializedName("JuridictionData")
    @Expose
    private ArrayList<JuridictionDataModel> juridictionData = null;
    @SerializedName("PublisherData")
    @Expose
    private ArrayList<PublisherData> publisherData = null;
    @SerializedName("LegalSearchData")
    @Expose
    private ArrayList<ManuSearchData> legalSearchData = null;
    @SerializedName("CitationSearchData")
    @Expose
    private ArrayList<CitationSearchData> citationSearchData = null;
    @SerializedName("ManuAlertData")
    @Expose
    private ArrayList<ManuAlertData> manuAlertData = null;
    @SerializedName("BaStatesData")
    @Expose
    private ArrayList<BaStatesData> baStatesData = null;
    @SerializedName("BareActListData")
    @Expose
    private ArrayList<BareActListData> bareActListData = null;
    /**
     * Bound to the key BAFreeTextSearchData; its accessors begin with getb and setb, and that
     * spelling has no effect on Gson, which goes by the annotation.
     */
    @SerializedName("BAFreeTextSearchData")
    @Expose
    private ArrayList<BAFreeTextSearchData> bAFreeTextSearchData = null;
    @SerializedName("BareActTocData")
    @Expose
    private ArrayList<BareActTocData> bareActTocData = null;
    @SerializedName("SearchHistoryData")
    @Expose
    private ArrayList<SearchHistoryData> searchHistoryData = null;
    @SerializedName("MyFoldersListData")
    @Expose
    private ArrayList<MyFoldersListData> myFoldersListData = null;
    @SerializedName("SaveDocListData")
    @Expose
    private ArrayList<SaveDocListData> saveDocListData = null;
    @SerializedName("CitationSearchHistoryData")
    @Expose
    private ArrayList<CitationSearchHistoryData> citationSearchHistoryData = null;
    @SerializedName("BaSearchHistoryData")
    @Expose
    private ArrayList<BaSearchHistoryData> baSearchHistoryData = null;
    @SerializedName("SearchHistoryDispData")
    @Expose
    private ArrayList<ManuSearchData> searchHistoryDispData = null;
    @SerializedName("ActSectionSearchData")
    @Expose
    private ArrayList<ManuSearchData> actSectionSearchData = null;

    /**
     * Getters return the stored list itself, not a copy, so adding or removing items through a
     * returned list changes this Result for every other holder of it.
     */
    public ArrayList<ManuSearchData> getActSectionSearchData() {
        return actSectionSearchData;
    }

    public ArrayList<BaSearchHistoryData> getBaSearchHistoryData() {
        return baSearchHistoryData;
    }

    public ArrayList<BaStatesData> getBaStatesData() {
        return baStatesData;
    }

    public ArrayList<BareActListData> getBareActListData() {
        return bareActListData;
    }

    public ArrayList<BareActTocData> getBareActTocData() {
        return bareActTocData;
    }

    public ArrayList<CitationSearchData> getCitationSearchData() {
        return citationSearchData;
    }

    public ArrayList<CitationSearchHistoryData> getCitationSearchHistoryData() {
        return citationSearchHistoryData;
    }

    public ArrayList<CourtsData> getCourtsData() {
        return courtsData;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public ArrayList<JuridictionDataModel> getJuridictionData() {
        return juridictionData;
    }

    public ArrayList<ManuSearchData> getLegalSearchData() {
        return legalSearchData;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public String getLogoutData() {
        return logoutData;
    }

    public ArrayList<ManuAlertData> getManuAlertData() {
        return manuAlertData;
    }

    public ArrayList<ManuSearchData> getManuSearchData() {
        return manuSearchData;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<MyFoldersListData> getMyFoldersListData() {
        return myFoldersListData;
    }

    public ArrayList<PublisherData> getPublisherData() {
        return publisherData;
    }

    public Integer getRecCount() {
        return recCount;
    }

    public ArrayList<SaveDocListData> getSaveDocListData() {
        return saveDocListData;
    }

    public ArrayList<SearchHistoryData> getSearchHistoryData() {
        return searchHistoryData;
    }

    public ArrayList<ManuSearchData> getSearchHistoryDispData() {
        return searchHistoryDispData;
    }

    public ArrayList<ShowSortByData> getShowSortByData() {
        return showSortByData;
    }

    /**
     * Returns the boxed value unchanged, including null when Status was absent.
     */
    public Boolean getStatus() {
        return status;
    }


    public ArrayList<BAFreeTextSearchData> getbAFreeTextSearchData() {
        return bAFreeTextSearchData;
    }

    /**
     * Setters store the given reference as is; passing null gives the same state as a JSON object
     * that lacked the key.
     */
    public void setActSectionSearchData(ArrayList<ManuSearchData> actSectionSearchData) {
        this.actSectionSearchData = actSectionSearchData;
    }

    public void setBaSearchHistoryData(ArrayList<BaSearchHistoryData> baSearchHistoryData) {
        this.baSearchHistoryData = baSearchHistoryData;
    }

    public void setBaStatesData(ArrayList<BaStatesData> baStatesData) {
        this.baStatesData = baStatesData;
    }

    public void setBareActListData(ArrayList<BareActListData> bareActListData) {
        this.bareActListData = bareActListData;
    }

    public void setBareActTocData(ArrayList<BareActTocData> bareActTocData) {
        this.bareActTocData = bareActTocData;
    }

    public void setCitationSearchData(ArrayList<CitationSearchData> citationSearchData) {
        this.citationSearchData = citationSearchData;
    }

    public void setCitationSearchHistoryData(ArrayList<CitationSearchHistoryData> citationSearchHistoryData) {
        this.citationSearchHistoryData = citationSearchHistoryData;
    }

    public void setCourtsData(ArrayList<CourtsData> courtsData) {
        this.courtsData = courtsData;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setJuridictionData(ArrayList<JuridictionDataModel> juridictionData) {
        this.juridictionData = juridictionData;
    }

    public void setLegalSearchData(ArrayList<ManuSearchData> legalSearchData) {
        this.legalSearchData = legalSearchData;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    public void setLogoutData(String logoutData) {
        this.logoutData = logoutData;
    }

    public void setManuAlertData(ArrayList<ManuAlertData> manuAlertData) {
        this.manuAlertData = manuAlertData;
    }

    public void setManuSearchData(ArrayList<ManuSearchData> manuSearchData) {
        this.manuSearchData = manuSearchData;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMyFoldersListData(ArrayList<MyFoldersListData> myFoldersListData) {
        this.myFoldersListData = myFoldersListData;
    }

    public void setPublisherData(ArrayList<PublisherData> publisherData) {
        this.publisherData = publisherData;
    }

    /**
     * Accepts null, which later callers of getRecCount must then handle before unboxing.
     */
    public void setRecCount(Integer recCount) {
        this.recCount = recCount;
    }

    public void setSaveDocListData(ArrayList<SaveDocListData> saveDocListData) {
        this.saveDocListData = saveDocListData;
    }

    public void setSearchHistoryData(ArrayList<SearchHistoryData> searchHistoryData) {
        this.searchHistoryData = searchHistoryData;
    }

    public void setSearchHistoryDispData(ArrayList<ManuSearchData> searchHistoryDispData) {
        this.searchHistoryDispData = searchHistoryDispData;
    }

    public void setShowSortByData(ArrayList<ShowSortByData> showSortByData) {
        this.showSortByData = showSortByData;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }




    public void setbAFreeTextSearchData(ArrayList<BAFreeTextSearchData> bAFreeTextSearchData) {
        this.bAFreeTextSearchData = bAFreeTextSearchData;
    }

}
