/*
 * Stores the application context in a static field when the process starts, so AppPrefs can open
 * its file from anywhere.
 */
package com.alberix.ManupatraAndroid.Utils;

import android.app.Application;
import android.content.Context;

/**
 * The application class (named in the manifest). It keeps the application context for code
 * that has none of its own. An instance made with new, as LoginActivity does, changes nothing.
 */
public class PushBootsNotification extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service of the process is created, so
        // they all see this set.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
