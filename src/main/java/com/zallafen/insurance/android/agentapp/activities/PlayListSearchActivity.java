/*
 * Lets the agent add videos to, or delete videos from, the current playlist, depending on a mode
 * string read from the intent. onCreate must call loadIntentData, bindViews and initListeners in
 * that order. The mode and playlist are read first. bindViews then fills allVideos: in add mode
 * with every leaf video of the app's catalogue that the playlist lacks, in delete mode with the
 * playlist's own videos. initListeners wires the search field and shows the full list. Typing
 * narrows allVideos by title into searchResults, and every adapter built here gets the same
 * selectedVideos list. The action button sends an edited copy of the playlist, and on success the
 * app's playlists and current playlist are replaced with the server's copies and the screen
 * closes.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.constants.AppConstants;
import app.service.ApiService;
import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.AutoSpanRecyclerView;
import com.zallafen.insurance.android.agentapp.components.PlayListSearchAdapter;
import com.zallafen.insurance.common.data.PlayList;
import com.zallafen.insurance.common.data.VideoSummary;
import com.zallafen.insurance.common.request.CreateEditPlayListRequest;
import com.zallafen.insurance.common.response.GetProfilePlayListServiceResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

import org.apache.commons.lang3.SerializationUtils;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class represents the functionality when playlist delete/add is done
 */
public class PlayListSearchActivity extends AgentBaseActivity {

    /**
     * Compared ignoring case with the add and delete keys; a null or other value leaves the title
     * and button unstyled and allVideos empty.
     */
    private String mode;
    private AutoSpanRecyclerView recyclerView;

    /**
     * Taken from the app, not the intent; in delete mode allVideos becomes this playlist's own
     * video list object.
     */
    private PlayList playList;

    /**
     * Starts empty and is filled by collectVideos in add mode, or replaced in delete mode by the
     * playlist's list, which may be null; both display methods check for null.
     */
    private ArrayList<VideoSummary> allVideos = new ArrayList<>();
    /**
     * Handed to every adapter, both full and filtered, and read by onActionClicked and the upload
     * task, so one list holds the selection across search changes.
     */
    private ArrayList<VideoSummary> selectedVideos = new ArrayList<>();
    /**
     * Reused between searches; filterVideos clears it before each match.
     */
    private ArrayList<VideoSummary> searchResults = new ArrayList<>();

    private EditText searchEditText;
    private TextView noItemsText;
    private ImageView backButton;
    private Button actionButton;

	/*
     *  Initialize event listeners
	 */

