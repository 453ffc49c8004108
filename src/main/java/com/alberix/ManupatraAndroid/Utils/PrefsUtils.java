/*
 * Every accessor goes through prefs and the private getString and putString helpers to one private
 * file, so a value written by one screen is read by every other through the same key constant.
 * String getters default to "" so callers can compare without null checks; the exceptions are the
 * two page sizes ("10") and the excerpts flag ("0"). Writes use apply, so the in-memory value
 * changes at once and the disk write follows in the background.
 */
package com.alberix.ManupatraAndroid.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session and settings, kept in one SharedPreferences file.
 * clearPreferences wipes the whole file on logout; AppPrefs is a separate file and stays.
 */
public class PrefsUtils {

    /**
     * Renaming this file or any key below leaves the values already saved under the old name
     * unread, so existing users would lose their session and settings.
     */
    private static final String PREFS_NAME = "ManupatraPrefs";

    private static final String KEY_GUID = "guid";
    private static final String KEY_SECRET_KEY = "secretKey";
    private static final String KEY_SESSION = "session";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_DOC_LIMIT = "docLimit";
    private static final String KEY_QUERY = "query";
    private static final String KEY_LAST_CASE_LAW_SEARCH = "lastCaseLawSearchKey";
    private static final String KEY_LAST_BARE_ACT_SEARCH = "lastBareActSearchKey";
    private static final String KEY_WEB_CONTENT = "webContent";
    private static final String KEY_RESULT_PER_PAGE = "resultPerPage";
    private static final String KEY_HISTORY_RESULT = "historyResult";
    private static final String KEY_DISPLAY_RESULT = "displayResult";
    private static final String KEY_DOC_STYLE = "docStyle";
    private static final String KEY_DOC_FONT_SIZE = "docFontSize";

    /**
     * getSharedPreferences returns the same cached instance for the same name, so calling it on
     * every access costs a lookup, not a file read.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Removes every value of this file: session, search state and settings.
     */
    public static void clearPreferences(Context context) {
        // Uses apply, so the next read in the same process already sees the empty file, even
        // before the wipe reaches disk.
        prefs(context).edit().clear().apply();
    }

    // Session, stored at sign-in

    public static String getGuid(Context context) {
        // "" means no one is signed in; LogoutService stops its countdown when this value or the
        // secret key is empty.
        return getString(context, KEY_GUID, "");
    }

    public static void setGuid(Context context, String guid) {
        putString(context, KEY_GUID, guid);
    }

    public static String getSecretKey(Context context) {
        return getString(context, KEY_SECRET_KEY, "");
    }

    public static void setSecretKey(Context context, String secretKey) {
        putString(context, KEY_SECRET_KEY, secretKey);
    }

    /**
     * True when "remember me" was ticked at sign-in.
     */
    public static boolean getSession(Context context) {
        // false until set. Both logout paths read it to decide whether clearPreferences runs, so
        // while it is true the stored session survives the logout.
        return prefs(context).getBoolean(KEY_SESSION, false);
    }

    public static void setSession(Context context, boolean session) {
        prefs(context).edit().putBoolean(KEY_SESSION, session).apply();
    }

    public static String getUsername(Context context) {
        return getString(context, KEY_USERNAME, "");
    }

    public static void setUsername(Context context, String username) {
        putString(context, KEY_USERNAME, username);
    }

