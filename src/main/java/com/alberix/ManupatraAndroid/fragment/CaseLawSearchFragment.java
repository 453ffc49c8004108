/*
 * Shows three search cards. A tap highlights the card and its label, then replaces the activity's
 * frame_container with SearchFragment for the Manu and Title cards or CitationSearchFragment for
 * the Citation card, passing the card's heading as the "searchTitle" argument. Each transaction
 * goes on the back stack, so back returns here.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alberix.ManupatraAndroid.R;

public class CaseLawSearchFragment extends Fragment implements View.OnClickListener{

    TextView manuSearchText, titleSearchText, citationSearchText;

    public CaseLawSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the label views for highlighting and makes this fragment the listener of all three
     * cards, whose ids onClick switches on.
     */
    public void bindViews(View view)
    {
        manuSearchText = view.findViewById(R.id.tv_manu_search);
        titleSearchText = view.findViewById(R.id.tv_title_search);
        citationSearchText = view.findViewById(R.id.tv_cit_search);

        view.findViewById(R.id.card_manu_search).setOnClickListener(this);
        view.findViewById(R.id.card_title_search).setOnClickListener(this);
        view.findViewById(R.id.card_citation_search).setOnClickListener(this);
    }

    /**
     * Uses custom animations for both push and pop, and every back-stack entry is named after
     * CitationSearchFragment whichever fragment is opened. commitAllowingStateLoss lets the commit
     * go through after the activity's state is saved, but the transaction is then lost if that
     * state is restored.
     */
    public void openFragment(Fragment fragment)
    {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter,R.anim.exit,R.anim.exit,R.anim.enter);
        ft.replace(R.id.frame_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(CitationSearchFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_case_law, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        // Manu and Title both open SearchFragment; only the searchTitle argument tells them apart.
        Fragment openFrag;
        Bundle bundle = new Bundle();
        switch(view.getId())
        {
            case  R.id.card_manu_search:
                manuSearchText.setBackgroundColor(getResources().getColor(R.color.yellow_dark));
                view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                openFrag = new SearchFragment();
                bundle.putString("searchTitle", "Manu Search");
                openFrag.setArguments(bundle);
                openFragment(openFrag);
                break;
            case  R.id.card_citation_search:
                citationSearchText.setBackgroundColor(getResources().getColor(R.color.yellow_dark));
                view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                openFrag = new CitationSearchFragment();
                bundle.putString("searchTitle", "Citation Search");
                openFrag.setArguments(bundle);
                openFragment(openFrag);
                break;
            case  R.id.card_title_search:
                titleSearchText.setBackgroundColor(getResources().getColor(R.color.yellow_dark));
                view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                openFrag = new SearchFragment();
                bundle.putString("searchTitle", "Title Search");
                openFrag.setArguments(bundle);
                openFragment(openFrag);
                break;
        }
    }
}
