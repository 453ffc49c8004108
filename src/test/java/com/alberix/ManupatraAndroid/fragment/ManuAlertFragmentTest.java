/*
 * Checks the legal alerts card on Home: the list loads from the server in the shown order, a row
 * opens the alert screen with its title, date and HTML summary, and sharing sends that summary as
 * plain text. A second test points the API at a port with nothing listening and expects the retry
 * message instead of the list. openAlerts builds Home, taps the card and waits for the alerts list
 * view, while row, texts and shownHtml come from the browse tests.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.Activity.ManuAlertResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

import static com.alberix.ManupatraAndroid.fragment.BrowseBaFragmentTest.row;
import static com.alberix.ManupatraAndroid.fragment.BrowseBaFragmentTest.shownHtml;
import static com.alberix.ManupatraAndroid.fragment.BrowseBaFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the legal alerts list, one alert's summary, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class ManuAlertFragmentTest {

    /**
     * The application context, used to sign in each test's user.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void alertListSummaryAndShare() throws Exception {
        TestSupport.signIn(context, "alerts-reader");
        HomeActivity home = openAlerts();
        RecyclerView list = home.findViewById(R.id.rv_manu_alert);
        // The adapter is set only once the alerts have arrived, so waiting on it waits for the
        // data.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("Supreme Court limits review of arbitral awards", "Delay in flat possession: refund with interest",
                "Stamp duty on undervalued deeds", "Second appeals need a substantial question of law"), texts(list, R.id.tv_alert_text));
        assertEquals("20.02.2024", ((TextView) row(list, 3).findViewById(R.id.tv_date_time)).getText().toString());

        row(list, 3).performClick();
        // The row click starts the alert screen, and its intent is reused to build that screen
        // with the same extras.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ManuAlertResultActivity.class.getName(), open.getComponent().getClassName());
        ManuAlertResultActivity alert = Robolectric.buildActivity(ManuAlertResultActivity.class, open).setup().get();
        assertEquals("Second appeals need a substantial question of law", ((TextView) alert.findViewById(R.id.tv_doc_title)).getText().toString());
        assertEquals("20.02.2024", ((TextView) alert.findViewById(R.id.tv_date_time)).getText().toString());
        String summary = "<p>A High Court that decides a second appeal without framing the question commits an error of law"
                + " & the matter goes back.</p>";
        // The same string is expected in the WebView and in the share text, so the share carries
        // the summary HTML as loaded, tags included.
        assertEquals(summary, shownHtml(alert.findViewById(R.id.webview_doc_alert)));

        alert.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(summary, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noReplyFromTheServerShowsTheRetryMessage() throws Exception {
        TestSupport.signIn(context, "alerts-offline");
        String apiUrl = System.getProperty("manupatra.api.url");
        int closedPort;
        // Binding port 0 gets a free port, and try-with-resources closes the socket at once, so a
        // later connection to it is refused and the request fails without any reply.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The property is restored in finally, so later tests reach the usual backend even if an
        // assertion fails.
        System.setProperty("manupatra.api.url", "http://127.0.0.1:" + closedPort + "/api/");
        try {
            HomeActivity home = openAlerts();
            TextView message = home.findViewById(R.id.tv_no_alert_msg);
            TestSupport.waitUntil(() -> message.getVisibility() == View.VISIBLE);
            assertEquals("There is something wrong\n  Please try again!", message.getText().toString());
            // On failure the list is hidden rather than left empty.
            assertEquals(View.GONE, home.findViewById(R.id.rv_manu_alert).getVisibility());
        } finally {
            System.setProperty("manupatra.api.url", apiUrl);
        }
    }

    private static HomeActivity openAlerts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_manu_alert).performClick();
        // Waits only for the alerts list view to exist, not for its data; each test waits for that
        // separately.
        TestSupport.waitUntil(() -> home.findViewById(R.id.rv_manu_alert) != null);
        return home;
    }
}
