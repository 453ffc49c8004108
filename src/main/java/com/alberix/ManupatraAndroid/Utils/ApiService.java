/*
 * Every public method is a thin wrapper that names its endpoint and passes the caller's JSONObject
 * to post. post opens a fresh HttpURLConnection, writes the object as UTF-8 JSON, reads the whole
 * body through readBody and parses it. No state is kept between calls, so one instance can be
 * reused or a new one made per call, as SessionLogoutTask does. getPublicIp is the exception: it
 * makes a plain GET to a separate address and throws instead of returning null.
 */
package com.alberix.ManupatraAndroid.Utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client for the back end. Each call POSTs its JSON object to the base URL plus the method's own
 * name and returns the reply as a JSONObject, or null when anything fails. Calls block, so they
 * run only in doInBackground.
 */
public class ApiService {

    /**
     * In milliseconds: the call fails with null after 15 seconds without a connection, or after 30
     * seconds of silence while reading.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * The base URL is read on every call, so a setting made after start-up still applies.
     */
    private static String baseUrl() {
        // The method name is appended with no separator, so a base set through the property must
        // end in a slash, as the default does. Without the slash, the name is glued onto the last
        // path segment.
        return System.getProperty("manupatra.api.url", "http://m.lexportal.example/api/");
    }

    /**
     * Sends params to base + method and parses the reply. Every failure (no connection, an HTTP
     * error, a body that is not one JSON object) is logged and gives null.
     */
    private JSONObject post(String method, JSONObject params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl() + method).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Headers must be set before getOutputStream opens the connection; after that they can
            // no longer be changed.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");

            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            // Closing the stream ends the request body; the response is read only when
            // getInputStream is called next.
            out.close();

            // getInputStream throws for HTTP status 400 and above, so error replies land in the
            // catch. An empty body or a JSON array fails the JSONObject parse and lands there the
            // same way.
            return new JSONObject(readBody(connection.getInputStream()));
        } catch (Exception e) {
            Log.e("ApiService", method + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs after the return value is built, on success and on failure alike, so no
                // path leaves the connection open.
                connection.disconnect();
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // Reads in 8 KB chunks until read returns -1 at the end of the stream. A read can return
        // fewer bytes than the buffer holds, so only count bytes are copied.
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        in.close();
        // Decoding happens once at the end, so a multibyte UTF-8 character split across two chunks
        // is still read whole.
        return body.toString("UTF-8");
    }

    /**
     * Asks the address service for the caller's public address. Never returns null: a failure
     * throws instead.
     */
    public String getPublicIp() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("manupatra.ip.url", "http://m.lexportal.example/ip")).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // trim removes surrounding whitespace, such as a trailing newline, from the reply.
            return readBody(connection.getInputStream()).trim();
        } finally {
            connection.disconnect();
        }
    }

    // Sign-in, sign-out and biometric enrolment

    public JSONObject loginMobile(JSONObject params) {
        // Like every wrapper below, this returns null on any failure, so callers must check for
        // null before reading keys.
        return post("loginMobile", params);
    }

    public JSONObject bioDeviceCredentials(JSONObject params) {
        return post("bioDeviceCredentials", params);
    }

    public JSONObject addBioDeviceCredentials(JSONObject params) {
        return post("addBioDeviceCredentials", params);
    }

    public JSONObject verifyBioDeviceOtpCode(JSONObject params) {
        return post("verifyBioDeviceOtpCode", params);
    }

    public JSONObject logoutMobile(JSONObject params) {
        return post("logoutMobile", params);
    }

    // Search forms and searches

    public JSONObject courts(JSONObject params) {
        return post("courts", params);
    }

    public JSONObject publisher(JSONObject params) {
        return post("publisher", params);
    }

    public JSONObject jurisdiction(JSONObject params) {
        return post("jurisdiction", params);
    }

    public JSONObject showSortBy(JSONObject params) {
        return post("showSortBy", params);
    }

    public JSONObject manuSearch(JSONObject params) {
        return post("manuSearch", params);
    }

    public JSONObject legalSearch(JSONObject params) {
        return post("legalSearch", params);
    }

    public JSONObject citationSearch(JSONObject params) {
        return post("citationSearch", params);
    }

    public JSONObject baFreeTextSearch(JSONObject params) {
        return post("baFreeTextSearch", params);
    }

    public JSONObject actSectionSearch(JSONObject params) {
        return post("actSectionSearch", params);
    }

    // Bare acts

    public JSONObject baStates(JSONObject params) {
        return post("baStates", params);
    }

    public JSONObject bareActList(JSONObject params) {
        return post("bareActList", params);
    }

    public JSONObject bareActToc(JSONObject params) {
        return post("bareActToc", params);
    }

    // Alerts and search history

    public JSONObject manuAlert(JSONObject params) {
        return post("manuAlert", params);
    }

    public JSONObject searchHistory(JSONObject params) {
        return post("searchHistory", params);
    }

    public JSONObject citationSearchHistory(JSONObject params) {
        return post("citationSearchHistory", params);
    }

    public JSONObject baSearchHistory(JSONObject params) {
        return post("baSearchHistory", params);
    }

    public JSONObject searchHistoryDisp(JSONObject params) {
        return post("searchHistoryDisp", params);
    }

    // Documents

    public JSONObject document(JSONObject params) {
        return post("document", params);
    }

    public JSONObject documentManuId(JSONObject params) {
        return post("documentManuId", params);
    }

    public JSONObject showActDesc(JSONObject params) {
        return post("showActDesc", params);
    }

    public JSONObject showActDescription(JSONObject params) {
        return post("showActDescription", params);
    }

    // Folders and documents saved online

    public JSONObject myFoldersList(JSONObject params) {
        return post("myFoldersList", params);
    }

    public JSONObject saveDocList(JSONObject params) {
        return post("saveDocList", params);
    }

    public JSONObject saveDoc(JSONObject params) {
        return post("saveDoc", params);
    }

    public JSONObject docDelete(JSONObject params) {
        return post("docDelete", params);
    }
}
