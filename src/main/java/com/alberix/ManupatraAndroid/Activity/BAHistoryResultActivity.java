/*
 * Shows one page of a search's results, fetched from the server in the background, and lets the
 * user step through the pages with Prev and Next. onCreate reads the page size from preferences
 * and the query, jurisdiction and category from the launching intent, then starts the first
 * request. Category 3 goes to FreeTextSearchTask, while categories 1 and 4 go through runSearch to
 * ManuSearchTask. Each task shows the shared progressDialog, then fills the header, page label,
 * paging buttons and a RecyclerView adapter from the response. The page fields and first/last
 * flags are shared by goToNextPage and goToPrevPage, which move them and relabel the buttons
 * before asking for the new page.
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

import com.alberix.ManupatraAndroid.Adapter.BaSearchAdapter;
import com.alberix.ManupatraAndroid.Adapter.SearchResultAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BAFreeTextSearchData;
import com.alberix.ManupatraAndroid.ResultModels.ManuSearchData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.alberix.ManupatraAndroid.Utils.UiUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is the click listener for the back layout, back button, Prev and Next, and onClick
 * tells them apart by view id.
 */
public class BAHistoryResultActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView resultsRecycler;
    TextView noResultText, pageText, prevButton, nextButton, resultHeader;
    ImageButton backButton;
    LinearLayout backLayout;
    ArrayList<ManuSearchData> searchResults;
    ProgressDialog progressDialog;
    /**
     * pageStart is the 1-based index of the first record on the current page, kept as text;
     * pageNumber is the page sent by runSearch. searchQuery stays null when the intent has no
     * "queryText" extra.
     */
    String pageSize = "10", pageStart = "1", pageNumber = "1", jurisdiction = "", searchQuery; //Default Page Size = 10
    /**
     * pageSpan is pageSize minus one, so startIndex + pageSpan is the last record on a page: with
     * pageSize 10 and startIndex 11, endIndex is 20. searchCategory starts at 3 but is replaced by
     * the intent's "searchCat" when that extra is present.
     */
    int totalRecords = 0, pageSpan = 0, startIndex = 1, endIndex = 0, searchCategory = 3;
    BaSearchAdapter historyAdapter;
    ArrayList<BAFreeTextSearchData> freeTextResults;
    /**
     * isLastPage stops goToNextPage from advancing past the final page; isFirstPage stops
     * goToPrevPage from stepping back before the first.
     */
    Boolean isLastPage = false, isFirstPage = true;
    RelativeLayout pagingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bahistory_result);
        backLayout = findViewById(R.id.ll_back_result);
        resultHeader = findViewById(R.id.tv_search_result_header);
        backButton = findViewById(R.id.ib_back_result);
        prevButton = findViewById(R.id.tv_btn_prev);
        nextButton = findViewById(R.id.tv_btn_next);
        resultsRecycler = findViewById(R.id.rv_search_manu_title);
        pageText = findViewById(R.id.tv_result_page);
        noResultText = findViewById(R.id.tv_no_search_found);
        pagingLayout = findViewById(R.id.rl_paging_result);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultsRecycler.setLayoutManager(layoutManager);

        try {
            // An empty stored value falls back to ten results per page. The value must parse as an
            // integer, or the catch below leaves pageSpan at 0.
            pageSize = !PrefsUtils.getResultPerPage(this).isEmpty() ? PrefsUtils.getResultPerPage(this) : "10"; //set default Page SIze
            Log.e("ResSize", ":" + pageSize);
            pageText.setText("1 - " + pageSize + " Results");
            prevButton.setOnClickListener(null);
            // For example, a stored page size of "25" gives a pageSpan of 24.
            pageSpan = Integer.parseInt(pageSize) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Event listeners
        backLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        //Receive Data from previous activity
        if (getIntent().hasExtra("queryText")) {
            searchQuery = getIntent().getStringExtra("queryText");
            Log.e("searchText", "" + searchQuery);
        }
        if (getIntent().hasExtra("selectedJuri")) {
            jurisdiction = getIntent().getStringExtra("selectedJuri");
        }
        // Without a "searchCat" extra no request is made and the layout stays as inflated. A
        // category other than 1, 3 or 4 also starts nothing, and a non-numeric value lands in the
        // catch below.
        if (getIntent().hasExtra("searchCat")) {
            try {
                searchCategory = Integer.parseInt(getIntent().getStringExtra("searchCat"));
                if (NetworkChecker.isNetworkAvailable(this)) {
                    if (searchCategory == 3) {
                        // The second argument is sent as pgno. The first is never read, because
                        // the task takes the text from the searchQuery field.
                        new FreeTextSearchTask().execute(searchQuery, "1"); //Initial page no. = 1
                    } else if (searchCategory == 1 || searchCategory == 4) {
                        // runSearch builds its request from the current pageNumber, which is still
                        // "1" here.
                        runSearch();
                    }
                } else {
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, the stored query is cleared and startService is
        // called for LogoutService.
        PrefsUtils.setQuery(this, "");
        startService(new Intent(this, LogoutService.class));
    }

    /**
     * Runs the category 3 free-text search. doInBackground builds the request body from
     * preferences and the activity's fields, and onPostExecute lays out the rows with
     * BaSearchAdapter.
     */
    private class FreeTextSearchTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays null if building the request or the call throws, and that null is what
         * onPostExecute receives.
         */
        JSONObject result;

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            try {
                JSONObject fixedObject = new JSONObject();
                fixedObject.put("Secretkey", PrefsUtils.getSecretKey(BAHistoryResultActivity.this));
                fixedObject.put("stguid", PrefsUtils.getGuid(BAHistoryResultActivity.this));
                fixedObject.put("pgSize", pageSize);
                fixedObject.put("stSearchText", searchQuery);
                // params[1] is the page number, given as "1" from onCreate or as pageNumber from
                // the paging methods.
                fixedObject.put("pgno", params[1]);
                result = apiService.baFreeTextSearch(fixedObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("BAFreeText", "" + jsonObject);
            // This is the dialog created in onPreExecute, which runs on the main thread before the
            // request starts.
            progressDialog.dismiss();
            try {
                // A null response (the request failed) takes the error branch below.
                if (jsonObject != null && jsonObject.getBoolean("Status")) {
                    resultsRecycler.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Gson maps the whole response onto Result, and the free-text rows are read
                    // from it below.
                    Result res = gson.fromJson(jsonObject.toString(), Result.class);
                    freeTextResults = new ArrayList<>();
                    if (res.getbAFreeTextSearchData().size() > 0) {
                        freeTextResults = res.getbAFreeTextSearchData();

                        // The total record count is read from the first row's RecCount only.
                        totalRecords = Integer.parseInt(freeTextResults.get(0).getRecCount());
                        int totalPage = totalRecords > Integer.parseInt(pageSize) ? Integer.parseInt(pageSize) % totalRecords == 0 ? Integer.parseInt(pageSize) / totalRecords : (Integer.parseInt(pageSize) / totalRecords) + 1 : 1;

                        Log.e("TotalPage", totalPage + "\n Record: " + totalRecords);
                        // A single result hides the whole paging bar.
                        if (totalRecords == 1) {
                            pageText.setText("1 - 1 Result");
                            resultHeader.setText(totalRecords + " Result");
                            pagingLayout.setVisibility(View.GONE);
                        } else {  // Greater than 1 Results page layout
                            pagingLayout.setVisibility(View.VISIBLE);
                            resultHeader.setText(totalRecords + " Results");
                            // Prev is disabled on the first page, where pageStart is 1.
                            if (Integer.parseInt(pageStart) == 1) {
                                prevButton.setOnClickListener(null);
                                prevButton.setBackgroundResource(R.drawable.yellow_outline);
                                prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                            }
                            // When every record fits on one page, Next is detached and drawn as an
                            // outline, and the label ends at totalRecords. With pageSize 10 and 7
                            // records it reads "1 - 7 Results".
                            if (totalRecords <= Integer.parseInt(pageSize)) {
                                pageText.setText(pageStart + " - " + String.valueOf(totalRecords) + " Results");
                                nextButton.setOnClickListener(null);
                                nextButton.setBackgroundResource(R.drawable.yellow_outline);
                                nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                                if (Integer.parseInt(freeTextResults.get(0).getCurrentPage()) == totalPage && totalPage == 1) {
                                    nextButton.setVisibility(View.GONE);
                                    prevButton.setVisibility(View.GONE);
                                }
                            } else {
                                // More records than one page holds keeps Next active.
                                nextButton.setOnClickListener(BAHistoryResultActivity.this);
                            }
                        }
                        // A new adapter, given the "historyResult" tag and the query, replaces
                        // whatever the list showed before.
                        historyAdapter = new BaSearchAdapter(BAHistoryResultActivity.this, freeTextResults, "historyResult", searchQuery);
                        resultsRecycler.setAdapter(historyAdapter);
                    } else {
                        // A true status with no rows shows the no-result text instead of the list.
                        resultsRecycler.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);
                    }
                } else {
                    resultsRecycler.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                    Toast.makeText(BAHistoryResultActivity.this, "There is something wrong!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the modal, non-cancelable loader
         * covers the screen until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(BAHistoryResultActivity.this);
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

    /**
     * Runs the category 1 or 4 search. params[0] is the JSON text built by runSearch, parsed again
     * here on the worker thread.
     */
    class ManuSearchTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            JSONObject jsonObject = null;
            try {
                JSONObject fixedObject = new JSONObject(params[0]);
                // Category 4 calls legalSearch and category 1 calls searchHistoryDisp; any other
                // category leaves jsonObject null.
                if (searchCategory == 4) {
                    jsonObject = apiService.legalSearch(fixedObject);
                } else if (searchCategory == 1) jsonObject = apiService.searchHistoryDisp(fixedObject);

                // Credentials are left out of the logged request
                JSONObject loggedParams = new JSONObject(fixedObject.toString());
                loggedParams.remove("Secretkey");
                loggedParams.remove("stGuid");
                Log.e("ReqParam", ":" + loggedParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // The null check means a loader that failed to be created does not make this
                // dismiss throw.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("ResultManuSearch", "" + jsonObject);
                int size = 0;
                Gson gson = new Gson();
                // A null response, from a failed request or an unhandled category, takes the error
                // dialog below.
                Result res = jsonObject == null ? null : gson.fromJson(jsonObject.toString(), Result.class);
                if (res != null && res.getStatus()) {
                    try {
                        // Both categories yield ManuSearchData lists, so one SearchResultAdapter
                        // renders either of them.
                        if (searchCategory == 4) {
                            size = res.getLegalSearchData().size();
                            searchResults = res.getLegalSearchData();
                        } else if (searchCategory == 1) {
                            size = res.getSearchHistoryDispData().size();
                            searchResults = res.getSearchHistoryDispData();
                        }

                        if (size > 0) {
                            pagingLayout.setVisibility(View.VISIBLE);
                            noResultText.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.VISIBLE);
                            // As in the free-text path, the total is read from the first row, here
                            // from its Results value.
                            totalRecords = Integer.parseInt(searchResults.get(0).getResults());
                            int totalPage = totalRecords > Integer.parseInt(pageSize) ? Integer.parseInt(pageSize) % totalRecords == 0 ? Integer.parseInt(pageSize) / totalRecords : (Integer.parseInt(pageSize) / totalRecords) + 1 : 1;
                            Log.e("TotalPage", totalPage + "\n total records: " + totalRecords);
                            if (totalRecords == 1) { // 1 Result page layout
                                pageText.setText("1 - 1 Result");
                                resultHeader.setText(totalRecords + " Result");
                                pagingLayout.setVisibility(View.GONE);
                            } else {  // Greater than 1 Results page layout
                                pagingLayout.setVisibility(View.VISIBLE);
                                resultHeader.setText(totalRecords + " Results");
                            }
                            // This check runs whether or not there was a single result. When all
                            // records fit on one page, Next is disabled and the label ends at
                            // totalRecords.
                            if (totalRecords <= Integer.parseInt(pageSize)) {
                                pageText.setText(pageStart + " - " + String.valueOf(totalRecords) + " Results");
                                nextButton.setOnClickListener(null);
                                nextButton.setBackgroundResource(R.drawable.yellow_outline);
                                nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                                if (totalPage == 1) {
                                    nextButton.setVisibility(View.GONE);
                                    prevButton.setVisibility(View.GONE);
                                }
                            } else
                                nextButton.setOnClickListener(BAHistoryResultActivity.this);

                            SearchResultAdapter resultsAdapter = new SearchResultAdapter(BAHistoryResultActivity.this, searchResults, true);
                            resultsRecycler.setAdapter(resultsAdapter);
                        } else {
                            // No rows hides both the list and the paging bar and shows the
                            // no-result text.
                            resultsRecycler.setVisibility(View.GONE);
                            pagingLayout.setVisibility(View.GONE);
                            noResultText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A false status, or a response that did not parse, shows an error dialog
                    // rather than the no-result text.
                    UiUtils.showErrorDialog(BAHistoryResultActivity.this, "Something went wrong, please try again!");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the same modal, non-cancelable loader as the free-text task before the request
         * runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(BAHistoryResultActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the category 1 and 4 request from searchQuery, jurisdiction, pageNumber and pageSize,
     * with a fixed date range, excerpts off and sorting by manurank. It is passed to the task as a
     * string, so the task parses its own copy.
     */
    private void runSearch() {
        try {
            JSONObject dataToSearch = new JSONObject();
            dataToSearch.put("Secretkey", PrefsUtils.getSecretKey(this));
            dataToSearch.put("stGuid", PrefsUtils.getGuid(this));
            dataToSearch.put("query", searchQuery);
            dataToSearch.put("Juridiction", jurisdiction);
            dataToSearch.put("spage", pageNumber);
            dataToSearch.put("sResppage", pageSize);
            dataToSearch.put("startDate", "Pre 1950");
            dataToSearch.put("endDate", "Current");
            dataToSearch.put("Excerpts", "0");
            dataToSearch.put("sortby", "manurank");

            // Credentials are left out of the logged request
            JSONObject loggedData = new JSONObject(dataToSearch.toString());
            loggedData.remove("Secretkey");
            loggedData.remove("stGuid");
            Log.e("DataToSearch", "" + loggedData);
            // runSearch is reached from onCreate and from both paging methods, so it checks the
            // network itself before starting the task.
            if (NetworkChecker.isNetworkAvailable(this)) {
                new ManuSearchTask().execute(dataToSearch.toString());
            } else {
                Toast.makeText(this, getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances one page. With pageSize 10, 25 records and pageStart "1", startIndex becomes 11 and
     * endIndex 20, which is below 25, so this is a middle page labelled "11 - 20 Results" and
     * pageNumber becomes 2. On the next click startIndex is 21 and endIndex 30, which reaches 25,
     * so the last-page branch labels "21 - 25 Results" and pageNumber becomes 3.
     */
    private void goToNextPage() {
        if (!isLastPage) {
            // The nested assignment updates startIndex and pageStart together, so the two always
            // hold the same start.
            pageStart = String.valueOf(startIndex = Integer.parseInt(pageStart) + Integer.parseInt(pageSize));
            // endIndex is assigned inside the condition. Reaching or passing totalRecords marks
            // the last page and disables Next.
            if ((endIndex = startIndex + pageSpan) >= totalRecords) {
                isLastPage = true;
                isFirstPage = false;
                nextButton.setBackgroundResource(R.drawable.yellow_outline);
                nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                nextButton.setOnClickListener(null);
                prevButton.setOnClickListener(BAHistoryResultActivity.this);
                prevButton.setBackgroundResource(R.color.yellow_dark);
                prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                // On the last page the label ends at totalRecords, not at endIndex, because the
                // page may be short.
                pageText.setText(pageStart + " - " + String.valueOf(totalRecords) + " Results");
            } else {
                isFirstPage = isLastPage = false;
                prevButton.setOnClickListener(BAHistoryResultActivity.this);
                prevButton.setBackgroundResource(R.color.yellow_dark);
                prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                pageText.setText(pageStart + " - " + String.valueOf(endIndex) + " Results");
                nextButton.setOnClickListener(BAHistoryResultActivity.this);
                nextButton.setBackgroundResource(R.color.yellow_dark);
                nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            // pageNumber is derived from pageStart with integer division, so start 21 with size 10
            // gives 21/10 + 1 = 3.
            pageNumber = String.valueOf((Integer.parseInt(pageStart) / Integer.parseInt(pageSize)) + 1);
            if (NetworkChecker.isNetworkAvailable(BAHistoryResultActivity.this)) {
                // Categories other than 1 and 4 use the free-text task, which receives the new
                // pageNumber directly.
                if (searchCategory == 1 || searchCategory == 4) {
                    runSearch();
                } else {
                    new FreeTextSearchTask().execute(searchQuery, pageNumber);
                }
            } else {
                Toast.makeText(BAHistoryResultActivity.this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Once isLastPage is set, a click only disables Next again and sends no request.
            nextButton.setBackgroundResource(R.drawable.yellow_outline);
            nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
            nextButton.setOnClickListener(null);
        }
    }

    /**
     * Steps back one page. With pageSize 10 and pageStart "21", startIndex becomes 11 and endIndex
     * 20, so the label reads "11 - 20 Results". Prev stays enabled, Next is enabled again because
     * 20 > 10, and pageNumber becomes 2. From pageStart "11", startIndex is 1, Prev is disabled,
     * Next is enabled because 10 >= 10, and pageNumber is "1".
     */
    private void goToPrevPage() {
        // A startIndex of 1 means the first page is already showing, so Prev is disabled and no
        // request is made.
        if (startIndex == 1) {
            isFirstPage = true;
            prevButton.setBackgroundResource(R.drawable.yellow_outline);
            prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
            prevButton.setOnClickListener(null);
        } else {
            if (!isFirstPage) {
                startIndex = Integer.parseInt(pageStart) - Integer.parseInt(pageSize);
                // Only a positive start moves pageStart and issues a request.
                if (startIndex > 0) {
                    pageStart = String.valueOf(startIndex);
                    endIndex = startIndex + pageSpan;
                    pageText.setText(pageStart + " - " + String.valueOf(endIndex) + " Results");
                    if (startIndex == 1) {
                        isFirstPage = true;
                        prevButton.setBackgroundResource(R.drawable.yellow_outline);
                        prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                        prevButton.setOnClickListener(null);
                        if (endIndex >= Integer.parseInt(pageSize)) {
                            isLastPage = false;
                            nextButton.setBackgroundResource(R.color.yellow_dark);
                            nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            nextButton.setOnClickListener(BAHistoryResultActivity.this);
                            pageText.setText(pageStart + " - " + String.valueOf(endIndex) + " Results");
                        }
                    } else {
                        isFirstPage = false;
                        prevButton.setBackgroundResource(R.color.yellow_dark);
                        prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        prevButton.setOnClickListener(BAHistoryResultActivity.this);
                        pageText.setText(pageStart + " - " + String.valueOf(endIndex) + " Results");
                        if (endIndex > Integer.parseInt(pageSize)) {
                            isLastPage = false;
                            nextButton.setBackgroundResource(R.color.yellow_dark);
                            nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            nextButton.setOnClickListener(BAHistoryResultActivity.this);
                        }
                    }
                    // Any start at or below pageSize maps to page "1"; a larger start uses the
                    // same integer division as goToNextPage.
                    pageNumber = Integer.parseInt(pageStart) > Integer.parseInt(pageSize) ? String.valueOf((Integer.parseInt(pageStart) / Integer.parseInt(pageSize)) + 1) : "1";
                    if (NetworkChecker.isNetworkAvailable(BAHistoryResultActivity.this)) {
                        if (searchCategory == 1 || searchCategory == 4) {
                            runSearch();
                        } else {
                            new FreeTextSearchTask().execute(searchQuery, String.valueOf(pageNumber));
                        }
                    } else {
                        Toast.makeText(BAHistoryResultActivity.this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and the loader is then dismissed so it does not stay
        // over the closing activity.
        super.onBackPressed();
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Every clicked view, the back controls included, is given the dark yellow background
        // before its action runs.
        view.setBackgroundResource(R.color.yellow_dark);
        switch (view.getId()) {
            case R.id.ll_back_result:
                finish();
                // Called right after finish so the enter and exit animations apply to closing this
                // screen.
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.ib_back_result:
                // The image button forwards to the back layout's click, so both controls finish
                // the activity the same way.
                backLayout.performClick();
                break;
            // The network is checked before paging because both paging methods move the page
            // state and labels before the request.
            case R.id.tv_btn_prev:
                if (NetworkChecker.isNetworkAvailable(this))
                    goToPrevPage();
                else
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_btn_next:
                if (NetworkChecker.isNetworkAvailable(this))
                    goToNextPage();
                else
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
