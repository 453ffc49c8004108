/*
 * Drives the citation form in HomeActivity's case-law section against the BackendServer and checks
 * the results screen it launches. openForm signs in, navigates with two clicks and waits until
 * both spinners hold the server's lists. search fills in and submits the form and returns the
 * recorded intent. openResults turns that intent into a ManuTitleCitationSearchResultActivity and
 * waits for it to settle. The cases are required fields, paging through eleven results, a full
 * citation opening its judgment, and a no-match message.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.DocumentDetailsActivity;
import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.Activity.ManuTitleCitationSearchResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Citation search from Home's case-law card: the form's lists and checks, and the paged results. */
@RunWith(RobolectricTestRunner.class)
public class CitationSearchFragmentTest {

    /**
     * Set by openForm; each test starts with its own signed-in user.
     */
    private HomeActivity home;

    /** Home -> Case Law Search -> Citation Search; waits for courts and publishers from the server. */
    private void openForm(String user) throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), user);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_search_caselaw).performClick();
        // Each click is followed by idling so the posted screen change runs before the next view
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.card_citation_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner courts = home.findViewById(R.id.spinner_court);
        Spinner publishers = home.findViewById(R.id.spinner_publish);
        // The placeholder plus 7 courts and 4 publishers.
        TestSupport.waitUntil(() -> courts.getCount() == 8 && publishers.getCount() == 5);
    }

    /** Fills the form, presses Search and returns the intent it started, or null. */
    private Intent search(String year, int publisher, int court, String volume, String page) {
        ((EditText) home.findViewById(R.id.et_year)).setText(year);
        ((EditText) home.findViewById(R.id.et_vol)).setText(volume);
        ((EditText) home.findViewById(R.id.et_page_no)).setText(page);
        ((Spinner) home.findViewById(R.id.spinner_publish)).setSelection(publisher);
        ((Spinner) home.findViewById(R.id.spinner_court)).setSelection(court);
        // Idling lets any posted selection callbacks run, so the form sees the chosen publisher
        // and court before Search is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tv_btn_search).performClick();
        // Returns null when the form's checks stop the search, since no activity was started.
        return shadowOf(home).getNextStartedActivity();
    }

    private static ManuTitleCitationSearchResultActivity openResults(Intent intent) {
        ShadowToast.reset(); // the form's own toasts are not this search's answer
        ManuTitleCitationSearchResultActivity results =
                Robolectric.buildActivity(ManuTitleCitationSearchResultActivity.class, intent).setup().get();
        // A toast also ends the wait, so a search that only reports a message does not time out.
        TestSupport.waitUntil(() -> ((RecyclerView) results.findViewById(R.id.rv_search_manu_title)).getAdapter() != null
                || ShadowToast.getTextOfLatestToast() != null);
        return results;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void publisherAndYearGivePagedResults() throws Exception {
        openForm("tb-cit");
        // Position 0 is the placeholder, so the first real publisher and court are at position 1.
        assertEquals("LXR", ((Spinner) home.findViewById(R.id.spinner_publish)).getItemAtPosition(1));
        assertEquals("Supreme Court", ((Spinner) home.findViewById(R.id.spinner_court)).getItemAtPosition(1));

        // Year and publisher are required.
        assertNull(search("", 1, 0, "", ""));
        // Year is checked before publisher, and both toast texts begin with a space.
        assertEquals(" Year shouldn't be empty!", ShadowToast.getTextOfLatestToast());
        // Publisher 0 is the placeholder and counts as no selection.
        assertNull(search("2015", 0, 0, "", ""));
        assertEquals(" Please select a publisher!", ShadowToast.getTextOfLatestToast());

        // Year 2015 with publisher 1 and no court gives 11 hits, ten of them on the first page.
        ManuTitleCitationSearchResultActivity results = openResults(search("2015", 1, 0, "", ""));
        RecyclerView list = results.findViewById(R.id.rv_search_manu_title);
        assertEquals("11 Results", text(results, R.id.tv_search_result_header));
        assertEquals(10, list.getAdapter().getItemCount());

        // The next page installs a new adapter, so waiting for a different instance shows that its
        // reply has arrived.
        RecyclerView.Adapter<?> first = list.getAdapter();
        results.findViewById(R.id.tv_btn_next).performClick();
        TestSupport.waitUntil(() -> list.getAdapter() != first);
        // Page two holds only the eleventh result, so it reads 11 - 11.
        assertEquals("11 - 11 Results", text(results, R.id.tv_result_page));
        assertEquals(1, list.getAdapter().getItemCount());

        // A page size that the eleven results fill exactly offers no Next.
        PrefsUtils.setResultPerPage(home, "11");
        ManuTitleCitationSearchResultActivity full = openResults(search("2015", 1, 0, "", ""));
        assertEquals("1 - 11 Results", text(full, R.id.tv_result_page));
        assertEquals(View.GONE, full.findViewById(R.id.tv_btn_next).getVisibility());
    }

    @Test
    public void fullCitationFindsOneJudgmentThatOpens() throws Exception {
        openForm("tb-cit-one");
        // Adding court 1, volume 3 and page 45 narrows 2015 down to a single result.
        ManuTitleCitationSearchResultActivity results = openResults(search("2015", 1, 1, "3", "45"));
        RecyclerView list = results.findViewById(R.id.rv_search_manu_title);
        assertEquals("1 Result", text(results, R.id.tv_search_result_header));
        assertEquals(View.GONE, results.findViewById(R.id.tv_btn_next).getVisibility());

        // The list is sized by hand so its first row exists for getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("National Insurance Agency v. Prakash Motors",
                ((TextView) row.findViewById(R.id.tv_search_title)).getText().toString());
        row.performClick();
        Intent doc = shadowOf(results).getNextStartedActivity();
        assertEquals(DocumentDetailsActivity.class.getName(), doc.getComponent().getClassName());
        // The judgment opens by its citation id in the manuId extra.
        assertEquals("MANU/SC/0078/2015", doc.getStringExtra("manuId"));
    }

    @Test
    public void noMatchingCitationShowsTheServersMessage() throws Exception {
        openForm("tb-cit-none");
        ManuTitleCitationSearchResultActivity results = openResults(search("1901", 2, 0, "", ""));
        // The toast carries the reply's own message, and the no-result view is shown.
        assertEquals("No matching citation found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, results.findViewById(R.id.tv_no_search_found).getVisibility());
    }
}
