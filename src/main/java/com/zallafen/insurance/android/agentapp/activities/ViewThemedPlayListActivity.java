/*
 * Shows the videos of the app's current playlist, with the playlist name as the title. onCreate
 * sets the status bar colour, finds the views and then calls populateContent. populateContent
 * wires the back arrow and passes the playlist's videos to showVideos. With no current playlist,
 * only the back arrow is wired and the layout keeps its defaults.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.AutoSpanRecyclerView;
import com.zallafen.insurance.android.agentapp.components.PlayerAdapter;
import com.zallafen.insurance.common.data.VideoSummary;
import app.util.MessageUtils;
import app.constants.AppConstants;

import java.util.ArrayList;

public class ViewThemedPlayListActivity extends AgentBaseActivity {


    private ImageView backArrow;
    private TextView titleText;
    private AutoSpanRecyclerView videosRecyclerView;
    private TextView noVideosText;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void populateContent() {
        try {
            backArrow.setOnClickListener((v) -> {
                onBackClicked(v);
            });

            if (this.getAgentApp().getCurrentPlayList() != null) {
                // The title is replaced only for a non-blank name and is trimmed first, so a blank
                // name keeps the layout's own text.
                if (MessageUtils.isNotBlank(this.getAgentApp().getCurrentPlayList().getPlayListName())) {
                    titleText.setText(this.getAgentApp().getCurrentPlayList().getPlayListName().trim());
                }
                showVideos(this.getAgentApp().getCurrentPlayList().getPlayListVideos());
            }

        } catch (Exception ex) {
            Log.e("ViewThemedPlayList", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }

    private void initViews() {
        try {
            backArrow = this.findViewById(R.id.back_arrow);
            titleText = this.findViewById(R.id.text_view);
            noVideosText = this.findViewById(R.id.videos_not_found_tv);
            videosRecyclerView = this.findViewById(R.id.recent_played_view);

        } catch (Exception ex) {
            Log.e("ViewThemedPlayList", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }

    /**
     * Builds a new PlayerAdapter and layout manager on every call. A null or empty list shows the
     * no-videos message and detaches the adapter, so rows from an earlier call do not stay on
     * screen.
     */
    private void showVideos(ArrayList<VideoSummary> videos) {
        try {
            if (videos != null && videos.size() > 0) {
                noVideosText.setVisibility(View.GONE);
                videosRecyclerView.setVisibility(View.VISIBLE);
                // syncFavoriteFlags is applied to the list before the adapter is created, so the
                // adapter receives the list as it stands after that call.
                syncFavoriteFlags(videos);
                PlayerAdapter playerAdapter = new PlayerAdapter(videos, ViewThemedPlayListActivity.this, true);
                videosRecyclerView.setAdapter(playerAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ViewThemedPlayListActivity.this);
                videosRecyclerView.setLayoutManager(layoutManager);

            } else {
                noVideosText.setVisibility(View.VISIBLE);
                noVideosText.setText(AppConstants.NO_VIDEOS_AVAILABLE_MESSAGE);
                videosRecyclerView.setVisibility(View.GONE);
                videosRecyclerView.setAdapter(null);
            }

        } catch (Exception ex) {
            Log.e("ViewThemedPlayList", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colour is stored in the inherited originalStatusBarColor field as well as being
        // applied to the status bar.
        originalStatusBarColor = R.color.statusbar_color_bule;
        this.setStatusBarColorRes(ViewThemedPlayListActivity.this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_view_themed_play_list);
        try {
            // initViews must run first because populateContent and showVideos use the views it
            // finds.
            initViews();
            populateContent();
        } catch (Exception ex) {
            Log.e("ViewThemedPlayList", ex.getMessage() != null ? ex.getMessage() : "");
        }

    }
}
