/*
 * Checks Home's logout confirmation and the outcome of each answer. serverLogout calls the back
 * end directly with the keys a sign-in returned, so a test can see whether the server still holds
 * the session. In the first test, Yes ends the session, clears the stored guid and starts
 * LoginActivity on a new, cleared task. In the second, the test itself ends the session before
 * Home tries, so the app's logout is refused and Home keeps its prefs.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: logging out from Home, by its button or by back at the root. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityLogoutTest {
    /**
     * Used only to read the stored guid through PrefsUtils.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the server says to a logout with these keys: "1" while the session lives, else "0". */
    private static String serverLogout(String secretKey, String guid) throws Exception {
        JSONObject request = new JSONObject();
        request.put("Secretkey", secretKey);
        request.put("stguid", guid);
        // A successful call ends the session, so this changes server state: the second test relies
        // on that to end the session ahead of Home.
        return new ApiService().logoutMobile(request).getString("LogoutData");
    }

    @Test
    public void logoutButtonEndsSessionAndOpensLogin() throws Exception {
        JSONObject login = TestSupport.signIn(context, "tf-logout-button");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.ib_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to logout?",
                ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();
        // Yes closes the dialog at once, before the server has answered.
        assertFalse(dialog.isShowing());

        TestSupport.waitUntil(() -> "Logout Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity also removes the intent, so a later read returns null unless
        // another start follows.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking with both flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The stored session is gone, and the server no longer knows the old keys.
        assertEquals("", PrefsUtils.getGuid(context));
        // The keys from the original sign-in are no longer accepted, which shows the logout
        // reached the server.
        assertEquals("0", serverLogout(login.getString("Secretkey"), login.getString("guid")));
    }

    @Test
    public void backAtRootAsksNoCancelsAndARefusedLogoutStaysHome() throws Exception {
        JSONObject login = TestSupport.signIn(context, "tf-logout-back");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Back at the root asks; "No" closes the dialog and sends nothing.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        // Idling runs any posted work, so a start triggered by "No" would be recorded before the
        // null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A session the server has already ended: Home stays, with a toast, and keeps its prefs.
        assertEquals("1", serverLogout(login.getString("Secretkey"), login.getString("guid")));
        home.findViewById(R.id.ib_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The server's refusal ("0") shows this toast rather than navigating.
        TestSupport.waitUntil(() -> "There is some problem in Logout!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        // The refused logout leaves the stored guid as it was.
        assertEquals(login.getString("guid"), PrefsUtils.getGuid(context));
    }
}
