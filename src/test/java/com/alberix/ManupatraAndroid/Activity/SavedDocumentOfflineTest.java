/*
 * Follows a document through the offline folder: it is saved from the reading screen's share
 * dialog into the DocumentDbHelper store, found through Home's folder tab, and reopened from
 * storage. Two further tests seed rows straight into the store and open the folder directly. One
 * checks that a stored PDF link opens in the viewer, the other that only a long-pressed row is
 * deleted, and only after confirmation. The reading-screen helpers come from
 * DocumentDetailsReadingTest. findText and rows are public static so other tests can reuse them,
 * and pageFinished replays the WebView round trip the screens depend on. Each test signs in first,
 * and the seeded rows carry the returned guid as their user id.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.storage.DocumentDbHelper;
import com.alberix.ManupatraAndroid.storage.SavedDocument;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.context;
import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.open;
import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.shown;
import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: a document saved offline (SQLite), listed in the offline folder, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedDocumentOfflineTest {

    /** The TextView showing exactly this text, or null. */
    public static TextView findText(View view, String text) {
        // The match is on the whole text, not a substring, so "Section 3" would not match "Section
        // 34".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        // Depth-first, visiting children in index order and returning the first hit, so the
        // earlier view in layout order wins when texts repeat.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // Null when nothing matches; the delete test relies on this to prove a row is gone.
        return null;
    }

    /** The list of saved documents once it shows this many rows. */
    public static RecyclerView rows(SavedDocumentActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.rv_saved_doc);
        // Counts attached row views, not adapter items, and needs an exact match; this lets it
        // also wait out a deletion that shrinks the list from 2 rows to 1.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    /** The WebView finishes the page and hands back its HTML (a JSON string), as it would. */
    private static void pageFinished(android.app.Activity activity) {
        WebView web = activity.findViewById(R.id.webview_doc);
        // Calls the client's onPageFinished directly with an empty data URL; only the callback
        // matters, not the URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "data:text/html;base64,");
        // Gson turns the shown HTML into a quoted JSON string, the form evaluateJavascript
        // delivers; this needs the activity's onPageFinished to have called evaluateJavascript, or
        // there is no callback to answer.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(shown(activity)));
    }

    /**
     * Skips Home's navigation by starting the folder directly with the OFFLINE type the Home tile
     * sends.
     */
    private static SavedDocumentActivity offlineFolder() {
        return Robolectric.buildActivity(SavedDocumentActivity.class,
                new Intent(context(), SavedDocumentActivity.class).putExtra("docType", "OFFLINE")).setup().get();
    }

    @Test
    public void savesADocumentOfflineAndOpensItFromTheOfflineFolder() throws Exception {
        TestSupport.signIn(context(), "td-offline-save");
        DocumentDetailsActivity document = open(new Intent(context(), DocumentDetailsActivity.class)
                .putExtra("manuId", "MANU/SC/0078/2015").putExtra("docTitle", "NIA v. Prakash")
                .putExtra("searchText", "Insurance").putExtra("isParent", false), "showroom");
        // The page's title, with the searched word marked in it, keeps that word.
        pageFinished(document);
        assertEquals("National Insurance Agency v. Prakash Motors", title(document));

        document.findViewById(R.id.ib_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_save_offline).performClick();
        assertEquals("Document saved successfully !", ShadowToast.getTextOfLatestToast());
        // Reads the store directly and checks the first saved row's id, independent of the folder
        // screen.
        assertEquals("MANU/SC/0078/2015", new DocumentDbHelper(context()).loadAllDocuments().get(0).getDocId());

        // Home -> Folders -> Offline.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_folder).performClick();
        // The folder tab's views are not there right after the click, so the test polls for the
        // Offline tile.
        TestSupport.waitUntil(() -> home.findViewById(R.id.tv_offline) != null);
        home.findViewById(R.id.tv_offline).performClick();
        // Robolectric records a started activity instead of launching it, so the test builds the
        // next screen from the recorded intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SavedDocumentActivity.class.getName(), intent.getComponent().getClassName());
        SavedDocumentActivity folder = Robolectric.buildActivity(SavedDocumentActivity.class, intent).setup().get();

        findText(rows(folder, 1), "National Insurance Agency v. Prakash Motors").performClick();
        SavedDocDetailsActivity saved = Robolectric.buildActivity(SavedDocDetailsActivity.class,
                shadowOf(folder).getNextStartedActivity()).setup().get();
        assertEquals("National Insurance Agency v. Prakash Motors", title(saved));
        // The body comes from the saved row, before any page-finished round trip has run.
        assertTrue(shown(saved).contains("a fire in its showroom was repudiated"));
        pageFinished(saved);
        // The title is unchanged after the saved screen processes the returned HTML.
        assertEquals("National Insurance Agency v. Prakash Motors", title(saved));
    }

    @Test
    public void aSavedPdfLinkStaysOpenInTheViewer() throws Exception {
        String guid = TestSupport.signIn(context(), "td-offline-pdf").getString("guid");
        String pdf = "http://m.lexportal.example/acts/registration-act-1908.pdf";
        SavedDocument doc = new SavedDocument();
        doc.setUserId(guid);
        doc.setDocTitle("Registration Act, 1908");
        // The stored content is a bare PDF link rather than HTML.
        doc.setDocContent(pdf);
        new DocumentDbHelper(context()).saveDocument(doc);
        SavedDocumentActivity folder = offlineFolder();

        findText(rows(folder, 1), "Registration Act, 1908").performClick();
        SavedDocDetailsActivity saved = Robolectric.buildActivity(SavedDocDetailsActivity.class,
                shadowOf(folder).getNextStartedActivity()).setup().get();
        // The screen stays open instead of finishing, and it loads the link through the embedded
        // document viewer, with the link appended unencoded.
        assertFalse(saved.isFinishing());
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + pdf,
                shadowOf((WebView) saved.findViewById(R.id.webview_doc)).getLastLoadedUrl());
    }

    @Test
    public void deletesOnlyTheSelectedDocumentAfterConfirming() throws Exception {
        String guid = TestSupport.signIn(context(), "td-offline-delete").getString("guid");
        DocumentDbHelper store = new DocumentDbHelper(context());
        // Two rows under the same user give the deletion something to leave behind.
        for (String name : new String[]{"Section 7", "Section 34"}) {
            SavedDocument doc = new SavedDocument();
            doc.setUserId(guid);
            doc.setDocTitle(name);
            doc.setDocContent("<html><body>" + name + "</body></html>");
            store.saveDocument(doc);
        }
        SavedDocumentActivity folder = offlineFolder();
        RecyclerView list = rows(folder, 2);

        // Nothing selected yet.
        folder.findViewById(R.id.ib_delete_doc).performClick();
        // With no row long-pressed, the delete button only raises a toast and opens no dialog.
        assertEquals("Please select a file to delete!", ShadowToast.getTextOfLatestToast());

        // Selected, then "No": both stay.
        findText(list, "Section 7").performLongClick();
        folder.findViewById(R.id.ib_delete_doc).performClick();
        assertEquals("Do you want to remove this file?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        // The store is checked directly: "No" removes nothing.
        assertEquals(2, store.loadAllDocuments().size());

        // Selected, then "Yes": only that one goes.
        findText(list, "Section 7").performLongClick();
        folder.findViewById(R.id.ib_delete_doc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("File removed successfully!!", ShadowToast.getTextOfLatestToast());
        // Waits until the list shows a single row, since the removal updates the screen after the
        // toast.
        list = rows(folder, 1);
        assertNull(findText(list, "Section 7"));
        assertNotNull(findText(list, "Section 34"));

        // The last one: the folder shows as empty.
        findText(list, "Section 34").performLongClick();
        folder.findViewById(R.id.ib_delete_doc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(0, store.loadAllDocuments().size());
        // With no rows left, the empty-folder view replaces the list rather than showing an empty
        // list.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.ll_empty_folder).getVisibility());
        assertEquals(View.GONE, folder.findViewById(R.id.rv_saved_doc).getVisibility());
    }
}
