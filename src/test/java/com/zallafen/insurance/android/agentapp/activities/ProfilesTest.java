/*
 * Exercises creating profiles and choosing among them after login: the name, age-group and icon
 * pages, the toasts each page shows when its choice is missing, and the Who is watching grid that
 * opens a profile's dashboard. The helpers find the age-group boxes that the age page adds at run
 * time, and the icon slots on the page the icon gallery is currently showing. Accounts come from
 * testing.Parent.account with a set number of profiles, and each test continues on whatever
 * activity a click leaves in front.
 */
package com.zallafen.insurance.android.agentapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.Parent.account;
import static testing.Parent.dashboard;
import static testing.Parent.logIn;
import static testing.Parent.pickProfile;
import static testing.Ui.app;
import static testing.Ui.click;
import static testing.Ui.text;
import static testing.Ui.type;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import app.constants.AppConstants;
import app.user.SharedPrefsUserSession;

import com.amazeforkids.R;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        SharedPrefsUserSession.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    /** The age group boxes the age page added, in their order. */
    private static CheckBox ageBox(Activity shown, int index) {
        ViewGroup boxes = shown.findViewById(R.id.contraint_layout);
        // Counts only CheckBox children, so other views in the layout do not shift the index; the
        // post-increment makes index 0 the first box found.
        int found = 0;
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof CheckBox && found++ == index) {
                return (CheckBox) boxes.getChildAt(i);
            }
        }
        // Returns null when fewer boxes exist than the index asks for, so a caller asking for too
        // high an index fails with a NullPointerException.
        return null;
    }

    /** The icon slot of the page the icon gallery shows. */
    private static View icon(Activity shown, int slot) {
        RecyclerView gallery = shown.findViewById(R.id.icon_gallery_rv);
        // Reads from the gallery's first child, the page on screen, and maps slots 0 to 5 onto
        // img1 to img6; a slot outside that range throws ArrayIndexOutOfBoundsException.
        return gallery.getChildAt(0).findViewById(new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6}[slot]);
    }

    @Test
    public void firstProfileIsNamedAgedAndIconedThenItsDashboardOpens() throws Exception {
        // With no profiles, login goes straight to the name page, which hides its back arrow and
        // ignores back press.
        Activity shown = logIn(account(0, false), "password1");
        assertEquals(View.GONE, shown.findViewById(R.id.back_arrow).getVisibility());
        shown.onBackPressed();
        assertTrue(!shown.isFinishing());

        type(shown, R.id.name_edit_text, "Ada");
        shown = click(shown, R.id.next_button);
        assertEquals(3, app(shown).getAgeGroups().size());
        // The second age box is the 5-7 Years group, as the last assertion confirms.
        ageBox(shown, 1).setChecked(true);
        shown = click(shown, R.id.next_button);
        // Icon slot 2 is the third image, which is saved as PROFILE_ICON3_FILE.
        icon(shown, 2).performClick();
        shown = click(shown, R.id.save_button);

        assertTrue(shown instanceof DashBoardActivity);
        // The new profile's dashboard greets the profile by name and makes it the active profile.
        assertEquals("Welcome back Ada,", text(shown, R.id.welcome_tv));
        assertEquals("Ada", app(shown).getActiveProfile().getProfileName());
        assertEquals(AppConstants.PROFILE_ICON3_FILE, app(shown).getActiveProfile().getProfilePicName());
        assertEquals("5-7 Years", app(shown).getActiveProfile().getAgeGroups().get(0).getAgeGroup());
    }

    @Test
    public void profilePagesRefuseMissingChoices() throws Exception {
        Activity shown = logIn(account(0, false), "password1");
        // next with an empty name stays on the name page and shows a toast.
        shown = click(shown, R.id.next_button);
        assertEquals(shown.getString(R.string.name_should_not_empty), ShadowToast.getTextOfLatestToast());
        type(shown, R.id.name_edit_text, "Ada");
        shown = click(shown, R.id.next_button);
        // The first next moves to the age page; the second, with no box checked, gives the age
        // toast.
        shown = click(shown, R.id.next_button);
        assertEquals(shown.getString(R.string.please_select_age), ShadowToast.getTextOfLatestToast());
        ageBox(shown, 0).setChecked(true);
        shown = click(shown, R.id.next_button);
        shown = click(shown, R.id.save_button);
        assertEquals(shown.getString(R.string.please_select_profile_icon), ShadowToast.getTextOfLatestToast());

        // Two icons are picked in turn and the page is moved with the right arrow; the saved
        // picture is PROFILE_ICON2_FILE, so the later pick wins and paging does not clear it.
        icon(shown, 0).performClick();
        icon(shown, 1).performClick();
        shown = click(shown, R.id.right_arrow);
        assertEquals(View.VISIBLE, icon(shown, 3).getVisibility());
        shown = click(shown, R.id.save_button);
        assertTrue(shown instanceof DashBoardActivity);
        assertEquals(AppConstants.PROFILE_ICON2_FILE, app(shown).getActiveProfile().getProfilePicName());
    }

    @Test
    public void whoIsWatchingOpensTheChosenProfilesDashboard() throws Exception {
        Activity shown = logIn(account(1, false), "password1");
        assertEquals("Who is watching", text(shown, R.id.textview2));
        // The grid has two tiles for this one-profile account.
        assertEquals(2, ((GridView) shown.findViewById(R.id.gridview)).getAdapter().getCount());

        shown = pickProfile(shown, 0);

        assertTrue(shown instanceof DashBoardActivity);
        assertEquals("Ada", app(shown).getActiveProfile().getProfileName());
        // Opening a profile's dashboard has loaded the video summaries into the application.
        assertNotNull(app(shown).getVideoSummaries());
    }
}
