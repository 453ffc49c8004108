/*
 * Sets each option on the settings page through its own widgets, saves, then opens the screens
 * that read those settings and checks the effect. The options are result page size, history page
 * size, excerpts in result rows, and document font size and zoom. Document settings are read back
 * from the WebView, with RenderedWebViewShadow installed for every test in the class. A document
 * is opened once before the change and once after, so the defaults and the saved values can be
 * compared.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.DocumentDetailsActivity;
import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.Activity.ManuTitleCitationSearchResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.RenderedWebViewShadow;
import com.alberix.ManupatraAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the settings page, and each setting where the screens read it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RenderedWebViewShadow.class)
public class SettingsFragmentTest {
    /**
     * Serves as the context for intents and for the settings the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home, then the bottom bar's settings item. */
    private HomeActivity openSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_settings).performClick();
        // Idling the main looper lets the fragment switch finish so the spinners exist before
        // choose() looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Selects the spinner item equal to value. An option that is not offered fails with an
     * AssertionError instead of silently leaving the old selection.
     */
    private static void choose(HomeActivity home, int spinner, String value) {
        Spinner view = home.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (value.equals(view.getItemAtPosition(i))) {
                view.setSelection(i);
                return;
            }
        }
        throw new AssertionError(value + " not offered");
    }

    /** Starts the result screen with the extras and counts the results on its first page. */
    private int resultsShown(Intent extras) {
        // A fresh activity on each call, so it reads the settings as they stand at creation.
        ManuTitleCitationSearchResultActivity results = Robolectric.buildActivity(
                ManuTitleCitationSearchResultActivity.class, extras).setup().get();
        RecyclerView list = results.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list.getAdapter().getItemCount();
    }

    /**
     * Each call builds a new document screen, so the WebView settings reflect the preferences
     * saved at that moment.
     */
    private WebSettings openDocument() {
        Intent doc = new Intent(app, DocumentDetailsActivity.class)
                .putExtra("docUrl", "/judgments/sc/2015/0012.htm").putExtra("docTitle", "Ramesh Traders");
        WebView webView = Robolectric.buildActivity(DocumentDetailsActivity.class, doc).setup().get()
                .findViewById(R.id.webview_doc);
        return webView.getSettings();
    }

    @Test
    public void savedSettingsAreUsedBySearchesAndDocuments() throws Exception {
        TestSupport.signIn(app, "te_settings");
        // Before any change: the default font size, no zoom controls.
        assertEquals(14, openDocument().getDefaultFontSize());
        assertFalse(openDocument().getBuiltInZoomControls());

        HomeActivity home = openSettings();
        choose(home, R.id.sp_result_per_page, "20");
        choose(home, R.id.sp_history_result, "10");
        choose(home, R.id.sp_font_size, "18");
        // A click toggles each check box; the assertions below expect both excerpts and zoom to
        // end up on.
        home.findViewById(R.id.cb_excerpts).performClick();
        home.findViewById(R.id.cb_zoom).performClick();
        // Nothing is applied until Save is pressed, which the toast confirms.
        home.findViewById(R.id.tv_btn_save).performClick();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());

        // A Manu search as the search form starts it: 17 hits fit on one page of 20, with excerpts.
        Intent manu = new Intent(app, ManuTitleCitationSearchResultActivity.class)
                .putExtra("queryText", "contract").putExtra("startDate", "Pre 1950").putExtra("endDate", "Current")
                .putExtra("reqRecordCount", "100").putExtra("totalRecord", "100").putExtra("sortBy", "manurank")
                .putExtra("selectedJuri", "").putExtra("searchTitle", "Manu Search");
        ManuTitleCitationSearchResultActivity results = Robolectric.buildActivity(
                ManuTitleCitationSearchResultActivity.class, manu).setup().get();
        RecyclerView list = results.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // All 17 hits fit on one page of 20, where the default of 10 would show only 10.
        assertEquals(17, list.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        TextView excerpt = list.getChildAt(0).findViewById(R.id.tv_search_content);
        // The message argument shows the actual excerpt if the check fails.
        assertTrue(excerpt.getText().toString(), excerpt.getText().toString().toLowerCase().contains("contract"));

        // A citation search re-run from history pages by the history setting (11 hits, 10 shown).
        Intent fromHistory = new Intent(app, ManuTitleCitationSearchResultActivity.class)
                .putExtra("displayAs", "historyResult").putExtra("searchTitle", "Citation Search")
                .putExtra("publisher", "LXR").putExtra("volume", "").putExtra("selectedPageNo", "")
                .putExtra("selectedCourt", "").putExtra("selectedYear", "2015");
        // The history page size of 10 applies here, not the 20 chosen for results per page.
        assertEquals(10, resultsShown(fromHistory));

        // A document opens at font size 18 with zoom controls.
        WebSettings settings = openDocument();
        // The chosen size becomes both the default and the minimum font size.
        assertEquals(18, settings.getDefaultFontSize());
        assertEquals(18, settings.getMinimumFontSize());
        assertTrue(settings.getBuiltInZoomControls());
    }
}
