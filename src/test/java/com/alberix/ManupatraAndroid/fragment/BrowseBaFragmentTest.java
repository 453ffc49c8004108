/*
 * Walks the bare-act browse screens one activity at a time against the BackendServer. Home's
 * browse card lists states, and a state or Central opens BrowseBAResultActivity with a letter
 * grid. An act opens ActTOCActivity, and a section opens DocumentDetailsActivity or, through its
 * icon, ActSectionSearchResultActivity with the judgments citing it. Robolectric only records
 * started intents, so each step takes the recorded intent, builds the next activity from it by
 * hand and waits for its adapter. The static helpers lay lists out, read row texts, decode WebView
 * HTML and simulate an offline click.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.ActSectionSearchResultActivity;
import com.alberix.ManupatraAndroid.Activity.ActTOCActivity;
import com.alberix.ManupatraAndroid.Activity.BrowseBAResultActivity;
import com.alberix.ManupatraAndroid.Activity.DocumentDetailsActivity;
import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: browse bare acts from Home to an act's sections, a section, and the judgments on it. */
@RunWith(RobolectricTestRunner.class)
public class BrowseBaFragmentTest {

    /**
     * Used for sign-in, preferences and building intents; each test signs in under its own user
     * name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void centralActsByLetterTocAndSection() throws Exception {
        TestSupport.signIn(context, "browse-central");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_browse_ba).performClick();
        // The list is looked up inside the condition because it only exists after the click has
        // been processed; the wait ends once the states reply has set its adapter.
        TestSupport.waitUntil(() -> home.findViewById(R.id.rv_browse_ba) != null
                && ((RecyclerView) home.findViewById(R.id.rv_browse_ba)).getAdapter() != null);
        // the states from the server, with Central as the one fixed entry above them
        assertEquals(List.of("Delhi", "Kerala", "Maharashtra"), texts(home.findViewById(R.id.rv_browse_ba), R.id.tv_state_name));
        home.findViewById(R.id.tv_central).performClick();
        Intent central = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowseBAResultActivity.class.getName(), central.getComponent().getClassName());

        // Building from the recorded intent gives the new screen exactly the extras the click put
        // there.
        BrowseBAResultActivity acts = Robolectric.buildActivity(BrowseBAResultActivity.class, central).setup().get();
        RecyclerView actList = acts.findViewById(R.id.rv_browse_result);
        TestSupport.waitUntil(() -> actList.getAdapter() != null);
        assertEquals("Central", ((TextView) acts.findViewById(R.id.tv_header_state)).getText().toString());
        // the state's initial picks the first letter
        assertEquals(List.of("Consumer Protection Act, 2019", "Code of Civil Procedure, 1908"), texts(actList, R.id.tv_state_name));
        GridLayout letters = acts.findViewById(R.id.gridview);
        letterTile(letters, "I").performClick();
        TestSupport.waitUntil(() -> actList.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Indian Contract Act, 1872"), texts(actList, R.id.tv_state_name));
        row(actList, 0).performClick();
        Intent toc = shadowOf(acts).getNextStartedActivity();
        // The act id travels as a string extra.
        assertEquals("14", toc.getStringExtra("actId"));

        ActTOCActivity tocScreen = Robolectric.buildActivity(ActTOCActivity.class, toc).setup().get();
        RecyclerView tocList = tocScreen.findViewById(R.id.rv_toc);
        TestSupport.waitUntil(() -> tocList.getAdapter() != null);
        // tv_left holds the description and value followed by a colon and a space; the heading
        // goes in tv_right.
        assertEquals(List.of("Section 10: ", "Section 73: ", "Section 74: "), texts(tocList, R.id.tv_left));
        assertEquals("Compensation for loss or damage caused by breach of contract",
                ((TextView) row(tocList, 1).findViewById(R.id.tv_right)).getText().toString());
        row(tocList, 1).performClick();
        Intent section = shadowOf(tocScreen).getNextStartedActivity();
        assertEquals(DocumentDetailsActivity.class.getName(), section.getComponent().getClassName());
        // The section's intent reuses the actId extra name for the section's own id, 1402, not the
        // act's 14.
        assertEquals("1402", section.getStringExtra("actId"));

        DocumentDetailsActivity document = Robolectric.buildActivity(DocumentDetailsActivity.class, section).setup().get();
        TextView title = document.findViewById(R.id.tv_doc_title);
        // The title is only filled in once the document reply arrives, so the wait keys on its
        // opening words.
        TestSupport.waitUntil(() -> title.getText().toString().startsWith("Indian Contract Act"));
        assertEquals("Indian Contract Act, 1872, Section 73. Compensation for loss or damage caused by breach of contract",
                title.getText().toString());
        // The judgments button is visible on a section document.
        assertEquals(View.VISIBLE, document.findViewById(R.id.ib_judement).getVisibility());
        WebView page = document.findViewById(R.id.webview_doc);
        // The page is loaded as base64 data, which shownHtml reads back.
        assertTrue(shownHtml(page).contains("<h4>Section 73. Compensation for loss"));
    }

    @Test
    public void stateListOpensItsActsAndLetterWithoutActsSaysSo() throws Exception {
        TestSupport.signIn(context, "browse-kerala");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_browse_ba).performClick();
        TestSupport.waitUntil(() -> home.findViewById(R.id.rv_browse_ba) != null
                && ((RecyclerView) home.findViewById(R.id.rv_browse_ba)).getAdapter() != null);
        // Row 1 is Kerala, the second of the three states.
        row(home.findViewById(R.id.rv_browse_ba), 1).performClick();
        Intent kerala = shadowOf(home).getNextStartedActivity();
        assertEquals("12", kerala.getStringExtra("stateId"));
        assertEquals("Kerala", kerala.getStringExtra("stateName"));

        BrowseBAResultActivity acts = Robolectric.buildActivity(BrowseBAResultActivity.class, kerala).setup().get();
        RecyclerView actList = acts.findViewById(R.id.rv_browse_result);
        TestSupport.waitUntil(() -> actList.getAdapter() != null);
        assertEquals(List.of("Kerala Buildings (Lease and Rent Control) Act, 1965", "Kerala Land Reforms Act, 1963"),
                texts(actList, R.id.tv_state_name));
        GridLayout letters = acts.findViewById(R.id.gridview);
        TextView k = letterTile(letters, "K");
        // The state's initial, K, starts highlighted in yellow_dark.
        assertEquals(acts.getResources().getColor(R.color.yellow_dark), k.getCurrentTextColor());
        TextView z = letterTile(letters, "Z");
        z.performClick();
        // Picking Z, which has no Kerala acts, ends in this toast.
        TestSupport.waitUntil(() -> "No currentWebContent found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, actList.getVisibility());
        // The highlight moves to Z and K returns to white even though Z found nothing.
        assertEquals(acts.getResources().getColor(R.color.yellow_dark), z.getCurrentTextColor());
        assertEquals(acts.getResources().getColor(R.color.white), k.getCurrentTextColor());
    }

    @Test
    public void tocPreambleAndJudgmentsOnASection() throws Exception {
        TestSupport.signIn(context, "browse-judgments");
        // Opens the table of contents directly from an intent, skipping Home and the act list.
        ActTOCActivity tocScreen = Robolectric.buildActivity(ActTOCActivity.class,
                new Intent(context, ActTOCActivity.class).putExtra("actId", "13")).setup().get();
        RecyclerView tocList = tocScreen.findViewById(R.id.rv_toc);
        TestSupport.waitUntil(() -> tocList.getAdapter() != null);
        // a component without a value keeps only its description
        assertEquals(List.of("Preamble : ", "Section 9: ", "Section 96: ", "Section 100: "), texts(tocList, R.id.tv_left));

        // the icon on Section 9 opens the judgments that cite it
        row(tocList, 1).findViewById(R.id.iv_act_search).performClick();
        Intent judgments = shadowOf(tocScreen).getNextStartedActivity();
        assertEquals(ActSectionSearchResultActivity.class.getName(), judgments.getComponent().getClassName());
        // Section 9's id is passed under the ActSection extra.
        assertEquals("1301", judgments.getStringExtra("ActSection"));
        ActSectionSearchResultActivity one = Robolectric.buildActivity(ActSectionSearchResultActivity.class, judgments).setup().get();
        RecyclerView oneList = one.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> oneList.getAdapter() != null);
        assertEquals("1 Result", ((TextView) one.findViewById(R.id.tv_search_result_header)).getText().toString());
        // A single result hides the whole paging row.
        assertEquals(View.GONE, one.findViewById(R.id.rl_paging_result).getVisibility());
        assertEquals(List.of("Deepak Enterprises v. Municipal Corporation of Greater Mumbai"), texts(oneList, R.id.tv_search_title));
        row(oneList, 0).performClick();
        Intent judgment = shadowOf(one).getNextStartedActivity();
        assertEquals(DocumentDetailsActivity.class.getName(), judgment.getComponent().getClassName());
        // This judgment row passes a docUrl path rather than a manuId.
        assertEquals("/judgments/mh/2016/0188.htm", judgment.getStringExtra("docUrl"));

        // Section 34 of the Arbitration Act is cited by two judgments
        ActSectionSearchResultActivity two = section("1102");
        RecyclerView twoList = two.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> twoList.getAdapter() != null);
        assertEquals("2 Results", ((TextView) two.findViewById(R.id.tv_search_result_header)).getText().toString());
        assertEquals("1 - 2 Results", ((TextView) two.findViewById(R.id.tv_result_page)).getText().toString());
        // Two results fit on one page, so Next is gone.
        assertEquals(View.GONE, two.findViewById(R.id.tv_btn_next).getVisibility());
        assertEquals(2, twoList.getAdapter().getItemCount());

        // Kerala's Section 11: its judgment opens, and so does the judgment linked inside it
        ActSectionSearchResultActivity eviction = section("3101");
        RecyclerView evictionList = eviction.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> evictionList.getAdapter() != null);
        row(evictionList, 0).performClick();
        DocumentDetailsActivity document = Robolectric.buildActivity(DocumentDetailsActivity.class,
                shadowOf(eviction).getNextStartedActivity()).setup().get();
        WebView page = document.findViewById(R.id.webview_doc);
        // The first check makes sure something has been loaded before shownHtml dereferences the
        // last load.
        TestSupport.waitUntil(() -> shadowOf(page).getLastLoadData() != null && shownHtml(page).contains("elderly landlady"));
        // Calls the WebViewClient directly, as a tap on a link inside the page would; the
        // assertions show the linked judgment is then loaded into the same screen with its own
        // title.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.lexportal.example/MANU/KE/0145/2015");
        TestSupport.waitUntil(() -> shownHtml(page).contains("over a plantation holding"));
        assertEquals("Thomas Mathew v. State of Kerala", ((TextView) document.findViewById(R.id.tv_doc_title)).getText().toString());

        // the Preamble is cited by none
        ActSectionSearchResultActivity none = section("1300");
        TextView noResult = none.findViewById(R.id.tv_no_search_found);
        // A section with no citing judgments shows the no-data text and hides the list.
        TestSupport.waitUntil(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals("No data available", noResult.getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.rv_search_manu_title).getVisibility());

        // Section 10 of the Contract Act is cited by twelve: at twenty a page, all on the first
        PrefsUtils.setHistoryResult(context, "20");
        // The preference is set before the screen is built so its first request uses twenty a
        // page.
        ActSectionSearchResultActivity twelve = section("1401");
        RecyclerView twelveList = twelve.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> twelveList.getAdapter() != null);
        assertEquals("12 Results", ((TextView) twelve.findViewById(R.id.tv_search_result_header)).getText().toString());
        assertEquals(12, twelveList.getAdapter().getItemCount());
    }

    @Test
    public void judgmentsOnASectionWhenTheServerRefusesTheSession() throws Exception {
        TestSupport.signIn(context, "browse-refused");
        PrefsUtils.setSecretKey(context, "00000000000000000000000000000000");
        ActSectionSearchResultActivity screen = section("1102");
        // The refused reply ends the same way as an empty result: no-data text and a hidden list.
        TestSupport.waitUntil(() -> "There is something wrong!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No data available", ((TextView) screen.findViewById(R.id.tv_no_search_found)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_search_manu_title).getVisibility());
    }

    @Test
    public void judgmentsOnASectionMoveOnlyToAPageThatArrives() throws Exception {
        TestSupport.signIn(context, "browse-paging");
        // an empty page-size setting: ten a page
        PrefsUtils.setHistoryResult(context, "");
        ActSectionSearchResultActivity screen = section("1401");
        RecyclerView list = screen.findViewById(R.id.rv_search_manu_title);
        TextView page = screen.findViewById(R.id.tv_result_page);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals("1 - 10 Results", page.getText().toString());

        // offline, Next stays where it is
        clickOffline(screen.findViewById(R.id.tv_btn_next));
        assertEquals("Please check your internet connectivity!", ShadowToast.getTextOfLatestToast());
        // The connectivity check stops the click before any request, so the page label is
        // unchanged.
        assertEquals("1 - 10 Results", page.getText().toString());

        // no reply from the server: a message, and the first page's rows are not shown as the second's
        String apiUrl = System.getProperty("manupatra.api.url");
        // Binding port 0 takes a free port, and closing the socket straight away leaves nothing
        // listening there, so requests to it get no reply.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("manupatra.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        }
        try {
            screen.findViewById(R.id.tv_btn_next).performClick();
            TestSupport.waitUntil(() -> "There is something wrong!".equals(ShadowToast.getTextOfLatestToast()));
            // The failed page hides the list instead of showing page one's rows under a page-two
            // label.
            assertEquals(View.GONE, list.getVisibility());
        } finally {
            System.setProperty("manupatra.api.url", apiUrl);
        }
        // Prev reloads page one from the real server; the wait is on visibility because the page
        // label never changed.
        screen.findViewById(R.id.tv_btn_prev).performClick();
        TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("1 - 10 Results", page.getText().toString());
        screen.findViewById(R.id.tv_btn_next).performClick();
        // Twelve results at ten a page leave 12 - 10 = 2 rows on page two.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("11 - 12 Results", page.getText().toString());
    }

    /**
     * Opens the judgments list for a section id directly, with no other extras.
     */
    private ActSectionSearchResultActivity section(String sectionId) {
        return Robolectric.buildActivity(ActSectionSearchResultActivity.class,
                new Intent(context, ActSectionSearchResultActivity.class).putExtra("ActSection", sectionId)).setup().get();
    }

    /** Clicks the view while the device has no network. */
    static void clickOffline(View view) {
        ConnectivityManager connectivity = view.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The active network is cleared only for the duration of the click and then put back, so
        // later steps are online again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view.performClick();
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    /**
     * Finds the tile whose text equals the letter; every grid child is cast to TextView.
     */
    private static TextView letterTile(GridLayout grid, String letter) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tile = (TextView) grid.getChildAt(i);
            if (tile.getText().toString().equals(letter)) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + letter);
    }

    /** The WebView's last base64 page as text. */
    static String shownHtml(WebView webView) {
        // getLastLoadData holds the base64 string given to loadData; the MIME decoder skips line
        // breaks in it. This throws if nothing has been loaded yet.
        return new String(Base64.getMimeDecoder().decode(shadowOf(webView).getLastLoadData().data), StandardCharsets.UTF_8);
    }

    /** Lays the list out tall enough for every row and returns the row at the position. */
    static View row(RecyclerView list, int position) {
        // The list is made 8000 px tall so every row of these short lists gets bound;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would throw here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Calls row for every position, so the list is laid out again each time; the texts come back
     * in adapter order.
     */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
