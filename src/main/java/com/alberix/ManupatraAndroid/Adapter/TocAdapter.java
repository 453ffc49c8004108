/*
 * Shows an act's table of contents. Each row has a heading on the left, built from the component
 * description and optional value, and the item title on the right. Tapping the row opens
 * DocumentDetailsActivity for that section with isParent true. Tapping the row's search icon opens
 * ActSectionSearchResultActivity for the same section. Both handlers look up the item by
 * getAdapterPosition when the tap happens.
 */
package com.alberix.ManupatraAndroid.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.ActSectionSearchResultActivity;
import com.alberix.ManupatraAndroid.Activity.ActTOCActivity;
import com.alberix.ManupatraAndroid.Activity.DocumentDetailsActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BareActTocData;

import java.util.ArrayList;

public class TocAdapter extends RecyclerView.Adapter<TocAdapter.TocViewHolder> {

    Context context;
    ArrayList<BareActTocData> tocItems;

    /**
     * The third argument is not read; context comes from the first.
     */
    public TocAdapter(ActTOCActivity actTOCActivity, ArrayList<BareActTocData> tocItems, ActTOCActivity root) {
        this.context = actTOCActivity;
        this.tocItems = tocItems;
    }

    @Override
    public void onBindViewHolder(TocAdapter.TocViewHolder holder, int i) {

        // An exception while building the texts is only printed, and the row keeps its previous
        // text.
        try {
            String headingVal = "";
            String nameVal = "";
            // For example, description "Section" with value "5" gives "Section 5: ", and an empty
            // value gives "Section : ".
            headingVal = tocItems.get(i).getCompDesc()+" "+(!tocItems.get(i).getCompVal().isEmpty()?tocItems.get(i).getCompVal():"")+": ";
            // Only the "&amp;" entity is decoded. Other entities are shown as written.
            nameVal = tocItems.get(i).getTitle().replace("&amp;", "&");
                    holder.leftView.setText(headingVal);
                    holder.rightView.setText(nameVal);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TocViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so its root layout_* attributes are not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.toc_item_layout, null, false);
        return new TocViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return tocItems.size();
    }

    public class TocViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView leftView, rightView;
        ImageView actSearchIcon;

        public TocViewHolder(View itemView) {
            super(itemView);

            leftView = itemView.findViewById(R.id.tv_left);
            rightView = itemView.findViewById(R.id.tv_right);
            actSearchIcon =  itemView.findViewById(R.id.iv_act_search);

            itemView.setOnClickListener(this);

            // The icon has its own listener, so a tap on it runs this search instead of the row's
            // onClick.
            actSearchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActSectionSearchResultActivity.class);
                    intent.putExtra("ActSection", tocItems.get(getAdapterPosition()).getSectionID());
                    intent.putExtra("docTitle", tocItems.get(getAdapterPosition()).getTitle());
                    context.startActivity(intent);


                }
            });
        }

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
            Intent intent = new Intent(context, DocumentDetailsActivity.class);
                intent.putExtra("docTitle", tocItems.get(getAdapterPosition()).getTitle());
                // The section ID is sent as actId, with isParent set to true.
                intent.putExtra("actId", tocItems.get(getAdapterPosition()).getSectionID());
                intent.putExtra("isParent",  true);
                context.startActivity(intent);
        }
    }
}
