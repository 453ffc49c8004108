/*
 * Lists the user's saved-document folders and opens the saved-documents screen for a tapped
 * folder, asking for the folder's password first when it is locked. Binding sets the folder name
 * and attaches a click listener that captures the bound holder and position. If the folder's lock
 * flag is "1", the click goes through showPasswordDialog, which checks the typed text against the
 * folder's stored password. Only on a match does it start the same screen with the folder id and
 * doc type "ONLINE" that unlocked folders get directly.
 */
package com.alberix.ManupatraAndroid.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alberix.ManupatraAndroid.Activity.SavedDocumentActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.ResultModels.MyFoldersListData;
import com.alberix.ManupatraAndroid.fragment.FoldersFragment;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    Context context;
   ArrayList<MyFoldersListData>folders;


    public FolderAdapter(FragmentActivity context, ArrayList<MyFoldersListData> folders, FoldersFragment foldersFragment) {
        this.context=context;
        this.folders=folders;
        
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, so the row's XML layout params
        // apply.
        View v= LayoutInflater.from(context).inflate(R.layout.folder_item_layout,parent,false);
        return new FolderViewHolder(v);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        LinearLayout mainLayout;
        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tv_online);
            mainLayout=itemView.findViewById(R.id.ll_mainLayout);
        }
    }


    /**
     * A new listener is attached on every bind. It captures this position and holder, so a click
     * uses the position from the latest bind, not getLayoutPosition.
     */
    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {

        holder.titleView.setText(folders.get(position).getVFolderName());

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                holder.titleView.setBackgroundResource(R.color.yellow_dark);


                holder.titleView.setBackgroundResource(R.color.yellow_dark);

                // After one second the title background becomes the metallic gradient drawable
                // rather than transparent.
                holder.titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.titleView.setBackgroundResource(R.drawable.metallic_gradient);
                    }
                }, 1000);

                String key = null;
                Log.e("ONCLICK","YES");

                // The lock flag is compared as text, ignoring case; any value other than "1" opens
                // the folder straight away.
                if(folders.get(position).getILock().equalsIgnoreCase("1")){

                     key = folders.get(position).getVPass();
                    showPasswordDialog(key,position);

                }else {

                    Intent i=new Intent(context, SavedDocumentActivity.class);
                    i.putExtra("folderId",folders.get(position).getFolderid());
                    i.putExtra("docType","ONLINE");
                    context.startActivity(i);
                }

            }
        });

    }

    /**
     * Builds a new untitled dialog on each call. The expected password and the folder position are
     * captured as finals for the OK listener.
     */
    private void showPasswordDialog(final String pwd, final int position) {

        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.folder_pwd_dialog);

        // The window background is made transparent so only the dialog layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        final EditText etPwd = dialog.findViewById(R.id.et_pwd);


        TextView okButton = dialog.findViewById(R.id.tv_pwd_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so whitespace-only text counts as empty and shows the
                // "should not be empty" toast. Otherwise the trimmed text is compared with the
                // stored password using equalsIgnoreCase.
                if(etPwd.getText().toString().trim().length()>0){

                    if(etPwd.getText().toString().trim().equalsIgnoreCase(pwd)){
                        // The dialog is closed only on a match. After a mismatch it stays open, so
                        // the user can try again.
                        dialog.cancel();
                        Intent i=new Intent(context, SavedDocumentActivity.class);
                        i.putExtra("folderId",folders.get(position).getFolderid());
                        i.putExtra("docType","ONLINE");
                        context.startActivity(i);
                     }else{
                        Toast.makeText(context, "Password did not match!", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(context, "Password should not be empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();

    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
}
