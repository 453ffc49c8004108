/*
 * Opens the search-result screen with the same extras the search form sends, for a signed-in test
 * account, and checks its header, page label and list after paging, refining, an empty answer and
 * a refused session key. Every open call rebuilds the activity and resets the shared controller,
 * activity and list fields, then blocks until an adapter is attached or the no-result view shows.
 * clickAndWait treats a new adapter instance as the sign that a request has finished.
 * assertStaysAfterClick proves a click did nothing because the adapter stays the same object. Each
 * test signs in before its first open, because the screen's request uses that stored session.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Manu/Title result list: paging, refine, an empty result and a refused session. */
@RunWith(RobolectricTestRunner.class)
public class ManuTitleCitationSearchResultActivityTest {

    /**
     * Kept so the refine test can drive the lifecycle (pause, stop, restart, resume) of the same
     * activity.
     */
    private ActivityController<ManuTitleCitationSearchResultActivity> controller;
    private ManuTitleCitationSearchResultActivity activity;
    /**
     * Reassigned by every open; the click helpers compare the identity of its adapter, not its
     * contents.
     */
    private RecyclerView list;

    /** Starts the screen with the extras SearchFragment puts, and waits for the first answer. */
    private void open(String title, String query) {
        // An empty jurisdiction is what every open uses except the one-page Supreme Court check.
        open(title, query, "");
    }

    private void open(String title, String query, String juri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManuTitleCitationSearchResultActivity.class);
        intent.putExtra("queryText", query);
        intent.putExtra("startDate", "Pre 1950");
        intent.putExtra("reqRecordCount", "100");
        intent.putExtra("endDate", "Current");
        intent.putExtra("sortBy", "manurank");
        intent.putExtra("selectedJuri", juri);
        intent.putExtra("searchTitle", title);
        intent.putExtra("totalRecord", "100");
        // setup() runs create through resume, so the screen has already sent its request when this
        // returns; the answer arrives later, which is why open waits.
        controller = Robolectric.buildActivity(ManuTitleCitationSearchResultActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.rv_search_manu_title);
        // Either condition ends the wait, so an empty or refused answer that leaves no adapter
        // does not hang the test.
        TestSupport.waitUntil(() -> list.getAdapter() != null
                || activity.findViewById(R.id.tv_no_search_found).getVisibility() == View.VISIBLE);
    }

    /** Clicks a paging or refine button and waits for the new adapter the answer sets. */
    private void clickAndWait(int id) {
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.findViewById(id).performClick();
        TestSupport.waitUntil(() -> list.getAdapter() != before);
    }

    /** A click that must neither page nor send a request. */
    private void assertStaysAfterClick(int id, String page) {
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.findViewById(id).performClick();
        // Runs everything the click posted to the main looper, so a request it started would
        // already have shown its dialog by the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The "Searching..." dialog would show again for a new request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page, text(R.id.tv_result_page));
        assertSame(before, list.getAdapter());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nextAndPrevPageThroughManuResults() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "tb-paging");
        open("Manu Search", "contract");
        // The header gives the total and the list holds one page of 10: 17 results become 10 rows
        // here and 7 on the next page, labelled "11 - 17".
        assertEquals("17 Results", text(R.id.tv_search_result_header));
        assertEquals(10, list.getAdapter().getItemCount());

        clickAndWait(R.id.tv_btn_next);
        assertEquals("11 - 17 Results", text(R.id.tv_result_page));
        assertEquals(7, list.getAdapter().getItemCount());
        // Last page: Next does nothing more.
        assertStaysAfterClick(R.id.tv_btn_next, "11 - 17 Results");

        clickAndWait(R.id.tv_btn_prev);
        assertEquals("1 - 10 Results", text(R.id.tv_result_page));
        assertEquals(10, list.getAdapter().getItemCount());
        // On the first page Prev is likewise a no-op.
        assertStaysAfterClick(R.id.tv_btn_prev, "1 - 10 Results");

        // Exactly one full page (the ten Supreme Court titles) offers no Next.
        open("Title Search", "v.", "SC");
        // With exactly 10 results, the header count and the page label agree on one page, and the
        // Next button is hidden rather than merely ignored.
        assertEquals("10 Results", text(R.id.tv_search_result_header));
        assertEquals("1 - 10 Results", text(R.id.tv_result_page));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_btn_next).getVisibility());
    }

    @Test
    public void refineNarrowsTitleResults() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "tb-refine");
        open("Title Search", "state");
        assertEquals("14 Results", text(R.id.tv_search_result_header));

        // An empty refine box only raises a toast; no request is sent, so there is no wait.
        activity.findViewById(R.id.tv_btn_refine).performClick();
        assertEquals("Please enter refine phrase!", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_search_box2)).setText("kerala");
        clickAndWait(R.id.tv_btn_refine);
        assertEquals("4 Results", text(R.id.tv_search_result_header));
        assertEquals(4, list.getAdapter().getItemCount());
        // The query line repeats the base query and appends the refine phrase, each with two
        // leading spaces.
        assertEquals("  Query:state  Refine:kerala", text(R.id.tv_query_text));

        // Away to another screen and back: the next refinement still narrows the refined list.
        controller.pause().stop().restart().resume();
        ((EditText) activity.findViewById(R.id.et_search_box2)).setText("of");
        clickAndWait(R.id.tv_btn_refine);
        // The second phrase is chained after the first with ">>", and the total stays at 4, so the
        // refinement ran on the already refined set even after the restart.
        assertEquals("  Query:state  Refine:kerala >>of", text(R.id.tv_query_text));
        assertEquals("4 Results", text(R.id.tv_search_result_header));
    }

    @Test
    public void emptyResultAndRefusedSession() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "tb-empty");
        open("Manu Search", "qwertyuiop");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_search_found).getVisibility());
        // With no results the header drops the count and shows the bare word.
        assertEquals("Results", text(R.id.tv_search_result_header));

        // A secret key the server doesn't know: it answers "Session expired".
        PrefsUtils.setSecretKey(RuntimeEnvironment.getApplication(), "0123456789abcdef0123456789abcdef");
        // The same signed-in account is reused, but with the replaced key, so only the key differs
        // from the earlier successful searches.
        open("Manu Search", "contract");
        // The "Searching..." progress dialog may still be the latest one, so the wait lasts until
        // the error AlertDialog replaces it.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Something went wrong, please try again!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After a refused request the screen also falls back to the no-result view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_search_found).getVisibility());
    }
}
