/*
 * Acts as the common parent of the app's screens. onCreate loads the user session and the tablet
 * flag, and subclasses then call the protected helpers to wire the footer and side drawer and to
 * show toasts, alerts and a progress dialog. Logout and favorite changes run as AsyncTasks that
 * open an ApiService session from the stored credentials. A logout result leads either to a fresh
 * login task or to a message, and an exception whose message is "401" leads to the session-expired
 * dialog. Play in-app updates start with request code 500, and a result other than OK comes back
 * to onActivityResult. Favorite state is cached in AgentApp's video summaries, which collectVideos
 * flattens for toggling and syncing.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amazeforkids.R;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.zallafen.insurance.android.agentapp.app.AgentApp;
import com.zallafen.insurance.android.agentapp.components.TimerService;
import com.zallafen.insurance.common.data.UserInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.data.VideoSummary;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.ServiceResponse;

import app.constants.AppConstants;
import app.service.ApiService;
import app.user.SharedPrefsUserSession;
import app.user.UserSession;
import app.security.AppPrefs;
import app.security.AppUtils;
import app.security.Logger;

import app.util.MessageUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class AgentBaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the shared-preferences singleton. The logout and favorite tasks read
     * the user name, password and token from it, so a subclass must call super.onCreate before it
     * uses them.
     */
    protected UserSession session;
    /**
     * Built lazily on the first showProgress call and reused after that. dismissProgress only
     * hides it and never sets it back to null.
     */
    protected ProgressDialog progressDialog;
    /**
     * Read by drawerListener as a color resource id, not as an ARGB value, when the drawer settles
     * while open.
     */
    protected int originalStatusBarColor;
    /**
     * Non-null only after setupDrawer has run. onBackPressed checks it for null, but openDrawer,
     * closeDrawer and drawerListener use it without a check.
     */
    protected DrawerLayout drawerLayout;
    protected boolean isTablet = false;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SharedPrefsUserSession.getInstance(getApplicationContext());
        // Read from a boolean resource, so its value follows the resource qualifiers that match
        // the current device configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }
    /**
     * Only resumes an immediate update that is already in progress. An update that is available
     * but not yet started is not launched from here.
     */
    private void checkUpdateRequired(AppUpdateManager manager, AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startUpdateFlow(manager, info);
        }
    }
    /**
     * This is the re-check reached after a declined update. UPDATE_AVAILABLE starts the flow only
     * when an immediate update is allowed. DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS starts it
     * unconditionally. Every other value does nothing.
     */
    private void checkFlexibleUpdateState(AppUpdateManager manager, AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateFlow(manager, info);
            }
        } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startUpdateFlow(manager, info);
        }
    }
    private void startUpdateFlow(AppUpdateManager manager, AppUpdateInfo info) {
        try {
            // Request code 500 routes the result of the flow to onActivityResult. Any exception
            // from the Play library is swallowed, so a failed start shows the user nothing.
            manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, 500);
        } catch (Exception e) {}
    }
    /**
     * Backs showShortToast and showLongToast. It must run on the UI thread, because Toast needs a
     * looper.
     */
    private void showToast(String msg, int length) {
        Toast.makeText(this, msg, length).show();
    }
    protected void showShortToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }
    protected void showLongToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }
    protected void checkImmediateUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        // Creates a new AppUpdateManager on each call. Only a successful info lookup is handled,
        // and a failed lookup does nothing.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> checkUpdateRequired(appUpdateManager, info));
    }
    /**
     * Positions 1 to 5 select home, for-you, favourites, playlists and recently played, and only
     * that item is recolored. Any other value recolors nothing but still wires every footer click.
     * Every id must exist in the current layout. A missing view raises an exception, which is
     * logged, and any listener not yet set stays unset.
     */
    protected void highlightFooter(int position) {
        try {
            LinearLayout homeFooter = findViewById(R.id.footer_home);
            LinearLayout favouriteFooter = findViewById(R.id.footer_favourite);
            LinearLayout playlistFooter = findViewById(R.id.footer_playlist);
            LinearLayout forYouFooter = findViewById(R.id.footer_foryou);
            LinearLayout recentlyPlayedFooter = findViewById(R.id.footer_recently_played);
            if (position == 1) {
                ImageView homeIcon = findViewById(R.id.footer_home_icon);
                homeIcon.setImageResource(R.drawable.icon_home_blue);
                TextView homeText = findViewById(R.id.footer_home_icon_tv);
                homeText.setTextColor(Color.parseColor("#5982ea"));
            } else if (position == 2) {
                ImageView forYouIcon = findViewById(R.id.footer_foryou_icon);
                forYouIcon.setImageResource(R.drawable.icon_foryou_blue);
                TextView forYouText = findViewById(R.id.footer_foryou_icon_tv);
                forYouText.setTextColor(Color.parseColor("#5982ea"));
            } else if (position == 3) {
                ImageView favoriteIcon = findViewById(R.id.footer_favourite_icon);
                favoriteIcon.setImageResource(R.drawable.icon_favourite_blue);
                TextView favoriteText = findViewById(R.id.footer_favourite_icon_tv);
                favoriteText.setTextColor(Color.parseColor("#5982ea"));
            } else if (position == 4) {
                ImageView playlistIcon = findViewById(R.id.footer_playlist_icon);
                playlistIcon.setImageResource(R.drawable.icon_playlist_blue);
                TextView playlistText = findViewById(R.id.footer_playlist_icon_tv);
                playlistText.setTextColor(Color.parseColor("#5982ea"));
            } else if (position == 5) {
                ImageView replayIcon = findViewById(R.id.footer_recently_played_icon);
                replayIcon.setImageResource(R.drawable.icon_replay_blue);
                TextView replayText = findViewById(R.id.footer_recently_played_icon_tv);
                replayText.setTextColor(Color.parseColor("#5982ea"));
            }
            // The click listeners are attached on every call, whatever the position, so the footer
            // is live even when nothing is highlighted.
            homeFooter.setOnClickListener(v -> {
                openDashboard(v);
            });
            favouriteFooter.setOnClickListener(v -> {
                openFavourites(v);
            });
            playlistFooter.setOnClickListener(v -> {
                openAllPlaylists(v);
            });
            forYouFooter.setOnClickListener(v -> {
                openThemedPlaylists(v);
            });
            recentlyPlayedFooter.setOnClickListener(v -> {
                openRecentVideos(v);
            });
        } catch (Exception e) {
            Logger.logError("BaseActivity",e.getMessage());
        }
    }
    private void openDashboard(View v) {
        Intent toOpen = new Intent(this, DashBoardActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back a dashboard already in the back stack and finishes
        // the activities above it, instead of stacking another copy.
        toOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toOpen);
    }
    private void openFavourites(View v) {
        Intent toOpen = new Intent(this, FavoriteVideosActivity.class);
        // Favourites and recently played both open FavoriteVideosActivity. The two intents differ
        // only in the FLAG_KEY value: "favourite" here and "isRecentVideos" in openRecentVideos.
        toOpen.putExtra(AppConstants.FLAG_KEY, "favourite");
        toOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toOpen);
    }
    private void openAllPlaylists(View v) {
        Intent toOpen = new Intent(this, AllPlayListsActivity.class);
        toOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toOpen);
    }
    private void openThemedPlaylists(View v) {
        Intent toOpen = new Intent(this, ThemedPlaylistActivity.class);
        toOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toOpen);
    }
    private void openRecentVideos(View v) {
        Intent toOpen = new Intent(this, FavoriteVideosActivity.class);
        toOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toOpen.putExtra(AppConstants.FLAG_KEY, "isRecentVideos");
        startActivity(toOpen);
    }
    protected void showAlert(String title, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // The dialog can't be cancelled by back or outside taps, so OK is the only way to close
        // it, and OK only closes it.
        alertBuilder.setCancelable(false).setTitle(title).setMessage(message).setPositiveButton("OK", (dialog, which) -> {
            dialog.cancel();
        });
        AlertDialog infoAlert = alertBuilder.create();
        infoAlert.show();
    }
    /**
     * Wires the hamburger icon, each side-menu row and the close icon, and adds drawerListener. It
     * then shows the package versionName after the "Legal v" prefix. Call it after setContentView,
     * with a layout that holds all these ids. A missing view, or a NameNotFoundException from
     * getPackageInfo, is logged and ends the wiring at that point.
     */
    protected void setupDrawer() {
        try {
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.addDrawerListener(drawerListener);
            ImageView hamburgerIcon = findViewById(R.id.hamburger_icon);
            hamburgerIcon.setOnClickListener(v -> {
                openDrawer(v);
            });
            LinearLayout home = findViewById(R.id.nav_home_layout);
            home.setOnClickListener(v -> {
                openHome(v);
            });
            LinearLayout timer = findViewById(R.id.nav_timer_layout);
            timer.setOnClickListener(v -> {
                openTimer(v);
            });
            LinearLayout settings = findViewById(R.id.nav_setting_layout);
            settings.setOnClickListener(v -> {
                openSettings(v);
            });
            LinearLayout contactUs = findViewById(R.id.nav_contact_us_layout);
            contactUs.setOnClickListener(v -> {
                openContactUs(v);
            });
            LinearLayout logout = findViewById(R.id.nav_logout);
            logout.setOnClickListener(v -> {
                logout(v);
            });
            ImageView closeIcon = findViewById(R.id.nav_close_icon);
            closeIcon.setOnClickListener(v -> {
                closeDrawer(v);
            });
            TextView versionText = findViewById(R.id.app_version);
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("Legal v" + version);
        } catch (Exception e) {
            Logger.logError("BaseActivity",e.getMessage());
        }
    }
    private void openDrawer(View v) {
        // The menu sits on the END edge, which is the right side in left-to-right layouts.
        // closeDrawer and onBackPressed use the same edge.
        drawerLayout.openDrawer(Gravity.END);
    }
    private void closeDrawer(View v) {
        drawerLayout.closeDrawer(Gravity.END);
    }
    private void openHome(View v) {
        Intent toOpen = new Intent(this, DashBoardActivity.class);
        toOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toOpen);
    }
    /**
     * Has two gates: the user must have a passcode, and the timer setting must be on. Only then
     * does the PIN screen open, with FROM set to the timer key. Missing user info counts as having
     * no passcode.
     */
    private void openTimer(View v) {
        UserInfo userInfo = getAgentApp().getUserInfo();
        if (userInfo != null && userInfo.isPasscodeExists()) {
            if(AppPrefs.isSettingEnabled(AppPrefs.timerEnable,this)) {
                Intent toOpen = new Intent(this, EnterPINActivity.class);
                toOpen.putExtra("FROM", AppConstants.SIDE_MENU_TIMER_KEY);
                startActivity(toOpen);
            }else{
                Toast.makeText(this,getString(R.string.time_not_enabled),Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this,getString(R.string.pin_not_enabled),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * With a passcode, settings open through the PIN screen tagged with the settings key. Without
     * one, or with no user info, the profile settings screen opens directly.
     */
    private void openSettings(View v) {
        UserInfo userInfo = getAgentApp().getUserInfo();
        if (userInfo != null && userInfo.isPasscodeExists) {
            Intent toOpen = new Intent(this, EnterPINActivity.class);
            toOpen.putExtra("FROM", AppConstants.SIDE_MENU_SETTINGS_KEY);
            startActivity(toOpen);
        } else {
            Intent toOpen = new Intent(this, ProfileSettingsActivity.class);
            startActivity(toOpen);
        }
    }
    private void openContactUs(View v) {
        Intent toOpen = new Intent(this, ContactUsActivity.class);
        toOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toOpen);
    }
    private void logout(View v) {
        // The network check happens before any progress dialog or task is created. When offline,
        // only a toast is shown.
        if (isNetworkAvailable()) {
            new LogoutTask().execute();
        } else {
            showLongToast(getString(R.string.network_not_available));
        }
    }
    protected void goToDashboard() {
        Intent toOpen = new Intent(this, DashBoardActivity.class);
        toOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toOpen);
    }
    /**
     * Scales by the display density and truncates toward zero. For example, 10 dp at density 2.0
     * gives 20 px, and 3 dp at density 1.5 gives 4.5, which becomes 4.
     */
    protected int dpToPx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
    /**
     * params[0] must be a Boolean add-or-remove flag and params[1] a String video id, matching the
     * call in updateFavorite. The task has no pre or post step, so it shows no progress and no
     * result to the user.
     */
    protected class FavoriteTask extends AsyncTask<Object, Void, Void> {
        protected Void doInBackground(Object... params) {
            boolean addToFavorite = (Boolean) params[0];
            String videoId = (String) params[1];
            ApiService apiService = new ApiService();
            try {
                apiService.createUserSession(session.getUserName(), session.getPassword(),
                        session.getToken());
                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(AgentBaseActivity.this, request);
                UserProfileInfo userProfileInfo = getAgentApp().getActiveProfile();
                // With no active profile, the request is sent with profile id 0.
                int profileId = 0;
                if (userProfileInfo != null) {
                    profileId = userProfileInfo.getProfileId();
                }
                ServiceResponse response;
                if (addToFavorite) {
                    response = apiService.addVideoToFavorites(request, profileId, videoId, AgentBaseActivity.this);
                } else {
                    response = apiService.removeVideoFromFavorites(request, profileId, videoId,
                            AgentBaseActivity.this);
                }
                // The local cache changes only after the server reports success. A null or failed
                // response, or any exception, leaves the cached flags unchanged, and exceptions
                // are only logged.
                if (response != null && response.isSuccess()) {
                    if (getAgentApp().getVideoSummaries() != null) {
                        toggleFavoriteInList(videoId);
                    }

                    // The whole summaries list is written to prefs, so the toggled flag survives a
                    // restart.
                    AppPrefs.saveVideoSummaries(getAgentApp().getVideoSummaries(), AgentBaseActivity.this);

                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return null;
        }
    }
    /**
     * doInBackground returns either the ServiceResponse or the exception it caught. onPostExecute
     * then picks its branch by runtime type, on the UI thread.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Object> {
        protected void onPreExecute() {
            showProgress(Gravity.CENTER);
        }
        protected Object doInBackground(Void... params) {
            ApiService apiService = new ApiService();
            Object responseObj = null;
            try {
                apiService.createUserSession(session.getUserName(), session.getPassword(),
                        session.getToken());
                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(getApplicationContext(), request);
                responseObj = apiService.logout(request, AgentBaseActivity.this);

            } catch (Exception ex) {
                responseObj = ex;
            }
            return responseObj;
        }
        /**
         * The progress dialog is dismissed before any branch runs. A successful response clears
         * the stored session, stops the timer service and starts the login-or-signup screen in a
         * new, cleared task. A failed response shows its error message if that message isn't
         * blank, or a generic error otherwise. A SocketTimeoutException gives the bad-network
         * toast. An exception whose message is exactly "401" opens the session-expired dialog.
         */
        protected void onPostExecute(Object responseObj) {
            dismissProgress();
            if (responseObj != null) {
                if (responseObj instanceof ServiceResponse) {
                    ServiceResponse serviceResponse = (ServiceResponse) responseObj;
                    if (serviceResponse.isSuccess()) {
                        clearSession();
                        stopTimer();
                        Intent toOpen = new Intent(AgentBaseActivity.this, LoginOrSignUpActivity.class);
                        toOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toOpen);
                    } else if (serviceResponse.getErrorMessage() != null &&
                            serviceResponse.getErrorMessage().trim().length() > 0) {
                        showLongToast(serviceResponse.getErrorMessage());
                    } else {
                        showLongToast(getString(R.string.an_error_occur));
                    }
                } else if (responseObj instanceof SocketTimeoutException) {
                    showShortToast(getString(R.string.bad_network));
                } else if (responseObj instanceof Exception) {
                    Exception ex = (Exception) responseObj;
                    if (ex.getMessage() != null && ex.getMessage().equals("401")) {
                        showSessionExpired();
                    } else {
                        showLongToast(getString(R.string.an_error_occur));
                    }
                } else {
                    showLongToast(getString(R.string.an_error_occur));
                }
            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from background code such as a task's worker
     * thread.
     */
    protected void showSessionExpired() {
        runOnUiThread(() -> showSessionTimeoutDialog());
    }

    private void showSessionTimeoutDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // The dialog can't be cancelled, so pressing OK, which clears the session and leads to
        // login, is the only way out.
        alertBuilder.setMessage(getString(R.string.session_time_out))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutAndGoToLogin(dialog, which));
        AlertDialog infoAlert = alertBuilder.create();
        infoAlert.show();
    }

    /**
     * Clears the session only on the device, without calling the server. Unlike a successful
     * logout, it opens AmazeLoginActivity, again with NEW_TASK and CLEAR_TASK, so the back stack
     * is emptied.
     */
    private void logoutAndGoToLogin(DialogInterface dialog, int which) {
        clearSession();
        stopTimer();
        Intent toOpen = new Intent(this, AmazeLoginActivity.class);
        toOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(toOpen);
    }
    /**
     * color is a resource id resolved through ContextCompat. The window must not be translucent
     * and must draw system bar backgrounds, or setStatusBarColor has no effect. A failure, such as
     * an invalid id, is logged and leaves the bar unchanged.
     */
    protected void setStatusBarColorRes(Activity activity, int color) {
        try {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, color));
        } catch (Exception e) {
            Logger.logError("BaseActivity",e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Stops the service only if it is found running, but always stores "0" as the timer value.
     */
    public void stopTimer() {
        if (isServiceRunning(TimerService.class)) {
            Intent timerService = new Intent(this, TimerService.class);
            stopService(timerService);
        }
        AppPrefs.saveTimerValue("0",this);
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name among the services that getRunningServices
        // reports, and returns at the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the first two entries as hex color strings and adds a missing leading #, so "5982ea"
     * becomes "#5982ea". Entry 0 is drawn at the top edge and entry 1 at the bottom, because the
     * orientation is TOP_BOTTOM. The result is null when either entry is null or fails
     * MessageUtils.isNotEmpty, when the list is null or has fewer than two entries, or when
     * parsing fails.
     */
    protected GradientDrawable createGradientBackground(ArrayList<String> colors) {
        GradientDrawable shapeDrawable = null;
        try {
            String bottomColor = colors.get(0);
            String topColor = colors.get(1);
            if (bottomColor != null) {
                bottomColor = bottomColor.trim();
            }
            if (topColor != null) {
                topColor = topColor.trim();
            }
            if (MessageUtils.isNotEmpty(bottomColor) && MessageUtils.isNotEmpty(topColor)) {
                if (!bottomColor.startsWith("#")) {
                    bottomColor = "#" + bottomColor;
                }
                if (!topColor.startsWith("#")) {
                    topColor = "#" + topColor;
                }
                // The status bar takes entry 0's color before the drawable is built. If parsing
                // entry 1 then throws, the bar has already changed even though null is returned.
                setStatusBarColorFromHex(bottomColor);
                shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.parseColor(bottomColor), Color.parseColor(topColor.trim())});
                shapeDrawable.setCornerRadius(0);
            }
        } catch (Exception ex) {
            Log.v("BaseActivity", ex.getMessage() != null ? ex.getMessage() : "");
        }
        return shapeDrawable;
    }
    public AgentApp getAgentApp() {
        // The cast holds only while the manifest's application class is AgentApp. Otherwise it
        // throws ClassCastException.
        return (AgentApp) getApplication();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts a network that is still connecting as available.
        return cm != null && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    protected void checkFlexibleUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        // Reached from the update-declined dialog. If the user declines again, startUpdateFlow
        // returns to onActivityResult, which shows the dialog again.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> checkFlexibleUpdateState(appUpdateManager, info));
    }
    /**
     * gravity takes effect only on the first call, because the dialog is built once. Later calls
     * show the same dialog in its original position. The keyboard is hidden first so it doesn't
     * cover the dialog.
     */
    public void showProgress(int gravity) {
        hideKeyboard();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this,R.style.MyProgressDailogStyle);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setGravity(gravity);
            }
        }
        progressDialog.show();
    }
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    public void showKeyboard(EditText editText) {
        // The field must have focus first, or showSoftInput has nothing to attach the keyboard to.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
    /**
     * Clears the session object and its token, then the stored prefs session and playback options.
     * It doesn't stop the timer, so callers that log out also call stopTimer.
     */
    public void clearSession() {
        session.logout();
        session.clearToken();
        AppPrefs.clearSession(this);
        AppPrefs.resetPlaybackOptions(this);
    }
    public void dismissProgress() {
        // Does nothing if the dialog was never built or is already hidden, so onPostExecute and
        // onDestroy can both call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * fav true adds the video and false removes it. The cached flag is flipped only after the
     * server reports success, so the UI must not rely on it right away.
     */
    public void updateFavorite(boolean fav, String videoId) {
        if (isNetworkAvailable()) {
            new FavoriteTask().execute(fav, videoId);
        } else {
            showLongToast(getString(R.string.network_not_available));
        }
    }
    /**
     * Flips the flag on every flattened entry whose id matches videoId ignoring case, so each copy
     * of a video in different groups changes. Entries with a null id are skipped.
     */
    protected void toggleFavoriteInList(String videoId) {
        try {
            ArrayList<VideoSummary> videos = new ArrayList<VideoSummary>();
            if (getAgentApp().getVideoSummaries() != null) {
                collectVideos(getAgentApp().getVideoSummaries(), videos);
            }
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getVideosId() != null &&
                        videos.get(i).getVideosId().equalsIgnoreCase(videoId)) {
                    videos.get(i).setFavoriteVideo(!videos.get(i).isFavoriteVideo());
                }
            }
        } catch (Exception ex) {
            Log.e("BaseActivity", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }

    // Flattens nested video groups into a single list of leaf videos.
    private void collectVideos(ArrayList<VideoSummary> videoSummaries, ArrayList<VideoSummary> allVideos) {
        try {
            for (int i = 0; i < videoSummaries.size(); i++) {
                // An entry with a non-null getVideos() is treated as a group, even if that list is
                // empty. Its children are recursed into and the group itself is never added. Only
                // entries with null getVideos() reach the output. Because the list is filled in
                // place, recursion appends children in depth-first order.
                if (videoSummaries.get(i).getVideos() != null) {
                    collectVideos(videoSummaries.get(i).getVideos(), allVideos);
                } else {
                    allVideos.add(videoSummaries.get(i));
                }
            }
        } catch (Exception ex) {
            Log.e("BaseActivity", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }


    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it. The activity finishes only on the next
        // press.
        if(drawerLayout !=  null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only state changes are acted on. On STATE_SETTLING the bar switches between
     * statusbar_color_bule and originalStatusBarColor, depending on the isDrawerOpen(Gravity.END) result at
     * that moment. originalStatusBarColor goes through setStatusBarColorRes, so it must hold a
     * color resource id. Left at 0, the lookup throws and is only logged.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == DrawerLayout.STATE_SETTLING) {
                 // If the drawer isn't marked open yet, the movement is treated as opening and the
                 // menu color is applied. Otherwise the saved color is put back.
                 if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                        setStatusBarColorRes(AgentBaseActivity.this, R.color.statusbar_color_bule);
                    } else {
                        setStatusBarColorRes(AgentBaseActivity.this, originalStatusBarColor);
                    }
                }
        }
    };
    /**
     * Has no try block, so a malformed hex string makes Color.parseColor throw to the caller.
     * createGradientBackground catches it.
     */
    protected void setStatusBarColorFromHex(String hexColor) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(hexColor));
    }
    /**
     * Copies favorite flags from the cached summaries onto items in targetList that have the same
     * id, ignoring case. Items with no match keep their flag. If the cache is null, collectVideos
     * logs and returns an empty list, so targetList is left unchanged.
     */
    protected void syncFavoriteFlags(ArrayList<VideoSummary> targetList) {
        try {
            ArrayList<VideoSummary> allVideos = new ArrayList<>();
            collectVideos(getAgentApp().getVideoSummaries(), allVideos);
            if (targetList != null) {
                for (VideoSummary sourceVideo : allVideos) {
                    for (VideoSummary targetVideo : targetList) {
                        // Compares every cached video with every target item. If a target matches
                        // several cached entries, the last one in flattened order sets the flag.
                        if (sourceVideo.getVideosId() != null && targetVideo.getVideosId() != null && sourceVideo.getVideosId().equalsIgnoreCase(targetVideo.getVideosId())) {
                            targetVideo.setFavoriteVideo(sourceVideo.isFavoriteVideo());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("BaseActivity", ex.getMessage() != null ? ex.getMessage() : "");
        }

    }

    protected void openChooseProfile() {
        Intent toOpen = new Intent(this, ChooseProfileActivity.class);
        // The FROM extra tells ChooseProfileActivity that the dashboard profile icon opened it.
        toOpen.putExtra("FROM", AppConstants.DASHBOARD_PROFILE_ICON_DESCRIPTION);
        startActivity(toOpen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 500 is the request code that startUpdateFlow passes to the Play update flow.
        if (requestCode == 500) {
            // Any result other than RESULT_OK, including the user backing out, leads to the
            // non-cancelable notice. Its OK button starts the re-check.
            if (resultCode != RESULT_OK) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(false).setTitle("Update Available").setMessage(R.string.updated_app_info_messsage).setPositiveButton("OK", (dialog, which) -> {
                    AgentBaseActivity.this.cancelUpdateDialog(dialog, which);
                });
                AlertDialog infoAlert = alertBuilder.create();
                infoAlert.show();
            }
        }
    }
    private void cancelUpdateDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        checkFlexibleUpdate();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity is destroyed, so its window doesn't stay
        // attached to a dead activity.
        dismissProgress();
        super.onDestroy();
    }
}
