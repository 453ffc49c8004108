/*
 * Sends JSON requests to the Lansavio API on a new background thread per call and reports the
 * outcome through a ResponseCallback. get, post and put each start a thread that runs sendRequest.
 * sendRequest opens the connection, writes the optional JSON body and reads the response. It then
 * calls onSuccess for status 200 or 201, and onResult for any other status or any throwable.
 * Callbacks therefore run on that worker thread, not the caller's. A successful request whose body
 * carries "subscribed" also updates the notification flag in Lansavio.
 */
package com.lansavio.push;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Scanner;

import org.json.JSONObject;

class ApiRequest {
    private static void sendRequest(String url, final String appId, String method, JSONObject params, final ResponseCallback callback) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        String responseData = null;
        int responseCode = -1;
        try {
            // The base comes from the lansavio.api.url system property when set, and url is
            // appended as is, so a leading slash on url would double the slash after the default
            // base.
            connection = (HttpURLConnection) new URL(System.getProperty("lansavio.api.url", "https://api.lansavio.com/") + url).openConnection();
            // Both timeouts are in milliseconds: 100000 gives 100 seconds each for connecting and
            // for reading.
            connection.setReadTimeout(100000);
            connection.setConnectTimeout(100000);
            connection.setUseCaches(false);
            if (params != null)
                connection.setDoInput(true);
            if (appId != null)
                connection.setRequestProperty("X-LANSAVIO-APPID", appId);
            // A null method, as on the get path, leaves HttpURLConnection's default GET in place
            // and sets no content type.
            if (method != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestMethod(method);
                connection.setDoOutput(true);
            }
            PushLog.info(method + " " + url + " " + params + " " + appId);
            if (params != null) {
                String paramsJson = params.toString();
                PushLog.info("Params: " + paramsJson);
                byte[] paramData = paramsJson.getBytes("UTF-8");
                // The length is taken from the UTF-8 bytes rather than the string, because
                // multibyte characters make the two differ and the fixed length must match what is
                // written.
                connection.setFixedLengthStreamingMode(paramData.length);
                connection.getOutputStream().write(paramData);
            }
            responseCode = connection.getResponseCode();
            PushLog.info("Response status code: " + responseCode);
            // Any other status, including other 2xx codes, goes to the else branch.
            if (responseCode == 200 || responseCode == 201) {
                inputStream = connection.getInputStream();
                responseData = readResponseData(inputStream);
                // The local flag changes only after the server accepted the request; if subscribed
                // is not a boolean, getBoolean throws JSONException and the catch reports it with
                // the real status.
                if (params != null && params.has("subscribed")) {
                    boolean enabled = params.getBoolean("subscribed");
                    Lansavio.setNotificationEnabled(enabled);
                }
                if (callback != null)
                    callback.onSuccess(responseData);
            } else {
                // getErrorStream returns null when there is no error body, so the normal stream is
                // tried; if that throws, the catch still passes the status already read.
                inputStream = connection.getErrorStream();
                if (inputStream == null)
                    inputStream = connection.getInputStream();
                if (inputStream != null) {
                    responseData = readResponseData(inputStream);
                    PushLog.info("Response: " + responseData);
                } else {
                    responseData = null;
                    PushLog.warning("No response body!");
                }
                if (callback != null)
                    callback.onResult(responseCode, responseData, null);
            }
        } catch (Throwable t) {
            // responseCode stays -1 when the failure comes before a status arrives; a throw from
            // reading the body or from onSuccess arrives here with the real 200 or 201.
            if (t instanceof ConnectException || t instanceof UnknownHostException) {
                PushLog.info("Device is offline, Please check internet connection. Throwable: " + t.getClass().getName());
            } else {
                PushLog.warning(method + " Error from network. " + t);
            }
            if (callback != null)
                callback.onResult(responseCode, null, t);
        } finally {
            // The connection is released on every path, after callbacks have returned or thrown.
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String readResponseData(InputStream inputStream) {
        String responseData = "";
        Scanner scanner = new Scanner(inputStream, "UTF-8");
        // The \A delimiter matches only the start of input, so the whole stream comes back as one
        // token; an empty stream yields "". Closing the scanner also closes the stream.
        if (scanner.useDelimiter("\\A").hasNext())
            responseData = scanner.next();
        scanner.close();
        return responseData;
    }

    static void get(final String appId, final String url, final JSONObject params, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(url, appId, null, null, callback);
            }
        }).start();
    }

    static void post(final String appId, final String url, final JSONObject params, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(url, appId, "POST", params, callback);
            }
        }).start();
    }

    static void put(final String appId, final String url, final JSONObject params, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(url, appId, "PUT", params, callback);
            }
        }).start();
    }

    static class ResponseCallback {
        // Subclasses are expected to override this.
        void onSuccess(String data) {
            // throw null raises a NullPointerException, which sendRequest catches and turns into
            // onResult with the success status and that exception.
            throw null;
        }

        /**
         * statusCode carries the HTTP status, or -1 when none was received.
         */
        void onResult(int statusCode, String data, Throwable throwable) {
        }
    }
}
