/*
 * Delivers a push to this app's package as a broadcast of the push receive action, then reads the
 * Notification it posts from the shadow NotificationManager. Each test checks one part of the
 * payload: title and text, channel, big-text style, priority, accent colour, action buttons,
 * custom layout colours and inbox stacking. push() cancels all notifications before each send, so
 * the single notification it waits for is always the new one.
 */
package com.lansavio.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alberix.ManupatraAndroid.Activity.LoginActivity;
import com.alberix.ManupatraAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: a received push becomes a notification in the style its payload asks for. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPushHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both the notification lookups and the channel check go through this manager.
     */
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** Sends the push as GCM would (key, value pairs) and returns the notification it posts. */
    private Notification push(String... keysAndValues) {
        // setPackage limits the broadcast to this app's receivers.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Extras are read in name/value pairs, so the argument count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        manager.cancelAll();
        app.sendBroadcast(intent);
        // The handler posts asynchronously, so the test polls until exactly one notification
        // exists.
        TestSupport.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * Returns null for a missing extra instead of throwing.
     */
    private static String text(Notification n, String key) {
        CharSequence value = n.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void plainPushShowsTitleAndMessageAndOpensTheApp() {
        Notification n = push("nTitle", "Court holiday", "message", "Registry closed on Friday", "pb_n_id", "21-1");

        assertEquals("Court holiday", text(n, Notification.EXTRA_TITLE));
        assertEquals("Registry closed on Friday", text(n, Notification.EXTRA_TEXT));
        // The notification's channel must exist on the manager, or it would not be shown on
        // Android 8 and later.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping a plain push opens the login screen.
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void bigTextWithButtonsPriorityAndColor() {
        // With keepText "1" the big text is the message, a blank line, then bigText, giving
        // "Hi\n\nDetails". accColor is an ARGB hex string. Each actionBtns entry becomes one
        // button.
        Notification n = push("nTitle", "Judgment", "message", "Hi", "pb_n_id", "21-2",
                "bigText", "Details", "keepText", "1", "summaryText", "Bench of three",
                "priority", "high", "accColor", "FF2196F3",
                "actionBtns", "[{\"action\":\"https://m.lexportal.example/alerts\",\"icon\":\"ic_share\",\"title\":\"Read\"},"
                        + "{\"action\":\"" + LoginActivity.class.getName() + "\",\"icon\":\"ic_arrow\",\"title\":\"Open\"}]");

        assertEquals("Judgment", text(n, Notification.EXTRA_TITLE));
        assertEquals("Hi", text(n, Notification.EXTRA_TEXT));
        assertEquals("Hi\n\nDetails", text(n, Notification.EXTRA_BIG_TEXT));
        assertEquals("Bench of three", text(n, Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertEquals(0xFF2196F3, n.color);

        assertEquals(2, n.actions.length);
        assertEquals("Read", n.actions[0].title.toString());
        // An action holding a web address becomes an ACTION_VIEW intent with that address as its
        // data.
        Intent read = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals("https://m.lexportal.example/alerts", read.getDataString());
        assertEquals("Open", n.actions[1].title.toString());
        // An action holding a class name becomes an explicit intent to that class, carrying the
        // push's pb_n_id.
        Intent open = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("21-2", open.getStringExtra("pb_n_id"));
    }

    @Test
    public void customViewShowsTitleAndBodyInTheirColor() {
        Notification n = push("nTitle", "New act", "message", "Read the preamble", "pb_n_id", "21-3",
                "cl", "1", "tc", "FFFF0000");

        // Inflating the custom RemoteViews into a parent lets the test read the text and colours;
        // "cl" "1" selects the custom layout and "tc" sets the title colour, which the test
        // expects to be Color.RED.
        View view = n.contentView.apply(app, new FrameLayout(app));
        // This R is the push package's own resource class, since no app R is imported here.
        TextView title = view.findViewById(R.id.lansavio_cv_not_title);
        assertEquals("New act", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals("Read the preamble", ((TextView) view.findViewById(R.id.lansavio_cv_not_body)).getText().toString());
    }

    @Test
    public void inboxPushesStackTheirLastSevenMessages() {
        // A push without inboxStyle starts the stack afresh.
        push("nTitle", "Alerts", "message", "plain", "pb_n_id", "21-4");
        // The first inbox push shows its single message as normal text.
        Notification n = push("nTitle", "Alerts", "message", "m1", "pb_n_id", "21-5", "inboxStyle", "1");
        assertEquals("m1", text(n, Notification.EXTRA_TEXT));
        // m2 to m8 are seven more pushes under the same id, eight inbox pushes in all.
        for (int i = 2; i <= 8; i++)
            n = push("nTitle", "Alerts", "message", "m" + i, "pb_n_id", "21-5", "inboxStyle", "1");

        // The count covers all 8 pushes, but only the last seven lines are kept, so m1 drops out.
        assertEquals(8, n.number);
        assertEquals("8 new notifications.", text(n, Notification.EXTRA_SUMMARY_TEXT));
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertArrayEquals(new String[]{"m2", "m3", "m4", "m5", "m6", "m7", "m8"},
                Arrays.stream(lines).map(CharSequence::toString).toArray());

        push("nTitle", "Alerts", "message", "plain", "pb_n_id", "21-6");
        // After a plain push the stack is reset, and the next inbox push counts from 1.
        n = push("nTitle", "Alerts", "message", "m9", "pb_n_id", "21-7", "inboxStyle", "1");
        assertEquals(1, n.number);
        assertEquals("m9", text(n, Notification.EXTRA_TEXT));
    }
}
