/*
 * Exercises the Manu and Title search forms reached from Home's case-law card and the result
 * screen they start. openForm signs in, walks Home to the chosen card and waits until the court
 * and sort spinners each hold their four server-supplied entries. Each test then fills the form,
 * taps search, checks the extras on the started intent, and builds the result screen from that
 * same intent with openResults. pickDate goes through the real date-picker dialog, so the form's
 * own limits on each date are exercised.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.Activity.ManuTitleCitationSearchResultActivity;
import com.alberix.ManupatraAndroid.Adapter.SearchResultAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.ManuSearchData;
import com.alberix.ManupatraAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manu and Title search forms, reached from Home's case-law card, into their result screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /** Home -> Case Law Search -> the named card; waits for both spinners to fill from the server. */
    private HomeActivity openForm(String user, int card) throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_search_caselaw).performClick();
        // Each click replaces a fragment; idling the main looper after each lets the next view
        // exist before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner court = home.findViewById(R.id.spinner_court);
        Spinner sort = home.findViewById(R.id.spinner_sort_by);
        // Both spinners hold four entries once loaded; a smaller count means the server's lists
        // have not arrived yet.
        TestSupport.waitUntil(() -> court.getCount() == 4 && sort.getCount() == 4);
        return home;
    }

    /** Opens the result screen from the intent the form started and waits for its list. */
    private static ManuTitleCitationSearchResultActivity openResults(Intent intent) {
        ManuTitleCitationSearchResultActivity results =
                Robolectric.buildActivity(ManuTitleCitationSearchResultActivity.class, intent).setup().get();
        RecyclerView list = results.findViewById(R.id.rv_search_manu_title);
        // The adapter is set once the first page of results arrives.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return results;
    }

    /**
     * Opens a date picker by its row and picks the date (month from 0) with its OK button, as a
     * user can only where the date lies within the picker's range.
     */
    private static void pickDate(HomeActivity home, int row, int year, int month, int day) {
        home.findViewById(row).performClick();
        // Relies on the row click opening a DatePickerDialog as the latest dialog; the cast throws
        // otherwise.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue("no picker opened", picker.isShowing());
        // Noon keeps the instant well inside the chosen day when compared with the picker's
        // bounds; month 5, for example, is June, so the call (2015, 5, 30) checks 30 June 2015 at
        // 12:00 against min and max.
        long date = new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
        assertTrue("date outside the picker's range",
                picker.getDatePicker().getMinDate() <= date && date <= picker.getDatePicker().getMaxDate());
        // updateDate changes only the picker; the OK click is what fires the form's listener that
        // writes the date row and limits the other picker.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void manuSearchFromHomeShowsTheFirstPage() throws Exception {
        HomeActivity home = openForm("tb-manu", R.id.card_manu_search);
        assertEquals("Manu Search", text(home, R.id.tv_header_title));
        assertEquals("All Courts", ((Spinner) home.findViewById(R.id.spinner_court)).getSelectedItem());
        assertEquals("Relevance", ((Spinner) home.findViewById(R.id.spinner_sort_by)).getSelectedItem());

        ((EditText) home.findViewById(R.id.et_search_box)).setText("contract");
        home.findViewById(R.id.tv_btn_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ManuTitleCitationSearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("manurank", intent.getStringExtra("sortBy"));
        // "All Courts" is sent as an empty jurisdiction and "Relevance" as manurank.
        assertEquals("", intent.getStringExtra("selectedJuri"));

        ManuTitleCitationSearchResultActivity results = openResults(intent);
        // The server has 17 matches and a page holds 10, so the header shows the total while the
        // page label and adapter show only the first 10.
        assertEquals("17 Results", text(results, R.id.tv_search_result_header));
        assertEquals("1 - 10 Results", text(results, R.id.tv_result_page));
        assertEquals(10, ((RecyclerView) results.findViewById(R.id.rv_search_manu_title)).getAdapter().getItemCount());

        // A row reused for a result without an excerpt hides the excerpt shown before.
        ManuSearchData withExcerpt = new ManuSearchData(), withoutExcerpt = new ManuSearchData();
        withExcerpt.setExpt("breach of <b>contract</b>");
        withoutExcerpt.setExpt("");
        // A standalone adapter with two hand-built rows: one holder is created for the first and
        // then bound to the second, as recycling would do.
        SearchResultAdapter adapter = new SearchResultAdapter(results, new ArrayList<>(List.of(withExcerpt, withoutExcerpt)), "contract");
        SearchResultAdapter.SearchResultViewHolder holder = adapter.createViewHolder(results.findViewById(R.id.rv_search_manu_title), 0);
        TextView excerpt = holder.itemView.findViewById(R.id.tv_search_content);
        adapter.bindViewHolder(holder, 0);
        // The excerpt's HTML is rendered, so the bold tags do not appear in the text.
        assertEquals("breach of contract", excerpt.getText().toString());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, excerpt.getVisibility());

        // The form opened again starts with the last search's words.
        home.findViewById(R.id.ib_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.card_manu_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form is rebuilt but keeps the previous keyword in its box.
        assertEquals("contract", ((EditText) home.findViewById(R.id.et_search_box)).getText().toString());
    }

    @Test
    public void titleSearchSendsCourtSortFromDateAndCount() throws Exception {
        HomeActivity home = openForm("tb-title", R.id.card_title_search);
        assertEquals("Title Search", text(home, R.id.tv_header_title));

        // No keyword: a toast and nothing opens.
        home.findViewById(R.id.tv_btn_search).performClick();
        assertEquals("Please enter a search keyword!", ShadowToast.getTextOfLatestToast());
        // With no keyword the form only shows a toast; no intent is recorded.
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) home.findViewById(R.id.et_search_box)).setText(" state ");
        ((Spinner) home.findViewById(R.id.spinner_court)).setSelection(2);      // High Courts
        ((Spinner) home.findViewById(R.id.spinner_sort_by)).setSelection(1);    // Newest first
        // The to-date first; the from-date picker must still reach back before it.
        pickDate(home, R.id.rl_todate, 2015, 5, 30);
        pickDate(home, R.id.rl_fromdate, 2014, 0, 1);
        home.findViewById(R.id.tv_result500).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Month index 5 is shown as 06, in day.month.year form.
        assertEquals("30.06.2015", text(home, R.id.tv_todate));
        assertEquals("01.01.2014", text(home, R.id.tv_fromdate));

        home.findViewById(R.id.tv_btn_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The keyword is trimmed, so " state " is sent as "state".
        assertEquals("state", intent.getStringExtra("queryText"));
        assertEquals("HC", intent.getStringExtra("selectedJuri"));
        assertEquals("date_desc", intent.getStringExtra("sortBy"));
        assertEquals("01.01.2014", intent.getStringExtra("startDate"));
        assertEquals("30.06.2015", intent.getStringExtra("endDate"));
        // Tapping the 500 option sets the record count sent as totalRecord.
        assertEquals("500", intent.getStringExtra("totalRecord"));

        // Reset puts every filter back to its default.
        home.findViewById(R.id.tv_btn_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.et_search_box)).setText("state");
        home.findViewById(R.id.tv_btn_search).performClick();
        Intent reset = shadowOf(home).getNextStartedActivity();
        assertEquals("", reset.getStringExtra("selectedJuri"));
        assertEquals("manurank", reset.getStringExtra("sortBy"));
        // Reset's date defaults are sent as labels rather than dates, with the record count back
        // at 100.
        assertEquals("Pre 1950", reset.getStringExtra("startDate"));
        assertEquals("Current", reset.getStringExtra("endDate"));
        assertEquals("100", reset.getStringExtra("totalRecord"));
        // After Reset either date can be picked first again.
        pickDate(home, R.id.rl_todate, 2016, 0, 31);
        home.findViewById(R.id.tv_btn_reset).performClick();
        // pickDate asserts the date is in range, so this 1990 pick fails if Reset left the
        // from-picker limited by the 2016 to-date picked before it.
        pickDate(home, R.id.rl_fromdate, 1990, 0, 1);

        // Results are built from the first intent, not the reset one, so they answer the High
        // Court, newest-first, 2014 to 2015 query.
        ManuTitleCitationSearchResultActivity results = openResults(intent);
        assertEquals("2 Results", text(results, R.id.tv_search_result_header));
        assertEquals("1 - 2 Results", text(results, R.id.tv_result_page));
        RecyclerView list = results.findViewById(R.id.rv_search_manu_title);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the High Court judgment of 14.04.2015 before that of 29.01.2015.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Metro Foods Pvt. Ltd. v. State (NCT of Delhi)",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_search_title)).getText().toString());
    }
}
