/*
 * Tests password sign-in on LoginActivity against accounts registered on TestSupport.BACKEND, each
 * with a chosen result code. It also covers the remember-me checkbox, the empty-field checks and
 * the sign-up link. start() points at the back end before building the screen. typeAndLogin fills
 * both fields and taps login, and loginError waits for the AlertDialog that answers and returns
 * its message. A result of "4" opens Home and stores the session; every other code keeps the login
 * screen and shows a dialog with its own message.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with user name and password, remember-me, and the sign-up link (jobs 1 and 5). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Used only to read the stored session through PrefsUtils.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static LoginActivity start() {
        TestSupport.BACKEND.apiUrl(); // the stand-ins are up and pointed at before the screen starts
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The answer comes later; callers wait on a started intent or a dialog.
        login.findViewById(R.id.tv_btn_login).performClick();
    }

    /** Signs in and waits for the answer's error dialog, a dialog shown after the one before. */
    private static String loginError(LoginActivity login, String user, String password) {
        // Kept so the wait counts only a newly shown AlertDialog, since one screen answers several
        // sign-ins in turn.
        Dialog before = ShadowDialog.getLatestDialog();
        typeAndLogin(login, user, password);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void signInOpensHomeStoresTheSessionAndRemembersTheFields() {
        // The third argument is the result code the back end answers for this account; "4" is the
        // one that opens Home.
        TestSupport.BACKEND.registerAccount("ta-login", "pass1", "4");
        LoginActivity login = start();
        // Ticking remember-me before signing in is what makes the next screen fill in the fields.
        login.findViewById(R.id.cb_save).performClick();
        typeAndLogin(login, "ta-login", "pass1");
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtils.getGuid(context).isEmpty());
        assertEquals(32, PrefsUtils.getSecretKey(context).length());
        // The timeout is stored as the string the back end answered, "20" here.
        assertEquals("20", PrefsUtils.getTimeout(context));
        // The session flag mirrors the remember-me box; without it the next test reads false.
        assertTrue(PrefsUtils.getSession(context));

        // The next login screen fills in what was remembered.
        LoginActivity again = start();
        assertEquals("ta-login", text(again, R.id.et_username));
        assertEquals("pass1", text(again, R.id.et_password));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_save)).isChecked());
    }

    @Test
    public void withoutRememberMeTheNextLoginScreenIsEmpty() {
        TestSupport.BACKEND.registerAccount("ta-forget", "pass1", "4");
        LoginActivity login = start();
        typeAndLogin(login, "ta-forget", "pass1");
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertFalse(PrefsUtils.getSession(context));
        // Without remember-me the password is stored as empty.
        assertEquals("", PrefsUtils.getPassword(context));

        LoginActivity again = start();
        assertEquals("", text(again, R.id.et_username));
        assertEquals("", text(again, R.id.et_password));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_save)).isChecked());
    }

    @Test
    public void everyOtherResultCodeShowsItsDialogAndStaysOnTheLoginScreen() {
        // Insertion order makes the codes run, and fail, in the listed order.
        Map<String, String> messages = new LinkedHashMap<>();
        messages.put("1", "Trial Period Expired");
        messages.put("2", "Trial Successful Login");
        messages.put("3", "Login Successful");
        messages.put("5", "User Already Logged In");
        messages.put("6", "Member Waiting for authentication");
        messages.put("7", "Balance Expired");
        messages.put("8", "Account Expired. Please Renew.");
        messages.put("9", "Something went wrong, Please try later");
        messages.put("10", "Invalid Biometric credentials");
        LoginActivity login = start();
        for (Map.Entry<String, String> code : messages.entrySet()) {
            // Each code gets its own user, so one account's code never answers another's sign-in.
            TestSupport.BACKEND.registerAccount("ta-code" + code.getKey(), "pass1", code.getKey());
            // The "code n" message names the code when an assertion fails.
            assertEquals("code " + code.getKey(), code.getValue(), loginError(login, "ta-code" + code.getKey(), "pass1"));
        }

        // "0": an unknown user, or a known one with the wrong password.
        assertEquals("Invalid username or password", loginError(login, "ta-nobody", "pass1"));
        TestSupport.BACKEND.registerAccount("ta-wrongpw", "pass1", "4");
        // A known user with the wrong password gets the same answer as an unknown user.
        assertEquals("Invalid username or password", loginError(login, "ta-wrongpw", "pass2"));

        // None of the ten refusals started another screen or stored a guid.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PrefsUtils.getGuid(context));
    }

    @Test
    public void anEmptyFieldGetsItsToastAndNothingIsSent() {
        LoginActivity login = start();
        typeAndLogin(login, "", "pass1");
        // The username is checked first, so an empty one is reported even though the password is
        // filled.
        assertEquals("Username should not be empty!", ShadowToast.getTextOfLatestToast());

        typeAndLogin(login, "ta-empty", "   ");
        // A password of only spaces counts as empty.
        assertEquals("Password should not be empty!", ShadowToast.getTextOfLatestToast());
        // No dialog was ever shown, so neither sign-in reached the back end.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signUpOpensTheRegistrationPageInABrowser() {
        LoginActivity login = start();
        login.findViewById(R.id.tv_btn_signup).performClick();

        // Sign-up hands off to a browser with an ACTION_VIEW intent instead of opening a screen in
        // the app.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://m.lexportal.example/msreg/"), intent.getData());
    }
}
