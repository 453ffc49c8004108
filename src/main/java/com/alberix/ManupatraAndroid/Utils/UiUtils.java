/*
 * Static helpers with no state of their own; only setWebViewFontSize reads a stored setting,
 * through PrefsUtils.
 */
package com.alberix.ManupatraAndroid.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;

/**
 * Small UI helpers shared by the screens. All are called on the UI thread.
 */
public class UiUtils {

    /**
     * Shows msg in a dialog with an OK button. msg may be null (e.g. a missing server message).
     */
    public static void showErrorDialog(Context context, String msg) {
        // A dialog needs a window, so context must be an activity rather than the application
        // context.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to the view's window; flags of 0 hide the keyboard
        // however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Applies the stored document font size (PrefsUtils.getDocFontSize) to the WebView and
     * returns it; the screens keep it as their minimum font size.
     */
    public static int setWebViewFontSize(WebView webView, Context context) {
        int fontSize = PrefsUtils.getDocFontSize(context);
        webView.getSettings().setDefaultFontSize(fontSize);
        // Setting the minimum too keeps page styles from shrinking text below the chosen size;
        // with 14 stored, both values become 14.
        webView.getSettings().setMinimumFontSize(fontSize);
        return fontSize;
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by screen density and rounds to the nearest pixel: 16 dp at density 2.0 gives 32
        // px, and 15 dp at 1.5 gives 22.5, which rounds to 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Base64 of the UTF-8 bytes, for WebView.loadData(data, "text/html", "base64").
     */
    public static String encodeBase64(String html) {
        // Encoding the UTF-8 bytes keeps non-ASCII text intact and avoids the escaping loadData
        // needs for "#" and "%" in raw HTML.
        return Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
