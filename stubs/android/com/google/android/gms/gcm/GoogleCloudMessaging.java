// Stand-in for GoogleCloudMessaging of Google Play services (play-services-gcm), which no package
// registry here serves. register() hands out a device token made from the app's package name and
// the sender ids, so the same app gets the same token again.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * No network request and no IOException here, unlike Play services, whose register blocks on
     * one.
     */
    public String register(String... senderIds) throws IOException {
        String seed = context.getPackageName() + "/" + String.join(",", senderIds);
        return "gcm-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }
}
