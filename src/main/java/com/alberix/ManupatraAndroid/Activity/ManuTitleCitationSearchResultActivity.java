/*
 * Runs one search from its intent extras and shows the results as server-side pages. The search is
 * a Title or Manu search, with optional refine phrases, or a Citation search. readIntentExtras
 * picks the mode, fills the request fields and starts the first request. Each request is built as
 * a JSON string and run by an AsyncTask, whose onPostExecute works out the total and page count,
 * sets the Prev/Next buttons and binds a SearchResultAdapter. Later presses of Next, Prev or
 * Refine change the shared paging fields (startRecordNo, pageNo, totalPages, isFirstPage,
 * isLastPage) and then send the same kind of request again, so those fields must be updated before
 * each fetch.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.alberix.ManupatraAndroid.ResultModels.CitationSearchData;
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
 * Result screen for Title, Manu and Citation searches. Results are paged on the server: each Next
 * or Prev press recomputes startRecordNo and pageNo and sends a new request. Title and Manu
 * results can be refined. The chain of refine phrases is kept in the prefs query, which is cleared
 * on create and put back from refineChain on resume, since other screens clear it.
 */
public class ManuTitleCitationSearchResultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * View references are looked up once in initViews, which must run before any other method here
     * touches them.
     */
    EditText refineEditText;
    RecyclerView resultsRecycler;
    ImageButton backButton;
    RelativeLayout pagingLayout;
    LinearLayout refinedTextLayout, searchBoxLayout, queryRefinedLayout;
    TextView prevButton, nextButton, refineButton, resultPageText, queryTextView, resultHeaderText, noResultText;
    TextView queryLabel;

    /**
     * Values stored in searchMode. They decide whether paging calls fetchSearch or
     * fetchCitationSearch; searchMode is also passed to the citation adapter.
     */
    int MODE_TITLE = 1, MODE_CITATION = 2;
    /**
     * Paging and request values are kept as strings because they go straight into the request
     * JSON; they are parsed to int each time arithmetic is needed. pageSize defaults to 10 and
     * totalRecordLimit caps the Title/Manu total at 100 unless the intent overrides it.
     */
    String refineQuery = "", selectedJuri = "", startRecordNo = "1", pageSize = "10", excerpts = "0", totalRecordLimit = "100";
    String originalQuery = "", searchTitle, selectedCourt = "", selectedYear, volumeNo = "", pageNo = "1", startDate, endDate, sortBy, publisher, fullQuery = "";
    /**
     * refineChain holds the last refine chain written to prefs, so onResume can put it back after
     * another screen has cleared it.
     */
    String selectedPageNo = "1", secretKey, guid, refineChain = "";
    /**
     * pageOffset is results-per-page minus one and is added to a page's start record to get its
     * end record for the range label, e.g. 10 per page gives 9, so start 11 shows 11 - 20.
     */
    int pageOffset = 0, totalRecords = 0, newStartRecordNo = 0, endRecordNo = 0, searchMode;
    int totalPages = 1;

    /**
     * loadingMessage is switched to "Loading..." when the screen is opened from history; the label
     * strings are the coloured prefixes of the query line.
     */
    String refineSeparator = " >>", loadingMessage = "Searching...";
    String refineLabel = "  Refine:", queryLabelText = "  Query:";

    SearchResultAdapter resultAdapter;
    ArrayList<ManuSearchData> manuSearchResults;
    ArrayList<CitationSearchData> citationSearchResults;
    ProgressDialog progressDialog;
    String queryString;
    /**
     * These flags track whether the current page is the first or last. They gate goToNextPage and
     * goToPreviousPage together with whether a click listener is attached to each button.
     */
    Boolean isLastPage = false, isFirstPage = false;

    /**
     * Binds every view used later, sets a vertical list layout and builds the shared
     * non-cancelable spinner dialog used by Title/Manu searches.
     */
    private void initViews() {

        queryLabel = findViewById(R.id.tv_query_label);        //Query
        backButton = findViewById(R.id.ib_back_result); //Back Button
        refineEditText = findViewById(R.id.et_search_box2); //Refine search
        queryTextView = findViewById(R.id.tv_query_text); //Query
        TextView refineLabelText = findViewById(R.id.tv_refine_text); //Refine
        refineButton = findViewById(R.id.tv_btn_refine); //Refine
        prevButton = findViewById(R.id.tv_btn_prev); //Prev Button
        nextButton = findViewById(R.id.tv_btn_next); //Next Button
        resultPageText = findViewById(R.id.tv_result_page); //1 - 10 Result
        resultHeaderText = findViewById(R.id.tv_search_result_header); //5 Results
        LinearLayout lineSeparator1 = findViewById(R.id.ll_separator1);
        refinedTextLayout = findViewById(R.id.ll_refined_text_layout);
        resultsRecycler = findViewById(R.id.rv_search_manu_title);
        noResultText = findViewById(R.id.tv_no_search_found);
        searchBoxLayout = findViewById(R.id.ll_searchBox); //Refine EditText View
        LinearLayout backBttonLayout = findViewById(R.id.ll_back_result);
        RelativeLayout headerLayout = findViewById(R.id.rl_header_result);
        queryRefinedLayout = findViewById(R.id.ll_query_refined_text);
        pagingLayout = findViewById(R.id.rl_paging_result);

        //Set layout manager to Recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultsRecycler.setLayoutManager(layoutManager);

        noResultText.setVisibility(View.GONE);

        // This activity-level dialog is reused by every ManuTitleSearchTask: it is shown in
        // onPreExecute and only hidden afterwards, so the same instance serves each page.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(loadingMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

    }

    /**
     * Adds the phrase typed in the refine box to the chain kept in prefs, redraws the query line
     * in colour, clears the box and calls fetchSearch. fetchSearch reads the updated prefs chain,
     * so the prefs write must happen first. An empty phrase only shows a toast.
     */
    private void refineSearch() {

        try {

            refineQuery = refineEditText.getText().toString().trim();

            if (refineQuery.isEmpty()) {

                Toast.makeText(this, "Please enter a refine phrase!", Toast.LENGTH_SHORT).show();

            } else {

                //Updating query with refine query

                SpannableStringBuilder builder = new SpannableStringBuilder("");

                // The query line is built from coloured pieces: a yellow "  Query:" label, the
                // original query in white, a yellow "  Refine:" label, then the chain in white.
                // For example, query tax refined by income reads "  Query:tax  Refine:income".
                SpannableString yellowQueryLabel = new SpannableString(queryLabelText);

                yellowQueryLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc40c")), 0, queryLabelText.length(), 0);

                builder.append(yellowQueryLabel);

                SpannableString whiteBoldText = new SpannableString(queryString);

                whiteBoldText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, queryString.length(), 0);

                builder.append(whiteBoldText);

                SpannableString yellowRefineLabel = new SpannableString(refineLabel);

                yellowRefineLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc40c")), 0, refineLabel.length(), 0);

                builder.append(yellowRefineLabel);

                String updatedQuery;

                // With no chain in prefs, this is the first refinement, so the chain becomes just
                // the new phrase.
                if (PrefsUtils.getQuery(ManuTitleCitationSearchResultActivity.this).isEmpty()) {

                    //If prefs query is empty , set refine query and set it in prefs

                    SpannableString whiteBoldRefine = new SpannableString(refineQuery);

                    whiteBoldRefine.setSpan(new ForegroundColorSpan(Color.WHITE), 0, refineQuery.length(), 0);

                    builder.append(whiteBoldRefine);

                    // The chain stored for the first refinement has no separator; later
                    // refinements append " >> " plus the phrase.
                    updatedQuery = refineQuery;

                } else {

                    if (refineQuery.contains(">>")) {

                        SpannableString whiteBoldPrefQuery = new SpannableString(PrefsUtils.getQuery(ManuTitleCitationSearchResultActivity.this));

                        whiteBoldPrefQuery.setSpan(new ForegroundColorSpan(Color.WHITE), 0, PrefsUtils.getQuery(ManuTitleCitationSearchResultActivity.this).length(), 0);

                        builder.append(whiteBoldPrefQuery);

                        updatedQuery = PrefsUtils.getQuery(ManuTitleCitationSearchResultActivity.this) + " >> ";

                    } else {

                        // Normal case for an existing chain: the display shows the old chain, the
                        // " >>" separator and the new phrase, so a chain income refined by slab
                        // displays as "income >>slab" and is stored as "income >> slab".
                        SpannableString prefQuery = new SpannableString(PrefsUtils.getQuery(ManuTitleCitationSearchResultActivity.this));

                        prefQuery.setSpan(new ForegroundColorSpan(Color.WHITE), 0, PrefsUtils.getQuery(ManuTitleCitationSearchResultActivity.this).length(), 0);

                        builder.append(prefQuery);

                        SpannableString whiteSeparator = new SpannableString(refineSeparator);

                        whiteSeparator.setSpan(new ForegroundColorSpan(Color.WHITE), 0, refineSeparator.length(), 0);

                        builder.append(whiteSeparator);

                        SpannableString whiteRefineText = new SpannableString(refineQuery);

                        whiteRefineText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, refineQuery.length(), 0);

                        builder.append(whiteRefineText);

                        //From prefs query and refine query , update into new string

                        updatedQuery = PrefsUtils.getQuery(ManuTitleCitationSearchResultActivity.this) + " >> " + refineQuery;

                        fullQuery = updatedQuery;
                    }

                }

                //Set the updated query into prefs, and keep it for onResume
                PrefsUtils.setQuery(ManuTitleCitationSearchResultActivity.this, updatedQuery);
                // Copied into the field so onResume can restore the chain after onCreate or
                // another screen has emptied the prefs query.
                refineChain = updatedQuery;

                Log.e("StringRefine", builder + "");

                //Updated string for TextView
                queryTextView.setText(builder, TextView.BufferType.SPANNABLE);

                //Making sure refine editText is empty for further use
                refineEditText.setText("");

                //Perform search using updated query with refine phrase added in it
                fetchSearch();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the launch extras, sets the page size and end-record offset, chooses the search mode
     * from the searchTitle extra and starts the first request. A missing searchTitle throws inside
     * the try, so nothing is fetched. A title matching no branch also leaves the screen without a
     * request.
     */
    private void readIntentExtras() {

        try {

            //This is to check whether intent is from history activity or main activity
            if (getIntent().hasExtra("displayAs")) {

                loadingMessage = "Loading...";

                // The history path takes its page size and offset from the history result pref.
                // For example, 20 gives pageOffset 19; a non-numeric pref throws and ends this
                // method in the outer catch.
                pageOffset = Integer.parseInt(PrefsUtils.getHistoryResult(ManuTitleCitationSearchResultActivity.this)) - 1;

                //Set results per page from history page results to display
                if (!PrefsUtils.getResultPerPage(ManuTitleCitationSearchResultActivity.this).isEmpty()) {
                    pageSize = PrefsUtils.getHistoryResult(ManuTitleCitationSearchResultActivity.this);
                }

            } else {

                // From the main search screen the results-per-page pref is used, e.g. 10 gives
                // pageOffset 9 and pageSize "10".
                pageOffset = Integer.parseInt(PrefsUtils.getResultPerPage(ManuTitleCitationSearchResultActivity.this)) - 1;

                //Set results per page from main activity to display
                if (!PrefsUtils.getResultPerPage(ManuTitleCitationSearchResultActivity.this).isEmpty()) {
                    pageSize = PrefsUtils.getResultPerPage(ManuTitleCitationSearchResultActivity.this);
                }

            }

            //Set Result per page
            resultPageText.setText("1" + " - " + pageSize + " " + "Results");

            // "Title Search" and "Manu Search" are compared case-insensitively and share
            // MODE_TITLE. ManuTitleSearchTask later uses searchTitle to pick the endpoint.
            if (getIntent().getStringExtra("searchTitle").equalsIgnoreCase("Title Search") || getIntent().getStringExtra("searchTitle").equalsIgnoreCase("Manu Search")) {

                searchMode = MODE_TITLE;

                //Query to search
                queryString = getIntent().getStringExtra("queryText");

                // originalQuery stays the unrefined query and is what the result adapter receives,
                // while refinements are added only in the request.
                originalQuery = queryString;

                fullQuery = queryString;

                queryLabel.setVisibility(View.VISIBLE);

                queryTextView.setText(queryString);

                if (getIntent().hasExtra("totalRecord"))
                    totalRecordLimit = getIntent().getStringExtra("totalRecord");

                startDate = getIntent().getStringExtra("startDate");

                endDate = getIntent().getStringExtra("endDate");

                sortBy = getIntent().getStringExtra("sortBy");

                searchTitle = getIntent().getStringExtra("searchTitle");

                selectedJuri = getIntent().getStringExtra("selectedJuri");

                // The excerpts flag, secret key and guid are read once here. fetchSearch uses
                // these fields on every page instead of reading prefs again.
                excerpts = PrefsUtils.getDisplayResult(ManuTitleCitationSearchResultActivity.this);

                secretKey = PrefsUtils.getSecretKey(this);

                guid = PrefsUtils.getGuid(this);

                Log.e("Secretkey:", "(hidden)" + "\n GuId:" + guid);

                //Fetching search
                fetchSearch();

            } else if (getIntent().getStringExtra("searchTitle").equalsIgnoreCase("Citation Search")) {

                // Citation mode has no refine box, so the refine views are hidden before the
                // request.
                searchMode = MODE_CITATION;

                searchTitle = getIntent().getStringExtra("searchTitle");

                // Hidden here and again after each successful citation result, because
                // showResultViews makes the search box visible.
                hideRefineViews();

                publisher = getIntent().getStringExtra("publisher");

                try {
                    // selectedCourt keeps its empty default when the extra is missing or empty. A
                    // missing extra throws here and is caught by this inner try, so the rest of
                    // the extras are still read.
                    if (!getIntent().getStringExtra("selectedCourt").isEmpty())
                        selectedCourt = getIntent().getStringExtra("selectedCourt");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                selectedYear = getIntent().getStringExtra("selectedYear");

                volumeNo = getIntent().getStringExtra("volume");

                if (getIntent().hasExtra("selectedPageNo"))
                    selectedPageNo = getIntent().getStringExtra("selectedPageNo");

                // The first citation request uses pageNo "1" and the page size set above.
                fetchCitationSearch();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Copy of a request for logging, with the secret key left out
    private static String maskSecret(String request) {
        try {
            JSONObject copy = new JSONObject(request);
            copy.remove("Secretkey");
            return copy.toString();
        } catch (Exception e) {
            // A request that cannot be parsed as JSON logs as an empty string.
            return "";
        }
    }

    /**
     * Builds the citation request from prefs credentials and the fields set by readIntentExtras
     * and paging, then runs it on a CitationSearchTask when the network is available. Otherwise it
     * only shows a toast, and the paging fields already advanced by goToNextPage or
     * goToPreviousPage keep their new values.
     */
    private void fetchCitationSearch() {

        try {

            //Creating Data for API Call For citation Search
            JSONObject citationSearchData = new JSONObject();
            // Unlike fetchSearch, the key and guid are read from prefs on every call instead of
            // from the cached fields.
            citationSearchData.put("Secretkey", PrefsUtils.getSecretKey(ManuTitleCitationSearchResultActivity.this));
            citationSearchData.put("stGuid", PrefsUtils.getGuid(ManuTitleCitationSearchResultActivity.this));
            citationSearchData.put("stPublisher", publisher);
            citationSearchData.put("stYear", selectedYear);
            citationSearchData.put("stVolumeNo", volumeNo);
            citationSearchData.put("stPageNo", selectedPageNo);
            citationSearchData.put("stCourt", selectedCourt);
            citationSearchData.put("PgSize", pageSize);
            citationSearchData.put("PgNo", pageNo);


            //Checking internet connection
            if (NetworkChecker.isNetworkAvailable(this)) {

                // Each call starts a new task instance, since an AsyncTask can be executed once
                // only.
                CitationSearchTask citationSearchTask = new CitationSearchTask();
                citationSearchTask.execute(citationSearchData.toString());

            } else {
                Toast.makeText(this, getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
            }

            Log.e("DataToSendCit", maskSecret(citationSearchData.toString()));

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Runs the citation request off the main thread and applies the result on it. This task uses
     * its own cancelable dialog field, which hides the activity's dialog of the same name inside
     * this class.
     */
    private class CitationSearchTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Set in onPreExecute and nulled after each dismiss, so the null checks in onPostExecute
         * dismiss it once only.
         */
        ProgressDialog progressDialog;
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... params) {

            // Runs on a background thread; only the request and the ApiService call happen here,
            // and no views are touched.
            ApiService apiService = new ApiService();

            Log.e("ReqParam", "" + maskSecret(params[0]));

            try {

                // Any failure leaves response null, which onPostExecute treats as an error and
                // answers with a dialog.
                response = apiService.citationSearch(new JSONObject(params[0]));//Here passing JSONObject from String

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns null when the call threw before response was set.
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject citationSearchObject) {
            // Four outcomes are handled on the main thread: rows found, an empty list, a false
            // status (shows the server message), and a null response or parse error. Each one that
            // ends without rows shows the no-results views.
            super.onPostExecute(citationSearchObject);

            Log.e("CitationSearch", "" + citationSearchObject);

            try {

                if (citationSearchObject != null) {

                    Gson gson = new Gson();

                    // Gson maps the whole response onto Result; getStatus decides success and
                    // getCitationSearchData holds the rows.
                    Result result = gson.fromJson(citationSearchObject.toString(), Result.class);

                    // getStatus is unboxed here, so a response without a status field throws and
                    // lands in the catch below.
                    if (result.getStatus()) {

                        citationSearchResults = new ArrayList<>();

                        // The total count comes from the first row's getRecCount, so at least one
                        // row is needed before it is read.
                        if (result.getCitationSearchData().size() > 0) {

                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);

                            // Dismissed before the views change, so the list is not drawn behind
                            // the spinner.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            showResultViews();
                            hideRefineViews();

                            //Getting total no of records
                            totalRecords = Integer.parseInt(result.getCitationSearchData().get(0).getRecCount());

                            //Determining numbers of pages
                            if (totalRecords % Integer.parseInt(pageSize) > 0) {
                                // Page count rounds up: 35 records at 10 per page gives 35 % 10 =
                                // 5, so 3 + 1 = 4 pages; 30 records gives exactly 3.
                                totalPages = (totalRecords / Integer.parseInt(pageSize)) + 1;
                            } else {
                                totalPages = totalRecords / Integer.parseInt(pageSize);
                            }

                            Log.e("TotalPageNo.", ":" + totalPages);

                            // A single record uses singular wording and hides both paging buttons.
                            if (totalRecords == 1) {

                                resultPageText.setText("1 - " + 1 + " Result");

                                resultHeaderText.setText(result.getCitationSearchData().get(0).getRecCount() + " " + "Result");

                                nextButton.setVisibility(View.GONE);
                                prevButton.setVisibility(View.GONE);

                            } else {

                                nextButton.setVisibility(View.VISIBLE);
                                prevButton.setVisibility(View.VISIBLE);

                                resultHeaderText.setText(result.getCitationSearchData().get(0).getRecCount() + " " + "Results");

                                // Only more than pageSize records (11 of 10) are pageable and
                                // keep the buttons.
                                if (totalRecords > Integer.parseInt(pageSize)) {

                                    nextButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

                                    nextButton.setVisibility(View.VISIBLE);
                                    prevButton.setVisibility(View.VISIBLE);

                                } else {

                                    // A result that fits on one page shows startRecordNo to the
                                    // total, e.g. "1 - 7 Results".
                                    resultPageText.setText(startRecordNo + " - " + String.valueOf(totalRecords) + " Results");

                                    nextButton.setVisibility(View.GONE);
                                    prevButton.setVisibility(View.GONE);

                                }

                            }

                            // The list built by the assignment above is dropped; the adapter
                            // receives the server list directly.
                            citationSearchResults = result.getCitationSearchData();

                            //Adapter initialization for data list
                            resultAdapter = new SearchResultAdapter(ManuTitleCitationSearchResultActivity.this, citationSearchResults, searchMode);

                            //Setting adapter with recycler view
                            resultsRecycler.setAdapter(resultAdapter);

                        } else {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            resultsRecycler.setVisibility(View.GONE);
                            noResultText.setVisibility(View.VISIBLE);
                            // showNoResults also hides the recycler and shows the no-results text,
                            // so the two lines above are repeated by it.
                            showNoResults();

                        }

                    } else {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        resultsRecycler.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);

                        showNoResults();

                        // A false status shows the server's own message for longer, after the
                        // no-results views.
                        Toast.makeText(ManuTitleCitationSearchResultActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    resultsRecycler.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                    showNoResults();

                    // A null response means the background call failed or returned nothing.
                    UiUtils.showErrorDialog(ManuTitleCitationSearchResultActivity.this, "Something went wrong, please try again!");
                }

            } catch (Exception e) {

                // Any exception while reading the response, such as a non-numeric count, ends in
                // the no-results views without the error dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                resultsRecycler.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);

                showNoResults();

                e.printStackTrace();

            }

        }

        /**
         * Before the request, the old results are hidden and this task's spinner is shown. Because
         * setCancelable is true, the back key can dismiss it while the request continues.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                showNoResults();

                noResultText.setVisibility(View.GONE);

                // loadingMessage is read here at run time, so a history launch shows "Loading...".
                progressDialog = new ProgressDialog(ManuTitleCitationSearchResultActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(loadingMessage);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.show();

            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the Title/Manu request for the current page and runs it on a ManuTitleSearchTask.
     * Refine phrases are not sent as a separate field but appended to the query text.
     */
    private void fetchSearch() {
        try {

            //Performing search with query(search with refine phrase in query if added)
            String queryText = queryString;

            // With a chain in prefs, every ">>" is removed and the rest is appended after a space.
            // For example, query contract with chain "breach >> damages" sends "contract breach
            // damages".
            if (!PrefsUtils.getQuery(this).isEmpty()) {

                String refinedText = PrefsUtils.getQuery(this).replace(">>", "");

                queryText = queryString + " " + refinedText.trim();

            }

            //Creating Data for API Call For title/Manu Search
            JSONObject searchData = new JSONObject();
            // spage and sResppage carry the page number and size that goToNextPage and
            // goToPreviousPage update before calling here.
            searchData.put("Secretkey", secretKey);
            searchData.put("stGuid", guid);
            searchData.put("query", queryText);
            searchData.put("Juridiction", selectedJuri);
            searchData.put("startDate", startDate);
            searchData.put("endDate", endDate);
            searchData.put("spage", pageNo);
            searchData.put("sResppage", pageSize);
            searchData.put("Excerpts", excerpts);
            searchData.put("sortby", sortBy);

            Log.e("DataToSearch", maskSecret(searchData.toString()));

            // Without a network only a toast is shown; the paging fields keep any values already
            // changed by the caller.
            if (NetworkChecker.isNetworkAvailable(this)) {
                //Performing search
                ManuTitleSearchTask manuTitleSearchTask = new ManuTitleSearchTask();
                manuTitleSearchTask.execute(searchData.toString());
            } else {
                Toast.makeText(this, getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a Title or Manu request off the main thread and shows the result. It uses the
     * activity's shared dialog and the paging fields, which it updates from the response total.
     */
    private class ManuTitleSearchTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {

            // Runs on a background thread; it only builds the JSON object and calls ApiService.
            ApiService apiService = new ApiService();
            JSONObject response = null;

            try {

                JSONObject searchObject = new JSONObject(params[0]);

                // searchTitle picks the endpoint: "Manu Search" goes to manuSearch and "Title
                // Search" to legalSearch. Any other value leaves response null.
                if (searchTitle.equalsIgnoreCase("Manu Search"))
                    response = apiService.manuSearch(searchObject);//Here passing JSONObject from String
                else if (searchTitle.equalsIgnoreCase("Title Search"))
                    response = apiService.legalSearch(searchObject);//Here passing JSONObject from String

                Log.e("ReqParam", ":" + maskSecret(searchObject.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null when the call threw or no endpoint matched; onPostExecute shows the error
            // dialog for that case.
            return response;

        }

        /**
         * Shows the shared dialog set up in initViews. If show throws, the dialog is hidden again
         * so it cannot stay on screen.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog is not cancelable, so it stays until onPostExecute hides it or its
                // key listener dismisses it on back.
                progressDialog.show();
            } catch (Exception e) {
                progressDialog.hide();
                e.printStackTrace();
            }
        }

        /**
         * Hides the spinner and shows the result views first, then replaces them with the
         * no-results views on a null response, a false status or an empty list. The Manu and Title
         * branches differ only in which list they read and in a few view changes.
         */
        @Override
        protected void onPostExecute(JSONObject searchResultObject) {
            super.onPostExecute(searchResultObject);

            try {

                // hide rather than dismiss, so the same dialog can be shown again for the next
                // page.
                progressDialog.hide();

                // Shown before any checks; every failure path below switches back to the
                // no-results views.
                showResultViews();

                Log.e("ResultManuSearch", searchResultObject + "");

                // Null comes from a failed call or an unmatched searchTitle. The early return
                // skips all parsing.
                if (searchResultObject == null) {

                    showNoResults();

                    resultsRecycler.setVisibility(View.GONE);

                    noResultText.setVisibility(View.VISIBLE);

                    UiUtils.showErrorDialog(ManuTitleCitationSearchResultActivity.this, "Something went wrong, please try again!");

                    return;
                }

                Gson gson = new Gson();

                // Manu rows come from getManuSearchData and Title rows from getLegalSearchData;
                // both are ManuSearchData lists.
                Result result = gson.fromJson(searchResultObject.toString(), Result.class);

                if (result.getStatus()) {

                    try {

                        //Manu Search response
                        if (searchTitle.equalsIgnoreCase("Manu Search")) {

                            // An empty list only switches to the no-results views, without any
                            // dialog.
                            if (result.getManuSearchData().size() > 0) {

                                nextButton.setVisibility(View.VISIBLE);
                                prevButton.setVisibility(View.VISIBLE);

                                manuSearchResults = new ArrayList<>();

                                //Get result in array list
                                manuSearchResults = result.getManuSearchData();

                                //Get Total Records
                                totalRecords = Integer.parseInt(manuSearchResults.get(0).getResults());

                                // The total used for paging is capped at totalRecordLimit, while
                                // the header still shows the server's count. For example, 250
                                // reported with a limit of 100 gives 10 pages of 10 under a "250
                                // Results" header.
                                if (!totalRecordLimit.isEmpty()) {
                                    if (Integer.parseInt(totalRecordLimit) < totalRecords)
                                        totalRecords = Integer.parseInt(totalRecordLimit);
                                }

                                //Determining numbers of pages
                                if (totalRecords % Integer.parseInt(pageSize) > 0) {
                                    // Rounds up in the same way as the citation count, e.g. 100
                                    // capped records at 10 per page gives exactly 10 pages.
                                    totalPages = (totalRecords / Integer.parseInt(pageSize)) + 1;
                                } else {
                                    totalPages = totalRecords / Integer.parseInt(pageSize);
                                }

                                Log.e("TotalPageNo.", ":" + totalPages);

                                // One record: singular wording and no paging buttons.
                                if (totalRecords == 1) {

                                    resultPageText.setText("1 - " + 1 + " Result");

                                    resultHeaderText.setText(manuSearchResults.get(0).getResults() + " " + "Result");

                                    nextButton.setVisibility(View.GONE);
                                    prevButton.setVisibility(View.GONE);

                                } else {

                                    nextButton.setVisibility(View.VISIBLE);
                                    prevButton.setVisibility(View.VISIBLE);

                                    resultHeaderText.setText(manuSearchResults.get(0).getResults() + " " + "Results");

                                    if (totalRecords > Integer.parseInt(pageSize)) {

                                        nextButton.setVisibility(View.VISIBLE);
                                        prevButton.setVisibility(View.VISIBLE);

                                        nextButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

                                        pagingLayout.setVisibility(View.VISIBLE);

                                    } else {

                                        // Totals up to pageSize fit on the first page, so the
                                        // range ends at the total, e.g. "1 - 8 Results".
                                        resultPageText.setText(startRecordNo + " - " + String.valueOf(totalRecords) + " Results");

                                        nextButton.setVisibility(View.GONE);
                                        prevButton.setVisibility(View.GONE);

                                    }

                                }

                                // The adapter receives originalQuery, the query without refine
                                // phrases.
                                resultAdapter = new SearchResultAdapter(ManuTitleCitationSearchResultActivity.this, manuSearchResults, originalQuery);

                                resultsRecycler.setAdapter(resultAdapter);

                            } else {
                                showNoResults();
                            }

                        }
                        //Title Search response
                        else if (searchTitle.equalsIgnoreCase("Title Search")) {

                            // Title Search reads the legal-search list and sets the plural header
                            // before the count is known, then sets it again in each branch below.
                            if (result.getLegalSearchData().size() > 0) {

                                nextButton.setVisibility(View.VISIBLE);
                                prevButton.setVisibility(View.VISIBLE);

                                manuSearchResults = new ArrayList<>();

                                manuSearchResults = result.getLegalSearchData();

                                // The header shows the server's count even when totalRecords is
                                // capped below it.
                                resultHeaderText.setText(manuSearchResults.get(0).getResults() + " " + "Results");

                                //Get Total Records
                                totalRecords = Integer.parseInt(manuSearchResults.get(0).getResults());

                                if (!totalRecordLimit.isEmpty()) {
                                    if (Integer.parseInt(totalRecordLimit) < totalRecords)
                                        totalRecords = Integer.parseInt(totalRecordLimit);
                                }

                                //Determining numbers of pages
                                if (totalRecords % Integer.parseInt(pageSize) > 0) {
                                    totalPages = (totalRecords / Integer.parseInt(pageSize)) + 1;
                                } else {
                                    totalPages = totalRecords / Integer.parseInt(pageSize);
                                }

                                Log.e("TotalPageNo.", ":" + totalPages);

                                if (totalRecords == 1) {

                                    resultPageText.setText("1 - " + 1 + " Result");

                                    nextButton.setVisibility(View.GONE);
                                    prevButton.setVisibility(View.GONE);

                                    resultHeaderText.setText(Integer.parseInt(manuSearchResults.get(0).getResults()) + " " + "Result");

                                    // A single Title result also hides the whole paging row.
                                    pagingLayout.setVisibility(View.GONE);

                                } else {

                                    nextButton.setVisibility(View.VISIBLE);
                                    prevButton.setVisibility(View.VISIBLE);

                                    resultHeaderText.setText(Integer.parseInt(manuSearchResults.get(0).getResults()) + " " + "Results");

                                    // Exactly pageSize records fit on one page and hide the
                                    // buttons.
                                    if (totalRecords <= Integer.parseInt(pageSize)) {

                                        resultPageText.setText(startRecordNo + " - " + String.valueOf(totalRecords) + " Results");

                                        nextButton.setVisibility(View.GONE);
                                        prevButton.setVisibility(View.GONE);

                                    } else {

                                        nextButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

                                        nextButton.setVisibility(View.VISIBLE);
                                        prevButton.setVisibility(View.VISIBLE);

                                    }
                                }

                                // Both branches rebuild the adapter for each page, so the list
                                // shows only the current page's rows.
                                resultAdapter = new SearchResultAdapter(ManuTitleCitationSearchResultActivity.this, manuSearchResults, originalQuery);

                                resultsRecycler.setAdapter(resultAdapter);

                            } else {
                                showNoResults();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // A false status shows a generic error dialog, not the server message as the
                    // citation path does.
                    showNoResults();

                    resultsRecycler.setVisibility(View.GONE);

                    noResultText.setVisibility(View.VISIBLE);

                    UiUtils.showErrorDialog(ManuTitleCitationSearchResultActivity.this, "Something went wrong, please try again!");
                }

            } catch (Exception e) {

                // Any exception outside the inner try, such as a Gson parse failure, ends in the
                // no-results views and the error dialog.
                showNoResults();

                resultsRecycler.setVisibility(View.GONE);

                noResultText.setVisibility(View.VISIBLE);

                UiUtils.showErrorDialog(ManuTitleCitationSearchResultActivity.this, "Something went wrong, please try again!");

                e.printStackTrace();

            }

        }

    }

    /**
     * Moves the paging fields forward by one page, updates the buttons and range label, then
     * fetches that page for the current mode. It does nothing once isLastPage is set.
     */
    private void goToNextPage() {

        // On the last page the Next listener is also removed, so this check applies only when the
        // method is reached with the listener still attached.
        if (!isLastPage) {

            // pageNo must already be in 1..totalPages; otherwise nothing changes and no request is
            // sent.
            if (Integer.parseInt(pageNo) >= 1 && Integer.parseInt(pageNo) <= totalPages) {

                //Advance the start record by one page
                newStartRecordNo = Integer.parseInt(startRecordNo) + Integer.parseInt(pageSize);

                // With startRecordNo 1 and pageSize 10: newStartRecordNo 11, endRecordNo 11 + 9 =
                // 20.
                endRecordNo = newStartRecordNo + pageOffset;

                // The page number comes from the new start record: 11 / 10 + 1 = 2. This holds
                // while start records stay at 1 + k * pageSize.
                pageNo = String.valueOf((newStartRecordNo / Integer.parseInt(pageSize)) + 1);  //For Next pages calculation

                startRecordNo = String.valueOf(newStartRecordNo);

                Log.e("strStartRecordNo", startRecordNo + "");
                Log.e("Stpage", ":" + pageNo);

                // Reaching the last page, e.g. pageNo 4 of 4 for 35 records, shows "31 - 35
                // Results", outlines Next and removes its listener.
                if (Integer.parseInt(pageNo) == totalPages) {

                    isLastPage = true;

                    nextButton.setBackgroundResource(R.drawable.yellow_outline);
                    nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                    // With no listener, Next presses are ignored until Prev or a refine attaches
                    // one again.
                    nextButton.setOnClickListener(null);

                    resultPageText.setText(startRecordNo + " - " + String.valueOf(totalRecords) + " Results");

                    // Prev is re-enabled only when there is an earlier page to go back to.
                    if (totalPages > 1) {

                        isFirstPage = false;

                        prevButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

                        //Change color of prevButton
                        prevButton.setBackgroundResource(R.color.yellow_dark);
                        prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                    }

                } else if (Integer.parseInt(pageNo) <= totalPages - 1) {


                    // Middle pages enable both buttons and use the computed end record, e.g. "11 -
                    // 20 Results".
                    isFirstPage = isLastPage = false;

                    nextButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

                    //Change color of nextButton
                    nextButton.setBackgroundResource(R.color.yellow_dark);
                    nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                    //Change color of prevButton
                    prevButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);
                    prevButton.setBackgroundResource(R.color.yellow_dark);
                    prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                    // Uses endRecordNo rather than totalRecords, because a middle page is always
                    // full.
                    resultPageText.setText(startRecordNo + " - " + String.valueOf(endRecordNo) + " Results");

                }

                Log.e("startRecordNo.", "" + startRecordNo);

                // The request goes out after the fields and buttons change, so it uses the new
                // pageNo.
                if (searchMode == MODE_TITLE)
                    fetchSearch();
                else if (searchMode == MODE_CITATION)
                    fetchCitationSearch();

            }

        }

    }

    /**
     * Moves the paging fields back by one page and fetches it. Pressed on page 1, it only marks
     * the first page and removes the Prev listener; this is what happens on the first press after
     * setClickListeners gives Prev a listener.
     */
    private void goToPreviousPage() {

        // Page 1 outlines Prev and detaches it, without a request.
        if (Integer.parseInt(pageNo) == 1) {

            //Change color of prev
            isFirstPage = true;
            prevButton.setBackgroundResource(R.drawable.yellow_outline);
            prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
            // Detaching the listener stops later Prev presses until goToNextPage attaches it
            // again.
            prevButton.setOnClickListener(null);

        } else if (!isFirstPage) {           //Previous Button

            if (Integer.parseInt(pageNo) >= 1 && Integer.parseInt(pageNo) <= totalPages) {

                //For previous pages,calculate pageNo and record nos

                newStartRecordNo = Integer.parseInt(startRecordNo) - Integer.parseInt(pageSize);

                // The new page comes from the old start: from start 21 at 10 per page,
                // newStartRecordNo 11 and pageNo 21 / 10 = 2; from start 11, pageNo 1.
                pageNo = String.valueOf(Integer.parseInt(startRecordNo) / Integer.parseInt(pageSize));

                startRecordNo = String.valueOf(newStartRecordNo);

                // End record for the label, e.g. 11 + 9 = 20, shown as "11 - 20 Results".
                endRecordNo = newStartRecordNo + pageOffset;

                Log.e("PageNoInPrev", ":" + pageNo);

                resultPageText.setText(newStartRecordNo + " - " + String.valueOf(endRecordNo) + " Results");

                // Landing on page 1 outlines and detaches Prev. Next is re-enabled when there are
                // more pages.
                if (Integer.parseInt(pageNo) == 1) {

                    isFirstPage = true;
                    prevButton.setBackgroundResource(R.drawable.yellow_outline);
                    prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                    prevButton.setOnClickListener(null);

                    // isLastPage is cleared here so goToNextPage stops ignoring presses.
                    if (totalPages > 1) {

                        isLastPage = false;

                        nextButton.setBackgroundResource(R.color.yellow_dark);
                        nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        nextButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

                    }

                } else if (Integer.parseInt(pageNo) <= totalPages) {

                    isFirstPage = isLastPage = false;

                    //Change color of prevButton
                    prevButton.setBackgroundResource(R.color.yellow_dark);
                    prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    prevButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

                    //Change color of nextButton
                    nextButton.setBackgroundResource(R.color.yellow_dark);
                    nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    nextButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

                }

                // Fetches with the new pageNo for the current mode, as goToNextPage does.
                if (searchMode == MODE_TITLE)
                    fetchSearch();
                else if (searchMode == MODE_CITATION)
                    fetchCitationSearch();

            }

        }

    }

    /**
     * Returns paging to the first page, sets both buttons to match, then runs refineSearch. It
     * must run while the refine box still holds the phrase, because refineSearch reads and then
     * clears it.
     */
    private void resetRefine() {

        startRecordNo = "1";

        pageNo = "1";

        // A non-numeric or empty results-per-page pref throws here. onClick's try catches it, and
        // refineSearch is not reached.
        endRecordNo = Integer.parseInt(PrefsUtils.getResultPerPage(this));

        isLastPage = false;

        nextButton.setOnClickListener(ManuTitleCitationSearchResultActivity.this);

        nextButton.setBackgroundResource(R.color.yellow_dark);
        nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        isFirstPage = true;
        // Prev starts detached because the refined search opens on page 1.
        prevButton.setOnClickListener(null);

        prevButton.setBackgroundResource(R.drawable.yellow_outline);
        prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));

        resultPageText.setText(startRecordNo + " - " + String.valueOf(endRecordNo) + " Results");

        // The plain query label is hidden because refineSearch writes its own "  Query:" prefix
        // into the query text.
        queryLabel.setVisibility(View.GONE);

        // refineSearch ends in fetchSearch, so the refined request uses pageNo "1" set above.
        refineSearch();          //for refine button click

    }

    /**
     * Shows the query, refine box, paging row and list, and hides the no-results text. Citation
     * results hide the refine views again right after this.
     */
    private void showResultViews() {

        queryRefinedLayout.setVisibility(View.VISIBLE);
        searchBoxLayout.setVisibility(View.VISIBLE);
        pagingLayout.setVisibility(View.VISIBLE);
        resultsRecycler.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);
    }

    /**
     * Hides the query line and refine box; the citation mode calls this because it has no refine
     * feature.
     */
    private void hideRefineViews() {

        queryRefinedLayout.setVisibility(View.GONE);
        searchBoxLayout.setVisibility(View.GONE);
        refinedTextLayout.setVisibility(View.GONE);

    }

    /**
     * Hides everything but the no-results text and resets the header to plain "Results" so a stale
     * count is not shown.
     */
    private void showNoResults() {

        queryRefinedLayout.setVisibility(View.GONE);
        searchBoxLayout.setVisibility(View.GONE);
        pagingLayout.setVisibility(View.GONE);
        resultsRecycler.setVisibility(View.GONE);
        noResultText.setVisibility(View.VISIBLE);
        resultHeaderText.setText("Results");
    }

    /**
     * Gives all four controls this activity as listener. Paging methods later detach or re-attach
     * Prev and Next to enable or disable them.
     */
    private void setClickListeners() {

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        refineButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * super finishes the activity first; the shared dialog is then dismissed so it does not
     * outlive the window.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {

            // Only the activity's dialog is dismissed here; a citation task's own dialog is
            // separate.
            if (progressDialog != null)
                progressDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Next and Prev page only when the network is available, so the paging fields are not changed
     * on a press that cannot fetch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_btn_next:      //for next button click

                // Without a network, neither paging method runs and the fields stay on the current
                // page.
                if (NetworkChecker.isNetworkAvailable(this))
                    goToNextPage();
                else
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();

                break;

            case R.id.tv_btn_prev:

                if (NetworkChecker.isNetworkAvailable(this))
                    goToPreviousPage();
                else
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();

                break;

            case R.id.ib_back_result:

                finish();

                // Applies the enter/exit animations for the return to the previous screen.
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;

            case R.id.tv_btn_refine:

                try {

                    String refineText = refineEditText.getText().toString().trim();

                    // resetRefine is reached only with a non-empty phrase, so paging is not reset
                    // for an empty press.
                    if (!refineText.isEmpty()) {

                        //Perform refine search through all page results
                        resetRefine();

                    } else {

                        Toast.makeText(this, "Please enter refine phrase!", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    //To hide keyboard when refine button is pressed

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden after every refine press, whether or not a search
                    // started.
                    imm.hideSoftInputFromWindow(refineButton.getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }

    }

    /**
     * Sets up the screen in a fixed order: clear the prefs chain, bind views, read extras and
     * start the first search, then attach listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manu_title_search_result);

        //Making sure query in prefs to not stick
        PrefsUtils.setQuery(ManuTitleCitationSearchResultActivity.this, "");

        //Keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Views must be bound before readIntentExtras, which writes to them and may call
        // fetchSearch.
        initViews();

        // Runs with the prefs chain already empty, so the first Title/Manu request sends the query
        // alone.
        readIntentExtras();

        // Runs after the request is started; results are delivered later on the main thread, after
        // these listeners exist.
        setClickListeners();

        // Adds back-key handling to the non-cancelable shared dialog: back dismisses it without
        // closing the activity.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    progressDialog.dismiss();
                // Returning true consumes every key while the dialog is showing, so only back has
                // any effect.
                return true;
            }
        });

    }

    /**
     * Restores this screen's chain into prefs whenever it returns to the foreground, and starts
     * LogoutService on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Making sure another screen's query in prefs does not stick, and this screen's refinements do
        PrefsUtils.setQuery(this, refineChain);

        // startService runs on every resume, not only on first create.
        startService(new Intent(this, LogoutService.class));

    }

    /**
     * Dismisses the shared dialog when the screen is no longer visible, so a pending search cannot
     * leave it showing.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The null check guards an onStop that runs before initViews has created the dialog.
        if (progressDialog != null)
            progressDialog.dismiss();

    }
}
