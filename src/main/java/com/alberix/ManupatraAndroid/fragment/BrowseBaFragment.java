/*
 * Shows a list of states fetched from the server in a RecyclerView, plus a fixed Central entry
 * that opens the result screen directly. onCreateView binds the views through initViews and, when
 * a network is available, starts BrowseBaTask. The task posts the secret key and GUID read from
 * stored preferences, parses the reply with Gson into Result, and then either installs a
 * BaStatesAdapter or hides the list and the Central entry. The views must be bound before the task
 * runs, since onPostExecute writes to them.
 */
package com.alberix.ManupatraAndroid.fragment;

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

import com.alberix.ManupatraAndroid.Activity.BrowseBAResultActivity;
import com.alberix.ManupatraAndroid.Adapter.BaStatesAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BaStatesData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class BrowseBaFragment extends Fragment {


    RecyclerView browseBaList;
    ImageButton backButton;
    BaStatesAdapter adapter;
    /**
     * Replaced wholesale in onPostExecute, and holds the server's state list only once a non-empty
     * one arrives.
     */
    ArrayList<BaStatesData> stateList;
    TextView centralTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_browse_ba, container, false);
        initViews(view);
        // Without a network no request is made and the list stays empty, but the Central entry
        // stays visible and can still be tapped.
        if (NetworkChecker.isNetworkAvailable(getActivity())) {
            new BrowseBaTask().execute();
        } else {
            Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the service receives a new start request each time this screen
        // comes back to the front.
        Intent intent = new Intent(getActivity(), LogoutService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initViews(View view) {
        centralTextView = view.findViewById(R.id.tv_central);
        backButton = view.findViewById(R.id.ib_back_browse);
        browseBaList = view.findViewById(R.id.rv_browse_ba);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        browseBaList.setLayoutManager(layoutManager);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the back stack rather than finishing the hosting
                // activity.
                getFragmentManager().popBackStack();

            }
        });
        centralTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Central entry bypasses the server list and always sends the same two fixed
                // extras.
                Intent intent=new Intent(getActivity(), BrowseBAResultActivity.class);
                intent.putExtra("stateId","1");
                intent.putExtra("stateName","Central");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });


    }

    private class BrowseBaTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays null if building the request or the call throws, and onPostExecute treats that as
         * a failed load.
         */
        JSONObject response = null;


        @Override
        protected JSONObject doInBackground(String... params) {

            ApiService apiService = new ApiService();
            try {
                JSONObject input = new JSONObject();
                // Both values are read from stored preferences on the background thread and sent
                // under the request keys Secretkey and StGuid.
                input.put("Secretkey", PrefsUtils.getSecretKey(getActivity()));
                input.put("StGuid", PrefsUtils.getGuid(getActivity()));
                response = apiService.baStates(input);


            } catch (Exception e) {

                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Logged at error level whatever the outcome, and a null response prints as the text
            // null.
            Log.e("BrowseBAResponse", "" + jsonObject);

            try {
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    // Gson turns the JSONObject's text back into the shared Result model, and only
                    // its state list is read here.
                    Result resultData = gson.fromJson(jsonObject.toString(), Result.class);
                    stateList = new ArrayList<>();
                    // Any exception while parsing or reading the list is caught below and printed,
                    // which leaves the views as they were.
                    if (resultData.getBaStatesData().size() > 0) {
                        stateList = resultData.getBaStatesData();
                        adapter = new BaStatesAdapter(getActivity(), stateList);
                        browseBaList.setAdapter(adapter);
                    } else {
                        // An empty list hides both the list and the Central entry, so only the
                        // toast explains the blank screen.
                        browseBaList.setVisibility(View.GONE);
                        centralTextView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "No state list found!", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    // A null response, from a failed request in doInBackground, hides the same
                    // views but shows a generic message.
                    browseBaList.setVisibility(View.GONE);
                    centralTextView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "There is something wrong!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
