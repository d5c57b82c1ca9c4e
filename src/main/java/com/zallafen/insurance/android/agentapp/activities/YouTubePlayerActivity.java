/*
 * Plays one video through the YouTube Android Player API in chromeless mode, with its own play,
 * pause, seek bar and time labels laid over the player. onCreate reads the chosen VideoSummary
 * from the intent and calls initViews, which binds the controls and starts player initialization.
 * It then stores the play in the profile's local recent history and, when a network is up, reports
 * it to the server on a background task. onInitializationSuccess loads the video and attaches
 * listeners. The playback listener starts and stops progressTask on progressHandler, and taps show
 * or hide the overlay through toggleControlsTask on hideHandler. When a video ends, its linked
 * video is found in the application's video tree and played next; otherwise the activity finishes.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazeforkids.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zallafen.insurance.android.agentapp.app.AgentApp;
import com.zallafen.insurance.common.data.VideoSummary;
import com.zallafen.insurance.common.request.ServiceRequest;

import app.constants.AppConstants;
import app.database.RecentPlayedDao;
import app.security.AppPrefs;
import app.security.AppUtils;
import app.security.Logger;
import app.service.ApiService;
import app.user.SharedPrefsUserSession;
import app.user.UserSession;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class YouTubePlayerActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener, View.OnClickListener {

    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView durationText;
    private YouTubePlayer player;
    private TextView currentTimeText;
    private VideoSummary selectedVideo;
    protected UserSession session;
    /**
     * Filled by collectLeafVideos as it recurses; that method hands back this same list rather
     * than a new one.
     */
    private ArrayList<VideoSummary> leafVideos = new ArrayList<VideoSummary>();
    private View controlsView;
    private ImageView youtubeIcon;
    /**
     * Both handlers stay null until initViews runs, which is why the player callbacks check
     * progressHandler before posting.
     */
    private Handler progressHandler = null;
    private Handler hideHandler = null;
    /**
     * Set to true by TouchTracker when a touch lands on one of the custom controls, and cleared at
     * the start of each gesture in dispatchTouchEvent. On ACTION_UP it decides between toggling
     * the overlay and only restarting its hide timer.
     */
    private boolean userTouching;

    /**
     * Runs only from onVideoEnded. It flattens the application's video tree and stops at the first
     * leaf whose getVideosId matches selectedVideo's linked id, ignoring case. That leaf becomes
     * selectedVideo, is loaded, and is recorded in history and in the server play count like a
     * first play. If nothing matches, the player stays on the ended video. Any exception is
     * logged.
     */
    private void playLinkedVideo() {
        try {
            List<VideoSummary> videos = ((AgentApp) getApplication()).getVideoSummaries();
            if (videos != null) {
                ArrayList<VideoSummary> leafVideos = collectLeafVideos(videos);
                if (leafVideos != null && leafVideos.size() > 0) {
                    int len = leafVideos.size();
                    VideoSummary linkedvideo = null;
                    boolean isFound = false;
                    for (int j = 0; j < len; j++) {
                        // The link is matched against getVideosId, but the id passed to loadVideo
                        // is getVideoId.
                        if (selectedVideo.getLinkedVideoId() != null && selectedVideo.getLinkedVideoId().equalsIgnoreCase(leafVideos.get(j).getVideosId())) {
                            isFound = true;
                            linkedvideo = leafVideos.get(j);
                            break;
                        }
                    }
                    if (isFound) {
                        selectedVideo = linkedvideo;
                        player.loadVideo(selectedVideo.getVideoId());
                        recordWatchHistory();
                        recordView();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    /**
     * Fields run from year down to second, each zero-padded, in the device's default time zone.
     * The comparator in recordWatchHistory parses this same pattern back to order stored rows.
     */
    private String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss", Locale.ENGLISH);
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        return sdf.format(currentTimestamp);
    }

    /**
     * Binds the overlay views and their listeners, creates both handlers and asks the
     * YouTubePlayerView to initialize. Initialization finishes asynchronously in
     * onInitializationSuccess or onInitializationFailure, so player is still null when this
     * returns.
     */
    private void initViews() {
        try {
            controlsView = findViewById(R.id.video_control);
            playButton = findViewById(R.id.play_video);
            pauseButton = findViewById(R.id.pause_video);
            playButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            youtubeIcon = findViewById(R.id.youtube_icon);
            durationText = findViewById(R.id.duration_time);
            currentTimeText = findViewById(R.id.current_time);
            seekBar = findViewById(R.id.video_seekbar);
            seekBar.setOnSeekBarChangeListener(seekChangeListener);

            // Each control gets its own TouchTracker so a touch on it marks userTouching. The
            // tracker returns false, so clicks and seek drags still reach the views.
            controlsView.setOnTouchListener(new TouchTracker());
            playButton.setOnTouchListener(new TouchTracker());
            pauseButton.setOnTouchListener(new TouchTracker());
            currentTimeText.setOnTouchListener(new TouchTracker());
            seekBar.setOnTouchListener(new TouchTracker());
            durationText.setOnTouchListener(new TouchTracker());

            // Created here, during onCreate, so both handlers post to the main thread's looper.
            progressHandler = new Handler();
            hideHandler = new Handler();

            YouTubePlayerView youTubeView = findViewById(R.id.youtube_player_view);
            try {
                // Uses the key from AppPrefs. If initialize throws, a toast is shown and
                // onBackPressed closes the screen.
                youTubeView.initialize(AppPrefs.getGcpKey(this), this);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.some_error_occured), Toast.LENGTH_LONG).show();
                this.onBackPressed();
            }
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    /**
     * Keeps at most 10 recent entries per active profile. Below that, any existing row for this
     * video is deleted first, and both branches insert, so a replay moves the video to the newest
     * timestamp. At a count of exactly 10 a new video evicts the oldest entry.
     */
    private void recordWatchHistory() {
        try {
            RecentPlayedDao recentPlayedDao = new RecentPlayedDao(this);
            if (selectedVideo != null) {
                // History rows are kept per active profile, so each profile has its own list of up
                // to 10.
                int profileId = AppPrefs.getAgentApp(getApplicationContext()).getActiveProfile().getProfileId();
                if (recentPlayedDao.countByProfile(profileId) != 10) {
                    if (recentPlayedDao.deleteByProfileAndVideo(profileId, selectedVideo.getVideoId())) {
                        recentPlayedDao.saveVideo(profileId, selectedVideo.getVideoId(), selectedVideo.getVideoTitle(), selectedVideo.getVideoURI(), currentTimestamp(), selectedVideo.getVideosId());

                    } else {
                        recentPlayedDao.saveVideo(profileId, selectedVideo.getVideoId(), selectedVideo.getVideoTitle(), selectedVideo.getVideoURI(), currentTimestamp(), selectedVideo.getVideosId());
                    }
                } else {
                    // History is full: drop the oldest entry before adding the current video
                    ArrayList<VideoSummary> videoSummaryArrayList = recentPlayedDao.getVideosByProfile(profileId);
                    if (videoSummaryArrayList != null) {
                        // Sorts oldest first, so index 0 is the oldest entry. A row with a null or
                        // unparseable timestamp compares equal to everything, which leaves its
                        // place to the sort.
                        Collections.sort(videoSummaryArrayList, new Comparator<VideoSummary>() {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss", Locale.ENGLISH);

                            @Override
                            public int compare(VideoSummary lhs, VideoSummary rhs) {
                                try {
                                    if (lhs.getTimeStamp() != null && rhs.getTimeStamp() != null && formatter.parse(lhs.getTimeStamp()) != null && formatter.parse(rhs.getTimeStamp()) != null) {
                                        Date lhsTime = formatter.parse(lhs.getTimeStamp());
                                        return lhsTime.compareTo(formatter.parse(rhs.getTimeStamp()));
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                        // The new row is inserted only if the eviction succeeded, which keeps the
                        // count from going past 10. A replayed video moves to the newest place.
                        VideoSummary evicted = videoSummaryArrayList.contains(selectedVideo) ? selectedVideo : videoSummaryArrayList.get(0);
                        if (recentPlayedDao.deleteByProfileAndVideo(profileId, evicted.getVideoId())) {
                            recentPlayedDao.saveVideo(profileId, selectedVideo.getVideoId(), selectedVideo.getVideoTitle(), selectedVideo.getVideoURI(), currentTimestamp(), selectedVideo.getVideosId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    @Override
    public void onInitializationFailure(
            YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        try {
            if (errorReason.isUserRecoverableError()) {
                // Let the user resolve a recoverable initialization error.
                errorReason.getErrorDialog(this, 1).show();

            } else {
                Toast.makeText(this, getString(R.string.some_error_occured), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    @Override
    public void onInitializationSuccess(
            YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // With no player, this.player stays null. The later callers either check it for null or
        // catch the exception.
        if (player == null) return;
        this.player = player;

        try {
            // When wasRestored is true the player has kept its own video, so only a fresh player
            // is given selectedVideo. A null selectedVideo or id loads nothing.
            if (!wasRestored && selectedVideo != null && selectedVideo.getVideoId() != null) {
                player.loadVideo(selectedVideo.getVideoId());
            }
            // CHROMELESS hides YouTube's own controls, so the layout's buttons and seek bar are
            // the only playback controls. They are shown here until the first onLoaded.
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            controlsView.setVisibility(View.VISIBLE);
            player.setPlayerStateChangeListener(playerStateChangeListener);
            player.setPlaybackEventListener(playbackEventListener);
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onLoaded(String s) {
            try {
                if (controlsView.getVisibility() == View.VISIBLE) {
                    setUiVisibility(View.INVISIBLE);
                    controlsView.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Logger.logError("CustomPlayerControlActivity", e.getMessage());
            }

        }

        @Override
        public void onVideoStarted() {
            // The duration label is filled here rather than on load, once playback has started.
            updateDurationText();
        }

        @Override
        public void onVideoEnded() {
            // A null linked id or the string "0" ends the activity; any other value tries
            // playLinkedVideo.
            if (selectedVideo != null && selectedVideo.getLinkedVideoId() != null && !selectedVideo.getLinkedVideoId().equals("0")) {
                playLinkedVideo();
            } else {
                finish();
            }
        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {

        }
    };

    SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                progressHandler.removeCallbacks(progressTask);
                int duration = player.getDurationMillis();
                int playerSeek = toSeekPosition(seekBar.getProgress(), duration);
                player.seekToMillis(playerSeek);
                scheduleProgressUpdate();
            } catch (Exception e) {
                Logger.logError("CustomPlayerControlActivity", e.getMessage());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onPlaying() {
            if (progressHandler != null) {
                progressHandler.postDelayed(progressTask, 100);
            }

        }

        @Override
        public void onPaused() {
            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressTask);
            }
            if (youtubeIcon != null) {
                youtubeIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBuffering(boolean b) {
            if (youtubeIcon != null) {
                youtubeIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSeekTo(int i) {
            if (progressHandler != null) {
                progressHandler.postDelayed(progressTask, 100);
            }
        }

        @Override
        public void onStopped() {
            try {
                if (progressHandler != null) {
                    progressHandler.removeCallbacks(progressTask);
                }
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                if (pauseButton != null) {
                    pauseButton.setVisibility(View.GONE);
                }
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Logger.logError("CustomPlayerControlActivity", e.getMessage());
            }
        }
    };

    /**
     * Reports the play only when a network is active or connecting. The task runs without waiting
     * for a result, so failures never reach the user.
     */
    private void recordView() {
        if (isNetworkAvailable()) new RecordViewTask().execute();
    }

    private void updateDurationText() {
        try {
            if (player == null) return;
            String duration = formatDuration(player.getDurationMillis());
            durationText.setText(duration);
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    /**
     * For 3725000 ms: seconds 3725, minutes 62, hours 1, giving "1:02:05". Under an hour the hour
     * part is dropped, so 125000 ms gives "02:05".
     */
    private String formatDuration(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    /**
     * Runs off the main thread. It builds a session from the stored user name, password and token
     * and fills a ServiceRequest from the activity. It then sends the video's getVideosId and the
     * active profile id as a string to updateVideoPlayCount. An exception ends the task without
     * any further step.
     */
    private class RecordViewTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ApiService apiService = new ApiService();
                apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                ServiceRequest serviceRequest = new ServiceRequest();
                AppUtils.populateRequest(YouTubePlayerActivity.this, serviceRequest);
                // The count is sent only when selectedVideo has both a YouTube id and a videos id.
                if (selectedVideo != null && selectedVideo.getVideoId() != null && selectedVideo.getVideosId() != null) {
                    apiService.updateVideoPlayCount(serviceRequest, selectedVideo.getVideosId(), String.valueOf(AppPrefs.getAgentApp(getApplicationContext()).getActiveProfile().getProfileId()), YouTubePlayerActivity.this);
                }

            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Walks the tree depth first. An item whose getVideos list is non-null is treated as a group
     * and descended into; any other item is a leaf and is appended, in order, to the leafVideos
     * field. The recursive calls' results are ignored because they write into that same field.
     * Returns the field, or null when it holds nothing or an exception occurs.
     */
    protected ArrayList<VideoSummary> collectLeafVideos(List<VideoSummary> videos) {
        try {
            for (int j = 0; j < videos.size(); j++) {
                if (videos.get(j).getVideos() != null) {
                    collectLeafVideos(videos.get(j).getVideos());
                } else {
                    leafVideos.add(videos.get(j));
                }
            }
            if (leafVideos.size() > 0) {
                return leafVideos;
            } else {
                return null;
            }

        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
        return null;
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when a ConnectivityManager exists and its active network reports connected or
        // connecting.
        return connMgr != null && connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Flips the overlay and the system bars together. It then clears everything pending on
     * hideHandler, including earlier copies of itself, and only when the overlay is now visible
     * schedules itself again to hide it in 6 s.
     */
    private Runnable toggleControlsTask = new Runnable() {
        public void run() {
            try {
                if (controlsView.getVisibility() == View.VISIBLE) {
                    setUiVisibility(View.INVISIBLE);
                    controlsView.setVisibility(View.GONE);
                } else {
                    setUiVisibility(View.VISIBLE);
                    controlsView.setVisibility(View.VISIBLE);
                }

                hideHandler.removeCallbacksAndMessages(null);
                if (controlsView.getVisibility() == View.VISIBLE) {
                    //If controls are visible, auto hide them again after 6 sec.
                    hideHandler.postDelayed(toggleControlsTask, 6000);
                }
            } catch (Exception e) {
                Logger.logError("CustomPlayerControlActivity", e.getMessage());
            }

        }
    };

    /**
     * Marks that the current gesture touched a custom control. It returns false, so it never
     * consumes the event.
     */
    public class TouchTracker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            userTouching = true;
            return false;
        }
    }

    /**
     * Every gesture passes here before any view sees it. ACTION_DOWN clears userTouching before
     * super dispatches it, so a TouchTracker can set the flag for that same gesture. On ACTION_UP,
     * a gesture that touched no control, such as a tap on the video, toggles the overlay at once.
     * A touch on a control keeps the overlay and restarts the 6 s hide timer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    userTouching = false;
                } catch (Exception e) {
                    Logger.logError("CustomPlayerControlActivity", e.getMessage());
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                try {
                    if (!userTouching) {
                        hideHandler.post(toggleControlsTask);
                    } else {
                        hideHandler.removeCallbacksAndMessages(null);
                        hideHandler.postDelayed(toggleControlsTask, 6000);
                    }
                } catch (Exception e) {
                    Logger.logError("CustomPlayerControlActivity", e.getMessage());
                }
                break;
            }
        }
        // Always forwards the event, so the views handle it whatever branch ran above.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * For 65000 ms: seconds 65, minutes 1, hr 0, min 1, sec 5, giving "1:05". Unlike
     * formatDuration, minutes are not zero-padded, so 3725000 ms gives "1:2:05".
     */
    public String formatTime(long millis) {
        String output = "";
        try {
            long seconds = millis / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            int hr = (int) hours;
            int min = (int) minutes % 60;
            int sec = (int) (seconds % 3600 % 60);
            output = hr > 0 ? hr + ":" : "";
            output += min + ":" + (sec < 10 ? "0" + sec : "" + sec);
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
        return output;
    }

    /**
     * progress is a percent, matching what progressTask writes to the bar. Duration is cut to
     * whole seconds before scaling, and the result is cut to whole seconds again. For progress 40
     * and 125500 ms: 0.4 × 125 = 50, which gives 50000 ms.
     */
    public int toSeekPosition(int progress, int duration) {

        return (int) (((double) progress / 100) * (duration / 1000)) * 1000;
    }

    /**
     * Each button hides itself and shows the other, so only one of play and pause is visible.
     * Calling the player is skipped if it is null or already in the requested state.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.play_video: {
                    if (player != null && !player.isPlaying()) {
                        player.play();
                    }
                    if (playButton != null) {
                        playButton.setVisibility(View.GONE);
                    }
                    if (pauseButton != null) {
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case R.id.pause_video: {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                    if (pauseButton != null) {
                        pauseButton.setVisibility(View.GONE);
                    }
                    if (playButton != null) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    /**
     * Redraws the time and seek bar, then reposts itself every 100 ms until removed. With seconds
     * 30 and totalSeconds 120, percentage is 25. A total of 0 does not throw: the double division
     * gives NaN or Infinity, and the cast yields 0 or Integer.MAX_VALUE.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                long seconds = player.getCurrentTimeMillis() / 1000;
                long totalSeconds = player.getDurationMillis() / 1000;
                double percentage = (double) seconds / totalSeconds * 100;

                // Reads the player's time a second time for the label, so the text can differ
                // slightly from the bar.
                currentTimeText.setText(formatTime(player.getCurrentTimeMillis()));
                seekBar.setProgress((int) percentage);
                progressHandler.postDelayed(this, 100);
            } catch (Exception e) {
                Logger.logError("CustomPlayerControlActivity", e.getMessage());
            }
        }
    };

    /**
     * The value is passed straight in as system UI flags. View.VISIBLE is 0, which clears all
     * flags, and View.INVISIBLE is 4, the same bit as SYSTEM_UI_FLAG_FULLSCREEN, which hides the
     * status bar.
     */
    public void setUiVisibility(int visibility) {
        try {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(visibility);
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    public void scheduleProgressUpdate() {
        if (progressHandler != null) {
            progressHandler.postDelayed(progressTask, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_player_layout);
        // Without this extra, selectedVideo stays null. Nothing is loaded, and both history and
        // the play count skip their work.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(AppConstants.VIDEO_SUMMARY_OBJ_KEY)) {
            selectedVideo = (VideoSummary) getIntent().getSerializableExtra(AppConstants.VIDEO_SUMMARY_OBJ_KEY);
        }

        // Order matters. selectedVideo must be read from the intent before recordWatchHistory, and
        // session must be set before recordView starts the task that reads it.
        initViews();
        session = SharedPrefsUserSession.getInstance(getApplicationContext());
        recordWatchHistory();
        recordView();
    }

    @Override
    protected void onDestroy() {
        // Releases the player's resources; it is skipped when initialization never succeeded.
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses playback while the activity is not in the foreground.
        super.onPause();
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (player != null && !player.isPlaying()) {
                player.play();
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logError("CustomPlayerControlActivity", e.getMessage());
        }

    }

}
