/*
 * Checks that a poll push posts a notification with one action button per answer and stores a
 * pending poll. Answering, from a notification button or from the dialog the login screen shows,
 * reports pb_n_id and button_id to the push API recorded in TestSupport.PUSH and clears the
 * pending poll. The answer count is read before each action, and awaitAnswer returns the entry at
 * that index, so each test reads only the answer its own action produced.
 */
package com.lansavio.push;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alberix.ManupatraAndroid.Activity.LoginActivity;
import com.alberix.ManupatraAndroid.TestSupport;
import com.google.gson.JsonObject;
import com.lansavio.push.utils.PBPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: an instant poll is answered from its notification's buttons or from the poll dialog. */
@RunWith(RobolectricTestRunner.class)
public class PollHandlerTest {
    /**
     * q is the question, and a lists the answers, each with an id that is reported back and the
     * text shown on its button.
     */
    private static final String POLL = "{\"q\":\"Like the new search?\",\"a\":[{\"id\":\"y\",\"text\":\"Yes\"},{\"id\":\"n\",\"text\":\"No\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** Sends the poll push (no nTitle, which would replace the poll's title) and returns its notification. */
    private Notification pushPoll(String id) {
        return pushPoll(id, POLL);
    }

    private Notification pushPoll(String id, String poll) {
        // Earlier notifications are not cancelled, so the test waits for the count to grow rather
        // than to reach one.
        int before = shadowOf(manager).getAllNotifications().size();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "Tell us").putExtra("pb_n_id", id)
                .putExtra("poll", poll));
        TestSupport.waitUntil(() -> shadowOf(manager).getAllNotifications().size() > before);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Waits for one more poll answer at the push API and returns it. */
    private static JsonObject awaitAnswer(int before) {
        TestSupport.waitUntil(() -> TestSupport.PUSH.pollAnswers().size() > before);
        // Index before is the first answer recorded after the count was taken.
        return TestSupport.PUSH.pollAnswers().get(before);
    }

    @Test
    public void notificationButtonSendsItsAnswer() throws Exception {
        Notification n = pushPoll("22-1");
        // With no nTitle, the title is the fixed "Instant Poll" and the question becomes the text.
        assertEquals("Instant Poll", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Like the new search?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Yes", n.actions[0].title.toString());
        assertEquals("No", n.actions[1].title.toString());
        // The poll is stored as pending as soon as it arrives.
        assertNotNull(PBPrefs.getPendingPoll(app));

        int before = TestSupport.PUSH.pollAnswers().size();
        // Sending the action's PendingIntent does the same as tapping the "Yes" button.
        n.actions[0].actionIntent.send();
        JsonObject answer = awaitAnswer(before);
        assertEquals("22-1", answer.get("pb_n_id").getAsString());
        assertEquals("y", answer.get("button_id").getAsString());
        assertNull(PBPrefs.getPendingPoll(app));

        // A later poll in the tray leaves the earlier one's buttons their own poll and answers.
        pushPoll("22-1b", POLL.replace("\"y\"", "\"font-big\"").replace("\"n\"", "\"font-small\""));
        // The second poll has other answer ids, so a reply of "n" for "22-1" shows the earlier
        // button kept its own poll id and answer.
        n.actions[1].actionIntent.send();
        answer = awaitAnswer(before + 1);
        assertEquals("22-1", answer.get("pb_n_id").getAsString());
        assertEquals("n", answer.get("button_id").getAsString());
    }

    @Test
    public void numericAnswerIdsStillGiveButtons() throws Exception {
        // Replacing the quoted ids with JSON numbers 1 and 2 still yields buttons, and the answer
        // is reported as the string "2".
        Notification n = pushPoll("22-4", POLL.replace("\"y\"", "1").replace("\"n\"", "2"));
        int before = TestSupport.PUSH.pollAnswers().size();
        n.actions[1].actionIntent.send();
        assertEquals("2", awaitAnswer(before).get("button_id").getAsString());
    }

    @Test
    public void pollDialogSendsTheChosenAnswer() {
        pushPoll("22-2");
        // Starting the login screen while a poll is pending shows it as a PollDialog.
        Robolectric.buildActivity(LoginActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof PollDialog);
        // In the dialog the question is the title and "Instant Poll" is the message, the reverse
        // of the notification.
        assertEquals("Like the new search?", shadowOf(dialog).getTitle().toString());
        assertEquals("Instant Poll", shadowOf(dialog).getMessage().toString());
        // The first answer is on the negative button and the second on the positive, so positive
        // reports "n".
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        int before = TestSupport.PUSH.pollAnswers().size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject answer = awaitAnswer(before);
        assertEquals("22-2", answer.get("pb_n_id").getAsString());
        assertEquals("n", answer.get("button_id").getAsString());
        assertNull(PBPrefs.getPendingPoll(app));
    }

    @Test
    public void noThanksClearsThePollWithoutAnswer() {
        pushPoll("22-3");
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        // A second start of the login screen (as after a logout) shows no second dialog.
        Robolectric.buildActivity(LoginActivity.class).setup();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Only one PollDialog was shown across both login screens.
        assertEquals(1, shown.stream().filter(d -> d instanceof PollDialog).count());

        int before = TestSupport.PUSH.pollAnswers().size();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button declines the poll without choosing an answer.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.waitUntil(() -> !dialog.isShowing());
        assertNull(PBPrefs.getPendingPoll(app));

        // Declined for good: resuming again asks nothing, and nothing was sent.
        first.pause().resume();
        // The earlier resume showed no second dialog, and no answer was recorded for the declined
        // poll.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PollDialog).count());
        assertEquals(before, TestSupport.PUSH.pollAnswers().size());
    }
}
