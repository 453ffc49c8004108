/*
 * Shows one of three kinds of search history, picked by the integer extra "searchCat": 1 runs
 * SearchHistoryTask, 2 runs CitationHistoryTask and 3 runs BaHistoryTask, while any other value
 * loads nothing. onCreate reads the page size and the category and prepares the list, then
 * onResume starts the matching task each time the screen comes back, provided a connection is
 * reported. Each task posts the secret key, GUID and page size, parses the JSON reply with Gson
 * into Result, and either binds the matching list to a new SearchHistoryAdapter or shows a toast
 * when the list is empty or the call failed.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Adapter.SearchHistoryAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BaSearchHistoryData;
import com.alberix.ManupatraAndroid.ResultModels.CitationSearchHistoryData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.ResultModels.SearchHistoryData;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchHistoryResultActivity extends AppCompatActivity {
    ImageButton backButton;
    /**
     * Stays 0 when the intent carries no "searchCat" extra, in which case onResume starts no task.
     */
    int searchCategory = 0;
    RecyclerView resultRecycler;
    /**
     * Each loader is created anew in its own task's onPreExecute, so the fields hold the most
     * recently shown one of each kind.
     */
    ProgressDialog historyDialog,citationDialog,baDialog;
    /**
     * Sent as a string, exactly as stored; "10" is used only when no page-size preference is set.
     */
    String pageSize="10";

    ArrayList<BaSearchHistoryData> baList;
    ArrayList<SearchHistoryData> historyList;
    ArrayList<CitationSearchHistoryData> citationList;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try{
            // Only the history loader is closed here; the citation and BA loaders are closed in
            // onDestroy, which follows the finish done by super.onBackPressed.
            if(historyDialog!=null)
                historyDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history_result);
        try{
            // A non-empty preference replaces the default; for example, a stored "25" is sent
            // instead of "10", while an empty preference keeps "10".
            if(!PrefsUtils.getResultPerPage(this).isEmpty()){
                pageSize = PrefsUtils.getResultPerPage(this);
            }
            // The hasExtra check keeps searchCategory at 0 rather than reading a missing extra.
            if(getIntent().hasExtra("searchCat"))
                searchCategory=getIntent().getIntExtra("searchCat",0);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        //Initialize back button click listener
        backButton = findViewById(R.id.ib_back_search);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                //Animate activity transition
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        //Initialize result recycler view
        resultRecycler=findViewById(R.id.rv_search_result);
        // This manager serves the citation and BA results; the history task installs a fresh
        // manager each time it binds.
        LinearLayoutManager layoutman = new LinearLayoutManager(this);
        resultRecycler.setLayoutManager(layoutman);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connection is checked again on every resume, so coming back online and returning to
        // the screen loads the history.
        if(NetworkChecker.isConnected(this)) {
            // For example, searchCat 2 starts only CitationHistoryTask, and nothing else is
            // requested.
            if (searchCategory==1) {
                new SearchHistoryTask().execute();
            }
            else if(searchCategory==2){
                new CitationHistoryTask().execute();
            }
            else if(searchCategory==3){
                new BaHistoryTask().execute();
            }

        }
        else{
            Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        }
        //Start logout service
        Intent it = new Intent(this, LogoutService.class);
        // The logout service starts on every resume, whether or not a load was started.
        startService(it);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes away (e.g. on rotation) would leave its loader
        // on the old window, and the task's later dismiss would throw.
        if(historyDialog!=null)
            historyDialog.dismiss();
        if(citationDialog!=null)
            citationDialog.dismiss();
        if(baDialog!=null)
            baDialog.dismiss();
    }


    /**
     * Each task builds its own loader in onPreExecute and closes it first thing in onPostExecute.
     * onResume starts a task on every resume, so onPreExecute first closes a loader that a load
     * still running has left showing; otherwise no task would ever close it.
     */
    private class SearchHistoryTask extends AsyncTask<String,String,JSONObject> {
        /**
         * Remains null if building the request or the API call throws, and onPostExecute then
         * shows the generic error toast.
         */
        JSONObject response;
        @Override
        protected JSONObject doInBackground(String... details) {

            ApiService api=new ApiService();
            try{
                //Create request parameter json
                JSONObject senditem=new JSONObject();
                senditem.put("Secretkey", PrefsUtils.getSecretKey(SearchHistoryResultActivity.this));
                senditem.put("StGuid",PrefsUtils.getGuid(SearchHistoryResultActivity.this));
                // This endpoint takes "StGuid" and "sResppage", while the citation and BA tasks
                // send "stguid" and "pgSize"; each key set goes with its own API method.
                senditem.put("sResppage",pageSize);
                //call api
                response=api.searchHistory(senditem);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return  response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("HistoryResult",""+result);
            // The loader is closed before parsing, so it goes away even when the parsing below
            // throws.
            historyDialog.dismiss();
            Toast msg=null;
            try {
                //Check for api response
                if (result != null){
                    //convert json object response to gson object for easy assessing of objects
                    Gson buildGson = new Gson();
                    Result res = buildGson.fromJson(result.toString(), Result.class);

                    //populates content accroding to availability of data received from api
                    if(res.getSearchHistoryData().size() > 0){
                        // A fresh layout manager is set on each successful load before the adapter
                        // is attached.
                        LinearLayoutManager layoutman = new LinearLayoutManager(SearchHistoryResultActivity.this);
                        resultRecycler.setLayoutManager(layoutman);

                        historyList = new ArrayList<>();
                        historyList=res.getSearchHistoryData();

                        // This task uses the adapter overload that takes a boolean; the citation
                        // and BA tasks use other overloads.
                        RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> searchAdapter = new SearchHistoryAdapter(SearchHistoryResultActivity.this,historyList, true);
                        resultRecycler.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                        // Returning here skips the toast step, since msg is still null on this
                        // path.
                        return;
                    }
                    else{
                        msg=Toast.makeText(SearchHistoryResultActivity.this,"No data available",Toast.LENGTH_SHORT);
                    }
                }
                else{
                    msg=Toast.makeText(SearchHistoryResultActivity.this,R.string.something_wrong_msg,Toast.LENGTH_SHORT);
                }
                msg.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                if(historyDialog!=null)
                    historyDialog.dismiss();
                historyDialog=new ProgressDialog(SearchHistoryResultActivity.this);
                historyDialog.setIndeterminate(true);
                historyDialog.setMessage("Loading...");
                historyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so it closes only through this task's onPostExecute, a later
                // onPreExecute, onBackPressed or onDestroy.
                historyDialog.setCancelable(false);
                historyDialog.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public class CitationHistoryTask extends AsyncTask<String,String,JSONObject> {
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... details) {
            ApiService api=new ApiService();
            try{
                JSONObject senditem=new JSONObject();
                senditem.put("Secretkey", PrefsUtils.getSecretKey(SearchHistoryResultActivity.this));
                senditem.put("stguid",PrefsUtils.getGuid(SearchHistoryResultActivity.this));
                senditem.put("pgSize",pageSize);
                // Built with the same fields as the BA request, but sent to the citation history
                // endpoint.
                response=api.citationSearchHistory(senditem);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return  response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("citHistResult",""+result);
            // Closed before parsing, so a failed parse cannot leave the loader up.
            citationDialog.dismiss();
            Toast msg=null;
            try {
                if (result != null){

                    Gson buildGson = new Gson();
                    Result res = buildGson.fromJson(result.toString(), Result.class);

                    if(res.getCitationSearchHistoryData().size() > 0){
                        // Discards view holders cached from an earlier adapter before the citation
                        // adapter replaces it.
                        resultRecycler.getRecycledViewPool().clear();

                        citationList = new ArrayList<>();
                        citationList=res.getCitationSearchHistoryData();

                        // The citation list is bound through the adapter overload that takes 2 and
                        // an empty string.
                        RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> citedAdapter = new SearchHistoryAdapter(SearchHistoryResultActivity.this,citationList,2,"");
                        resultRecycler.setAdapter(citedAdapter);
                        citedAdapter.notifyDataSetChanged();
                        return;
                    }
                    else{
                        msg=Toast.makeText(SearchHistoryResultActivity.this,"No data available",Toast.LENGTH_SHORT);
                    }
                }
                else{
                    msg=Toast.makeText(SearchHistoryResultActivity.this,R.string.something_wrong_msg,Toast.LENGTH_SHORT);
                }
                // Reached only for the no-data or error toast, both of which assign msg.
                msg.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                if(citationDialog!=null)
                    citationDialog.dismiss();
                citationDialog=new ProgressDialog(SearchHistoryResultActivity.this);
                citationDialog.setIndeterminate(true);
                citationDialog.setMessage("Loading...");
                citationDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                citationDialog.setCancelable(false);
                citationDialog.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Same flow as CitationHistoryTask but calls the BA history endpoint and binds through the
     * adapter overload that takes 3, without clearing the recycled view pool first.
     */
    public class BaHistoryTask extends AsyncTask<String,String,JSONObject> {
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... details) {
            ApiService api=new ApiService();
            try{
                //Create request parameter json
                JSONObject senditem=new JSONObject();
                senditem.put("Secretkey", PrefsUtils.getSecretKey(SearchHistoryResultActivity.this));
                senditem.put("stguid",PrefsUtils.getGuid(SearchHistoryResultActivity.this));
                senditem.put("pgSize",pageSize);

                //call api
                response=api.baSearchHistory(senditem);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return  response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The loader is dismissed before anything else, so it closes even if logging or
            // parsing fails.
            baDialog.dismiss();
            Log.e("BAHistoryResult",""+result);
            Toast msg=null;
            try {
                //Check for api response
                if (result != null){
                    //convert json object response to gson object for easy assessing of objects
                    Gson buildGson = new Gson();
                    Result res = buildGson.fromJson(result.toString(), Result.class);

                    //populates content accroding to availability of data received from api
                    if(res.getBaSearchHistoryData().size() > 0){
                        baList = new ArrayList<>();
                        baList=res.getBaSearchHistoryData();

                        // Unlike the other two tasks, no notifyDataSetChanged follows; setAdapter
                        // alone triggers the first layout of the new rows.
                        SearchHistoryAdapter baAdapter = new SearchHistoryAdapter(SearchHistoryResultActivity.this,baList,3);
                        resultRecycler.setAdapter(baAdapter);
                        return;
                    }
                    else{
                        msg=Toast.makeText(SearchHistoryResultActivity.this,"No data available",Toast.LENGTH_SHORT);
                    }
                }
                else{
                    msg=Toast.makeText(SearchHistoryResultActivity.this,R.string.something_wrong_msg,Toast.LENGTH_SHORT);
                }
                // Reached only for the no-data or error toast, both of which assign msg.
                msg.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                if(baDialog!=null)
                    baDialog.dismiss();
                // A new loader is built for every run, so a show from an earlier run never reuses
                // a dialog that was already dismissed.
                baDialog=new ProgressDialog(SearchHistoryResultActivity.this);
                baDialog.setIndeterminate(true);
                baDialog.setMessage("Loading...");
                baDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                baDialog.setCancelable(false);
                baDialog.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
