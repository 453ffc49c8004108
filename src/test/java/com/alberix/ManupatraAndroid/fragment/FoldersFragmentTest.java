/*
 * Drives Home's Folders tab against the test backend: saving a document online, listing folders,
 * opening a password-locked folder, an empty listing after the server's folders vanish, and
 * deleting saved documents. Each test signs in under its own user name before touching the server.
 * Navigation goes through three helpers: folders() taps the tab and waits for exactly three folder
 * rows, tapFolder() clicks a row by its visible name, and follow() builds whichever activity the
 * last click started from that click's intent. Document opening, online saving and row lookups are
 * borrowed from the reading and offline tests.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.DocumentDetailsActivity;
import com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest;
import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.Activity.SavedDocDetailsActivity;
import com.alberix.ManupatraAndroid.Activity.SavedDocumentActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.assertOutsideLinkLoadsNothing;
import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.context;
import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.open;
import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.saveOnline;
import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.shown;
import static com.alberix.ManupatraAndroid.Activity.DocumentDetailsReadingTest.title;
import static com.alberix.ManupatraAndroid.Activity.SavedDocumentOfflineTest.findText;
import static com.alberix.ManupatraAndroid.Activity.SavedDocumentOfflineTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: documents saved online, the folders on Home's Folders tab, a locked folder, open and delete. */
@RunWith(RobolectricTestRunner.class)
public class FoldersFragmentTest {

    /** Home -> Folders, once the server's three folders are listed. */
    private static HomeActivity folders() {
        // Builds and fully sets up a fresh Home screen, then hands its controller to the overload.
        return folders(Robolectric.buildActivity(HomeActivity.class).setup());
    }

    /**
     * Takes the controller so a caller can later drive the same Home instance through its
     * lifecycle. The wait ends only once the list view is attached and shows three rows, so a user
     * whose server listing differs never gets past it.
     */
    private static HomeActivity folders(ActivityController<HomeActivity> screen) {
        HomeActivity home = screen.get();
        home.findViewById(R.id.navigation_folder).performClick();
        TestSupport.waitUntil(() -> home.findViewById(R.id.rv_folder_list) != null
                && ((RecyclerView) home.findViewById(R.id.rv_folder_list)).getChildCount() == 3);
        return home;
    }

    /** Taps the folder's row (ll_mainLayout, the parent of its name). */
    private static void tapFolder(HomeActivity home, String name) {
        ((android.view.View) findText(home.findViewById(R.id.rv_folder_list), name).getParent()).performClick();
    }

    /** Opens the screen the last click started, checking which one it is. */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
        // getNextStartedActivity removes the recorded intent, so follow works once per click. The
        // class-name check catches a click that opened a different screen before that screen is
        // built from the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aDocumentSavedOnlineIsListedInMyDocumentsAndOpens() throws Exception {
        TestSupport.signIn(context(), "td-folders-save");
        DocumentDetailsActivity document = open(new Intent(context(), DocumentDetailsActivity.class)
                .putExtra("manuId", "MANU/SC/0078/2015").putExtra("docTitle", "NIA v. Prakash")
                .putExtra("searchText", "").putExtra("isParent", false), "showroom");
        // The save is done before the folders screen is built, so the listing fetched on opening
        // already contains it.
        saveOnline(document);

        HomeActivity home = folders();
        RecyclerView list = home.findViewById(R.id.rv_folder_list);
        assertNotNull(findText(list, "Client Matters"));
        assertNotNull(findText(list, "Research Notes"));
        tapFolder(home, "My Documents");
        SavedDocumentActivity folder = follow(home, SavedDocumentActivity.class);
        // rows is given the expected count of two: the document just saved plus the one checked on
        // the next line.
        RecyclerView docs = rows(folder, 2);
        assertNotNull(findText(docs, "Bharat Builders Ltd. v. Union of India"));

        findText(docs, "National Insurance Agency v. Prakash Motors").performClick();
        SavedDocDetailsActivity saved = follow(folder, SavedDocDetailsActivity.class);
        // The saved document's body loads asynchronously; waiting on a word from its text proves
        // the content arrived, not just the screen.
        TestSupport.waitUntil(() -> shown(saved).contains("showroom"));
        assertEquals("National Insurance Agency v. Prakash Motors", title(saved));

