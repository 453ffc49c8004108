/*
 * Runs a single inactivity countdown on the main thread's Handler. Each onStartCommand cancels the
 * pending Runnable and posts it again, so only the time since the last start counts. When the
 * Runnable fires, it checks that a guid and a secret key are still stored and then hands off to
 * SessionLogoutTask. That task calls the server in the background and, back on the main thread,
 * clears the session and opens the login screen. Both paths end with stopSelf, and onDestroy drops
 * any Runnable still pending.
 */
package com.alberix.ManupatraAndroid.Services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alberix.ManupatraAndroid.Activity.LoginActivity;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.json.JSONObject;

/**
 * Session timeout. The screens start this service on every resume; each start restarts a
 * countdown of the Timeout stored at sign-in (minutes). When it runs out with no new start, the
 * session is logged out on the server, cleared as HomeActivity's LogoutTask does, and the login
 * screen opens with the session-expired dialog.
 */
public class LogoutService extends Service {

    /**
     * Bound to the main looper, so the Runnable and the start commands run on one thread and
     * cannot race over the pending countdown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A manual logout cleared the session, so there is nothing left to time out.
            if (PrefsUtils.getGuid(LogoutService.this).isEmpty() || PrefsUtils.getSecretKey(LogoutService.this).isEmpty()) {
                stopSelf();
                return;
            }
            new SessionLogoutTask().execute();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps at most one countdown pending. Without it, every resume would add
        // another Runnable and the earliest one would log the user out.
        handler.removeCallbacks(timeoutRunnable);
        try {
            long minutes = Long.parseLong(PrefsUtils.getTimeout(this).trim());
            // Minutes become milliseconds: "20" gives 20 × 60 × 1000 = 1,200,000 ms, and "0" fires
            // on the next pass of the main loop. The product is a long.
            handler.postDelayed(timeoutRunnable, minutes * 60 * 1000L);
        } catch (NumberFormatException e) {
            // No Timeout stored, so no countdown runs.
            Log.e("LogoutService", "Timeout: " + e);
        }
        // If the process is killed, the service is not recreated; the next screen resume starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Calls logoutMobile off the main thread with the keys of HomeActivity's LogoutTask. The
     * session ends here whatever the server answers.
     */
    private class SessionLogoutTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONObject dataToSend = new JSONObject();
                dataToSend.put("Secretkey", PrefsUtils.getSecretKey(getApplicationContext()));
                dataToSend.put("stguid", PrefsUtils.getGuid(getApplicationContext()));
                return new ApiService().logoutMobile(dataToSend);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            Log.e("SessionLogoutResponse", "" + object);
            // Preferences are cleared only when getSession returns false, as in LogoutTask.
            if (!PrefsUtils.getSession(getApplicationContext())) {
                PrefsUtils.clearPreferences(getApplicationContext());
            }
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            // The start comes from a service rather than an activity, so NEW_TASK is required.
            // CLEAR_TASK empties the task, so Back cannot return to the signed-in screens.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("logoutType", "sessionExpired");
            i.putExtra("logoutMsg", "Your session has expired. Please log in again.");
            startActivity(i);
            stopSelf();
        }
    }
}
