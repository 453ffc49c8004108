/*
 * Lists the table of contents of one bare act, whose id arrives in the launching intent under
 * "actId". When the network is available, onCreate sets up the list and runs TocTask. TocTask
 * posts the session identifiers and the id in the background, then maps the response with Gson on
 * the main thread and hands the entries to a TocAdapter. A missing response or an empty list
 * leaves the list without an adapter and shows a toast instead.
 */
package com.alberix.ManupatraAndroid.Activity;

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

import com.alberix.ManupatraAndroid.Adapter.TocAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BareActTocData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActTOCActivity extends AppCompatActivity {
    ImageButton backButton;
    RecyclerView tocList;
    TocAdapter adapter;
    /**
     * Stays empty when the intent has no "actId" extra, and is sent as-is in that case.
     */
    String actId = "";
    ArrayList<BareActTocData> tocData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_toc);
        if(getIntent().hasExtra("actId"))
            actId = getIntent().getStringExtra("actId");
        tocList = findViewById(R.id.rv_toc);
        backButton = findViewById(R.id.ib_back_Toc);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
               overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        tocList.setLayoutManager(manager);
        // Without a network the task never runs, so the list stays empty and only the toast
        // explains why.
        if(NetworkChecker.isNetworkAvailable(this))
            new TocTask().execute();
        else
            Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
    }

    private class TocTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Left null if building the request or the call throws, which onPostExecute reports with
         * the generic error toast.
         */
        JSONObject response = null;
        @Override
        protected JSONObject doInBackground(String... strings) {
            ApiService apiService = new ApiService();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Secretkey", PrefsUtils.getSecretKey(ActTOCActivity.this));
                jsonObject.put("stGuid", PrefsUtils.getGuid(ActTOCActivity.this));
                jsonObject.put("stActID", actId);
                response = apiService.bareActToc(jsonObject);
            }catch (Exception e){
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("TocResponse",""+jsonObject);
            try {
                if(jsonObject != null) {
                    Gson gson = new Gson();
                    Result result = gson.fromJson(jsonObject.toString(), Result.class);
                    // An adapter is set only when at least one entry came back; it receives this
                    // activity both as its context and as its third argument.
                    if(result.getBareActTocData().size()>0) {
                        tocData =new ArrayList<>();
                        tocData = result.getBareActTocData();
                        adapter = new TocAdapter(ActTOCActivity.this, tocData, ActTOCActivity.this);
                        tocList.setAdapter(adapter);
                    }else{
                        Toast.makeText(ActTOCActivity.this, "No data available!",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ActTOCActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // As on the search results screen, each resume clears the saved query and starts
        // LogoutService.
        PrefsUtils.setQuery(this, "");
        Intent intent = new Intent(this, LogoutService.class);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
