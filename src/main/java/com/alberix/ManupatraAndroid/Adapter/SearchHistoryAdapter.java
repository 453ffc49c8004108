/*
 * Shows one of three search-history lists as rows that display only a title. The constructor
 * called decides which list is used by setting searchCategory to 1, 2 or 3. Item count, binding
 * and the row click all branch on that value and read only that constructor's list; the other two
 * lists stay null. Binding tidies stray commas in citation queries before display and records the
 * shown text in queryTexts. A tap flashes the row and starts a result activity, passing extras
 * taken from the stored query.
 */
package com.alberix.ManupatraAndroid.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.BAHistoryResultActivity;
import com.alberix.ManupatraAndroid.Activity.ManuTitleCitationSearchResultActivity;
import com.alberix.ManupatraAndroid.Activity.SearchHistoryResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BaSearchHistoryData;
import com.alberix.ManupatraAndroid.ResultModels.CitationSearchHistoryData;
import com.alberix.ManupatraAndroid.ResultModels.SearchHistoryData;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    /**
     * The activity passed to the constructor, used both to inflate rows and to start the result
     * activities.
     */
    Context context;
    /**
     * Citation display text keyed by adapter position. It is written only while binding in
     * category 2, and a rebind of the same position overwrites it.
     */
    HashMap<Integer,String> queryTexts = new HashMap<>();
    HashMap<Integer,String> commaItems = new HashMap<>();
    ArrayList<SearchHistoryData> searchHistory;
    ArrayList<BaSearchHistoryData> baHistory;
    /**
     * Stays 0 if no constructor sets it; getItemCount then returns 0 and nothing is bound.
     */
    int searchCategory = 0;
    ArrayList<CitationSearchHistoryData> citationHistory;

    /**
     * The boolean argument is not read; only the list and category 1 are kept.
     */
    public SearchHistoryAdapter(SearchHistoryResultActivity searchHistoryResultActivity, ArrayList<SearchHistoryData> searchHistory, boolean b) {
        this.context = searchHistoryResultActivity;
        this.searchHistory = searchHistory;

        searchCategory = 1;

    }

    /**
     * The int and String arguments are not read. The trailing String is what tells this overload
     * apart from the category 3 one.
     */
    public SearchHistoryAdapter(SearchHistoryResultActivity searchHistoryResultActivity, ArrayList<CitationSearchHistoryData> citationSearchData, int i, String string) {
        this.context = searchHistoryResultActivity;
        this.citationHistory = citationSearchData;
        searchCategory = 2;
    }

    /**
     * The int argument is not read.
     */
    public SearchHistoryAdapter(SearchHistoryResultActivity searchHistoryResultActivity, ArrayList<BaSearchHistoryData> baSearchHistory, int i) {
        this.context = searchHistoryResultActivity;
        this.baHistory = baSearchHistory;
        searchCategory = 3;
    }

    @Override
    public void onBindViewHolder(final SearchHistoryAdapter.SearchHistoryViewHolder searchHistoryViewHolder, final int position) {

        if(searchCategory == 1){
            searchHistoryViewHolder.titleView.setText(searchHistory.get(position).getQuery());

        }else if(searchCategory == 2){
            try{
                // The raw query is set first, so it is what stays on screen when none of the
                // rewrites below apply.
                searchHistoryViewHolder.titleView.setText(citationHistory.get(position).getQuery());

                String parsedText = "";
                // An empty query skips all rewriting, since charAt on it would throw; queryTexts
                // then gets no entry for this position.
                if (!citationHistory.get(position).getQuery().isEmpty()) {
                    // A trailing comma is dropped from the display only, for example
                    // "P,2010,5,100," shows "P,2010,5,100". A later setText may still replace
                    // this.
                    if (String.valueOf(citationHistory.get(position).getQuery().charAt(citationHistory.get(position).getQuery().length() - 1)).equalsIgnoreCase(",")) {
                        searchHistoryViewHolder.titleView.setText(citationHistory.get(position).getQuery().substring(0, citationHistory.get(position).getQuery().length() - 1));

                    }

                    // The rewrites start again from the stored query, not from the trimmed
                    // display. A leading comma becomes a space, so ",P,2010" becomes " P,2010".
                    String queryText = citationHistory.get(position).getQuery();
                    if (String.valueOf(queryText.charAt(0)).equalsIgnoreCase(",")) {
                        queryText = " "+queryText.substring(1);

                    }

                    // At most one replacement runs. For example "P,,5" becomes "P,5", but
                    // "P,,,100,,C" becomes "P,100,,C" because only triples are collapsed once a
                    // triple is present.
                    if (queryText.contains(",,") && !queryText.contains(",,,")) {
                        Log.e("2Commas", ",,");
                        parsedText = queryText.replace(",,", ",");
                        searchHistoryViewHolder.titleView.setText(parsedText);

                    } else if (queryText.contains(",,,")) {
                        Log.e("3Commas", ",,,");
                        parsedText = queryText.replace(",,,", ",");
                        searchHistoryViewHolder.titleView.setText(parsedText);

                    }
                    // Keeps the displayed text at this position. The put below replaces it with the
                    // trimmed form.
                    queryTexts.put(position, searchHistoryViewHolder.titleView.getText().toString());
                    // parsedText is non-empty only when a replacement ran. Its trailing comma is
                    // then cut, so "P,,5," shows "P,5".
                    if (!parsedText.isEmpty() && String.valueOf(parsedText.charAt(parsedText.length() - 1)).equalsIgnoreCase(",")) {
                        searchHistoryViewHolder.titleView.setText(parsedText.substring(0, parsedText.length() - 1));

                        queryTexts.put(position,searchHistoryViewHolder.titleView.getText().toString());
                    }

                }

            }catch (Exception e){
                // Any exception here is only printed, and the row keeps whatever text was last
                // set.
                e.printStackTrace();

            }
        }
        else if(searchCategory == 3){
            searchHistoryViewHolder.titleView.setText(baHistory.get(position).getQuery());
        }
    }

    @Override
    public SearchHistoryAdapter.SearchHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent, the layout_* attributes on the row's root element are not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.search_item_row, null);
        SearchHistoryAdapter.SearchHistoryViewHolder viewHolder = new SearchHistoryAdapter.SearchHistoryViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {

        // Returns 0 for any category other than 1, 2 or 3.
        int count = 0;
        int searchCat = searchCategory;
        if (searchCat == 1)
            count = searchHistory.size();
        else if (searchCat == 3)
            count = baHistory.size();
        else if (searchCat == 2)
            count = citationHistory.size();
        return count;
    }


    public class SearchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView, contentView;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_search_title);
            contentView = itemView.findViewById(R.id.tv_search_content);
            // Rows in this adapter show only the title line.
            contentView.setVisibility(View.GONE);

            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(final View v) {

            v.setBackgroundResource(R.color.yellow_dark);
            v.setBackgroundResource(R.color.yellow_dark);
            // The row is highlighted for 500 ms, then cleared.
            v.postDelayed(new Runnable() {
                public void run() {
                    v.setBackgroundResource(R.color.transparent);
                }
            }, 500);

            // An exception in any branch, such as getAdapterPosition returning -1 for a row no
            // longer in the adapter, is only printed and nothing opens.
            try {

                if (searchCategory == 1) {
                    // queryText may be rewritten below. searchText at the end always carries the
                    // stored full query.
                    String queryText = searchHistory.get(getAdapterPosition()).getQuery();
                    Log.e("CitQueryText", ":" + queryText);
                    int searchCat = searchCategory;

                    // For "Appres" queries, the text after the first "=" is sent. For example,
                    // "Appres=abc" sends "abc". With no "=", parts[1] throws, the catch below
                    // takes it, and nothing opens.
                    if (queryText.contains("Appres")) {
                        // A local, so the adapter keeps its own category. The value 4 is what
                        // goes out as searchCat.
                        searchCat = 4;
                        String[] parts = queryText.split("=");
                        queryText = parts[1];

                    }
                    // Categories 1 and 3 open the same activity, and searchCat travels as a
                    // String.
                    Intent intent = new Intent(context, BAHistoryResultActivity.class);
                    intent.putExtra("queryText", queryText);
                    intent.putExtra("searchCat", String.valueOf(searchCat));
                    intent.putExtra("selectedJuri", searchHistory.get(getAdapterPosition()).getDomain());
                    intent.putExtra("searchText", searchHistory.get(getAdapterPosition()).getQuery());
                    context.startActivity(intent);

                } else if (searchCategory == 3) {
                    // Category 3 sends only the category and the query, with no domain or
                    // searchText.
                    Intent intent = new Intent(context, BAHistoryResultActivity.class);
                    intent.putExtra("searchCat", String.valueOf(3));
                    intent.putExtra("queryText", baHistory.get(getAdapterPosition()).getQuery());
                    context.startActivity(intent);
                } else if (searchCategory == 2) {
                    // The click uses the stored query, not the tidied text shown in the row.
                    String queryText = citationHistory.get(getAdapterPosition()).getQuery();
                    String publisher = "",volume = "",yearId = "",courtId ="",pageNo ="";
                    // Fields are positional: publisher, year, volume, page, and the court as the
                    // last piece. For example, "P,2010,5,100,C" gives year 2010, volume 5, page
                    // 100, court C. String.split drops trailing empty pieces, so "P,2010,,," has
                    // length 2. With fewer than 2 pieces the year goes out empty.
                    String[] parts = queryText.split(",");
                    Log.e("QueryCit", ":" + queryText+" arrlength:"+parts.length);
                    int splitCount = parts.length;
                     // A query made only of commas splits into zero pieces, so parts[0] throws,
                     // the catch takes it, and nothing opens.
                     publisher = parts[0];
                     yearId =  splitCount > 1 ? parts[1] : "";
                    volume = splitCount > 2 ? parts[2] : "";
                    pageNo = splitCount > 3 ? parts[3] : "";
                     // The court is always the last piece, so "P,2010,5,100,X,C" sends court C,
                     // and X is never sent.
                     courtId = splitCount > 4 ? parts[splitCount-1] : "";


                    Intent intent = new Intent(context, ManuTitleCitationSearchResultActivity.class);
                    intent.putExtra("displayAs", "historyResult");
                    intent.putExtra("searchTitle", "Citation Search");

                    intent.putExtra("publisher", publisher);
                    intent.putExtra("volume", volume);
                    intent.putExtra("selectedPageNo", pageNo);
                    intent.putExtra("selectedCourt", courtId);
                    intent.putExtra("selectedYear", yearId);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
