/*
 * Lists saved documents, either from local storage (mode 1) or from online data (mode 2). A tap
 * opens the document in the saved-document details screen, and a long press marks one document as
 * selected. The constructor used sets the mode and fills only that mode's list. Each bind stores
 * the position as the title view's id, which the click handlers then use as the list index. Each
 * bind also records the view in itemViews so clearSelection can reset highlights. The selection
 * and mode fields are public, so code outside the adapter can read them.
 */
package com.alberix.ManupatraAndroid.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.SavedDocDetailsActivity;
import com.alberix.ManupatraAndroid.Activity.SavedDocumentActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.SaveDocListData;
import com.alberix.ManupatraAndroid.storage.SavedDocument;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedDocAdapter extends RecyclerView.Adapter<SavedDocAdapter.SavedDocViewHolder> {


    /**
     * Every title view passed to a bind is appended here. Long press and clearSelection walk this
     * list to reset backgrounds.
     */
    ArrayList<TextView> itemViews=new ArrayList<>();
    Context context;
    /**
     * Only a long press in mode 2 sets this; in mode 1 it stays "".
     */
    public String selectedDocTitle="";
    /**
     * In mode 1 this holds the document title, since offline entries are matched by title here. ""
     * means nothing is selected.
     */
    public String selectedDocId="";
    public int mode=0;


    ArrayList<SavedDocument> offlineDocs;
    ArrayList<SaveDocListData>onlineDocs;


    /**
     * Maps a bound position to whether it is the long-pressed one. Bind and clearSelection write
     * false; a long press writes true for the pressed id.
     */
    HashMap<Integer,Boolean>selectedPositions=new HashMap<>();

    public interface OfflineResetInterface{
    }

    public SavedDocAdapter(SavedDocumentActivity context, ArrayList<SavedDocument> dbResult, SavedDocumentActivity savedDocumentActivity){
        this.context=context;
        this.offlineDocs=dbResult;
        this.mode=1;
    }
    /**
     * Mode is taken as given. With any value other than 1 or 2, getItemCount returns 0, so nothing
     * is bound.
     */
    public SavedDocAdapter(SavedDocumentActivity context, ArrayList<SaveDocListData> onlineDocs, int mode){
       this.context=context;
       this.onlineDocs=onlineDocs;
       this.mode=mode;
    }

    @NonNull
    @Override
    public SavedDocViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Reuses the search-result row layout; only its title line is filled here.
        View v= LayoutInflater.from(this.context).inflate(R.layout.search_item_row,null);
        return new SavedDocViewHolder(v);
    }

    public class SavedDocViewHolder extends RecyclerView.ViewHolder{
TextView titleView;
        public SavedDocViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView=itemView.findViewById(R.id.tv_search_title);
            TextView contentView = itemView.findViewById(R.id.tv_search_content);

            titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Drops the previous selection and highlights first, then records the new one.
                    clearSelection();
                    if(mode==1) {
                        // v.getId() is the position stored at bind time, so it indexes the list
                        // directly; for example, the row bound at position 3 has id 3.
                        selectedDocId = offlineDocs.get(v.getId()).getDocTitle();
                        Log.e("selId",":"+ selectedDocId);

                    }else if(mode==2)
                    {
                        selectedDocId=onlineDocs.get(v.getId()).getVDocId();
                        selectedDocTitle=onlineDocs.get(v.getId()).getVDocTitle();
                        Log.e("selId",":"+selectedDocId);

                    }

                    for(int i=0;i<itemViews.size();i++){
                        itemViews.get(i).setBackgroundResource(R.color.transparent);
                        selectedPositions.put(v.getId(),false);
                    }
                    selectedPositions.put(v.getId(),true);

                    // The highlight stays until the next clearSelection, or until a rebind where
                    // this view's document no longer matches selectedDocId.
                    titleView.setBackgroundResource(R.color.yellow_dark);

                    // Returning true consumes the long press, so the tap listener does not also
                    // fire for it.
                    return true;
                }
            });

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    try {

                        // A tap first clears any long-press selection, then flashes the row for
                        // 500 ms.
                        clearSelection();
                        v.setBackgroundResource(R.color.yellow_dark);

                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setBackgroundResource(R.color.transparent);
                            }
                        },500);

                        if(mode==1) {

                            Intent i = new Intent(context, SavedDocDetailsActivity.class);
                            i.putExtra("docMode", "offlineDoc");
                            // In offline mode only the list position is passed, not the document
                            // itself.
                            i.putExtra("position", v.getId());
                            context.startActivity(i);

                        }else if(mode==2) {

                            Intent i = new Intent(context, SavedDocDetailsActivity.class);
                            i.putExtra("docMode", "onlineDoc");
                            // Online mode passes the document's title, path, type and id, all read
                            // from the entry at the view's stored id.
                            i.putExtra("docTitle", onlineDocs.get(v.getId()).getVDocTitle());
                            i.putExtra("docUrl", onlineDocs.get(v.getId()).getVDocPath());
                            i.putExtra("docType", onlineDocs.get(v.getId()).getType());
                            i.putExtra("docId", onlineDocs.get(v.getId()).getVDocId());
                            context.startActivity(i);

                        }



                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    @Override
    public void onBindViewHolder(@NonNull SavedDocViewHolder holder, int position) {

        if(mode==1) {
            holder.titleView.setText(offlineDocs.get(position).getDocTitle());
        }else if(mode==2){
            String title=onlineDocs.get(position).getVDocTitle();
            // Replaces the two-character text backslash-n, not a real newline. For example,
            // "Order\nPart 1" is shown as "Order Part 1".
            title=title.replace("\\n"," ");
            holder.titleView.setText(title);
        }

        // The id doubles as the list index for the click handlers. It is reassigned on every bind,
        // so a recycled view points at its new row.
        holder.titleView.setId(position);
        // A recycled view keeps its background, so only the long-pressed document is highlighted.
        String docId = mode == 1 ? offlineDocs.get(position).getDocTitle() : onlineDocs.get(position).getVDocId();
        holder.titleView.setBackgroundResource(selectedDocId.equals(docId) ? R.color.yellow_dark : R.color.transparent);
        // Each bind resets this position's flag to false, even when the highlight above keeps the
        // row selected.
        selectedPositions.put(position,false);
        itemViews.add(holder.titleView);
    }

    @Override
    public int getItemCount() {

        if(mode==1)
            return offlineDocs.size();
       if(mode==2)
           return onlineDocs.size();

        return 0;
    }

    /**
     * Empties both selected fields and makes every tracked view transparent. The itemViews index
     * is used as the selectedPositions key, so keys 0 up to size minus 1 become false.
     */
    public void clearSelection()
    {
        selectedDocId="";
        selectedDocTitle="";

        for(int i=0;i<itemViews.size();i++){
            itemViews.get(i).setBackgroundResource(R.color.transparent);
            selectedPositions.put(i,false);
        }
    }
}
