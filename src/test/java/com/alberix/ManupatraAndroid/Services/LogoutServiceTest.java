/*
 * Checks the session countdown service. After sign-in the service's start intent is captured and
 * the service is run by hand, because Robolectric only records starts. Time then passes by
 * advancing the main looper's clock in whole minutes. Outcomes are read from Robolectric's record
 * of started activities and stopped services, and from stored preferences. The first test also
 * calls the logout API directly with the old credentials, so the server side is checked too.
 */
package com.alberix.ManupatraAndroid.Services;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.Activity.LoginActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the session times out after the stored Timeout (20 minutes on the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class LogoutServiceTest {
    /**
     * The one application that all records of started activities and services belong to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleMinutes(long minutes) {
        // Advances the paused looper's clock and runs every task that falls due, so the service's
        // delayed work fires at the right minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    /** Waits for the activity the service opens when the countdown has run out. */
    private Intent awaitStartedActivity() {
        Intent[] started = new Intent[1];
        // The array keeps the polled intent: getNextStartedActivity removes the entry it returns,
        // so the value must be saved the moment the condition holds.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void timeoutLogsOutAndLoginShowsSessionExpired() throws Exception {
        JSONObject login = TestSupport.signIn(app, "tf-timeout");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Home starts the service on resume; run it with that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LogoutService.class.getName(), start.getComponent().getClassName());
        // Runs the start command with flags 0 and start id 1, as the system would for a first
        // start.
        Robolectric.buildService(LogoutService.class, start).create().startCommand(0, 1);

        // Nothing at 19 minutes; one more minute brings the total to 20 and must fire.
        idleMinutes(19);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleMinutes(1);
        Intent next = awaitStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sessionExpired", next.getStringExtra("logoutType"));
        assertEquals("", PrefsUtils.getSecretKey(app));
        JSONObject again = new JSONObject();
        again.put("Secretkey", login.getString("Secretkey"));
        again.put("stguid", login.getString("guid"));
        // A second logout with the key and guid from sign-in shows the server's view of the
        // session as well as the app's.
        assertEquals("0", new ApiService().logoutMobile(again).getString("LogoutData"));

        // Built from the intent the service sent, so the sessionExpired extra decides which dialog
        // shows.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is the two strings joined by " \n ".
        assertEquals(app.getString(R.string.session_expired_text1) + " \n " + app.getString(R.string.session_expired_text2),
                ((TextView) dialog.findViewById(R.id.tv_session_msg)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_ok).getVisibility());
    }

    @Test
    public void manualLogoutEndsTheCountdown() throws Exception {
        TestSupport.signIn(app, "tf-timeout-manual");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The intent Home recorded on resume is used as is.
        Robolectric.buildService(LogoutService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        home.findViewById(R.id.ib_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // Home stops the countdown (remember me keeps the keys); the countdown finds no session.
        assertEquals(LogoutService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        idleMinutes(30);
        // Lets any background work the countdown might have started finish before the final check.
        TestSupport.awaitAsyncTasks();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newStartRestartsCountdownAndNoTimeoutMeansNone() throws Exception {
        TestSupport.signIn(app, "tf-timeout-restart");
        Intent start = new Intent(app, LogoutService.class);
        ServiceController<LogoutService> service = Robolectric.buildService(LogoutService.class, start).create();

        service.startCommand(0, 1);
        idleMinutes(15);
        // Restarted at minute 15; at minute 30 only 15 minutes have passed since the restart, so
        // nothing fires, and 5 more bring it to 20.
        service.startCommand(0, 2);
        idleMinutes(15);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleMinutes(5);
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        // The logout cleared the stored Timeout, so a later start runs no countdown.
        service.startCommand(0, 3);
        // A full hour passes with no login screen.
        idleMinutes(60);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
