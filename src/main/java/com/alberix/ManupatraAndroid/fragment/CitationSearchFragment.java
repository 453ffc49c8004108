/*
 * Collects citation search criteria (a court, a publisher, year, volume and page) and opens the
 * citation result screen with them. onCreateView first fills both spinners with a single
 * placeholder entry, then starts CourtListTask and PublisherListTask, each of which rebuilds its
 * own spinner from the server list with the placeholder kept at position 0. The spinner listeners
 * turn a position into a value from courtsData or publishersData by subtracting one for the
 * placeholder, and they store it in selectedCourt or publisher. performSearch reads the text
 * fields, requires a year and a publisher, and passes everything on as Intent extras.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alberix.ManupatraAndroid.Activity.ManuTitleCitationSearchResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.CourtsData;
import com.alberix.ManupatraAndroid.ResultModels.PublisherData;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class CitationSearchFragment extends Fragment {
    Spinner courtSpinner, publisherSpinner;
    TextView resetButton, searchButton;
    /**
     * selectedCourt starts empty and is sent empty when no court is chosen. year, volume and
     * pageNo are refilled from the inputs on each search, while publisher keeps the last value
     * chosen.
     */
    String selectedCourt = "", year, volume, pageNo, publisher;
    EditText yearInput, volumeInput, pageNoInput;
    ImageButton backButton;
    /**
     * These lists run parallel to the spinner entries, offset by one: courtsData.get(i) backs
     * courtNames.get(i + 1), and the publishers work the same way.
     */
    ArrayList<CourtsData> courtsData;
    ArrayList<PublisherData> publishersData;
    ArrayList<String> publisherNames, courtNames;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_citation_search, container, false);
        initViews(view);
        // Placeholder-only lists give the spinners something to show until the server replies, and
        // they stay that way if it never does.
        courtsData = new ArrayList<>();
        publishersData = new ArrayList<>();
        publisherNames = new ArrayList<>();
        publisherNames.add("Select a publisher");
        courtNames = new ArrayList<>();
        courtNames.add("Select a court");
        ArrayAdapter publisherAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, publisherNames);
        publisherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        publisherSpinner.setAdapter(publisherAdapter);
        publisherSpinner.setSelection(0);
        ArrayAdapter courtAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, courtNames);
        courtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        courtSpinner.setAdapter(courtAdapter);
        courtSpinner.setSelection(0);
        // Both lookups start here and finish on their own, and each task replaces only its own
        // spinner's adapter.
        if (NetworkChecker.isNetworkAvailable(getActivity())) {
            new CourtListTask().execute();
            new PublisherListTask().execute();

        } else {
            Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the service gets a fresh start request whenever this screen
        // returns to the front.
        Intent intent = new Intent(getActivity(), LogoutService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initViews(View view) {
        courtSpinner = view.findViewById(R.id.spinner_court);
        publisherSpinner = view.findViewById(R.id.spinner_publish);
        yearInput = view.findViewById(R.id.et_year);
        volumeInput = view.findViewById(R.id.et_vol);
        pageNoInput = view.findViewById(R.id.et_page_no);
        resetButton = view.findViewById(R.id.tv_btn_reset);
        searchButton = view.findViewById(R.id.tv_btn_search);
        backButton = view.findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();

            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resetForm();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });
        publisherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // getChildAt(0) is the view that shows the chosen item, and it is set to white at
                // 15sp on each selection. If that child is missing or is not a TextView, the
                // exception is caught and publisher is not updated.
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView) adapterView.getChildAt(0)).setTextSize(15.0f);
                    // Position 0 is the placeholder, so only later positions map to data, shifted
                    // by one: position 3 reads publishersData.get(2). Choosing the placeholder
                    // leaves publisher at its previous value, because performSearch checks the
                    // spinner position rather than this field.
                    if (pos > 0) {
                        publisher = publishersData.get(pos - 1).getCName();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        courtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView) adapterView.getChildAt(0)).setTextSize(15.0f);
                    // Unlike publisher, the court falls back to an empty string on the
                    // placeholder, because performSearch treats the court as optional. For
                    // example, position 1 gives courtsData.get(0).getCValue(), which is the
                    // entry's value rather than the name shown in the spinner.
                    selectedCourt = (pos > 0) ? courtsData.get(pos - 1).getCValue() : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedCourt = "";

            }
        });
    }

    private void resetForm() {

        yearInput.setText("");
        volumeInput.setText("");
        pageNoInput.setText("");
        // If the court spinner was elsewhere, returning it to position 0 fires its listener, which
        // empties selectedCourt. The publisher spinner's placeholder leaves publisher untouched,
        // so the user must choose a publisher again before searching, and that choice sets the
        // field anew.
        courtSpinner.setSelection(0);
        publisherSpinner.setSelection(0);

    }

    private void performSearch() {
        // Inputs are trimmed, so a year made only of spaces counts as empty.
        year = yearInput.getText().toString().trim();
        volume = volumeInput.getText().toString().trim();
        pageNo = pageNoInput.getText().toString().trim();
        try {
            // Year is checked before publisher, so when both are missing only the year message
            // appears. Volume, page and court may all be empty.
            if (year.isEmpty()) {
                Toast.makeText(getActivity(), " Year shouldn't be empty!", Toast.LENGTH_SHORT).show();
            } else if (publisherSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), " Please select a publisher!", Toast.LENGTH_SHORT).show();
            } else {
                // Court and publisher are sent as their looked-up values, and the three text
                // fields are sent as typed after trimming.
                Intent intent = new Intent(getActivity(), ManuTitleCitationSearchResultActivity.class);
                intent.putExtra("searchTitle", "Citation Search");
                intent.putExtra("selectedCourt", selectedCourt);
                intent.putExtra("publisher", publisher);
                intent.putExtra("selectedPageNo", pageNo);
                intent.putExtra("selectedYear", year);
                intent.putExtra("volume", volume);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class PublisherListTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays null when building the request or the call throws, and in that case onPostExecute
         * does nothing.
         */
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                ApiService apiService = new ApiService();
                JSONObject input = new JSONObject();
                input.put("Secretkey", PrefsUtils.getSecretKey(getActivity()));
                input.put("stGuid", PrefsUtils.getGuid(getActivity()));
                response = apiService.publisher(input);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("PublisherList", "" + jsonObject);
            // A null reply leaves the placeholder-only spinner in place and shows no message.
            if (jsonObject == null) {
                return;
            }
            Gson gson = new Gson();
            Result results = gson.fromJson(jsonObject.toString(), Result.class);
            // Only a true status rebuilds the list, and the list's size is not checked, so an
            // empty one yields a spinner with just the placeholder.
            if (results.getStatus()) {
                publishersData = results.getPublisherData();
                // A new names list and a new adapter are built rather than updating the old ones,
                // which keeps the names aligned with the newly assigned publishersData.
                publisherNames = new ArrayList<>();
                publisherNames.add("Select a publisher");
                for (int i = 0; i < publishersData.size(); i++) {
                    publisherNames.add(publishersData.get(i).getCName());
                }
                ArrayAdapter publisherAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, publisherNames);
                publisherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                publisherSpinner.setAdapter(publisherAdapter);
                publisherSpinner.setSelection(0);
            }


        }
    }

    private class CourtListTask extends AsyncTask<String, String, JSONObject> {
        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                ApiService apiService = new ApiService();
                JSONObject input = new JSONObject();
                input.put("Secretkey", PrefsUtils.getSecretKey(getActivity()));
                input.put("stGuid", PrefsUtils.getGuid(getActivity()));
                response = apiService.courts(input);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("ResultCourtData", "" + jsonObject);
            if (jsonObject == null) {
                return;
            }
            Gson gson = new Gson();
            Result results = gson.fromJson(jsonObject.toString(), Result.class);
            try {
                // Here the list size is checked rather than the status. A failure while reading
                // the list is caught and printed, and the spinner keeps only its placeholder.
                if (results.getCourtsData().size() > 0) {
                    courtsData = results.getCourtsData();
                    courtNames = new ArrayList<>();
                    courtNames.add("Select a court");
                    for (int i = 0; i < courtsData.size(); i++) {
                        // Each court's name is what the spinner shows, while the listener sends
                        // the court's value.
                        courtNames.add(courtsData.get(i).getCName());
                    }
                    ArrayAdapter courtsAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, courtNames);
                    courtsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    courtSpinner.setAdapter(courtsAdapter);
                    courtSpinner.setSelection(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
