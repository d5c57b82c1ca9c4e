/*
 * Drives the account screens end to end under Robolectric against the backend AppHost.setUp
 * prepares: sign-up, log-in routing, automatic re-login at launch, password reset, log-out, the
 * session-expired dialog, the drawer and the contact form. Each step clicks or types through the
 * testing helpers, which return the activity shown next, and then checks that activity, the error
 * text or toast, and what the shared UserSession holds. Fresh emails from newEmail keep accounts
 * apart between tests.
 */
package com.zallafen.insurance.android.agentapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.Ui.animate;
import static testing.Ui.click;
import static testing.Ui.text;
import static testing.Ui.type;
import static testing.Parent.account;
import static testing.Parent.dashboard;
import static testing.Parent.logIn;
import static testing.Parent.newEmail;
import static testing.Parent.signUp;
import static testing.Parent.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.constants.AppConstants;
import app.security.AppPrefs;
import app.security.PasswordCrypto;
import app.user.SharedPrefsUserSession;
import app.service.ApiService;
import app.user.UserSession;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.app.AgentApp;
import com.zallafen.insurance.common.request.ForgotPasswordRequest;
import com.zallafen.insurance.common.request.ServiceRequest;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private UserSession session;

    /**
     * The UserSession is a process-wide singleton, so it is logged out here so that each test
     * starts with no stored login.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        session = SharedPrefsUserSession.getInstance(RuntimeEnvironment.getApplication());
        session.logout();
    }

    @Test
    public void signUpRegistersStoresTheSessionAndOpensFirstProfileCreation() throws Exception {
        String email = newEmail();

        // A successful sign-up lands on name entry with the first-profile flag, stores the email
        // in the session and keeps the password encrypted in a form that decrypts back to the one
        // typed.
        Activity shown = signUp(email, "password1");

        assertTrue(shown instanceof CreateProfileForNameActivity);
        assertEquals(AppConstants.FIRST_PROFILE_CREATION_KEY, shown.getIntent().getStringExtra(AppConstants.FLAG_KEY));
        assertTrue(session.isLoggedIn());
        assertEquals(email, session.getUserName());
        assertEquals("password1", PasswordCrypto.decryptPassword(shown));
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() throws Exception {
        String email = newEmail();
        signUp(email, "password1");
        // Logging out first makes the second sign-up start from a logged-out state, like a
        // different person on the same device.
        session.logout();

        Activity shown = signUp(email, "password2");

        // A refused sign-up stays on the password page, shows the server's message as a toast and
        // stores no token.
        assertTrue(shown instanceof CreatePasswordActivity);
        assertEquals("An account with this email already exists.", ShadowToast.getTextOfLatestToast());
        assertNull(session.getToken());
    }

    @Test
    public void signUpPagesFlagWrongEntriesAndGoNoFurther() throws Exception {
        Activity shown = click(click(AppHost.launch(), R.id.skip_button), R.id.sign_up);
        // Next with an empty email stays on the page and marks the field selected, the screens'
        // error highlight.
        shown = click(shown, R.id.next_button);
        assertTrue(shown.findViewById(R.id.email_edit_text).isSelected());
        type(shown, R.id.email_edit_text, "not-an-email");
        shown = click(shown, R.id.next_button);
        assertEquals(shown.getString(R.string.email_is_invalid), text(shown, R.id.email_error));
        type(shown, R.id.email_edit_text, "parent@example.com");
        type(shown, R.id.reconfirm_email_edit_text, "other@example.com");
        shown = click(shown, R.id.next_button);
        assertEquals(shown.getString(R.string.emails_does_not_match), text(shown, R.id.reconfirm_email_error));
        assertTrue(shown instanceof CreateEmailActivity);

        type(shown, R.id.reconfirm_email_edit_text, "parent@example.com");
        shown = click(shown, R.id.next_button);
        type(shown, R.id.password_edit_text, "short");
        type(shown, R.id.reconform_password_edit_text, "short");
        // With the terms box unchecked, Create stays put and shows no password error, so the terms
        // are checked before the password.
        assertTrue(click(shown, R.id.create_button) instanceof CreatePasswordActivity);
        assertEquals("", text(shown, R.id.password_error_textview));
        shown.<CheckBox>findViewById(R.id.terms_checkbox).setChecked(true);
        shown = click(shown, R.id.create_button);
        // "short" has 5 characters and is refused; "password1", with 9, passes the length rule.
        assertEquals(shown.getString(R.string.use_at_lease_8_characters), text(shown, R.id.password_error_textview));
        type(shown, R.id.password_edit_text, "password1");
        type(shown, R.id.reconform_password_edit_text, "password2");
        shown = click(shown, R.id.create_button);
        assertEquals(shown.getString(R.string.passwords_does_not_match), text(shown, R.id.confirm_password_error_textview));
        assertTrue(shown instanceof CreatePasswordActivity);

        // Show removes the transformation method so the password is shown as plain text, and the
        // label changes to HIDE_LABEL.
        shown = click(shown, R.id.password_show_hide);
        assertNull(((EditText) shown.findViewById(R.id.password_edit_text)).getTransformationMethod());
        assertEquals(AppConstants.HIDE_LABEL, text(shown, R.id.password_show_hide));
    }

    @Test
    public void logInRoutesByProfilesAndPasscode() throws Exception {
        // The three accounts differ only in the arguments passed to account; they land on profile
        // creation, PIN entry and profile choice in turn.
        assertTrue(logIn(account(0, false), "password1") instanceof CreateProfileForNameActivity);
        assertTrue(logIn(account(1, true), "password1") instanceof EnterPINActivity);
        Activity shown = logIn(account(1, false), "password1");
        assertTrue(shown instanceof ChooseProfileActivity);
        // The grid's count is one above the number asserted, so it holds one cell besides the
        // profile.
        assertEquals(1, ((GridView) shown.findViewById(R.id.gridview)).getAdapter().getCount() - 1);
    }

    @Test
    public void logInFlagsEmptyFieldsAndAWrongPassword() throws Exception {
        Activity shown = start(AmazeLoginActivity.class);
        shown = click(shown, R.id.log_in_button);
        assertTrue(shown.findViewById(R.id.email_edit_text).isSelected());
        assertTrue(shown.findViewById(R.id.password_edit_text).isSelected());

        shown = logIn(account(0, false), "wrong-password");

        assertTrue(shown instanceof AmazeLoginActivity);
        // A wrong password stays on the log-in screen and shows the failure text in error_msg
        // rather than a toast.
        assertEquals(shown.getString(R.string.login_failure_message), text(shown, R.id.error_msg));
        shown = click(shown, R.id.password_show_hide);
        assertEquals("HIDE", text(shown, R.id.password_show_hide));
        assertTrue(click(shown, R.id.recover_password_tv) instanceof ForgotPasswordActivity);
    }

    @Test
    public void laterLaunchLogsInAgainWithTheStoredPassword() throws Exception {
        String email = newEmail();
        signUp(email, "password1");
        String firstToken = session.getToken();

        // Launching while logged in logs in again with the stored password and gets a new token;
        // with no profiles the account lands on name entry.
        Activity shown = AppHost.launch();

        assertTrue(shown instanceof CreateProfileForNameActivity);
        assertTrue(session.isLoggedIn());
        assertTrue(!firstToken.equals(session.getToken()));
    }

    @Test
    public void failedReLoginClearsTheSessionAndShowsWelcome() throws Exception {
        String email = newEmail();
        signUp(email, "password1");
        // The password is changed through the api alone, behind the app's back, so the app's
        // stored password no longer works.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        ApiService api = new ApiService();
        ForgotPasswordRequest reset = new ForgotPasswordRequest();
        reset.setEmail(email);
        api.forgotPassword(reset, any);
        reset.setResetCode(AppHost.setUp().resetCode(email));
        api.validateVerificationCode(reset, any);
        reset.setNewPassword("password2");
        api.changePassword(reset, any);

        // The re-login at launch fails, so the session is cleared and the welcome screen shows.
        Activity shown = AppHost.launch();

        assertTrue(shown instanceof WelcomeActivity);
        assertTrue(!session.isLoggedIn());
    }

    /**
     * The four one-digit boxes of the reset-code page, in order.
     */
    private static final int[] DIGITS = {R.id.edit_text1, R.id.edit_text2, R.id.edit_text3, R.id.edit_text4};

    /**
     * Types one character into each box, so the code needs at least four characters; the helper
     * then returns the activity shown once the screen has reacted.
     */
    private static Activity enterCode(Activity shown, String code) throws Exception {
        for (int i = 0; i < 4; i++) {
            type(shown, DIGITS[i], code.substring(i, i + 1));
        }
        return AppHost.settle(shown);
    }

    @Test
    public void resetPasswordWithTheEmailedCodeReplacesTheOldPassword() throws Exception {
        String email = account(0, false);
        Activity shown = click(start(AmazeLoginActivity.class), R.id.recover_password_tv);
        type(shown, R.id.email_edit_text, newEmail());
        shown = click(shown, R.id.next_button);
        assertEquals("No account is registered with this email.", text(shown, R.id.email_error_msg));
        type(shown, R.id.email_edit_text, email);
        shown = click(shown, R.id.next_button);
        assertTrue(shown instanceof ResetCodeActivity);
        // The code is read from AppHost after the resend, so the test holds the code current at
        // that point.
        shown = click(shown, R.id.resend_link);
        String code = AppHost.setUp().resetCode(email);
        // A wrong code that surely differs from the real one: "0000", or "1111" when the real code
        // is "0000".
        shown = enterCode(shown, code.equals("0000") ? "1111" : "0000");
        assertEquals("The reset code is not valid.", ShadowToast.getTextOfLatestToast());
        for (int id : DIGITS) {
            type(shown, id, "");
        }
        type(shown, DIGITS[0], "9");
        shown = enterCode(shown, code);
        assertTrue(shown instanceof ChangePasswordActivity);
        shown = click(shown, R.id.password_show_hide);
        assertNull(((EditText) shown.findViewById(R.id.password_edit_text)).getTransformationMethod());
        assertEquals(AppConstants.HIDE_LABEL, text(shown, R.id.password_show_hide));
        type(shown, R.id.password_edit_text, "newpassword");
        type(shown, R.id.reconform_password_edit_text, "newpassword");
        shown = click(shown, R.id.submit_button);
        assertTrue(shown instanceof AmazeLoginActivity);

        // After the reset the old password fails and the new one reaches the profile-creation
        // screen.
        assertEquals(shown.getString(R.string.login_failure_message), text(logIn(email, "password1"), R.id.error_msg));
        assertTrue(logIn(email, "newpassword") instanceof CreateProfileForNameActivity);
    }

    @Test
    public void logOutFromTheDrawerEndsTheSessionOnBothSides() throws Exception {
        Activity shown = dashboard();
        assertTrue(shown instanceof DashBoardActivity);
        String email = session.getUserName();
        String token = session.getToken();
        // The hamburger opens the drawer from the end side; animate runs the slide so isDrawerOpen
        // reads true.
        shown = click(shown, R.id.hamburger_icon);
        animate(shown);
        assertTrue(((DrawerLayout) shown.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));

        shown = click(shown, R.id.nav_logout);

        assertTrue(shown instanceof LoginOrSignUpActivity);
        assertTrue(!session.isLoggedIn());
        ApiService api = new ApiService();
        // The old token is refused with "401", proving the drawer's log-out also ended the session
        // on the server.
        api.createUserSession(email, null, token);
        try {
            api.logout(new ServiceRequest(), shown);
            assertTrue("the old token was accepted", false);
        } catch (Exception e) {
            assertEquals("401", e.getMessage());
        }

        // A new sign-up works straight from the screen log-out leads to, through name entry to the
        // age page.
        shown = signUp(shown, newEmail(), "password1");
        type(shown, R.id.name_edit_text, "Ada");
        shown = click(shown, R.id.next_button);
        assertTrue(shown instanceof CreateProfileForAgeActivity);
        ViewGroup page = shown.findViewById(R.id.contraint_layout);
        // The age page's last child is a CheckBox.
        assertTrue(page.getChildAt(page.getChildCount() - 1) instanceof CheckBox);
    }

    @Test
    public void refusedTokenShowsSessionExpiredAndOkOpensLogIn() throws Exception {
        Activity shown = dashboard();
        ApiService api = new ApiService();
        // Logging the token out directly makes the server refuse the token the app still holds.
        api.createUserSession(session.getUserName(), null, session.getToken());
        api.logout(new ServiceRequest(), shown);

        // Opening the favourites tab makes a call with the refused token.
        shown = click(shown, R.id.footer_favourite);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shown.getString(R.string.session_time_out), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the OK button's work run before the test checks where it
        // led.
        ShadowLooper.idleMainLooper();
        assertTrue(AppHost.settle(shown) instanceof AmazeLoginActivity);
        assertTrue(!session.isLoggedIn());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        Activity dashboard = dashboard();
        assertEquals("Legal v1.0", text(dashboard, R.id.app_version));
        dashboard = click(dashboard, R.id.hamburger_icon);
        animate(dashboard);
        click(dashboard, R.id.nav_close_icon);
        animate(dashboard);
        assertTrue(!((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));

        assertTrue(click(dashboard, R.id.nav_home_layout) instanceof DashBoardActivity);
        assertTrue(click(dashboard, R.id.nav_setting_layout) instanceof ProfileSettingsActivity);
        click(dashboard, R.id.nav_timer_layout);
        // Without a passcode on the account, the timer row shows a toast and opens nothing.
        assertEquals(dashboard.getString(R.string.pin_not_enabled), ShadowToast.getTextOfLatestToast());

        ((AgentApp) dashboard.getApplication()).getUserInfo().setPasscodeExists(true);
        // With the passcode flag set on the in-memory user info, the settings and timer rows open
        // a screen that carries their key in the "FROM" extra.
        Activity shown = click(dashboard, R.id.nav_setting_layout);
        assertEquals(AppConstants.SIDE_MENU_SETTINGS_KEY, shown.getIntent().getStringExtra("FROM"));
        shown = click(dashboard, R.id.nav_timer_layout);
        assertEquals(AppConstants.SIDE_MENU_TIMER_KEY, shown.getIntent().getStringExtra("FROM"));
        // With the timer turned off in settings, the timer row shows a toast even though a
        // passcode exists.
        AppPrefs.setBooleanSetting(AppPrefs.timerEnable, false, dashboard);
        click(dashboard, R.id.nav_timer_layout);
        assertEquals(dashboard.getString(R.string.time_not_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactUsHandsAWrittenMessageToAnEmailApp() throws Exception {
        Activity shown = click(dashboard(), R.id.nav_contact_us_layout);
        assertTrue(shown instanceof ContactUsActivity);
        // AppHost.leftApp records an intent that leaves the app; clearing it lets the
        // empty-message case prove nothing was sent.
        AppHost.leftApp = null;
        click(shown, R.id.send_button);
        assertEquals(shown.getString(R.string.please_provide_message), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.leftApp);

        type(shown, R.id.message_textbox, "More animal videos, please");
        click(shown, R.id.send_button);

        // The recorded intent carries the email intent under EXTRA_INTENT, as a chooser does, and
        // the typed message is its text.
        Intent email = AppHost.leftApp.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("More animal videos, please", email.getStringExtra(Intent.EXTRA_TEXT));
        // After handing the message off, the contact screen finishes.
        assertTrue(shown.isFinishing());
    }
}
