/*
 * Turns a chosen poll button into a request to the push API. The JSON body carries the poll's
 * notification id, the button id and the device token. It is posted with the app id from
 * resources, and then the stored poll is dropped so it is not offered again.
 */
package com.lansavio.push;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lansavio.push.utils.PBPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends instant-poll answers, from the poll dialog or a notification button.
 */
class PollHandler {
    /**
     * Posts to the main looper's queue, so the runnable runs later on the UI thread even when
     * called from it.
     */
    static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Posts the chosen answer to "polls/answers" and clears the pending poll.
     */
    static void sendAnswer(Context context, Bundle payload, String buttonId) {
        JSONObject params = new JSONObject();
        try {
            params.put("pb_n_id", payload.getString("pb_n_id"));
            params.put("button_id", buttonId);
            // A null token leaves the key out.
            params.put("token", Lansavio.deviceToken);
        } catch (JSONException e) {
            PushLog.error(e.getLocalizedMessage());
        }
        ApiRequest.post(context.getString(R.string.lansavio_app_id), "polls/answers", params, new ApiRequest.ResponseCallback() {
            @Override
            void onSuccess(String data) {
                PushLog.info("Poll answer sent: " + data);
            }
        });
        // Runs whatever the request's outcome, since the callback only handles success; the poll
        // is no longer pending after any attempt.
        PBPrefs.setPendingPoll(context, null);
    }
}
