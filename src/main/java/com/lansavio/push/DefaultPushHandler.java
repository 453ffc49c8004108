/*
 * Handles two kinds of broadcast. A poll button tapped on a posted notification is turned straight
 * into an answer. An incoming push has its extras turned into a notification. For a push, the
 * payload is first stored as the pending poll when it carries one. A named worker thread then asks
 * NotificationBuilder to build the notification, and the builder's listener posts it through
 * NotificationManager. goAsync keeps the broadcast open while that thread runs, and the finally
 * block releases it whether building succeeds or throws.
 */
package com.lansavio.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lansavio.push.utils.PBPrefs;

/**
 * Receives pushes (GCM's RECEIVE action, the payload as extras; title in "nTitle", text in
 * "message") and the poll buttons of posted notifications ("com.lansavio.POLL_OPEN" + index + pb_n_id).
 */
public class DefaultPushHandler extends BroadcastReceiver {
    private static final String POLL_OPEN = "com.lansavio.POLL_OPEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Matched by prefix because button actions carry a suffix after it. The poll payload comes
        // as a bundle extra under the bare prefix, and the tapped button's id comes under
        // "button_id". These broadcasts return here and never reach the notification code.
        if (action != null && action.startsWith(POLL_OPEN)) {
            PollHandler.sendAnswer(context, intent.getBundleExtra(POLL_OPEN), intent.getStringExtra("button_id"));
            return;
        }

        final Bundle payload = intent.getExtras();
        // Nothing is shown, and no poll is stored, when the intent has no extras or the server has
        // turned notifications off.
        if (payload == null || !Lansavio.notificationEnabled)
            return;
        final Context appContext = context.getApplicationContext();
        // Kept until answered, so the poll dialog shows when an activity resumes.
        if (payload.containsKey("poll"))
            PBPrefs.setPendingPoll(appContext, payload);

        // Images may be loaded from the network, so the notification is built off the UI thread.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationBuilder builder = new NotificationBuilder();
                builder.setListener(new NotificationBuildListener() {
                    @Override
                    public void onNotificationReady(Notification notification) {
                        post(appContext, notification);
                    }
                });
                try {
                    builder.show(appContext, payload, payload.getString("nTitle"), payload.getString("message"));
                } finally {
                    // Runs even when show throws, so the result taken by goAsync is always
                    // finished exactly once on this path.
                    result.finish();
                }
            }
        }, "PB_PUSH").start();
    }

    private static void post(Context context, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs its channel; NotificationBuilder names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(notification.getChannelId(),
                    context.getPackageManager().getApplicationLabel(context.getApplicationInfo()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        // The id is the current time cut to an int, so pushes posted at different milliseconds get
        // different ids and do not replace one another.
        manager.notify((int) System.currentTimeMillis(), notification);
    }
}
