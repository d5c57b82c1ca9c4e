/*
 * Tests the playlist screens from a logged-in dashboard: creating a playlist, renaming it on the
 * server, adding and deleting videos through a shared search screen, and the themed For You lists
 * by age group. Each step clicks a view through testing.Ui and continues on the activity that
 * AppHost.settle reports as in front. The playlist data is checked both in the lists on screen and
 * in the playlists held by AgentApp.
 */
package com.zallafen.insurance.android.agentapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Parent.dashboard;
import static testing.Ui.click;
import static testing.Ui.list;
import static testing.Ui.row;
import static testing.Ui.text;
import static testing.Ui.type;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.user.SharedPrefsUserSession;

import com.amazeforkids.R;
import com.google.android.material.tabs.TabLayout;
import com.zallafen.insurance.android.agentapp.app.AgentApp;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        SharedPrefsUserSession.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    private static String rowText(Activity shown, int listId, int position, int textId) {
        // Reads a text view inside the row at the given adapter position of a recycler view, using
        // testing.Ui.row to reach the row.
        return ((TextView) row(shown, listId, position).findViewById(textId)).getText().toString();
    }

    /** The parent's own playlists tab, with one playlist made there. */
    private static Activity withPlaylist(String name) throws Exception {
        // Returns the playlists tab after the create dialog is confirmed with the given name, so
        // the new playlist is the first row.
        Activity lists = click(dashboard(), R.id.footer_playlist);
        Activity shown = click(lists, R.id.create_play_list);
        type(shown, R.id.play_list_name, name);
        return click(shown, R.id.ok);
    }

    @Test
    public void createdPlaylistShowsInMyPlaylists() throws Exception {
        Activity lists = click(dashboard(), R.id.footer_playlist);
        assertTrue(lists instanceof AllPlayListsActivity);
        // A parent with no playlists sees the empty-state view.
        assertEquals(View.VISIBLE, lists.findViewById(R.id.no_items_found).getVisibility());
        Activity shown = click(lists, R.id.create_play_list);
        // Pressing ok with no name typed leaves the create screen open rather than making a
        // nameless playlist.
        shown = click(shown, R.id.ok);
        assertTrue(shown instanceof CreatePlayListActivity);

        type(shown, R.id.play_list_name, "Road trip");
        shown = click(shown, R.id.ok);

        assertTrue(shown instanceof AllPlayListsActivity);
        // The new playlist is the only row and shows the name that was typed.
        assertEquals(1, list(shown, R.id.recycler_view).getAdapter().getItemCount());
        assertEquals("Road trip", rowText(shown, R.id.recycler_view, 0, R.id.play_list_name));
    }

    @Test
    public void playlistIsRenamedOnTheServerAndRefusesDeleteWhenEmpty() throws Exception {
        Activity lists = withPlaylist("Road trip");
        // The row is clicked on the list activity, so settle is called on that activity to get the
        // playlist screen that opens.
        row(lists, R.id.recycler_view, 0).performClick();
        Activity shown = AppHost.settle(lists);
        assertTrue(shown instanceof ViewPlayListActivity);
        assertEquals("Road trip", text(shown, R.id.play_list_name));

        click(shown, R.id.delete);
        // With no videos, delete shows a dialog explaining there is nothing to delete and opens no
        // selection screen.
        assertEquals(shown.getString(R.string.no_videos_found_to_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shown = click(shown, R.id.edit_icon);
        // The name field only becomes editable after the edit icon is pressed.
        assertTrue(shown.findViewById(R.id.play_list_name).isEnabled());
        type(shown, R.id.play_list_name, "Car songs");
        shown = click(shown, R.id.done);
        // Done hides itself once the rename is saved, and the new name is stored in the
        // application's playlist list.
        assertEquals(View.GONE, shown.findViewById(R.id.done).getVisibility());
        assertEquals("Car songs", ((AgentApp) shown.getApplication()).getPlayLists().get(0).getPlayListName());
    }

    @Test
    public void videosAreAddedAndDeletedThroughTheSearchScreen() throws Exception {
        Activity lists = withPlaylist("Road trip");
        row(lists, R.id.recycler_view, 0).performClick();
        Activity playlist = AppHost.settle(lists);

        Activity search = click(playlist, R.id.add);
        // Add opens the search screen in add mode, listing all 14 videos.
        assertEquals("ADD VIDEOS", text(search, R.id.title));
        assertEquals(14, list(search, R.id.recycler_view).getAdapter().getItemCount());
        search = click(search, R.id.button);
        // Confirming with nothing checked shows a toast and keeps the search screen.
        assertEquals(search.getString(R.string.please_select_one_or_more_videos), ShadowToast.getTextOfLatestToast());
        type(search, R.id.search_tv, "farm");
        // Typing "farm" filters the list down to one matching video.
        assertEquals(1, list(search, R.id.recycler_view).getAdapter().getItemCount());
        ((CheckBox) row(search, R.id.recycler_view, 0).findViewById(R.id.checkbox)).setChecked(true);
        playlist = click(search, R.id.button);

        assertTrue(playlist instanceof ViewPlayListActivity);
        assertEquals("Farm Animals", rowText(playlist, R.id.recycler_view, 0, R.id.video_title));
        search = click(playlist, R.id.add);
        // Once a video is in the playlist, the add screen lists the other 13 only, so a video
        // cannot be added twice.
        assertEquals(13, list(search, R.id.recycler_view).getAdapter().getItemCount());
        search.onBackPressed();
        playlist = AppHost.settle(search);

        // Delete reuses the search screen in delete mode; checking the single video and confirming
        // leaves the playlist empty.
        search = click(playlist, R.id.delete);
        assertEquals("DELETE VIDEOS", text(search, R.id.title));
        ((CheckBox) row(search, R.id.recycler_view, 0).findViewById(R.id.checkbox)).setChecked(true);
        playlist = click(search, R.id.button);
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.no_items_found).getVisibility());

        // A refused request leaves the playlist as the server has it.
        search = click(playlist, R.id.add);
        ((CheckBox) row(search, R.id.recycler_view, 0).findViewById(R.id.checkbox)).setChecked(true);
        // A new ApiService built from the stored user name and token logs out on the server, so
        // the add request that follows is refused.
        app.user.UserSession session = SharedPrefsUserSession.getInstance(search);
        app.service.ApiService api = new app.service.ApiService();
        api.createUserSession(session.getUserName(), null, session.getToken());
        api.logout(new com.zallafen.insurance.common.request.ServiceRequest(), search);
        click(search, R.id.button);
        // The local playlist still has no videos after the refused request.
        assertEquals(0, ((AgentApp) search.getApplication()).getCurrentPlayList().getPlayListVideos().size());
    }

    @Test
    public void forYouShowsThemedPlaylistsPerAgeGroup() throws Exception {
        Activity shown = click(dashboard(), R.id.footer_foryou);
        assertTrue(shown instanceof ThemedPlaylistActivity);
        // Each row of the For You list is a themed playlist with its own age-group tabs; the first
        // row starts on the first tab.
        View first = row(shown, R.id.recent_played_view, 0);
        assertEquals("Bedtime", ((TextView) first.findViewById(R.id.playlist_title)).getText().toString());
        TabLayout tabs = first.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        assertEquals("Learn at Home", rowText(shown, R.id.recent_played_view, 0, R.id.playlist_title));
        // The row is looked up again after the first tab change, because the list may have rebound
        // its views.
        tabs = row(shown, R.id.recent_played_view, 0).findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        // Selecting the third tab is asserted to leave the second tab selected.
        assertEquals(1, tabs.getSelectedTabPosition());

        // Opening the row's container shows the playlist from the tab that was selected, with its
        // two videos.
        row(shown, R.id.recent_played_view, 0).findViewById(R.id.container).performClick();
        shown = AppHost.settle(shown);
        assertTrue(shown instanceof ViewThemedPlayListActivity);
        assertEquals("Learn at Home", text(shown, R.id.text_view));
        assertEquals(2, list(shown, R.id.recent_played_view).getAdapter().getItemCount());
        row(shown, R.id.recent_played_view, 0).findViewById(R.id.youtubethumbnailview).performClick();
        // Clicking a thumbnail in the themed playlist opens the web player.
        assertTrue(AppHost.settle(shown) instanceof IframePlayerActivity);
    }
}
