/*
 * Runs the sign-in screen: it checks the typed username and password, or a device biometric, and
 * sends them to the server through background tasks, then stores the returned session values and
 * opens HomeActivity. onCreate binds the views, starts a lookup of the public IP and decides
 * whether to show the biometric login row. A login tap goes through validateInput, sendLogin and
 * LoginTask. A biometric success goes through the prompt callback, sendBiometricLogin and
 * BiometricLoginTask. Both tasks read and write the shared username, password, rememberMe and
 * ipAddress fields, so the order of those steps matters.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.AppPrefs;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.alberix.ManupatraAndroid.Utils.PushBootsNotification;
import com.alberix.ManupatraAndroid.Utils.UiUtils;
import com.alberix.ManupatraAndroid.fragment.ContentFragment;
import com.google.gson.Gson;
import com.lansavio.push.Lansavio;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click handler for the login, signup, about-us and contact-us views, which
 * onCreate registers with setOnClickListener(this).
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    TextView sessionMessageView;
    /**
     * Both start as empty strings so the equalsIgnoreCase checks in onCreate never run on a null
     * field when the launching intent has no logout extras.
     */
    String logoutType="", logoutMessage="";
    /**
     * Changed only by the save checkbox listener and reset to false when a login response throws.
     * The login tasks read it to decide whether the session flag and password are kept in
     * preferences.
     */
    Boolean rememberMe = false;
    TextView loginButton, signupButton;
    EditText usernameField, passwordField;
    LinearLayout aboutUsLayout, contactUsLayout;
    /**
     * The about-us, contact-us and help actions all reuse this single instance. Each time, the
     * page to show is set through PrefsUtils before the fragment is shown.
     */
    ContentFragment contentFragment = new ContentFragment();
    CheckBox saveCheckBox;
    /**
     * Set by validateInput from the fields or by onResume from saved preferences. Both login tasks
     * later write these same values back to preferences.
     */
    String username, password;
    Button testButton, logoutButton;
    /**
     * Stays empty until FetchIpTask delivers a result. sendLogin sends whatever value it holds at
     * that moment.
     */
    String ipAddress = "";
    LinearLayout bioLoginLayout;
    ImageView bioLoginIcon;
    /**
     * Kept as fields because the failure callback has to reach the running prompt to cancel it
     * after repeated failures.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Read once in onCreate from Settings.Secure.ANDROID_ID. It is sent as the "mac" value in the
     * biometric login request.
     */
    String androidId;


    /**
     * Builds the password-login request from the fields that validateInput has just filled. It
     * starts LoginTask only when NetworkChecker reports a connection, and otherwise shows a toast
     * and sends nothing.
     */
    private void sendLogin() {
        try {

            // The JSON is passed to the task as a string, because AsyncTask takes String
            // parameters here. The task parses it back with new JSONObject.
            JSONObject dataToSendForLogin = new JSONObject();
            dataToSendForLogin.put("stUserId",username);
            dataToSendForLogin.put("stPasswd",password);
            dataToSendForLogin.put("userip",ipAddress);
            dataToSendForLogin.put("stdetails",getDeviceInfo());

            if(NetworkChecker.isConnected(this)){
                new LoginActivity.LoginTask().execute(dataToSendForLogin.toString());
            }else{
                Toast.makeText(this,"Please check your internet connectivity!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new prompt every time the biometric icon is tapped. The callback runs on the main
     * thread through MainThreadExecutor. Any exception while building or showing the prompt is
     * only printed.
     */
    private void startBiometricAuth(){

        try{
            BiometricPrompt.AuthenticationCallback authenticationCallback = createBiometricCallback();
            biometricPrompt = new BiometricPrompt(LoginActivity.this, createExecutor(), authenticationCallback);
            BiometricPrompt.PromptInfo.Builder builder =
                    new BiometricPrompt.PromptInfo.Builder();
            builder.setTitle("Biometric login for LexPortal");

            builder.setSubtitle("Log in using your biometric credential");
            // A non-biometric prompt needs a negative button. Tapping it ends with
            // ERROR_NEGATIVE_BUTTON, which the callback ignores on purpose.
            builder.setNegativeButtonText("Close");
            promptInfo = builder.build();
            biometricPrompt.authenticate(promptInfo);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Shows the biometric login row only when all three conditions hold: the SDK level is above M,
     * a non-empty "biometrics" value is stored in AppPrefs, and BiometricManager reports
     * BIOMETRIC_SUCCESS. Any other result hides the row. A canAuthenticate result that has no case
     * here leaves the visibility as it was.
     */
    private void updateBiometricVisibility() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            // An empty stored value means there is no identifier to send in the biometric login,
            // so the row is hidden without asking the hardware.
            if(!TextUtils.isEmpty(AppPrefs.getInstance().getString("biometrics",""))) {
                BiometricManager biometricManager = BiometricManager.from(LoginActivity.this);
                switch (biometricManager.canAuthenticate()) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                        bioLoginLayout.setVisibility(View.VISIBLE);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        Log.e("MY_APP_TAG", "No biometric features available on this device.");
                        bioLoginLayout.setVisibility(View.GONE);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                        bioLoginLayout.setVisibility(View.GONE);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        Log.e("MY_APP_TAG", "The user hasn't associated " +
                                "any biometric credentials with their account.");
                        bioLoginLayout.setVisibility(View.GONE);
                        break;
                }
            }else{
                bioLoginLayout.setVisibility(View.GONE);
            }
        }else{
            bioLoginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the callback that connects the system prompt to the network login. A successful scan
     * sends the device id and the stored "biometrics" value. Failed scans are counted, and errors
     * are turned into toasts.
     */
    private BiometricPrompt.AuthenticationCallback createBiometricCallback(){

        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // A lockout gets its own message. User or system cancellation shows nothing, and
                // every other error shows the text the system supplies.
                if(errorCode==BiometricPrompt.ERROR_LOCKOUT) {
                    Toast.makeText(LoginActivity.this, "You have tried maximum attempts with invalid Biometrics Details. Please try after 30 sec.", Toast.LENGTH_SHORT).show();
                }else if(errorCode==BiometricPrompt.ERROR_CANCELED || errorCode==BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    // Cancelled by the system or by the user: nothing to show
                }else{
                    Toast.makeText(LoginActivity.this, errString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // A successful scan only unlocks the stored "biometrics" value locally. The server
                // still checks it, together with androidId, in BiometricLoginTask.
                sendBiometricLogin(androidId  ,AppPrefs.getInstance().getString("biometrics",""));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // The count persists in AppPrefs and is reset to 0 each time the icon is tapped,
                // so it counts failures within one prompt session. For example, the fourth failed
                // scan in a row takes the count from 3 to 4 and cancels the prompt.
                int tryFailCount= AppPrefs.getInstance().getInt("UserBioTryFail",0);
                tryFailCount = tryFailCount+1;
                AppPrefs.getInstance().putInt("UserBioTryFail",tryFailCount);
                // The test is an exact ==4, so it fires once, at the fourth failure. If a fifth
                // failure were somehow reported, it would not cancel again.
                if(AppPrefs.getInstance().getInt("UserBioTryFail",0)==4){
                    Toast.makeText(LoginActivity.this,"Invalid Biometrics.", Toast.LENGTH_SHORT).show();
                    // Cancelling from here makes the prompt report an error through
                    // onAuthenticationError, and that error is then handled by the branches above.
                    biometricPrompt.cancelAuthentication();
                }
            }
        };

    }

    /**
     * Uses the same connectivity gate as sendLogin, but the request carries only the stored guid
     * and the device id, with no username or password.
     */
    private void sendBiometricLogin(String deviceId,String userGuid){
        try {

            JSONObject dataToSendForLogin = new JSONObject();
            dataToSendForLogin.put("guid",userGuid);
            dataToSendForLogin.put("mac",deviceId);

            if(NetworkChecker.isConnected(this)){
                new LoginActivity.BiometricLoginTask().execute(dataToSendForLogin.toString());
            }else{
                Toast.makeText(this,"Please check your internet connectivity!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new main-thread executor is made for each prompt. Holding no state, the executors are all
     * interchangeable.
     */
    private Executor createExecutor() {
        return new MainThreadExecutor();
    }

    // Runs the biometric callbacks on the main thread
    private static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper, so callback code that touches views or shows toasts runs on
         * the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    /**
     * Each step of the chain is checked for null before it is used, so the method does nothing
     * when there is no window or decor view to take a token from.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Replaces whatever is in frame_container and pushes the change onto the back stack. That is
     * why onBackPressed finds a back-stack count above zero while a content page is open.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.frame_container, fragment);
        trans.addToBackStack(ContentFragment.class.getSimpleName());
        trans.commit();
    }

    /**
     * Shows a modal, untitled dialog that only its OK button can close, because
     * setCancelable(false) stops the back key and outside taps from dismissing it.
     */
    private void showSessionExpiredDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.session_expired_layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        sessionMessageView = dialog.findViewById(R.id.tv_session_msg);
        // The two string resources are joined with a line break between them, so they appear on
        // two lines.
        sessionMessageView.setText(getResources().getString(R.string.session_expired_text1)+ " \n "+getResources().getString(R.string.session_expired_text2));

        Button okBtn = dialog.findViewById(R.id.btn_ok);
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Trims both fields and stores them in the username and password fields before checking.
     * Username is checked first, so if both are empty only the username message appears. sendLogin
     * runs only when both are non-empty.
     */
    private void validateInput() {
        try {
            username = usernameField.getText().toString().trim();
            password = passwordField.getText().toString().trim();

            if (username.isEmpty()) {
                Toast.makeText(this, "Username should not be empty!",
                        Toast.LENGTH_SHORT).show();
            } else if (password.isEmpty()) {
                Toast.makeText(this,
                        "Password should not be empty!", Toast.LENGTH_SHORT).show();
            } else if (!username.isEmpty() && !password.isEmpty()) {
                // The condition on this branch is always true once the two earlier checks have
                // failed.
                sendLogin();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard when a touch lands outside the focused EditText. The event is always
     * passed on to super afterwards, so normal touch handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Acts only on ACTION_UP or ACTION_MOVE while a non-WebView EditText has focus. A focused
        // WebView input is left alone.
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Maps the raw screen touch into the view's parent coordinates. For a view at screen x
            // 100 with left 40, a touch at raw x 50 gives 50+40-100 = -10, which is below left 40,
            // so the touch is outside and the keyboard is hidden.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onBackPressed() {
        // While a content fragment is on the back stack, back pops it and shows the action bar
        // again, instead of leaving the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportActionBar().show();
            getSupportFragmentManager().popBackStack();
        } else {
            // With nothing left to pop, the normal back handling runs first, and then the home
            // screen is started in a new task.
            super.onBackPressed();

            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        }
        // The custom transition is applied in both branches.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onClick(View v) {
        // LoginActivity Click Listener
        switch (v.getId()) {
            // About us and contact us differ only in the page key written before the shared
            // fragment is shown.
            case R.id.ll_btn_aboutus:
                PrefsUtils.setWebContent(LoginActivity.this, "aboutUsFrag");
                showFragment(contentFragment);
                break;
            case R.id.ll_btn_contactus:
                PrefsUtils.setWebContent(LoginActivity.this, "contactUsFrag");
                showFragment(contentFragment);
                break;
            // Highlights the tapped button, then after 500 ms restores both buttons to the
            // outlined background. The input is validated at once and does not wait for the
            // highlight to end.
            case R.id.tv_btn_login:
                loginButton.setBackgroundResource(R.color.yellow_dark);
                loginButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.setBackgroundResource(R.drawable.gray_bg_white_outline);
                        // Padding is set again after each background change, because setting a
                        // background resource can replace the view's padding.
                        loginButton.setPadding(20,25,20,25);
                        signupButton.setBackgroundResource(R.drawable.gray_bg_white_outline);
                        signupButton.setPadding(20,25,20,25);
                    }
                }, 500L);
                validateInput();
                break;
            // The signup button uses the same highlight reset as login, then opens the
            // registration page in an external viewer with ACTION_VIEW.
            case R.id.tv_btn_signup:
                signupButton.setBackgroundResource(R.color.yellow_dark);
                signupButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.setBackgroundResource(R.drawable.gray_bg_white_outline);
                        loginButton.setPadding(20,25,20,25);
                        signupButton.setBackgroundResource(R.drawable.gray_bg_white_outline);
                        signupButton.setPadding(20,25,20,25);
                    }
                }, 500L);
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://m.lexportal.example/msreg/")));
                break;
        }
    }

    /**
     * The setup order matters. Push initialisation comes first, then the layout is inflated, and
     * only after that are views looked up. Logout extras are checked before the views are bound,
     * and the biometric row visibility is decided last, once bioLoginLayout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Constructing PushBootsNotification comes before the androidId lookup below, which reads
        // its static getAppContext().
        new PushBootsNotification();
        Lansavio.sharedInstance().init(this);

        setContentView(R.layout.activity_login);

        androidId= Settings.Secure.getString(PushBootsNotification.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // Fetch the external IP address
        if (NetworkChecker.isConnected(this)) {
            try {
                // Starts the asynchronous IP lookup. Its result is written to ipAddress later, on
                // the main thread.
                new FetchIpTask().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.no_internet_msg),
                    Toast.LENGTH_SHORT).show();
        }
        // onPostExecute cannot run on the main thread while onCreate is still executing, so this
        // log always shows ipAddress as it was before the lookup finished.
        Log.w("IpAddress", ipAddress + "\n Android version:" + getDeviceInfo());
        getSupportActionBar().setTitle("");
        try {
            JSONObject logoutData = new JSONObject();
            logoutData.put("Secretkey", PrefsUtils.getSecretKey(LoginActivity.this));
            logoutData.put("stguid", PrefsUtils.getGuid(LoginActivity.this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A logout that hands over a "sessionExpired" or "sessionInvalid" type, in any letter
        // case, opens the modal expiry dialog on top of the login form.
        if (getIntent().hasExtra("logoutType")) {
            logoutType = getIntent().getStringExtra("logoutType");
            logoutMessage =getIntent().getStringExtra("logoutMsg");
            Log.e("IntentDataLogin", ":" + logoutType+"\n msg: "+logoutMessage);

            if (logoutType.equalsIgnoreCase("sessionExpired") || logoutType.equalsIgnoreCase("sessionInvalid")) {
                showSessionExpiredDialog();
            }
        }
        bioLoginLayout = findViewById(R.id.lin_bio_login);
        bioLoginIcon = findViewById(R.id.iv_biometric_login);
        loginButton = findViewById(R.id.tv_btn_login);
        signupButton = findViewById(R.id.tv_btn_signup);
        saveCheckBox = findViewById(R.id.cb_save);
        aboutUsLayout = findViewById(R.id.ll_btn_aboutus);
        contactUsLayout = findViewById(R.id.ll_btn_contactus);

        testButton = findViewById(R.id.btn_test);
        logoutButton = findViewById(R.id.btn_logout);

        // Opens HomeActivity directly, without any login request.
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);

            }
        });


        // Sends the stored secret key and guid to the logout endpoint through LogoutTask. It does
        // not check connectivity first.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject logoutData = new JSONObject();
                    logoutData.put("Secretkey", PrefsUtils.getSecretKey(LoginActivity.this));
                    logoutData.put("stguid", PrefsUtils.getGuid(LoginActivity.this));
                    new LoginActivity.LogoutTask().execute(logoutData.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        usernameField = findViewById(R.id.et_username);
        usernameField.requestFocus();
        passwordField = findViewById(R.id.et_password);

        // The username and password focus listeners swap a bordered background and a left padding
        // of 20 onto whichever field has focus. The field losing focus returns to white with a
        // left padding of 10.
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    usernameField.setBackgroundResource(R.drawable.grad_box_border);
                    passwordField.setBackgroundResource(R.color.white);
                    usernameField.setPadding(20,5,10,5);
                    passwordField.setPadding(10,5,10,5);
                } else {
                    usernameField.setBackgroundResource(R.color.white);
                    usernameField.setPadding(10,5,10,5);
                    passwordField.setPadding(20,5,10,5);
                }
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordField.setBackgroundResource(R.drawable.grad_box_border);
                    usernameField.setBackgroundResource(R.color.white);
                    usernameField.setPadding(10,5,10,5);
                    passwordField.setPadding(20,5,10,5);
                } else {
                    passwordField.setBackgroundResource(R.color.white);
                    usernameField.setPadding(20,5,10,5);
                    passwordField.setPadding(10,5,10,5);
                }
            }
        });

        // All four views share this activity's onClick, which tells them apart by view id.
        signupButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);

        // Save Checkbox checked action
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the current check state is stored. It is used when a login response
                // arrives, not when the box is ticked.
                rememberMe = isChecked ? true : false;
            }
        });

        // Warns only when an active network exists but reports no connection. If there is no
        // active network at all, info is null and nothing is shown here.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();

        if (info != null) {
            if (!info.isConnected()) {
                Toast.makeText(this, "No internet Connectivity!", Toast.LENGTH_SHORT).show();
            }
        }

        // Must run after bioLoginLayout is bound above, because every branch of the method sets
        // its visibility.
        updateBiometricVisibility();

        bioLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Resets the persisted failure count so that each new prompt allows four
                    // failed scans before it cancels itself.
                    AppPrefs.getInstance().putInt("UserBioTryFail",0);
                    startBiometricAuth();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the help item is handled here. It reuses the content fragment with the help page key,
     * and the call then falls through to super like every other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            case R.id.help:
                PrefsUtils.setWebContent(LoginActivity.this, "helpUsFrag");
                showFragment(contentFragment);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refills the form whenever the screen resumes with a saved session flag. Because the password
     * is saved only when remember-me was on, this restores the previous login and ticks the save
     * box.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restore saved credentials when a session is stored
        if (PrefsUtils.getSession(LoginActivity.this)) {
            password = PrefsUtils.getPassword(LoginActivity.this);
            username = PrefsUtils.getUsername(LoginActivity.this);
            // Ticking the box fires its listener, which sets rememberMe back to true for the next
            // login.
            saveCheckBox.setChecked(true);
            usernameField.setText(username);
            passwordField.setText(password);
        }
    }

    /**
     * Returns "Android " followed by the release string, for example "Android 13". The SDK level
     * is only logged and is not part of the result.
     */
    public String getDeviceInfo() {
        String androidDeviceInfo;

        String sdkVersion = Build.VERSION.SDK_INT+"";
        String release = Build.VERSION.RELEASE;
        Log.e("SdkVersion",sdkVersion+"release:"+release);
        androidDeviceInfo = "Android "+release;
        return androidDeviceInfo;
    }

    // Fetch the external IP address
    private class FetchIpTask extends AsyncTask<String, String, String> {
        /**
         * Starts empty and is returned as-is when the lookup throws, so ipAddress then becomes an
         * empty string.
         */
        String data = "";

        @Override
        protected String doInBackground(String... args) {
            ApiService apiService = new ApiService();
            try {
                data = apiService.getPublicIp();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String ipAddress) {
            super.onPostExecute(ipAddress);
            Log.e("ExtIpAddress", ":" + ipAddress);
            // Writes the trimmed result into the activity's field. A login sent before this point
            // carries the earlier empty value.
            LoginActivity.this.ipAddress = ipAddress.trim();
        }
    }

    /**
     * Runs the password login. onPreExecute shows a blocking spinner, doInBackground calls
     * loginMobile off the main thread, and onPostExecute dismisses the spinner and acts on the
     * result code.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoginTask extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        JSONObject loginResult;

        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService apiService = new ApiService();
            try {
                // Any failure while parsing or calling the endpoint leaves loginResult null, and
                // onPostExecute reports that with the generic toast.
                JSONObject loginParams = new JSONObject(strings[0]);
                loginResult = apiService.loginMobile(loginParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {

                progressDialog.dismiss();
                if (jsonObject != null) {
                    // Gson maps the response into Result. Every branch after this reads
                    // getLoginData().getResult() as a string code.
                    Result results = new Gson().fromJson(jsonObject.toString(), Result.class);

                    // Each code maps to its own message. Only code "4" completes the sign-in: it
                    // saves the session values and opens HomeActivity. Every other listed code
                    // only shows a dialog. A code outside "0" to "10" shows nothing.
                    if (results.getLoginData().getResult().equalsIgnoreCase("0")){
                        UiUtils.showErrorDialog(LoginActivity.this, "Invalid username or password");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("1")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Trial Period Expired");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("2")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Trial Successful Login");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("3")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Login Successful");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("4")){
                        Toast.makeText(LoginActivity.this,"Login Successful",Toast.LENGTH_SHORT).show();
                        // The stored guid is replaced only when the server returns a non-empty
                        // one, so an empty guid keeps the previous value.
                        if (!results.getLoginData().getGuid().isEmpty()){
                            PrefsUtils.setGuid(LoginActivity.this, results.getLoginData().getGuid());
                        }

                        // The session flag follows rememberMe, and the password is stored only
                        // when rememberMe is true, otherwise it is stored as an empty string.
                        // onResume relies on both values when it refills the form. The username is
                        // always stored.
                        PrefsUtils.setSession(LoginActivity.this, rememberMe ? true : false);
                        PrefsUtils.setPassword(LoginActivity.this, rememberMe ? password : "");
                        PrefsUtils.setUsername(LoginActivity.this, username);
                        PrefsUtils.setSecretKey(LoginActivity.this, results.getLoginData().getSecretkey());
                        // These values are read straight from the loginData field rather than
                        // through its getter, and they come from the same object.
                        PrefsUtils.setInterval(LoginActivity.this, results.loginData.getInterval());
                        PrefsUtils.setTimeout(LoginActivity.this, results.loginData.getTimeout());
                        PrefsUtils.setDocLimit(LoginActivity.this, results.loginData.getDocLimit());

                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("5")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "User Already Logged In");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("6")){
                        UiUtils.showErrorDialog(LoginActivity.this, "Member Waiting for authentication");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("7")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Balance Expired");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("8")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Account Expired. Please Renew.");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("9")){
                        UiUtils.showErrorDialog(LoginActivity.this, "Something went wrong, Please try later");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("10")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Invalid Biometric credentials");
                    }
                } else {
                    Toast.makeText(LoginActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Any exception while handling the response, including dismissing the dialog,
                // unticks the save box and clears rememberMe. The next login then stores no
                // password unless the box is ticked again.
                saveCheckBox.setChecked(false);
                rememberMe=false;
                ex.printStackTrace();
            }
        }

        /**
         * The spinner cannot be cancelled, so the user cannot act again until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Authenticating...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Works like LoginTask but calls bioDeviceCredentials with the guid and device id. On code "4"
     * it stores the current username and password fields, which may be null if neither the form
     * nor onResume filled them.
     */
    @SuppressLint("StaticFieldLeak")
    private class BiometricLoginTask extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        JSONObject loginResult;

        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService apiService = new ApiService();
            try {
                JSONObject loginParams = new JSONObject(strings[0]);
                loginResult = apiService.bioDeviceCredentials(loginParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {

                progressDialog.dismiss();
                if (jsonObject != null) {
                    Result results = new Gson().fromJson(jsonObject.toString(), Result.class);

                    if (results.getLoginData().getResult().equalsIgnoreCase("0")){
                        UiUtils.showErrorDialog(LoginActivity.this, "Invalid username or password");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("1")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Trial Period Expired");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("2")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Trial Successful Login");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("3")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Login Successful");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("4")){
                        Toast.makeText(LoginActivity.this,"Login Successful",Toast.LENGTH_SHORT).show();
                        if (!results.getLoginData().getGuid().isEmpty()){
                            PrefsUtils.setGuid(LoginActivity.this, results.getLoginData().getGuid());
                        }
                        PrefsUtils.setSession(LoginActivity.this, rememberMe ? true : false);
                        PrefsUtils.setPassword(LoginActivity.this, rememberMe ? password : "");
                        PrefsUtils.setUsername(LoginActivity.this, username);
                        PrefsUtils.setSecretKey(LoginActivity.this, results.getLoginData().getSecretkey());
                        PrefsUtils.setInterval(LoginActivity.this, results.loginData.getInterval());
                        PrefsUtils.setTimeout(LoginActivity.this, results.loginData.getTimeout());
                        PrefsUtils.setDocLimit(LoginActivity.this, results.loginData.getDocLimit());

                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("5")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "User Already Logged In");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("6")){
                        UiUtils.showErrorDialog(LoginActivity.this, "Member Waiting for authentication");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("7")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Balance Expired");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("8")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Account Expired. Please Renew.");
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("9")) {
                        // Code "9" is shown here as a toast, while LoginTask shows the same text
                        // in a dialog. The other codes behave the same as in LoginTask.
                        Toast.makeText(LoginActivity.this,"Something went wrong, Please try later", Toast.LENGTH_SHORT).show();
                    }else if(results.getLoginData().getResult().equalsIgnoreCase("10")) {
                        UiUtils.showErrorDialog(LoginActivity.this, "Invalid Biometric credentials");
                    }
                } else {
                    Toast.makeText(LoginActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // As in LoginTask, a failure while handling the response turns remember-me off and
                // unticks the box.
                saveCheckBox.setChecked(false);
                rememberMe=false;
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Authenticating...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Calls logoutMobile in the background and, on success, restarts this screen as the only
     * activity in a fresh task.
     */
    @SuppressLint("StaticFieldLeak")
    public class LogoutTask extends AsyncTask<String, String, JSONObject> {

        JSONObject logoutResult;

        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService apiService = new ApiService();
            try {
                JSONObject logoutParams = new JSONObject(strings[0]);
                // Only JSONException is caught here. In that case logoutResult stays null and the
                // failure toast is shown.
                logoutResult = apiService.logoutMobile(logoutParams);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return logoutResult;
        }

        @Override
        protected void onPostExecute(final JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("LogoutResponse", "" + jsonObject);

            try {
                if (jsonObject != null) {
                    // A "LogoutData" value of "1" means success, and any other value shows the
                    // problem toast. A response without that key throws, and the throw is caught
                    // below without any message.
                    if (jsonObject.get("LogoutData").toString().equalsIgnoreCase("1")) {

                        // Preferences are cleared only when no session was saved. With remember-me
                        // on, the saved username and password survive logout, so onResume can
                        // refill the form.
                        if (!PrefsUtils.getSession(getApplicationContext())) {
                            PrefsUtils.clearPreferences(getApplicationContext());
                        }

                        Toast.makeText(LoginActivity.this, "Logout Successfully!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                        // back from the new login screen cannot return to pages that were open
                        // before logout.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent, null);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        Toast.makeText(LoginActivity.this, "There is some problem in Logout!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "There is some problem in Logout!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
