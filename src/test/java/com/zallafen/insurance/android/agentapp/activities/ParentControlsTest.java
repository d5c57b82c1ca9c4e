/*
 * Covers a logged-in parent's controls: switching profiles behind the PIN, editing and deleting
 * profiles, settings switches, turning the PIN on, changing it and turning it off, the PIN guard
 * with its lockout, the three-profile limit, and the viewing timer. The account, login, PIN entry
 * and profile-picking steps come from the testing.Parent helpers, and view access comes from
 * testing.Ui. Each step returns the activity now in front, and the next step runs on that
 * activity. Any confirmation is answered through the latest Robolectric alert dialog.
 */
package com.zallafen.insurance.android.agentapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Parent.account;
import static testing.Parent.logIn;
import static testing.Parent.pickProfile;
import static testing.Parent.pin;
import static testing.Ui.app;
import static testing.Ui.click;
import static testing.Ui.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.GridView;

import app.constants.AppConstants;
import app.security.AppPrefs;
import app.user.SharedPrefsUserSession;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.CircularSeekBar;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParentControlsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        SharedPrefsUserSession.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    private static int tiles(Activity chooser) {
        // Reads the tile count from the profile grid's adapter, so the count does not depend on
        // how many tiles have been laid out.
        return ((GridView) chooser.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    /** A parent with a PIN logs in, passes the PIN and picks the first profile. */
    private static Activity dashboardBehindPin(int profiles) throws Exception {
        Activity shown = pin(logIn(account(profiles, true), "password1"), "1234");
        assertTrue(shown instanceof ChooseProfileActivity);
        // After the PIN the chooser is expected to appear; picking its first tile opens that
        // profile's dashboard.
        return pickProfile(shown, 0);
    }

    private static Activity settings(Activity dashboard) throws Exception {
        return click(dashboard, R.id.nav_setting_layout);
    }

    private static Activity yes(Activity shown) throws Exception {
        // getLatestAlertDialog returns null when no dialog has been shown, so the click before
        // this call must already have opened the confirmation.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.settle(shown);
    }

    @Test
    public void dashboardProfileIconOffersTheOtherProfilesBehindThePin() throws Exception {
        Activity shown = dashboardBehindPin(2);
        // The profile icon on the dashboard opens a chooser headed by a different title from the
        // one shown after login.
        shown = click(shown, R.id.profile_icon);
        assertEquals("Choose a different profile", text(shown, R.id.textview2));
        assertEquals(2, tiles(shown));
        Activity chooser = shown;
        shown = pickProfile(chooser, 1);
        assertTrue(shown instanceof EnterPINActivity);
        // Backing out of the PIN screen is expected to return to the chooser itself, not to the
        // dashboard.
        shown.onBackPressed();
        assertEquals(chooser, AppHost.settle(shown));

        shown = pickProfile(chooser, 0);
        assertTrue(shown instanceof EnterPINActivity);
        // Picking the first profile again and entering the correct PIN finishes on the dashboard,
        // with the asserted profile now active.
        shown = pin(shown, "1234");

        assertTrue(shown instanceof DashBoardActivity);
        assertEquals("Bo", app(shown).getActiveProfile().getProfileName());
    }

    @Test
    public void manageProfilesEditsAndDeletesOtherProfiles() throws Exception {
        Activity shown = settings(pickProfile(logIn(account(2, false), "password1"), 0));
        // Manage Profiles reuses the profile grid, and picking a tile opens the name page
        // prefilled with that profile's name.
        shown = click(shown, R.id.manage_profile_layout);
        assertEquals("Manage Profiles", text(shown, R.id.textview2));
        Activity manage = shown;

        shown = pickProfile(manage, 0);
        assertTrue(shown instanceof CreateProfileForNameActivity);
        assertEquals("Bo", text(shown, R.id.name_edit_text));
        testing.Ui.type(shown, R.id.name_edit_text, "Bea");
        // The edit walks the same three pages as creation (name, then age, then icon), each
        // keeping its earlier value, before save.
        shown = click(shown, R.id.next_button);
        shown = click(shown, R.id.next_button);
        shown = click(shown, R.id.save_button);
        assertTrue(shown instanceof DashBoardActivity);
        // After saving, the edited profile becomes the active one and the profile count stays at
        // two, so editing never adds a profile.
        assertEquals("Bea", app(shown).getActiveProfile().getProfileName());
        assertEquals(2, app(shown).getAllProfiles().size());

        shown = click(settings(shown), R.id.manage_profile_layout);
        GridView grid = shown.findViewById(R.id.gridview);
        // Asks the adapter for the first tile's view and clicks its delete icon, which opens a
        // confirmation that yes then accepts.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_icon).performClick();
        shown = yes(shown);
        assertEquals(1, app(shown).getAllProfiles().size());
        // The profile left after the delete is the edited one, so the tile that was deleted was
        // the other profile.
        assertEquals("Bea", app(shown).getAllProfiles().get(0).getProfileName());
    }

    @Test
    public void settingsSwitchesAreKeptAndHdFollowsTheServer() throws Exception {
        Activity shown = settings(pickProfile(logIn(account(1, false), "password1"), 0));
        shown.<CheckBox>findViewById(R.id.hd_checkbox).setChecked(true);
        // The HD switch is settled before its check because its change goes through the server;
        // the caption and timer switches are read right after setChecked.
        shown = AppHost.settle(shown);
        assertTrue(AppPrefs.isSettingEnabled(AppPrefs.hdEnable, shown));
        shown.<CheckBox>findViewById(R.id.enable_captions_checkbox).setChecked(true);
        assertTrue(AppPrefs.isSettingEnabled(AppPrefs.captionEnable, shown));
        shown.<CheckBox>findViewById(R.id.timer_checkbox).setChecked(false);
        assertFalse(AppPrefs.isSettingEnabled(AppPrefs.timerEnable, shown));
        // Turning the timer off also stores a timer value of "0".
        assertEquals("0", AppPrefs.getTimerValue(shown));

        shown = click(shown, R.id.edit_profile);
        assertEquals("Ada", text(shown, R.id.name_edit_text));
        assertEquals("Edit Profile", text(shown, R.id.header_text));
    }

    @Test
    public void pinIsEnabledChangedAndDisabledFromSettings() throws Exception {
        Activity shown = click(settings(pickProfile(logIn(account(1, false), "password1"), 0)), R.id.pin_setting_layout);
        shown.<CheckBox>findViewById(R.id.pin_checkbox).setChecked(true);
        // Checking the PIN box opens the PIN page in create mode, and a four-digit entry there
        // returns to PIN settings with a passcode on record.
        shown = AppHost.settle(shown);
        assertEquals(AppConstants.CREATE_PIN_MESSAGE, text(shown, R.id.title));
        shown = pin(shown, "2468");
        assertTrue(shown instanceof PinSettingsActivity);
        assertTrue(app(shown).getUserInfo().isPasscodeExists());
        assertTrue(shown.<CheckBox>findViewById(R.id.pin_checkbox).isChecked());

        // Change passcode opens the same PIN page in update mode and, on success, reports the
        // update with a toast.
        shown = click(shown, R.id.change_passcode_layout);
        assertEquals(AppConstants.UPDATE_PIN_MESSAGE, text(shown, R.id.title));
        shown = pin(shown, "1357");
        assertEquals(shown.getString(R.string.passcode_updated_successfully), ShadowToast.getTextOfLatestToast());

        shown.<CheckBox>findViewById(R.id.pin_checkbox).setChecked(false);
        // Unchecking the box asks for confirmation first; the passcode is cleared only after yes.
        shown = yes(shown);
        assertFalse(app(shown).getUserInfo().isPasscodeExists());
    }

    @Test
    public void pinGuardsSettingsAndTooManyWrongPinsLogOut() throws Exception {
        Activity dashboard = dashboardBehindPin(1);
        Activity shown = settings(dashboard);
        assertEquals(AppConstants.ENTER_PIN_MESSAGE, text(shown, R.id.title));
        // A wrong PIN shows a toast, clears the entered digits and keeps the page open for another
        // try.
        shown = pin(shown, "1111");
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        assertFalse(shown.<CheckBox>findViewById(R.id.digit1_checkbox).isChecked());
        shown = pin(shown, "1234");
        assertTrue(shown instanceof ProfileSettingsActivity);

        // A fresh trip to settings shows a new PIN page, and three wrong entries on it end on the
        // login screen with the session logged out.
        shown = settings(dashboard);
        shown = pin(pin(shown, "1111"), "2222");
        shown = pin(shown, "3333");

        assertTrue(shown instanceof AmazeLoginActivity);
        assertFalse(SharedPrefsUserSession.getInstance(shown).isLoggedIn());
    }

    @Test
    public void addingAProfileIsRefusedAtThree() throws Exception {
        Activity shown = pickProfile(logIn(account(3, false), "password1"), 0);
        assertEquals(3, app(shown).getAllProfiles().size());
        // With three profiles, the new-profile option stays on settings and shows a toast rather
        // than opening the name page.
        shown = click(settings(shown), R.id.new_profile_layout);
        assertTrue(shown instanceof ProfileSettingsActivity);
        assertEquals(shown.getString(R.string.profile_creation_error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerRunsForTheChosenMinutesThenAsksForThePin() throws Exception {
        Activity dashboard = dashboardBehindPin(1);
        // The timer page is also behind the PIN and starts at 15 minutes.
        Activity shown = pin(click(dashboard, R.id.nav_timer_layout), "1234");
        assertTrue(shown instanceof TimerActivity);
        assertEquals("15", text(shown, R.id.progress_tv));
        // The seek bar's lowest position still reads one minute, so a timer can never be set to
        // zero from the dial.
        shown.<CircularSeekBar>findViewById(R.id.circularSeekBar).setProgress(0);
        assertEquals("1", text(shown, R.id.progress_tv));
        shown = click(shown, R.id.start_timer);
        assertTrue(shown instanceof DashBoardActivity);
        assertEquals("1", AppPrefs.getTimerValue(shown));

        shown = pin(click(dashboard, R.id.nav_timer_layout), "1234");
        // With a timer already set, the start button reads as resume and keeps the stored minute.
        assertEquals(AppConstants.RESUME_TIMER_LABEL, text(shown, R.id.start_timer));
        assertEquals("1", text(shown, R.id.progress_tv));
        shown = click(shown, R.id.start_timer);

        // Idling the main looper 61 seconds covers the one-minute timer, after which the PIN page
        // is brought to the front.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        shown = AppHost.settle(shown);
        assertTrue(shown instanceof EnterPINActivity);
        shown.onBackPressed();
        // Back press does not finish this PIN page, so the only way past the expired timer is the
        // correct PIN.
        assertFalse(shown.isFinishing());
        shown = pin(shown, "1234");
        assertTrue(shown instanceof TimerActivity);
        // Once the PIN is entered the timer page opens again, reset to its 15-minute default.
        assertEquals("15", text(shown, R.id.progress_tv));
        assertTrue(click(shown, R.id.stop_timer) instanceof DashBoardActivity);
    }
}
