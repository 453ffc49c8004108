// Stand-in for FirebaseInstanceId of the Firebase SDK (firebase-iid), which can't reach its token
// server from here. Hands out a device token made from the app's package name, the sender id and
// the scope, so the same app gets the same token again.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    /**
     * Makes no network request and never throws, unlike Firebase's blocking getToken.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String seed = app.getApplicationContext().getPackageName() + "/" + authorizedEntity + "/" + scope;
        return "fcm-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }
}
