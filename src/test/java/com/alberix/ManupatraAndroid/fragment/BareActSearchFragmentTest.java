/*
 * Drives the bare-act search form in HomeActivity against the BackendServer. Each test signs in
 * its own user, opens the search card and types a phrase. clickAndWait makes an asynchronous
 * search blocking by waiting for its progress dialog to close, so every assertion after it sees
 * the finished reply. The cases are an empty phrase, paging through 18 hits ten at a time, opening
 * a row, an empty page-size preference, no hits, and a refused session.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bare-act free-text search from Home's card: paging, a result opening its section, empty and refused. */
@RunWith(RobolectricTestRunner.class)
public class BareActSearchFragmentTest {

    /**
     * Set by open, which each test calls after signing in so the screen starts with that user's
     * session.
     */
    private HomeActivity home;
    private RecyclerView list;

    /** Home -> Search Bare Acts. */
    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_search_ba).performClick();
        // Idling runs whatever the click posted to the main looper, so the result list can be
        // found afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        list = home.findViewById(R.id.rv_search_manu_title);
    }

    /** Clicks the button and waits until the answer has hidden the "Searching..." dialog. */
    private void clickAndWait(int id) {
        home.findViewById(id).performClick();
        // This relies on the click having shown a dialog before returning; the wait ends once the
        // latest dialog is no longer showing.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void search(String phrase) {
        ((EditText) home.findViewById(R.id.et_search_box2)).setText(phrase);
        clickAndWait(R.id.tv_btn_refine);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void searchPagesAndOpensASection() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "tb-ba");
        open();
        // With the box still empty, the button only shows a toast.
        home.findViewById(R.id.tv_btn_refine).performClick();
        assertEquals("Please enter some search phrase!", ShadowToast.getTextOfLatestToast());

        search("government");
        // There are 18 hits at ten a page, so page one shows items 1 to 10; the bottom navigation
        // is hidden while results are on screen.
        assertEquals("18 Results", text(R.id.tv_search_result_header));
        assertEquals("1 - 10 Results", text(R.id.tv_result_page));
        assertEquals("government", text(R.id.tv_query_text));
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.navigation).getVisibility());

        clickAndWait(R.id.tv_btn_next);
        // Page two holds items 11 to 18, which is 18 - 10 = 8 rows.
        assertEquals("11 - 18 Results", text(R.id.tv_result_page));
        assertEquals(8, list.getAdapter().getItemCount());
        // Last page: Next is switched off.
        assertFalse(home.findViewById(R.id.tv_btn_next).hasOnClickListeners());

        clickAndWait(R.id.tv_btn_prev);
        assertEquals("1 - 10 Results", text(R.id.tv_result_page));
        assertEquals(10, list.getAdapter().getItemCount());
        // On the first page, Prev likewise has no listener.
        assertFalse(home.findViewById(R.id.tv_btn_prev).hasOnClickListeners());

        // RecyclerView creates child rows only after layout, so the list is sized by hand before
        // getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        row.performClick();
        // Robolectric records the started intent instead of launching the activity.
        Intent doc = shadowOf(home).getNextStartedActivity();
        assertEquals(DocumentDetailsActivity.class.getName(), doc.getComponent().getClassName());
        // The row's section: "<CompDesc>: <CompVal> <Title>", opened by its 4-digit section id.
        String shown = ((TextView) row.findViewById(R.id.tv_search_content)).getText().toString();
        assertTrue(shown.endsWith(" " + doc.getStringExtra("docTitle")));
        assertTrue(doc.getStringExtra("compId").matches("\\d{4}"));
        assertEquals("government", doc.getStringExtra("searchText"));
    }

    @Test
    public void anEmptyPageSizeSettingPagesByTen() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "tb-ba-nosize");
        // Set after signIn and before open, so the screen reads this value when it builds its
        // first request; the assertions expect the same 10 + 8 split.
        PrefsUtils.setResultPerPage(RuntimeEnvironment.getApplication(), "");
        open();
        search("government");
        assertEquals("1 - 10 Results", text(R.id.tv_result_page));
        clickAndWait(R.id.tv_btn_next);
        assertEquals("11 - 18 Results", text(R.id.tv_result_page));
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void noMatchAndRefusedSession() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "tb-ba-none");
        open();
        search("qwertyuiop");
        // With no hits, the no-result text replaces the list and the bottom navigation comes back.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_search_found).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigation).getVisibility());

        // A secret key the server doesn't know: it answers "Session expired".
        PrefsUtils.setSecretKey(RuntimeEnvironment.getApplication(), "0123456789abcdef0123456789abcdef");
        search("government");
        // The refused session gives only the generic toast, and the no-result view stays visible.
        assertEquals("There is something wrong!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_search_found).getVisibility());
    }
}