    private void initListeners() {

        try {
            backButton.setOnClickListener(v -> onBackClicked(v));
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                    try {
                        // Clearing the text rebuilds the full list; any other text replaces it
                        // with the matches.
                        if (s.toString().length() > 0) {
                            filterVideos(s.toString());
                        } else {
                            refreshVideoList();
                        }
                    } catch (Exception e) {
                        Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            searchEditText.setOnTouchListener((v, event) -> onSearchTouched(v, event));

            // Shows the full list once at start, which needs bindViews to have found the views and
            // filled allVideos.
            refreshVideoList();
        } catch (Exception e) {
            Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
        }


    }

    private void refreshVideoList() {
        try {
            if (allVideos != null && allVideos.size() > 0) {
                noItemsText.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                // A fresh adapter and layout manager are set on each refresh; mode is passed on to
                // the adapter.
                PlayListSearchAdapter adapter = new PlayListSearchAdapter(allVideos, selectedVideos, PlayListSearchActivity.this, mode);

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(PlayListSearchActivity.this));
            } else {
                // With nothing to list, the adapter is detached and the action button hidden,
                // since there is nothing to select.
                noItemsText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.setAdapter(null);
                actionButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void loadIntentData() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Without extras the mode stays null, and bindViews then matches neither branch.
                mode = extras.getString(AppConstants.FLAG_KEY);
            }

            playList = getAgentApp().getCurrentPlayList();
        } catch (Exception e) {
            Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /*
     *  Initialize UI elements of the activity
     */
    private void bindViews() {
        try {
            TextView tv = findViewById(R.id.play_list_name);

            if (playList != null && playList.getPlayListName() != null) {
                tv.setText(playList.getPlayListName());
            }

            TextView title = findViewById(R.id.title);
            // Found before the mode branches because they style it; bindViews must finish before
            // initListeners, which uses the views found below.
            actionButton = findViewById(R.id.button);

            if (mode != null && mode.equalsIgnoreCase(AppConstants.ADD_MODE_KEY)) {
                title.setText(AppConstants.ADD_VIDEOS_LABEL);
                actionButton.setText(AppConstants.ADD_VIDEOS_LABEL);
                actionButton.setBackground(getDrawable(R.drawable.rounded_blue_button));
                // Relies on loadIntentData having set playList, since containsVideo checks
                // candidates against it.
                collectVideos(getAgentApp().getVideoSummaries());

            } else if (mode != null && mode.equalsIgnoreCase(AppConstants.DELETE_KEY)) {
                title.setText(AppConstants.DELETE_VIDEOS_LABEL);
                actionButton.setText(AppConstants.DELETE_VIDEOS_LABEL);
                actionButton.setBackground(getDrawable(R.drawable.rounded_red_button));
                if (playList != null) {
                    allVideos = playList.getPlayListVideos();
                }

            }

            actionButton.setOnClickListener(v -> onActionClicked(v));

            backButton = findViewById(R.id.back_button);
            recyclerView = findViewById(R.id.recycler_view);
            noItemsText = findViewById(R.id.no_items_found);
            searchEditText = findViewById(R.id.search_tv);
        } catch (Exception e) {
            Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Linear, case-insensitive match on video ID; a null playlist, video list or ID gives false,
     * so every leaf is then offered. Example: a playlist holding "abc" excludes a catalogue video
     * "ABC".
     */
    private boolean containsVideo(String videoId) {
        if (playList != null && playList.getPlayListVideos() != null && videoId != null)
            for (int i = 0; i < playList.getPlayListVideos().size(); i++) {
                if (playList.getPlayListVideos().get(i).getVideoId().equalsIgnoreCase(videoId)) {
                    return true;
                }
            }

        return false;
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private boolean onSearchTouched(View arg0, MotionEvent arg1) {
        try {
            // When the touch falls on the field's drawable, any text is cleared, which through the
            // watcher restores the full list, and the keyboard is hidden; returning true keeps the
            // EditText from handling that touch itself.
            if (AppUtils.isDrawableClicked(arg1, searchEditText)) {
                if (!searchEditText.getText().toString().equalsIgnoreCase("")) {
                    searchEditText.setText("");
                    hideKeyboard();
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
        }
        return false;
    }

    private void onActionClicked(View v) {
        // The task runs only with at least one selected video and a network; each other case gets
        // its own toast.
        if (selectedVideos.size() > 0) {
            if (isNetworkAvailable()) {
                new PlaylistUpdateTask().execute();
            } else {
                showLongToast(getString(R.string.network_not_available));
            }
        } else {
            showLongToast(getString(R.string.please_select_one_or_more_videos));
        }
    }

    // Recursively collects the videos that are not yet in the playlist
    private void collectVideos(ArrayList<VideoSummary> collection) {
        // An entry with a non-null getVideos list is only descended into, never added itself.
        // Example: a group holding A and B, with B already in the playlist, adds only A. An
        // exception stops the walk and keeps what was gathered so far.
        try {
            for (int i = 0; i < collection.size(); i++) {
                if (collection.get(i).getVideos() != null) {
                    collectVideos(collection.get(i).getVideos());
                } else {
                    if (!containsVideo(collection.get(i).getVideoId())) {
                        allVideos.add(collection.get(i));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    // Filter Video

    public void filterVideos(String searchText) {

        try {

            // Both the query and each title are lowercased with the default locale, giving a
            // case-insensitive substring match: "cat" matches "Cats Song".
            searchText = searchText.toLowerCase(Locale.getDefault());
            searchResults.clear();

            // The watcher never passes empty text, so this return only matters for other callers;
            // searchResults is already cleared at that point.
            if (searchText.length() == 0) {
                return;
            }

            // With no videos loaded the view is left as it was, since neither branch below runs.
            if (allVideos != null && allVideos.size() > 0) {

                for (VideoSummary videoSummary : allVideos) {
                    if (videoSummary.getVideoTitle().toLowerCase(Locale.getDefault()).contains(searchText)) {
                        searchResults.add(videoSummary);
                    }
                }

                if (searchResults != null && searchResults.size() > 0) {
                    noItemsText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    PlayListSearchAdapter adapter = new PlayListSearchAdapter(searchResults, selectedVideos, PlayListSearchActivity.this, mode);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(PlayListSearchActivity.this));

                } else {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setAdapter(null);
                    noItemsText.setVisibility(View.VISIBLE);
                    // The message echoes the lowercased query, not the text as typed.
                    String noResultsMessage = "No results for \"" + searchText + "\"";
                    noItemsText.setText(noResultsMessage);
                }
            }

        } catch (Exception e) {
            Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /*
     *  Lifecycle Callback
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColorRes(PlayListSearchActivity.this, R.color.statusbar_color_light_green);

        setContentView(R.layout.activity_play_list_search);

        try {
            // Order matters: bindViews needs the mode and playlist, and initListeners needs the
            // views and video list.
            loadIntentData();
            bindViews();
            initListeners();
        } catch (Exception e) {
            Log.e("PlayListSearchActivity", e.getMessage() != null ? e.getMessage() : "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     *  Async task for making call to backend
     */

    private class PlaylistUpdateTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... param) {


            Object result = null;

            try {
                ApiService api = new ApiService();
                api.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                CreateEditPlayListRequest createEditPlayListRequest = new CreateEditPlayListRequest();
                // The request carries an edited copy. The app-wide playlist, whose videos the list
                // on screen may show, is replaced only by the server's copy after a success.
                PlayList editedPlayList = SerializationUtils.clone(playList);

                // A null video list is replaced so that add mode has a list to append to; delete
                // on an empty list removes nothing.
                if (editedPlayList.getPlayListVideos() == null) {
                    editedPlayList.setPlayListVideos(new ArrayList<>());
                }

                // Add appends each selected video without a duplicate check. Delete removes by
                // equals() on VideoSummary.
                for (int index = 0; index < selectedVideos.size(); index++) {

                    // With a null mode the loop changes nothing, and the copy is sent as it was.
                    if (mode != null) {
                        if (mode.equalsIgnoreCase(AppConstants.ADD_MODE_KEY)) {

                            editedPlayList.getPlayListVideos().add(selectedVideos.get(index));
                        } else if (mode.equalsIgnoreCase(AppConstants.DELETE_KEY)) {
                            editedPlayList.getPlayListVideos().remove(selectedVideos.get(index));
                        }
                    }
                }

                createEditPlayListRequest.setPlayList(editedPlayList);

                // Fills the request's common fields from the activity context before sending.
                AppUtils.populateRequest(PlayListSearchActivity.this, createEditPlayListRequest);

                result = api.createEditPlayList(createEditPlayListRequest, PlayListSearchActivity.this);
            } catch (Exception e) {
                // Returned rather than thrown so that onPostExecute reports it on the UI thread.
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {


            dismissProgress();

            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
                return;
            }
            if (result instanceof ServiceResponse) {
                GetProfilePlayListServiceResponse getProfilePlayListServiceResponse = (GetProfilePlayListServiceResponse) result;
                if (getProfilePlayListServiceResponse.isSuccess()) {
                    // finish only asks for the screen to close; the rest of this method still runs
                    // and updates the app's state.
                    finish();
                    if (getProfilePlayListServiceResponse.getPlayLists() != null) {

                        // Replaces the app's whole playlist set with the server's, then swaps in
                        // the matching playlist as current so that later screens read the server's
                        // copy.
                        getAgentApp().setPlayLists(getProfilePlayListServiceResponse.getPlayLists());

                        for (int j = 0; j < getProfilePlayListServiceResponse.getPlayLists().size(); j++) {
                            // Matched by playlist ID against the current playlist; if none
                            // matches, the current playlist keeps the old object.
                            if ((getProfilePlayListServiceResponse.getPlayLists().get(j).getPlaylistID()) == getAgentApp().getCurrentPlayList().getPlaylistID()) {
                                getAgentApp().setCurrentPlayList(getProfilePlayListServiceResponse.getPlayLists().get(j));
                                break;
                            }
                        }
                    }

                } else {
                    // A non-blank server message is preferred; otherwise a playlist-specific
                    // failure text is shown.
                    if (getProfilePlayListServiceResponse.getErrorMessage() != null && getProfilePlayListServiceResponse.getErrorMessage().trim().length() > 0) {
                        showLongToast(getProfilePlayListServiceResponse.getErrorMessage());
                    } else {
                        showLongToast(getString(R.string.failed_to_update_playlist));
                    }
                }
            } else if (result instanceof Exception) {
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else {
                    Exception exception = (Exception) result;
                    // A message of exactly "401" is treated as an expired session.
                    if (exception.getMessage() != null && exception.getMessage().equals("401")) {
                        showSessionExpired();
                    } else {
                        showLongToast(getString(R.string.an_error_occur));
                    }
                }

            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and dismissed first in onPostExecute.
            showProgress(Gravity.CENTER);
        }

    }
}
