/*
 * onCreateView binds the views, fills each spinner from a fixed list with the stored value
 * selected, and ticks the boxes from the stored flags. Save reads the current choices back and
 * writes all five values through PrefsUtils, turning the boxes into "1"/"0" and ZOOM_STYLE/"".
 * Back pops the fragment without saving, so unsaved changes are lost.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.Services.LogoutService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import java.util.Arrays;

/**
 * Lets the user set results per page, history results per page, excerpts, zoom and the
 * document font size. Nothing is stored until Save; the screens read the values through
 * PrefsUtils the next time they load.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Used by both page-size spinners; the chosen string itself is stored, for example "20".
     */
    private static final String[] PAGE_SIZES = {"10", "20", "50"};
    /**
     * Each entry is parsed with Integer.parseInt on Save, so every entry must be a plain integer.
     */
    private static final String[] FONT_SIZES = {"12", "14", "16", "18", "20", "24"};
    /** The doc style value DocumentDetailsActivity and SavedDocDetailsActivity compare with. */
    private static final String ZOOM_STYLE = "Enable ZoomIn/ZoomOut";

    ImageButton backButton;
    Spinner resultPerPageSpinner, historyResultSpinner, fontSizeSpinner;
    CheckBox excerptsCheckBox, zoomCheckBox;
    TextView saveButton;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before any spinner or box is used, which is why onCreateView calls it first.
     */
    private void bindViews(View view) {
        backButton = view.findViewById(R.id.ib_back_settings);
        resultPerPageSpinner = view.findViewById(R.id.sp_result_per_page);
        historyResultSpinner = view.findViewById(R.id.sp_history_result);
        fontSizeSpinner = view.findViewById(R.id.sp_font_size);
        excerptsCheckBox = view.findViewById(R.id.cb_excerpts);
        zoomCheckBox = view.findViewById(R.id.cb_zoom);
        saveButton = view.findViewById(R.id.tv_btn_save);
    }

    /**
     * Fills a spinner with the choices and selects the stored value, or the first choice when the
     * stored value is not one of them.
     */
    private void setChoices(Spinner spinner, String[] choices, String selected) {
        // The adapter's items are the strings themselves, so getSelectedItem later returns one of
        // them and the casts in onClick hold.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // indexOf gives -1 for a value not in the list, and max turns that into 0. A stored "30"
        // selects "10", and a stored font size of 15 becomes "15" and selects "12".
        spinner.setSelection(Math.max(0, Arrays.asList(choices).indexOf(selected)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(rootView);

        setChoices(resultPerPageSpinner, PAGE_SIZES, PrefsUtils.getResultPerPage(getActivity()));
        setChoices(historyResultSpinner, PAGE_SIZES, PrefsUtils.getHistoryResult(getActivity()));
        // The font size is stored as an int, so it is turned into text to match the FONT_SIZES
        // entries.
        setChoices(fontSizeSpinner, FONT_SIZES, String.valueOf(PrefsUtils.getDocFontSize(getActivity())));
        // Any value other than "1" leaves the box unticked, which matches the "0" default.
        excerptsCheckBox.setChecked(PrefsUtils.getDisplayResult(getActivity()).equals("1"));
        zoomCheckBox.setChecked(PrefsUtils.getDocStyle(getActivity()).equalsIgnoreCase(ZOOM_STYLE));

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_save:
                // All five values are written on every Save, changed or not, and each is readable
                // at once through apply.
                PrefsUtils.setResultPerPage(getActivity(), (String) resultPerPageSpinner.getSelectedItem());
                PrefsUtils.setHistoryResult(getActivity(), (String) historyResultSpinner.getSelectedItem());
                // This parse cannot fail, since the spinner only offers FONT_SIZES entries.
                PrefsUtils.setDocFontSize(getActivity(), Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
                PrefsUtils.setDisplayResult(getActivity(), excerptsCheckBox.isChecked() ? "1" : "0");
                PrefsUtils.setDocStyle(getActivity(), zoomCheckBox.isChecked() ? ZOOM_STYLE : "");
                Toast.makeText(getActivity(), "Settings saved", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ib_back_settings:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on every resume, not only the first.
        Intent intent = new Intent(getActivity(), LogoutService.class);
        // Each call reaches LogoutService.onStartCommand, which cancels and reposts its countdown,
        // so time spent on this screen counts as activity.
        getActivity().startService(intent);
    }
}
