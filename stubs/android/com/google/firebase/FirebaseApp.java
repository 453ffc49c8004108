// Stand-in for FirebaseApp of the Firebase SDK (firebase-common), whose servers can't be reached
// from here. Keeps only the app's context, which FirebaseInstanceId reads; the options and the
// name play no part in this stand-in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * A repeated name gives another app here, while Firebase throws IllegalStateException.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        return new FirebaseApp(context.getApplicationContext());
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
