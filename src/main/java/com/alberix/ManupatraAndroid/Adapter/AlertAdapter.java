/*
 * Shows alert entries as rows with a title and an updated time, and opens the alert result screen
 * when a row is tapped. The adapter keeps the list it was given and binds each row from that list
 * by position. Each view holder's click handler reads the same list again, at the holder's current
 * layout position, and puts that entry's title, updated time and summary into the intent extras.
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

import com.alberix.ManupatraAndroid.Activity.ManuAlertResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.ManuAlertData;

import java.util.ArrayList;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertViewHolder> {

    Context context;
    /**
     * The list reference passed to the constructor is kept as is; every bind and every click read
     * from it.
     */
    ArrayList<ManuAlertData> alerts;

    public AlertAdapter(FragmentActivity context, ArrayList<ManuAlertData> dataList) {
        this.context=context;
        this.alerts=dataList;
    }

    @NonNull
    @Override
    public AlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with no parent, so the root layout params from the row XML are not applied.
        View v= LayoutInflater.from(context).inflate(R.layout.alert_item_layout,null);
        return new AlertViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AlertViewHolder holder, int position) {

        // Only the "&amp;" entity is rewritten, so "Law&amp;Order" shows as "Law & Order" and any
        // other entity stays as it is. The raw title is still what gets passed on click.
        String title = alerts.get(position).getTitle().replace("&amp;", " & ");
        holder.titleView .setText(title);
        holder.dateView .setText(alerts.get(position).getUpdated());

    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public class AlertViewHolder extends RecyclerView.ViewHolder{
        TextView titleView,dateView;
        public AlertViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tv_alert_text);
            dateView=itemView.findViewById(R.id.tv_date_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Highlights the tapped row, then clears it to transparent after 1000 ms.
                    view.setBackgroundResource(R.color.yellow_dark);
                    view.setBackgroundResource(R.color.yellow_dark);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackgroundResource(R.color.transparent);
                        }
                    }, 1000);

                    Intent docIntent=new Intent(context, ManuAlertResultActivity.class);
                    // The position is read when the click happens, so it follows the row's current
                    // place in the layout rather than the position it was bound at.
                    int position=getLayoutPosition();
                    docIntent.putExtra("dateTime",alerts.get(position).getUpdated());
                    docIntent.putExtra("docTitle",alerts.get(position).getTitle());
                    docIntent.putExtra("docSummary",alerts.get(position).getSummary());

                    context.startActivity(docIntent);
                }
            });
        }
    }
}
