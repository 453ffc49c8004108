/*
 * Lists a user's saved documents, either from the on-device DocumentDbHelper store or, for one
 * server folder, from the web API, as chosen by the "docType" extra, and lets the user delete the
 * document selected in SavedDocAdapter. onCreate sets sourceMode to 1 for offline or 2 for online,
 * and the delete button reads that mode to pick the matching confirmation dialog. An offline
 * delete goes straight to the local store and then rebuilds the list through loadOfflineDocs. An
 * online delete runs DeleteDocTask, and only a confirmed server delete starts SavedDocLoadTask to
 * fetch the folder again. One loadingDialog, built in onCreate, is shared by every
 * SavedDocLoadTask run.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Adapter.SavedDocAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.ResultModels.SaveDocListData;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.alberix.ManupatraAndroid.storage.DocumentDbHelper;
import com.alberix.ManupatraAndroid.storage.SavedDocument;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * In offline mode the activity passes itself to SavedDocAdapter as its OfflineResetInterface
 * callback; in online mode it passes sourceMode instead.
 */
public class SavedDocumentActivity extends AppCompatActivity implements SavedDocAdapter.OfflineResetInterface {
    ProgressDialog loadingDialog = null;
    RecyclerView savedDocRecycler;
    String folderId,docType;
    /**
     * Stays 0 unless docType matches "OFFLINE" (1) or "ONLINE" (2); with 0 the delete button opens
     * no dialog.
     */
    int sourceMode = 0;
    /**
     * Replaced by a new adapter on every load and stays null until a non-empty list is bound; its
     * selectedDocId and selectedDocTitle are what the delete flow acts on.
     */
    SavedDocAdapter savedDocAdapter;
    ImageButton backButton,deleteButton;
    LinearLayout emptyFolderLayout;
    ArrayList<SaveDocListData> onlineDocList;
    ArrayList<SavedDocument> offlineDocList;
    DocumentDbHelper offlineDocStore;
    Boolean deletePending;

