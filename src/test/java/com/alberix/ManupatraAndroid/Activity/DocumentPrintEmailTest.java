/*
 * Robolectric tests of the share sheet's print and e-mail actions in DocumentDetailsActivity and
 * SavedDocDetailsActivity. Each test signs in under its own user and opens a document. It then
 * drives the sheet, and for e-mail the e-mail dialog, through send, which idles the main looper
 * after each tap so dialogs and posted work run. Print results are read from the jobs collected by
 * the print service installed in setUp. E-mails are read from the chooser intent the screen
 * starts. The storage permission round trip is answered by hand from the activity's started-intent
 * queue.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.alberix.ManupatraAndroid.PrintServiceStandIn;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.RenderedWebViewShadow;
import com.alberix.ManupatraAndroid.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: print a document, e-mail it as a PDF attachment or as inline text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RenderedWebViewShadow.class)
public class DocumentPrintEmailTest {
    private static final String TITLE = "Ramesh Traders v. State of Kerala";
    private Application app;
    private PrintServiceStandIn printService;

    @Before
    public void setUp() {
        // PrintManager prints only for an activity's own context, which Robolectric gives
        // activities only when asked to.
        System.setProperty("robolectric.createActivityContexts", "true");
        // FileProvider keeps its roots in a static cache, which would still name an earlier
        // test's external storage directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        app = RuntimeEnvironment.getApplication();
        // Installed for each test; the job counts below read the instance kept here.
        printService = PrintServiceStandIn.install(app);
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the same process run without activity contexts again.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** Opens the judgment the way a search result does and waits until its page has loaded. */
    private DocumentDetailsActivity openJudgment(String user) throws Exception {
        TestSupport.signIn(app, user);
        Intent intent = new Intent(app, DocumentDetailsActivity.class);
        intent.putExtra("docId", "/judgments/sc/2015/0012.htm");
        intent.putExtra("docUrl", "/judgments/sc/2015/0012.htm");
        intent.putExtra("docTitle", "Ramesh Traders");
        intent.putExtra("searchText", "contract");
        intent.putExtra("isParent", false);
        DocumentDetailsActivity activity = Robolectric.buildActivity(DocumentDetailsActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_doc_title);
        // Waits for the server's full title to replace the short docTitle extra, which happens
        // once the document has loaded.
        TestSupport.waitUntil(() -> title.getText().toString().equals(TITLE));
        return activity;
    }

    /** Share, then one of the send sheet's icons; for e-mail also one of the e-mail dialog's buttons. */
    static void send(AppCompatActivity activity, int sheetIcon, int emailButton) {
        activity.findViewById(R.id.ib_share).performClick();
        // Idling runs the work the click posted, so the bottom sheet is showing before
        // getLatestDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(sheetIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 0 marks a sheet action without an e-mail dialog, as for printing.
        if (emailButton != 0) {
            ShadowDialog.getLatestDialog().findViewById(emailButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The intent inside the "Email:" chooser the screen opened next, waiting for it if needed. */
    static Intent nextEmail(AppCompatActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the lambda keep what it polled. getNextStartedActivity removes
        // each intent it returns, so the first non-null one must be held on to.
        Intent[] started = new Intent[1];
        TestSupport.waitUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        assertEquals("Email:", started[0].getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual e-mail intent in EXTRA_INTENT; that inner intent is what
        // the tests check.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Answers the screen's storage request as the platform does, allowing or refusing every permission asked. */
    static void answerStorageRequest(AppCompatActivity activity, int answer) {
        // Robolectric records the permission request as a started activity with the platform's
        // request action, so it comes from the same queue as other started intents.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        // One result per permission asked, all the same: two refused give {-1, -1}, and two
        // granted give {0, 0}.
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(activity.getApplication()).grantPermissions(asked);
        // The activity routes a result for this request to its permission callback, which then
        // sees the names and results set here.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** A refusal: nothing is asked again and the attaching dialog closes. */
    static void refuseStorage(AppCompatActivity activity, Dialog attaching) {
        answerStorageRequest(activity, PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing further was started: neither a second permission request nor a chooser followed
        // the refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(attaching.isShowing());
    }

    static String read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // US-ASCII is enough for these checks, since the PDF header and the titles searched
            // for are plain ASCII.
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    @Test
    public void printHandsTheDocumentToThePrintService() throws Exception {
        DocumentDetailsActivity activity = openJudgment("te_print");

        send(activity, R.id.iv_send_printer, 0);

        // Exactly one job: the print tap queued the document once.
        assertEquals(1, printService.jobs.size());
        PrintJobInfo job = printService.jobs.get(0);
        // The label is a fixed prefix, an underscore and a 3 or 4 digit number that may be
        // negative; on failure the assertion message shows the actual label.
        assertTrue(job.getLabel(), job.getLabel().matches("manupatraDoc_-?\\d{3,4}"));
        // The screen asks for A3 paper.
        assertEquals(PrintAttributes.MediaSize.ISO_A3, job.getAttributes().getMediaSize());
        // The next started activity carries the PRINT_DIALOG action, so the print dialog was
        // opened after the job was queued.
        assertEquals(PrintServiceStandIn.PRINT_DIALOG, shadowOf(activity).getNextStartedActivity().getAction());
        // The job has only been queued: neither "Print Completed!" nor "print failed!".
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailAsAttachmentAsksForStorageThenSendsThePdf() throws Exception {
        DocumentDetailsActivity activity = openJudgment("te_attach");

        send(activity, R.id.iv_send_email, R.id.tv_btn_attchment);

        // No storage access yet: the screen asks for it and sends nothing.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // progressDialog is the screen's attaching dialog; after the refusal it must be closed.
        refuseStorage(activity, activity.progressDialog);

        // Asked again, the user allows it.
        send(activity, R.id.iv_send_email, R.id.tv_btn_attchment);
        // This time every permission is granted, so the screen goes on to write the PDF and start
        // the chooser.
        answerStorageRequest(activity, PackageManager.PERMISSION_GRANTED);

        Intent email = nextEmail(activity);
        // SEND_MULTIPLE, with the file as the first entry of the EXTRA_STREAM list.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals(TITLE, email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The read grant lets the chosen mail app open the content URI without a storage
        // permission of its own.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri pdf = (Uri) email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // A FileProvider URI under the app's provider authority rather than a file path; the file
        // name uses the same number form as the print label.
        assertTrue(pdf.toString(), pdf.toString().matches(
                "content://com\\.alberix\\.ManupatraAndroid\\.provider/manupatra_doc/manupatra_-?\\d{3,4}\\.pdf"));
        String file = read(pdf);
        assertTrue(file.startsWith("%PDF-"));
        // PDF keeps text as literal strings in parentheses, so the title in parentheses shows it
        // was written into the document.
        assertTrue(file, file.contains("(" + TITLE + ")"));
    }

    @Test
    public void anAttachmentThatCannotBeWrittenClosesTheDialogAndSaysSo() throws Exception {
        DocumentDetailsActivity activity = openJudgment("te_attach_fail");
        // Granting up front skips the permission request, so the attach runs straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A file stands where the PDF folder should be, so the PDF cannot be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MANUPATRA_DOC").createNewFile());

        send(activity, R.id.iv_send_email, R.id.tv_btn_attchment);

        // The failed write must close the attaching dialog and show the generic error toast.
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.something_wrong_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailInlineSendsThePageText() throws Exception {
        DocumentDetailsActivity activity = openJudgment("te_inline");

        send(activity, R.id.iv_send_email, R.id.tv_btn_inline);

        Intent email = nextEmail(activity);
        // Inline mail uses plain SEND, with the text in EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(TITLE, email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Supreme Court, decided on 10.02.2015"));
        // No '<' anywhere: the page's HTML tags were stripped, leaving only its text.
        assertTrue(text, !text.contains("<"));
    }

    @Test
    public void savedDocumentPrintsAndMailsAsAttachment() throws Exception {
        // A document saved online, opened from its folder.
        TestSupport.signIn(app, "te_saved");
        // docMode onlineDoc with docType and docId opens a document saved online, from the
        // saved-document screen.
        Intent intent = new Intent(app, SavedDocDetailsActivity.class).putExtra("docMode", "onlineDoc")
                .putExtra("docTitle", TITLE).putExtra("docUrl", "/judgments/sc/2015/0012.htm")
                .putExtra("docType", "1").putExtra("docId", "2");
        SavedDocDetailsActivity activity = Robolectric.buildActivity(SavedDocDetailsActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview_doc);
        // Waits until any page has been handed to the WebView.
        TestSupport.waitUntil(() -> shadowOf(webView).getLastLoadData() != null);

        send(activity, R.id.iv_send_printer, 0);
        assertEquals(1, printService.jobs.size());
        // The saved-document screen uses its own label prefix, and below its own PDF folder and
        // file prefix.
        assertTrue(printService.jobs.get(0).getLabel().matches("docvaultDoc_-?\\d{3,4}"));
        assertEquals(PrintServiceStandIn.PRINT_DIALOG, shadowOf(activity).getNextStartedActivity().getAction());

        send(activity, R.id.iv_send_email, R.id.tv_btn_attchment);
        // The same refuse-then-grant round trip as on the details screen.
        refuseStorage(activity, activity.progressDialog);
        send(activity, R.id.iv_send_email, R.id.tv_btn_attchment);
        answerStorageRequest(activity, PackageManager.PERMISSION_GRANTED);
        Intent email = nextEmail(activity);
        assertEquals(TITLE, email.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri pdf = (Uri) email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertTrue(pdf.toString(), pdf.toString().matches(
                "content://com\\.alberix\\.ManupatraAndroid\\.provider/docvault_doc/docvault_-?\\d{3,4}\\.pdf"));
        assertTrue(read(pdf).contains("(" + TITLE + ")"));

        // A second document, reached by a link, goes in a file of its own; the first mail's file keeps its document.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.lexportal.example/MANU/SC/0041/2013");
        TestSupport.waitUntil(() -> DocumentDetailsReadingTest.shown(activity).contains("works contract for a highway"));
        // No permission step this time, because it was granted earlier in this test; the chooser
        // follows the tap directly.
        send(activity, R.id.iv_send_email, R.id.tv_btn_attchment);
        Uri second = (Uri) nextEmail(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertTrue(read(second).contains("(Bharat Builders Ltd. v. Union of India)"));
        // Read again after the second mail: writing the second PDF left the first file's content
        // unchanged.
        assertTrue(read(pdf).contains("(" + TITLE + ")"));
    }
}
