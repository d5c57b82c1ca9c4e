/*
 * Fills a grid with user profiles, inflating a new tile for every position and styling it by
 * whether it is the special add-profile entry. When delete mode is on, every other tile shows a
 * delete icon that opens a yes/no dialog. Confirming either shows a toast for the active profile
 * or hands the position to the ProfileDeleteListener, which does the actual removal. setProfiles
 * swaps the data and refreshes the grid.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.constants.AppConstants;
import app.security.AppPrefs;
import app.security.AppUtils;
import app.security.Logger;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.UserProfileInfo;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class ProfileGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<UserProfileInfo> profiles;
    private boolean showDelete;
    private ProfileDeleteListener listener;

    public ProfileGridAdapter(Activity activity, ArrayList<UserProfileInfo> profiles, boolean showDelete, ProfileDeleteListener listener) {
        this.activity = activity;
        this.profiles = profiles;
        this.showDelete = showDelete;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so the grid cannot tell items apart by id.
        return 0;
    }

    @Override
    public int getCount() {
        return this.profiles != null ? profiles.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Indexes the list directly, so a null list or a bad position throws here, while getCount
        // treats null as empty.
        return profiles.get(arg0);
    }

    private void onDeleteClicked(int position, View view) {
        confirmDelete(position);
    }

    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete the profile?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", (dialog, id) -> {
            deleteProfile(position, dialog, id);
        });
        builder.setNegativeButton("No", (dialog, id) -> {
            dialog.cancel();
        });
        builder.create().show();
    }

    private void deleteProfile(int position, DialogInterface dialog, int id) {
        dialog.cancel();
        UserProfileInfo info = profiles.get(position);
        // Profile ids are compared with the active profile from the preferences, so the profile in
        // use never reaches the listener.
        if(AppPrefs.getAgentApp(activity).getActiveProfile().getProfileId() == info.getProfileId())  {
            Toast.makeText(activity, "Current profile can not be deleted.", Toast.LENGTH_SHORT).show();
        }
        else {
            // Removal is left to the listener. This adapter's list stays unchanged until
            // setProfiles is called.
            listener.onProfileDelete(position);
        }
    }

    public void setProfiles(ArrayList<UserProfileInfo> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout itemView = null;
        try {
            UserProfileInfo info =  profiles.get(position);
            // convertView is ignored, so each call builds a new tile. Inflating with a null parent
            // drops the layout root's own layout parameters.
            itemView = (RelativeLayout) LayoutInflater.from(activity).inflate(
                    R.layout.choose_profile_grid_item, null);
            int resId = AppUtils.getProfileIconRes(info, activity);

            /* the add-profile entry is recognised by its picture name */
            boolean isAddProfile = info.getProfilePicName() != null && info.getProfilePicName().equalsIgnoreCase(AppConstants.ICON_ADD_PROFILE_KEY);
            if(isAddProfile) {
                TextView text = itemView.findViewById(R.id.profile_name);
                // The add tile gets white text with extra top padding and keeps the layout
                // background. Every other tile gets a white rounded background instead.
                text.setTextColor(Color.parseColor("#ffffff"));
                itemView.findViewById(R.id.profile_name).setPadding(0,AppUtils.dpToPx(activity, 10.0F), 0,0 );
            }
            else {
                itemView.setBackground(activity.getDrawable(R.drawable.rectangular_white_background_10dp_corners));
            }

            // A resource id of 0 or less leaves the icon at its layout default.
            if(resId > 0) {
                itemView.findViewById(R.id.profile_icon).setBackgroundResource(resId);
            }
            if(StringUtils.isNotEmpty(info.getProfileName())) {
                ((TextView) itemView.findViewById(R.id.profile_name)).setText(info.getProfileName());
            }
            // The add tile never gets a delete icon, even in delete mode.
            if(showDelete && !isAddProfile) {
                ImageView deleteIcon = itemView.findViewById(R.id.delete_icon);
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setOnClickListener((View view) -> {
                    onDeleteClicked(position, view);
                });
            }
            else {
                // Here the delete icon is only disabled, and its visibility stays as the layout
                // sets it.
                View delete = itemView.findViewById(R.id.delete_icon);
                delete.setEnabled(false);
            }
        }
        catch (Exception ex) {
            // After an error the returned tile may be null or only partly filled.
            Logger.logError("ChooseProfileGridAdapter", ex.getMessage() != null ? ex.getMessage() : "");
        }
        return itemView;
    }
}
