/*
 * A single instance, registered on the Application, sees every activity's lifecycle, but only
 * resume and pause do anything. Resume records the activity and reads the pending poll from
 * PBPrefs each time. That way, a poll stored by a push appears in whichever activity comes forward
 * next.
 */
package com.lansavio.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lansavio.push.utils.PBPrefs;

/**
 * Tracks the activity in front (for PushLog's dialogs) and shows a pending poll when an activity
 * resumes. Registered by Lansavio.init.
 */
class PBActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The resumed activity, or null when none is in front.
     */
    static Activity currentActivity;

    /**
     * One field for the whole application, since one instance serves every activity. It remembers
     * the last dialog created, so a second one is not stacked on a dialog still showing.
     */
    private PollDialog pollDialog;

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        Bundle poll = PBPrefs.getPendingPoll(activity);
        // A poll stays pending until answered or declined, so it is shown again on the next
        // resume, but not twice at once.
        if (poll != null && (pollDialog == null || !pollDialog.isShowing()))
            pollDialog = new PollDialog(activity, poll);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the paused activity is still the recorded one, so a pause that arrives
        // after another activity has resumed leaves the newer reference in place.
        if (currentActivity == activity)
            currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
