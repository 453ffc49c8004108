/*
 * Lists search results as rows, in one of three modes held in mode. Three constructors keep the
 * default mode 1 and show ManuSearchData; the citation constructor takes its mode from its caller.
 * Binding, item count and the row click all branch on mode and read that mode's list. A tap
 * flashes the row and, in modes 1 and 2, opens DocumentDetailsActivity for the tapped result; mode
 * 3 opens nothing.
 */
package com.alberix.ManupatraAndroid.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.ActSectionSearchResultActivity;
import com.alberix.ManupatraAndroid.Activity.BAHistoryResultActivity;
import com.alberix.ManupatraAndroid.Activity.DocumentDetailsActivity;
import com.alberix.ManupatraAndroid.Activity.ManuTitleCitationSearchResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.CitationSearchData;
import com.alberix.ManupatraAndroid.ResultModels.ManuSearchData;
import com.alberix.ManupatraAndroid.ResultModels.SearchHistoryData;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    Context context;
    ArrayList<ManuSearchData> manuList;
    ArrayList<CitationSearchData> citationList;
    ArrayList<SearchHistoryData> historyList;
    /**
     * Only the citation constructor changes this from 1.
     */
    int mode = 1;
    /**
     * Empty unless the String constructor sets it; it is sent with mode 1 taps.
     */
    String searchText = "";



    /**
     * The boolean argument is not read.
     */
    public SearchResultAdapter(ActSectionSearchResultActivity actSectionSearchResultActivity, ArrayList<ManuSearchData> list, boolean flag) {
        context = actSectionSearchResultActivity;
        manuList = list;
    }

    public SearchResultAdapter(ManuTitleCitationSearchResultActivity manuTitleCitationSearchResultActivity, ArrayList<CitationSearchData> citationSearch, int mode) {
        context = manuTitleCitationSearchResultActivity;
        citationList = citationSearch;
        // mode must be 2 for citationList to be the list that bind, count and click read.
        this.mode = mode;
    }

    public SearchResultAdapter(ManuTitleCitationSearchResultActivity manuTitleCitationSearchResultActivity, ArrayList<ManuSearchData> list, String searchText) {
        context = manuTitleCitationSearchResultActivity;
        manuList = list;
        this.searchText =  searchText;
    }

    /**
     * The boolean argument is not read.
     */
    public SearchResultAdapter(BAHistoryResultActivity baHistoryResultActivity, ArrayList<ManuSearchData> list, boolean flag) {
        context = baHistoryResultActivity;
        manuList = list;
    }

    @Override
    public void onBindViewHolder(SearchResultAdapter.SearchResultViewHolder searchResultViewHolder, int i) {
        if(mode == 1){
            try{
                // Bold tags are removed so the excerpt shows as plain text. The content line is
                // made visible only for a non-empty excerpt, and hidden again for an empty one, as
                // a reused row may have shown another result's excerpt.
                if (!manuList.get(i).getExpt().isEmpty()) {
                    String excerpt = manuList.get(i).getExpt().replace("<b>", "");
                    excerpt = excerpt.replace("</b>", "");
                    searchResultViewHolder.contentView.setVisibility(View.VISIBLE);
                    searchResultViewHolder.contentView.setText(excerpt);

                } else {
                    searchResultViewHolder.contentView.setVisibility(View.GONE);
                }
                // The title is set after the excerpt handling, so an exception thrown while
                // reading the excerpt leaves the title from this row's previous use.
                searchResultViewHolder.titleView.setText(manuList.get(i).getTitle());

            }catch (Exception e){
                e.printStackTrace();

            }
        }else if(mode == 2){
            searchResultViewHolder.titleView.setText(citationList.get(i).getCaseName());
            // Every mode 2 row shows the citation line, so it is never hidden again.
            searchResultViewHolder.citationView.setVisibility(View.VISIBLE);
            String pubIds = "";

            // Joins the id and the publication citation with " , ". For example, a citation of ",
            // X" gives "M1 , , X", and the ", ," rewrite turns that into "M1 , X".
            pubIds = citationList.get(i).getManuId()+" , "+citationList.get(i).getPubCitation();
            // Only one rewrite runs, and ",," is checked first.
            if(pubIds.contains(",,")){
                pubIds = pubIds.replace(",,",",");
            }else if(pubIds.contains(", ,")){
                pubIds = pubIds.replace(", ,",",");

            }
            searchResultViewHolder.citationView.setText(pubIds);

        }else if(mode == 3){
            searchResultViewHolder.titleView.setText(historyList.get(i).getQuery());
        }

    }

    @Override
    public SearchResultAdapter.SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the layout_* attributes on the row's root element are not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.search_item_row, null);
        SearchResultAdapter.SearchResultViewHolder viewHolder = new SearchResultAdapter.SearchResultViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {

        // Returns 0 for any mode other than 1, 2 or 3.
        int count = 0;
        if (mode == 1)
            count = manuList.size();
        else if (mode == 2) {
            count = citationList.size();

        } else if (mode == 3) {
            count = historyList.size();

        }
        return count;


    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, contentView, citationView;

        public SearchResultViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_search_title);
            contentView = v.findViewById(R.id.tv_search_content);
            // itemView is the same view v that was passed to super.
            citationView = itemView.findViewById(R.id.tv_pub_citation);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    v.setBackgroundResource(R.color.yellow_dark);
                    v.setBackgroundResource(R.color.yellow_dark);
                    // The row is highlighted for one second, then cleared.
                    v.postDelayed(new Runnable() {
                        public void run() {
                            v.setBackgroundResource(R.color.transparent);
                        }
                    }, 1000);

                    Intent intent;
                    // Items are looked up by getLayoutPosition, the position as of the last
                    // layout. No try guards this, so an out-of-range position throws.
                    switch (mode) {

                        case 1:
                            intent = new Intent(context, DocumentDetailsActivity.class);

                            // docId and docUrl both carry the result's path.
                            intent.putExtra("docId", manuList.get(getLayoutPosition()).getPath());
                            intent.putExtra("docUrl", manuList.get(getLayoutPosition()).getPath());
                            intent.putExtra("docTitle", manuList.get(getLayoutPosition()).getTitle());
                            intent.putExtra("searchText", searchText);
                            intent.putExtra("isParent", false);
                            context.startActivity(intent);

                            break;
                        case 2:
                            intent = new Intent(context, DocumentDetailsActivity.class);

                            intent.putExtra("manuId", citationList.get(getLayoutPosition()).getManuId());
                            intent.putExtra("docTitle", citationList.get(getLayoutPosition()).getCaseName());
                            // The search key is read from saved preferences rather than from the
                            // searchText field.
                            intent.putExtra("searchText", PrefsUtils.getLastCaseLawSearchKey(context));
                            intent.putExtra("isParent", false);
                            context.startActivity(intent);

                            break;
                        // Mode 3 taps only flash the row.
                        case 3:

                            break;
                    }
                }
            });
        }
    }

}
