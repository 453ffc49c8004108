/*
 * Tests biometric sign-in on LoginActivity once a guid is stored under "biometrics" in AppPrefs.
 * enrolThisDevice enrols through the back end directly, registering the device and verifying its
 * OTP, then clears the session prefs so the screen starts signed out. Each test stores a guid,
 * sets the shadow sensor and taps the biometric button through tapBiometricLogin. It then
 * approves, fails or errors the shadow prompt. Outcomes are read from started intents, toasts,
 * alert dialogs and PrefsUtils.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.Dialog;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.AppPrefs;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Biometric sign-in from the login screen once the device is enrolled (job 2). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityBiometricTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.BACKEND.apiUrl(); // the stand-ins are up and pointed at before any screen starts
        // AppPrefs keeps one SharedPreferences for the whole JVM run: start each test unenrolled.
        AppPrefs.getInstance().putString("biometrics", "");
    }

    /** Signs in and enrols this device through the back end, then signs out locally. */
    private String enrolThisDevice(String user) throws Exception {
        String guid = TestSupport.signIn(context, user).getString("guid");
        String mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Registration needs the live session's secret key, so it must come before the prefs are
        // cleared.
        new ApiService().addBioDeviceCredentials(new JSONObject()
                .put("secretkey", PrefsUtils.getSecretKey(context)).put("guid", guid).put("mac", mac));
        // A true Status means the back end accepted the OTP and the device is now enrolled for
        // this guid.
        assertTrue(new ApiService().verifyBioDeviceOtpCode(new JSONObject()
                .put("guid", guid).put("mac", mac).put("otp", TestSupport.BACKEND.otpFor(guid))).getBoolean("Status"));
        // Removes the stored guid and key, so finding them again later proves the biometric
        // sign-in stored them.
        PrefsUtils.clearPreferences(context);
        return guid;
    }

    private void fingerprintHardware(boolean ready) {
        ShadowBiometricManager sensor = Shadow.extract(context.getSystemService(BiometricManager.class));
        // Same switch as on Home: false makes canAuthenticate report no usable sensor.
        sensor.setCanAuthenticate(ready);
    }

    /** Opens the login screen and taps "Login with biometrics". */
    private static LoginActivity tapBiometricLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The row is visible only when a guid is stored and the sensor is ready, so this asserts
        // the test's setup.
        assertEquals(View.VISIBLE, login.findViewById(R.id.lin_bio_login).getVisibility());
        login.findViewById(R.id.iv_biometric_login).performClick();
        // Lets the prompt show so the shadow has a current session to approve or fail.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void anEnrolledDeviceSignsInWithAFingerprint() throws Exception {
        String guid = enrolThisDevice("ta-bio");
        AppPrefs.getInstance().putString("biometrics", guid);
        fingerprintHardware(true);
        LoginActivity login = tapBiometricLogin();

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(guid, PrefsUtils.getGuid(context));
        // The key has the same 32-character length a password sign-in stores.
        assertEquals(32, PrefsUtils.getSecretKey(context).length());
    }

    @Test
    public void theBiometricButtonShowsOnlyWhenEnrolledAndTheSensorIsReady() throws Exception {
        fingerprintHardware(true);
        LoginActivity notEnrolled = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sensor is ready but nothing is enrolled, and that alone hides the row.
        assertEquals(View.GONE, notEnrolled.findViewById(R.id.lin_bio_login).getVisibility());

        AppPrefs.getInstance().putString("biometrics", "some-guid");
        fingerprintHardware(false);
        LoginActivity noSensor = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A guid is stored but the sensor is not ready, and that alone hides the row.
        assertEquals(View.GONE, noSensor.findViewById(R.id.lin_bio_login).getVisibility());
    }

    @Test
    public void theServerRefusesAGuidNotEnrolledOnThisDevice() throws Exception {
        String guid = TestSupport.signIn(context, "ta-bio-unenrolled").getString("guid");
        // The guid is real but was never enrolled on this device; clearing the prefs leaves no
        // session behind.
        PrefsUtils.clearPreferences(context);
        AppPrefs.getInstance().putString("biometrics", guid);
        fingerprintHardware(true);
        LoginActivity login = tapBiometricLogin();

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is the same one a wrong password gets.
        assertEquals("Invalid username or password",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The refusal stores nothing, so the guid stays empty.
        assertEquals("", PrefsUtils.getGuid(context));
    }

    @Test
    public void theFourthUnknownFingerprintEndsThePromptAndLockoutIsToasted() throws Exception {
        AppPrefs.getInstance().putString("biometrics", "some-guid");
        fingerprintHardware(true);
        LoginActivity login = tapBiometricLogin();

        for (int i = 0; i < 3; i++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three unknown fingerprints only add to the count; no toast yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        // The fourth failure ends the prompt with this toast.
        assertEquals("Invalid Biometrics.", ShadowToast.getTextOfLatestToast());

        // A new try starts the count again; too many tries at the sensor locks it out.
        login.findViewById(R.id.iv_biometric_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 7 is the value of BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, the error the sensor reports
        // after too many tries.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have tried maximum attempts with invalid Biometrics Details. Please try after 30 sec.",
                ShadowToast.getTextOfLatestToast());
        // Neither a failure nor a lockout starts another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