        // A section link inside it opens; a link to an outside page then loads nothing.
        WebView web = saved.findViewById(R.id.webview_doc);
        // Calls the WebView client's link hook directly, as a tap on a section link in the page
        // would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.lexportal.example/actid/1202");
        TestSupport.waitUntil(() -> shown(saved).contains("recognised consumer association"));
        assertOutsideLinkLoadsNothing(web);
    }

    @Test
    public void anOnlineSaveOfAnEndedSessionShowsTheErrorToast() throws Exception {
        TestSupport.signIn(context(), "td-folders-ended");
        DocumentDetailsActivity document = open(DocumentDetailsReadingTest.byUrl(DocumentDetailsReadingTest.PATH,
                "Ramesh Traders v. State of Kerala", "rice"), "supplied");
        // The same account signs in elsewhere: the server drops this screen's secret key.
        JSONObject login = new JSONObject();
        login.put("stUserId", "td-folders-ended");
        login.put("stPasswd", "secret");
        // Signing in again through ApiService with the same account makes the server drop the key
        // the open screen still holds; the assertion pins the login reply before the test relies
        // on that.
        assertEquals("4", new ApiService().loginMobile(login).getJSONObject("LoginData").getString("result"));

        document.findViewById(R.id.ib_share).performClick();
        // The share button opens a dialog whose save-online action now fails on the server, and
        // the screen reports it with the generic error string.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_save_online).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(document.getString(R.string.something_wrong_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFoldersLeftOnReturnListsNoneAndBackLeaves() throws Exception {
        TestSupport.signIn(context(), "td-folders-none");
        // The controller is kept so this same Home instance can be stopped and restarted after the
        // API address changes.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = folders(screen);
        RecyclerView list = home.findViewById(R.id.rv_folder_list);
        // The user's folders are gone on the server: it now answers an empty folder list.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/api/", exchange -> {
            // The request body is read fully before replying; every path under /api/ gets the same
            // empty folder listing.
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"Status\":true,\"MyFoldersListData\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The app reads its API base from this system property. The old value is kept and restored
        // in finally, so later tests reach the usual backend even when the assertion fails.
        String apiUrl = System.getProperty("manupatra.api.url");
        System.setProperty("manupatra.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        try {
            // Walking the lifecycle through stop and restart makes the tab fetch its folders again
            // on return, now from the local server.
            screen.pause().stop().restart().start().resume();
            TestSupport.awaitAsyncTasks();
            // The list captured before the restart is still the one on screen, so its adapter
            // shows the new, empty reply.
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            System.setProperty("manupatra.api.url", apiUrl);
            // stop(0) shuts the server down at once instead of waiting for exchanges to finish.
            server.stop(0);
        }

        home.findViewById(R.id.ib_back_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's own back button leaves the Folders view, so its list can no longer be found.
        assertNull(home.findViewById(R.id.rv_folder_list));
    }

    @Test
    public void aLockedFolderOpensOnlyWithItsPassword() throws Exception {
        TestSupport.signIn(context(), "td-folders-locked");
        HomeActivity home = folders();
        tapFolder(home, "Client Matters");
        // Tapping a locked folder opens a password dialog instead of starting a screen.
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.et_pwd);
        android.view.View ok = ShadowDialog.getLatestDialog().findViewById(R.id.tv_pwd_ok);

        ok.performClick();
        assertEquals("Password should not be empty!", ShadowToast.getTextOfLatestToast());
        password.setText("brief4");
        ok.performClick();
        assertEquals("Password did not match!", ShadowToast.getTextOfLatestToast());
        // An empty entry and a wrong one, here a prefix of the real password, each show their
        // toast and start nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        password.setText("brief42");
        ok.performClick();
        // Only the full password starts the folder screen, which lists a single document.
        SavedDocumentActivity folder = follow(home, SavedDocumentActivity.class);
        findText(rows(folder, 1), "Ramesh Traders v. State of Kerala").performClick();
        SavedDocDetailsActivity saved = follow(folder, SavedDocDetailsActivity.class);
        TestSupport.waitUntil(() -> shown(saved).contains("supplied rice to the State"));
    }

    @Test
    public void deletesTheSelectedOnlineDocument() throws Exception {
        TestSupport.signIn(context(), "td-folders-delete");
        JSONObject save = new JSONObject();
        // Saves a second document straight through ApiService with the signed-in key and guid, so
        // My Documents holds two rows when the folder opens.
        save.put("Secretkey", PrefsUtils.getSecretKey(context()));
        save.put("StGuid", PrefsUtils.getGuid(context()));
        save.put("stDocTitle", "Indian Contract Act, 1872 - Section 74");
        save.put("stDocPath", "1403");
        assertTrue(new ApiService().saveDoc(save).getBoolean("Status"));

        HomeActivity home = folders();
        tapFolder(home, "My Documents");
        SavedDocumentActivity folder = follow(home, SavedDocumentActivity.class);
        RecyclerView listed = rows(folder, 2);
        TextView selected = findText(listed, "Bharat Builders Ltd. v. Union of India");
        // A long click marks this row as the one the delete button will remove.
        selected.performLongClick();
        // Its row, reused for the other document as scrolling does, shows that one unselected.
        RecyclerView.ViewHolder holder = listed.findContainingViewHolder(selected);
        int position = holder.getAdapterPosition();
        RecyclerView.Adapter adapter = listed.getAdapter();
        // 1 - position maps 0 to 1 and 1 to 0, so the same holder is bound to the other document
        // and then back to its own. The highlight must follow the document, not the view.
        adapter.bindViewHolder(holder, 1 - position);
        assertEquals(context().getColor(R.color.transparent), ((ColorDrawable) selected.getBackground()).getColor());
        adapter.bindViewHolder(holder, position);
        assertEquals(context().getColor(R.color.yellow_dark), ((ColorDrawable) selected.getBackground()).getColor());
        folder.findViewById(R.id.ib_delete_doc).performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg);
        // The confirm dialog names the selected document, followed by a space before the question
        // mark.
        assertEquals("Do you want to remove Bharat Builders Ltd. v. Union of India ?", question.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        TestSupport.waitUntil(() -> "File removed successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // rows is now asked for a single row, the section saved above.
        RecyclerView docs = rows(folder, 1);
        assertNotNull(findText(docs, "Indian Contract Act, 1872 - Section 74"));
        assertNull(findText(docs, "Bharat Builders Ltd. v. Union of India"));

        // The one left is a section: it opens by its id.
        findText(docs, "Indian Contract Act, 1872 - Section 74").performClick();
        SavedDocDetailsActivity saved = follow(folder, SavedDocDetailsActivity.class);
        TestSupport.waitUntil(() -> shown(saved).contains("names a sum to be paid on breach"));

        // The last one: the folder shows as empty.
        ShadowToast.reset();
        findText(docs, "Indian Contract Act, 1872 - Section 74").performLongClick();
        folder.findViewById(R.id.ib_delete_doc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TestSupport.waitUntil(() -> "File removed successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the last document swaps the list for the empty-folder view instead of showing
        // an empty list.
        TestSupport.waitUntil(() -> folder.findViewById(R.id.ll_empty_folder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, docs.getVisibility());
    }
}
