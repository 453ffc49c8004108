/*
 * Robolectric tests that open DocumentDetailsActivity with the same extras each calling screen
 * uses, then check what reaches the WebView. They cover the title, the page HTML with search words
 * wrapped in a highlight span, link handling inside the page, back navigation and the online save.
 * Each test signs in under its own user name. It then waits with TestSupport.waitUntil for the
 * screen's background loading to finish before asserting. DocumentPrintEmailTest also calls shown.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: reading a document in DocumentDetailsActivity, opened the ways the app's screens open it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetailsReadingTest {
    /**
     * The judgment path used as docId and docUrl; after the second back step it is also the path
     * expected in the saved list.
     */
    public static final String PATH = "/judgments/sc/2015/0012.htm";
    /**
     * Opening tag that the screen wraps around each highlighted search word; expected HTML is
     * built as MARK, the word, then </span>.
     */
    static final String MARK = "<span style=\"font-weight:bold;color:black;background-color:#FFFF00\">";

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The extras a Manu/Title search result puts (SearchResultAdapter, mode 1). */
    public static Intent byUrl(String path, String title, String searchText) {
        // docId and docUrl both carry the path, and isParent false hides the judgments icon.
        return new Intent(context(), DocumentDetailsActivity.class).putExtra("docId", path).putExtra("docUrl", path)
                .putExtra("docTitle", title).putExtra("searchText", searchText).putExtra("isParent", false);
    }

    /** Starts the screen and waits until the document's page is in the WebView. */
    public static DocumentDetailsActivity open(Intent intent, String textOnPage) {
        // setup drives the activity through create, start, resume and visible, which starts the
        // document load. The wait then polls until the given text appears in the last HTML handed
        // to the WebView.
        DocumentDetailsActivity activity = Robolectric.buildActivity(DocumentDetailsActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> shown(activity).contains(textOnPage));
        return activity;
    }

    /** The HTML last handed to the WebView with loadData (base64, as the app sends it). */
    public static String shown(android.app.Activity activity) {
        ShadowWebView.LoadData data = shadowOf((WebView) activity.findViewById(R.id.webview_doc)).getLastLoadData();
        // ShadowWebView keeps only the last loadData call. The screen passes base64, so the data
        // is decoded back to UTF-8 text. Before any load the result is the empty string, so a
        // contains check in waitUntil simply fails and retries.
        return data == null ? "" : new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String title(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_doc_title)).getText().toString();
    }

    /** Taps a link to an outside page: the screen takes it, and nothing new is loaded. */
    public static void assertOutsideLinkLoadsNothing(WebView web) {
        ShadowWebView.LoadData before = shadowOf(web).getLastLoadData();
        // True means the screen took the URL itself, so the WebView is not asked to navigate
        // there.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/help.html"));
        TestSupport.awaitAsyncTasks();
        // assertSame, not equals: the very same recorded LoadData object proves no loadData call
        // happened after the tap, not even one with equal content.
        assertSame(before, shadowOf(web).getLastLoadData());
    }

    /** Share icon, then the bottom sheet's online-save icon; waits for the answer's toast. */
    public static void saveOnline(DocumentDetailsActivity activity) {
        // Reset first, so the wait below sees only the toast raised by this save, not one left
        // from earlier.
        ShadowToast.reset();
        activity.findViewById(R.id.ib_share).performClick();
        // After the share tap, the bottom sheet is the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_save_online).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Document saved Successfully!", ShadowToast.getTextOfLatestToast());
    }

    /** What the server keeps in folder 1 (where saveDoc puts documents), as vDocPath values. */
    static String savedPaths() throws Exception {
        JSONObject request = new JSONObject();
        request.put("Secretkey", PrefsUtils.getSecretKey(context()));
        request.put("stguid", PrefsUtils.getGuid(context()));
        request.put("folderId", "1");
        // A direct request to the same API the app uses, with the signed-in user's key and guid,
        // so the check reads the server's saved list rather than the screen's state.
        JSONArray docs = new ApiService().saveDocList(request).getJSONArray("SaveDocListData");
        StringBuilder paths = new StringBuilder();
        // Paths are joined with "|" in the server's order: documents a and b give "a|b", and an
        // empty folder gives the empty string.
        for (int i = 0; i < docs.length(); i++)
            paths.append(i > 0 ? "|" : "").append(docs.getJSONObject(i).getString("vDocPath"));
        return paths.toString();
    }

    @Test
    public void opensByUrlWithTheSearchTermsHighlighted() throws Exception {
        TestSupport.signIn(context(), "td-read-url");
        // Filler words ("of", "the") stay unmarked.
        DocumentDetailsActivity activity = open(byUrl(PATH, "Ramesh Traders v. State of Kerala", "damages of the breach"), "supplied rice");

        assertEquals("Ramesh Traders v. State of Kerala", title(activity));
        String page = shown(activity);
        // Search text "damages of the breach": only "damages" and "breach" are wrapped, and the
        // "of" following breach in the same sentence stays plain.
        assertTrue(page.contains("and for " + MARK + "damages</span> for " + MARK + "breach</span> of contract."));
        assertTrue(page.contains("Compensation for " + MARK + "breach</span> is"));
        // With isParent false the judgments icon is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.ib_judement).getVisibility());
    }

    @Test
    public void opensByManuIdSectionIdAndTocActId() throws Exception {
        TestSupport.signIn(context(), "td-read-ids");
        // A citation result (SearchResultAdapter, mode 2): the title comes from the server.
        DocumentDetailsActivity byManu = open(new Intent(context(), DocumentDetailsActivity.class)
                .putExtra("manuId", "MANU/SC/0078/2015").putExtra("docTitle", "NIA v. Prakash")
                .putExtra("searchText", "insurance").putExtra("isParent", false), "showroom");
        // The server's full title replaces the short docTitle extra.
        assertEquals("National Insurance Agency v. Prakash Motors", title(byManu));
        assertTrue(shown(byManu).contains("a contract of " + MARK + "insurance</span> for"));

        // A bare-act search result (BaSearchAdapter): a section id as compId.
        DocumentDetailsActivity bySection = open(new Intent(context(), DocumentDetailsActivity.class)
                .putExtra("searchText", "compensation").putExtra("compId", "1402")
                .putExtra("docTitle", "Section 73"), "suffers by a breach");
        assertEquals("Indian Contract Act, 1872, Section 73. Compensation for loss or damage caused by breach of contract",
                title(bySection));
        assertTrue(shown(bySection).contains("may receive " + MARK + "compensation</span> for loss"));

        // A table-of-contents row (TocAdapter): the section id as actId, with the judgments icon.
        DocumentDetailsActivity byToc = open(new Intent(context(), DocumentDetailsActivity.class)
                .putExtra("docTitle", "Section 34").putExtra("actId", "1102").putExtra("isParent", true), "Recourse against an award");
        assertEquals("Arbitration and Conciliation Act, 1996, Section 34. Application for setting aside arbitral award", title(byToc));
        // isParent true shows the judgments icon. Tapping it starts the section search screen with
        // the actId passed on as "ActSection".
        assertEquals(View.VISIBLE, byToc.findViewById(R.id.ib_judement).getVisibility());
        byToc.findViewById(R.id.ib_judement).performClick();
        Intent judgments = shadowOf(byToc).getNextStartedActivity();
        assertEquals(ActSectionSearchResultActivity.class.getName(), judgments.getComponent().getClassName());
        assertEquals("1102", judgments.getStringExtra("ActSection"));

        // A section whose text mentions a pdf is still shown as text.
        DocumentDetailsActivity mentionsPdf = open(new Intent(context(), DocumentDetailsActivity.class)
                .putExtra("docTitle", "Section 23").putExtra("actId", "1503").putExtra("isParent", true), "scanned pdf copy");
        // Only the title is checked here; the wait inside open has already shown that the section
        // text reached the WebView as text.
        assertEquals("Registration Act, 1908, Section 23. Time for presenting documents", title(mentionsPdf));
    }

    @Test
    public void aSectionTheServerDoesNotHaveShowsTheErrorToast() throws Exception {
        TestSupport.signIn(context(), "td-read-missing");
        // Built directly instead of through open, because no page ever loads for an unknown
        // section; the wait is on the toast instead.
        DocumentDetailsActivity activity = Robolectric.buildActivity(DocumentDetailsActivity.class,
                new Intent(context(), DocumentDetailsActivity.class).putExtra("docTitle", "Gone").putExtra("actId", "9999")
                        .putExtra("isParent", true)).setup().get();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.something_wrong_msg), ShadowToast.getTextOfLatestToast());
        // No loadData call was made, so shown falls back to the empty string.
        assertEquals("", shown(activity));
    }

    @Test
    public void followsLinksInsideTheDocumentAndGoesBackThroughThem() throws Exception {
        TestSupport.signIn(context(), "td-read-links");
        DocumentDetailsActivity activity = open(byUrl(PATH, "Ramesh Traders v. State of Kerala", "rice"), "supplied");
        WebView web = activity.findViewById(R.id.webview_doc);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The WebView keeps each page it has shown in its history; the test plays that part.
        shadowOf(web).pushEntryToHistory("data:0012");

        // A tap on the judgment link, then on a section link inside that judgment.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://m.lexportal.example/MANU/SC/0041/2013"));
        TestSupport.waitUntil(() -> shown(activity).contains("works contract for a highway"));
        assertEquals("Bharat Builders Ltd. v. Union of India", title(activity));
        // Each entry is pushed after its page has shown, so the history holds three entries when
        // the outside link is tried.
        shadowOf(web).pushEntryToHistory("data:0041");
        assertTrue(client.shouldOverrideUrlLoading(web, "http://m.lexportal.example/actid/1102"));
        TestSupport.waitUntil(() -> shown(activity).contains("Recourse against an award"));
        assertTrue(title(activity).endsWith("Section 34. Application for setting aside arbitral award"));
        shadowOf(web).pushEntryToHistory("data:1102");

        // Tried on the third page, the outside link must leave that page as the last one loaded.
        assertOutsideLinkLoadsNothing(web);

        // Back once: the judgment is the current document again, so that is what gets saved;
        // back again: the first document.
        String before = savedPaths();
        // Each back tap is checked by saving: the path that gets saved shows which document the
        // screen now treats as current.
        activity.findViewById(R.id.ib_back_doc).performClick();
        saveOnline(activity);
        assertEquals(before + "|MANU/SC/0041/2013", savedPaths());
        activity.findViewById(R.id.ib_back_doc).performClick();
        saveOnline(activity);
        assertEquals(before + "|MANU/SC/0041/2013|" + PATH, savedPaths());
        // Both back taps had an earlier page to return to, so both reached WebView.goBack.
        assertEquals(2, shadowOf(web).getGoBackInvocations());

        // No page left to go back to: back leaves the screen.
        assertFalse(activity.isFinishing());
        // A third tap finds nothing earlier in the WebView history, so the screen finishes.
        activity.findViewById(R.id.ib_back_doc).performClick();
        assertTrue(activity.isFinishing());
    }
}
