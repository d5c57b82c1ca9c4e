/*
 * Walks a fresh install of the app from its first launch through the welcome carousel under
 * Robolectric. The tests check that launch data is fetched, that a failed launch call ends in an
 * error dialog that closes the splash screen, and that finishing or skipping the carousel records
 * onboarding as done and opens the account choice. Every test begins from AppHost.setUp and a
 * logged-out session. Each step clicks a view and then takes whatever activity AppHost.settle
 * reports as in front, so the current screen is reassigned after every action.
 */
package com.zallafen.insurance.android.agentapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.constants.AppConstants;
import app.security.AppPrefs;
import app.user.SharedPrefsUserSession;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.app.AgentApp;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndOnboardingTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // Logging out makes each test start with no session, whatever an earlier test in the same
        // run left behind.
        SharedPrefsUserSession.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    private static String title(Activity welcome) {
        return ((TextView) welcome.findViewById(R.id.welcome_screen_title)).getText().toString();
    }

    private static Activity click(Activity shown, int id) throws Exception {
        shown.findViewById(id).performClick();
        // settle returns the activity in front once the click's work has run, which may be a new
        // screen or the same one, so callers must use the returned value.
        return AppHost.settle(shown);
    }

    private static boolean onboardingDone(Activity activity) {
        // The stored flag defaults to true when the key is absent, so a fresh install counts as
        // not done; onboarding reads as done only after the key has been written as false.
        return !activity.getSharedPreferences("firstLaunch", 0).getBoolean(AppConstants.IS_FIRST_RUN_KEY, true);
    }

    @Test
    public void freshInstallFetchesLaunchDataAndShowsWelcome() throws Exception {
        Activity shown = AppHost.launch();

        assertTrue(shown instanceof WelcomeActivity);
        // A fresh launch has already loaded the three age groups into the application object
        // before the welcome screen appears.
        assertEquals(3, ((AgentApp) shown.getApplication()).getAgeGroups().size());
        assertTrue(AppPrefs.getTermsConditions(shown).length() > 0);
        assertEquals("Welcome", title(shown));
    }

    @Test
    public void failedLaunchCallShowsTheErrorDialog() throws Exception {
        // The current default factory is saved here and replaced by the platform default only for
        // the launch; with that factory the launch call fails, which is the failure this test
        // needs.
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        Activity shown;
        try {
            shown = AppHost.launch();
        } finally {
            // Restoring in finally puts the saved factory back for later tests in the same JVM,
            // even if the launch throws.
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        }

        assertTrue(shown instanceof SplashScreen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shown.getString(R.string.insecure_connection), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the dialog button's work, after which the splash screen is
        // expected to be finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void onboardingStepsThroughFiveScreensThenSignUpOpensTheAccountChoice() throws Exception {
        Activity shown = AppHost.launch();
        // The first carousel screen hides the back arrow.
        assertEquals(View.GONE, shown.findViewById(R.id.back_arrow).getVisibility());
        // Four next clicks move from the first screen to the fifth, and each new title is checked
        // in order.
        for (String next : new String[]{"Kids Profiles", "Additional Security", "Playlist and Favorites", "Timer"}) {
            shown = click(shown, R.id.next_button);
            assertEquals(next, title(shown));
        }
        // On the fifth screen the skip/next row is hidden, so the only ways forward are back and
        // sign-up.
        assertEquals(View.GONE, shown.findViewById(R.id.skip_or_next_layout).getVisibility());
        shown = click(shown, R.id.back_arrow);
        assertEquals("Playlist and Favorites", title(shown));
        // Going back to the fourth screen hides the sign-up button, and next then returns to the
        // fifth; reaching the last screen alone does not mark onboarding done.
        assertEquals(View.GONE, shown.findViewById(R.id.sign_up_for_free_layout).getVisibility());
        shown = click(shown, R.id.next_button);
        assertFalse(onboardingDone(shown));

        shown = click(shown, R.id.sign_up_for_free_btn);

        assertTrue(shown instanceof LoginOrSignUpActivity);
        assertTrue(onboardingDone(shown));
        // Both buttons are clicked on the same account-choice screen, so each one is checked from
        // the same starting point.
        assertTrue(click(shown, R.id.sign_up) instanceof CreateEmailActivity);
        assertTrue(click(shown, R.id.login_btn) instanceof AmazeLoginActivity);
    }

    @Test
    public void skipMarksOnboardingDoneAndOpensTheAccountChoice() throws Exception {
        // Skip is pressed on the very first screen, bypassing the other four.
        Activity shown = click(AppHost.launch(), R.id.skip_button);

        assertTrue(shown instanceof LoginOrSignUpActivity);
        assertTrue(onboardingDone(shown));
    }
}
