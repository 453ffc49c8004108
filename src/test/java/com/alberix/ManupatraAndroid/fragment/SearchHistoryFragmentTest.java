/*
 * Runs real searches through ApiService to fill a signed-in user's search history, then opens the
 * history screen for one category and checks the rows it lists and the screen each tapped row
 * starts. Categories follow the searchCat extra: 1 is case law (Manu and title searches), 2 is
 * citation and 3 is bare act. Each tapped row's intent is taken from the shadow's started-activity
 * queue and used to build the result screen, so every hop in the chain is driven by hand. The
 * paging checks depend on the fixed hit counts the backend returns for these queries: 17, 7, 11
 * and 18.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.BAHistoryResultActivity;
import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.Activity.ManuTitleCitationSearchResultActivity;
import com.alberix.ManupatraAndroid.Activity.SearchHistoryResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.alberix.ManupatraAndroid.fragment.BrowseBaFragmentTest.clickOffline;
import static com.alberix.ManupatraAndroid.fragment.BrowseBaFragmentTest.row;
import static com.alberix.ManupatraAndroid.fragment.BrowseBaFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the three search-history lists and re-running an entry. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryFragmentTest {

    /**
     * The Robolectric application, used for preferences and for building intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used only to seed history: each search call here is recorded as a history entry before any
     * screen opens.
     */
    private final ApiService api = new ApiService();

    @Test
    public void caseLawHistoryReRunsManuAndTitleSearches() throws Exception {
        // Signing in comes first because request() reads the secret key and guid from preferences.
        TestSupport.signIn(context, "history-caselaw");
        // A Manu search with an empty jurisdiction is listed under its plain query text.
        api.manuSearch(request("query", "contract", "Juridiction", ""));
        // A title search with the HC court group; the history shows it as "Appres=state", above
        // the Manu search because it is newer.
        api.legalSearch(request("query", "state", "Juridiction", "HC"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The bottom bar's history item shows the tabs asynchronously, so the test waits for the
        // Manu tab to exist before clicking it.
        home.findViewById(R.id.navigation_history).performClick();
        TestSupport.waitUntil(() -> home.findViewById(R.id.tv_manu_tab) != null);
        home.findViewById(R.id.tv_manu_tab).performClick();
        // The tab starts a separate activity instead of showing the list in place; its category
        // arrives as an int extra.
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchHistoryResultActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(1, tab.getIntExtra("searchCat", 0));

        // Building from the captured intent gives the history screen exactly the extras the tab
        // sent.
        SearchHistoryResultActivity history = Robolectric.buildActivity(SearchHistoryResultActivity.class, tab).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_search_result);
        // The adapter is attached only after the history request returns, so a null adapter means
        // the load is still running.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // newest first; a title search is kept as "Appres=<text>"
        assertEquals(List.of("Appres=state", "contract"), texts(list, R.id.tv_search_title));

        // Row 1 is the older entry, the "contract" Manu search.
        row(list, 1).performClick();
        Intent manu = shadowOf(history).getNextStartedActivity();
        assertEquals(BAHistoryResultActivity.class.getName(), manu.getComponent().getClassName());
        // The result screen receives the category as the String "1", not the int the tab used.
        assertEquals("1", manu.getStringExtra("searchCat"));
        BAHistoryResultActivity manuResults = Robolectric.buildActivity(BAHistoryResultActivity.class, manu).setup().get();
        RecyclerView manuList = manuResults.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> manuList.getAdapter() != null);
        // With 17 hits and the default page of 10, the header gives the total while the page label
        // covers only rows 1 to 10.
        assertEquals("17 Results", text(manuResults, R.id.tv_search_result_header));
        assertEquals("1 - 10 Results", text(manuResults, R.id.tv_result_page));
        assertEquals(10, manuList.getAdapter().getItemCount());
        manuResults.findViewById(R.id.tv_btn_next).performClick();
        // The second page holds 17 - 10 = 7 rows; waiting on that count covers the asynchronous
        // page load before the label is checked.
        TestSupport.waitUntil(() -> manuList.getAdapter().getItemCount() == 7);
        assertEquals("11 - 17 Results", text(manuResults, R.id.tv_result_page));

        // the title search runs again with its text and its court group (7 of the 14 titles)
        row(list, 0).performClick();
        // The rerun sends category "4" and the bare text "state", with the "Appres=" prefix
        // removed.
        Intent title = shadowOf(history).getNextStartedActivity();
        assertEquals("4", title.getStringExtra("searchCat"));
        assertEquals("state", title.getStringExtra("queryText"));
        BAHistoryResultActivity titleResults = Robolectric.buildActivity(BAHistoryResultActivity.class, title).setup().get();
        RecyclerView titleList = titleResults.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> titleList.getAdapter() != null);
        // All 7 hits fit on one page, so the header and the row count agree.
        assertEquals("7 Results", text(titleResults, R.id.tv_search_result_header));
        assertEquals(7, titleList.getAdapter().getItemCount());

        // The history list keeps both entries, and they still open.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        // getNextStartedActivity removes the intent it returns, so this reads only the intent
        // started by the click above.
        assertEquals("1", shadowOf(history).getNextStartedActivity().getStringExtra("searchCat"));
    }

    @Test
    public void citationHistoryShowsEntriesWithoutEmptyFieldsAndReRunsThem() throws Exception {
        // A separate sign-in name for each test keeps its entries apart from the other tests'
        // entries.
        TestSupport.signIn(context, "history-citation");
        // A full citation with every field set.
        api.citationSearch(request("stPublisher", "LXR", "stYear", "2015", "stVolumeNo", "3", "stPageNo", "45", "stCourt", "SC"));
        // The same publisher and year, with volume, page and court left empty.
        api.citationSearch(request("stPublisher", "LXR", "stYear", "2015", "stVolumeNo", "", "stPageNo", "", "stCourt", ""));
        SearchHistoryResultActivity history = historyScreen(2);
        RecyclerView list = history.findViewById(R.id.rv_search_result);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // Empty fields are dropped from the comma-joined title, so the sparse entry reads
        // "LXR,2015" rather than "LXR,2015,,,". Newest comes first.
        assertEquals(List.of("LXR,2015", "LXR,2015,3,45,SC"), texts(list, R.id.tv_search_title));

        row(list, 1).performClick();
        Intent full = shadowOf(history).getNextStartedActivity();
        // Citation reruns open the title and citation result screen, not BAHistoryResultActivity.
        assertEquals(ManuTitleCitationSearchResultActivity.class.getName(), full.getComponent().getClassName());
        ManuTitleCitationSearchResultActivity one = Robolectric.buildActivity(ManuTitleCitationSearchResultActivity.class, full).setup().get();
        RecyclerView oneList = one.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> oneList.getAdapter() != null);
        // A full citation matches exactly one judgment, and the header uses the singular "Result".
        assertEquals("1 Result", text(one, R.id.tv_search_result_header));
        assertEquals("National Insurance Agency v. Prakash Motors",
                ((TextView) row(oneList, 0).findViewById(R.id.tv_search_title)).getText().toString());

        // publisher and year alone, paged by the history's page size
        PrefsUtils.setResultPerPage(context, "20");
        row(list, 0).performClick();
        Intent yearOnly = shadowOf(history).getNextStartedActivity();
        // Fields left empty travel as empty strings, not as missing extras.
        assertEquals("", yearOnly.getStringExtra("volume"));
        assertEquals("", yearOnly.getStringExtra("selectedCourt"));
        ManuTitleCitationSearchResultActivity all = Robolectric.buildActivity(ManuTitleCitationSearchResultActivity.class, yearOnly).setup().get();
        RecyclerView allList = all.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> allList.getAdapter() != null);
        assertEquals("11 Results", text(all, R.id.tv_search_result_header));
        // Only 10 of the 11 hits appear even though 20 was set just above, so this rerun ignores
        // the general results-per-page value.
        assertEquals("1 - 10 Results", text(all, R.id.tv_result_page));
        assertEquals(10, allList.getAdapter().getItemCount());
    }

    @Test
    public void bareActHistoryReRunsAndPagesBackAndForth() throws Exception {
        TestSupport.signIn(context, "history-bareact");
        // The page number and page size in the seed request are not kept: the history row shows
        // only the search text.
        api.baFreeTextSearch(request("stSearchText", "government", "pgno", "1", "pgSize", "10"));
        SearchHistoryResultActivity history = historyScreen(3);
        RecyclerView list = history.findViewById(R.id.rv_search_result);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("government"), texts(list, R.id.tv_search_title));

        // an empty page-size setting: ten a page
        PrefsUtils.setResultPerPage(context, "");
        // The page-size value set to "" just above must not break the rerun.
        row(list, 0).performClick();
        Intent rerun = shadowOf(history).getNextStartedActivity();
        assertEquals("3", rerun.getStringExtra("searchCat"));
        BAHistoryResultActivity results = Robolectric.buildActivity(BAHistoryResultActivity.class, rerun).setup().get();
        RecyclerView resultList = results.findViewById(R.id.rv_search_manu_title);
        TestSupport.waitUntil(() -> resultList.getAdapter() != null);
        // 18 hits at ten a page give 10 rows now and 8 on the second page.
        assertEquals("18 Results", text(results, R.id.tv_search_result_header));
        assertEquals(10, resultList.getAdapter().getItemCount());
        TextView prev = results.findViewById(R.id.tv_btn_prev);
        // On the first page Prev has no listener, so there is no way to go below page 1.
        assertFalse(prev.hasOnClickListeners());
        // offline, Next stays where it is
        clickOffline(results.findViewById(R.id.tv_btn_next));
        // An unchanged label shows that the offline click did not advance the page.
        assertEquals("1 - 10 Results", text(results, R.id.tv_result_page));

        results.findViewById(R.id.tv_btn_next).performClick();
        // 18 - 10 = 8 rows on page two; the wait covers the asynchronous fetch.
        TestSupport.waitUntil(() -> resultList.getAdapter().getItemCount() == 8);
        assertEquals("11 - 18 Results", text(results, R.id.tv_result_page));
        prev.performClick();
        TestSupport.waitUntil(() -> resultList.getAdapter().getItemCount() == 10);
        assertEquals("1 - 10 Results", text(results, R.id.tv_result_page));
        // Back on page 1, Prev loses its listener again.
        assertFalse(prev.hasOnClickListeners());
    }

    @Test
    public void screenLeftWhileLoadingLeavesNoLoaderBehind() throws Exception {
        TestSupport.signIn(context, "history-rotated");
        api.baFreeTextSearch(request("stSearchText", "government", "pgno", "1", "pgSize", "10"));
        // each history request stays in flight until the test lets it run
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Category 3 is opened directly, holding the one seeded bare-act entry.
        ActivityController<SearchHistoryResultActivity> screen = Robolectric.buildActivity(SearchHistoryResultActivity.class,
                new Intent(context, SearchHistoryResultActivity.class).putExtra("searchCat", 3)).setup();
        // recreated (rotation)
        Dialog loader = ShadowDialog.getLatestDialog();
        screen.recreate();
        assertFalse(loader.isShowing());
        // away and back: the resume loads again
        loader = ShadowDialog.getLatestDialog();
        screen.pause().resume();
        // Runs every queued request, then drains the main looper so their results are delivered
        // before the dialogs are checked.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loader.isShowing());
        // The newest dialog, the one shown on resume, must also be closed once loading ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = screen.get().findViewById(R.id.rv_search_result);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("government"), texts(list, R.id.tv_search_title));
    }

    @Test
    public void emptyHistoriesSayNoDataAvailable() throws Exception {
        TestSupport.signIn(context, "history-empty");
        // Categories 1 to 3 all use the same empty history for this sign-in.
        for (int category = 1; category <= 3; category++) {
            // Reset so a toast from the previous category cannot satisfy the wait below.
            ShadowToast.reset();
            SearchHistoryResultActivity history = historyScreen(category);
            TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("No data available", ShadowToast.getTextOfLatestToast());
            // With no entries, no adapter is ever attached.
            assertNull(((RecyclerView) history.findViewById(R.id.rv_search_result)).getAdapter());
        }
    }

    /**
     * Opens the history screen directly with the same int extra the home tab sends, skipping
     * navigation.
     */
    private SearchHistoryResultActivity historyScreen(int category) {
        return Robolectric.buildActivity(SearchHistoryResultActivity.class,
                new Intent(context, SearchHistoryResultActivity.class).putExtra("searchCat", category)).setup().get();
    }

    /** A signed-in request with the given name/value pairs, as the search screens send them. */
    private JSONObject request(String... pairs) throws Exception {
        // Every seeded request carries the session's key and guid first; a pair with the same name
        // would replace them, since put overwrites.
        JSONObject request = new JSONObject();
        request.put("Secretkey", PrefsUtils.getSecretKey(context));
        request.put("stGuid", PrefsUtils.getGuid(context));
        // Pairs are read two at a time, name at i and value at i + 1, so the argument count must
        // be even.
        for (int i = 0; i < pairs.length; i += 2) {
            request.put(pairs[i], pairs[i + 1]);
        }
        return request;
    }

    /**
     * Reads a TextView's current text by id from any activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
