/*
 * Runs the device registration that Lansavio.init schedules. It reads the app id and sender id
 * from the job's extras and tries the providers in array order. For the first usable token, it
 * stores the token in Lansavio.deviceToken and posts a device record, and later providers are
 * never asked. When every provider fails, the run ends with an error log only.
 */
package com.lansavio.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device with the push API: takes a token from the first provider that hands one
 * out and posts it to "devices". Scheduled by Lansavio.init with the app id and sender id as
 * extras; runJob runs on BaseJobService's worker thread.
 */
public class RegisterJobService extends BaseJobService {
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_SENDER_ID = "sender_id";

    /**
     * Kept for the process's life: FcmTokenProvider initializes its FirebaseApp only once.
     */
    private static final PushProvider[] providers = {new FcmTokenProvider(), new GcmTokenProvider()};

    @Override
    void runJob(JobService jobService, JobParameters jobParameters) {
        PersistableBundle extras = jobParameters.getExtras();
        String appId = extras.getString(EXTRA_APP_ID);
        String senderId = extras.getString(EXTRA_SENDER_ID);

        for (PushProvider provider : providers) {
            String token = null;
            try {
                // Only the sender id is passed; the other three arguments are always null here. A
                // provider that throws is logged and then handled like one that returned nothing.
                token = provider.getToken(senderId, null, null, null);
            } catch (Throwable t) {
                PushLog.warning(provider.getName() + " token failed: " + t);
            }
            // An empty string counts as no token, so the loop moves on to the next provider.
            if (token == null || token.isEmpty())
                continue;

            // Set before the request is sent, so poll answers carry this token even if the
            // registration request fails.
            Lansavio.deviceToken = token;
            JSONObject params = new JSONObject();
            try {
                params.put("token", token);
                params.put("provider", provider.getName());
                params.put("platform", "android");
                // A registered device is subscribed; ApiRequest turns the local flag on once the
                // server accepts it.
                params.put("subscribed", true);
            } catch (JSONException e) {
                PushLog.error(e.getLocalizedMessage());
            }
            ApiRequest.post(appId, "devices", params, new ApiRequest.ResponseCallback() {
                @Override
                void onSuccess(String data) {
                    PushLog.info("Device registered: " + data);
                }
            });
            // Stops at the first provider that yields a token, so at most one device record is
            // posted per run.
            return;
        }
        PushLog.error("No push provider handed out a token");
    }
}
