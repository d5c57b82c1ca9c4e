/*
 * Shows the account's profiles as a grid and acts on a tap according to the FROM extra read at
 * creation. In manage mode a tap validates the profile on the server and then opens it for
 * editing. From the dashboard, an account with a passcode goes through PIN entry first. Otherwise
 * a tap loads that profile's videos and restarts the dashboard. Three AsyncTasks open a session
 * and call the server off the main thread, then hand either the response or the thrown exception
 * to onPostExecute, which turns exceptions into toasts or session expiry. selectedProfile, set on
 * each tap, carries the choice into the task callbacks and into the PIN result.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.constants.AppConstants;
import app.database.RecentPlayedDao;
import app.security.AppUtils;
import app.service.ApiService;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.ProfileDeleteListener;
import com.zallafen.insurance.android.agentapp.components.ProfileGridAdapter;
import com.zallafen.insurance.common.data.UserInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.DeleteProfileResponse;
import com.zallafen.insurance.common.response.ProfileBasedVideoResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class ChooseProfileActivity extends AgentBaseActivity implements ProfileDeleteListener {

    /**
     * Created in initViews with its boolean argument true only in manage mode; until
     * loadProfileList supplies a list, it holds the null list passed at construction.
     */
    private ProfileGridAdapter profileAdapter = null;
    /**
     * Working copy of the app's profile list, possibly with an add tile appended and the active
     * profile removed. Tap and delete positions index this list, not the app's list.
     */
    private ArrayList<UserProfileInfo> profiles;
    private TextView titleText;
    private ImageView backArrow, profileIcon;
    private GridView profileGrid;
    /**
     * Profile of the most recently tapped tile, read later by the task callbacks and by
     * onActivityResult after PIN entry.
     */
    private UserProfileInfo selectedProfile;
    /**
     * Value of the FROM extra; null when the extra is absent, which selects the default mode with
     * the title "Who is watching".
     */
    private String fromSource;
    /**
     * Tells onActivityResult whether a successful PIN should open profile creation or load videos
     * for selectedProfile.
     */
    private boolean createProfileAfterPin;
    /**
     * Time of the previous back press in the default mode; it starts at 0, so the first press
     * never exits.
     */
    private long lastBackPressTime;

    /**
     * The profile reaches the edit screen through the app object; the intent carries only the edit
     * flag.
     */
    private void openEditProfile(UserProfileInfo profileInfo) {
        getAgentApp().setEditProfile(profileInfo);
        Intent intent = new Intent(this, CreateProfileForNameActivity.class);
        intent.putExtra(AppConstants.FLAG_KEY, AppConstants.PROFILE_EDIT_KEY);
        startActivity(intent);
    }

    /**
     * Rebuilds the grid from the app's profile list; a null or empty list leaves the adapter as it
     * was. Example: from the dashboard, two real profiles become three tiles with the add tile,
     * then two once the active profile is removed.
     */
    private void loadProfileList() {
        try {
            ArrayList<UserProfileInfo> profileList = getAgentApp().getAllProfiles();
            boolean addProfileTileExists = false;
            if (profileList != null && profileList.size() > 0) {
                // Cloning lets the add tile be appended and the active profile be removed without
                // changing the list held by the app object.
                profiles = (ArrayList<UserProfileInfo>) profileList.clone();
                // With fewer than three real profiles an add tile is appended, so one or two
                // profiles show an extra tile and three or more show none.
                if (profiles.size() < 3) {
                    UserProfileInfo userProfileInfo = new UserProfileInfo();
                    userProfileInfo.setProfileName(AppConstants.NEW_PROFILE_LABEL);
                    userProfileInfo.setProfilePicName("icon_add_profile");
                    profiles.add(userProfileInfo);
                    addProfileTileExists = true;
                }
                // the profile currently in use is not offered again
                if (fromSource != null && (fromSource.equalsIgnoreCase(AppConstants.DASHBOARD_PROFILE_ICON_DESCRIPTION) ||
                        fromSource.equalsIgnoreCase("ProfileSettingsActivity"))) {
                    for (UserProfileInfo profileInfo : profiles) {
                        if (profileInfo.getProfileId() == getAgentApp().getActiveProfile().getProfileId()) {
                            // The break right after remove stops the for-each loop before its
                            // iterator sees the changed list, which would otherwise throw
                            // ConcurrentModificationException.
                            profiles.remove(profileInfo);
                            break;
                        }
                    }
                }
                profileAdapter.setProfiles(profiles);
                // This happens when the only real profile was the active one and was removed,
                // leaving just the add tile. The grid then shows a single column with a creation
                // title.
                if (profiles.size() == 1 && addProfileTileExists) {
                    profileGrid.setNumColumns(1);
                    titleText.setText("Create New Profile");
                }
            }
        } catch (Exception e) {
            // Any failure here is logged, and the grid keeps whatever it showed before.
            Log.e("ChooseProfileActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void readFromExtra() {
        try {
            if (getIntent().getExtras() != null) {
                // FROM picks the mode: "ProfileSettingsActivity" means manage, the dashboard icon
                // value means switching profiles, and anything else or nothing means the default
                // mode.
                fromSource = getIntent().getExtras().getString("FROM");
            }
        } catch (Exception e) {
            Log.e("ChooseProfileActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * selectedProfile must already be set. Without a network only a toast appears and nothing is
     * sent.
     */
    private void loadVideosForProfile() {
        if (isNetworkAvailable()) {
            VideoLoadTask videoLoadTask = new VideoLoadTask();
            videoLoadTask.execute(selectedProfile.getProfileId());
        } else {
            showLongToast(getString(R.string.network_not_available));
        }
    }

    /**
     * Branches on fromSource, so readFromExtra must run before this. It also builds the adapter
     * that loadProfileList fills.
     */
    private void initViews() {
        try {
            titleText = findViewById(R.id.textview2);
            backArrow = findViewById(R.id.back_arrow);
            profileIcon = findViewById(R.id.profile_icon);
            // The header icon shows the active profile's picture only when a resource is found (id
            // above 0); otherwise it keeps its layout background.
            if (getAgentApp().getActiveProfile() != null) {
                int profileIconRes = AppUtils.getProfileIconRes(getAgentApp().getActiveProfile(), this);
                if (profileIconRes > 0) {
                    profileIcon.setBackgroundResource(profileIconRes);
                }
            }
            // Manage mode shows the back arrow, the dashboard mode shows the profile icon, and the
            // default mode shows neither; onBackPressed relies on this visibility.
            if (fromSource != null && fromSource.equalsIgnoreCase("ProfileSettingsActivity")) {
                backArrow.setVisibility(View.VISIBLE);
                profileIcon.setVisibility(View.GONE);
                titleText.setText("Manage Profiles");
            } else if (fromSource != null && fromSource.equalsIgnoreCase(AppConstants.DASHBOARD_PROFILE_ICON_DESCRIPTION)) {
                backArrow.setVisibility(View.GONE);
                profileIcon.setVisibility(View.VISIBLE);
                titleText.setText("Choose a different profile");
            } else {
                backArrow.setVisibility(View.GONE);
                profileIcon.setVisibility(View.GONE);
                titleText.setText("Who is watching");
            }
            // Both header controls act as back.
            backArrow.setOnClickListener(this::onBackArrowClicked);
            profileIcon.setOnClickListener(this::onProfileIconClicked);
            profileGrid = findViewById(R.id.gridview);
            profileGrid.setVerticalScrollBarEnabled(false);
            if (fromSource != null && fromSource.equalsIgnoreCase("ProfileSettingsActivity")) {
                profileAdapter = new ProfileGridAdapter(this, null,
                        true, this);
            } else {
                profileAdapter = new ProfileGridAdapter(this, null,
                        false, this);
            }
            profileGrid.setAdapter(profileAdapter);
            profileGrid.setOnItemClickListener(this::onProfileItemClicked);
        } catch (Exception e) {
            Log.e("ChooseProfileActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void onBackArrowClicked(final View view) {
        onBackPressed();
    }

    private void onProfileIconClicked(final View view) {
        onBackPressed();
    }

    /**
     * Only the grid position is used; it indexes profiles.
     */
    private void onProfileItemClicked(final AdapterView<?> adapterView, View view, int i, long l) {
        onProfileChosen(i);
    }

    private void openCreateProfile() {
        Intent intent = new Intent(this, CreateProfileForNameActivity.class);
        intent.putExtra(AppConstants.FLAG_KEY, AppConstants.OTHER_PROFILE_CREATION_KEY);
        startActivity(intent);
    }

    private void openPinEntry() {
        // Request code 1 is what onActivityResult matches to act on the PIN result.
        Intent intent = new Intent(this, EnterPINActivity.class);
        intent.putExtra("FROM", AppConstants.DASHBOARD_PROFILE_ICON_DESCRIPTION);
        startActivityForResult(intent, 1);
    }

    /**
     * The position indexes the adapted list, which may include the add tile and exclude the
     * current profile. A tap in manage mode validates the profile before editing it. From the
     * dashboard with a passcode, every tile, even the add tile, goes through the PIN first.
     * Dashboard without a passcode falls to the default branch.
     */
    private void onProfileChosen(int position) {
        try {
            // A position outside profiles throws here, and the catch below only logs it.
            selectedProfile = profiles.get(position);
            UserInfo userInfo = getAgentApp().getUserInfo();
            if (fromSource != null && fromSource.equalsIgnoreCase("ProfileSettingsActivity")) {
                if (isAddProfileTile()) {
                    openCreateProfile();
                } else {
                    if (isNetworkAvailable()) {
                        // Editing opens only after the server accepts the profile, in
                        // ProfileSelectTask.onPostExecute.
                        new ProfileSelectTask().execute(selectedProfile.getProfileId());
                    } else {
                        showLongToast(getString(R.string.network_not_available));
                    }
                }
            } else if (fromSource != null && fromSource.equalsIgnoreCase(AppConstants.DASHBOARD_PROFILE_ICON_DESCRIPTION)
                    && userInfo != null && userInfo.isPasscodeExists) {
                // Set for the add tile and cleared for any other, so a PIN success after another
                // tile loads videos for selectedProfile.
                createProfileAfterPin = isAddProfileTile();
                openPinEntry();
            } else {
                // Reached in the default mode and from the dashboard without a passcode: the add
                // tile creates a profile and any other tile loads its videos directly.
                if (isAddProfileTile()) {
                    openCreateProfile();
                } else {
                    loadVideosForProfile();
                }
            }
        } catch (Exception e) {
            Log.e("ChooseProfileActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * The add tile is recognised only by its name matching NEW_PROFILE_LABEL, ignoring case.
     */
    private boolean isAddProfileTile() {
        return (selectedProfile != null && selectedProfile.getProfileName() != null &&
                selectedProfile.getProfileName().equalsIgnoreCase(AppConstants.NEW_PROFILE_LABEL));
    }

    @Override
    public void onProfileDelete(int position) {
        try {
            // The position indexes the displayed list, so the id sent belongs to the tile shown,
            // which can differ from the app's list at that index.
            UserProfileInfo profileInfo = profiles.get(position);
            if (isNetworkAvailable()) {
                new ProfileDeleteTask().execute(profileInfo.getProfileId());
            } else {
                showLongToast(getString(R.string.network_not_available));
            }
        } catch (Exception e) {
            Log.e("ChooseProfileActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // A cancelled or failed PIN entry does nothing, and createProfileAfterPin keeps its
            // value.
            if (resultCode == Activity.RESULT_OK) {
                if (createProfileAfterPin) {
                    // Cleared before starting creation, so the flag does not remain set for the
                    // next PIN result.
                    createProfileAfterPin = false;
                    openCreateProfile();
                } else {
                    loadVideosForProfile();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When either header control is visible, back leaves at once. In the default mode a second
        // press within 5000 ms is needed. Example: presses at t and t+3000 exit, while presses at
        // t and t+6000 only show the toast twice.
        if (backArrow.getVisibility() == View.VISIBLE || profileIcon.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            if (((lastBackPressTime + 5000L) > System.currentTimeMillis())) {
                super.onBackPressed();
            } else {
                showLongToast(getString(R.string.press_once_again_to_exit));
            }
            // Updated after every press in the default mode, whether or not it exited, so the
            // window always runs from the latest press.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Asks the server to validate one profile id and, on success, opens the editor for
     * selectedProfile.
     */
    private class ProfileSelectTask extends android.os.AsyncTask<Integer, Object, Object> {

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Gravity.CENTER);
        }

        protected Object doInBackground(Integer... params) {
            ApiService apiService = new ApiService();
            Object content;
            try {
                // A session is created from the stored credentials before every server call in
                // these tasks.
                apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(getApplicationContext(), request);
                content = apiService.validateProfile(request, params[0],
                        ChooseProfileActivity.this);
            } catch (Exception e) {
                // The exception becomes the result, so onPostExecute, which runs on the main
                // thread, can choose the message to show.
                content = e;
            }
            return content;
        }

        protected void onPostExecute(Object result) {
            dismissProgress();
            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (result instanceof ServiceResponse) {
                ServiceResponse response = (ServiceResponse) result;
                if (response.isSuccess()) {
                    openEditProfile(selectedProfile);
                } else {
                    // A non-blank server message appears in an alert; a null or blank one falls
                    // back to a generic toast.
                    if (response.getErrorMessage() != null && (response.getErrorMessage().trim().length() > 0)) {
                        showAlert("", response.getErrorMessage());
                    } else {
                        showLongToast(getString(R.string.failed_to_get_videos));
                    }
                }
            } else if (result instanceof Exception) {
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else if (((Exception) result).getMessage() != null && ((Exception) result).getMessage().equals("401")) {
                    showSessionExpired();
                } else {
                    showLongToast(getString(R.string.an_error_occur));
                }
            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }
    }

    /**
     * Fetches the chosen profile's videos, makes that profile active and restarts the dashboard on
     * success.
     */
    private class VideoLoadTask extends android.os.AsyncTask<Integer, Object, Object> {

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Gravity.CENTER);
        }

        protected Object doInBackground(Integer... params) {
            ApiService apiService = new ApiService();
            Object content;
            try {
                apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(getApplicationContext(), request);
                content = apiService.getVideosForProfile(request, params[0],
                        ChooseProfileActivity.this);
            } catch (Exception e) {
                content = e;
            }
            return content;
        }

        protected void onPostExecute(Object result) {
            dismissProgress();
            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (result instanceof ProfileBasedVideoResponse) {
                ProfileBasedVideoResponse response = (ProfileBasedVideoResponse) result;
                if (response.isSuccess()) {
                    // The video summaries and the grid reload happen only when videos come back.
                    // The profile still becomes active and the dashboard still opens when the list
                    // is null.
                    if (response.getVideos() != null) {
                        getAgentApp().setVideoSummaries(response.getVideos());
                        loadProfileList();
                    }
                    getAgentApp().setActiveProfile(selectedProfile);
                    Intent intent = new Intent(ChooseProfileActivity.this, DashBoardActivity.class);
                    // CLEAR_TASK together with NEW_TASK discards the existing task, so the
                    // dashboard starts as the only activity and back cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    if (response.getErrorMessage() != null && (response.getErrorMessage().trim().length() > 0)) {
                        showAlert("", response.getErrorMessage());
                    } else {
                        showLongToast(getString(R.string.failed_to_get_videos));
                    }
                }
            } else if (result instanceof Exception) {
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else if (((Exception) result).getMessage() != null && ((Exception) result).getMessage().equals("401")) {
                    showSessionExpired();
                } else {
                    showLongToast(getString(R.string.an_error_occur));
                }
            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }
    }

    /**
     * Deletes a profile on the server, then clears that profile's local recent-played rows and
     * refreshes the grid.
     */
    private class ProfileDeleteTask extends android.os.AsyncTask<Integer, Object, Object> {

        /**
         * Saved in doInBackground so that onPostExecute knows whose local history to delete.
         */
        private int profileId;

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Gravity.CENTER);
        }

        protected Object doInBackground(Integer... params) {
            ApiService apiService = new ApiService();
            Object content;
            try {
                profileId = params[0];
                apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(ChooseProfileActivity.this, request);
                content = apiService.deleteProfile(request, params[0],
                        ChooseProfileActivity.this);
            } catch (Exception e) {
                content = e;
            }
            return content;
        }

        protected void onPostExecute(Object result) {
            dismissProgress();
            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (result instanceof DeleteProfileResponse) {
                DeleteProfileResponse response = (DeleteProfileResponse) result;
                if (response.isSuccess()) {
                    showLongToast(getString(R.string.profile_deleted_successfully));
                    // The app's list is replaced and the local history removed only when the
                    // server returns the new list. loadProfileList runs either way, rebuilding
                    // from whatever the app holds.
                    if (response.getUserProfiles() != null) {
                        getAgentApp().setAllProfiles(response.getUserProfiles());
                        RecentPlayedDao recentPlayedDao = new RecentPlayedDao(ChooseProfileActivity.this);
                        recentPlayedDao.deleteByProfile(profileId);
                    }
                    loadProfileList();
                } else {
                    if (response.getErrorMessage() != null && (response.getErrorMessage().trim().length() > 0)) {
                        showAlert("", response.getErrorMessage());
                    } else {
                        showLongToast(getString(R.string.failed_to_delete_profile));
                    }
                }
            } else if (result instanceof Exception) {
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else if (((Exception) result).getMessage() != null && ((Exception) result).getMessage().equals("401")) {
                    showSessionExpired();
                } else {
                    showLongToast(getString(R.string.an_error_occur));
                }
            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the extra must be read before initViews and loadProfileList branch on
        // it, and initViews must create the adapter before loadProfileList fills it.
        readFromExtra();
        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_choose_profile);
        initViews();
        loadProfileList();
        checkFlexibleUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress indicator left open by a task still running when the activity is
        // destroyed.
        dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkImmediateUpdate();
    }
}
