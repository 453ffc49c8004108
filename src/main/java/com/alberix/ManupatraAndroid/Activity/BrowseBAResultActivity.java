/*
 * Shows the bare acts of one state, filtered by a chosen letter. onCreate reads the state id and
 * name from the launching Intent, builds a grid of letter tiles and fetches for the first
 * character of the state name; tapping a tile recolours the grid and fetches again for that
 * letter. Each fetch runs in a FetchResultsTask that posts the letter and state id with the secret
 * key and GUID from PrefsUtils, then swaps a new BaStatesAdapter into the list or shows a toast.
 * One progress dialog field is shared by every fetch and is dismissed on back, on completion and
 * on destroy.
 */
package com.alberix.ManupatraAndroid.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Adapter.BaStatesAdapter;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BareActListData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BrowseBAResultActivity extends AppCompatActivity {

    RecyclerView resultsView;
    ArrayList<BareActListData> bareActs;
    BaStatesAdapter adapter;
    ImageButton  backButton;
    ProgressDialog progressDialog;
    GridLayout letterGrid;
    /**
     * Maps each tile's index in letters to its TextView; the same index is the tile's view id, so
     * a click's getId() looks up both.
     */
    HashMap<Integer,TextView> letterTiles;
    TextView headerState, selectedTile,letterTile;
    /**
     * Both come from the launching Intent's extras in onCreate; stateId is sent with every fetch.
     */
    String stateId,stateName;
    /**
     * onCreate replaces this with the first character of stateName; only the first fetch uses it,
     * later ones take the tapped tile's text.
     */
    String currentLetter = "A";
    // Letter tiles for the index grid; "\n" and " " entries pad the rows
    String letters[] = {
            "A", "B", "C", "D", "E", "F", "G","H", "I", "J", "K", "\n", " ",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "\n", " ", " ", " ",
            "U", "V", "W", "X", "Y", "Z", " "
    };
    /**
     * Receives a clicked tile's view id, which buildLetterGrid set to that tile's index in
     * letters.
     */
    private void selectLetter(int letterID){
        try{
            // The blank tiles that pad the rows are not letters: nothing is selected or fetched.
            if(letters[letterID].trim().isEmpty())
                return;
            selectedTile = letterTiles.get(letterID);
            // The chosen tile turns yellow and the loop below turns every other tile white, so one
            // tile is highlighted at a time.
            selectedTile.setTextColor(getResources().getColor(R.color.yellow_dark));
            String value = selectedTile.getText().toString();
            for(int i = 0; i < letters.length; i++){
                TextView tile = letterTiles.get(i);
                if(letterID != i){
                    tile.setTextColor(getResources().getColor(R.color.white));
                }
            }

            if(!value.isEmpty()) {
                if (NetworkChecker.isNetworkAvailable(this))
                {
                    // Argument order matters: FetchResultsTask reads params[0] as the letter and
                    // params[1] as the state id.
                    new FetchResultsTask().execute(value, stateId);
                }else {
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * With 12 columns and no per-tile row or column spec, the 33 tiles are placed in order, tile i
     * at row i/12 and column i%12; e.g. "L" at index 13 lands in row 1, column 1, after the blank
     * at index 12.
     */
    private void buildLetterGrid() {
        letterGrid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        letterGrid.setColumnCount(12);
        letterGrid.setRowCount(3);
        letterTiles = new HashMap<Integer,TextView>();
        for(int i = 0; i < letters.length; i++){
            letterTile = new TextView(this);
            letterTile.setText(letters[i]);
            letterTile.setTextSize(14);
            // The id equals the array index, 0 to 32, and is what the click listener passes to
            // selectLetter.
            letterTile.setId(i);
            letterTile.setPadding(10, 2, 10, 0);
            // Tile 0 starts yellow, but onCreate recolours every tile afterwards to match
            // currentLetter.
            letterTile.setTextColor((i == 0 ? getResources().getColor(R.color.yellow_dark) : getResources().getColor(R.color.white)));
            letterGrid.addView(letterTile,i);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            params.rightMargin = 5;
            params.topMargin = 5;
            params.leftMargin = 5;
            params.setGravity(Gravity.CENTER);
            letterTile.setLayoutParams(params);
            letterTiles.put(i,letterTile);
            // The listener reads v.getId() rather than the shared letterTile field, which ends up
            // holding only the last tile.
            letterTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLetter(v.getId());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_baresult);
        stateId      = getIntent().getStringExtra("stateId");
        stateName    = getIntent().getStringExtra("stateName");
        headerState  = findViewById(R.id.tv_header_state);
        headerState.setText(stateName);
        // E.g. a stateName of "Goa" gives "G", so the first fetch asks for G and the loop below
        // highlights tile 6.
        currentLetter=String.valueOf(stateName.charAt(0));
        Log.e("Initial","" + currentLetter);
        backButton    = findViewById(R.id.ib_back_browse);
        letterGrid    = findViewById(R.id.gridview);
        resultsView   = findViewById(R.id.rv_browse_result);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultsView.setLayoutManager(linearLayoutManager);
        // Must run before the recolouring loop below, which reads letterTiles.
        buildLetterGrid();
        // Created before the task starts because execute calls onPreExecute at once, and that
        // shows this dialog.
        progressDialog =  new ProgressDialog(BrowseBAResultActivity.this);
        if (NetworkChecker.isNetworkAvailable(this))
        {
           new FetchResultsTask().execute(currentLetter,stateId);
        }else {
            Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        }
        for(int i = 0; i < letters.length; i++) {
            TextView tile = letterTiles.get(i);
            // equalsIgnoreCase lets a lower-case first character match its tile; a character not
            // in letters leaves every tile white.
            if (letters[i].equalsIgnoreCase(currentLetter))
            {
                tile.setTextColor(getResources().getColor(R.color.yellow_dark));
            }
            else
            {
                tile.setTextColor(getResources().getColor(R.color.white));
            }
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back only hides the spinner; the task keeps running and its onPostExecute still
                // fills the list. Returning true for every key stops the dialog from handling any
                // key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    progressDialog.dismiss();
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // By default super closes the activity; the dialog is then dismissed so it does not
        // outlive the window.
        super.onBackPressed();
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    private class FetchResultsTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays null if building the request or the call throws, which onPostExecute reports with
         * the generic error toast.
         */
        JSONObject response;
        @Override
        protected JSONObject doInBackground(String... params) {
            ApiService apiService = new ApiService();
            try{
                JSONObject jsonObject = new JSONObject();
                // The body pairs the stored secret key and GUID with the letter as ch and the
                // state id as stStateId.
                jsonObject.put("Secretkey",PrefsUtils.getSecretKey(BrowseBAResultActivity.this));
                jsonObject.put("StGuid",PrefsUtils.getGuid(BrowseBAResultActivity.this));
                jsonObject.put("ch",params[0]);
                jsonObject.put("stStateId",params[1]);
                response = apiService.bareActList(jsonObject);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // The next fetch shows the same dialog again.
                progressDialog.dismiss();
                Log.e("BAResult", "" + result);
                try {
                        if (result != null) {
                                resultsView.setVisibility(View.VISIBLE);
                            // Gson maps the response JSON onto Result, whose bare act list feeds
                            // the adapter.
                            Result searchResult = new Gson().fromJson(result.toString(),
                                    Result.class);
                            bareActs = new ArrayList<>();
                            if(searchResult.getBareActListData().size() > 0){
                                bareActs =  searchResult.getBareActListData();
                                // Each successful fetch builds a fresh adapter instead of updating
                                // the previous one.
                                adapter     = new BaStatesAdapter(BrowseBAResultActivity.this,bareActs);
                                resultsView.setAdapter(adapter);
                            }else {
                                // Hiding the list keeps the previous letter's results from staying
                                // on screen when this letter has none.
                                resultsView.setVisibility(View.GONE);
                                Toast.makeText(BrowseBAResultActivity.this, "No currentWebContent found!", Toast.LENGTH_SHORT).show();
                            }

                        } else{
                                // A null result covers both a thrown request and a null reply from
                                // bareActList.
                                resultsView.setVisibility(View.GONE);
                                Toast.makeText(BrowseBAResultActivity.this, "There is something wrong, please " +
                                        "try again!", Toast.LENGTH_SHORT).show();
                            }
                } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Not cancelable; back still closes it through the key listener set in
                    // onCreate.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
            }catch (Exception ex){
                    // If showing fails, hide is called and the fetch goes on without a spinner.
                    progressDialog.hide();
                    ex.printStackTrace();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the stored query is cleared and LogoutService is started again.
        PrefsUtils.setQuery(BrowseBAResultActivity.this,"");
        Intent intent = new Intent(BrowseBAResultActivity.this, LogoutService.class);
        startService(intent);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still running when the screen goes away (e.g. on rotation) would leave its loader
        // on the old window, and the task's later dismiss would throw.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
