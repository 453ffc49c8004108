/*
 * Wraps one SharedPreferences file behind a singleton made on first use. Callers read and write by
 * key with a default. Each put saves in the background through apply, while the new value can be
 * read at once.
 */
package com.alberix.ManupatraAndroid.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values that outlive a logout (the biometric guid "biometrics", "UserFirstTime",
 * "UserOTPTry", "UserBioTryFail"). Kept in their own SharedPreferences file, which
 * PrefsUtils.clearPreferences does not touch.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "ManupatraAppPrefs";

    /**
     * Set by the first getInstance call and kept for the life of the process.
     */
    private static AppPrefs instance;

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Made on first use from the application context, so it works from any screen.
     */
    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            // Relies on PushBootsNotification.onCreate having already run, since that is what
            // stores the context used here.
            instance = new AppPrefs(PushBootsNotification.getAppContext());
        }
        return instance;
    }

    /**
     * Returns defValue only while the key has never been written to this file.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
