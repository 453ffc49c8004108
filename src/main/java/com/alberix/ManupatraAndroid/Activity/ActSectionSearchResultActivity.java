/*
 * Shows paged results of an act-section search whose text arrives in the launching intent under
 * "ActSection", fetching each page from the server through SearchTask. onCreate reads the page
 * size from preferences and requests page 1. The Prev and Next buttons go through onClick into
 * showPreviousPage and showNextPage, which shift the shared range fields, restyle the buttons and
 * request the page number they derive from the new start. SearchTask's onPostExecute then fills
 * the list, records totalRecords, which showNextPage compares against, and adjusts the paging
 * controls. Each task shows a blocking loader before it runs and dismisses it when its response
 * arrives.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Adapter.SearchResultAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.ManuSearchData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the single click listener for the back row, the back icon, Prev and Next, and onClick
 * dispatches on the view id.
 */
public class ActSectionSearchResultActivity extends AppCompatActivity implements View.OnClickListener{
    ImageButton backButton;
    RecyclerView resultList;
    SearchResultAdapter adapter;
    ArrayList<ManuSearchData> searchData;
    TextView pageText,noResultText,headerText, prevButton, nextButton;
    LinearLayout backLayout;
    String actSection;
    RelativeLayout pagingLayout;
    ProgressDialog progressDialog;
    /**
     * First record number of the shown page, kept as text; the paging methods parse it and write
     * it back, so it has to stay a decimal string.
     */
    String rangeStartText = "1";
    /**
     * Page size as text; onCreate replaces it with the saved preference, and every request sends
     * it as sResPPage.
     */
    String resultsPerPage = "10";
    /**
     * Page number sent to the server, always derived from rangeStartText by the paging methods.
     */
    String pageNumber = "1";
    /**
     * Total from the last successful response; it stays 0 until one arrives.
     */
    int totalRecords = 0;
    /**
     * rangeStart and rangeEnd are the first and last record numbers of the page being moved to.
     */
    int rangeStart = 1;
    int rangeEnd = 0;
    int rangeOffset = 0;
    /**
     * When atEnd is true, showNextPage only keeps Next disabled. showPreviousPage moves back only
     * while atStart is false.
     */
    Boolean atEnd = false;
    Boolean atStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bahistory_result);
        backLayout = findViewById(R.id.ll_back_result);
        headerText = findViewById(R.id.tv_search_result_header);
        backButton = findViewById(R.id.ib_back_result);
        prevButton = findViewById(R.id.tv_btn_prev);
        nextButton = findViewById(R.id.tv_btn_next);
        resultList = findViewById(R.id.rv_search_manu_title);
        pageText = findViewById(R.id.tv_result_page);
        noResultText = findViewById(R.id.tv_no_search_found);
        pagingLayout = findViewById(R.id.rl_paging_result);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        try {
            // An empty saved value falls back to 10 results per page.
            resultsPerPage = !PrefsUtils.getHistoryResult(this).isEmpty() ? PrefsUtils.getHistoryResult(this) : "10";
            Log.e("ResSize",":"+resultsPerPage);
            pageText.setText("1" +" - "+ resultsPerPage +" Results");
            prevButton.setOnClickListener(null);
            if (resultsPerPage.length() > 0) {
                Integer.parseInt(resultsPerPage);
            }
            // rangeOffset is the distance from the first to the last record on a full page: 10 per
            // page gives 9, so a page starting at 11 ends at 20. If the page size does not parse
            // as an integer, the exception is caught and rangeOffset stays 0.
            rangeOffset = Integer.parseInt(resultsPerPage) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These listeners are attached after the try, so they exist even if the page size fails to
        // parse. This re-enables Prev, and onPostExecute disables it again when page 1 arrives
        // with rangeStartText still at 1.
        backLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        actSection = getIntent().getStringExtra("ActSection");
        // Requests page 1 as soon as the screen is built; the range fields already describe that
        // page from their initial values.
        new SearchTask().execute(actSection, "1");
    }

    /**
     * Moves forward one page: the new start is the old start plus the page size, and the end adds
     * rangeOffset. With 10 per page and 25 records, start 1 gives 11–20 with both buttons active.
     * The next step gives 21–30, which reaches the total, so Next is disabled, atEnd is set and
     * the label is clipped to 21 - 25.
     */
    private void showNextPage(){
        if(atEnd == false){
            rangeStart = Integer.parseInt(rangeStartText) + Integer.parseInt(resultsPerPage);
            rangeEnd = rangeStart + rangeOffset;
            if(rangeEnd >= totalRecords){
                atEnd=  true;
                atStart = false;
                nextButton.setBackgroundResource(R.drawable.yellow_outline);
                nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                nextButton.setOnClickListener(null);
                rangeStartText = String.valueOf(rangeStart);
                prevButton.setOnClickListener(this);
                prevButton.setBackgroundResource(R.color.yellow_dark);
                prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                pageText.setText(rangeStartText +" - "+ String.valueOf(totalRecords) +" Results");
            }else{
                atStart = atEnd =  false;
                rangeStartText = String.valueOf(rangeStart);
                prevButton.setOnClickListener(this);
                prevButton.setBackgroundResource(R.color.yellow_dark);
                prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                pageText.setText(rangeStartText + " - " + String.valueOf(rangeEnd) + " Results");
                nextButton.setOnClickListener(this);
                nextButton.setBackgroundResource(R.color.yellow_dark);
                nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            // Converts the new start into a 1-based page number using integer division: start 11
            // with 10 per page gives 11 / 10 + 1 = 2, and start 21 gives 3.
            pageNumber =String.valueOf((Integer.parseInt(rangeStartText)/ Integer.parseInt(resultsPerPage))+1);
            if (NetworkChecker.isNetworkAvailable(this)) {
                new SearchTask().execute(actSection, pageNumber);
            }else{
                Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
            }
        }else{
            nextButton.setBackgroundResource(R.drawable.yellow_outline);
            nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
            nextButton.setOnClickListener(null);
        }
    }

    /**
     * Moves back one page by subtracting the page size from rangeStartText. With 10 per page,
     * start 21 gives 11–20 with both buttons active. Start 11 gives 1–10, where Prev is disabled
     * and atStart is set. Nothing is requested when atStart is already true or the subtraction
     * gives 0 or less.
     */
    private void showPreviousPage(){
        if(rangeStart  == 1){
            atStart = true;
            prevButton.setBackgroundResource(R.drawable.yellow_outline);
            prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
            prevButton.setOnClickListener(null);
        }else{
            if(!atStart){
                rangeStart = Integer.parseInt(rangeStartText) - Integer.parseInt(resultsPerPage);
                if(rangeStart > 0){
                    rangeStartText = String.valueOf(rangeStart);
                    rangeEnd = rangeStart + rangeOffset;
                    pageText.setText(rangeStartText + " - " + String.valueOf(rangeEnd) + " Results");
                    Boolean isPrevLimitReach, isNextLimitReach;
                    if(rangeStart == 1){
                        isPrevLimitReach = true;
                        isNextLimitReach = false;
                        atStart = isPrevLimitReach;
                        prevButton.setBackgroundResource(R.drawable.yellow_outline);
                        prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                        prevButton.setOnClickListener(null);
                        // On the 1–10 page rangeEnd equals the page size, so this test passes, and
                        // Next is re-enabled when stepping back to the first page.
                        if(rangeEnd >= Integer.parseInt(resultsPerPage)){
                            nextButton.setBackgroundResource(R.color.yellow_dark);
                            nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            nextButton.setOnClickListener(this);
                            atEnd = isNextLimitReach;
                            pageText.setText(rangeStartText + " - " + String.valueOf(rangeEnd) + " Results");
                        }
                    }else{
                        atStart = isNextLimitReach = isPrevLimitReach = false ;
                        prevButton.setBackgroundResource(R.color.yellow_dark);
                        prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        prevButton.setOnClickListener(this);
                        pageText.setText(rangeStartText + " - " + String.valueOf(rangeEnd) + " Results");
                        // Any start above 1 ends beyond one page size, so stepping back from the
                        // last page clears atEnd and re-enables Next.
                        if(rangeEnd > Integer.parseInt(resultsPerPage)){
                            atEnd = isNextLimitReach;
                            nextButton.setBackgroundResource(R.color.yellow_dark);
                            nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            nextButton.setOnClickListener(this);
                        }
                    }
                    // Uses the same start-to-page mapping as showNextPage: start 1 gives 1 / 10 +
                    // 1 = 1.
                    pageNumber = String.valueOf((Integer.parseInt(rangeStartText) / Integer.parseInt(resultsPerPage)) + 1);
                    if (NetworkChecker.isNetworkAvailable(this)) {
                        new SearchTask().execute(actSection, String.valueOf(pageNumber));
                    }else{
                        Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Fetches one page for the current actSection field. params[1] is the page number.
     */
    private class SearchTask extends AsyncTask<String,String, JSONObject> {
        /**
         * Stays null if building the request or the call throws, and onPostExecute then receives
         * that null.
         */
        JSONObject response;
        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            try{
                JSONObject jsonObject = new JSONObject();
                // Every page request sends the session identifiers from preferences together with
                // the section text, the page number and the page size.
                jsonObject.put("StGuid", PrefsUtils.getGuid(ActSectionSearchResultActivity.this));
                jsonObject.put("secretkey",PrefsUtils.getSecretKey(ActSectionSearchResultActivity.this));
                jsonObject.put("ActSection", actSection);
                jsonObject.put("sPage", params[1]);
                jsonObject.put("sResPPage", resultsPerPage);
                response = apiService.actSectionSearch(jsonObject);
            }catch (Exception e){
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("BAFreeText",""+jsonObject);
            // The loader is dismissed before the response is inspected, so it closes even when
            // parsing below throws.
            progressDialog.dismiss();
            try {
                // A null response (the request failed) takes the error branch below.
                if(jsonObject != null && jsonObject.getBoolean("Status")){
                    resultList.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Gson maps the whole response onto Result; the rows come from its act-section
                    // list and the total from its record count.
                    Result result = gson.fromJson(jsonObject.toString(),Result.class);
                    searchData = new ArrayList<>();
                    if(result.getActSectionSearchData().size()>0){
                        searchData = result.getActSectionSearchData();
                        // The paging row is hidden here and is shown again below only when there
                        // is more than one record.
                        pagingLayout.setVisibility(View.GONE);
                        totalRecords = result.getRecCount();
                        // totalPage is the ceiling of totalRecords divided by the page size. With
                        // 10 per page, 25 records gives 25 / 10 + 1 = 3, 20 gives 2, and 10 or
                        // fewer stay at 1.
                        int totalPage = 1;
                        if(totalRecords > Integer.parseInt(resultsPerPage)) {
                            if (totalRecords % Integer.parseInt(resultsPerPage) == 0) {
                                totalPage = totalRecords / Integer.parseInt(resultsPerPage);
                            }else{
                                totalPage = totalRecords / Integer.parseInt(resultsPerPage) + 1;
                            }
                        }
                        Log.e("TotalPage",totalPage+"\n Record: "+totalRecords);
                        if(totalRecords == 1) {
                            pageText.setText("1 - 1 Result");
                            headerText.setText(totalRecords + " Result");
                            pagingLayout.setVisibility(View.GONE);
                        }else{
                            pagingLayout.setVisibility(View.VISIBLE);
                            headerText.setText(totalRecords + " Results");
                            // Previous is disabled on the first page.
                            if(Integer.parseInt(rangeStartText) == 1){
                                prevButton.setOnClickListener(null);
                                prevButton.setBackgroundResource(R.drawable.yellow_outline);
                                prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                            }
                            // With more records than fit on one page, Next is given a listener but
                            // is not restyled, so it keeps the look the last paging step gave it.
                            if(totalRecords > Integer.parseInt(resultsPerPage)){
                                nextButton.setOnClickListener(ActSectionSearchResultActivity.this);
                            }else{
                                // When everything fits on one page, the label shows the real count
                                // instead of the page size, for example 1 - 7 Results.
                                pageText.setText(rangeStartText+" - "+ String.valueOf(totalRecords) + " Results");
                                nextButton.setOnClickListener(null);
                                nextButton.setBackgroundResource(R.drawable.yellow_outline);
                                nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                                // Both paging buttons are removed when the server reports that the
                                // current page is the only page.
                                if(Integer.parseInt(result.getCurrentPage()) == totalPage && totalPage==1 ){
                                    nextButton.setVisibility(View.GONE);
                                    prevButton.setVisibility(View.GONE);
                                }
                            }
                        }
                        // A new adapter is built for each page, replacing the previous list
                        // contents.
                        adapter = new SearchResultAdapter(ActSectionSearchResultActivity.this, searchData,true);
                        resultList.setAdapter(adapter);
                    }else{
                        // A true Status with an empty list is shown as no results, without the
                        // error toast.
                        resultList.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);
                        noResultText.setText("No data available");
                        pagingLayout.setVisibility(View.GONE);
                    }
                }else{
                    resultList.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                    noResultText.setText("No data available");
                    Toast.makeText(ActSectionSearchResultActivity.this, "There is something wrong!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Each task creates a new dialog and stores it in the shared field, so
                // onPostExecute, onBackPressed and onDestroy act on the loader of the latest
                // request. It is non-cancelable while the request runs.
                progressDialog = new ProgressDialog(ActSectionSearchResultActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                progressDialog.hide();
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // progressDialog is set only once a task's onPreExecute has run.
            if(progressDialog != null)
                progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Every clicked control, including the back row, is painted with the active colour before
        // dispatching.
        v.setBackgroundResource(R.color.yellow_dark);
        switch (v.getId()){
            case R.id.ll_back_result:
            finish();
            overridePendingTransition(R.anim.enter,R.anim.exit);
            break;
            case R.id.ib_back_result:
            // The back icon reuses the back row's handler through performClick, which runs onClick
            // again with the row as the view.
            backLayout.performClick();
            break;
            // The network is checked before paging because both paging methods move the range and
            // labels before the request.
            case R.id.tv_btn_prev:
                if (NetworkChecker.isNetworkAvailable(this))
                    showPreviousPage();
                else
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_btn_next:
                if (NetworkChecker.isNetworkAvailable(this))
                    showNextPage();
                else
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back to the front, the saved query is cleared and
        // LogoutService is started.
        PrefsUtils.setQuery(this, "");
        Intent intent = new Intent(this, LogoutService.class);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still loading when the screen goes away (e.g. on rotation) would leave its loader
        // on the old window, and the task's later dismiss would throw.
        if(progressDialog != null)
            progressDialog.dismiss();
    }
}
