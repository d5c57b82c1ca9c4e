/*
 * Shows the active profile's icon and name, with toggles for HD, timer and captions and links to
 * create, edit or manage profiles and to PIN settings. onCreate runs loadCurrentProfile, then
 * initViews, then bindListeners, and the order matters: initViews finds the widgets and pre-checks
 * each box from its stored setting, and bindListeners then reads currentProfile and those widget
 * fields. Timer and captions changes are stored locally at once. An HD change goes to the server
 * through HdSettingTask and is stored only when the response reports success. The create and edit
 * actions open CreateProfileForNameActivity with a FLAG_KEY extra that selects its mode.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.constants.AppConstants;
import app.service.ApiService;
import app.security.AppPrefs;
import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class ProfileSettingsActivity extends AgentBaseActivity {
    private TextView profileNameView;
    private ImageView profileIconView;
    /**
     * Active profile captured once in onCreate and used only to fill the icon and name, so if
     * loading fails it stays null and those views keep their layout defaults.
     */
    private UserProfileInfo currentProfile;
    private ImageView backArrowView;
    private CheckBox timerCheckBox;
    private CheckBox hdCheckBox;
    private CheckBox captionsCheckBox;
    private LinearLayout newProfileLayout;
    private LinearLayout manageProfileLayout;
    private LinearLayout pinSettingLayout;

    /**
     * The profile is stored as the one being edited before the editor starts, and the editor is
     * opened with PROFILE_EDIT_KEY so it runs in edit mode.
     */
    private void openProfileEditor(UserProfileInfo userProfileInfo) {
        getAgentApp().setEditProfile(userProfileInfo);
        Intent i = new Intent(this, CreateProfileForNameActivity.class);
        i.putExtra(AppConstants.FLAG_KEY, AppConstants.PROFILE_EDIT_KEY);
        this.startActivity(i);
    }

    /**
     * Binds click listeners to views
     */
    private void bindListeners() {
        // All steps share one try, so an exception part way, for example from a widget initViews
        // failed to find, skips the remaining listener bindings and is only logged.
        try {
            backArrowView.setOnClickListener(
                    v -> goBack(v));
            if (currentProfile != null) {
                // A result of zero or less counts as no icon, and the view keeps its existing
                // background.
                int iconId = AppUtils.getProfileIconRes(this.currentProfile,
                        this);
                if (iconId > 0) {
                    profileIconView.setBackgroundResource(iconId);
                }
                if (currentProfile.getProfileName() != null)
                    profileNameView.setText(currentProfile.getProfileName());
            }
            // The checked-change listeners are attached after initViews has restored the stored
            // states, so that restoring does not fire these handlers and does not send an HD
            // request to the server.
            hdCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onHdCheckChanged(buttonView, isChecked));
            timerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onTimerCheckChanged(buttonView, isChecked));
            captionsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onCaptionsCheckChanged(buttonView, isChecked));
            newProfileLayout.setOnClickListener(v ->
                    onNewProfileClicked(v));
            manageProfileLayout.setOnClickListener(v ->
                    openManageProfiles(v));
            pinSettingLayout.setOnClickListener(v ->
                    openPinSettings(v));
        } catch (Exception e) {
            Log.e("ProfileSettingsActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Loads the Active profile into a instance variable.
     */
    private void loadCurrentProfile() {
        try {
            // On any failure currentProfile stays null, which bindListeners checks before using
            // it.
            this.currentProfile = getAgentApp().getActiveProfile();
        } catch (Exception e) {
            Log.e("ProfileSettingsActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }


    /**
     * Initializes the activity ui widgets
     */
    private void initViews() {
        try {
            backArrowView = findViewById(R.id.back_arrow);
            profileIconView = findViewById(R.id.profile_icon);
            profileNameView = findViewById(R.id.profile_name);
            TextView editProfile = findViewById(R.id.edit_profile);
            // OR-ing in the underline flag keeps the paint flags that are already set.
            editProfile.setPaintFlags(editProfile.getPaintFlags() |
                    Paint.UNDERLINE_TEXT_FLAG);
            editProfile.setOnClickListener(v -> onEditProfileClicked(v));
            hdCheckBox = findViewById(R.id.hd_checkbox);

            // Boxes are only ever checked here, never unchecked, so a stored false leaves the box
            // in its layout default state.
            boolean hdEnabled = AppPrefs.isSettingEnabled(AppPrefs.hdEnable,
                    this);
            if (hdEnabled) {
                hdCheckBox.setChecked(true);
            }
            timerCheckBox = findViewById(R.id.timer_checkbox);
            boolean timerEnabled = AppPrefs.isSettingEnabled(AppPrefs.timerEnable,
                    this);
            if (timerEnabled) {
                timerCheckBox.setChecked(true);
            }
            captionsCheckBox = findViewById(R.id.enable_captions_checkbox);
            boolean captionsEnabled = AppPrefs.isSettingEnabled(AppPrefs.captionEnable,
                    this);
            if (captionsEnabled) {
                captionsCheckBox.setChecked(true);
            }
            newProfileLayout = findViewById(R.id
                    .new_profile_layout);
            manageProfileLayout = findViewById(R.id
                    .manage_profile_layout);
            pinSettingLayout = findViewById(R.id
                    .pin_setting_layout);

        } catch (Exception e) {
            Log.e("ProfileSettingsActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Goes back
     */
    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * Sends the HD setting ("1" on, "0" off) to the server
     */
    private void onHdCheckChanged(CompoundButton b, boolean isChecked) {
        // Without network no request is made, and the stored HD value keeps its previous state.
        if (isNetworkAvailable()) {
            new HdSettingTask().execute((isChecked) ? "1" : "0");
        } else {
            showLongToast(getString(R.string.network_not_available));
        }
    }

    /**
     * Stores the timer setting and stops the timer when it is turned off
     */
    private void onTimerCheckChanged(CompoundButton b, boolean isChecked) {
        if (isChecked) {
            AppPrefs.setBooleanSetting(AppPrefs.timerEnable, true, this);
        } else {
            AppPrefs.setBooleanSetting(AppPrefs.timerEnable, false, this);
            // Turning the timer off both clears the stored flag and stops the timer through
            // stopTimer.
            stopTimer();
        }
    }

    /**
     * Stores the captions setting
     */
    private void onCaptionsCheckChanged(CompoundButton b, boolean isChecked) {
        if (isChecked) {
            AppPrefs.setBooleanSetting(AppPrefs.captionEnable, true, this);
        } else {
            AppPrefs.setBooleanSetting(AppPrefs.captionEnable, false, this);
        }
    }

    /**
     * Opens profile creation unless three profiles already exist
     */
    private void onNewProfileClicked(View v) {
        ArrayList<UserProfileInfo> profiles = getAgentApp().getAllProfiles();
        // A null list counts as room for another profile. With three or more profiles, for example
        // exactly 3, only the error toast is shown and the editor does not open.
        if (profiles != null && profiles.size() >= 3) {
            Toast.makeText(ProfileSettingsActivity.this, getString(R.string.profile_creation_error_msg), Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(ProfileSettingsActivity.this,
                    CreateProfileForNameActivity.class);
            i.putExtra(AppConstants.FLAG_KEY, AppConstants
                    .OTHER_PROFILE_CREATION_KEY);
            this.startActivity(i);
        }
    }


    /**
     * Opens manage profile page
     */
    private void openManageProfiles(View v) {
        Intent i = new Intent(this, ChooseProfileActivity.class);
        // The FROM extra carries this class's simple name as the caller identifier.
        i.putExtra("FROM", "ProfileSettingsActivity");
        this.startActivity(i);
    }

    private void openPinSettings(View v) {
        Intent i = new Intent(this, PinSettingsActivity.class);
        this.startActivity(i);
    }

    /**
     * Edits profile
     */
    private void onEditProfileClicked(View v) {
        // The active profile is fetched again at click time instead of reusing currentProfile, so
        // the editor gets whatever profile is active when the link is tapped.
        openProfileEditor(getAgentApp().getActiveProfile());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.originalStatusBarColor = R.color.statusbar_color_bule;
        setStatusBarColorRes(this,
                R.color.statusbar_color_bule);
        setContentView(R.layout.activity_profile_settings);
        loadCurrentProfile();
        initViews();
        bindListeners();
        checkFlexibleUpdate();
    }

    /**
     * Sends the HD change off the main thread. doInBackground returns either the ServiceResponse
     * or the caught exception as a plain Object, and onPostExecute sorts that Object by type on
     * the main thread.
     */
    private class HdSettingTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... strings) {
            Object obj = null;
            ApiService service = new ApiService();
            try {
                // A user session is created from the stored credentials before every HD request,
                // and a failure here is returned as the task result in the same way as a request
                // failure.
                service.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                ServiceRequest req = new ServiceRequest();
                AppUtils.populateRequest(getApplicationContext(), req);
                // strings[0] is "1" or "0", as chosen by onHdCheckChanged.
                obj = service.turnOffHd(req, strings[0],
                        ProfileSettingsActivity.this);
            } catch (Exception e) {
                obj = e;
            }
            return obj;
        }

        @Override
        protected void onPostExecute(Object o) {

            // The progress indicator shown in onPreExecute is dismissed first, on every result
            // path.
            dismissProgress();
            if (o == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (o instanceof ServiceResponse) {
                ServiceResponse response = (ServiceResponse) o;
                if (response.isSuccess()) {
                    // The value saved is the checkbox state when the response arrives, read from
                    // hdCheckBox, not the string that was sent.
                    AppPrefs.setBooleanSetting(AppPrefs.hdEnable,
                            hdCheckBox.isChecked(),
                            ProfileSettingsActivity.this);
                } else {
                    // A null or whitespace-only error message shows no toast.
                    if (response.getErrorMessage() != null &&
                            response.getErrorMessage().trim().length() > 0) {
                        showLongToast(response.getErrorMessage());
                    }
                }
            } else if (o instanceof SocketTimeoutException) {
                // This branch must stay before the general Exception branch, because a
                // SocketTimeoutException is also an Exception and would otherwise get the generic
                // error text.
                showShortToast(getString(R.string.bad_network));
            } else if (o instanceof Exception) {
                Exception e = (Exception) o;
                // An exception whose message is exactly "401" is handled as an expired session.
                if (e.getMessage() != null && e.getMessage().equals("401")) {
                    showSessionExpired();
                } else {
                    showLongToast(getString(R.string.an_error_occur));
                }
            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(Gravity.CENTER);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        checkImmediateUpdate();
    }
}
