/*
 * Serves one of two lists through a single row layout. In one mode it shows states, and a tap
 * opens the bare-act browse screen for that state. In the other it shows acts, and a tap opens
 * that act's table of contents. The constructor used sets mode to 1 (states) or 2 (acts), and
 * getItemCount, binding and clicks all branch on that mode. Only the list for the chosen mode is
 * assigned; the other stays null. The browse screen itself builds this adapter in act mode.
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

import com.alberix.ManupatraAndroid.Activity.ActTOCActivity;
import com.alberix.ManupatraAndroid.Activity.BrowseBAResultActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.BaStatesData;
import com.alberix.ManupatraAndroid.ResultModels.BareActListData;

import java.util.ArrayList;

public class BaStatesAdapter extends RecyclerView.Adapter<BaStatesAdapter.StateViewHolder> {

    Context context;
    ArrayList<BaStatesData> states;

    ArrayList<BareActListData> acts;
    /**
     * Every shown constructor overwrites this with 1 or 2; for any other value getItemCount
     * returns 0, so no rows are bound.
     */
    int mode=0;

    public BaStatesAdapter(FragmentActivity context, ArrayList<BaStatesData> states) {
        this.context=context;
        this.states=states;
        mode=1;
    }

    public BaStatesAdapter(BrowseBAResultActivity browseBAResultActivity, ArrayList<BareActListData> dataList) {
        this.context=browseBAResultActivity;
        this.acts=dataList;
        mode=2;
    }

    @NonNull
    @Override
    public StateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with no parent and attachToRoot false, so the row's XML layout params are not
        // applied.
        View v= LayoutInflater.from(context).inflate(R.layout.state_item_layout,null,false);
        return new StateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StateViewHolder holder, int position) {

        try {
            if (mode == 1){
                holder.titleView.setText(states.get(position).getVStateDesc());
            }else if(mode==2){
                holder.titleView.setText(acts.get(position).getActDesc());
                // Removes all four compound drawables from act rows, whatever the layout defines
                // for that text view.
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (mode == 1){
            return states.size();
        }else if(mode==2){
            return acts.size();
        }else
            return 0;
    }

    public class StateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
       TextView titleView;
        public StateViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tv_state_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            v.setBackgroundResource(R.color.yellow_dark);

            v.setBackgroundResource(R.color.yellow_dark);

            // Clears the highlight back to transparent after one second.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setBackgroundResource(R.color.transparent);
                }
            }, 1000);

            // A state tap sends both the state id and the state name, while an act tap sends only
            // the act id. Both read the position at tap time.
            if (mode == 1){
                String id = states.get(getLayoutPosition()).getIStateID();
                String stateName = states.get(getLayoutPosition()).getVStateDesc();

                Intent docIntent=new Intent(context, BrowseBAResultActivity.class);
                docIntent.putExtra("stateId",id);
                docIntent.putExtra("stateName",stateName);

                context.startActivity(docIntent);

            }else if(mode==2) {
                String actId = acts.get(getLayoutPosition()).getIActId();

                Intent docIntent=new Intent(context, ActTOCActivity.class);
                docIntent.putExtra("actId",actId);

                context.startActivity(docIntent);

            }

        }
    }
}
