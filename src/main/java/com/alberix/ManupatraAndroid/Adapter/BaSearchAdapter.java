/*
 * Lists bare-act free-text search hits and opens the document detail screen for a tapped hit. Each
 * row shows the act description as its title and a content line built from the component
 * description, the component value and the section title. The click handler indexes the same item
 * list by layout position and passes that hit's section id and title, together with the search
 * text, to the detail screen.
 */
package com.alberix.ManupatraAndroid.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.DocumentDetailsActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BAFreeTextSearchData;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import java.util.ArrayList;

public class BaSearchAdapter extends RecyclerView.Adapter<BaSearchAdapter.BaSearchViewHolder> {

    Context context;
    ArrayList<BAFreeTextSearchData> items;
    /**
     * The search key given to the constructor; this is the search text the detail screen finally
     * receives.
     */
    String searchText;


    public BaSearchAdapter(FragmentActivity context, ArrayList<BAFreeTextSearchData> items, String titles, String searchKey) {
        this.context=context;
        this.items=items;
        this.searchText = searchKey;
    }

    @NonNull
    @Override
    public BaSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(context).inflate(R.layout.search_item_row,null);
        return new BaSearchViewHolder(v);
    }

    public class BaSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView contentView;
    public BaSearchViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView=itemView.findViewById(R.id.tv_search_title);
        contentView = itemView.findViewById(R.id.tv_search_content);
        // The content line is forced visible because onBindViewHolder always fills it for this
        // adapter.
        contentView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(this);

    }
        @Override
        public void onClick(final View v) {
            v.setBackgroundResource(R.color.yellow_dark);
            // Returns the tapped row to transparent one second after the highlight.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setBackgroundResource(R.color.transparent);
                }
            }, 1000);

            Intent docIntent=new Intent(context, DocumentDetailsActivity.class);
            docIntent.putExtra("searchText", PrefsUtils.getLastBareActSearchKey(context));
            // Position is read at tap time with getLayoutPosition, not captured at bind.
            docIntent.putExtra("compId",items.get(getLayoutPosition()).getSectionId());
            docIntent.putExtra("docTitle",items.get(getLayoutPosition()).getTitle());
            // Reuses the "searchText" key, so this put replaces the PrefsUtils value set above and
            // the intent carries the constructor's searchKey.
            docIntent.putExtra("searchText", searchText);

            context.startActivity(docIntent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaSearchViewHolder holder, int position) {

        // For example, compDesc "Section", compVal "5" and title "Definitions" give "Section: 5
        // Definitions".
        String para=items.get(position).getCompDesc() +": "+items.get(position).getCompVal()+ " " +items.get(position).getTitle();
        holder.titleView.setText(items.get(position).getActDesc());

            // The content line's background is reset to transparent on every bind.
            holder.contentView.setBackgroundResource(R.color.transparent);
            holder.contentView.setText(para);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
