/*
 * Plain holder for one saved document's six text fields, matching the Documents table columns
 * other than row_id.
 */
package com.alberix.ManupatraAndroid.storage;

import java.io.Serializable;

/**
 * Being Serializable lets a whole instance travel as an Intent or Bundle extra. Every field is a
 * String, so default serialization covers it. Any field may be null, since none is checked.
 */
public class SavedDocument implements Serializable {
    String docContent;

    public String getDocContent() {
        return docContent;
    }

    String docId;
    String onlineDocKey;
    String docTitle;
    String searchType;

    public String getDocId() {
        return docId;
    }

    public String getOnlineDocKey() {
        return onlineDocKey;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getUserId() {
        return userId;
    }

    String userId;

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setOnlineDocKey(String onlineDocKey) {
        this.onlineDocKey = onlineDocKey;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
