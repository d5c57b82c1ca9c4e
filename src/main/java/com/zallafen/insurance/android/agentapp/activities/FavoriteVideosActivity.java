/*
 * Shows a list of videos for the active profile in one of two modes, chosen by an intent extra:
 * recently played videos read from a local DAO, or favourites fetched from the remote service.
 * onCreate reads the extra, loads the profile and binds views, then calls refreshContent, which
 * sets the title and footer and starts one of two background loads. Both loads end in showVideos
 * on the UI thread, which switches between the list and an empty-state message. Returning from
 * search with a cancelled result runs refreshContent again. The fields videoType, activity and
 * userProfile are shared by these steps, so readIntentExtras and initUser must run before
 * refreshContent.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.constants.AppConstants;
import app.database.RecentPlayedDao;
import app.service.ApiService;
import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.AutoSpanRecyclerView;
import com.zallafen.insurance.android.agentapp.components.PlayerAdapter;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.data.VideoSummary;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.ProfileBasedVideoResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;

public class FavoriteVideosActivity extends AgentBaseActivity {

    private AutoSpanRecyclerView videoList;
    /**
     * Always this activity; used as the Context for the adapter, the DAO and request population,
     * including from background threads.
     */
    private Activity activity;
    private ImageView profileIcon;
    private ImageView searchIcon;
    private TextView titleView;
    private TextView emptyMessageView;
    /**
     * Compared case-insensitively with "isRecentVideos" or "favourite" to pick the mode; any other
     * value makes refreshContent set no title and start no load.
     */
    private String videoType;
    private UserProfileInfo userProfile;
    private PlayerAdapter adapter;


    /**
     * Reads FLAG_KEY from the launching intent; when the intent has no extras, videoType stays
     * null.
     */
    private void readIntentExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                videoType = bundle.getString(AppConstants.FLAG_KEY);
            }
        } catch (Exception e) {
            Log.e(FavoriteVideosActivity.class.getSimpleName(), e.getMessage() != null ?
                    e.getMessage() : "");
        }
    }

    private void initUser() {
        try {
            activity = this;
            userProfile = getAgentApp().getActiveProfile();
        } catch (Exception e) {
            Log.e(FavoriteVideosActivity.class.getSimpleName(), e.getMessage() != null ?
                    e.getMessage() : "");
        }
    }

    private void bindViews() {
        try {
            profileIcon = findViewById(R.id.profile_icon);
            searchIcon = findViewById(R.id.search_icon);
            titleView = findViewById(R.id.text_view);
            emptyMessageView = findViewById(R.id.videos_not_found_tv);
            videoList = findViewById(R.id.recent_played_view);
        } catch (Exception e) {
            Log.e(FavoriteVideosActivity.class.getSimpleName(), e.getMessage() != null ?
                    e.getMessage() : "");
        }
    }

    private void onProfileIconClick(View view) {
        goToDashboard();
    }

    private void onSearchClick(View view) {
        startActivityForResult(new Intent(this, SearchActivity.class), 1);
    }

    /**
     * Runs from onCreate and again after search, so each call reattaches the click listeners and
     * starts a fresh load. The profile icon gets its image and click handler only when a profile
     * is present and the resolved resource id is positive.
     */
    private void refreshContent() {
        try {
            if (userProfile != null) {
                int resId = AppUtils.getProfileIconRes(userProfile, this);
                if (resId > 0) {
                    profileIcon.setBackgroundResource(resId);
                    profileIcon.setOnClickListener(view -> onProfileIconClick(view));
                }
            }
            searchIcon.setOnClickListener(view -> onSearchClick(view));

            // The recent mode reads local storage, so it needs no network check. The favourites
            // mode asks for the network first; without it, only a toast appears and the list keeps
            // its current content.
            if (videoType.equalsIgnoreCase("isRecentVideos")) {
                titleView.setText("Recently Played");
                highlightFooter(5);
                loadRecentVideos();
            } else if (videoType.equalsIgnoreCase("favourite")) {
                titleView.setText("Favourites");
                highlightFooter(3);
                if (isNetworkAvailable()) {
                    new LoadVideosTask().execute();
                } else {
                    showLongToast(getString(R.string.network_not_available));
                }
            }
        } catch (Exception e) {
            Log.e(FavoriteVideosActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }


    /**
     * A non-empty list gets a new adapter and a linear layout manager on every call. A null or
     * empty list shows the mode's empty message and detaches the adapter. For example, a
     * favourites response with zero videos hides the list and shows NO_VIDEOS_AVAILABLE_MESSAGE.
     */
    private void showVideos(ArrayList<VideoSummary> list) {
        try {
            if (list != null && list.size() > 0) {
                emptyMessageView.setVisibility(View.GONE);
                videoList.setVisibility(View.VISIBLE);
                adapter = new PlayerAdapter(list, activity, true);
                videoList.setAdapter(adapter);
                videoList.setLayoutManager(new LinearLayoutManager(activity));
            } else {
                emptyMessageView.setVisibility(View.VISIBLE);
                if (videoType.equalsIgnoreCase("isRecentVideos")) {
                    emptyMessageView.setText(AppConstants.NO_VIDEOS_PLAYED_MESSAGE);
                } else if (videoType.equalsIgnoreCase("favourite")) {
                    emptyMessageView.setText(AppConstants.NO_VIDEOS_AVAILABLE_MESSAGE);
                }
                videoList.setVisibility(View.GONE);
                videoList.setAdapter(null);
            }
        } catch (Exception e) {
            Log.e(FavoriteVideosActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalStatusBarColor = R.color.statusbar_color_bule;
        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_favorite_videos);
        // setContentView above must run first, because bindViews looks the views up in that
        // layout.
        try {
            readIntentExtras();
            initUser();
            setupDrawer();
            bindViews();
            refreshContent();
        } catch (Exception e) {
            Log.e(FavoriteVideosActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onSearchClick uses. Any other request code, or any result
        // other than RESULT_CANCELED, leaves the list as it is.
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the list when returning from the search screen
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            refreshContent();
        }
    }

    /**
     * onPreExecute shows the progress indicator on the UI thread, doInBackground reads the DAO,
     * and onPostExecute hides the progress and renders the list. Any exception in the background
     * returns null, so the failure appears as the empty-state message instead of an error toast.
     */
    private void loadRecentVideos() {
        try {
            new AsyncTask<Void, Void, ArrayList<VideoSummary>>() {
                @Override
                protected ArrayList<VideoSummary> doInBackground(Void... params) {
                    try {

                        RecentPlayedDao recentPlayedDAO = new RecentPlayedDao(
                                activity);
                        ArrayList<VideoSummary> recentPlayedList = null;
                        if (activity != null) {
                            recentPlayedList = recentPlayedDAO.getVideosByProfile(getAgentApp().getActiveProfile().getProfileId());
                            if (recentPlayedList != null) {
                                // Reverses the order the DAO returned, so [A, B, C] is displayed
                                // as [C, B, A].
                                Collections.reverse(recentPlayedList);
                            }
                        }
                        // syncFavoriteFlags is called only when the app returns a non-null video
                        // summary list; otherwise the recent list is shown exactly as it was read.
                        if (getAgentApp().getVideoSummaries() != null) {
                            syncFavoriteFlags(recentPlayedList);
                        }
                        return recentPlayedList;
                    } catch (Exception e) {
                        Log.e("FavoriteVideosActivity", e.getMessage() != null ? e.getMessage() : "");
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<VideoSummary> result) {
                    dismissProgress();
                    showVideos(result);
                }

                @Override
                protected void onPreExecute() {
                    hideKeyboard();
                    showProgress(Gravity.CENTER);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(FavoriteVideosActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * doInBackground first opens a service session with the stored credentials, then requests the
     * active profile's favourites. It returns either the response or the caught exception as an
     * Object, and onPostExecute branches on that type.
     */
    private class LoadVideosTask extends AsyncTask<Void, Object, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            ApiService videoService = new ApiService();
            try {
                videoService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                ServiceRequest serviceRequest = new ServiceRequest();
                AppUtils.populateRequest(activity,serviceRequest);
                return videoService.getFavoriteVideos(serviceRequest, getAgentApp().getActiveProfile().getProfileId(),activity);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(Gravity.CENTER);
            hideKeyboard();
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgress();
            // Outcomes are: null shows a generic error; a successful response renders its videos;
            // a failed response shows its own message, or a generic error if that message is
            // blank. A SocketTimeoutException shows the bad-network toast. An exception whose
            // message equals exactly "401" triggers session expiry; a message such as " 401" falls
            // through to the generic error.
            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (result instanceof ProfileBasedVideoResponse) {
                ProfileBasedVideoResponse response = (ProfileBasedVideoResponse) result;
                if (response.isSuccess()) {
                    showVideos(response.getVideos());
                } else if (response.getErrorMessage() == null ||
                        response.getErrorMessage().trim().length() <= 0) {
                    showLongToast(getString(R.string.an_error_occur));
                } else {
                    showLongToast(response.getErrorMessage());
                }
            } else if (result instanceof Exception) {
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else if (((Exception) result).getMessage() == null || !((Exception) result)
                        .getMessage().equals("401")) {
                    showLongToast(getString(R.string.an_error_occur));
                } else {
                    showSessionExpired();
                }
            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }
    }
}
