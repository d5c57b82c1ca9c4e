/*
 * Stand-in for the YouTube Android Player API, which no registry serves: a plain player view.
 * Its player keeps the loaded video, whether it plays, the position (advancing with the clock
 * while playing) and a duration, and calls its listeners as a player does; it shows no picture.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Runs a player that lives entirely in this process and draws nothing: its timing comes from a
 * handler on the main looper, and every video lasts a fixed thirty seconds. The real view plays
 * the actual video through the YouTube service.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** Every video lasts this long here. */
    static final int DURATION_MILLIS = 30000;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** A player needs a developer key; without one initialization fails. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Calls the listener at once, inside initialize; the real view reports the result later,
        // after it connects to the YouTube app's service.
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            listener.onInitializationSuccess(this, new Player(), false);
        }
    }

    private static class Player implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable end = this::ended;
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean playing;
        private int position;
        private long playingSince;

        @Override
        public void loadVideo(String videoId) {
            stop();
            this.videoId = videoId;
            position = 0;
            if (stateListener != null) {
                stateListener.onLoading();
            }
            handler.post(() -> {
                if (stateListener != null) {
                    stateListener.onLoaded(videoId);
                }
                start();
                if (stateListener != null) {
                    stateListener.onVideoStarted();
                }
            });
        }

        @Override
        public void play() {
            if (videoId != null && !playing) {
                start();
            }
        }

        @Override
        public void pause() {
            if (playing) {
                stop();
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void release() {
            stop();
            videoId = null;
            stateListener = null;
            playbackListener = null;
        }

        @Override
        public int getCurrentTimeMillis() {
            return playing ? (int) Math.min(DURATION_MILLIS, position + SystemClock.uptimeMillis() - playingSince) : position;
        }

        @Override
        public int getDurationMillis() {
            return videoId == null ? 0 : DURATION_MILLIS;
        }

        @Override
        public void seekToMillis(int milliseconds) {
            boolean wasPlaying = playing;
            stop();
            position = Math.max(0, Math.min(DURATION_MILLIS, milliseconds));
            if (playbackListener != null) {
                playbackListener.onSeekTo(position);
            }
            if (wasPlaying) {
                start();
            }
        }

        /**
         * The style is ignored here; the real player changes its on-screen controls to match.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        private void start() {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(end, DURATION_MILLIS - position);
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        private void stop() {
            if (playing) {
                position = getCurrentTimeMillis();
                playing = false;
                handler.removeCallbacks(end);
            }
        }

        private void ended() {
            stop();
            position = DURATION_MILLIS;
            if (playbackListener != null) {
                playbackListener.onStopped();
            }
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }
    }
}
