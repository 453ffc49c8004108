/*
 * Runs a paged free-text search over bare acts. The refine button reads the search box, resets
 * paging and starts a SearchTask for page 1. The previous and next buttons move a 1-based record
 * window before they ask for the new page number. SearchTask posts the stored secret key, guid,
 * page size, phrase and page number through ApiService; onPostExecute parses the reply with Gson,
 * derives the record count and page total, sets the labels and buttons and fills the RecyclerView.
 * The paging fields are shared between the buttons and the response handler, so the counts from
 * the latest response bound later moves. The host's bottom navigation is hidden while results are
 * shown and restored when there are none or the user goes back.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.HomeActivity;
import com.alberix.ManupatraAndroid.Adapter.BaSearchAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BAFreeTextSearchData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the click listener for the refine, previous and next buttons; the paging methods
 * enable or disable those buttons by attaching or removing this listener.
 */
public class BareActSearchFragment extends Fragment implements View.OnClickListener
{
   //to set specific number of search result per page request, apply value to 'pgSize' key in SearchTask class
   
    LinearLayout queryTextLayout, backResultContainer;
    TextView headerText,queryText,nextButton, prevButton;
    EditText searchBox;
    TextView refineButton, noResultText,pageInfoText;
    RecyclerView resultsList;
    ProgressDialog progressDialog;
    ImageButton backButton;
    /**
     * Trimmed phrase from the last search; paging requests reuse it, so editing the box without
     * pressing refine does not change later pages.
     */
    String searchPhrase;
    /**
     * Kept as text and parsed on each move; it is the first record number shown on the current
     * page.
     */
    String startIndex = "1";  //default 1
    String  pageSizeText = "10"; //default 10
    ArrayList<BAFreeTextSearchData> searchResults = new ArrayList<>();
    BaSearchAdapter resultAdapter;
    Activity homeActivity;
    /**
     * endIndex is the last record on the page, offset the first record a move lands on, and
     * currentPageNumber the page sent as pgno; totalRecords, totalPages and currentPage come from
     * the latest response. pageSizeDelta is the page size minus one, so a page starting at offset
     * covers offset to offset + pageSizeDelta.
     */
    int totalRecords = 10, offset = 1, endIndex = 10, totalPages = 1, currentPage = 1, pageSizeDelta=0, currentPageNumber = 1;


    public BareActSearchFragment()
    {
        // Required empty public constructor
    }