    public static String getPassword(Context context) {
        return getString(context, KEY_PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        putString(context, KEY_PASSWORD, password);
    }

    public static void setInterval(Context context, String interval) {
        putString(context, KEY_INTERVAL, interval);
    }

    /**
     * The session timeout in minutes, as text (e.g. "20"). Read by LogoutService.
     */
    public static String getTimeout(Context context) {
        // "" until sign-in stores a value. LogoutService trims the text and parses it as a long,
        // so "20" means 1,200,000 ms, while "" or "20 min" runs no countdown.
        return getString(context, KEY_TIMEOUT, "");
    }

    public static void setTimeout(Context context, String timeout) {
        putString(context, KEY_TIMEOUT, timeout);
    }

    public static void setDocLimit(Context context, String docLimit) {
        putString(context, KEY_DOC_LIMIT, docLimit);
    }

    // Search state

    /**
     * The refine chain "a >> b" of the current case-law search; "" when none.
     */
    public static String getQuery(Context context) {
        // Each write replaces the whole value and nothing here appends to it, so callers must
        // build the full chain before storing it.
        return getString(context, KEY_QUERY, "");
    }

    public static void setQuery(Context context, String query) {
        putString(context, KEY_QUERY, query);
    }

    public static String getLastCaseLawSearchKey(Context context) {
        return getString(context, KEY_LAST_CASE_LAW_SEARCH, "");
    }

    public static String getLastBareActSearchKey(Context context) {
        return getString(context, KEY_LAST_BARE_ACT_SEARCH, "");
    }

    public static void setLastBareActSearchKey(Context context, String searchKey) {
        putString(context, KEY_LAST_BARE_ACT_SEARCH, searchKey);
    }

    public static void setLastCaseLawSearchKey(Context context, String searchKey) {
        putString(context, KEY_LAST_CASE_LAW_SEARCH, searchKey);
    }

    /**
     * Which page ContentFragment shows: "aboutUsFrag", "contactUsFrag" or "helpUsFrag".
     */
    public static String getWebContent(Context context) {
        // Any value other than "contactUsFrag" or "helpUsFrag", "" included, makes ContentFragment
        // show About us.
        return getString(context, KEY_WEB_CONTENT, "");
    }

    public static void setWebContent(Context context, String webContent) {
        putString(context, KEY_WEB_CONTENT, webContent);
    }

    // Settings, written by SettingsFragment

    /**
     * Results per search page, as numeric text ("10" until changed).
     */
    public static String getResultPerPage(Context context) {
        // The default applies only while nothing is stored; SettingsFragment writes one of "10",
        // "20" or "50".
        return getString(context, KEY_RESULT_PER_PAGE, "10");
    }

    public static void setResultPerPage(Context context, String resultPerPage) {
        putString(context, KEY_RESULT_PER_PAGE, resultPerPage);
    }

    /**
     * Results per page of a search re-run from history, as numeric text ("10" until changed).
     */
    public static String getHistoryResult(Context context) {
        return getString(context, KEY_HISTORY_RESULT, "10");
    }

    public static void setHistoryResult(Context context, String historyResult) {
        putString(context, KEY_HISTORY_RESULT, historyResult);
    }

    /**
     * "1" shows excerpts in the result list, "0" hides them. Sent as "Excerpts".
     */
    public static String getDisplayResult(Context context) {
        // Kept as text, not a boolean: SettingsFragment writes only "1" or "0" and checks for "1"
        // when it loads.
        return getString(context, KEY_DISPLAY_RESULT, "0");
    }

    public static void setDisplayResult(Context context, String displayResult) {
        putString(context, KEY_DISPLAY_RESULT, displayResult);
    }

    /**
     * "Enable ZoomIn/ZoomOut" turns on the documents' zoom controls; "" leaves them off.
     */
    public static String getDocStyle(Context context) {
        // SettingsFragment compares this case-insensitively with its ZOOM_STYLE, so any other
        // text, "" included, leaves the zoom box unticked.
        return getString(context, KEY_DOC_STYLE, "");
    }

    public static void setDocStyle(Context context, String docStyle) {
        putString(context, KEY_DOC_STYLE, docStyle);
    }

    /**
     * The documents' font size in points (14 until changed), applied by
     * UiUtils.setWebViewFontSize.
     */
    public static int getDocFontSize(Context context) {
        // Stored with putInt, so this key must always be written as an int; reading it after a
        // string was saved under the same key throws ClassCastException.
        return prefs(context).getInt(KEY_DOC_FONT_SIZE, 14);
    }

    public static void setDocFontSize(Context context, int docFontSize) {
        prefs(context).edit().putInt(KEY_DOC_FONT_SIZE, docFontSize).apply();
    }
}
