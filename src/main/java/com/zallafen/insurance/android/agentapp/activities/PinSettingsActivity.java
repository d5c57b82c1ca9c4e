/*
 * Lets the agent switch the app passcode on or off and start a passcode change. On every resume
 * the check box is set from the stored user flag isPasscodeExists. Ticking the box opens
 * EnterPINActivity in enable mode. Unticking it asks for confirmation: Yes runs
 * DisablePasscodeTask in the background, and No puts the tick back. All changes the code makes to
 * the box go through setPinCheckedState, which detaches the listener so they do not restart these
 * flows. The task's result is sorted by type into a success, a server error, a timeout, an expired
 * session or a generic error.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.constants.AppConstants;
import app.service.ApiService;
import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.UserInfo;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;

public class PinSettingsActivity extends AgentBaseActivity {


    private ImageView backArrow;
    private CheckBox pinCheckBox;
    private LinearLayout changePasscodeLayout;

    /**
     * Instance that setPinCheckedState reattaches after each change the code makes to the box; it
     * is created in initViews, so it exists before onResume first calls setPinCheckedState.
     */
    private PinCheckedChangeListener checkedChangeListener;

	/*
     *  Initialize event listeners
	 */

    private void setListeners() {
        try {
            backArrow.setOnClickListener(v -> onBackClicked(v));
            // Fires on taps and on any setChecked made while attached; isChecked is the new state.
            pinCheckBox.setOnCheckedChangeListener(new PinCheckedChangeListener());
            changePasscodeLayout.setOnClickListener(v -> onChangePasscodeClicked(v));
        } catch (Exception e) {
            Log.v("PinSettingsActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void showDisablePasscodeDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = "Do you want to disable the passcode?";
        builder.setMessage(msg);
        // Not cancelable, so the dialog closes only through Yes or No; No is the path that
        // restores the tick.
        builder.setCancelable(false);
        builder
                .setPositiveButton("Yes", (dialog, which) -> onDisableConfirmed(dialog, which));
        builder
                .setNegativeButton(
                        "No", (dialog, id) -> {
                            onDisableCancelled(dialog, id);
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Initialize Views used in the screen
     */
    private void initViews() {
        try {
            checkedChangeListener = new PinCheckedChangeListener();
            backArrow = findViewById(R.id.back_arrow);
            pinCheckBox = findViewById(R.id.pin_checkbox);
            changePasscodeLayout = findViewById(R.id.change_passcode_layout);
        } catch (Exception e) {
            Log.v("PinSettingsActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }


    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onChangePasscodeClicked(View v) {
        try {
            UserInfo user = getAgentApp().getUserInfo();

            // A change needs an existing passcode: with no user info or with the flag false, only
            // a toast is shown.
            if (user != null && user.isPasscodeExists) {
                Intent intent = new Intent(PinSettingsActivity.this, EnterPINActivity.class);
                // The "FROM" extra tells EnterPINActivity which flow to run, here change rather
                // than enable.
                intent.putExtra("FROM", AppConstants.CHANGE_PIN_KEY);
                startActivity(intent);
            } else {
                showLongToast(getString(R.string.passcode_not_set_set_first));
            }
        } catch (Exception e) {
            Log.v("PinSettingsActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }


    private void onDisableConfirmed(DialogInterface dialog, int which) {
        // Without a network no request is made, and the box stays unticked until the next onResume
        // sets it again from the stored flag.
        dialog.cancel();
        if (isNetworkAvailable()) {
            new DisablePasscodeTask().execute();
        } else {
            showLongToast(getString(R.string.network_not_available));
        }
    }

    private void onDisableCancelled(DialogInterface dialog, int id) {
        dialog.cancel();
        // Restores the tick with the listener detached; a direct setChecked(true) would instead
        // start the enable flow.
        setPinCheckedState(true);
    }

    private void setPinCheckedState(boolean isChecked) {
        // Detaching first keeps setChecked from calling onCheckedChanged; otherwise a code-driven
        // untick would open the disable dialog and a tick would launch PIN entry.
        pinCheckBox.setOnCheckedChangeListener(null);
        pinCheckBox.setChecked(isChecked);
        pinCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }
	
	
	/*
	 * Lifecycle Callbacks
	 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        originalStatusBarColor = R.color.statusbar_color_bule;

        setStatusBarColorRes(PinSettingsActivity.this, R.color.statusbar_color_bule);

        setContentView(R.layout.activity_pin_settings);

        try {
            initViews();
            setListeners();
        } catch (Exception e) {
            Log.v("PinSettingsActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UserInfo user = getAgentApp().getUserInfo();

        // Also runs on return from EnterPINActivity, so after a finished or abandoned enable the
        // box shows the stored flag rather than the user's last tap.
        if (user != null && user.isPasscodeExists) {
            setPinCheckedState(true);
        } else {
            setPinCheckedState(false);
        }
    }

    private class PinCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                if (isChecked) {
                    Intent intent = new Intent(PinSettingsActivity.this, EnterPINActivity.class);
                    intent.putExtra("FROM", AppConstants.ENABLE_PIN_KEY);
                    startActivity(intent);
                } else {
                    showDisablePasscodeDialog();
                }
            } catch (Exception e) {
                Log.v("PinSettingsActivity", e.getMessage() != null ? e.getMessage() : "");
            }
        }
    }

    private class DisablePasscodeTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... param) {
            // The result is a response, a caught exception or null, and onPostExecute tells them
            // apart by type.
            Object result = null;
            ApiService api = new ApiService();
            try {
                // The session is opened on the background thread from the stored credentials
                // before the request is built.
                api.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(getApplicationContext(), request);
                result = api.setPin(request, "DISABLE_PASSCODE", PinSettingsActivity.this);

            } catch (Exception e) {
                // The exception is returned rather than thrown so that it is reported on the UI
                // thread.
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {

            dismissProgress();
            // The box follows the stored flag, which only a success clears below, so a failure
            // puts the tick back.
            UserInfo user = getAgentApp().getUserInfo();
            setPinCheckedState(user != null && user.isPasscodeExists);

            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
                return;
            }
            if (result instanceof ServiceResponse) {

                ServiceResponse response = (ServiceResponse) result;

                if (response.isSuccess()) {

                    // The flag is cleared and written back to the app so that onResume and other
                    // screens see the passcode as gone.
                    UserInfo userInfo = getAgentApp().getUserInfo();

                    if (userInfo != null) {
                        userInfo.setPasscodeExists(false);
                        getAgentApp().setUserInfo(userInfo);
                    }

                    // After the flag is cleared this branch takes the else path, so the box ends
                    // unticked; a null user also leaves it unticked.
                    if (userInfo != null && userInfo.isPasscodeExists) {
                        setPinCheckedState(true);
                    } else {
                        setPinCheckedState(false);
                    }

                    showLongToast(getString(R.string.passcode_disabled_successfully));

                } else {
                    // A non-blank server message is shown in preference to the generic error text.
                    if (response.getErrorMessage() != null && response.getErrorMessage().trim().length() > 0) {
                        showLongToast(response.getErrorMessage());
                    } else {
                        showLongToast(getString(R.string.an_error_occur));
                    }
                }
            } else if (result instanceof Exception) {
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else {
                    Exception exception = (Exception) result;
                    // An exception whose message is exactly "401" is treated as an expired session
                    // rather than a generic failure.
                    if (exception.getMessage() != null && exception.getMessage().equals("401")) {
                        showSessionExpired();
                    } else {
                        showLongToast(getString(R.string.an_error_occur));
                    }
                }

            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator shown here is dismissed first in onPostExecute, on every
            // result path.
            showProgress(Gravity.CENTER);
        }

    }
}
