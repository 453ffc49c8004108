/*
 * Shows one legal document in a WebView, taken either from the local saved-document store by list
 * position or from the remote service by URL, by MANU/LEX id or by another key, as chosen in
 * loadDocument. HTML reaches the WebView as base64 data, and PDF links open through the
 * docs.google.com gview viewer. After each page finishes, PageClient reads the rendered HTML back
 * into htmlContent and offlineContent and sets the title from it. Taps on links inside the page go
 * through shouldOverrideUrlLoading into ManuDocLoader or ActSearchTask. urlHistory works as a
 * stack of loaded keys: loaders push, back navigation pops, and OnlineSaveTask reads the top. The
 * share sheet saves the document locally or online, prints it, or emails it inline or as a PDF
 * built by printToPdf and sent by sendPdfByEmail. onCreate must run initViews before loadDocument,
 * because PageClient needs the progress dialog that initViews creates.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Html;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.alberix.ManupatraAndroid.Utils.UiUtils;
import com.alberix.ManupatraAndroid.storage.DocumentDbHelper;
import com.alberix.ManupatraAndroid.storage.SavedDocument;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pdf.printer.PdfPrinter;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener: the back and share buttons and the four bottom-sheet
 * icons all route into onClick, which tells them apart by view id.
 */
public class SavedDocDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    TextView titleView;
    ImageButton backButton, shareButton;
    /**
     * docContent holds the current document's content, URL or key, and the loaders replace it with
     * fetched text. htmlContent is filled only by PageClient.onPageFinished and is used by inline
     * email and local save. docId starts as a single space until an intent or a saved record
     * supplies one.
     */
    String docTitle = "", docContent = "", docTypeText = "", docId = " ", docRef = " ", htmlContent = "";
    /**
     * docTypeCode is set in onCreate, either parsed from the docType extra or forced to 2, and
     * saveOfflineDoc maps it to a search type. fontSize is replaced in initViews by the size
     * applied to the WebView.
     */
    int docTypeCode = 0, fontSize = 14;
    /**
     * Keys are kept contiguous from 0 to size()-1, so put at size() appends and remove(size()-1)
     * drops the newest entry. OnlineSaveTask sends the entry at size()-1 as the saved path.
     */
    HashMap<Integer, String> urlHistory = new HashMap<>();
    BottomSheetDialog bottomSheet = null;
    Dialog emailDialog = null;
    ProgressDialog progressDialog = null;
    /**
     * docMode stays null unless the intent carries a docMode extra. loadDocument and
     * showSaveDialog call equalsIgnoreCase on it, so both need it set first. onlineKey tracks the
     * key or content of the page last loaded.
     */
    String linkType = "", offlineContent, onlineKey, docMode;
    ImageView saveOfflineIcon, saveOnlineIcon, printIcon, emailIcon;
    /**
     * Rebuilt as a fresh one-element list for every attachment send, so an earlier PDF is never
     * re-attached.
     */
    ArrayList<Uri> attachmentUris;
    /**
     * fileCounter is seeded from an int cast of the clock and moves on by one for each PDF.
     * emailDelayMs is the first wait before sendPdfByEmail checks whether the PDF has been
     * written.
     */
    int fileCounter = (int) System.currentTimeMillis(), emailDelayMs = 1000;
    /**
     * Created in onCreate before initViews runs. saveOfflineDoc writes through it.
     */
    DocumentDbHelper savedDocStore;

    /**
     * Binds the views, sets zoom and font from preferences, and creates and shows a blocking
     * progress dialog. It then installs PageClient, which shows that same dialog again and
     * dismisses it once a page commits or finishes. It must run after setContentView and before
     * any load, since PageClient is handed progressDialog here.
     */
    private void initViews() {
        webView = findViewById(R.id.webview_doc);
        titleView = findViewById(R.id.tv_doc_title);
        backButton = findViewById(R.id.ib_back_doc);
        shareButton = findViewById(R.id.ib_share);

        configureWebView();
        // Zoom controls are on only when the stored style equals that exact text, ignoring case;
        // any other stored value turns them off.
        if (PrefsUtils.getDocStyle(SavedDocDetailsActivity.this).equalsIgnoreCase("Enable ZoomIn/ZoomOut")) {
            webView.getSettings().setBuiltInZoomControls(true);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }
        //---------------------doc font setting--------------------//
        fontSize = UiUtils.setWebViewFontSize(webView, SavedDocDetailsActivity.this);
        Log.e("FontSize: ", PrefsUtils.getDocFontSize(SavedDocDetailsActivity.this) + " fontSize: " + fontSize + "dpToPx: " + UiUtils.dpToPx(SavedDocDetailsActivity.this, fontSize));
        // The dialog cannot be cancelled by touch or back, so the key listener below is the only
        // way the user can close it while a page loads.
        try {
            progressDialog = new ProgressDialog(SavedDocDetailsActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {
            progressDialog.hide();
            ex.printStackTrace();
        }

        // Returning true consumes every key while the dialog shows. Back dismisses it, and all
        // other keys are swallowed without effect.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                }
                return true;
            }
        });

        // The PageClient constructor calls show() on the dialog it is given, and its page
        // callbacks dismiss it.
        webView.setWebViewClient(new PageClient(progressDialog));
        // Scripts in the loaded page can call androidAppProxy.showMessage(text) to raise a short
        // toast through JsBridge.
        webView.addJavascriptInterface(new JsBridge(this), "androidAppProxy");
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

    }

    /**
     * JavaScript must stay enabled because PageClient and UrlDocLoader read the page back with
     * evaluateJavascript. File access is off, and the app cache lives in the app cache directory.
     * The default cache mode set here is switched to LOAD_CACHE_ELSE_NETWORK by the loaders when
     * no network is found.
     */
    private void configureWebView() {
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    }

    /**
     * Offers two ways to email the document. "Attachment" shows an attaching spinner and goes
     * through the storage permission to printToPdf, then to sendPdfByEmail. "Inline" checks the
     * size and calls sendTextEmail. On dismissal the back button's listener is set again.
     */
    private void showEmailDialog() {
        emailDialog = new Dialog(SavedDocDetailsActivity.this);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setContentView(getLayoutInflater().inflate(R.layout.email_type_dialog, null));
        emailDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final TextView attachmentText = emailDialog.findViewById(R.id.tv_btn_attchment);
        final TextView inlineText = emailDialog.findViewById(R.id.tv_btn_inline);

        attachmentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    emailDialog.dismiss();
                    progressDialog = new ProgressDialog(SavedDocDetailsActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Attaching Document...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The spinner started above stays up until sendPdfByEmail, a permission
                    // denial, or an error in printToPdf dismisses it.
                    checkStoragePermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        inlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailDialog.dismiss();
                // Inline sends put the whole page HTML into an intent extra. Content over 91990
                // characters gets the too-large dialog instead. For example, a 100000-character
                // page shows the dialog, while a 50000-character page opens the email chooser.
                if (htmlContent.length() > 91990) {
                    showTooLargeDialog();
                } else {
                    sendTextEmail();
                }
                // After either inline outcome the back button is made clickable again and routed
                // back to onClick.
                backButton.setClickable(true);
                backButton.setOnClickListener(SavedDocDetailsActivity.this);

            }
        });
        emailDialog.show();
        emailDialog.setCanceledOnTouchOutside(true);
        emailDialog.setCancelable(true);
        emailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backButton.setOnClickListener(SavedDocDetailsActivity.this);
            }
        });
    }

    /**
     * Reuses the session-expired layout as a generic alert. It clears the title icon, sets failure
     * text, and shows an OK button that only closes the dialog.
     */
    private void showTooLargeDialog() {
        final Dialog dialog = new Dialog(SavedDocDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.session_expired_layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        TextView dialogMsg = dialog.findViewById(R.id.tv_session_msg);
        TextView titleView = dialog.findViewById(R.id.tv_alert_title);
        Button okBtn = dialog.findViewById(R.id.btn_ok);

        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        titleView.setText("Sending Failed");
        dialogMsg.setText("Content size exceeded, please send this document as attachment!");
        okBtn.setVisibility(View.VISIBLE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds the share sheet. Offline documents show only the save-online row, and online
     * documents show only the save-offline row; any other docMode leaves both rows as the layout
     * defines them. Print and email are always present. Every icon is routed to onClick.
     */
    private void showSaveDialog() {
        bottomSheet = new BottomSheetDialog(SavedDocDetailsActivity.this);
        bottomSheet.setContentView(getLayoutInflater().inflate(R.layout.icons_three_layout, null));
        bottomSheet.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final TextView stOfflineText = bottomSheet.findViewById(R.id.tv_save_offline);
        final TextView stOnlineText = bottomSheet.findViewById(R.id.tv_save_online);
        saveOfflineIcon = bottomSheet.findViewById(R.id.iv_save_offline);
        saveOnlineIcon = bottomSheet.findViewById(R.id.iv_save_online);

        LinearLayout stOfflineLayout = bottomSheet.findViewById(R.id.offline_layout);
        LinearLayout stOnlineLayout = bottomSheet.findViewById(R.id.online_layout);
        if (docMode.equalsIgnoreCase("offlineDoc")) {
            stOfflineLayout.setVisibility(View.GONE);
            stOnlineLayout.setVisibility(View.VISIBLE);
        } else if (docMode.equalsIgnoreCase("onlineDoc")) {
            stOfflineLayout.setVisibility(View.VISIBLE);
            stOnlineLayout.setVisibility(View.GONE);
        }
        printIcon = bottomSheet.findViewById(R.id.iv_send_printer);
        emailIcon = bottomSheet.findViewById(R.id.iv_send_email);

        saveOfflineIcon.setOnClickListener(this);
        saveOnlineIcon.setOnClickListener(this);

        printIcon.setOnClickListener(this);
        emailIcon.setOnClickListener(this);

        bottomSheet.show();
        bottomSheet.setCanceledOnTouchOutside(true);
        bottomSheet.setCancelable(true);
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                backButton.setOnClickListener(SavedDocDetailsActivity.this);
            }
        });

    }

    /**
     * Captures the current title before handling the click and writes it back afterwards. Each
     * share-sheet action dismisses the sheet first if one exists.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        String titleString = titleView.getText().toString();
        switch (v.getId()) {
            // Closes whichever of the share sheet or email dialog is open, then runs the same path
            // as the system back key, plus a custom transition.
            case R.id.ib_back_doc:
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                    if (emailDialog != null) {
                        emailDialog.dismiss();
                    }
                    titleView.setText(titleString);
                } else if (emailDialog != null) {
                    emailDialog.dismiss();
                    if (bottomSheet != null) {
                        bottomSheet.dismiss();
                    }
                    titleView.setText(titleString);
                }
                onBackPressed();
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.iv_save_offline:
                if (bottomSheet != null) bottomSheet.dismiss();
                saveOfflineDoc();
                titleView.setText(titleString);
                // Reapplies the stored font size as the WebView minimum after the save.
                webView.getSettings().setMinimumFontSize(fontSize);
                break;
            case R.id.iv_save_online:
                if (bottomSheet != null) bottomSheet.dismiss();
                // Only the title travels as a parameter. The saved path is read inside the task
                // from the newest urlHistory entry.
                new OnlineSaveTask().execute(titleView.getText().toString());
                titleView.setText(titleString);
                break;
            case R.id.iv_send_printer:
                if (bottomSheet != null) bottomSheet.dismiss();
                // Prints whatever the WebView currently shows, through the system print framework.
                printWebView(webView);
                titleView.setText(titleString);
                break;
            case R.id.iv_send_email:
                if (bottomSheet != null) bottomSheet.dismiss();
                showEmailDialog();
                titleView.setText(titleString);
                webView.getSettings().setMinimumFontSize(fontSize);
                break;
            case R.id.ib_share:
                showSaveDialog();
                titleView.setText(titleString);

        }
    }

    /**
     * Builds a SavedDocument from the user guid, docId, the visible title, onlineKey and content,
     * and stores it. The content is the rendered htmlContent unless docContent mentions ".pdf"; in
     * that case the raw docContent, the link, is stored instead. Any exception is only logged, so
     * a failed save gives the user no message.
     */
    private void saveOfflineDoc() {
        try {
            String tempDocType = "";
            // Only codes 1 and 2 give a search type. For example, docTypeCode 2 gives "2", while 0
            // or 3 leaves it as an empty string.
            switch (docTypeCode) {
                case 1:
                    tempDocType = String.valueOf(1);
                    break;
                case 2:
                    tempDocType = String.valueOf(2);
                    break;

            }
            SavedDocument newDoc = new SavedDocument();
            newDoc.setUserId(PrefsUtils.getGuid(SavedDocDetailsActivity.this));
            newDoc.setDocId(docId);
            newDoc.setDocTitle(titleView.getText().toString());
            newDoc.setOnlineDocKey(onlineKey);
            newDoc.setDocContent(htmlContent);
            if (docContent.contains(".pdf")) {
                Log.e("PDfTOSave", ":" + docContent);
                newDoc.setDocContent(docContent);
            }
            newDoc.setSearchType(tempDocType);
            savedDocStore.saveDocument(newDoc);
            if (bottomSheet != null) bottomSheet.dismiss();
            Log.e("GetAllDoc", "" + savedDocStore.loadAllDocuments().size());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Waits for the PDF to be written, then offers it as an e-mail attachment
    private void sendPdfByEmail(final int delayMs, final File pdfFile) {
        // Runs on its own thread so the sleeps do not block the UI. After delayMs it checks the
        // PDF length. A non-empty file is sent at once; an empty one gets a second, longer wait
        // and is then sent without another check.
        Thread emailThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(delayMs);
                    if (pdfFile.length() > 0) {
                        attachmentUris = new ArrayList<>();
                        // The file is shared through the FileProvider authority as a content URI.
                        // The read-grant flag below lets the chosen mail app open it.
                        attachmentUris.add(FileProvider.getUriForFile(SavedDocDetailsActivity.this, "com.alberix.ManupatraAndroid.provider", pdfFile));
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // SEND_MULTIPLE with an EXTRA_STREAM list carries the attachment. The
                        // subject is the visible document title, and the chooser lets the user
                        // pick the mail app.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        emailIntent.setType("text/html");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, titleView.getText().toString());
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(emailIntent, "Email:"));

                    } else {
                        // The second wait is 70 times the first. With the default 1000 ms delay,
                        // that is 70000 ms before the file is attached as is.
                        Thread.sleep(delayMs * 70);
                        attachmentUris = new ArrayList<>();
                        attachmentUris.add(FileProvider.getUriForFile(SavedDocDetailsActivity.this, "com.alberix.ManupatraAndroid.provider", pdfFile));
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        emailIntent.setType("text/html");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, titleView.getText().toString());
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(emailIntent, "Email:"));
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        emailThread.start();
    }

    /**
     * Goes straight to printToPdf when write access is already granted. Otherwise it asks with
     * request code 1, and onRequestPermissionsResult calls back here once the user answers.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            printToPdf();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * For a key that is put twice on an intent, the later value replaces the earlier one. The text
     * extra that is sent is therefore the Spanned rendering from Html.fromHtml, not the raw HTML
     * string.
     */
    private void sendTextEmail() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_SUBJECT, titleView.getText().toString());
        i.putExtra(Intent.EXTRA_SUBJECT, titleView.getText().toString());
        i.putExtra(Intent.EXTRA_TEXT, htmlContent);
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlContent));
        startActivity(Intent.createChooser(i, "Email:"));
    }

    private void loadDocument() {
        // Replaces every "<" in the stored title with a space, so "A<B" shows as "A B".
        titleView.setText(docTitle.replace("<", " "));
        Log.e("WEBType", docTypeCode + "\n Title:" + docTitle + "\n WebContent: " + docContent);
        try {
            // An empty docContent skips all branches and shows a placeholder page saying no data
            // is available.
            if (!docContent.isEmpty()) {
                if (docMode.equalsIgnoreCase("offlineDoc")) {
                    if (!docContent.contains(".pdf")) {
                        // Stored offline HTML keeps escaped newlines, backslashes and &lt;/&gt;
                        // entities. These are undone before display.
                        String webCont = docContent.replace("\\n", " ");
                        // This runs after the escaped-newline pass. Removing backslashes first
                        // would turn a stored backslash-n into a plain "n" instead of a space.
                        webCont = webCont.replace("\\", "");
                        webCont = webCont.replace("&lt;", "<");
                        webCont = webCont.replace("&gt;", ">");
                        Log.e("webCont", ":" + webCont);
                        // Injects a centering style right after the opening head tag. Content
                        // without a lowercase "<head>" is left unstyled, since the replace then
                        // matches nothing.
                        webCont = webCont.replace("<head>", "<head><style type=\"text/css\">body{margin:0 auto;text-align:center;}</style>");
                        // Passing base64 keeps loadData from treating characters such as "#" or
                        // "%" in the HTML as URL syntax.
                        webView.loadData(UiUtils.encodeBase64(webCont), "text/html", "base64");
                        // Seeds slot 0 of the history. The loaders append only when the history
                        // already has at least one entry, and OnlineSaveTask reads the newest one.
                        urlHistory.put(0, onlineKey);
                    } else {
                        offlineContent = docContent;
                        // Stored PDFs are kept as links and displayed through the online viewer.
                        // This needs a network connection, even though the document is a local
                        // one.
                        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + docContent);
                    }
                } else if (docMode.equalsIgnoreCase("onlineDoc")) {
                    // Online documents need a network. Without one, only a toast appears and
                    // nothing is requested.
                    if (!NetworkChecker.isNetworkAvailable(SavedDocDetailsActivity.this)) {
                        Toast.makeText(SavedDocDetailsActivity.this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Checked before the ".pdf" test, so a value containing both ".htm" and
                        // ".pdf" is fetched by URL. UrlDocLoader reads docContent itself rather
                        // than a parameter.
                        if (docContent.contains(".htm")) {
                            onlineKey = docContent;
                            urlHistory.put(0, onlineKey);
                            new UrlDocLoader().execute();
                        } else if (!docContent.contains(".pdf")) {
                            // The match is case-sensitive, so "MANU" or "LEX" must appear in upper
                            // case for the value to be sent to the MANU-id service.
                            if (docContent.contains("MANU") || (docContent.contains("LEX"))) {
                                onlineKey = docContent;
                                urlHistory.put(0, onlineKey);
                                new ManuDocLoader().execute(docContent);
                            } else {
                                // Any other non-PDF value is taken as an id for the
                                // act-description service. CompanyDocLoader reads it from
                                // docContent.
                                onlineKey = docContent;
                                offlineContent = docContent;
                                urlHistory.put(0, onlineKey);
                                new CompanyDocLoader().execute();
                            }
                        } else {
                            offlineContent = docContent;
                            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + docContent);
                        }

                    }
                }

            } else
                webView.loadData(UiUtils.encodeBase64("<HTML><BODY><P>No data available!</P></BODY></HTML>"), "text/html", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders the WebView to an A2 PDF with no margins into a folder under external storage,
     * creating the folder if needed. The file is then handed to sendPdfByEmail, which waits for it
     * to fill. The content height and view width are passed as the two dpi values. Any exception
     * dismisses the spinner and shows a generic error toast.
     */
    private void printToPdf() {
        try {
            PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A2)
                    .setResolution(new PrintAttributes.Resolution("RESOLUTION_ID", "RESOLUTION_ID", webView.getContentHeight(), webView.getWidth()))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            String targetPdf = android.os.Environment.getExternalStorageDirectory().toString() + "/DOCVAULT_DOC/";
            PdfPrinter pdfPrinter = new PdfPrinter(attributes);
            File pdfDirPath = new File(targetPdf);
            if (!pdfDirPath.exists()) {
                pdfDirPath.mkdirs();
            }
            // Keeps the file number to four digits, e.g. counter 1234567 gives "docvault_4567.pdf"
            // and 42 gives "docvault_0042.pdf". fileCounter comes from an int cast of the clock
            // and may be negative, and the remainder keeps that sign. Each PDF moves it on by one,
            // so no file of an earlier send is reused.
            int id = fileCounter++ % 10000;
            // A negative id still formats with the sign inside the four-character width. For
            // example, -42 gives "docvault_-042.pdf".
            String fileName = "docvault_" + String.format("%04d", id) + ".pdf";
            Log.e("FilenameOnSave", ":" + fileName);
            File pdfFile = new File(targetPdf + "/" + fileName);
            // PdfPrinter writes from the WebView's own print adapter into pdfDirPath under
            // fileName. pdfFile above points at the same path, so sendPdfByEmail can check its
            // length.
            pdfPrinter.writeToFile(webView.createPrintDocumentAdapter("Document"), pdfDirPath, fileName);
            try {
                sendPdfByEmail(emailDelayMs, pdfFile);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes any open sheet or dialog first. With WebView history it steps back, pops the newest
     * urlHistory entry, and installs a fresh PageClient. Otherwise it hides the spinner and leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        if (emailDialog != null) emailDialog.dismiss();

        if (webView.canGoBack()) {
            webView.goBack();
            // Keys run from 0 to size()-1, so this removes the newest one. For example, {0:a, 1:b}
            // becomes {0:a}. On an empty map, removing key -1 changes nothing.
            urlHistory.remove(urlHistory.size() - 1);
            // The new PageClient shows the progress dialog again until the previous page commits
            // or finishes.
            webView.setWebViewClient(new PageClient(progressDialog));
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }


    /**
     * The order matters: the layout is set, the store is opened and the logout service started,
     * then initViews creates the views and dialog. Only then are the intent extras read. Without a
     * docMode extra, nothing is loaded and the spinner from initViews stays up.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_doc_details);
        savedDocStore = new DocumentDbHelper(SavedDocDetailsActivity.this);
        startService(new Intent(SavedDocDetailsActivity.this, LogoutService.class));
        Log.e("SavedDoc", ":Yes");
        initViews();
        if (getIntent().hasExtra("docMode")) {
            docMode = getIntent().getStringExtra("docMode");
            // A position extra means a locally saved document. The mode is forced to offline, the
            // type to 2, and title, content, key and id come from that list entry.
            if (getIntent().hasExtra("position")) {
                docMode = "offlineDoc";
                int pos = getIntent().getIntExtra("position", 0);
                Log.e("DocMode", ":" + docMode + "\nPos:  " + pos);
                // A second helper, local to this block and separate from the field, reads every
                // saved document to pick the one at pos.
                DocumentDbHelper savedDocStore = new DocumentDbHelper(SavedDocDetailsActivity.this);
                List<SavedDocument> allSavedDocList = new ArrayList<>();
                allSavedDocList = savedDocStore.loadAllDocuments();
                Log.e("AllSavedDoc", ":" + allSavedDocList);
                // pos defaults to 0 and must be a valid index into the loaded list; List.get
                // throws IndexOutOfBoundsException otherwise.
                docTitle = allSavedDocList.get(pos).getDocTitle().replace("\\n", " ");
                offlineContent = docContent = allSavedDocList.get(pos).getDocContent();
                onlineKey = allSavedDocList.get(pos).getOnlineDocKey();
                docId = allSavedDocList.get(pos).getDocId();
                docTypeText = String.valueOf(2);
                docTypeCode = 2;
                onlineKey = allSavedDocList.get(pos).getOnlineDocKey();
                titleView.setText(docTitle);
            } else {
                if (getIntent().hasExtra("docTitle")) {
                    docTitle = getIntent().getStringExtra("docTitle").replace("\\n", " ");
                }
                if (getIntent().hasExtra("docUrl")) {
                    // docContent keeps the URL exactly as passed, while onlineKey and
                    // offlineContent get the trimmed form.
                    onlineKey = docContent = getIntent().getStringExtra("docUrl");
                    onlineKey = docContent.trim();
                    offlineContent = docContent.trim();
                    docId = getIntent().getStringExtra("docId");

                    Log.e("DocIdToSave2", ":" + docId + "\n Offline content:" + offlineContent);
                }
                if (getIntent().hasExtra("docType")) {
                    docTypeText = getIntent().getStringExtra("docType");
                    // Integer.parseInt throws NumberFormatException for a docType extra that is
                    // not a plain integer.
                    docTypeCode = Integer.parseInt(docTypeText);
                } else {
                    docTypeCode = 2;
                }
            }
            loadDocument();
        }
        Log.e("OnlineKey", ":" + onlineKey);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with WebView history goes through onBackPressed so that urlHistory is popped with
        // the page. Otherwise the default key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onReq", requestCode + "\n permission: " + permissions + "\n grantREsult:" + grantResults);
        // Request code 1 is the storage request from checkStoragePermission. Checking again prints
        // to PDF once the permission is granted; a denial closes the attaching dialog.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkStoragePermission();
            } else {
                progressDialog.dismiss();
            }
        } else {
            // Any other request code opens the system Settings screen and toasts the code. For
            // example, code 2 shows "2  request denied!".
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 1);
            Toast.makeText(this, requestCode + "  request denied!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only applies to documents whose content mentions ".pdf". Once the progress dialog no
        // longer shows (the page has loaded), resuming closes this screen.
        if (!docContent.isEmpty() && docContent.contains(".pdf")) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.dismiss();
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Prints the current page as an A3 job on KitKat and later. The job name reuses the four-digit
     * form of fileCounter without advancing it. The job's state is read once, right after print
     * returns, and a toast appears only if it is already completed or failed.
     */
    @SuppressLint("NewApi")
    public void printWebView(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) this
                    .getSystemService(Context.PRINT_SERVICE);
            webView.createPrintDocumentAdapter();
            int id = fileCounter % 10000;
            String printJobName = "docvaultDoc_" + String.format("%04d", id);
            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A3);

            PrintDocumentAdapter printAdapter = null;
            // From Lollipop on, the adapter carries the job name as the document name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                printAdapter = webView.createPrintDocumentAdapter(printJobName);
            } else {
                printAdapter = webView.createPrintDocumentAdapter();
            }
            PrintJob printJob = printManager.print(printJobName, printAdapter,
                    builder.build());
            if (printJob.isCompleted()) {
                bottomSheet.dismiss();
                Toast.makeText(getApplicationContext(), "Print Completed!",
                        Toast.LENGTH_LONG).show();
            } else if (printJob.isFailed()) {
                Toast.makeText(getApplicationContext(), "print failed!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private class JsBridge {
        private Activity activity = null;

        public JsBridge(Activity act) {
            activity = act;
        }

        @JavascriptInterface
        public void showMessage(String str) {
            Toast.makeText(activity.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts the secret key, the user guid and docContent as stCompID to the act-description
     * service. requestedKey keeps the id that was sent, because onPostExecute overwrites
     * docContent with the fetched text.
     */
    @SuppressLint("StaticFieldLeak")
    private class CompanyDocLoader extends AsyncTask<String, String, JSONObject> {
        JSONObject response = null;
        String requestedKey = "";

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            try {

                JSONObject requestObj = new JSONObject();
                requestObj.put("Secretkey", PrefsUtils.getSecretKey(SavedDocDetailsActivity.this));
                requestObj.put("stGuid", PrefsUtils.getGuid(SavedDocDetailsActivity.this));
                requestObj.put("stCompID", docContent);
                requestedKey = docContent;
                response = apiService.showActDesc(requestObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("ACtDescRes", "" + result);
            if (result != null) {
                try {
                    if (result.getBoolean("Status")) {
                        onlineKey = requestedKey;
                        // Appends only when slot 0 has been seeded. On a first load from
                        // loadDocument, both slots then hold the same key, for example {0:k, 1:k}.
                        if (urlHistory.size() >= 1) {
                            urlHistory.put(urlHistory.size(), requestedKey);
                        }
                        JSONArray jsonArray = result.getJSONArray("ShowActDescData");
                        // Only the first array element is used. An empty array throws a
                        // JSONException that is caught and logged, and the page stays unchanged.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        titleView.setText(jsonObject.getString("Title"));
                        docContent = jsonObject.getString("CodeText");
                        // CodeText that mentions ".pdf" is treated as a link and opened in the
                        // viewer. Anything else is loaded as HTML with escaped newlines turned
                        // into spaces.
                        if (!docContent.contains(".pdf")) {
                            webView.loadData(UiUtils.encodeBase64(docContent.replace("\\n", " ")), "text/html", "base64");
                        } else {
                            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + docContent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches a document by MANU/LEX id, taken from the first parameter. It serves both the
     * initial load and links tapped in the page. Unlike CompanyDocLoader, it reads Title from the
     * top-level response rather than from the array element.
     */
    @SuppressLint("StaticFieldLeak")
    private class ManuDocLoader extends AsyncTask<String, String, JSONObject> {
        JSONObject response;
        String requestedKey = "";

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            try {
                JSONObject requestObj = new JSONObject();
                requestObj.put("Secretkey", PrefsUtils.getSecretKey(SavedDocDetailsActivity.this));
                requestObj.put("StGuid", PrefsUtils.getGuid(SavedDocDetailsActivity.this));
                requestObj.put("strmanuid", params[0]);
                requestedKey = params[0];
                Log.e("reqObjManu", "" + params[0]);
                response = apiService.documentManuId(requestObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("CitDoc", "" + result);
            if (result != null) {
                try {
                    if (result.getBoolean("Status")) {
                        onlineKey = requestedKey;
                        if (urlHistory.size() >= 1) {
                            urlHistory.put(urlHistory.size(), requestedKey);
                        }
                        JSONArray jsonArray = result.getJSONArray("DocumentManuIDData");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        titleView.setText(result.getString("Title"));
                        docContent = jsonObject.getString("Result");
                        if (!docContent.contains(".pdf")) {
                            webView.loadData(UiUtils.encodeBase64(docContent.replace("\\n", " ")), "text/html", "base64");
                        } else {
                            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + docContent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Fetches a document by its URL, read from docContent at run time. docUrl keeps that URL
     * because docContent is replaced by the fetched Result.
     */
    @SuppressLint("StaticFieldLeak")
    private class UrlDocLoader extends AsyncTask<String, String, JSONObject> {
        JSONObject response;
        String docUrl;

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            try {
                JSONObject requestObj = new JSONObject();
                requestObj.put("Secretkey", PrefsUtils.getSecretKey(SavedDocDetailsActivity.this));
                requestObj.put("StGuid", PrefsUtils.getGuid(SavedDocDetailsActivity.this));
                requestObj.put("strUrl", SavedDocDetailsActivity.this.docContent);
                docUrl = SavedDocDetailsActivity.this.docContent;
                response = apiService.document(requestObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("DocByUrl", "" + result);
            if (result != null) {
                try {
                    if (result.getBoolean("Status")) {
                        if (urlHistory.size() >= 1) {
                            urlHistory.put(urlHistory.size(), docUrl);
                        }
                        JSONArray jsonArray = result.getJSONArray("DocumentData");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        docContent = jsonObject.getString("Result");
                        offlineContent = docContent;
                        onlineKey = docUrl;
                        // A short result ending in .pdf is a link, anything else is HTML content
                        if (!offlineContent.contains(".pdf") || (offlineContent.length() >= 100)) {
                            // onlineKey ends up as the cleaned content itself rather than the URL.
                            // A later local save therefore stores that content as the online key.
                            docContent = docContent.replace("\\n", " ");
                            onlineKey = docContent;
                            // With no network at result time, only the cache mode changes, and the
                            // fetched content is not displayed.
                            if (!NetworkChecker.isNetworkAvailable(SavedDocDetailsActivity.this)) {
                                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            } else {
                                webView.loadData(UiUtils.encodeBase64(docContent), "text/html", "base64");
                                // The HTML read back here is only logged. htmlContent is set
                                // separately by PageClient.onPageFinished once the new page loads.
                                webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String html) {
                                                // The script result arrives as a JSON string
                                                // literal. A lenient JsonReader unquotes it, and a
                                                // JavaScript null yields JsonToken.NULL and is
                                                // skipped.
                                                JsonReader reader = new JsonReader(new StringReader(html));
                                                reader.setLenient(true);

                                                try {
                                                    if (reader.peek() != JsonToken.NULL) {
                                                        if (reader.peek() == JsonToken.STRING) {
                                                            String msg = reader.nextString();
                                                            Log.e("html", "" + msg);
                                                        }
                                                    }
                                                } catch (IOException e) {
                                                    Log.e("TAG", "MainActivity: IOException", e);
                                                } finally {
                                                    try {
                                                        reader.close();
                                                    } catch (IOException e) {
                                                        // NOOP
                                                    }
                                                }
                                            }
                                        });
                            }
                        } else {
                            String viewGoogle = "https://docs.google.com/gview?embedded=true&url=" + docContent;
                            webView.loadUrl(viewGoogle);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the current document on the server under the passed title, using the newest urlHistory
     * entry as its path. With an empty history, get(-1) returns null, and JSONObject.put with a
     * null value leaves stDocPath out of the request.
     */
    @SuppressLint("StaticFieldLeak")
    private class OnlineSaveTask extends AsyncTask<String, String, JSONObject> {
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            try {
                JSONObject requestObj = new JSONObject();
                requestObj.put("Secretkey", PrefsUtils.getSecretKey(SavedDocDetailsActivity.this));
                requestObj.put("StGuid", PrefsUtils.getGuid(SavedDocDetailsActivity.this));
                requestObj.put("stDocTitle", params[0]);
                requestObj.put("stDocPath", urlHistory.get(urlHistory.size() - 1));
                response = apiService.saveDoc(requestObj);
                Log.e("OnlineSaveReq", ":" + params[0] + " " + urlHistory.get(urlHistory.size() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("Online save", "" + result);
            try {
                if (bottomSheet != null) bottomSheet.dismiss();
                if (result != null) {
                    Boolean status = result.getBoolean("Status");
                    if (status) {
                        bottomSheet.dismiss();
                        Toast.makeText(SavedDocDetailsActivity.this, "Document saved Successfully!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SavedDocDetailsActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(SavedDocDetailsActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the share sheet again while the request runs. onPostExecute dismisses it.
            if (bottomSheet != null) bottomSheet.show();
        }
    }

    /**
     * Owns the loading dialog for page loads: the constructor shows it, and either page-commit or
     * page-finish dismisses it. After every finished page it reads the whole document back to
     * update htmlContent, offlineContent and the title. It also routes taps on links to the
     * loaders.
     */
    public class PageClient extends WebViewClient {
        private ProgressDialog loadingDialog;

        public PageClient(ProgressDialog loadDialog) {
            loadingDialog = loadDialog;
            loadDialog.show();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            Log.e("ProgressBy2", ":" + view.getProgress());
            loadingDialog.dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingDialog.dismiss();
            // The script returns the document's inner HTML wrapped in html tags. The value arrives
            // JSON-encoded, with quotes around it and escape sequences inside.
            webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            Log.d("HTML", html);
                            try {
                                String val = unescapeUnicode(html).toString().replace("\\n", "");
                                val = val.replace("\\", "");
                                val = val.replace("\\r", "");
                                val = val.replace("\\b", "");
                                val = val.replace("\\", "").trim();
                                htmlContent = val;
                                // The evaluateJavascript result arrives as a JSON string literal,
                                // so its first and last characters are quotes; this drops them.
                                htmlContent = htmlContent.substring(1, htmlContent.length() - 1);

                                offlineContent = htmlContent;
                                Log.e("ContentAltered", "" + htmlContent);
                                // substringBetween returns null when there is no title tag. The
                                // replace below then throws and the catch logs it, leaving the
                                // title view unchanged. htmlContent and offlineContent have
                                // already been set by that point.
                                String title = StringUtils.substringBetween(htmlContent, "<title>", "</title>");
                                title = title.replace("&lt;", "<");
                                title = title.replace("&gt;", ">");
                                // "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather
                                // than "<".
                                title = title.replace("&amp;", "&");
                                // Removes only the span tags, keeping their text. Example:
                                // "A <span class=x>B</span> C" becomes "A B C".
                                if (title.contains("<span")) {
                                    title = title.replaceAll("<span[^>]*>", "");
                                    title = title.replace("</span>", "");
                                    title = title.replace("&amp;", "&");
                                    titleView.setText(title);
                                } else {
                                    titleView.setText(title);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e("HtmlContentFromWeb", "" + htmlContent);
                        }

                    });
            // Sets the zoom density for every page that finishes loading.
            view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            url = url.replace("\n", "</br>");
            super.onPageFinished(view, url);

        }

        public StringBuffer unescapeUnicode(String s) {
            Pattern unicodePatt = Pattern.compile("\\\\u(\\p{XDigit}{4})");
            Matcher matcher = unicodePatt.matcher(s);
            StringBuffer sbuf = new StringBuffer(s.length());
            while (matcher.find()) {
                matcher.appendReplacement(sbuf, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
            }
            matcher.appendTail(sbuf);
            return sbuf;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("WebViewOnClick",
                    "view:" + view + "\n errorCode: " + errorCode +
                            "\n desc: " + description + "\n failingUrl: " + failingUrl);
            // After a load error the view is cleared, then filled with a centered waiting message.
            // The failed page is not retried.
            webView.loadUrl("about:blank");
            String dummyData = "<html><body><div align=\"center\" >Wait while loading data</div></body></html>";
            webView.loadData(UiUtils.encodeBase64(dummyData), "text/html", "base64");
            webView.invalidate();
        }

        /**
         * Returns true on every path, so the WebView never follows a tapped link by itself. PDF
         * links reopen through the viewer. Other links are scanned by path segment: the first
         * "MANU" or "LEX" segment sends the path from there on to ManuDocLoader, and the first
         * "actid" or "ruleid" segment sends the last segment to ActSearchTask. Any other link does
         * nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("OnSUccessUrl", ":" + url);
            if (!url.contains(".pdf")) {
                linkType = "";
                docRef = "";
                String[] urlArr = url.split("/");
                int len = urlArr.length;
                StringBuilder urlString = new StringBuilder();
                for (int i = 0; i < len; i++) {
                    if (urlArr[i].equalsIgnoreCase("MANU") || urlArr[i].equalsIgnoreCase("LEX")) {
                        linkType = "manu";
                        String separator = "";
                        // Keep the path from the MANU/LEX segment onward
                        for (int j = i; j < len; j++) {
                            urlString.append(separator);
                            urlString.append(urlArr[j]);
                            separator = "/";
                            // docRef is rewritten on every pass, so after the loop it holds the
                            // full joined path.
                            docRef = urlString.toString();
                        }

                        Log.e("MANUID_HREF", ":" + docRef);
                        break;
                    } else if (urlArr[i].equalsIgnoreCase("actid") || urlArr[i].equalsIgnoreCase("ruleid")) {
                        linkType = "act";
                        docRef = urlArr[len - 1];
                        Log.e("ACTID_HREF", ":" + docRef);
                        break;
                    }

                }
                // Offline, a recognised link only raises a toast, and linkType and docRef keep the
                // values parsed here.
                if (!NetworkChecker.isNetworkAvailable(SavedDocDetailsActivity.this)) {
                    Toast.makeText(SavedDocDetailsActivity.this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                } else {
                    if (linkType.equalsIgnoreCase("manu")) {
                        new ManuDocLoader().execute(docRef);
                    } else if (linkType.equalsIgnoreCase("act")) {
                        new ActSearchTask().execute(docRef);
                    }
                }
            } else {
                String viewGoogle = "https://docs.google.com/gview?embedded=true&url=" + url;
                webView.loadUrl(viewGoogle);
            }
            return true;
        }

        /**
         * Fetches an act or rule by the id taken from a tapped link, using the same request shape
         * as CompanyDocLoader but a different service call. companyId keeps the sent id for the
         * history entry.
         */
        @SuppressLint("StaticFieldLeak")
        private class ActSearchTask extends AsyncTask<String, String, JSONObject> {
            JSONObject response;
            String companyId = "";

            @Override
            protected JSONObject doInBackground(String... params) {
                ApiService apiService = new ApiService();
                try {
                    JSONObject requestObj = new JSONObject();
                    requestObj.put("Secretkey", PrefsUtils.getSecretKey(SavedDocDetailsActivity.this));
                    requestObj.put("StGuid", PrefsUtils.getGuid(SavedDocDetailsActivity.this));
                    requestObj.put("stCompID", params[0]);
                    companyId = params[0];
                    response = apiService.showActDescription(requestObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                Log.e("BASearchDoc", "" + result);
                if (result != null) {
                    try {
                        if (result.getBoolean("Status")) {

                            // Both branches put at key size(), so the history grows from 0 upward
                            // even when no entry was seeded.
                            if (urlHistory.size() == 0) {
                                urlHistory.put(0, companyId);
                            } else {
                                urlHistory.put(urlHistory.size(), companyId);
                            }
                            JSONArray jsonArray = result.getJSONArray("ShowActDescData");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            docContent = jsonObject.getString("CodeText");
                            docContent = docContent.replace("\\n", " ");
                            titleView.setText(jsonObject.getString("Title"));
                            // With no network at result time, the title is already updated but the
                            // content is not shown; only the cache mode changes.
                            if (!NetworkChecker.isNetworkAvailable(SavedDocDetailsActivity.this)) {
                                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            } else {
                                webView.loadData(UiUtils.encodeBase64(docContent), "text/html", "base64");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
