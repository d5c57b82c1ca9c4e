/*
 * Shows video search results as rows with a title, a thumbnail and a checkbox, and keeps a
 * caller-supplied list of chosen videos in step with the checkboxes. The constructor also stores
 * the result list in the app preferences. Binding fills in the title and check state, starts a
 * background thread to fetch the thumbnail and post it back on the UI thread, and wires a tap on
 * the thumbnail to open a player when the network is up. The filter string only chooses the
 * checkbox background.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.constants.AppConstants;
import app.security.AppPrefs;
import app.security.Logger;

import com.bumptech.glide.Glide;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.activities.IframePlayerActivity;
import com.zallafen.insurance.common.data.VideoSummary;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class PlayListSearchAdapter extends RecyclerView.Adapter<PlayListSearchAdapter.VideoViewHolder> {

    private List<VideoSummary> videos;
    private List<VideoSummary> selectedVideos;
    private Activity activity;
    private String filter;

    /**
     * selectedVideos belongs to the caller and is changed in place as boxes are ticked, so the
     * caller sees the result without a getter.
     */
    public PlayListSearchAdapter(List<VideoSummary> videos, List<VideoSummary> selectedVideos, Activity activity, String filter) {
        this.videos = videos;
        this.selectedVideos = selectedVideos;
        this.activity = activity;
        this.filter = filter;
        AppPrefs.getAgentApp(activity).setVideoLinks(videos);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return this.videos != null ? videos.size() : 0;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private TextView titleView;
        private CheckBox checkBox;

        VideoViewHolder(View v) {
            super(v);

            // The holder is kept out of the recycled pool, so its checkbox and thumbnail are not
            // handed to another position.
            setIsRecyclable(false);
            thumbnailView = v.findViewById(R.id.youtubethumbnailview);
            titleView = v.findViewById(R.id.video_title);
            checkBox = v.findViewById(R.id.checkbox);

            /* Set the background of the CheckBox according to the filter */
            if(filter != null && filter.equalsIgnoreCase(AppConstants.ADD_MODE_KEY)) {
                checkBox.setBackground(activity.getDrawable(R.drawable.checkbox_background3));
            }
            else if(filter != null && filter.equalsIgnoreCase(AppConstants.DELETE_KEY)) {
                checkBox.setBackground(activity.getDrawable(R.drawable.checkbox_background4));
            }

        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        try {
            if(videos != null && videos.size() > 0) {
                if (StringUtils.isNotEmpty(videos.get(position).getVideoTitle())) {
                    holder.titleView.setText(videos.get(position).getVideoTitle());
                }
                // The box is checked before the listener below is attached, so on a fresh holder
                // restoring the state does not add the video to selectedVideos a second time.
                if (isSelected(videos.get(position))) {
                    holder.checkBox.setChecked(true);
                }
                boolean isCategory = videos.get(position).getIsCategory();
                // Category rows get no thumbnail. Other rows fetch theirs on a separate thread
                // because Glide's get() call blocks until the image is ready.
                if (!isCategory) {
                    new Thread(() -> {
                        loadThumbnail(position, holder);
                    }).start();
                }
                // position is captured at bind time, and the click and check handlers later use
                // that index into videos.
                holder.thumbnailView.setOnClickListener((View v) -> {
                    onVideoClick(position, v);
                });
                holder.checkBox.setOnCheckedChangeListener((CompoundButton chkBox, boolean isChecked) -> {
                    onCheckChanged(position, chkBox, isChecked);
                });
            }
        }
        catch (Exception ex) {
            Logger.logError("PlayListSearchAdapter", ex.getMessage() != null ? ex.getMessage(): "");
        }
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list_search_item, parent, false);
        return new VideoViewHolder(view);
    }

    private void onVideoClick(int position, View view) {
        // Without a connection only an alert is shown. With one, the video object itself travels
        // to the player as an intent extra.
        if(isNetworkAvailable()) {
            Intent intent = new Intent(this.activity, IframePlayerActivity.class);
            intent.putExtra(AppConstants.VIDEO_SUMMARY_OBJ_KEY, this.videos.get(position));
            this.activity.startActivity(intent);
        }
        else {
            showAlert("", activity.getString(R.string.network_not_available));
        }
    }

    private void onCheckChanged(int position, CompoundButton chkBox, boolean isChecked) {
        if(isChecked) {
            select(videos.get(position));
        }
        else {
            unselect(videos.get(position));
        }
    }

    private void unselect(VideoSummary summary) {
        // List.remove compares by equals, like isSelected, and removes only the first match.
        selectedVideos.remove(summary);
    }

    private void select(VideoSummary video) {
        // Appends without looking for an existing entry.
        selectedVideos.add(video);
    }

    /**
     * Scans the chosen list in order and compares each entry by equals.
     */
    private boolean isSelected(VideoSummary video) {
        for(int i=0; i< selectedVideos.size(); i++) {
            if(selectedVideos.get(i).equals(video)) {
                return true;
            }
        }
        return false;
    }

    private void loadThumbnail(int position, VideoViewHolder holder) {
        try {
            // The thumbnail address is built from the video id, and Glide then decodes the image
            // at 712 by 534 pixels.
            String imgUrl = "https://img.youtube.com/vi/" + videos.get(position).getVideoId() + "/mqdefault.jpg";
            Bitmap bitmap = Glide.with(activity).load(imgUrl).asBitmap().into(712, 534).get();
            if(bitmap != null) {
                // Views may only be changed on the UI thread, so the bitmap is handed back through
                // runOnUiThread.
                activity.runOnUiThread(() -> {
                    setThumbnail(holder, bitmap);
                });
            }
        }
        catch (Exception ex) {
            // A failed load is only logged, and the row keeps its default thumbnail background.
            Logger.logError("PlayListSearchAdapter", ex.getMessage());
        }
    }

    private void setThumbnail(VideoViewHolder holder, Bitmap bitmap) {
        holder.thumbnailView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
    }

    /**
     * Back presses and outside touches do not close the dialog; only OK does.
     */
    protected void showAlert(String title, String error) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(error)
                .setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    dialog.cancel();
                })
                .create()
                .show();
    }

    /**
     * A network that is still connecting counts as available.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (cm != null
                && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            isAvailable = true;
        }
        return isAvailable;
    }
}
