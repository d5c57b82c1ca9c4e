/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the activity base class
 * that hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here, unlike the library's class, which drives its player views' lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