    /**
     * Binds the views, builds the shared progress dialog, reads the page size setting and wires
     * the back controls; onCreateView calls it once per inflated layout.
     */
    private void initViews(View fragView)
    {
        RelativeLayout pagingLayout = fragView.findViewById(R.id.rl_paging_result);
        queryTextLayout = fragView.findViewById(R.id.ll_query_text);
        queryText = fragView.findViewById(R.id.tv_query_text);
        backResultContainer = fragView.findViewById(R.id.ll_back_result);
        backButton = fragView.findViewById(R.id.ib_back_result);
        searchBox = fragView.findViewById(R.id.et_search_box2);
        refineButton = fragView.findViewById(R.id.tv_btn_refine);
        prevButton = fragView.findViewById(R.id.tv_btn_prev);
        nextButton = fragView.findViewById(R.id.tv_btn_next);
        resultsList = fragView.findViewById(R.id.rv_search_manu_title);
        pageInfoText = fragView.findViewById(R.id.tv_result_page);
        noResultText = fragView.findViewById(R.id.tv_no_search_found);
        headerText = fragView.findViewById(R.id.tv_search_result_header);
        // The list stays hidden until a response with Status true arrives.
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        resultsList.setLayoutManager(lm);
        resultsList.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Searching...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the key listener below decides what back does while a search runs.
        progressDialog.setCancelable(false);
        refineButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        try
        {
            //if not set in settings then default pageSize value is 10
            if(!PrefsUtils.getResultPerPage(getActivity()).isEmpty())
            {
                pageSizeText = PrefsUtils.getResultPerPage(getActivity());
                pageSizeDelta = Integer.parseInt(pageSizeText)-1;
            }
            else
            {
                pageSizeText = "10";
                pageSizeDelta = 9;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // endIndex starts as the page size, matching the first-page label set next.
        endIndex = Integer.parseInt(pageSizeText);
        pageInfoText.setText("1" + " - " + pageSizeText + " Results");
        // The cast requires the host activity to be a HomeActivity.
        homeActivity = (HomeActivity)getActivity();
        backResultContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Pops this fragment, then brings back the bottom navigation that is hidden while
                // results are on screen.
                getFragmentManager().popBackStack();
                if (homeActivity instanceof HomeActivity)
                {
                    ((HomeActivity) homeActivity).showBottomNav();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the container's handler so both controls go back the same way.
                backResultContainer.performClick();
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                }
                // Returning true consumes every key, so only back, by dismissing here, closes the
                // dialog; the running task still finishes and its onPostExecute dismisses again.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_bare_act, container, false);
        // The soft input mode is set on the host activity's window, not only on this fragment's
        // views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews(rootView);
        return rootView;
    }

    /**
     * Returns the paging state and buttons to page 1 before a new search; the next response then
     * replaces the placeholder counts.
     */
    private void resetPaging(){
        startIndex = "1";
        endIndex = Integer.parseInt(pageSizeText);
        currentPageNumber = 1;
        totalRecords = 10;
        offset = 1;
        totalPages = 1;
        currentPage = 1;
        prevButton.setBackgroundResource(R.drawable.yellow_outline);
        prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
        // Removing the listener disables the previous button on the first page; nextPage attaches
        // it again.
        prevButton.setOnClickListener(null);
        nextButton.setBackgroundResource(R.color.yellow_dark);
        nextButton.setOnClickListener(BareActSearchFragment.this);
        nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        pageInfoText.setText(startIndex + " - " + String.valueOf(endIndex) + " Results");
        // totalRecords was just reset to 10, so a page size above 10 hides both buttons and labels
        // the page 1 - 10 until the response sets the real counts.
        if( Integer.parseInt(pageSizeText) > totalRecords)
        {
            pageInfoText.setText(startIndex + " - " + String.valueOf(totalRecords) + " Results");
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        else
        {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Advances the record window by one page, updates the buttons and label, then requests the new
     * page number.
     */
    private void nextPage()
    {
        // The range check uses the page number from before the move.
        if(currentPageNumber >= 1 && currentPageNumber <= totalPages)
        {
            prevButton.setBackgroundResource(R.color.yellow_dark);
            prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            prevButton.setOnClickListener(BareActSearchFragment.this);

            // Moves the window one page forward: startIndex 1 at size 10 gives offset 11, endIndex
            // 20 and page 20 / 10 = 2. The page number divides by the page size in use, 10 when
            // no setting is stored.
            offset = Integer.parseInt(startIndex) + Integer.parseInt(pageSizeText);
            endIndex = offset + pageSizeDelta;
            //upd position
            currentPageNumber = endIndex / Integer.parseInt(pageSizeText);

            // Last page: with 25 records at size 10 (3 pages), moving from start 11 gives offset
            // 21, end 30 and page 3, so the label reads 21 - 25 and next is detached.
            if(currentPageNumber == totalPages)
            {
                startIndex = String.valueOf(offset);
                nextButton.setBackgroundResource(R.drawable.yellow_outline);
                nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                nextButton.setOnClickListener(null);
                pageInfoText.setText(startIndex + " - " + String.valueOf(totalRecords) + " Results");
            }
            else
            {
                if(currentPageNumber < (totalPages - 1))
                {
                    prevButton.setBackgroundResource(R.color.yellow_dark);
                    prevButton.setOnClickListener(BareActSearchFragment.this);
                    prevButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    startIndex = String.valueOf(offset);
                    pageInfoText.setText(startIndex + " - " + String.valueOf(endIndex) + " Results");
                }
                else
                {
                    startIndex = String.valueOf(offset);
                    pageInfoText.setText(startIndex + " - " + String.valueOf(endIndex) + " Results");
                }
            }
            //request call
            if(NetworkChecker.isConnected(getActivity()))
            {
                // The page number, not the record offset, is sent as pgno.
                new SearchTask().execute(new String[]{searchPhrase, String.valueOf(currentPageNumber)});
            }
            else
            {
                Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Moves the record window back one page if it stays at record 1 or later, updates the buttons
     * and label, then requests that page.
     */
    private void previousPage()
    {
        if(currentPageNumber >= 1 && currentPageNumber <= totalPages)
        {
            offset = Integer.parseInt(startIndex) - Integer.parseInt(pageSizeText);
            // A move before record 1 is ignored: from start 1 at size 10 the offset is -9, and
            // nothing changes or is requested.
            if(offset > 0)
            {
                startIndex = String.valueOf(offset);
                endIndex = offset + pageSizeDelta;
                //upd position
                currentPageNumber = endIndex / Integer.parseInt(pageSizeText);
                // From start 11 at size 10: offset 1, end 10, page 1, so previous is detached and
                // next attached again.
                if(currentPageNumber == 1)
                {
                    prevButton.setBackgroundResource(R.drawable.yellow_outline);
                    prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                    prevButton.setOnClickListener(null);
                    pageInfoText.setText(startIndex + " - " + String.valueOf(endIndex) + " Results");
                    nextButton.setBackgroundResource(R.color.yellow_dark);
                    nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    nextButton.setOnClickListener(BareActSearchFragment.this);
                }
                else
                {
                    if(currentPageNumber < totalPages)
                    {
                        nextButton.setBackgroundResource(R.color.yellow_dark);
                        nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        nextButton.setOnClickListener(BareActSearchFragment.this);
                    }
                    pageInfoText.setText(startIndex + " - " + String.valueOf(endIndex) + " Results");
                }
                // Checked after the branches above, so it overrides any next-button state they
                // set.
                if(currentPageNumber == totalPages)
                {
                    nextButton.setBackgroundResource(R.drawable.yellow_outline);
                    nextButton.setTextColor(getResources().getColor(R.color.yellow_dark));
                    nextButton.setOnClickListener(null);
                }
                //request call
                if(NetworkChecker.isConnected(getActivity()))
                {
                    new SearchTask().execute(new String[]{searchPhrase, String.valueOf(currentPageNumber)});
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            // Reached when the page number lies outside 1 to totalPages.
            prevButton.setBackgroundResource(R.drawable.yellow_outline);
            prevButton.setTextColor(getResources().getColor(R.color.yellow_dark));
            prevButton.setOnClickListener(null);
        }
    }

    /**
     * Starts LogoutService on every resume, then sets the bottom navigation from whether the last
     * successful response held results.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Intent intent = new Intent(getActivity(), LogoutService.class);
        getActivity().startService(intent);
        try
        {
            if(searchResults.size() > 0)
            {
                if(homeActivity instanceof HomeActivity)
                {
                    ((HomeActivity)homeActivity).hideBottomNav();
                }
            }
            else
            {
                if(homeActivity instanceof HomeActivity)
                {
                    ((HomeActivity)homeActivity).showBottomNav();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * An empty phrase only shows a toast, and without a connection nothing changes. Paging is
     * reset before the page-1 request so the response handler works from fresh counts.
     */
    private void startSearch()
    {
        try
        {
            searchPhrase = searchBox.getText().toString().trim();
            if (!searchPhrase.isEmpty())
            {
                if (NetworkChecker.isConnected(getActivity()))
                {
                    resetPaging();
                    new SearchTask().execute(new String[]{searchPhrase, "1"});
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getActivity(), "Please enter some search phrase!", Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View viewItem)
    {
        switch(viewItem.getId())
        {
            case R.id.tv_btn_refine:
                // The trimmed text is saved as the last search key even when empty, before
                // startSearch checks it.
                PrefsUtils.setLastBareActSearchKey(getActivity(), searchBox.getText().toString().trim());
                startSearch();
                try
                {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(refineButton.getWindowToken(), 0);
                    if(!searchBox.getText().toString().trim().isEmpty())
                    {
                        queryTextLayout.setVisibility(View.VISIBLE);
                        // searchPhrase was set by startSearch just above, so the label shows the
                        // phrase that was searched.
                        queryText.setText(searchPhrase);
                    }
                    else
                    {
                        queryTextLayout.setVisibility(View.GONE);
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            // The network is checked before paging because both paging methods move the range
            // and labels before the request.
            case R.id.tv_btn_prev:
                if(NetworkChecker.isConnected(getActivity()))
                    previousPage();
                else
                    Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_btn_next:
                if(NetworkChecker.isConnected(getActivity()))
                    nextPage();
                else
                    Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Each request uses a new instance, since an AsyncTask executes only once; it shares the
     * fragment's dialog, views and paging fields with the UI thread.
     */
    private class SearchTask extends AsyncTask<String,String,JSONObject>
    {
        /**
         * Stays null when the request throws, and that null is returned.
         */
        JSONObject response;

        /**
         * The arguments are the phrase and a 1-based page number as text. Any exception leaves the
         * result null, and onPostExecute then shows the failure as it does for Status false.
         */
        @Override
        protected JSONObject doInBackground(String... params)
        {
            ApiService apiService = new ApiService();
            try
            {
                JSONObject request = new JSONObject();
                // Credentials are read from PrefsUtils on each request.
                request.put("Secretkey", PrefsUtils.getSecretKey(getActivity()));
                request.put("stguid", PrefsUtils.getGuid(getActivity()));
                // Page size goes out as the one in use, the key named in the class comment.
                request.put("pgSize", pageSizeText);
                request.put("stSearchText", params[0]);
                request.put("pgno", params[1]);
                response = apiService.baFreeTextSearch(request);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject res)
        {
            super.onPostExecute(res);
            Log.e("BAFreeText", "" + res);
            // Dismissed, not only hidden: the one dialog instance is shown again by every later
            // task.
            progressDialog.dismiss();
            try
            {
                // A null result and a Status of false take the same failure branch; a reply
                // without Status throws into the catch.
                if(res != null && res.getBoolean("Status"))
                {
                    resultsList.setVisibility(View.VISIBLE);
                    queryTextLayout.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    Result resultResponse = gson.fromJson(res.toString(), Result.class);
                    // Replaced rather than cleared, so onResume reads the newest list.
                    searchResults = new ArrayList<>();
                    if (resultResponse.getbAFreeTextSearchData().size() > 0)
                    {
                        if(homeActivity instanceof HomeActivity)
                        {
                            ((HomeActivity)homeActivity).hideBottomNav();
                        }
                        nextButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.VISIBLE);
                        searchResults = resultResponse.getbAFreeTextSearchData();
                        // Record count and current page are read from the first record. A value
                        // that does not parse jumps to the catch, which prints the trace and
                        // leaves the views as set so far.
                        totalRecords = Integer.parseInt(searchResults.get(0).getRecCount());
                        currentPage = Integer.parseInt(searchResults.get(0).getCurrentPage());

                        //total pages from record count and page size
                        if(totalRecords % Integer.parseInt(pageSizeText) > 0)
                        {
                            totalPages = totalRecords / Integer.parseInt(pageSizeText) + 1;
                        }
                        else
                        {
                            totalPages = totalRecords / Integer.parseInt(pageSizeText);
                        }
                        if(totalRecords == 1)
                        {
                            pageInfoText.setText("1" + " - " + "1 Result");
                            headerText.setText(String.valueOf(totalRecords) + " Result");
                            nextButton.setVisibility(View.GONE);
                            prevButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            headerText.setText(String.valueOf(totalRecords) + " Results");
                            // With 7 records at size 10 there is one page, so both buttons are
                            // hidden and the label runs from startIndex to 7.
                            if(totalRecords <= Integer.parseInt(pageSizeText))
                            {
                                nextButton.setVisibility(View.GONE);
                                prevButton.setVisibility(View.GONE);
                                pageInfoText.setText(startIndex + " - " + String.valueOf(totalRecords) + " Results");
                            }
                            // On page 1 this overrides the label above; later pages keep the label
                            // set by the paging method.
                            if(currentPage == 1)
                            {
                                if(Integer.parseInt(pageSizeText) < totalRecords)
                                {
                                    pageInfoText.setText(startIndex + " - " + pageSizeText + " Results");
                                    prevButton.setVisibility(View.VISIBLE);
                                    nextButton.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    pageInfoText.setText(startIndex + " - " + String.valueOf(totalRecords) + " Results");
                                    prevButton.setVisibility(View.GONE);
                                    nextButton.setVisibility(View.GONE);
                                }
                            }
                        }
                        // A new adapter is built for every response, in "basicResult" mode and
                        // given the searched phrase.
                        resultAdapter = new BaSearchAdapter(getActivity(), searchResults,"basicResult", searchPhrase);
                        resultsList.setAdapter(resultAdapter);
                    }
                    else
                    {
                        // Status true with an empty list shows the no-result text and restores the
                        // bottom navigation.
                        headerText.setText("Bare Search Act");
                        resultsList.setVisibility(View.GONE);
                        queryTextLayout.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);
                        if (homeActivity instanceof HomeActivity)
                        {
                            ((HomeActivity)homeActivity).showBottomNav();
                        }
                    }
                }
                else  //Status false
                {
                    // Same views as the empty case, plus a toast.
                    headerText.setText("Bare Search Act");
                    resultsList.setVisibility(View.GONE);
                    queryTextLayout.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "There is something wrong!", Toast.LENGTH_SHORT).show();
                    if (homeActivity instanceof HomeActivity)
                    {
                        ((HomeActivity)homeActivity).showBottomNav();
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // If show throws, the catch hides the dialog and the request still runs.
                progressDialog.show();
            }
            catch(Exception ex)
            {
                progressDialog.hide();
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
