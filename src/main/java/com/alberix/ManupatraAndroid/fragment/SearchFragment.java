/*
 * Provides a case search form with a keyword, a court (jurisdiction), a sort order, a date range
 * and a result count, and opens the result screen. onCreateView reads "searchTitle" from the
 * arguments, binds the views (restoring the last keyword), registers click handling, and when
 * online starts two tasks that load the court and sort options into the spinners. The spinner
 * listeners turn a selected position into a value through lists kept in the same order as the
 * spinner items. The from and to date pickers limit each other through the two selection flags and
 * the text in the date views. performSearch reads the filters and passes them as Intent extras to
 * ManuTitleCitationSearchResultActivity.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alberix.ManupatraAndroid.Activity.ManuTitleCitationSearchResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.JuridictionDataModel;
import com.alberix.ManupatraAndroid.ResultModels.Result;
import com.alberix.ManupatraAndroid.ResultModels.ShowSortByData;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Services.NetworkChecker;
import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener{

    TextView headerTitle;
    ImageButton backButton;
    Spinner courtSpinner;
    Spinner sortSpinner;
    EditText searchBox;
    TextView toDateView;
    TextView fromDateView;
    TextView result100View;
    TextView result500View;
    TextView result1000View;
    RelativeLayout toDateLayout;
    RelativeLayout fromDateLayout;
    TextView searchButton;
    TextView resetButton;

    /**
     * Read from the arguments before bindViews, which shows it in the header; performSearch also
     * forwards it in the search Intent.
     */
    String searchTitle;

    ArrayList<JuridictionDataModel> juridictions;
    /**
     * Kept in step with the court spinner: spinner position i maps to juridictionValues.get(i).
     * This is the value sent with the search; the spinner shows the names.
     */
    ArrayList<String> juridictionValues;
    /**
     * Indexed like the sort spinner. getVal supplies the shown titles and getKey supplies the
     * value sent as sortBy.
     */
    ArrayList<ShowSortByData> sortByOptions;
    ApiService apiClient = new ApiService();

    /**
     * Each picker reopens on the last date chosen in it; both start at the current date.
     */
    Calendar fromCalendar = Calendar.getInstance();
    Calendar toCalendar = Calendar.getInstance();

    String searchQuery = "";
    /**
     * These defaults are sent when the user changes nothing, and resetFilters restores them.
     * recordCount is always one of "100", "500" or "1000". sortBy stays null until the sort
     * spinner reports a selection.
     */
    String endDate = "Current";
    String startDate = "Pre 1950";
    String recordCount = "100";
    String selectedJuri = "";
    String sortBy;

    /**
     * Record which picker was used last. Each date listener sets its own flag and clears the
     * other, so at most one is true after a pick.
     */
    Boolean fromDateSelected = false;
    Boolean toDateSelected = false;

    /**
     * Store the picked dates in day-month-year form with hyphens, while the views show the same
     * date with dots.
     */
    String fromDateValue;
    String toDateValue;

    public SearchFragment() {

    }

    private void bindViews(View view){

        headerTitle = view.findViewById(R.id.tv_header_title);
        headerTitle.setText(searchTitle);
        backButton = view.findViewById(R.id.ib_back);
        courtSpinner = view.findViewById(R.id.spinner_court);
        sortSpinner = view.findViewById(R.id.spinner_sort_by);
        searchBox = view.findViewById(R.id.et_search_box);
        toDateView = view.findViewById(R.id.tv_todate);
        fromDateView = view.findViewById(R.id.tv_fromdate);
        result100View = view.findViewById(R.id.tv_result100);
        result500View = view.findViewById(R.id.tv_result500);
        result1000View = view.findViewById(R.id.tv_result1000);
        toDateLayout = view.findViewById(R.id.rl_todate);
        fromDateLayout = view.findViewById(R.id.rl_fromdate);
        searchButton = view.findViewById(R.id.tv_btn_search);
        resetButton = view.findViewById(R.id.tv_btn_reset);
        LinearLayout ll_backButton = view.findViewById(R.id.ll_back);

        // Restores the keyword that performSearch saved last time.
        searchBox.setText(PrefsUtils.getLastCaseLawSearchKey(getActivity()));

        // Listeners are attached before the spinners have adapters; the load tasks add the
        // adapters later.
        setSpinnerListeners();

    }

    private void setClickListeners(){
        toDateLayout.setOnClickListener(this);
        fromDateLayout.setOnClickListener(this);
        result100View.setOnClickListener(this);
        result500View.setOnClickListener(this);
        result1000View.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * DatePicker reports month as 0-based. Day 5 with month index 2 becomes "05-03-" plus the year
     * in fromDateValue and "05.03." plus the year on screen.
     */
    DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                month++;

                fromDateValue = ""+(dayOfMonth < 10 ? "0"+dayOfMonth : dayOfMonth)+"-"+(month<10 ? "0"+month : month)+"-"+year;

                fromDateView.setText(""+(dayOfMonth < 10 ? "0"+dayOfMonth : dayOfMonth)+"."+(month<10 ? "0"+month : month)+"."+year);
                // Uses the picker's own 0-based getters rather than the incremented month, so
                // Calendar gets the month in its own 0-based form.
                fromCalendar.set(view.getYear() , view.getMonth(), view.getDayOfMonth());

                fromDateSelected = true;
                // Clearing the other flag makes the next to-date picker use this from date as its
                // minimum.
                toDateSelected = false;



        }
    };

    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                month++;

                // Same padding as the from listener: 0-based month index 11 with day 9 gives
                // "09-12-" plus the year.
                toDateValue = ""+(dayOfMonth < 10 ? "0"+dayOfMonth : dayOfMonth)+"-"+(month<10 ? "0"+month : month)+"-"+year;

                toDateView.setText(""+(dayOfMonth < 10 ? "0"+dayOfMonth : dayOfMonth)+"."+(month<10 ? "0"+month : month)+"."+year);
                toCalendar.set(view.getYear() , view.getMonth(), view.getDayOfMonth());

                toDateSelected = true;
                // Clearing the other flag makes the next from-date picker use this to date as its
                // maximum.
                fromDateSelected = false;


        }
    };

    /**
     * If the to date was picked last, its shown text sets this picker's upper limit and the lower
     * limit is 1 January 1950. Otherwise the range runs from 1950-01-01 to now.
     */
    private void showFromDatePicker(){

        // Stays 0 if the to date text does not parse.
        long maxDate = 0;

        if(toDateSelected){

            String toDate = toDateView.getText().toString();

            // split takes a regex, so the dot is escaped. The "dd.MM.yyyy" pieces are put back
            // together as "yyyy-MM-dd" to match the SimpleDateFormat pattern below.
            String[] toDateVal = toDate.split("\\.");

            toDate = toDateVal[2] + "-" + toDateVal[1] + "-" + toDateVal[0];

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date parsedToDate = null;
            try {
                parsedToDate = sdf.parse(toDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(parsedToDate != null){
                maxDate = parsedToDate.getTime();
            }

            DatePickerDialog fromDatePicker = new DatePickerDialog(getActivity(), fromDateListener, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                    fromCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePicker.getDatePicker().setMaxDate(maxDate);
            // Midnight at the start of 1950 in the device's default time zone.
            fromDatePicker.getDatePicker().setMinDate(new GregorianCalendar(1950, Calendar.JANUARY, 1).getTimeInMillis());
            fromDatePicker.show();

            // Cleared as soon as the dialog opens, whether or not a date is picked. Reopening this
            // picker without picking a new to date then allows dates up to today.
            toDateSelected = false;

        }
        else {
            DatePickerDialog fromDatePicker = new DatePickerDialog(getActivity(), fromDateListener, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                    fromCalendar.get(Calendar.DAY_OF_MONTH));

            long  minDate = 0;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // Parsed in the default time zone, giving the same lower bound as the
                // GregorianCalendar above.
                Date earliestDate = sdf.parse("1950-01-01");

                if(earliestDate != null){
                    minDate = earliestDate.getTime();
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            fromDatePicker.getDatePicker().setMinDate(minDate);
            // Future dates cannot be picked.
            fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            fromDatePicker.show();
        }

    }

    /**
     * Mirrors showFromDatePicker. After a from-date pick, that date is the lower limit; otherwise
     * 1950-01-01 is. The upper limit is always now. Unlike the from picker, this does not clear
     * the flag.
     */
    private void showToDatePicker(){

        try {

            DatePickerDialog toDatePicker;
            long  minDate = 0;

            if(fromDateSelected){

                String fromDate = fromDateView.getText().toString();

                // Turns the shown "dd.MM.yyyy" text into "yyyy-MM-dd" so the pattern below can
                // parse it.
                String[] fromDateVal = fromDate.split("\\.");

                fromDate = fromDateVal[2] + "-" + fromDateVal[1] + "-" + fromDateVal[0];

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date parsedFromDate = sdf.parse(fromDate);

                    if(parsedFromDate != null){
                        minDate = parsedFromDate.getTime();
                    }

                    // Logs the parsed from date, or "null" if it did not parse.
                    Log.e("DateAfterParse",""+parsedFromDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                toDatePicker = new DatePickerDialog(getActivity(), toDateListener, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                toDatePicker.getDatePicker().setMinDate(minDate);
                toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            }
            else {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date earliestDate = sdf.parse("1950-01-01");

                    if(earliestDate != null){
                        minDate = earliestDate.getTime();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                toDatePicker = new DatePickerDialog(getActivity(), toDateListener, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                toDatePicker.getDatePicker().setMinDate(minDate);
                toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            }



            toDatePicker.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Restores the default filters. The to view is emptied, so the next search sends endDate
     * "Current". The from view shows "Pre 1950", which performSearch reads back as startDate. The
     * two date flags are cleared.
     */
    private void resetFilters(){

        searchBox.setText("");
        toDateView.setText("");
        // selectedJuri and sortBy are not cleared directly; they follow the spinners through their
        // selection listeners.
        sortSpinner.setSelection(0);
        courtSpinner.setSelection(0);

        searchQuery = "";
        endDate = "Current";
        startDate = "Pre 1950";
        recordCount = "100";
        fromDateSelected = false;
        toDateSelected = false;

        // Puts the highlight back on the 100 option to match recordCount.
        highlightResultCount(result100View, result500View, result1000View);

        fromDateView.setText(startDate);

    }

    private void setSpinnerListeners(){

        courtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Child 0 is the closed spinner's selected-item view, restyled on each selection.
                // Any failure is printed and the previous selectedJuri is kept.
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView) parent.getChildAt(0)).setTextSize(15);

                    // Stores the court's value, not the name shown in the spinner.
                    selectedJuri = juridictionValues.get(position);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);

                // Stores the option's key; the spinner shows getVal.
                sortBy = sortByOptions.get(position).getKey();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void performSearch(){

        try {
            // The trimmed keyword is saved before the empty check below, so an empty keyword is
            // also stored for the next visit.
            searchQuery = searchBox.getText().toString().trim();
            PrefsUtils.setLastCaseLawSearchKey(getActivity(), searchQuery);

            // An empty view leaves the field's current value. Otherwise the shown text is sent as
            // is, either a dotted date or "Pre 1950" after a reset.
            if(!fromDateView.getText().toString().trim().isEmpty()){
                startDate = fromDateView.getText().toString().trim();
            }

            if(!toDateView.getText().toString().trim().isEmpty()) {
                endDate = toDateView.getText().toString().trim();
            }

            // An empty keyword only shows a toast and does not open the result screen.
            if (searchQuery.isEmpty()) {
                Toast.makeText(getActivity(), "Please enter a search keyword!", Toast.LENGTH_SHORT).show();
            }
            else if (!searchQuery.isEmpty()) {

                Intent intent = new Intent(getActivity(), ManuTitleCitationSearchResultActivity.class);

                // The result activity reads these extra keys. recordCount goes out twice, as
                // "reqRecordCount" and "totalRecord".
                intent.putExtra("queryText", searchQuery);
                intent.putExtra("startDate", startDate);
                intent.putExtra("reqRecordCount", recordCount);
                intent.putExtra("endDate", endDate);
                intent.putExtra("sortBy", sortBy);
                intent.putExtra("selectedJuri", selectedJuri);
                intent.putExtra("searchTitle", searchTitle);
                intent.putExtra("totalRecord", recordCount);

                startActivity(intent);

                // Must come right after startActivity so the custom animation applies to this
                // transition.
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }


    }

    /**
     * Fills the first view in the selected style and outlines the other two. Callers pass the
     * chosen option first and the remaining two in any order.
     */
    public void highlightResultCount(TextView selectedView, TextView otherView1, TextView otherView2){

        selectedView.setBackgroundResource(R.color.yellow_dark);
        otherView1.setBackgroundResource(R.drawable.yellow_outline);
        otherView2.setBackgroundResource(R.drawable.yellow_outline);

        selectedView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        otherView1.setTextColor(getResources().getColor(R.color.yellow_dark));
        otherView2.setTextColor(getResources().getColor(R.color.yellow_dark));

    }

    @Override
    public void onClick(View v) {
        // All eight views registered in setClickListeners send their clicks here, and each case
        // matches one of their IDs.
        switch (v.getId()){
            case R.id.rl_todate :
                showToDatePicker();
                break;
            case R.id.rl_fromdate :
                showFromDatePicker();
                break;
            case R.id.tv_result100:
                highlightResultCount(result100View, result500View, result1000View);
                // The highlight and the stored count are updated together, so the shown option
                // always matches what will be sent.
                recordCount = "100";
                break;
            case R.id.tv_result500:
                highlightResultCount(result500View, result100View, result1000View);
                recordCount = "500";
                break;
            case R.id.tv_result1000:
                highlightResultCount(result1000View, result500View, result100View);
                recordCount = "1000";
                break;
            case R.id.tv_btn_reset:
                resetFilters();
                break;
            case R.id.tv_btn_search:
                performSearch();
                break;
            case R.id.ib_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_manu_title_search, container, false);

        // Requires an arguments bundle; without one, getArguments returns null and this call
        // fails.
        searchTitle = getArguments().getString("searchTitle");

        bindViews(rootView);

        setClickListeners();

        // Both tasks run at once and may finish in either order; each fills only its own spinner.
        if(NetworkChecker.isNetworkAvailable(getActivity())){
            new JurisdictionLoadTask().execute();
            new SortByLoadTask().execute();
        }
        else{
            Toast.makeText(getActivity(),R.string.no_internet_msg,Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }


    /**
     * Loads the court list and fills courtSpinner, building juridictionValues in the same order as
     * the names shown.
     */
    private class JurisdictionLoadTask extends AsyncTask<String, String, JSONObject> {

        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Secretkey", PrefsUtils.getSecretKey(getActivity()));
                // The guid key here is "stGuid". The alert request in ManuAlertFragment uses
                // "StrGuid".
                jsonObject.put("stGuid",PrefsUtils.getGuid(getActivity()));

                // Uses the fragment's shared apiClient, while SortByLoadTask makes its own
                // ApiService.
                response = apiClient.jurisdiction(jsonObject);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            // Stays null if building the request or the call throws; onPostExecute then does
            // nothing.
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            Log.e("ResultJuriData",""+jsonObject);
            if(jsonObject != null) {

                Result result = new Gson().fromJson(jsonObject.toString(), Result.class);

                // When the result list is empty, courtSpinner gets no adapter and
                // juridictionValues keeps its earlier value.
                juridictions = new ArrayList<JuridictionDataModel>();

                try {
                    if (result.getJuridictionData().size() > 0) {
                        juridictions = result.getJuridictionData();

                        ArrayList<String> juridictionNames = new ArrayList<String>();

                        juridictionValues = new ArrayList<String>();

                        // Names and values are added in the same order, so a spinner position
                        // indexes both lists.
                        for (int i = 0; i < juridictions.size(); i++) {

                            juridictionNames.add(juridictions.get(i).getJName());
                            juridictionValues.add(juridictions.get(i).getJvalue());

                        }

                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, juridictionNames);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        courtSpinner.setAdapter(spinnerAdapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Loads the sort options into sortSpinner, keeping sortByOptions indexed like the spinner
     * titles.
     */
    private class SortByLoadTask extends AsyncTask<String, String, JSONObject> {

        JSONObject response;

        @Override
        protected JSONObject doInBackground(String... params) {

            ApiService apiService = new ApiService();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Secretkey", PrefsUtils.getSecretKey(getActivity()));
                jsonObject.put("stGuid",PrefsUtils.getGuid(getActivity()));

                response = apiService.showSortBy(jsonObject);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            Log.e("ResultSortByData",""+jsonObject);

            // With no response, the spinner stays empty and sortBy keeps its current value.
            if(jsonObject == null){
                return;
            }

            Result result = new Gson().fromJson(jsonObject.toString(), Result.class);

            sortByOptions = new ArrayList<ShowSortByData>();

            try {
                if (result.getShowSortByData().size() > 0) {

                    ArrayList<String> sortByTitles = new ArrayList<String>();

                    sortByOptions = result.getShowSortByData();

                    for (int i = 0; i < sortByOptions.size(); i++) {
                        // The spinner shows getVal; the listener later sends the getKey value at
                        // the same index.
                        sortByTitles.add(sortByOptions.get(i).getVal());
                    }

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sortByTitles);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sortSpinner.setAdapter(spinnerAdapter);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts LogoutService on each resume, as ManuAlertFragment does.
        Intent intent = new Intent(getActivity(), LogoutService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
