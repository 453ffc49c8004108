/*
 * Holds the SDK's process-wide state in static fields: the application context, the device token
 * and the local notifications flag. The receiver, the job service and the poll code read and write
 * these fields directly. init is the single entry call. It records the context, hooks the activity
 * callbacks and hands device registration to JobScheduler, so the network work happens later in
 * RegisterJobService.
 */
package com.lansavio.push;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Entry point of the push SDK. The app calls {@code Lansavio.sharedInstance().init(this)} once it
 * starts; everything else runs from there.
 */
public class Lansavio {
    private static final Lansavio instance = new Lansavio();
    private static final int REGISTER_JOB_ID = 1;

    private static Context context;

    /**
     * The device token handed out by the last successful PushProvider, or null before that.
     */
    static String deviceToken;

    /**
     * The local flag that follows the server's "subscribed" answer (set by ApiRequest). Pushes are
     * shown only while it is on.
     */
    static boolean notificationEnabled = true;

    /**
     * Declaration order is severity order: PushLog compares ordinals, and NONE must stay last.
     */
    public enum LOG_LEVEL {
        VERBOSE, DEBUG, INFO, WARNING, ERROR, NONE
    }

    public static Lansavio sharedInstance() {
        return instance;
    }

    /**
     * Keeps the application context, tracks the app's activities (once per application) and
     * schedules the device registration. The app id and sender id come from the app's string
     * resources lansavio_app_id and lansavio_sender_id.
     */
    public void init(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        // A repeated init with the same application context skips this block, while the job below
        // is still scheduled on every call.
        if (context != appContext) {
            context = appContext;
            ((Application) appContext).registerActivityLifecycleCallbacks(new PBActivityLifecycleCallbacks());
        }

        // BaseJobService.onStartJob runs nothing without extras.
        PersistableBundle extras = new PersistableBundle();
        extras.putString(RegisterJobService.EXTRA_APP_ID, appContext.getString(R.string.lansavio_app_id));
        extras.putString(RegisterJobService.EXTRA_SENDER_ID, appContext.getString(R.string.lansavio_sender_id));

        // JobScheduler keeps one job per id, so with this fixed id a second init replaces a job
        // still pending instead of queuing another. The job waits until any network is available.
        JobInfo job = new JobInfo.Builder(REGISTER_JOB_ID, new ComponentName(appContext, RegisterJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    /**
     * Null until init has run.
     */
    static Context getContext() {
        return context;
    }

    static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }
}
