/*
 * Shows the poll held as JSON under "poll" in the push bundle as a dialog, straight from the
 * constructor. The question "q" is the title, "t" (or "Instant Poll") the message, and the first
 * two answers in "a" become buttons that pass the stored bundle and the answer id to
 * PollHandler.sendAnswer. An empty bundle is only logged, and no dialog appears.
 */
package com.lansavio.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lansavio.push.utils.PBPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PollDialog extends AlertDialog {

    private Bundle payload;
    PollDialog(final Context context, Bundle n) {
        super(context);
        if (n.isEmpty()) {
            PushLog.error("Notification is null or empty");
            return;
        }
        payload = n;
        PushLog.info("PollDialog"+n.toString());
        showPoll(n);
    }


	private void showPoll(Bundle n) {


		try {
			JSONObject poll = new JSONObject(n.getString("poll"));

			// Back press and outside taps can't close it, so one of the three buttons must be
			// used.
			setCancelable(false);

			setTitle(poll.getString("q"));
			setMessage(poll.has("t") ? poll.getString("t") : "Instant Poll");
			JSONArray buttons = poll.getJSONArray("a");

			// Fewer than two answers throws JSONException, which is caught below, so no dialog
			// shows; answers after the second are ignored.
			String firstText = buttons.getJSONObject(0).getString("text");
			String secondText = buttons.getJSONObject(1).getString("text");
			final String firstId = buttons.getJSONObject(0).getString("id");
			final String secondId = buttons.getJSONObject(1).getString("id");

			addPollButton(DialogInterface.BUTTON_NEGATIVE, firstText, firstId);
			addPollButton(DialogInterface.BUTTON_POSITIVE, secondText, secondId);

			setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(R.string.no_thanks), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PBPrefs.setPendingPoll(getContext(), null);
					dialog.dismiss();
				}
			});

			show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void addPollButton(int code, String title, final String buttonId ){
		PushLog.info("PollDialog "+buttonId);
		setButton(code, title, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PollHandler.sendAnswer(getContext(), payload,buttonId);
			}
		});
	}
}
