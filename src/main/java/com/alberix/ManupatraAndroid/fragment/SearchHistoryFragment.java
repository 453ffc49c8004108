/*
 * Lists three history categories and a back button. A category tap flashes the tab, then opens
 * SearchHistoryResultActivity with a "searchCat" extra of 1, 2 or 3, while back pops the fragment
 * stack. onResume starts LogoutService each time the fragment comes to the front.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alberix.ManupatraAndroid.Activity.SearchHistoryResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.Services.LogoutService;

public class SearchHistoryFragment extends Fragment implements View.OnClickListener {

    ImageButton backButton;
    TextView manuTab, citationTab, baTab;

    public SearchHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before setListeners, which attaches this fragment to the views found here.
     */
    private void bindViews(View view){
        backButton = view.findViewById(R.id.ib_back_search);
        manuTab = view.findViewById(R.id.tv_manu_tab);
        citationTab = view.findViewById(R.id.tv_cit_search_tab);
        baTab = view.findViewById(R.id.tv_BA_search_tab);
    }

    private void setListeners()
    {
        backButton.setOnClickListener(this);
        manuTab.setOnClickListener(this);
        citationTab.setOnClickListener(this);
        baTab.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_history, container, false);
        bindViews(rootView);
        setListeners();
        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.tv_manu_tab:
                // The tab turns yellow_dark and returns to the metallic gradient after 500 ms; the
                // activity starts without waiting for the reset.
                view.setBackgroundResource(R.color.yellow_dark);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackgroundResource(R.drawable.metallic_gradient);
                    }
                }, 500);
                Intent manuIntent = new Intent(getActivity(), SearchHistoryResultActivity.class);
                // The extra's value picks the category: 1 for this tab, 2 and 3 for the other two.
                manuIntent.putExtra("searchCat", 1);
                startActivity(manuIntent);
                // Applies the enter and exit animations to this activity start.
                getActivity().overridePendingTransition(R.anim.enter,R.anim.exit);
                break;
            case R.id.tv_cit_search_tab:
                view.setBackgroundResource(R.color.yellow_dark);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackgroundResource(R.drawable.metallic_gradient);
                    }
                }, 500);
                Intent citIntent = new Intent(getActivity(), SearchHistoryResultActivity.class);
                citIntent.putExtra("searchCat", 2);
                startActivity(citIntent);
                getActivity().overridePendingTransition(R.anim.enter,R.anim.exit);
                break;
            case R.id.tv_BA_search_tab:
                view.setBackgroundResource(R.color.yellow_dark);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackgroundResource(R.drawable.metallic_gradient);
                    }
                }, 500);
                Intent baIntent = new Intent(getActivity(), SearchHistoryResultActivity.class);
                baIntent.putExtra("searchCat", 3);
                startActivity(baIntent);
                getActivity().overridePendingTransition(R.anim.enter,R.anim.exit);
                break;
            case R.id.ib_back_search:
                // Pops the top entry of the fragment manager's back stack.
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onResume()
    {
        // Runs on every resume, so the service is started each time the fragment returns to the
        // front.
        super.onResume();
        Intent intent = new Intent(getActivity(), LogoutService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onStop(){
        super.onStop();
    }
}
