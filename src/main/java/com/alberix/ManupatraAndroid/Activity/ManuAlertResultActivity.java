/*
 * Shows one alert document. The title and date come from intent extras, and the HTML summary is
 * rendered in a JavaScript-enabled WebView. The share button sends the same summary text as plain
 * text. A loading spinner covers setup, and LogoutService is started again on every resume.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Utils.UiUtils;

public class ManuAlertResultActivity extends AppCompatActivity {
    WebView webView;
    TextView titleText, dateTimeText;
    ImageView shareButton;
    String summary, docTitle, dateTime;
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Dismisses the dialog in case it is still showing as the activity finishes.
        super.onBackPressed();
        try {
            if (progressDialog!=null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manu_alert_result);
        titleText = findViewById(R.id.tv_doc_title);
        dateTimeText = findViewById(R.id.tv_date_time);
        shareButton = findViewById(R.id.iv_share);
        // If building or showing the spinner throws, it is hidden and setup continues.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } catch (Exception e) {
            progressDialog.hide();
            e.printStackTrace();
        }
        summary = getIntent().getStringExtra("docSummary");
        // docSummary is required: replace() on a missing extra throws. Only "&amp;" is unescaped,
        // and the shared text carries the same change.
        summary = summary.replace("&amp;","&");
        docTitle = getIntent().getStringExtra("docTitle");
        dateTime = getIntent().getStringExtra("dateTime");
        titleText.setText(docTitle);
        dateTimeText.setText(dateTime);
        webView = findViewById(R.id.webview_doc_alert);
        webView.getSettings().setJavaScriptEnabled(true);
        // Base64 encoding spares loadData the percent-encoding it otherwise needs for characters
        // such as '#' and '%' in the HTML.
        String data =UiUtils.encodeBase64(summary);
        webView.loadData(data, "text/html", "base64");
        // loadData returns before the page renders, so the dialog is dismissed right after the
        // call, not when loading ends.
        progressDialog.dismiss();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shares the raw HTML string, not the rendered text.
                shareIntent.putExtra(Intent.EXTRA_TEXT,summary);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });

        // Returns true for every key, so the dialog consumes them all; back only dismisses it.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                }
                return true;
            }
        });

    }

    /**
     * Starts LogoutService on each resume, as HomeActivity does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, LogoutService.class);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
