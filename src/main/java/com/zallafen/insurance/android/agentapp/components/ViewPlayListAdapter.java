/*
 * Lists the videos of one play list as RecyclerView rows, each with a title and a thumbnail
 * fetched from the YouTube image host. Each bind of a non-category video starts a thread that
 * blocks on Glide and posts the bitmap to the UI thread. Tapping the thumbnail opens
 * IframePlayerActivity with the VideoSummary as an extra, or shows an alert when there is no
 * network. The list is passed to AppPrefs at construction and on each setVideos call.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.constants.AppConstants;
import app.security.AppPrefs;
import app.security.Logger;

import app.util.MessageUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.activities.IframePlayerActivity;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.List;

public class ViewPlayListAdapter extends RecyclerView.Adapter<ViewPlayListAdapter.ViewPlayListViewHolder> {

    /**
     * May be null, which getItemCount reports as zero rows.
     */
    private List<VideoSummary> videos;
    private Activity activity;

    class ViewPlayListViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView title;

        ViewPlayListViewHolder(View itemView) {
            super(itemView);
            // Holders are never recycled, so a thumbnail posted later by a background thread
            // reaches the row it was loaded for.
            setIsRecyclable(false);

            thumbnail = itemView.findViewById(R.id.youtubethumbnailview);
            title = itemView.findViewById(R.id.video_title);
        }
    }

    public ViewPlayListAdapter(List<VideoSummary> videos, Activity activity) {
        this.videos = videos;
        this.activity = activity;
        AppPrefs.getAgentApp(activity).setVideoLinks(videos);
    }

    /**
     * The intent carries the whole VideoSummary under VIDEO_SUMMARY_OBJ_KEY. Without a network, an
     * alert with an empty title is shown instead; the view argument is not read.
     */
    private void playVideo(int position, View view) {
        if (isNetworkAvailable()) {
            final Intent playerActivityIntent = new Intent(this.activity, IframePlayerActivity.class);
            playerActivityIntent.putExtra(AppConstants.VIDEO_SUMMARY_OBJ_KEY, videos.get(position));
            activity.startActivity(playerActivityIntent);
        } else {
            showAlert("", activity.getString(R.string.network_not_available));
        }
    }

    private void setThumbnailBitmap(final ViewPlayListViewHolder holder, Bitmap bitmap) {
        holder.thumbnail.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
    }

    /**
     * Must run off the main thread because Glide's get() blocks until the 712 by 534 bitmap is
     * ready. Failures are only logged, and the thumbnail keeps its current background.
     */
    private void loadThumbnail(final int position, final ViewPlayListViewHolder holder) {
        try {
            String videoId = videos.get(position).getVideoId();
            String thumbnailFormatUrl = "https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";

            Bitmap bitmap = Glide.with(activity).load(thumbnailFormatUrl).asBitmap().into(712, 534).get();

            if (bitmap != null) {
                // Views may only be changed on the main thread, so the bitmap is handed back
                // through runOnUiThread.
                activity.runOnUiThread(() -> setThumbnailBitmap(holder, bitmap));
            }
        } catch (Exception e) {
            Logger.logError("ViewPlayListAdapter", e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(final ViewPlayListViewHolder holder, final int position) {
        try {
            // An empty list binds nothing; an out-of-range position throws and is logged by the
            // catch below.
            if (videos != null && videos.size() > 0) {
                // Titles are shown untrimmed, and a blank title leaves the layout's text
                // unchanged.
                if (MessageUtils.isNotEmpty(videos.get(position).getVideoTitle())) {
                    holder.title.setText(videos.get(position).getVideoTitle());
                }
                // Category entries get no thumbnail fetch; other entries start a new thread on
                // every bind.
                if (!(videos.get(position).getIsCategory())) {
                    new Thread(() -> loadThumbnail(position, holder)).start();
                }
                // The click uses the position passed to this bind.
                holder.thumbnail.setOnClickListener(v -> playVideo(position, v));
            }
        } catch (Exception exception) {
            // getMessage may return null, so an empty string is logged in that case.
            String message = "";
            if (exception.getMessage() != null) {
                message = exception.getMessage();
            }
            Logger.logError("ViewPlayListAdapter", message);
        }
    }

    @Override
    public ViewPlayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // Every row uses one layout, whatever type getItemViewType returns.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_play_list_item, parent, false);

        return new ViewPlayListViewHolder(itemView);
    }

    public void setVideos(List<VideoSummary> videos) {
        // Only swaps the list and stores it in AppPrefs; the rows on screen change once the
        // adapter is notified, which this method does not do.
        this.videos = videos;
        AppPrefs.getAgentApp(activity).setVideoLinks(videos);
    }

    @Override
    public int getItemCount() {
        int retVal = 0;
        if (videos != null) {
            retVal = videos.size();
        }
        return retVal;
    }

    /**
     * This method have responsibility to show alert dialog with given two
     * string
     */
    protected void showAlert(String title, final String message) {
        // The dialog cannot be dismissed with back or an outside touch; only the OK button closes
        // it.
        new AlertDialog.Builder(activity).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton("OK", (dialog, which) -> dialog.cancel()).create().show();
    }

    protected boolean isNetworkAvailable() {
        final ConnectivityManager manager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when a connectivity manager exists and its active network is connected or
        // connecting.
        return manager != null && manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 and all other rows are type 1.
        return position == 0 ? 0 : 1;
    }
}
