/*
 * Routes each message to logcat and, separately, to an on-screen dialog, each gated by its own
 * static threshold. The five level methods compare a threshold's ordinal in Lansavio.LOG_LEVEL
 * with their own level's ordinal. A message is output when the threshold is declared at or before
 * that level. Both thresholds start at NONE and change only through setLogLevel or setLogLevels.
 */
package com.lansavio.push;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class PushLog {
    private static Lansavio.LOG_LEVEL logLevel = Lansavio.LOG_LEVEL.NONE;
    private static Lansavio.LOG_LEVEL dialogLogLevel = Lansavio.LOG_LEVEL.NONE;

    /**
     * Dialog building is wrapped in a Runnable passed to PollHandler.runOnUiThread, so callers on
     * any thread, such as ApiRequest's workers, can log; with no current activity the message is
     * dropped.
     */
    private static void showDialog(final String msg) {
        PollHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PBActivityLifecycleCallbacks.currentActivity != null)
                    new AlertDialog.Builder(PBActivityLifecycleCallbacks.currentActivity)
                            .setTitle(dialogLogLevel.toString())
                            .setMessage(msg)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The activity is read again at click time to reach the
                                    // clipboard service; the message is stored as plain text
                                    // labelled Lansavio.
                                    ClipboardManager clipboard = (ClipboardManager) PBActivityLifecycleCallbacks.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setPrimaryClip(ClipData.newPlainText("Lansavio", msg));
                                    Toast.makeText(PBActivityLifecycleCallbacks.currentActivity, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
                                }
                            }).show();
            }
        });

    }

    static void debug(String message) {
        // Each level method repeats this pair of checks with its own level; the two thresholds are
        // independent, so a message can go to logcat, a dialog, both or neither.
        if (logLevel.ordinal() <= Lansavio.LOG_LEVEL.DEBUG.ordinal())
            Log.d("Lansavio", message);
        if (dialogLogLevel.ordinal() <= Lansavio.LOG_LEVEL.DEBUG.ordinal())
            showDialog(message);
    }

    static void verbose(String message) {
        if (logLevel.ordinal() <= Lansavio.LOG_LEVEL.VERBOSE.ordinal())
            Log.v("Lansavio", message);
        if (dialogLogLevel.ordinal() <= Lansavio.LOG_LEVEL.VERBOSE.ordinal())
            showDialog(message);
    }

    static void info(String message) {
        if (logLevel.ordinal() <= Lansavio.LOG_LEVEL.INFO.ordinal())
            Log.i("Lansavio", message);
        if (dialogLogLevel.ordinal() <= Lansavio.LOG_LEVEL.INFO.ordinal())
            showDialog(message);
    }

    static void warning(String message) {
        if (logLevel.ordinal() <= Lansavio.LOG_LEVEL.WARNING.ordinal())
            Log.w("Lansavio", message);
        if (dialogLogLevel.ordinal() <= Lansavio.LOG_LEVEL.WARNING.ordinal())
            showDialog(message);
    }


    static void error(String message) {
        if (logLevel.ordinal() <= Lansavio.LOG_LEVEL.ERROR.ordinal())
            Log.e("Lansavio", message);
        if (dialogLogLevel.ordinal() <= Lansavio.LOG_LEVEL.ERROR.ordinal())
            showDialog(message);
    }

    /**
     * Only the logcat threshold changes; the dialog threshold keeps its last value.
     */
    static void setLogLevel(Lansavio.LOG_LEVEL logLevel) {
        PushLog.logLevel = logLevel;
    }


    static void setLogLevels(Lansavio.LOG_LEVEL logLevel, Lansavio.LOG_LEVEL dialogLogLevel) {
        PushLog.logLevel = logLevel;
        PushLog.dialogLogLevel = dialogLogLevel;
    }
}
