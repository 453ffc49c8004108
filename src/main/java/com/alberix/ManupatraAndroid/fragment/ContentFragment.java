/*
 * onCreateView inflates the layout and keeps the two text views. onResume, which always runs after
 * it, fills them from string resources according to the stored page name.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

/**
 * Shows the About us, Contact us or Help page over the login screen, as chosen by the web content
 * value LoginActivity stores before showing it. The action bar is hidden while it shows;
 * LoginActivity.onBackPressed shows it again.
 */
public class ContentFragment extends Fragment {

    TextView titleView, textView;

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and need no arguments.
     */
    public ContentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        titleView = view.findViewById(R.id.tv_content_title);
        textView = view.findViewById(R.id.tv_content_text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // The same instance is reused for all three pages, so the page is chosen on every resume.
        String webContent = PrefsUtils.getWebContent(getActivity());
        // PrefsUtils returns "" rather than null when nothing is stored, so equals is called
        // without a null check.
        if (webContent.equals("contactUsFrag")) {
            titleView.setText(R.string.contact_us_title);
            textView.setText(R.string.contact_us_text);
        } else if (webContent.equals("helpUsFrag")) {
            titleView.setText(R.string.help_title);
            textView.setText(R.string.help_text);
        } else {
            // Reached for "aboutUsFrag" and for any other value, "" included, so About us is the
            // fallback page.
            titleView.setText(R.string.about_us_title);
            textView.setText(R.string.about_us_text);
        }
    }
}
