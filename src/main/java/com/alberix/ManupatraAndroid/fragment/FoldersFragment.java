/*
 * Shows the user's folders fetched from the server and offers a button that opens the saved
 * offline documents. onCreateView only binds views and listeners, and loading happens in onResume.
 * There FoldersListTask posts the stored secret key and GUID, shows a progress dialog in
 * onPreExecute, and hands the parsed folder list to a FolderAdapter in onPostExecute. The
 * progressDialog field is shared by the task and the lifecycle methods, each of which dismisses
 * whatever dialog it currently holds.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.SavedDocumentActivity;
import com.alberix.ManupatraAndroid.Adapter.FolderAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.MyFoldersListData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class FoldersFragment extends Fragment implements View.OnClickListener {
    RecyclerView folderList;
    LinearLayout offlineFolderLayout;
    TextView offlineButton;
    /**
     * Holds the dialog of the most recent load, because onPreExecute replaces it with a new one
     * each time.
     */
    ProgressDialog progressDialog = null;
    ArrayList<MyFoldersListData> foldersData;
    FolderAdapter adapter;
    ImageButton backButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_folders, container, false);
        backButton = view.findViewById(R.id.ib_back_doc);
        offlineButton = view.findViewById(R.id.tv_offline);
        offlineFolderLayout = view.findViewById(R.id.ll_offline_folder);
        folderList = view.findViewById(R.id.rv_folder_list);
        // Vertical scrolling is switched off for this list, so the RecyclerView does not scroll
        // its rows by itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        folderList.setLayoutManager(layoutManager);
        // Both clicks go to this fragment's onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        offlineButton.setOnClickListener(this);
        return view;
    }

    /**
     * Loading runs in onResume, so the folders are fetched again each time this screen comes back
     * to the front. A dialog left from an earlier load is dismissed first.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(getActivity(), LogoutService.class);
        getActivity().startService(intent);
        // Clears the offline row's background each time the screen returns to the front.
        offlineFolderLayout.setBackgroundResource(R.color.transparent);
        if (NetworkChecker.isNetworkAvailable(getActivity())) {
            new FoldersListTask().execute();
        } else {
            Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        // Dismissing before super.onStop closes any dialog still shown by a load that has not
        // finished when the screen leaves.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Only the two registered ids are handled, and the offline case comes last, so it needs no
        // break.
        switch (v.getId()) {
            case R.id.ib_back_doc:
                getFragmentManager().popBackStack();
                break;
            case R.id.tv_offline:
                // Gives a one-second highlight: the background turns yellow at once, and the
                // posted runnable restores the gradient 1000 ms later, even while the next
                // activity opens.
                v.setBackgroundResource(R.color.yellow_dark);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        v.setBackgroundResource(R.drawable.metallic_gradient);
                    }
                };
                v.postDelayed(runnable, 1000);
                Intent intent = new Intent(getActivity(), SavedDocumentActivity.class);
                intent.putExtra("docType", "OFFLINE");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        }

    }


    public class FoldersListTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays null when building the request or the call throws, and onPostExecute reports that
         * with the something-wrong message.
         */
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            try {
                JSONObject input = new JSONObject();

                input.put("Secretkey", PrefsUtils.getSecretKey(getActivity()));
                input.put("stguid", PrefsUtils.getGuid(getActivity()));
                response = apiService.myFoldersList(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("Folders", "" + jsonObject);
            try {

                // The dialog is dismissed on both the success path and the null path.
                if (jsonObject != null) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    Result resultData = gson.fromJson(jsonObject.toString(), Result.class);
                    foldersData = new ArrayList<>();
                    // An empty list replaces the folders shown before with none.
                    if (resultData.getMyFoldersListData().size() > 0) {
                        foldersData = resultData.getMyFoldersListData();
                    }
                    // A fresh adapter is set on every load, and it receives a reference to this
                    // fragment along with the list.
                    adapter = new FolderAdapter(getActivity(), foldersData, FoldersFragment.this);
                    folderList.setAdapter(adapter);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog is cancelable, so the back key can close it without stopping the
                // task, and onPostExecute still runs and fills the list.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                progressDialog.hide();
                e.printStackTrace();
            }

        }
    }

}
