/*
 * Plays one video in a WebView that hosts a bundled HTML player page, with native play, pause and
 * seek controls over it. Native code drives the page by loading javascript: URLs, always on the UI
 * thread. The page calls back through PlayerJsBridge to report time text, duration, position and
 * state changes. PLAYING enables the controls and lifts the loading cover, and ENDED either chains
 * to the linked video or closes the screen. Taps outside the controls toggle the overlay, which
 * hides itself after six seconds, and a 100 ms loop mirrors position into the seek bar once a seek
 * has been made.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.constants.AppConstants;
import app.security.Logger;
import app.security.PlayerUtils;
import app.user.SharedPrefsUserSession;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;
import java.util.List;

public class IframePlayerActivity extends IframePlayerBaseActivity implements View.OnClickListener {

    private WebView webView;
    private View coverLayout;
    private ProgressBar progressBar;
    private Handler seekHandler = null;
    private Handler controlsHandler = null;
    private TextView durationText;
    private TextView currentTimeText;
    private SeekBar seekBar;
    private View controlsView;
    private boolean videoStarted = false;
    /**
     * Set by TouchFlagListener when a touch lands on a control and cleared at each ACTION_DOWN, so
     * ACTION_UP can tell a tap on the controls from a tap on the video.
     */
    private boolean touching;
    // Written by the page's bridge thread and read by the UI thread's refresh loop.
    private volatile long durationMs;
    private volatile long positionMs;
    private ImageButton playButton;
    private ImageButton pauseButton;


    /**
     * Each run*Script method calls a function of the loaded player page by loading a javascript:
     * URL; they do nothing until setupWebView has found the WebView.
     */
    private void runPlayScript() {
        if (webView != null) {
            webView.loadUrl("javascript:playVideo()");
        }
    }

    /**
     * The seconds value is concatenated straight into the call, so 75 becomes seekTo(75).
     */
    private void runSeekScript(int seekToSeconds) {
        if (webView != null) {
            webView.loadUrl("javascript:seekTo(" + seekToSeconds + ")");
        }
    }

    private void runStopScript() {
        if (webView != null) {
            webView.loadUrl("javascript:stopVideo()");

        }
    }

    /**
     * Flips the overlay and system UI between shown and hidden, then drops every pending message
     * on controlsHandler so at most one auto-hide is queued; when the overlay ends up visible it
     * re-posts itself to hide it again after 6000 ms.
     */
    private Runnable toggleControls = new Runnable() {
        public void run() {

            try {

                if (controlsView.getVisibility() == View.VISIBLE) {
                    PlayerUtils.setUiVisibility(View.INVISIBLE, IframePlayerActivity.this);
                    controlsView.setVisibility(View.GONE);
                } else {
                    PlayerUtils.setUiVisibility(View.VISIBLE, IframePlayerActivity.this);
                    controlsView.setVisibility(View.VISIBLE);
                }

                controlsHandler.removeCallbacksAndMessages(null);

                if (controlsView.getVisibility() == View.VISIBLE)
                    controlsHandler.postDelayed(toggleControls, 6000);
            } catch (Exception e) {
                Log.e("IframeActivity", e.getMessage());
            }

        }
    };

    /**
     * Can be reached from the page's bridge thread through playerReady, so the quality is read on
     * the calling thread and the script itself is posted to the UI thread, where WebView calls
     * must run.
     */
    private void loadVideo(final String videoId, final int startMs) {
        final String quality = PlayerUtils.getPlaybackQuality(getApplicationContext());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadVideoScript(videoId, startMs, quality);
            }
        });

    }

    private void pauseVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runPauseScript();
            }
        });

    }

    private void playVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runPlayScript();
            }
        });

    }


    private void seekTo(final int seekToSeconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runSeekScript(seekToSeconds);
            }
        });
    }

    private void stopVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runStopScript();
            }
        });
    }


    /**
     * Starts the seek-bar refresh loop; it is called only after a seek, and seekUpdateTask then
     * keeps re-posting itself every 100 ms.
     */
    private void scheduleSeekBarUpdate() {
        if (seekHandler != null) {
            seekHandler.postDelayed(seekUpdateTask, 100);

        }
    }

    /**
     * Gives every control a TouchFlagListener so touches on it mark touching, and creates both
     * handlers together, which is why a null check on one handler also covers the other.
     */
    private void bindControls() {
        try {
            playButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);

            playButton.setOnTouchListener(new TouchFlagListener());
            pauseButton.setOnTouchListener(new TouchFlagListener());

            seekBar.setOnSeekBarChangeListener(seekListener);
            controlsView.setOnTouchListener(new TouchFlagListener());
            currentTimeText.setOnTouchListener(new TouchFlagListener());
            seekBar.setOnTouchListener(new TouchFlagListener());
            durationText.setOnTouchListener(new TouchFlagListener());

            seekHandler = new Handler();
            controlsHandler = new Handler();
        } catch (Exception e) {

        }

    }

    /**
     * The controls start disabled and are enabled only when the page reports PLAYING.
     */
    private void disableControls() {
        if (playButton != null)
            playButton.setEnabled(false);
        if (pauseButton != null)
            pauseButton.setEnabled(false);
        if (seekBar != null)
            seekBar.setEnabled(false);
    }

    private void enableControls() {
        if (playButton != null)
            playButton.setEnabled(true);
        if (pauseButton != null)
            pauseButton.setEnabled(true);
        if (seekBar != null)
            seekBar.setEnabled(true);
    }

    /**
     * Flattens the app's video tree into leaf videos and plays the first one whose getVideosId
     * matches the current video's linked id, ignoring case; that video becomes currentVideo and is
     * saved to history and counted as a view. With no match, nothing changes.
     */
    private void playNextVideo() {


        try {
            List<VideoSummary> videos = getAgentApp().getVideoSummaries();

            if (videos != null) {
                ArrayList<VideoSummary> leafVideos = collectLeafVideos(videos);

                if (leafVideos != null && leafVideos.size() > 0) {
                    int size = leafVideos.size();
                    for (int i = 0; i < size; i++) {
                        // the linked video is the next one to play
                        if (currentVideo.getLinkedVideoId() != null
                                && currentVideo.getLinkedVideoId().equalsIgnoreCase(leafVideos.get(i).getVideosId())) {
                            currentVideo = leafVideos.get(i);
                            loadVideo(currentVideo.getVideoId(), 1);
                            saveToHistory();
                            recordView();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("IframeActivity", e.getMessage());
        }
    }

    /**
     * Has to run before any touch or seek, because bindControls creates the handlers that the
     * touch and seek code posts to.
     */
    private void findViews() {
        try {


            coverLayout = findViewById(R.id.player_cover_layout);
            progressBar = findViewById(R.id.progress_bar);
            playButton = findViewById(R.id.play_video);
            pauseButton = findViewById(R.id.pause_video);
            durationText = findViewById(R.id.duration_time);
            currentTimeText = findViewById(R.id.current_time);
            seekBar = findViewById(R.id.video_seekbar);
            controlsView = findViewById(R.id.video_control);

            bindControls();
            disableControls();

        } catch (Exception e) {
            Log.e("IframeActivity", e.getMessage());
        }
    }

    /**
     * Caching is off, and the cache and history are cleared, so the page is built fresh each time.
     * The raw player HTML has its <<injectedPlayerVars>> placeholder filled with the options
     * PlayerUtils builds, and the page reaches native code through the bridge named
     * AndroidInterface. The bridge's playerReady callback is what first loads currentVideo.
     */
    private void setupWebView() {

        try {

            webView = findViewById(R.id.web_view);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(false);
            webView.addJavascriptInterface(new PlayerJsBridge(this), "AndroidInterface");

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }

            webView.clearCache(true);
            webView.clearHistory();

            String playerData = PlayerUtils.readStream(getResources().openRawResource(R.raw.player));
            playerData = playerData.replace("<<injectedPlayerVars>>", PlayerUtils.buildPlayerOptions(this));

            webView.loadDataWithBaseURL("https:\\/\\/www.youtube.com", playerData, "text/html", "utf-8", null);
        } catch (Exception e) {
            Log.e("IframeActivity", e.getMessage());
        }

    }

    /**
     * Shows the cover and spinner before loading; they stay up until the page reports PLAYING. The
     * quality script is issued right after the load script.
     */
    private void loadVideoScript(String videoId, int startMs, String quality) {

        coverLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);


        if (webView != null) {
            webView.loadUrl("javascript:loadVideo('" + videoId + "'," + startMs + ")");
            webView.loadUrl("javascript:setVideoQuality('" + quality + "')");
        }

    }






    private Runnable seekUpdateTask = new Runnable() {
        public void run() {

            try {


                // Turns the last bridged position into a percent of duration: 30000 of 120000 ms
                // gives 25.0, so progress 25. While durationMs is still 0 the double division
                // yields NaN or infinity instead of throwing.
                double timePercentage = (double) positionMs / durationMs * 100;
                seekBar.setProgress((int) timePercentage);
                seekHandler.postDelayed(this, 100);
            } catch (Exception e) {
                Log.e("IframeActivity", e.getMessage());
            }
        }
    };


    private void hideCoverLayout(){
        coverLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void runPauseScript() {
        if (webView != null) {
            webView.loadUrl("javascript:pauseVideo()");
        }
    }




    /**
     * Sees each touch before any view. ACTION_DOWN clears touching, and then super hands the event
     * to the views, where TouchFlagListener may set it. At ACTION_UP a tap that hit no control
     * toggles the overlay at once, while a tap on a control only restarts the six-second
     * auto-hide.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        try {

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touching = false;
                    break;

                case MotionEvent.ACTION_UP:
                    if (!touching) {
                        controlsHandler.post(toggleControls);
                    } else {
                        controlsHandler.removeCallbacksAndMessages(null);
                        controlsHandler.postDelayed(toggleControls, 6000);
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("IframeActivity", e.getMessage());
        }

        // The event always continues to the views, so the WebView and the controls still receive
        // it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Swaps which of the two buttons is shown, so only the action that currently applies is
     * offered.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.play_video) {
            playVideo();
            if (playButton != null)
                playButton.setVisibility(View.GONE);
            if (pauseButton != null)
                pauseButton.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.pause_video) {
            pauseVideo();
            if (pauseButton != null)
                pauseButton.setVisibility(View.GONE);
            if (playButton != null)
                playButton.setVisibility(View.VISIBLE);
        }

    }

    public class PlayerJsBridge {
        public PlayerJsBridge(Context context) {

        }


        @JavascriptInterface
        public void playerReady() {
            if (currentVideo != null && currentVideo.getVideoId() != null) {
                loadVideo(currentVideo.getVideoId(), 1);
            }
        }

        @JavascriptInterface
        public void updateCurrentTime(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCurrentTimeText(text);
                }
            });

        }

        @JavascriptInterface
        public void updatePlayTime(final String time) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDurationText(time);
                }
            });
        }


        @JavascriptInterface
        public void updateSeekBar(final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSeekProgress(progress);
                }
            });
        }

        @JavascriptInterface
        public void updateVideoDuration(long duration) {
            durationMs = duration;
        }

        @JavascriptInterface
        public void updateVideoCurrentTime(long time) {
            positionMs = time;
        }

        @JavascriptInterface
        public void updateStateChange(final String stateName) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStateChange(stateName);
                }
            });
        }


        /**
         * Only ENDED and PLAYING are acted on, and any other state name is ignored. A linked id
         * that is null or "0" means there is no follow-up video, so the screen closes. PLAYING
         * also sets videoStarted, which onResume checks.
         */
        private void onStateChange(String stateName) {


            switch (stateName) {
                case "ENDED":
                    if (currentVideo != null && currentVideo.getLinkedVideoId() != null && !currentVideo.getLinkedVideoId().equals("0")) {
                        playNextVideo();
                    } else {
                        finish();
                    }

                    break;
                case "PLAYING":
                    videoStarted = true;
                    enableControls();
                    coverLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    break;
            }

        }

        private void setSeekProgress(int progress) {
            seekBar.setProgress(progress);

        }


        private void setDurationText(final String time) {
            durationText.setText(time);
        }

        private void setCurrentTimeText(final String currentTime) {
            currentTimeText.setText(currentTime);
        }
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Only releasing a drag seeks: the spinner is shown, the refresh loop is halted so it
        // cannot overwrite the chosen position, the seek is sent, and then the loop restarts.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {

                progressBar.setVisibility(View.VISIBLE);
                seekHandler.removeCallbacks(seekUpdateTask);
                int progress = seekBar.getProgress();

                // The long duration is narrowed to int, and the millisecond offset becomes the
                // seconds that the seek script takes.
                int seekToSeconds = PlayerUtils.percentOf(progress, (int) durationMs) / 1000;

                seekTo(seekToSeconds);
                scheduleSeekBarUpdate();
            } catch (Exception e) {
                Log.e("IframeActivity", e.getMessage());
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerUtils.setLocale(getApplicationContext(),"en");
        setContentView(R.layout.activity_iframe_player);


        if (!isNetworkAvailable()) {
            showLongToast(getString(R.string.network_not_available));
            finish();
        }


        // currentVideo comes only from the launching intent; without it, playerReady loads nothing
        // and saveToHistory returns early.
        if (getIntent() != null && getIntent().getExtras() != null) {
            currentVideo = (VideoSummary) getIntent().getSerializableExtra(AppConstants.VIDEO_SUMMARY_OBJ_KEY);
        }
        session = SharedPrefsUserSession.getInstance(getApplicationContext());

        // The views and handlers are set up before the WebView, because its page later calls back
        // into them.
        findViews();
        setupWebView();
        saveToHistory();
        recordView();
    }

    /**
     * Returning false leaves the event unconsumed, so clicks and seek-bar drags still work while
     * touching records that a control was hit.
     */
    public class TouchFlagListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            touching = true;
            return false;
        }
    }

    /**
     * After playback has started, returning to the screen pauses the video and offers the play
     * button, and the cover and spinner show for 2500 ms before hideCoverLayout removes them. On
     * the first resume after onCreate, videoStarted is still false, so nothing happens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            if (videoStarted) {
                pauseVideo();
                if (pauseButton != null)
                    pauseButton.setVisibility(View.GONE);
                if (playButton != null)
                    playButton.setVisibility(View.VISIBLE);

                coverLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                new Handler().postDelayed(() -> hideCoverLayout(), 2500);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // This runs on the UI thread, where runOnUiThread executes at once, so the stop script
            // reaches the page before destroy().
            stopVideo();
            webView.destroy();
        }
        // The seek-bar refresh loop and timed control toggles stop with the screen.
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
            controlsHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

}
