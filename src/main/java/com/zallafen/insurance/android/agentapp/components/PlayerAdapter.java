/*
 * Binds a list of VideoSummary items to RecyclerView rows that show a title, a favorite check box
 * and a thumbnail fetched from the YouTube image host. Each bind of a non-category item starts a
 * background thread that blocks on Glide for the thumbnail and posts the bitmap back to the UI
 * thread through the activity. Tapping the thumbnail opens IframePlayerActivity when a network is
 * up, and shows an alert otherwise. A favorite toggle reaches the hosting activity only when that
 * activity is an AgentBaseActivity. The list is handed to AppPrefs at construction and is read by
 * position in every callback.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.constants.AppConstants;
import app.security.AppPrefs;
import app.security.Logger;

import app.util.MessageUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.activities.AgentBaseActivity;
import com.zallafen.insurance.android.agentapp.activities.IframePlayerActivity;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.List;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {

    /**
     * Read by position in the bind, click and favorite callbacks; a null list is reported by
     * getItemCount as zero rows.
     */
    private List<VideoSummary> videos;
    private Activity activity;

    /**
     * When true, the row at position 0 (view type 0) is inflated from video_item_first instead of
     * video_item.
     */
    private boolean useFirstItemLayout;

    class PlayerViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView title;

        private CheckBox selectedCheckBox;

        PlayerViewHolder(View itemView) {
            super(itemView);
            // Holders are never recycled, so a thumbnail posted later by a background thread lands
            // on the row it was loaded for.
            setIsRecyclable(false);

            thumbnail = itemView.findViewById(R.id.youtubethumbnailview);
            title = itemView.findViewById(R.id.video_title);
            selectedCheckBox = itemView.findViewById(R.id.selected);
        }
    }

    /**
     * The list is stored as given and also passed to setVideoLinks of the agent-app prefs.
     */
    public PlayerAdapter(List<VideoSummary> videos, Activity activity, boolean useFirstItemLayout) {
        this.videos = videos;
        this.activity = activity;
        this.useFirstItemLayout = useFirstItemLayout;
        AppPrefs.getAgentApp(activity).setVideoLinks(videos);
    }

    /**
     * The view argument is not read; only the position picks the video to play.
     */
    private void playVideo(int position, View view) {
        if (isNetworkAvailable()) {
            final Intent playerActivityIntent = new Intent(this.activity, IframePlayerActivity.class);
            // The VideoSummary travels as an intent extra under VIDEO_SUMMARY_OBJ_KEY.
            playerActivityIntent.putExtra(AppConstants.VIDEO_SUMMARY_OBJ_KEY, videos.get(position));
            activity.startActivity(playerActivityIntent);
        } else {
            showAlert("", activity.getString(R.string.network_not_available));
        }
    }

    // Forwards the favorite state of the video to the hosting activity
    private void onFavoriteChanged(int position, CompoundButton buttonView, boolean isChecked) {
        if (activity instanceof AgentBaseActivity) {
            ((AgentBaseActivity) activity).updateFavorite(isChecked, videos.get(position).getVideosId());
        }
    }

    private void setThumbnailBitmap(final PlayerViewHolder holder, Bitmap bitmap) {
        holder.thumbnail.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
    }

    /**
     * Must run off the main thread because Glide's get() blocks until the 712 by 534 bitmap is
     * ready. Any failure, such as a network error, is only logged, and the thumbnail keeps its
     * current background.
     */
    private void loadThumbnail(final int position, final PlayerViewHolder holder) {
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
            Logger.logError("PlayerAdapter", e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(final PlayerViewHolder holder, final int position) {
        try {
            // An empty list binds nothing; an out-of-range position throws and is logged by the
            // catch below.
            if (videos != null && videos.size() > 0) {
                if (MessageUtils.isNotEmpty(videos.get(position).getVideoTitle())) {
                    // A blank title leaves the layout's text unchanged; any other title is trimmed
                    // of surrounding spaces.
                    holder.title.setText(videos.get(position).getVideoTitle().trim());
                }
                // The checked state is set before the listener is attached below, so binding a row
                // does not report a favorite change.
                holder.selectedCheckBox.setChecked(videos.get(position).isFavoriteVideo());
                // Category entries get no thumbnail fetch; every other entry starts a new thread
                // on each bind.
                if (!(videos.get(position).getIsCategory())) {
                    new Thread(() -> loadThumbnail(position, holder)).start();
                }
                // The listeners use the position passed to this bind.
                holder.thumbnail.setOnClickListener(v -> playVideo(position, v));
                holder.selectedCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFavoriteChanged(position, buttonView, isChecked));
            }
        } catch (Exception exception) {
            // getMessage may return null, so an empty string is logged in that case.
            String message = "";
            if (exception.getMessage() != null) {
                message = exception.getMessage();
            }
            Logger.logError("PlayerAdapter", message);
        }
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // Type 0 only occurs at position 0; without useFirstItemLayout that row falls back to the
        // regular layout.
        if (viewType == 0 && useFirstItemLayout)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_first, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new PlayerViewHolder(itemView);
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
        // Position 0 gets type 0 and every other row gets type 1, which onCreateViewHolder uses to
        // pick the first-item layout.
        return position == 0 ? 0 : 1;
    }
}
