/*
 * Covers the video screens from a logged-in dashboard: the age-group tabs with their categories
 * and sub-categories, back-to-exit, search, the web and native players, play history, favourites
 * and the recently played tab. The web player is driven by calling its JavaScript bridge the way
 * the page would, and results are checked in the WebView's last loaded URL, the server's play
 * counts from AppHost and the RecentPlayedDao history. Looper idling and SystemClock.sleep move
 * Robolectric's clock, so timers, playback and back-press windows run without waiting in real
 * time.
 */
package com.zallafen.insurance.android.agentapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Parent.dashboard;
import static testing.Ui.click;
import static testing.Ui.list;
import static testing.Ui.text;
import static testing.Ui.type;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.database.RecentPlayedDao;
import app.user.SharedPrefsUserSession;

import com.amazeforkids.R;
import com.google.android.material.tabs.TabLayout;
import com.zallafen.insurance.android.agentapp.app.AgentApp;
import com.zallafen.insurance.common.data.VideoSummary;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        SharedPrefsUserSession.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    private static Activity openTile(Activity shown, int position) throws Exception {
        GridView grid = shown.findViewById(R.id.gridview);
        // performItemClick goes through the grid's item-click listener with a view built by the
        // adapter, as a tap would, and settle returns the screen that opens.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        return AppHost.settle(shown);
    }

    private static View row(Activity shown, int listId, int position, int viewId) {
        RecyclerView l = list(shown, listId);
        // The row is reached through its view holder at that adapter position, so the row must
        // already be laid out.
        return l.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /** The Animals category of the younger age group: three linked videos. */
    private static Activity animals(Activity dashboard) throws Exception {
        TabLayout tabs = dashboard.findViewById(R.id.tabLayout);
        // The first age-group tab's first tile opens the category straight to its video list.
        tabs.getTabAt(0).select();
        return openTile(dashboard, 0);
    }

    private static IframePlayerActivity.PlayerJsBridge page(Activity player) {
        // Fetches the object registered under "AndroidInterface" on the player's WebView, letting
        // the test call the bridge methods the page's script would call.
        return (IframePlayerActivity.PlayerJsBridge) shadowOf((WebView) player.findViewById(R.id.web_view)).getJavascriptInterface("AndroidInterface");
    }

    private static int profileId(Activity shown) {
        return ((AgentApp) shown.getApplication()).getActiveProfile().getProfileId();
    }

    @Test
    public void dashboardShowsAgeGroupTabsAndOpensCategoriesAndSubCategories() throws Exception {
        Activity dashboard = dashboard();
        TabLayout tabs = dashboard.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("2-4 Years", tabs.getTabAt(0).getText().toString());
        assertEquals("5-7 Years", tabs.getTabAt(1).getText().toString());
        assertEquals("8-10 Years", tabs.getTabAt(2).getText().toString());
        // Under the first tab the grid shows two categories.
        assertEquals(2, ((GridView) dashboard.findViewById(R.id.gridview)).getAdapter().getCount());

        // The second category has sub-categories, so its tile opens a sub-category grid; that
        // grid's second tile opens the video list.
        Activity shown = openTile(dashboard, 1);
        assertTrue(shown instanceof SubCategoryActivity);
        assertEquals("Songs", text(shown, R.id.category_title));
        shown = openTile(shown, 1);
        assertTrue(shown instanceof CategoryVideosActivity);
        assertEquals("Dance", text(shown, R.id.category_title));
        assertEquals(2, list(shown, R.id.recent_played_view).getAdapter().getItemCount());
        shown.onBackPressed();
        shown = AppHost.settle(shown);
        // Two back presses unwind from the video list through the sub-category screen to the
        // dashboard.
        shown.onBackPressed();
        assertTrue(AppHost.settle(shown) instanceof DashBoardActivity);

        tabs.getTabAt(1).select();
        // Under the second tab the first category has no sub-categories and opens its three videos
        // directly.
        shown = openTile(dashboard, 0);
        assertTrue(shown instanceof CategoryVideosActivity);
        assertEquals("Science", text(shown, R.id.category_title));
        assertEquals(3, list(shown, R.id.recent_played_view).getAdapter().getItemCount());
    }

    @Test
    public void backTwiceWithinFiveSecondsLeavesTheDashboard() throws Exception {
        Activity dashboard = dashboard();
        dashboard.onBackPressed();
        assertEquals(dashboard.getString(R.string.press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        // SystemClock.sleep advances Robolectric's clock by one second, which stays inside the
        // exit window, so the second back press finishes the dashboard.
        SystemClock.sleep(1000);
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void searchMatchesTitlesIgnoringCaseAndClears() throws Exception {
        Activity shown = click(dashboard(), R.id.search_icon);
        type(shown, R.id.search_tv, "THE");
        RecyclerView results = list(shown, R.id.recycler_view);
        // "THE" in capitals matches three titles that contain "the" in any case.
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("Why Is the Sky Blue", ((android.widget.TextView) results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_title)).getText().toString());

        type(shown, R.id.search_tv, "dinosaurs");
        // When nothing matches, the empty text quotes the search term.
        assertEquals("No results for \"dinosaurs\"", text(shown, R.id.no_vidoes_found_tv));

        EditText field = shown.findViewById(R.id.search_tv);
        // An ACTION_UP one pixel inside the field's right edge is expected to clear the field.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 1, 10, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void playingAVideoKeepsHistoryCountsThePlayAndFollowsTheLinkedVideo() throws Exception {
        Activity category = animals(dashboard());
        // The French qualifier is applied before the player opens; the player is then expected to
        // run with English resources.
        RuntimeEnvironment.setQualifiers("fr");
        int played = AppHost.setUp().playCount("102");
        int linkedPlayed = AppHost.setUp().playCount("103");
        row(category, R.id.recent_played_view, 1, R.id.youtubethumbnailview).performClick();
        Activity player = AppHost.settle(category);
        assertTrue(player instanceof IframePlayerActivity);
        assertEquals("en", player.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_cover_layout).getVisibility());
        // Opening the player adds one play for video 102 on the server and puts it first in this
        // profile's history.
        assertEquals(played + 1, AppHost.setUp().playCount("102"));
        List<VideoSummary> history = new RecentPlayedDao(player).getVideosByProfile(profileId(player));
        assertEquals("Zoo Friends", history.get(0).getVideoTitle());

        // HD is on, but the device is on mobile data with its Wi-Fi radio on and unconnected.
        app.security.AppPrefs.setBooleanSetting(app.security.AppPrefs.hdEnable, true, player);
        page(player).playerReady();
        // With HD on, the player's ready call still loads medium quality because of the network
        // state described above.
        assertEquals("javascript:setVideoQuality('medium')", shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadedUrl());
        page(player).updateStateChange("PLAYING");
        AppHost.settle(player);
        // The cover over the player is hidden once the page reports PLAYING.
        assertEquals(View.GONE, player.findViewById(R.id.player_cover_layout).getVisibility());
        page(player).updateVideoDuration(120000);
        SeekBar seekBar = player.findViewById(R.id.video_seekbar);
        // With a duration of 120000 ms, progress 50 is expected to seek to second 60, and the seek
        // is sent only when tracking stops.
        seekBar.setProgress(50);
        ((IframePlayerActivity) player).seekListener.onStopTrackingTouch(seekBar);
        assertEquals("javascript:seekTo(60)", shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The first ENDED moves on to the linked video 103, counting a play for it and adding a
        // second history entry.
        page(player).updateStateChange("ENDED");
        AppHost.settle(player);
        assertEquals(linkedPlayed + 1, AppHost.setUp().playCount("103"));
        assertEquals(2, new RecentPlayedDao(player).countByProfile(profileId(player)));
        page(player).updateStateChange("ENDED");
        // A second ENDED, at the end of the linked video, closes the player and goes back to the
        // category list.
        assertTrue(AppHost.settle(player) instanceof CategoryVideosActivity);
        page(player).updateVideoCurrentTime(60000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A time update that arrives after the player has closed leaves the seek bar at 0 after a
        // second of idling.
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void historyKeepsTenPerProfileMovingReplaysAndEvictingTheOldest() throws Exception {
        Activity dashboard = dashboard();
        List<VideoSummary> all = new java.util.ArrayList<>();
        collect(((AgentApp) dashboard.getApplication()).getVideoSummaries(), all);
        assertEquals(14, all.size());
        // Eleven different videos are played, then the sixth is played again.
        for (int i = 0; i < 11; i++) {
            play(dashboard, all.get(i));
        }
        play(dashboard, all.get(5));

        List<VideoSummary> history = new RecentPlayedDao(dashboard).getVideosByProfile(profileId(dashboard));
        assertEquals(10, history.size());
        // After eleven plays the first is evicted, leaving ten; replaying the sixth moves it to
        // the last slot of the DAO list rather than adding an eleventh entry.
        assertEquals(all.get(5).getVideosId(), history.get(9).getVideosId());
        assertFalse(history.contains(all.get(0)));
        assertTrue(history.contains(all.get(1)));
    }

    private static void collect(List<VideoSummary> nodes, List<VideoSummary> into) {
        for (VideoSummary node : nodes) {
            // Nodes whose video list is not null are groups and are searched in turn; the others
            // are videos and are added in tree order, which fixes the indexes the tests use.
            if (node.getVideos() != null) {
                collect(node.getVideos(), into);
            } else {
                into.add(node);
            }
        }
    }

    private static void play(Activity from, VideoSummary video) throws Exception {
        android.content.Intent intent = new android.content.Intent(from, IframePlayerActivity.class);
        intent.putExtra(app.constants.AppConstants.VIDEO_SUMMARY_OBJ_KEY, video);
        // Starts the web player directly with the video in its intent, so there is no need to find
        // the video's tile in the UI.
        Activity player = AppHost.settle(AppHost.start(intent));
        player.finish();
        AppHost.settle(player);
        // Each play ends one clock second after the last, so plays never share a time.
        SystemClock.sleep(1000);
    }

    @Test
    public void offlineThumbnailShowsAnAlertAndNoPlayer() throws Exception {
        Activity category = animals(dashboard());
        // Clearing the active network makes the device look offline before the thumbnail is
        // tapped.
        shadowOf((ConnectivityManager) category.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        row(category, R.id.recent_played_view, 0, R.id.youtubethumbnailview).performClick();

        // Offline, the tap shows the no-network alert and the category screen stays in front with
        // no player.
        assertTrue(AppHost.settle(category) instanceof CategoryVideosActivity);
        assertEquals(category.getString(R.string.network_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void heartTogglesAFavouriteThatTheFavouritesTabLists() throws Exception {
        Activity dashboard = dashboard();
        Activity category = animals(dashboard);
        ((CheckBox) row(category, R.id.recent_played_view, 2, R.id.selected)).setChecked(true);
        AppHost.settle(category);
        List<VideoSummary> tree = new java.util.ArrayList<>();
        collect(((AgentApp) category.getApplication()).getVideoSummaries(), tree);
        assertTrue(tree.stream().filter(v -> v.getVideosId().equals("103")).findFirst().get().isFavoriteVideo());

        category.onBackPressed();
        Activity favourites = click(AppHost.settle(category), R.id.footer_favourite);
        assertTrue(favourites instanceof FavoriteVideosActivity);
        RecyclerView listed = list(favourites, R.id.recent_played_view);
        // The favourites tab lists exactly the one video marked.
        assertEquals(1, listed.getAdapter().getItemCount());

        ((CheckBox) row(favourites, R.id.recent_played_view, 0, R.id.selected)).setChecked(false);
        AppHost.settle(favourites);
        // Unchecking the heart and reopening the tab shows the empty-state text.
        favourites = click(favourites, R.id.footer_favourite);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.videos_not_found_tv).getVisibility());
    }

    @Test
    public void recentlyPlayedTabListsTheHistoryNewestFirst() throws Exception {
        Activity dashboard = dashboard();
        Activity recent = click(dashboard, R.id.footer_recently_played);
        // Before anything is played, the tab shows its empty text.
        assertEquals("No Videos Played Yet", text(recent, R.id.videos_not_found_tv));

        Activity category = animals(dashboard);
        for (int position : new int[]{0, 2}) {
            // Each pass opens the player from a thumbnail, closes it, and advances the clock a
            // second so the two plays have distinct times.
            row(category, R.id.recent_played_view, position, R.id.youtubethumbnailview).performClick();
            Activity player = AppHost.settle(category);
            player.finish();
            AppHost.settle(player);
            SystemClock.sleep(1000);
        }
        category.onBackPressed();
        recent = click(AppHost.settle(category), R.id.footer_recently_played);

        RecyclerView listed = list(recent, R.id.recent_played_view);
        assertEquals(2, listed.getAdapter().getItemCount());
        // The video played second is listed first, newest at the top, which is the reverse of the
        // DAO's order.
        assertEquals("Ocean Animals", ((android.widget.TextView) listed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void nativePlayerPlaysWithTheLoginsKeyTogglesAndFollowsTheLinkedVideo() throws Exception {
        Activity dashboard = dashboard();
        List<VideoSummary> all = new java.util.ArrayList<>();
        collect(((AgentApp) dashboard.getApplication()).getVideoSummaries(), all);
        VideoSummary zooFriends = all.get(1);
        int played = AppHost.setUp().playCount(zooFriends.getVideosId());
        android.content.Intent intent = new android.content.Intent(dashboard, YouTubePlayerActivity.class);
        intent.putExtra(app.constants.AppConstants.VIDEO_SUMMARY_OBJ_KEY, zooFriends);

        // The native player counts the play and records history as soon as it opens.
        Activity player = AppHost.settle(AppHost.start(intent));

        assertEquals(played + 1, AppHost.setUp().playCount(zooFriends.getVideosId()));
        assertEquals("Zoo Friends", new RecentPlayedDao(player).getVideosByProfile(profileId(player)).get(0).getVideoTitle());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_video).getVisibility());
        // Pause and play swap which of the two buttons is visible.
        player = click(player, R.id.pause_video);
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_video).getVisibility());
        player = click(player, R.id.play_video);
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_video).getVisibility());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // After 31 seconds the linked video has started, adding a second history entry while the
        // player stays open.
        assertEquals(2, new RecentPlayedDao(player).countByProfile(profileId(player)));
        assertFalse(player.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // After another 31 seconds the player is finishing.
        assertTrue(player.isFinishing());
    }
}
