/*
 * Shows the user's alerts as a list loaded from the server. onCreateView inflates the layout,
 * wires the back button and puts the stored secret key and guid into requestParams. It then starts
 * AlertLoadTask only when a network is available, and shows a toast otherwise. The task posts
 * requestParams through ApiService on a background thread, then on the main thread either fills
 * the RecyclerView through AlertAdapter or shows a message in emptyText. Each time the fragment
 * resumes, onResume starts LogoutService.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Adapter.AlertAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.ManuAlertData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ManuAlertFragment extends Fragment {

    /**
     * Created by AlertLoadTask.onPreExecute, so it stays null when the network check fails and the
     * task never starts.
     */
    ProgressDialog loadingDialog;

    ImageButton backButton;
    RecyclerView alertList;
    AlertAdapter adapter;
    TextView emptyText;

    /**
     * Holds the list parsed from the latest response, which AlertAdapter displays; each successful
     * non-empty load replaces it.
     */
    ArrayList<ManuAlertData> alertItems;

    /**
     * doInBackground reads this on the background thread, so onCreateView must finish filling it
     * before execute is called.
     */
    JSONObject requestParams = new JSONObject();

    public ManuAlertFragment() {

    }

    private void bindViews(View view){

        backButton = view.findViewById(R.id.ib_back_alert);
        emptyText = view.findViewById(R.id.tv_no_alert_msg);

        alertList = view.findViewById(R.id.rv_manu_alert);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        alertList.setLayoutManager(layoutManager);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the fragment that was showing before this one was added to the back
                // stack.
                getFragmentManager().popBackStack();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_manu_alert, container, false);

        bindViews(parentView);

        // JSONObject.put throws a checked JSONException; if it fails, the load is skipped and the
        // screen stays as inflated.
        try{
            requestParams.put("Secretkey",PrefsUtils.getSecretKey(getActivity()));
            requestParams.put("StrGuid",PrefsUtils.getGuid(getActivity()));

            if(NetworkChecker.isNetworkAvailable(getActivity())){
                new AlertLoadTask().execute();
            }
            else{
                Toast.makeText(getActivity(),R.string.no_internet_msg,Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return parentView;
    }

    /**
     * Fetches alerts off the main thread. onPreExecute shows a blocking dialog, and onPostExecute
     * dismisses it before updating the views.
     */
    private class AlertLoadTask extends AsyncTask<String, String, JSONObject> {

        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... params) {

            // A new client is made for each run; the call below blocks this worker thread until
            // the server answers.
            ApiService apiService = new ApiService();

            // May return null, for example on a network failure; onPostExecute treats null like a
            // response without alerts.
            response =  apiService.manuAlert(requestParams);

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            // Logs the whole raw response, or the text "null" when there is no response.
            Log.e("ManuAlert", "" + jsonObject);

            // Dismissed before the response is checked, so the dialog goes away on success, on an
            // empty list and on a null response alike.
            loadingDialog.dismiss();

            try {

                // A null response, or one without an alert list, shows the retry message instead
                // of an empty list.
                if(jsonObject != null && jsonObject.has("ManuAlertData")){
                    alertList.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);

                    // Gson maps the full response into Result, but only the alert list is read
                    // here.
                    Result result = new Gson().fromJson(jsonObject.toString(), Result.class);

                    // If the key is present but the list is empty, the user sees "No alert
                    // available!" instead of the retry message.
                    if(result.getManuAlertData().size() > 0){

                        alertItems = new ArrayList<ManuAlertData>();
                        alertItems = result.getManuAlertData();

                        adapter = new AlertAdapter(getActivity(), alertItems);
                        // A new adapter is created on every load instead of updating an existing
                        // one.
                        alertList.setAdapter(adapter);

                    }
                    else {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No alert available!");
                        alertList.setVisibility(View.GONE);
                    }
                }
                else{
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("There is something wrong\n  Please try again!");
                    alertList.setVisibility(View.GONE);
                }
            }
            catch (Exception ex){
                // Parse or view errors are only printed, and the views keep whatever visibility
                // was set before the failure.
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog is bound to the hosting activity, which it needs as its window
                // context.
                loadingDialog = new ProgressDialog(getActivity());
                loadingDialog.setIndeterminate(true);
                loadingDialog.setMessage("Loading...");
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The user cannot dismiss the dialog while the request runs. Only onPostExecute
                // dismisses it.
                loadingDialog.setCancelable(false);

                loadingDialog.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the service again on every resume; if it is already running, Android delivers
        // another start command to the same instance.
        Intent intent = new Intent(getActivity(), LogoutService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
