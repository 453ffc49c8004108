/*
 * Fetches one document from a backend service and shows it in a WebView, then offers actions on it
 * through a bottom sheet: save offline, save online, print, and e-mail as a PDF attachment or as
 * inline text. onCreate reads intent extras to pick one of four fetch tasks. Each task either
 * turns a PDF link into an embedded viewer URL or passes the returned HTML to
 * highlightSearchTerms, which marks the search words and loads the page. DocumentWebViewClient
 * takes over link taps and turns them into new fetch tasks, and after each page loads it copies
 * the page HTML into docContent and currentDocUrl. The fetch tasks, the save actions and back
 * navigation share pendingId, pdfUrl, pathHistory and the current progressDialog.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.Manifest;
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
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import pdf.printer.PdfPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton backButton, shareButton;
    TextView titleView;
    WebView webView;
    /**
     * docUrl and docTitle come from the intent, and manuId, compId and actId are set only when
     * their own extra is present. currentDocId and currentDocUrl start as docUrl. A PDF result
     * later sets currentDocUrl to that link, and onPageFinished sets it to the page HTML.
     */
    String docUrl, docTitle, manuId, compId,actId,currentDocId,currentDocUrl;
    ImageView saveOfflineIcon, saveOnlineIcon, printIcon, emailIcon,judgementIcon;
    DocumentDbHelper docStore;
    /**
     * The default of 14 is replaced by what UiUtils.setWebViewFontSize returns. It is applied
     * again after printing and after the e-mail choice.
     */
    public int minFontSize = 14;
    /**
     * pdfUrl holds the last body field a fetch returned, which is either a PDF link or an HTML
     * string; onResume checks it. docContent holds the decoded page HTML from onPageFinished, and
     * the inline e-mail option reads it.
     */
    String pdfUrl = "", linkPath = "", docId = "", docContent="";
    /**
     * 1 means a plain document URL (the default when no id extra is given), 2 a manuId, 3 a compId
     * and 4 an actId. onCreate uses it to choose the fetch task, and saveOffline uses it to choose
     * the stored search type.
     */
    int docSourceType = 1;
    /**
     * Stays null until the share button builds it in showSendOptions. SaveOnlineTask and
     * saveOffline call dismiss on it without a null check.
     */
    BottomSheetDialog sendSheet = null;
    Dialog emailDialog = null;
    /**
     * Set by shouldOverrideUrlLoading to "manu", "act" or "" for each tapped link. It decides
     * which fetch task follows the tap.
     */
    String linkType = "";
    /**
     * Keys run 0, 1, 2, … in visit order. Key 0 is seeded in onCreate, each successful fetch
     * appends pendingId at key size(), onBackPressed removes the highest key, and SaveOnlineTask
     * saves the value under the highest key. Example: manuId "M1" gives {0:M1}; its fetch
     * succeeds, giving {0:M1, 1:M1}; a tapped link "MANU/x" then gives {0:M1, 1:M1, 2:MANU/x}.
     */
    HashMap<Integer, String> pathHistory = new HashMap<>();
    /**
     * The attachment path in showEmailTypeDialog replaces this with a new dialog. Later dismiss
     * calls act on whichever dialog is stored here at that moment.
     */
    ProgressDialog progressDialog = null;
    /**
     * timestamp is taken once per activity from the low 32 bits of the clock. timestamp % 10000
     * names both the PDF file and the print job; each PDF moves it on by one, so repeated saves
     * from one screen write files of their own.
     */
    int timestamp = (int) System.currentTimeMillis();
    /**
     * Passed to launchEmailWithPdf as the first wait, in milliseconds, before the PDF file is
     * checked.
     */
    int delayMillis = 1000;
    /**
     * All four fetch tasks share pendingId. doInBackground writes the requested id, and
     * onPostExecute reads it back to append to pathHistory and set currentDocId, so it holds the
     * id of whichever task ran its background step last.
     */
    private String searchText = "", pendingId = "";
    /**
     * Rebuilt with a single URI on each attachment send.
     */
    ArrayList<Uri> attachmentUris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_details);
        docStore = new DocumentDbHelper(this);
        startService(new Intent(this, LogoutService.class));
        docUrl = getIntent().getStringExtra("docUrl");
        docTitle = getIntent().getStringExtra("docTitle");
        // Without the extra, searchText stays "", and highlightSearchTerms then matches on an
        // empty term.
        if (getIntent().hasExtra("searchText")) {
            searchText = getIntent().getStringExtra("searchText");
        }
        Log.e("StrSearchText", "" + searchText);
        Log.e("docUrl", "" + docUrl);
        // Setting both to the URL first leaves a type-1 document, which has no id extra, with
        // usable values.
        currentDocUrl=currentDocId=docUrl;

        // The checks run in this order, so manuId wins over compId and compId over actId. With
        // none of the three, docSourceType stays 1 and docId stays "".
        if (getIntent().hasExtra("manuId")) {
            docId=manuId = getIntent().getStringExtra("manuId");
            currentDocId=manuId;
            docSourceType = 2;
        } else if (getIntent().hasExtra("compId")) {
            compId = getIntent().getStringExtra("compId");
            currentDocId=compId;
            docId=compId;
            docSourceType = 3;
        }
        else if (getIntent().hasExtra("actId")) {
            actId = getIntent().getStringExtra("actId");
            currentDocId=actId;
            docId=actId;
            docSourceType = 4;
        }
        // Key 0 is seeded so that each task's "size() >= 1" check passes and the first successful
        // fetch appends at key 1.
        pathHistory.put(0, currentDocId);
        Log.e("DocIdFromIntent", ":" + docId);
        backButton = findViewById(R.id.ib_back_doc);
        shareButton = findViewById(R.id.ib_share);
        judgementIcon=findViewById(R.id.ib_judement);
        // Visibility changes only when the extra is present; without it the layout's own setting
        // applies.
        if(getIntent().hasExtra("isParent")){
            if(getIntent().getBooleanExtra("isParent",false)){
                judgementIcon.setVisibility(View.VISIBLE);
            }else {
                judgementIcon.setVisibility(View.GONE);
            }
        }
        titleView = findViewById(R.id.tv_doc_title);
        titleView.setText(docTitle);
        webView = findViewById(R.id.webview_doc);
        configureWebView();
        // Built-in zoom controls are turned on only when the stored style preference equals that
        // exact text, ignoring case.
        if (PrefsUtils.getDocStyle(this).equalsIgnoreCase("Enable ZoomIn/ZoomOut")) {
            webView.getSettings().setBuiltInZoomControls(true);
        }
        minFontSize = UiUtils.setWebViewFontSize(webView, this);

        // The spinner is shown before any fetch starts. It cannot be cancelled by touch, so the
        // key listener below is the way to close it with back.
        try {
            progressDialog = new ProgressDialog(DocumentDetailsActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            progressDialog.hide();
            e.printStackTrace();
        }
        // Returning true consumes every key while the dialog has focus; only the back key
        // dismisses it.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if(keyCode ==KeyEvent.KEYCODE_BACK){
                        progressDialog.dismiss();
                }
                return true;
            }
        });
        // The client's constructor calls show on this same dialog again, and onPageCommitVisible
        // dismisses it once a page becomes visible.
        webView.setWebViewClient(new DocumentWebViewClient(progressDialog));
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Offline, no task starts and only the toast appears, so the WebView stays empty.
        if (NetworkChecker.isOnline(this)) {
            if (docSourceType == 1) {
                UrlDocumentTask task = new UrlDocumentTask();
                task.execute(docUrl);

            } else if (docSourceType == 2) {
                CitationDocumentTask task = new CitationDocumentTask();
                task.execute(manuId);
            }
            else if (docSourceType == 3) {
                ActSearchDocumentTask task = new ActSearchDocumentTask();
                task.execute(compId);
            }
            else if (docSourceType == 4) {
                TocDocumentTask task = new TocDocumentTask();
                task.execute(actId);
            }

        } else {
            Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        }
        // The ActSection extra is actId, which is null unless the actId extra was given.
        judgementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent judgeIntent=new Intent(DocumentDetailsActivity.this, ActSectionSearchResultActivity.class);
                judgeIntent.putExtra("ActSection",actId);
                judgeIntent.putExtra("docTitle",docTitle);
                startActivity(judgeIntent);
            }
        });
    }

    /* Private class to handle TOC Document
       * doc ids
       * */
    private class TocDocumentTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;

        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService service = new ApiService();
            try {
                JSONObject input = new JSONObject();
                input.put("Secretkey", PrefsUtils.getSecretKey(DocumentDetailsActivity.this));
                input.put("StGuid", PrefsUtils.getGuid(DocumentDetailsActivity.this));
                input.put("stCompID", strings[0]);
                pendingId = strings[0];
                result = service.showActDesc(input);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("TOCDocResponse", "" + jsonObject);
            try {
                if (jsonObject != null) {
                    if (jsonObject.getBoolean("Status")) {
                        // size() equals the next free key only while the keys run from 0 without
                        // gaps, which holds because keys are added at size() and removed from the
                        // top.
                        if(pathHistory.size()>=1){
                            pathHistory.put(pathHistory.size(),pendingId);
                        }
                        JSONArray docArray = jsonObject.getJSONArray("ShowActDescData");
                        JSONObject currentObj = docArray.getJSONObject(0);
                        pdfUrl = currentObj.getString("CodeText");
                        Log.e("PDFtoLoad", ":" + pdfUrl);
                        if (pdfUrl.contains(".pdf")&&pdfUrl.length()<100) {
                            String googleDocUrl = "https://docs.google.com/gview?embedded=true&url=" + pdfUrl;
                            webView.loadUrl(googleDocUrl);
                            titleView.setText(currentObj.getString("Title"));
                        } else {

                            // These are the two-character sequences backslash and n, not newline
                            // characters. &amp; is turned back into & so that links and entities
                            // in the body stay intact.
                            pdfUrl = pdfUrl.replace("\\n", "").replace("&amp;", "&");
                            // Offline, this branch only switches the cache mode; the load still
                            // happens inside highlightSearchTerms below.
                            if (!NetworkChecker.isOnline(DocumentDetailsActivity.this)) {
                                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            } else {
                                titleView.setText(currentObj.getString("Title"));
                                webView.loadData(UiUtils.encodeBase64(pdfUrl), "text/html", "base64");

                            }
                            // highlightSearchTerms calls loadData itself, so on the online path
                            // this second load replaces the one just made.
                            highlightSearchTerms(pdfUrl);
                        }
                    } else {
                        Toast.makeText(DocumentDetailsActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DocumentDetailsActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /* Private class to handle Act Document
       * doc ids
       * */
    private class ActSearchDocumentTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;

        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService service = new ApiService();
            try {
                JSONObject input = new JSONObject();
                input.put("Secretkey", PrefsUtils.getSecretKey(DocumentDetailsActivity.this));
                input.put("StGuid", PrefsUtils.getGuid(DocumentDetailsActivity.this));
                input.put("stCompID", strings[0]);
                pendingId = strings[0];
                result = service.showActDescription(input);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("BASearchDoc", "" + jsonObject);
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("Status")) {
                        if(pathHistory.size()>=1){
                            pathHistory.put(pathHistory.size(),pendingId);
                        }
                        JSONArray docArray = jsonObject.getJSONArray("ShowActDescData");
                        JSONObject currentObj = docArray.getJSONObject(0);
                        pdfUrl = currentObj.getString("CodeText");
                        titleView.setText(currentObj.getString("Title"));
                            if (pdfUrl.contains(".pdf")) {
                                // currentDocId and currentDocUrl follow the document only when it
                                // is a PDF. On the HTML path, onPageFinished later sets
                                // currentDocUrl from the loaded page.
                                currentDocId=pendingId;
                                currentDocUrl=pdfUrl;
                                String googleDocUrl = "https://docs.google.com/gview?embedded=true&url=" + pdfUrl;
                                webView.loadUrl(googleDocUrl);
                            } else {
                                pdfUrl.replace("\\n", " ");
                                if (!NetworkChecker.isOnline(DocumentDetailsActivity.this)) {
                                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                                } else {
                                    pdfUrl.replace("<img", "<img style='width: 50%;'");
                                    titleView.setText(currentObj.getString("Title"));
                                    webView.loadData(UiUtils.encodeBase64(pdfUrl), "text/html", "base64");
                                }
                                // highlightSearchTerms performs the load that shows the
                                // highlighted page.
                                highlightSearchTerms(pdfUrl);
                            }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


    }

    /* Private class to handle Manuid links
    * doc ids
    * */
    private class CitationDocumentTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;

        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService service = new ApiService();
            try {
                JSONObject input = new JSONObject();
                input.put("Secretkey", PrefsUtils.getSecretKey(DocumentDetailsActivity.this));
                input.put("StGuid", PrefsUtils.getGuid(DocumentDetailsActivity.this));
                input.put("strmanuid", strings[0]);
                pendingId = strings[0];
                result = service.documentManuId(input);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("CitDoc", "" + jsonObject);
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("Status")) {
                        if(pathHistory.size()>=1){
                            pathHistory.put(pathHistory.size(),pendingId);
                        }

                        JSONArray docArray = jsonObject.getJSONArray("DocumentManuIDData");
                        JSONObject currentObj = docArray.getJSONObject(0);
                        pdfUrl = currentObj.getString("Result");
                        titleView.setText(jsonObject.getString("Title"));
                        if (pdfUrl.contains(".pdf")) {
                            currentDocUrl=pdfUrl;
                            currentDocId=pendingId;
                            String googleDocUrl = "https://docs.google.com/gview?embedded=true&url=" + pdfUrl;
                            webView.loadUrl(googleDocUrl);
                        } else {
                            // This branch has no loadData of its own; highlightSearchTerms does
                            // the only load.
                            pdfUrl = pdfUrl.replace("\\n", " ").replace("&amp;", "&");
                            highlightSearchTerms(pdfUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }

    /* Private class to handle document URL
     * doc ids
     * */
    private class UrlDocumentTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;

        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService service = new ApiService();
            try {
                JSONObject input = new JSONObject();
                input.put("Secretkey", PrefsUtils.getSecretKey(DocumentDetailsActivity.this));
                input.put("StGuid", PrefsUtils.getGuid(DocumentDetailsActivity.this));
                input.put("strUrl", strings[0]);
                pendingId = strings[0];
                result = service.document(input);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("DocByUrl", "" + jsonObject);
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("Status")) {
                        if(pathHistory.size()>=1){
                            pathHistory.put(pathHistory.size(),pendingId);
                        }
                        JSONArray docArray = jsonObject.getJSONArray("DocumentData");
                        JSONObject currentObj = docArray.getJSONObject(0);
                        pdfUrl = currentObj.getString("Result");

                        if (pdfUrl.contains(".pdf")&&pdfUrl.length()<100) {
                            currentDocUrl=pdfUrl;
                            currentDocId=pendingId;
                            String googleDocUrl = "https://docs.google.com/gview?embedded=true&url=" + pdfUrl;
                            webView.loadUrl(googleDocUrl);
                        } else {

                                pdfUrl = pdfUrl.replace("\\n", " ").replace("&amp;", "&");
                                // Each image is limited to half the page width before the page is
                                // rendered.
                                pdfUrl = pdfUrl.replace("<img",  "<img style='width: 50%;'");
                                if (!NetworkChecker.isOnline(DocumentDetailsActivity.this)) {
                                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                                } else {
                                    webView.loadData(UiUtils.encodeBase64(pdfUrl), "text/html", "base64");

                                }
                                highlightSearchTerms(pdfUrl);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }

    /*
    * private WebViewClient for web view handling
    * */
    private class DocumentWebViewClient extends WebViewClient {
        private ProgressDialog progress;

        public DocumentWebViewClient(ProgressDialog progress) {
            this.progress = progress;
            this.progress.show();
        }


        // Replaces literal \\uXXXX escapes with the characters they stand for
        public StringBuffer decodeUnicodeEscapes(String input) {
            Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
            Matcher m = p.matcher(input);

            StringBuffer buf = new StringBuffer(input.length());
            while (m.find()) {
                char ch = (char) Integer.parseInt(m.group(1), 16);
                // quoteReplacement keeps a decoded "$" or "\" from being read as a group reference
                // by appendReplacement.
                m.appendReplacement(buf, Matcher.quoteReplacement(String.valueOf(ch)));
            }
            m.appendTail(buf);
            return buf;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            Log.e("OnSUccessUrl", ":" + url);
            if (!url.contains(".pdf")) {
                linkType = "";
                linkPath = "";
                String[] splitArray = url.split("/");
                int splitArrayLength = splitArray.length;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < splitArrayLength; i++) {

                    // Matching ignores case, and the first matching segment wins because of the
                    // break.
                    if (splitArray[i].equalsIgnoreCase("MANU") || splitArray[i].equalsIgnoreCase("LEX")) {
                        linkType = "manu";
                        String str = "";
                        // The path is rebuilt from the matched segment to the end, joined by "/".
                        // linkPath takes the partial result on each pass and ends as the full
                        // tail.
                        for (int j = i; j < splitArrayLength; j++) {
                            builder.append(str);
                            builder.append(splitArray[j]);
                            str = "/";
                            linkPath = builder.toString();
                        }
                        Log.e("MANUID_HREF", ":" + linkPath);
                        break;
                    } else if (splitArray[i].equalsIgnoreCase("actid") || splitArray[i].equalsIgnoreCase("ruleid")) {
                        linkType = "act";
                        linkPath = splitArray[splitArrayLength - 1];
                        Log.e("ACTID_HREF", ":" + linkPath);
                        break;
                    }
                }

                // A link with neither segment leaves linkType "" and starts no fetch.
                if (NetworkChecker.isOnline(DocumentDetailsActivity.this)) {
                    if (linkType.equalsIgnoreCase("manu")) {
                        CitationDocumentTask task = new CitationDocumentTask();
                        task.execute(linkPath);
                    } else if (linkType.equalsIgnoreCase("act")) {
                        ActSearchDocumentTask task = new ActSearchDocumentTask();
                        task.execute(linkPath);
                    }
                } else {
                    Toast.makeText(DocumentDetailsActivity.this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // currentDocUrl takes the PDF link, while currentDocId keeps its earlier value.
                currentDocUrl=url;
                String googleUrl = "https://docs.google.com/gview?embedded=true&url=" + url;
                webView.loadUrl(googleUrl);
            }
            return true;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // This hides the spinner shown by the constructor or by onCreate.
            progress.dismiss();
            Log.e("ProgressBy", ":" + view.getProgress() + "\n url:" + url);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("WebViewOnClick", "view:" + view + "\n errorCode: " + errorCode + "\n desc: " + description + "\n failingUrl: " + failingUrl);
            String waitHtml = "<html><body><div align=\"center\" >Wait while loading data</div></body></html>";
            // When online, the failed page is cleared with about:blank and replaced by a short
            // waiting notice. When offline, only a toast appears.
            if (NetworkChecker.isOnline(DocumentDetailsActivity.this)) {
                webView.loadUrl("about:blank");
                webView.loadData(UiUtils.encodeBase64(waitHtml), "text/html", "base64");
                webView.invalidate();
            } else {
                Toast.makeText(DocumentDetailsActivity.this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.evaluateJavascript(
                    "(function() { return ('<html>'" +
                            "+document.getElementsByTagName('html')[0].innerHTML" +
                            "+'</html>'); })();",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            Log.d("HTML", html);
                            try {

                                docContent = decodeUnicodeEscapes(html).toString().replace("\\n", "").replace("&lt;","<").replace("&gt;",">").replace("\\","");
                               // Drops the first and the last character, the quotes of the JSON
                               // literal. A result shorter than two characters makes this throw;
                               // the catch then leaves docContent unstripped and currentDocUrl
                               // unchanged.
                               docContent=docContent.substring(1,docContent.length()-1);
                               // The decoded HTML is stored as currentDocUrl, and saveOffline
                               // stores that value as the document content.
                               currentDocUrl=docContent;
                                Log.e("ContentAltered",""+docContent);

                                // substringBetween returns null when there is no title tag, and
                                // TextUtils.isEmpty then skips the title update.
                                String title = StringUtils.substringBetween(docContent,
                                        "<title>", "</title>");
                                if(!TextUtils.isEmpty(title)) {
                                     title=title.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                                    // Only the span tags are dropped; their text stays.
                                    // Example: "Act <span class=x>2</span> Rules" gives "Act 2
                                    // Rules".
                                    if(title.contains("<span")) {
                                        String titleText = title.replaceAll("<span[^>]*>", "").replace("</span>", "").replace("&amp;", "&");
                                        titleView.setText(titleText);
                                    }else {
                                        titleView.setText(title);
                                    }
                                    Log.e("HtmlContentFromWeb", docContent + "\n title" + title);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            super.onPageFinished(view, url.replace("\n","</br>"));
        }
    }

    @Override
    public void onBackPressed() {
        String title = titleView.getText().toString();
        progressDialog.dismiss();
        Log.e("OnBackDetails",""+docTitle);
        if (webView.canGoBack()) {
            webView.goBack();
            pathHistory.remove(pathHistory.size()-1);
            // A new client is installed here, and its constructor shows the spinner until the
            // previous page becomes visible.
            webView.setWebViewClient(new DocumentWebViewClient(progressDialog));
        } else {
            titleView.setText(title);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        String title = titleView.getText().toString();
        switch (v.getId()) {
            // Any open sheet or e-mail dialog is closed before back runs.
            case R.id.ib_back_doc:
                if (sendSheet != null) {
                    sendSheet.dismiss();
                    if(emailDialog!=null){
                        emailDialog.dismiss();
                    }
                    titleView.setText(title);
                } else if (emailDialog != null) {
                    emailDialog.dismiss();
                    if(sendSheet!=null){
                        sendSheet.dismiss();
                    }
                    titleView.setText(title);
                }
                onBackPressed();
                break;
            case R.id.ib_share:
                showSendOptions();
                titleView.setText(title);
                break;
            case R.id.iv_save_offline:
                if (sendSheet != null) {
                    sendSheet.dismiss();
                }
                saveOffline();
                titleView.setText(title);
                break;
            case R.id.iv_save_online:
                if (sendSheet != null) {
                    sendSheet.dismiss();
                }
                SaveOnlineTask task = new SaveOnlineTask();
                // The visible title is sent as the document title, and SaveOnlineTask takes the
                // path from pathHistory.
                task.execute(titleView.getText().toString());
                titleView.setText(title);
                break;
            case R.id.iv_send_printer:
                if (sendSheet != null) {
                    sendSheet.dismiss();
                }
                printDocument(webView);
                titleView.setText(title);
                // The stored minimum font size is applied again after the print call.
                webView.getSettings().setMinimumFontSize(minFontSize);
                break;
            case R.id.iv_send_email:
                if (sendSheet != null) {
                    sendSheet.dismiss();
                }
                showEmailTypeDialog();
                titleView.setText(title);
                webView.getSettings().setMinimumFontSize(minFontSize);
                break;
            default:
                break;

        }
    }

    //Private class to handle Online save of document
    private class SaveOnlineTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;

        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService service = new ApiService();
            try {
                JSONObject input = new JSONObject();
                input.put("Secretkey", PrefsUtils.getSecretKey(DocumentDetailsActivity.this));
                input.put("StGuid", PrefsUtils.getGuid(DocumentDetailsActivity.this));
                input.put("stDocTitle", strings[0]);
                input.put("stDocPath", pathHistory.get(pathHistory.size()-1));
                Log.e("pathToSave",""+pathHistory.get(pathHistory.size()-1));

                result = service.saveDoc(input);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("Online save", "" + jsonObject);
            if (jsonObject != null) {
                try {
                    // Only a true Status closes the sheet and confirms; a false Status or a parse
                    // error shows the generic error toast.
                    if (Boolean.valueOf(jsonObject.getBoolean("Status"))) {
                        sendSheet.dismiss();
                        Toast.makeText(DocumentDetailsActivity.this, "Document saved Successfully!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DocumentDetailsActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(DocumentDetailsActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Writes a SavedDocument record from the current screen state. The docId depends on the source
     * type, the content is currentDocUrl (the page HTML after onPageFinished, or a PDF link), and
     * the online key is pendingId, the id of the latest fetch.
     */
    private void saveOffline() {
        String docSearchType = "";
        // URL documents are stored with search type "1" and the other three types with "2". Types
        // 3 and 4 leave docId as onCreate set it, to compId or actId.
        if (docSourceType == 1) {
            docSearchType =String.valueOf(1);
            docId=docUrl;
        } else if (docSourceType == 2) {
            docId=manuId;
            docSearchType = String.valueOf(2);
        } else if (docSourceType == 3) {
            currentDocId=actId;
            docSearchType = String.valueOf(2);
        }
        else if (docSourceType == 4) {
            docSearchType = String.valueOf(2);
        }
        Log.e("DocIdToSave",":"+docId);
        SavedDocument doc = new SavedDocument();
        doc.setUserId(PrefsUtils.getGuid(DocumentDetailsActivity.this));
        doc.setDocId(docId);
        doc.setDocTitle(titleView.getText().toString());
        doc.setDocContent(currentDocUrl);
        // currentDocId is moved to the latest fetched id before it becomes the online key.
        currentDocId=pendingId;
        doc.setOnlineDocKey(currentDocId);
        doc.setSearchType(docSearchType);

        docStore.saveDocument(doc);
        sendSheet.dismiss();
        // The store is read back only to log the record count and the online key of the last
        // record.
        int size = docStore.loadAllDocuments().size();
        Log.e("GetAllDoc", "" + size);
        Log.e("GetLastIndexObj", ":" + docStore.loadAllDocuments().get(size-1).getOnlineDocKey());
    }


    // Waits for the PDF to be written, then offers it as an e-mail attachment
    private void launchEmailWithPdf(int delay, final File file) {
        // The wait runs on a separate thread. It sleeps delay ms and, if the file already has
        // bytes, sends it. Otherwise it sleeps delay × 70 ms more and sends it anyway. Example:
        // with delayMillis 1000, the first check is at 1 s and the fallback send at 71 s.
        Thread timer = new Thread() {
            public void interrupt() {
                super.interrupt();
            }

            public void run() {
                super.run();
                try {
                    sleep(delay);
                    if (file.length() > 0) {
                        attachmentUris = new ArrayList<>();
                        // The authority string must match a FileProvider declared with that same
                        // authority, or getUriForFile throws. The read-grant flag below lets the
                        // chosen app open the file.
                        attachmentUris.add(FileProvider.getUriForFile(DocumentDetailsActivity.this, "com.alberix.ManupatraAndroid.provider", file));
                        if (progressDialog != null) progressDialog.dismiss();
                        Intent intent = new Intent(
                                Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("text/html");
                        intent.putExtra(
                                android.content.Intent.EXTRA_SUBJECT, titleView.getText().toString());
                        intent.putParcelableArrayListExtra(
                                Intent.EXTRA_STREAM, attachmentUris);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(intent,
                                "Email:"));
                    } else {
                        sleep(delay * 70);
                        attachmentUris = new ArrayList<>();
                        attachmentUris.add(FileProvider.getUriForFile(DocumentDetailsActivity.this, "com.alberix.ManupatraAndroid.provider", file));
                        if (progressDialog != null) progressDialog.dismiss();
                        Intent intent = new Intent(
                                Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("text/html");
                        intent.putExtra(
                                android.content.Intent.EXTRA_SUBJECT, titleView.getText().toString());
                        intent.putParcelableArrayListExtra(
                                Intent.EXTRA_STREAM, attachmentUris);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(intent,
                                "Email:"));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timer.start();

    }



    /*
    * Method to calculate zoom scale for Print action
    * */
    private int computeZoomScale() {
        // Returns the display width as a percentage of 300. Example: a width of 1080 gives 1080 /
        // 300 × 100 = 360.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        Double scale = (new Double(width) / new Double(300)) * 100;
        return scale.intValue();
    }

    // Method to show email type dialog for Attachment or Inline text
    private void showEmailTypeDialog() {
        if (sendSheet != null) {
            sendSheet.dismiss();
        }
        emailDialog = new Dialog(this);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setContentView(R.layout.email_type_dialog);
        emailDialog.setCanceledOnTouchOutside(true);
        emailDialog.setCancelable(true);
        emailDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        TextView attachmentBtn = emailDialog.findViewById(R.id.tv_btn_attchment);
        TextView inlineBtn = emailDialog.findViewById(R.id.tv_btn_inline);
        attachmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    emailDialog.dismiss();
                    progressDialog = new ProgressDialog(DocumentDetailsActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Attaching Document...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    ensureStoragePermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        inlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
                // docContent starts as "", so before any page has finished loading the inline
                // option sends an empty body.
                if(docContent.length()>91990){
                    showSendFailedDialog("Content size exceeded, please send this document as attachment!");
                }else {
                    shareAsText();
                }
                backButton.setClickable(true);
                backButton.setOnClickListener(DocumentDetailsActivity.this);
            }
        });
        emailDialog.show();
        // On dismissal, the wide viewport is switched off and the back button listener is set
        // again.
        emailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView.getSettings().setUseWideViewPort(false);
                backButton.setOnClickListener(DocumentDetailsActivity.this);
            }
        });
    }

    /* Dialog to show failed email sending dialog
        * */
    private void showSendFailedDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.session_expired_layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        TextView txtMsg = dialog.findViewById(R.id.tv_session_msg);
        TextView tvTitle = dialog.findViewById(R.id.tv_alert_title);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvTitle.setText("Sending Failed");
        txtMsg.setText(message);
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    //  private method to check/ensure storage permission
    private void ensureStoragePermission() {
        // Request code 1 is the one onRequestPermissionsResult checks. When the permission is
        // already granted, savePdf runs at once.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        } else {
            savePdf();
        }

    }


    //method to save as Pdf
    private void savePdf() {
        try {
            int contentHeight = webView.getContentHeight();
            PrintAttributes.Resolution res = new PrintAttributes.Resolution("RESOLUTION_ID", "RESOLUTION_ID", contentHeight, webView.getWidth());
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A2)
                    .setResolution(res)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

            String path = Environment.getExternalStorageDirectory().toString()
                    + "/MANUPATRA_DOC/";

            PdfPrinter pdfPrinter = new PdfPrinter(attributes);
            File outputFileDir = new File(path);
            // The folder is created on first use, together with any missing parents.
            if (!outputFileDir.exists()) {
                outputFileDir.mkdirs();
            }
            // The name uses the current timestamp and then advances it by one. Example: 1234567
            // gives "…_4567.pdf", and the next save gives "…_4568.pdf". A negative int timestamp
            // gives a minus sign, e.g. -1234567 gives "-4567".
            String filename = "manupatra_" + String.format("%04d", timestamp++ % 10000) + ".pdf";
            Log.e("FilenameOnSave", ":" + filename);
            File generatedFile = new File(path + "/" + filename);
            // No completion signal is read from this call; launchEmailWithPdf instead waits and
            // checks the file length.
            pdfPrinter.writeToFile(webView.createPrintDocumentAdapter("Document"),
                    outputFileDir, filename);

            try {
                launchEmailWithPdf(delayMillis, generatedFile);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Html.fromHtml turns docContent into styled text with the tags removed. The subject is the
     * visible title.
     */
    private void shareAsText() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titleView.getText().toString());
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml((docContent)));
        startActivity(Intent.createChooser(shareIntent, "Email:"));
    }

    /*
    * method to configure WebView settings
    * */
    private void configureWebView() {

        // JavaScript must stay enabled for the evaluateJavascript call in onPageFinished. The
        // default cache mode set last is what the offline branches of the fetch tasks switch to
        // LOAD_CACHE_ELSE_NETWORK.
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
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
     * A new sheet is built on every share tap, and its four icons are sent to onClick by view id.
     * Closing the sheet sets the back button listener again.
     */
    private void showSendOptions() {
        sendSheet = new BottomSheetDialog(this);
        sendSheet.setContentView(R.layout.send_intent_dialog);
        sendSheet.getWindow().setBackgroundDrawableResource(R.color.transparent);
        sendSheet.setCanceledOnTouchOutside(true);
        sendSheet.setCancelable(true);
        saveOfflineIcon = sendSheet.findViewById(R.id.iv_save_offline);
        saveOnlineIcon = sendSheet.findViewById(R.id.iv_save_online);
        printIcon = sendSheet.findViewById(R.id.iv_send_printer);
        emailIcon = sendSheet.findViewById(R.id.iv_send_email);
        saveOfflineIcon.setOnClickListener(this);
        saveOnlineIcon.setOnClickListener(this);
        printIcon.setOnClickListener(this);
        emailIcon.setOnClickListener(this);
        sendSheet.show();
        sendSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backButton.setClickable(true);
                backButton.setOnClickListener(DocumentDetailsActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and any failure is only logged.
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With WebView history, the back key goes through onBackPressed; without it, the default
        // key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onReq", requestCode + "\n permission: " + permissions + "\n grantREsult:" + grantResults);
        // Code 1 with a grant re-runs the check, which proceeds to savePdf; a denial closes the
        // attaching dialog and sends nothing. Any other code opens the system Settings screen.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensureStoragePermission();
            } else {
                progressDialog.dismiss();
            }
        } else {
            Intent req = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(req, 1);
            Toast.makeText(this, requestCode + "  request denied!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        // Clears the stored query each time the screen resumes. If pdfUrl contains ".pdf" and a
        // progress dialog exists, the activity closes. On the first resume after onCreate, pdfUrl
        // is still "", so the screen stays.
        super.onResume();

        // clearing the cached query
        PrefsUtils.setQuery(DocumentDetailsActivity.this, "");

        if (!pdfUrl.isEmpty() && pdfUrl.contains(".pdf")) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                finish();
            }

        }

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /*
    * method to handle print action
    * */
    public void printDocument(WebView webView) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            String jobName = "manupatraDoc_" + String.format("%04d", timestamp % 10000);
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A3)
                    .build();

            PrintJob printJob;
            // From Lollipop on, the adapter is created with the job name as the document name.
            if (version >= Build.VERSION_CODES.LOLLIPOP) {
                PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(jobName);
                printJob = printManager.print(jobName, adapter, attributes);
            } else {
                PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
                printJob = printManager.print(jobName, adapter, attributes);
            }

            // The job's state is read once, right after print returns. A completed job closes the
            // sheet and sets the initial scale from computeZoomScale, a failed job shows a toast,
            // and any other state does nothing.
            if (printJob.isCompleted()) {
                sendSheet.dismiss();
                webView.setInitialScale(computeZoomScale());
                Toast.makeText(getApplicationContext(), "Print Completed!", Toast.LENGTH_LONG).show();
            } else if (printJob.isFailed()) {
                Toast.makeText(getApplicationContext(), "print failed!", Toast.LENGTH_LONG).show();
            }
        }
    }


    // Drops the filler words from the search text, then wraps each search term in a highlight span and loads the result
    public void highlightSearchTerms(String html) {

        // Every filler word found is removed, with all its occurrences. Example: "law of the
        // land" becomes "law land". A filler word needs a space on both sides, so one at the
        // start or end stays.
        if (searchText.contains(" the ")) {
            searchText = searchText.replace(" the ", " ");
        }
        if (searchText.contains(" of ")) {
            searchText = searchText.replace(" of ", " ");
        }
        if (searchText.contains(" a ")) {
            searchText = searchText.replace(" a ", " ");
        }
        if (searchText.contains(" in ")) {
            searchText = searchText.replace(" in ", " ");
        }
        if (searchText.contains(" and ")) {
            searchText = searchText.replace(" and ", " ");
        }
        if (searchText.contains(" or ")) {
            searchText = searchText.replace(" or ", " ");
        }
        // replace treats its argument as literal text, so only that exact character sequence is
        // removed. When it is absent, every double quote is removed, e.g. "\"land law\"" becomes
        // "land law".
        if(searchText.contains("\"/[0-9]")){
            searchText=searchText.replace("\"/[0-9]","");
        }else if(searchText.contains("\"")){
            searchText=searchText.replaceAll("\"","");
        }
        // Each word is highlighted three times: as typed, in upper case and in lower case. A match
        // needs a single space on each side. Example: with "Law", the HTML "the law and LAW apply"
        // gets spans around "law" and "LAW".
        if (searchText.contains(" ")) {
            String[] splitText = searchText.split(" ");

            for (int i = 0; i < splitText.length; i++) {
                String tagText = "<span style=\"font-weight:bold;color:black;background-color:#FFFF00\">" + TextUtils.htmlEncode(splitText[i]) + "</span>";
                // Pattern.quote and quoteReplacement keep regex characters in the term literal,
                // and htmlEncode escapes the term inside the span.
                String highlightTextLowerCase = html.replaceAll(" " + Pattern.quote(splitText[i]) + " ", Matcher.quoteReplacement(" " + tagText + " "));

                String upperCaseTagText = "<span style=\"font-weight:bold;color:black;background-color:#FFFF00\">" + TextUtils.htmlEncode(splitText[i].toUpperCase()) + "</span>";
                String highlightTextUpperCase = highlightTextLowerCase.replaceAll(" " + Pattern.quote(splitText[i].toUpperCase()) + " ", Matcher.quoteReplacement(" " + upperCaseTagText + " "));

                String lowerCaseTagText = "<span style=\"font-weight:bold;color:black;background-color:#FFFF00\">" + TextUtils.htmlEncode(splitText[i].toLowerCase()) + "</span>";
                html = highlightTextUpperCase.replaceAll(" " + Pattern.quote(splitText[i].toLowerCase()) + " ", Matcher.quoteReplacement(" " + lowerCaseTagText + " "));

            }
            // Images are set to half width before the page is loaded as base64 HTML.
            String alteredHtml=html.replace("<img", "<img style='width: 50%;'");
            webView.loadData(UiUtils.encodeBase64(alteredHtml), "text/html", "base64");
        } else {
            String tagText = "<span style=\"font-weight:bold;color:black;background-color:#FFFF00\">" + TextUtils.htmlEncode(searchText) + "</span>";
            String highlightTextLowerCase = html.replaceAll(" " + Pattern.quote(searchText) + " ", Matcher.quoteReplacement(" " + tagText + " "));

            String upperCaseTagText = "<span style=\"font-weight:bold;color:black;background-color:#FFFF00\">" + TextUtils.htmlEncode(searchText.toUpperCase()) + "</span>";
            String highlightTextUpperCase = highlightTextLowerCase.replaceAll(" " + Pattern.quote(searchText.toUpperCase()) + " ", Matcher.quoteReplacement(" " + upperCaseTagText + " "));

            String lowerCaseTagText = "<span style=\"font-weight:bold;color:black;background-color:#FFFF00\">" + TextUtils.htmlEncode(searchText.toLowerCase()) + "</span>";
            String finalText = highlightTextUpperCase.replaceAll(" " + Pattern.quote(searchText.toLowerCase()) + " ", Matcher.quoteReplacement(" " + lowerCaseTagText + " "));
            String alteredHtml=html.replace("<img", "<img style='width: 50%;'");
            // finalText, the fully highlighted HTML, is what this branch loads.
            webView.loadData(UiUtils.encodeBase64(finalText), "text/html", "base64");

        }

    }




}
