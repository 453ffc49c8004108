/*
 * Drives Home's biometric enrolment offer under Robolectric. Each test signs in through
 * TestSupport, opens HomeActivity, taps Enable on the offer dialog and approves the shadow
 * biometric prompt. It then types codes into the OTP dialog that follows. The helpers chain in
 * that order: openHomeWithOffer feeds enableWithFingerprint, whose OTP dialog goes to confirm or
 * confirmRefused. Results are read from toasts and dialogs, from the "biometrics" entry in
 * AppPrefs and from the back end's answer in bioLoginResult. setUp resets the shared preferences
 * and the sensor before every test, because both outlive a single test.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.Dialog;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.AppPrefs;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Biometric enrolment offered on Home: prompt, device registration and the OTP check (job 3). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityEnrolmentTest {

    /**
     * The Robolectric application. The activities started here share its BiometricManager shadow
     * and its ANDROID_ID setting.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.BACKEND.apiUrl(); // the stand-ins are up and pointed at before any screen starts
        // AppPrefs keeps one SharedPreferences for the whole JVM run: start each test as a first start.
        AppPrefs.getInstance().putBoolean("UserFirstTime", true);
        // An empty "biometrics" value means not enrolled; a successful enrolment stores the guid
        // here, as the first test checks.
        AppPrefs.getInstance().putString("biometrics", "");
        // The sensor is ready by default, so Home makes its offer; only
        // laterOrNoSensorMeansNoOffer turns it off.
        fingerprintHardware(true);
    }

    private void fingerprintHardware(boolean ready) {
        // Sets what the shadow BiometricManager reports from canAuthenticate; false makes Home
        // skip the offer even on a first start.
        ShadowBiometricManager sensor = Shadow.extract(context.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(ready);
    }

    /** Opens Home and returns the enrolment offer it shows. */
    private static Dialog openHomeWithOffer() {
        // setup() runs create, start and resume, so the offer is already shown. The view check
        // below fails early if the latest dialog is some other dialog.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer.findViewById(R.id.tv_enable));
        return offer;
    }

    /** "Enable" on the offer, a recognised fingerprint, then waits for the OTP dialog. */
    private static Dialog enableWithFingerprint(Dialog offer) {
        offer.findViewById(R.id.tv_enable).performClick();
        // The click only asks for the prompt; idling the main looper lets it show, so the shadow
        // has a current session to approve.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The OTP dialog appears only once the back end has answered, so the test waits for it
        // instead of idling once.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the code into the OtpView: its sixth digit confirms it. */
    private static void confirm(Dialog otpDialog, String code) {
        ((TextView) otpDialog.findViewById(R.id.otp_view)).setText(code);
    }

    /** Waits for the error dialog that answers the tap and returns its message. */
    private static String confirmRefused(Dialog otpDialog, String code) {
        // Kept so the wait counts only a newly shown AlertDialog, not the refusal left by an
        // earlier wrong code.
        Dialog before = ShadowDialog.getLatestDialog();
        confirm(otpDialog, code);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String wrong(String otp) {
        // Adds one and wraps within six digits, so the result always differs from the real code
        // and keeps its length: "123456" gives "123457", "999999" gives 1000000 % 1000000 = 0,
        // formatted as "000000".
        return String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000);
    }

    /** What the back end answers a biometric sign-in of this guid from this device. */
    private String bioLoginResult(String guid) throws Exception {
        // The device's ANDROID_ID goes under "mac" and, with the guid, names this device to the
        // back end.
        String mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new ApiService().bioDeviceCredentials(new JSONObject().put("guid", guid).put("mac", mac))
                .getJSONObject("LoginData").getString("result");
    }

    @Test
    public void enrolmentWithTheRightOtpEnablesBiometricLogin() throws Exception {
        String guid = TestSupport.signIn(context, "ta-enrol").getString("guid");
        Dialog otpDialog = enableWithFingerprint(openHomeWithOffer());

        confirm(otpDialog, TestSupport.BACKEND.otpFor(guid));
        TestSupport.waitUntil(() -> !otpDialog.isShowing());
        assertEquals("Biometric login enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(guid, AppPrefs.getInstance().getString("biometrics", ""));
        // "4" once the OTP was verified; the refused test below gets "0" for the same call.
        assertEquals("4", bioLoginResult(guid));

        // Enrolled: the next Home makes no offer.
        int shown = ShadowDialog.getShownDialogs().size();
        // A count of shown dialogs that does not change proves the new Home showed no dialog at
        // all.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eachOtpDialogAllowsThreeWrongCodes() throws Exception {
        String guid = TestSupport.signIn(context, "ta-enrol-wrong").getString("guid");
        Dialog otpDialog = enableWithFingerprint(openHomeWithOffer());
        String otp = TestSupport.BACKEND.otpFor(guid);

        confirm(otpDialog, "123"); // too short: neither typing nor a tap on Confirm sends it
        otpDialog.findViewById(R.id.tv_confirm_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still the same latest dialog: no request was made, so no refusal replaced the OTP
        // dialog.
        assertSame(otpDialog, ShadowDialog.getLatestDialog());
        for (int i = 0; i < 3; i++) {
            // Each wrong code is sent and refused with its own dialog, which uses up the three
            // allowed tries.
            assertEquals("Invalid OTP, please try again", confirmRefused(otpDialog, wrong(otp)));
        }

        // The fourth code is not sent, even the right one.
        confirm(otpDialog, otp);
        // The right code is now refused on the device itself, with a toast, and the OTP dialog
        // closes.
        assertEquals("Maximum Try Attempted. Try after some time.", ShadowToast.getTextOfLatestToast());
        assertFalse(otpDialog.isShowing());
        assertEquals("", AppPrefs.getInstance().getString("biometrics", ""));
        // Nothing was verified, so the server still refuses biometric sign-in for this guid.
        assertEquals("0", bioLoginResult(guid));

        // Not enrolled yet: the next Home offers again, and its OTP dialog has three tries again.
        Dialog again = enableWithFingerprint(openHomeWithOffer());
        // A fresh Home builds a new OTP dialog whose count starts at zero, so a wrong code gets
        // the normal refusal rather than the lockout toast.
        assertEquals("Invalid OTP, please try again", confirmRefused(again, wrong(TestSupport.BACKEND.otpFor(guid))));
    }

    @Test
    public void laterOrNoSensorMeansNoOffer() throws Exception {
        TestSupport.signIn(context, "ta-enrol-later");
        Dialog offer = openHomeWithOffer();
        offer.findViewById(R.id.tv_later).performClick();
        assertFalse(offer.isShowing());
        // "Later" clears the first-start flag, and that alone keeps the next Home from offering.
        assertFalse(AppPrefs.getInstance().getBoolean("UserFirstTime", true));

        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The flag is restored so that, in the next step, only the unready sensor can explain the
        // missing offer.
        AppPrefs.getInstance().putBoolean("UserFirstTime", true);
        fingerprintHardware(false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aSessionTheServerRefusesGetsNoOtpDialog() throws Exception {
        TestSupport.signIn(context, "ta-enrol-stale");
        // Signing in again elsewhere makes the stored secret key stale.
        new ApiService().loginMobile(new JSONObject().put("stUserId", "ta-enrol-stale").put("stPasswd", "secret"));
        Dialog offer = openHomeWithOffer();
        offer.findViewById(R.id.tv_enable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        // No OTP dialog comes; the server's refusal is shown as an AlertDialog, and enrolment
        // stays empty.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Session expired",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", AppPrefs.getInstance().getString("biometrics", ""));
    }
}
