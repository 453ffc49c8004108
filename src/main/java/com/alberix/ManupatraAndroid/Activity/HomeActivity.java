/*
 * Runs the home screen, where search cards and a bottom navigation bar swap fragments in and out
 * of frame_container. On first use, if the device can authenticate with biometrics and no
 * registration is stored, it offers to enrol the device. Enrolment runs in order: the enable
 * dialog, then BiometricPrompt, then LoginTask sending the secret key, guid and ANDROID_ID, then
 * the OTP dialog, then OtpVerifyTask, which stores the guid under "biometrics". Logout goes from a
 * confirmation dialog to LogoutTask and, on success, to a fresh LoginActivity task. Each resume
 * starts LogoutService again.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.AppPrefs;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.alberix.ManupatraAndroid.Utils.PushBootsNotification;
import com.alberix.ManupatraAndroid.Utils.UiUtils;
import com.alberix.ManupatraAndroid.fragment.BareActSearchFragment;
import com.alberix.ManupatraAndroid.fragment.BrowseBaFragment;
import com.alberix.ManupatraAndroid.fragment.CaseLawSearchFragment;
import com.alberix.ManupatraAndroid.fragment.FoldersFragment;
import com.alberix.ManupatraAndroid.fragment.ManuAlertFragment;
import com.alberix.ManupatraAndroid.fragment.SearchHistoryFragment;
import com.alberix.ManupatraAndroid.fragment.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Used as the log tag only when biometric authentication succeeds.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    CardView cardSearchBa;
    CardView cardBrowseBa;
    CardView cardManuAlert;
    LinearLayout searchCategoryLayout;
    TextView searchCaselawLabel;
    TextView searchBaLabel;
    TextView browseBaLabel;
    TextView manuAlertLabel;
    ImageButton logoutButton;
    BottomNavigationView bottomNav;
    Dialog enableBioDialog;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * The new-search item relaunches this activity with its own intent, which throws away every
     * pushed fragment. History, folders and settings each push a new fragment through
     * replaceFragment. Returning true marks the tapped item as selected; any other id returns
     * false and leaves the selection as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = item -> {
        switch (item.getItemId()) {
            case R.id.navigation_new_search:

                // Finishing before the relaunch leaves a single fresh HomeActivity on screen, with
                // an empty fragment back stack.
                finish();
                startActivity(getIntent(), null);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                return true;

            case R.id.navigation_history:
                SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();
                replaceFragment(searchHistoryFragment, SearchHistoryFragment.class.getSimpleName());
                return true;

            case R.id.navigation_folder:
                FoldersFragment foldersFragment = new FoldersFragment();
                replaceFragment(foldersFragment, FoldersFragment.class.getSimpleName());
                return true;

            case R.id.navigation_settings:
                SettingsFragment settingsFragment = new SettingsFragment();
                replaceFragment(settingsFragment, SettingsFragment.class.getSimpleName());
                return true;
        }
        return false;
    };
    /**
     * The OTP dialog and its view are fields because OtpVerifyTask dismisses them when
     * verification succeeds.
     */
    Dialog otpDialog;
    OtpView otpView;
    /**
     * Holds the code last reported complete by OtpView; the confirm button sends this value, not
     * the view's current text.
     */
    String pendingOtp = "";

    /**
     * Sends the secret key, guid and the given device id (the ANDROID_ID from the biometric
     * callback) to LoginTask, and only when a network is available; otherwise it shows a toast. A
     * JSON error is logged and nothing is sent.
     */
    private void sendDeviceLogin(String mac) {
        try {
            JSONObject dataToSend = new JSONObject();
            dataToSend.put("secretkey", PrefsUtils.getSecretKey(getApplicationContext()));
            dataToSend.put("guid", PrefsUtils.getGuid(getApplicationContext()));
            dataToSend.put("mac", mac);
            if (NetworkChecker.isNetworkAvailable(HomeActivity.this))
                new LoginTask().execute(dataToSend.toString());
            else
                Toast.makeText(HomeActivity.this, "Please check your internet connectivity!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new prompt on every call. The negative "Close" text is needed because the prompt
     * allows no device-credential fallback. Callbacks arrive on the main thread through
     * MainThreadExecutor, so they can show toasts and dialogs. Any exception is only logged, so
     * the user sees nothing.
     */
    private void showBiometricPrompt() {
        try {
            BiometricPrompt.AuthenticationCallback authenticationCallback = createAuthCallback();
            biometricPrompt = new BiometricPrompt(HomeActivity.this, createExecutor(), authenticationCallback);
            BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
            promptBuilder.setTitle("Biometric login for Manupatra");
            promptBuilder.setSubtitle("Log in using your biometric credential");
            promptBuilder.setNegativeButtonText("Close");
            promptInfo = promptBuilder.build();
            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in frame_container and records the step on the back stack under
     * tagName, so onBackPressed then sees a count above zero. The animation pairs are enter/exit
     * for the push and exit/enter for the pop.
     */
    private void replaceFragment(Fragment fragment, String tagName) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.exit, R.anim.enter);
        transaction.replace(R.id.frame_container, fragment, tagName);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(tagName);
        transaction.commit();
    }

    /**
     * Must run after setContentView and before setClickListeners, which uses these fields. The
     * case-law card is kept only as a local, because its label, not the card, receives clicks.
     */
    private void bindViews() {
        CardView cardCaseSearch = findViewById(R.id.card_search_caselaw);
        cardSearchBa = findViewById(R.id.card_search_ba);
        cardBrowseBa = findViewById(R.id.card_browse_ba);
        cardManuAlert = findViewById(R.id.card_manu_alert);
        searchCategoryLayout = findViewById(R.id.ll_search_case_cat);
        searchBaLabel = findViewById(R.id.tv_search_BA);
        browseBaLabel = findViewById(R.id.tv_browse_BA);
        manuAlertLabel = findViewById(R.id.tv_manualert);
        searchCaselawLabel = findViewById(R.id.tv_search_caselaw);
        logoutButton = findViewById(R.id.ib_logout);

        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        // A null tint list makes the bar draw each icon in its own colours instead of one tint.
        bottomNav.setItemIconTintList(null);
    }

    /**
     * Asks for confirmation before logging out. Yes sends the secret key and guid under
     * "Secretkey" and "stguid", keys spelled differently from the login body, and does so without
     * a network check. The dialog closes as soon as the task starts; LogoutTask handles the
     * result. If building the JSON throws, the dialog stays open. It is made non-cancelable after
     * show, so back or an outside tap cannot close it.
     */
    private void showLogoutDialog() {
        final Dialog logoutDialog = new Dialog(this);
        logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logoutDialog.setContentView(R.layout.logout_dialog_layout);
        logoutDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        Button yesButton = logoutDialog.findViewById(R.id.btn_yes);
        Button noButton = logoutDialog.findViewById(R.id.btn_no);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject dataToSend = new JSONObject();
                    dataToSend.put("Secretkey", PrefsUtils.getSecretKey(HomeActivity.this));
                    dataToSend.put("stguid", PrefsUtils.getGuid(HomeActivity.this));
                    new LogoutTask().execute(dataToSend.toString());
                    logoutDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
        logoutDialog.setCancelable(false);
    }

    /**
     * A lockout gets its own message. Cancel or Close stays silent, and any other error shows the
     * system's text. A single unrecognised attempt (onAuthenticationFailed) does nothing more, so
     * the prompt stays up for another try. Success starts server registration with this device's
     * ANDROID_ID.
     */
    private BiometricPrompt.AuthenticationCallback createAuthCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                          @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    Toast.makeText(HomeActivity.this,
                            "You have tried maximum attempts with invalid Biometrics Details. Please try after 30 sec.",
                            Toast.LENGTH_SHORT)
                            .show();
                } else if (errorCode == BiometricPrompt.ERROR_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    // cancelled by the system or via the close button: no message
                } else {
                    Toast.makeText(HomeActivity.this,
                            errString,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                Log.i(TAG, "onAuthenticationSucceeded");
                super.onAuthenticationSucceeded(result);
                sendDeviceLogin(Settings.Secure.getString(PushBootsNotification.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        };
    }

    /**
     * Posts each callback to the main looper so BiometricPrompt results run on the UI thread.
     */
    private Executor createExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * Unlike sendDeviceLogin, this body carries no secret key, only guid, device id and the
     * entered code. It is sent only when a network is available.
     */
    private void verifyOtp(String otpEntered, String mac) {
        try {
            JSONObject dataToSend = new JSONObject();
            dataToSend.put("guid", PrefsUtils.getGuid(getApplicationContext()));
            dataToSend.put("mac", mac);
            dataToSend.put("otp", otpEntered);
            if (NetworkChecker.isNetworkAvailable(HomeActivity.this))
                new OtpVerifyTask().execute(dataToSend.toString());
            else
                Toast.makeText(HomeActivity.this, "Please check your internet connectivity!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The case-law entry listens through its label; the other three through their cards. The
     * logout button gets no long-click handler.
     */
    private void setClickListeners() {
        searchCaselawLabel.setOnClickListener(this);
        cardSearchBa.setOnClickListener(this);
        cardBrowseBa.setOnClickListener(this);
        cardManuAlert.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        searchCaselawLabel.setOnLongClickListener(this);
        cardSearchBa.setOnLongClickListener(this);
        cardBrowseBa.setOnLongClickListener(this);
        cardManuAlert.setOnLongClickListener(this);
    }

    /**
     * onBackPressed and onResume both make the bar visible again, so hiding it lasts only until
     * one of those runs.
     */
    public void showBottomNav() {
        bottomNav.setVisibility(View.VISIBLE);
    }

    public void hideBottomNav() {
        bottomNav.setVisibility(View.GONE);
    }

    /**
     * Builds the OTP entry dialog. Each time it opens, the "UserOTPTry" counter resets to 0, so
     * the limit of three counts per dialog. When OtpView reports a complete code, it is saved and
     * confirm is clicked for the user. Confirm acts only on exactly 6 characters. Example: after
     * three failed verifications the counter is 3, so the fourth confirm shows the limit toast and
     * closes the dialog instead of calling verifyOtp.
     */
    public void showOtpDialog() {
        otpDialog = new Dialog(this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setCancelable(false);
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        otpDialog.setContentView(R.layout.dialog_enter_otp);
        TextView confirmNow = otpDialog.findViewById(R.id.tv_confirm_now);
        TextView close = otpDialog.findViewById(R.id.tv_close);

        otpView = otpDialog.findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                pendingOtp = otp;
                confirmNow.performClick();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(HomeActivity.this, otpView);
                otpDialog.dismiss();
            }
        });
        AppPrefs.getInstance().putInt("UserOTPTry", 0);
        confirmNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpView.getText().toString().length() == 6) {
                    if (AppPrefs.getInstance().getInt("UserOTPTry", 0) < 3) {
                        verifyOtp(pendingOtp, Settings.Secure.getString(PushBootsNotification.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                    } else {
                        Toast.makeText(HomeActivity.this, "Maximum Try Attempted. Try after some time.", Toast.LENGTH_LONG).show();
                        UiUtils.hideKeyboard(HomeActivity.this, otpView);
                        otpDialog.dismiss();
                    }
                }
            }
        });
        otpDialog.show();
    }

    /**
     * Does not call super. With any fragment on the back stack, selecting the new-search item acts
     * like tapping it, so navListener relaunches the activity at its root. At the root, back asks
     * to log out instead of leaving.
     */
    @Override
    public void onBackPressed() {
        showBottomNav();
        searchCategoryLayout.setVisibility(View.GONE);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            bottomNav.setSelectedItemId(R.id.navigation_new_search);
        } else
            showLogoutDialog();
    }

    /**
     * Each card tints itself and its label before opening its screen. The tints stay until the
     * activity is recreated, for example through the new-search relaunch.
     */
    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        Class fragmentClass;
        switch (v.getId()) {
            case R.id.card_search_ba:
                v.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                searchBaLabel.setBackgroundColor(getResources().getColor(R.color.yellow_dark));

                // Built inline rather than through replaceFragment, so the fragment itself gets no
                // tag, though the back-stack entry is still named.
                BareActSearchFragment bareActSearchFragment = new BareActSearchFragment();
                FragmentTransaction transactionNew = getSupportFragmentManager().beginTransaction();
                transactionNew.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.exit, R.anim.enter);
                transactionNew.replace(R.id.frame_container, bareActSearchFragment);
                transactionNew.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transactionNew.addToBackStack(BareActSearchFragment.class.getSimpleName());
                transactionNew.commit();
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;

            case R.id.card_browse_ba:
                v.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                browseBaLabel.setBackgroundColor(getResources().getColor(R.color.yellow_dark));

                fragment = new BrowseBaFragment();
                fragmentClass = BrowseBaFragment.class;
                replaceFragment(fragment, fragmentClass.getSimpleName());
                break;

            case R.id.card_manu_alert:
                v.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                manuAlertLabel.setBackgroundColor(getResources().getColor(R.color.yellow_dark));

                fragment = new ManuAlertFragment();
                fragmentClass = ManuAlertFragment.class;
                replaceFragment(fragment, fragmentClass.getSimpleName());
                break;

            case R.id.tv_search_caselaw:
                v.setBackgroundColor(getResources().getColor(R.color.yellow_dark));
                fragment = new CaseLawSearchFragment();
                fragmentClass = CaseLawSearchFragment.class;
                replaceFragment(fragment, fragmentClass.getSimpleName());
                break;

            case R.id.ib_logout:
                showLogoutDialog();
                break;

        }

    }

    /**
     * The biometric offer needs three things together: "UserFirstTime" still true (the default),
     * SDK above M (API 24 or later), and no stored "biometrics" value. Only BIOMETRIC_SUCCESS
     * opens the offer; the listed errors only log, and any other code falls through silently.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        bindViews();
        setClickListeners();
        if (AppPrefs.getInstance().getBoolean("UserFirstTime", true) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M && TextUtils.isEmpty(AppPrefs.getInstance().getString("biometrics", ""))) {
            BiometricManager biometricManager = BiometricManager.from(this);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                    showEnableBioDialog();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    // hardware unavailable
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Log.e("MY_APP_TAG", "The user hasn't associated any biometric credentials with their account.");
                    //no biometrics enrolled
                    break;
            }
        }
    }

    /**
     * Tints the pressed view and returns false, so the long press is not consumed. The click is
     * then still delivered on release, and onClick opens the screen.
     */
    @Override
    public boolean onLongClick(View v) {

        v.setBackgroundColor(getResources().getColor(R.color.yellow_dark));
        return false;
    }

    /**
     * Hides the category layout after every resume; onBackPressed hides it too.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        searchCategoryLayout.setVisibility(View.GONE);
    }

    /**
     * setChecked on menu index 1 only moves the highlight and does not call navListener.
     * LogoutService is started on every resume; LogoutTask stops it after a successful logout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bottomNav.setVisibility(View.VISIBLE);
        bottomNav.getMenu().getItem(1).setChecked(true);
        Intent logoutServiceIntent = new Intent(this, LogoutService.class);
        startService(logoutServiceIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Posts each Runnable to the main looper. BiometricPrompt uses it so callbacks run on the UI
     * thread.
     */
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void execute(Runnable r) {
            handler.post(r);
        }
    }

    /**
     * The body travels as a string and is parsed back here; a parse failure leaves result null. A
     * logout succeeds only when "LogoutData" is "1", compared without case. Preferences are
     * cleared only when getSession returns false. Then the task is cleared and LoginActivity
     * started, removing this activity. A missing "LogoutData" key throws inside the try and is
     * only logged, with no toast.
     */
    public class LogoutTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService service = new ApiService();
            try {
                JSONObject dataToSend = new JSONObject(params[0]);
                result = service.logoutMobile(dataToSend);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            Log.e("LogoutResponse", "" + object);
            Toast mToast;
            try {
                if (object != null) {
                    if (object.get("LogoutData").toString().equalsIgnoreCase("1")) {
                        if (!PrefsUtils.getSession(HomeActivity.this.getApplicationContext())) {
                            //Clear Preferences
                            PrefsUtils.clearPreferences(HomeActivity.this.getApplicationContext());
                        }
                        // Remember me keeps the keys, so the session countdown is ended here.
                        stopService(new Intent(HomeActivity.this, LogoutService.class));
                        Toast.makeText(HomeActivity.this, "Logout Successfully!", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i, null);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        return;
                    } else
                        mToast = Toast.makeText(HomeActivity.this, "There is some problem in Logout!", Toast.LENGTH_SHORT);
                    mToast.show();
                } else {
                    mToast = Toast.makeText(HomeActivity.this, "There is some problem in Logout!", Toast.LENGTH_SHORT);
                    mToast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the device's biometric credentials. A spinner that cannot be cancelled covers the
     * call. The response is mapped to Result with Gson: a true status opens the OTP dialog, and
     * false shows the server's message. A null response closes the spinner and shows nothing.
     */
    private class LoginTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;
        ProgressDialog progressDialog;

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService service = new ApiService();
            try {
                JSONObject dataToSend = new JSONObject(params[0]);

                result = service.addBioDeviceCredentials(dataToSend);

                Log.e("dataToSendForLogin", "" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            try {
                progressDialog.dismiss();
                if (object != null) {
                    Result resultObject = new Gson().fromJson(object.toString(), Result.class);

                    if (resultObject.getStatus()) {
                        showOtpDialog();
                    } else {
                        UiUtils.showErrorDialog(HomeActivity.this, resultObject.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(HomeActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Authenticating...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Verifies the OTP. On success it stores the guid under "biometrics", which stops onCreate
     * from offering enrolment again, and closes the OTP dialog. On failure it adds one to
     * "UserOTPTry" and leaves the dialog open for another try, which showOtpDialog's confirm
     * handler checks against 3.
     */
    private class OtpVerifyTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;
        ProgressDialog progressDialog;

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService service = new ApiService();
            try {
                JSONObject dataToSend = new JSONObject(params[0]);

                result = service.verifyBioDeviceOtpCode(dataToSend);

                Log.e("dataToSendForLogin", "" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            try {
                progressDialog.dismiss();
                if (object != null) {
                    Result resultObject = new Gson().fromJson(object.toString(), Result.class);

                    if (resultObject.getStatus()) {
                        AppPrefs.getInstance().putString("biometrics", PrefsUtils.getGuid(getApplicationContext()));
                        UiUtils.hideKeyboard(HomeActivity.this, otpView);
                        otpDialog.dismiss();
                        Toast.makeText(HomeActivity.this, resultObject.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        // count the failed OTP attempt
                        AppPrefs.getInstance().putInt("UserOTPTry", AppPrefs.getInstance().getInt("UserOTPTry", 0) + 1);
                        UiUtils.showErrorDialog(HomeActivity.this, resultObject.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(HomeActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Authenticating...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-cancelable dialog offering biometric login. Enable opens the prompt but does not clear
     * "UserFirstTime", so if the prompt or OTP step never completes, the offer appears again on a
     * later onCreate. "Not now" sets "UserFirstTime" to false, which stops the offer for good.
     */
    public void showEnableBioDialog() {
        enableBioDialog = new Dialog(this);
        enableBioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enableBioDialog.setCancelable(false);
        enableBioDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        enableBioDialog.setContentView(R.layout.dialog_enable_bio);
        TextView enableNow = enableBioDialog.findViewById(R.id.tv_enable);
        TextView notNow = enableBioDialog.findViewById(R.id.tv_later);

        enableNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableBioDialog.dismiss();
                showBiometricPrompt();
            }
        });
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableBioDialog.dismiss();
                AppPrefs.getInstance().putBoolean("UserFirstTime", false);
            }
        });
        enableBioDialog.show();

    }

}
