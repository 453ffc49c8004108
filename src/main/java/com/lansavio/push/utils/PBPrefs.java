/*
 * Stores one poll payload in a private SharedPreferences file as a flat JSON object of strings,
 * and rebuilds a Bundle from it on read. Writes go through apply, so a later read in the same
 * process sees the change at once while the disk write finishes in the background. Clearing
 * removes the key, which getPendingPoll reports as null.
 */
package com.lansavio.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's own preferences: the poll push that still waits for an answer.
 */
public class PBPrefs {
    private static final String PREFS_NAME = "lansavio_prefs";
    private static final String KEY_PENDING_POLL = "pending_poll";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the poll push's string values as JSON; null clears the pending poll.
     */
    public static void setPendingPoll(Context context, Bundle payload) {
        if (payload == null) {
            prefs(context).edit().remove(KEY_PENDING_POLL).apply();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Bundle.getString gives null for a value that is not a String, and JSONObject.put
            // with null removes the key, so non-string extras are left out of the stored poll.
            for (String key : payload.keySet())
                json.put(key, payload.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString(KEY_PENDING_POLL, json.toString()).apply();
    }

    /**
     * The pending poll push, or null when there is none.
     */
    public static Bundle getPendingPoll(Context context) {
        String stored = prefs(context).getString(KEY_PENDING_POLL, null);
        if (stored == null)
            return null;
        Bundle payload = new Bundle();
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value comes back as a String, so all keys read back hold strings, matching
                // what setPendingPoll wrote.
                payload.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Stored text that is not valid JSON is handled as if no poll were pending.
            return null;
        }
        return payload;
    }
}