    //Show confirmation dialog before deleting selected online document
    private void confirmOnlineDelete(final String docId){
        // The title in the message comes from the adapter's current selection, so docId and the
        // shown title must come from the same selection; any exception while building the dialog
        // only prints a trace and no dialog appears.
        try{
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.logout_dialog_layout);
            // A transparent window background lets the custom layout draw its own shape instead of
            // sitting inside the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            TextView msgText = dialog.findViewById(R.id.tv_dialog_msg);
            msgText.setText("Do you want to remove "+ savedDocAdapter.selectedDocTitle +" ?");
            Button btnYes = dialog.findViewById(R.id.btn_yes);
            Button btnNo = dialog.findViewById(R.id.btn_no);

            dialog.show();

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Check for active internet connection
                    if(NetworkChecker.isConnected(SavedDocumentActivity.this)) {
                        // The id travels to DeleteDocTask as details[0]; the list is reloaded only
                        // after the server confirms the delete.
                        new DeleteDocTask().execute(docId);
                    }
                    else{
                        // Without a connection no request is sent, yet the selection is still
                        // cleared below, so the user must select the document again to retry.
                        Toast.makeText(SavedDocumentActivity.this,R.string.no_internet_msg,Toast.LENGTH_SHORT).show();
                    }

                    //Clear selected position
                    savedDocAdapter.clearSelection();

                    dialog.dismiss();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Clear selected position
                    savedDocAdapter.clearSelection();
                    dialog.dismiss();
                }
            });

            // Runs after either button and also when the dialog closes by back press or an outside
            // tap, so no selection outlives the dialog; notifyDataSetChanged redraws every row so
            // the highlight disappears.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //Clear selected position
                    savedDocAdapter.clearSelection();
                    savedDocAdapter.notifyDataSetChanged();
                }
            });
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //Show confirmation dialog before deleting selected offline document
    private void confirmOfflineDelete(final String docId){
        // Unlike the online dialog this one is not wrapped in try, and its message does not name
        // the document.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        TextView msgText = dialog.findViewById(R.id.tv_dialog_msg);
        msgText.setText("Do you want to remove this file?");
        Button btnYes = dialog.findViewById(R.id.btn_yes);
        Button btnNo = dialog.findViewById(R.id.btn_no);

        dialog.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the delete runs, so the local delete happens with the
                // dialog already gone.
                dialog.dismiss();

                //Create instance of offline docstore
                DocumentDbHelper docStore=new DocumentDbHelper(SavedDocumentActivity.this);
                //Delete offline document
                boolean result=docStore.deleteDocument(PrefsUtils.getGuid(SavedDocumentActivity.this),docId);
                // The store delete is keyed by the GUID from PrefsUtils plus the document id; on
                // false nothing is reloaded and only the retry toast appears.
                if(result==true)
                {
                    //Clear selected position
                    savedDocAdapter.clearSelection();
                    //Reload offline docs
                    loadOfflineDocs();
                    deletePending = false;
                    Toast.makeText(SavedDocumentActivity.this,"File removed successfully!!",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(SavedDocumentActivity.this,"Unable to delete files, please try again!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deletePending = false;

                //Clear selected position
                savedDocAdapter.clearSelection();
            }
        });

        // Covers closing by back press or an outside tap, which neither button handler sees.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deletePending = false;

                //Clear selected position
                savedDocAdapter.clearSelection();
            }
        });
    }

    //Load offline docstore
    private void loadOfflineDocs(){
        // A new helper is created and kept in offlineDocStore on every load, including the reload
        // after each offline delete.
        offlineDocStore = new DocumentDbHelper(this);
        Log.e("OFFLINEDOCSIZE",":"+offlineDocStore.loadAllDocuments().size());
        // Reset first, so when the store is empty the field holds an empty list rather than the
        // previous load's documents.
        offlineDocList = new ArrayList<>();

        // Any count above zero binds the list; zero swaps in the empty layout. For example,
        // deleting the last stored document makes the reload take this else branch and hide the
        // recycler.
        if(offlineDocStore.loadAllDocuments().size() > 0) {
            //Hide empty layout
            emptyFolderLayout.setVisibility(View.GONE);

            //Show recyclerview
            savedDocRecycler.setVisibility(View.VISIBLE);

            //Load offline docstore store under arraylist
            offlineDocList = offlineDocStore.loadAllDocuments();

            //Initialize layout manager
            LinearLayoutManager linearman = new LinearLayoutManager(this);
            // reverseLayout draws the list in reverse order, so the document at the end of the
            // loaded list appears first.
            linearman.setReverseLayout(true);
            linearman.setStackFromEnd(true);

            //Initialize recycler view
            savedDocRecycler.setLayoutManager(linearman);

            //Bind offline docstore with adapter
            savedDocAdapter = new SavedDocAdapter(this, offlineDocList, this);
            // A new adapter on each load means the selection starts empty after every reload.
            savedDocRecycler.setAdapter(savedDocAdapter);
        }
        else{
            //Show empty layout
            emptyFolderLayout.setVisibility(View.VISIBLE);

            //Hide recyclerview
            savedDocRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity; the loader is then dismissed so it is not
        // left attached to a finishing window.
        try{
            //Close loader dialog
            if(loadingDialog != null)
                loadingDialog.dismiss();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_document);

        //Retrieve doctype i.e. online or offline
        docType = getIntent().getStringExtra("docType");

        //Retrieve control references
        deleteButton = findViewById(R.id.ib_delete_doc);
        savedDocRecycler = findViewById(R.id.rv_saved_doc);
        backButton = findViewById(R.id.ib_back_doc);

        // One loader is reused by every SavedDocLoadTask, including the reload started after a
        // successful delete.
        loadingDialog = new ProgressDialog(SavedDocumentActivity.this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        // setCancelable(false) stops back from cancelling the loader, so this listener dismisses
        // it on back itself; returning true for every key consumes them all while the loader
        // shows, so the activity sees no back press then.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    loadingDialog.dismiss();
                }
                return true;
            }
        });
        //Initialize back button click listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition applies to the finish requested just before it,
                // replacing the default exit animation.
                finish();

                //Animate activity transition
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        //Retrieve empty layout refrence
        emptyFolderLayout = findViewById(R.id.ll_empty_folder);

        //Check if doctype is either online or offline accordingly
        if(docType.equalsIgnoreCase("OFFLINE")) {
            //Set source mode to offline
            sourceMode = 1;
            //Load offline docs
            loadOfflineDocs();
        }
        else if(docType.equalsIgnoreCase("ONLINE")){
            //set sourcemode to be online mode
            sourceMode = 2;
            //Retrieve folderid
            folderId = getIntent().getStringExtra("folderId");

            //Check for active internet connection
            if(NetworkChecker.isConnected(this)){
                //Load online docs
                new SavedDocLoadTask().execute();
            }
            else {
                // With no connection nothing is loaded and the loader is never shown, so
                // savedDocAdapter stays null.
                Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
            }
        }

        //Initialize delete button click listener
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check here only keeps this log line from throwing.
                Log.e("SlectedId",""+(savedDocAdapter != null ? savedDocAdapter.selectedDocId : null));
                // The catch below also covers the case where savedDocAdapter is still null because
                // no list was bound, so such a tap only prints a trace.
                try{
                    //Check if user has selected docs or not for delete operation
                    if(!savedDocAdapter.selectedDocId.isEmpty()) {
                        //Check whether delete operation is called for online or offline docs
                        if(sourceMode == 2){
                            // sourceMode chooses the dialog, so an online list always deletes
                            // through the API and an offline list through the local store.
                            confirmOnlineDelete(savedDocAdapter.selectedDocId);
                        }
                        else if(sourceMode == 1){
                            confirmOfflineDelete(savedDocAdapter.selectedDocId);
                        }

                        Log.e("SlectedId",""+savedDocAdapter.selectedDocId);
                    }
                    else{
                        Toast.makeText(SavedDocumentActivity.this,"Please select a file to delete!",Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Start logout service
        Intent it = new Intent(this, LogoutService.class);
        // startService is called on every resume, not only the first.
        startService(it);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //Async task class for doc load action
    private class SavedDocLoadTask extends AsyncTask<String,String,JSONObject>{
        /**
         * Stays null if building the request or the API call throws, and that null is what
         * onPostExecute receives.
         */
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... packets) {
            //Create instance of apiservice class
            ApiService api = new ApiService();
            try{
                //Create request parameter json
                JSONObject senditem = new JSONObject();
                senditem.put("Secretkey", PrefsUtils.getSecretKey(SavedDocumentActivity.this));
                senditem.put("stguid", PrefsUtils.getGuid(SavedDocumentActivity.this));
                // folderId is read when the task runs, so the reload after a delete fetches the
                // same folder opened from the intent.
                senditem.put("folderId", folderId);
                //Call api
                response = api.saveDocList(senditem);

            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            return  response;
        }

        @Override
        protected void onPostExecute(JSONObject res) {
            super.onPostExecute(res);
            Log.e("SavedDocOnline",""+res);
            try{
                // The loader is closed on both branches. A null response shows the error toast.
                if(res != null){
                    //Close loader dialog
                    if(loadingDialog != null)
                        loadingDialog.dismiss();

                    //Convert json response to gson object
                    Gson buildGson = new Gson();
                    // Gson maps the whole reply into Result, and only the saved-document list is
                    // read from it.
                    Result result = buildGson.fromJson(res.toString(),Result.class);

                    // For example, a reply with three entries binds three rows, while an empty
                    // list shows the empty layout.
                    if(result.getSaveDocListData().size() > 0){
                        //Load online docs list
                        onlineDocList = new ArrayList<>();
                        onlineDocList = result.getSaveDocListData();

                        //Initialize layout manager
                        LinearLayoutManager layoutman = new LinearLayoutManager(SavedDocumentActivity.this);

                        //Initialize recycler view
                        savedDocRecycler.setLayoutManager(layoutman);

                        //Bind adapiter with recycler view
                        savedDocAdapter = new SavedDocAdapter(SavedDocumentActivity.this,onlineDocList,sourceMode);
                        // The online adapter receives sourceMode (2) rather than the callback;
                        // swapping in a new adapter drops any earlier selection.
                        savedDocRecycler.setAdapter(savedDocAdapter);
                    }
                    else{
                        //Show empty layout
                        emptyFolderLayout.setVisibility(View.VISIBLE);

                        //Hide recyclerview
                        savedDocRecycler.setVisibility(View.GONE);
                    }
                }
                else{
                    //Close loader dialog
                    if(loadingDialog != null)
                        loadingDialog.dismiss();
                    Toast.makeText(SavedDocumentActivity.this,R.string.something_wrong_msg,Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // Shows the loader before doInBackground starts; if show throws, hide keeps it
                // from staying up.
                loadingDialog.show();
            }
            catch(Exception ex){
                loadingDialog.hide();
                ex.printStackTrace();
            }
        }
    }

    //Async class for delete doc service
    public class DeleteDocTask extends AsyncTask<String,String,JSONObject> {
        /**
         * Stays null if the request cannot be built or the call throws, which onPostExecute
         * reports with the generic error toast.
         */
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... details) {
            //Create instance of api service class
            ApiService api = new ApiService();
            try{
                //Create request parameter json
                JSONObject senditem = new JSONObject();
                senditem.put("Secretkey", PrefsUtils.getSecretKey(SavedDocumentActivity.this));
                senditem.put("StGuid", PrefsUtils.getGuid(SavedDocumentActivity.this));
                // Only the first argument is used; it is the id passed from confirmOnlineDelete.
                senditem.put("DocID", details[0]);
                //call api
                Log.e("reqDel",""+senditem);
                response = api.docDelete(senditem);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            return  response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("DeleteRes",":"+result);
            Toast msg=null;
            // Outcomes: Status true with DocDeleteData 1 reloads the folder and shows success;
            // Status true with any other value, such as 0, shows the retry toast; Status false or
            // a null reply shows the generic error. A missing Status or DocDeleteData key throws
            // JSONException, which the catch absorbs without any toast.
            try{
                //Check for api response
                if(result != null){
                    //Check whether transaction is completed successfully
                    if(result.getBoolean("Status")){
                        //Check if file is deleted or not
                        if(result.getInt("DocDeleteData")==1){
                            //Load online files
                            new SavedDocLoadTask().execute();
                            // The reload is started before the toast, and the refreshed list and
                            // its loader come from SavedDocLoadTask.
                            msg=Toast.makeText(SavedDocumentActivity.this,"File removed successfully!",Toast.LENGTH_SHORT);
                        }
                        else{
                            msg=Toast.makeText(SavedDocumentActivity.this,"Unable to delete files, please try again!",Toast.LENGTH_SHORT);
                        }
                    }
                    else{
                        msg=Toast.makeText(SavedDocumentActivity.this,R.string.something_wrong_msg,Toast.LENGTH_SHORT);
                    }
                }
                else{
                    msg=Toast.makeText(SavedDocumentActivity.this,R.string.something_wrong_msg,Toast.LENGTH_SHORT);
                }
                // Every branch above assigns msg before this line is reached.
                msg.show();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
