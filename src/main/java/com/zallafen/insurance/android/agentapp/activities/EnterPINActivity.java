/*
 * A four-digit PIN keypad screen that either verifies an existing PIN or saves a new one,
 * depending on the "FROM" extra it was opened with. onCreate reads that extra into source, which
 * then decides the title, whether the back arrow and back key work, which network task runs, and
 * where the screen goes next. Each keypad tap appends to or trims enteredPin and then calls
 * validatePin, which lights one indicator per digit and starts a task at four digits. Each task
 * first creates a user session and then calls one service. Its onPostExecute sorts the result into
 * success, server error message, timeout, "401" session expiry or a generic error toast.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.constants.AppConstants;
import app.service.ApiService;
import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.UserInfo;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;

/**
 * Allows users to enter a four-digit PIN.
 *
 */
public class EnterPINActivity extends AgentBaseActivity {

    private ImageView backArrow;
    /**
     * The four indicator checkboxes show how many digits have been typed; only setDigitIndicators
     * changes them after initViews looks them up.
     */
    private CheckBox digit1Checkbox;
    private CheckBox digit2Checkbox;
    private CheckBox digit3Checkbox;
    private CheckBox digit4Checkbox;
    /**
     * Starts empty rather than null so the keypad listener can append with += straight away.
     * VerifyPinTask resets it after each attempt; SavePinTask does not.
     */
    private String enteredPin = "";
    /**
     * Null when the intent has no extras or no "FROM" key. Null or an unlisted value sends a
     * four-digit PIN to SavePinTask rather than VerifyPinTask.
     */
    private String source; //from where the activity is called.

    /**
     * Listener for back arrow click.
     */
    private void bindBackArrowClick() {
        // Must run after initViews, because backArrow is null until initViews looks it up.
        backArrow.setOnClickListener(v -> onBackArrowClick(v));
    }

    /**
     * Updates the PIN indicators and submits the PIN once four digits are entered.
     */
    private void validatePin() {
        try {
            // Only lengths zero to four match a branch. A fifth tap before the task resets
            // enteredPin (for example "12345") falls through, so nothing on screen changes.
            if (enteredPin != null && enteredPin.length() == 0) {
                setDigitIndicators(false, false, false, false);
            } else if (enteredPin != null && enteredPin.length() == 1) {
                setDigitIndicators(true, false, false, false);
            } else if (enteredPin != null && enteredPin.length() == 2) {
                setDigitIndicators(true, true, false, false);
            } else if (enteredPin != null && enteredPin.length() == 3) {
                setDigitIndicators(true, true, true, false);
            } else if (enteredPin != null && enteredPin.length() == 4) {
                // All four indicators are filled before the network call starts, so the full entry
                // stays visible while the progress dialog shows.
                setDigitIndicators(true, true, true, true);
                // With no network, enteredPin keeps its four digits. Only the clear key, which
                // trims it back to three, lets the user retry.
                if (isNetworkAvailable()) {
                    // These sources mean a PIN already exists and must be checked. Because of the
                    // source != null guard, VerifyPinTask only ever runs with a non-null source,
                    // which its onPostExecute relies on.
                    if (source != null && (source.equalsIgnoreCase(AppConstants.SIDE_MENU_SETTINGS_KEY) ||
                            source.equalsIgnoreCase(AppConstants.SIDE_MENU_TIMER_KEY) || source.equalsIgnoreCase("AmazeLoginActivity")
                            || source.equalsIgnoreCase("SplashScreen") || source.equalsIgnoreCase("Timer Service") ||
                            source.equalsIgnoreCase(AppConstants.DASHBOARD_PROFILE_ICON_DESCRIPTION))) {
                        new VerifyPinTask().execute();
                    } else {
                        // Reached for the enable and change PIN flows, and also when source is
                        // null or matches none of the listed values.
                        new SavePinTask().execute();
                    }
                } else {
                    showLongToast(getString(R.string.network_not_available));
                }
            }
        } catch (Exception e) {
            // Any exception here is only logged, so a failure leaves the indicators as they were
            // and no task is started.
            Log.e(EnterPINActivity.class.getSimpleName(), (e.getMessage() != null) ? e.getMessage() : "");
        }
    }

    private void readSourceExtra() {
        try {
            if (getIntent().getExtras() != null) {
                // getExtras() is called twice. The null check only guards the Bundle; a missing
                // key still yields null.
                source = getIntent().getExtras().getString("FROM");
            }
        } catch (Exception e) {
            Log.e(EnterPINActivity.class.getSimpleName(), (e.getMessage() != null) ? e.getMessage() : "");
        }
    }

    /**
     * The checkboxes are passed in left-to-right order. For example, (true, true, false, false)
     * marks two digits entered.
     */
    private void setDigitIndicators(boolean digit1, boolean digit2, boolean digit3, boolean digit4) {
        try {
            digit1Checkbox.setChecked(digit1);
            digit2Checkbox.setChecked(digit2);
            digit3Checkbox.setChecked(digit3);
            digit4Checkbox.setChecked(digit4);
        } catch (Exception e) {
            Log.e(EnterPINActivity.class.getSimpleName(), (e.getMessage() != null) ? e.getMessage() : "");
        }
    }

    /**
     * Inits interaction of views.
     */
    private void initViews() {
        try {
            TextView title = findViewById(R.id.title);

            backArrow = findViewById(R.id.back_arrow);

            // On entry from the splash screen, the login screen or the timer service there is no
            // back arrow, so the PIN cannot be skipped by tapping it.
            if (source != null && (source.equalsIgnoreCase("SplashScreen") || source.equalsIgnoreCase("AmazeLoginActivity") ||
                    source.equalsIgnoreCase("Timer Service"))) {
                backArrow.setVisibility(View.GONE);
            }

            // Titles match the flow: create for enable, update for change, enter for the side menu
            // and the timer service. Splash, login and dashboard sources keep the layout's default
            // title.
            if (source != null && source.equalsIgnoreCase(AppConstants.ENABLE_PIN_KEY)) {
                title.setText(AppConstants.CREATE_PIN_MESSAGE);
            } else if (source != null && source.equalsIgnoreCase(AppConstants.CHANGE_PIN_KEY)) {
                title.setText(AppConstants.UPDATE_PIN_MESSAGE);
            } else if (source != null && (source.equalsIgnoreCase(AppConstants.SIDE_MENU_SETTINGS_KEY) ||
                    source.equalsIgnoreCase(AppConstants.SIDE_MENU_TIMER_KEY))) {
                title.setText(AppConstants.ENTER_PIN_MESSAGE);
            } else if (source != null && source.equalsIgnoreCase("Timer Service")) {
                title.setText(AppConstants.ENTER_PIN_MESSAGE);
                // The timer-service entry also shows a dialog telling the user the PIN is needed
                // to reset the timer.
                showAlert("Time Out", "Please enter your PIN to reset your timer.");
            }

            //key pad buttons
            CheckBox pin_0 = findViewById(R.id.checkbox0);
            CheckBox pin_1 = findViewById(R.id.checkbox1);
            CheckBox pin_2 = findViewById(R.id.checkbox2);
            CheckBox pin_3 = findViewById(R.id.checkbox3);
            CheckBox pin_4 = findViewById(R.id.checkbox4);
            CheckBox pin_5 = findViewById(R.id.checkbox5);
            CheckBox pin_6 = findViewById(R.id.checkbox6);
            CheckBox pin_7 = findViewById(R.id.checkbox7);
            CheckBox pin_8 = findViewById(R.id.checkbox8);
            CheckBox pin_9 = findViewById(R.id.checkbox9);
            // These indicators are assigned here, so setDigitIndicators must not be called before
            // initViews has run.
            digit1Checkbox = findViewById(R.id.digit1_checkbox);
            digit2Checkbox = findViewById(R.id.digit2_checkbox);
            digit3Checkbox = findViewById(R.id.digit3_checkbox);
            digit4Checkbox = findViewById(R.id.digit4_checkbox);
            CheckBox clear = findViewById(R.id.pin_clear);

            // Each key gets its own listener instance, but they all share this activity's
            // enteredPin. The listener tells keys apart only by view id.
            pin_0.setOnCheckedChangeListener(new PinKeyListener());
            pin_1.setOnCheckedChangeListener(new PinKeyListener());
            pin_2.setOnCheckedChangeListener(new PinKeyListener());
            pin_3.setOnCheckedChangeListener(new PinKeyListener());
            pin_4.setOnCheckedChangeListener(new PinKeyListener());
            pin_5.setOnCheckedChangeListener(new PinKeyListener());
            pin_6.setOnCheckedChangeListener(new PinKeyListener());
            pin_7.setOnCheckedChangeListener(new PinKeyListener());
            pin_8.setOnCheckedChangeListener(new PinKeyListener());
            pin_9.setOnCheckedChangeListener(new PinKeyListener());
            clear.setOnCheckedChangeListener(new PinKeyListener());
        } catch (Exception e) {
            Log.e(EnterPINActivity.class.getSimpleName(), (e.getMessage() != null) ? e.getMessage() : "");
        }
    }

    /**
     * Action of back arrow.
     */
    private void onBackArrowClick(View v) {
        onBackPressed();
    }

    /**
     * Disable back press if source is from TimerService.
     */
    @Override
    public void onBackPressed() {
        // When opened by the timer service, the system back key is swallowed, so the user must
        // enter a valid PIN or be logged out. Any other source, null included, behaves normally.
        if (source == null || !source.equalsIgnoreCase("Timer Service")) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is recorded as well as applied, presumably so the base activity
        // can restore it later.
        originalStatusBarColor = R.color.statusbar_color_bule;
        setStatusBarColorRes(EnterPINActivity.this, R.color.statusbar_color_bule);

        // The layout must be set before readSourceExtra and initViews. initViews needs both the
        // views and source, since source decides the title and back-arrow visibility.
        setContentView(R.layout.activity_enter_pin);
        try {
            readSourceExtra();
            initViews();
            bindBackArrowClick();
        } catch (Exception e) {
            Log.e(EnterPINActivity.class.getSimpleName(), (e.getMessage() != null) ? e.getMessage() : "");
        }
    }

    /**
     * Keys are CheckBoxes, and isChecked is ignored. Every toggle, whether checking or unchecking,
     * counts as one key press, so tapping "5" twice appends "55".
     */
    private class PinKeyListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            try {
                // A view id not listed here is ignored.
                switch (v.getId()) {
                    case R.id.checkbox0:
                        enteredPin += "0";
                        validatePin();
                        break;
                    case R.id.checkbox1:
                        enteredPin += "1";
                        validatePin();
                        break;
                    case R.id.checkbox2:
                        enteredPin += "2";
                        validatePin();
                        break;
                    case R.id.checkbox3:
                        enteredPin += "3";
                        validatePin();
                        break;
                    case R.id.checkbox4:
                        enteredPin += "4";
                        validatePin();
                        break;
                    case R.id.checkbox5:
                        enteredPin += "5";
                        validatePin();
                        break;
                    case R.id.checkbox6:
                        enteredPin += "6";
                        validatePin();
                        break;
                    case R.id.checkbox7:
                        enteredPin += "7";
                        validatePin();
                        break;
                    case R.id.checkbox8:
                        enteredPin += "8";
                        validatePin();
                        break;
                    case R.id.checkbox9:
                        enteredPin += "9";
                        validatePin();
                        break;
                    case R.id.pin_clear:
                        // Clear on an empty PIN does nothing and skips validatePin. Otherwise it
                        // drops the last digit, for example "123" becomes "12" with two indicators
                        // lit.
                        if (enteredPin != null && enteredPin.length() > 0) {
                            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                            validatePin();
                        }
                        break;
                }
            } catch (Exception e) {
                Log.e(EnterPINActivity.class.getSimpleName(), (e.getMessage() != null) ? e.getMessage() : "");
            }
        }
    }

    /**
     * Saves enteredPin as the profile PIN; used for the enable and change flows. A success closes
     * the screen and marks the cached user as having a passcode.
     */
    private class SavePinTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... voidParams) {
            ApiService apiService = new ApiService();
            Object result = null;
            try {
                //create session first
                apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());

                // The request is filled from the application context before the PIN call, so every
                // call carries the same app-supplied fields.
                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(getApplicationContext(), request);

                // The PIN is sent as an Integer, so leading zeros are lost: "0042" is sent as 42.
                // Non-digit text would throw NumberFormatException, which is caught below.
                result = apiService.setPinForProfile(request, Integer.valueOf(enteredPin.trim()), EnterPINActivity.this);
            } catch (Exception e) {
                // Exceptions are returned instead of thrown, so onPostExecute on the UI thread can
                // choose the message by exception type.
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Always dismisses the progress dialog opened in onPreExecute, whatever the result.
            dismissProgress();

            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (result instanceof ServiceResponse) {
                ServiceResponse serviceResult = (ServiceResponse) result;
                if (serviceResult.isSuccess()) {
                    UserInfo userInfo = getAgentApp().getUserInfo();
                    // The in-memory user info is updated only when one is cached; the save is
                    // still treated as successful without it.
                    if(userInfo != null) {
                        userInfo.setPasscodeExists(true);
                        getAgentApp().setUserInfo(userInfo);
                    }

                    // The success toast is shown only for the enable and change sources. Any other
                    // source closes silently.
                    if (source != null && source.equalsIgnoreCase(AppConstants.ENABLE_PIN_KEY)) {
                        showLongToast(getString(R.string.passcode_enabled_successfully));
                    } else if (source != null && source.equalsIgnoreCase(AppConstants.CHANGE_PIN_KEY)) {
                        showLongToast(getString(R.string.passcode_updated_successfully));
                    }
                    finish();
                } else if (serviceResult.getErrorMessage() != null && serviceResult.getErrorMessage().trim().length() > 0) {
                    showLongToast(serviceResult.getErrorMessage());
                    showLongToast(getString(R.string.an_error_occur));
                } else {
                    showLongToast(getString(R.string.an_error_occur));
                }
            } else if (result instanceof Exception) {
                // A timeout gets its own network message. Any other exception is checked for the
                // "401" marker below.
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else {
                    Exception exception = (Exception) result;
                    // An exception whose message is exactly "401" is treated as an expired
                    // session; any other message gets the generic toast.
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
            showProgress(Gravity.CENTER);
        }
    }

    /**
     * Checks enteredPin against the server. On success it routes by source; after too many failed
     * attempts it logs the user out.
     */
    private class VerifyPinTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... voidParams) {
            ApiService apiService = new ApiService();
            Object result = null;
            try {
                //create session first
                apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());

                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(getApplicationContext(), request);

                result = apiService.verifyPin(request, Integer.valueOf(enteredPin.trim()), EnterPINActivity.this);
            } catch (Exception e) {
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared before anything else, so after any outcome the next tap starts a fresh
            // four-digit entry.
            enteredPin = "";
            dismissProgress();

            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (result instanceof ServiceResponse) {
                ServiceResponse serviceResult = (ServiceResponse) result;
                // source cannot be null here, because validatePin starts this task only for a
                // non-null listed source. A success with a source none of these branches match
                // leaves the screen open.
                if (serviceResult.isSuccess()) {
                    //navigate to respective screen as per source
                    if (source.equalsIgnoreCase(AppConstants.SIDE_MENU_SETTINGS_KEY)) {
                        Intent intent = new Intent(EnterPINActivity.this, ProfileSettingsActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (source.equalsIgnoreCase(AppConstants.SIDE_MENU_TIMER_KEY)) {
                        Intent intent = new Intent(EnterPINActivity.this, TimerActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (source.equalsIgnoreCase("Timer Service")) {
                        Intent intent = new Intent(EnterPINActivity.this, TimerActivity.class);
                        // From the timer service, the timer screen starts with NEW_TASK and
                        // CLEAR_TOP, so an existing timer screen is brought forward and the
                        // activities above it are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (source.equalsIgnoreCase("SplashScreen") || source.equalsIgnoreCase("AmazeLoginActivity")) {

                        Intent intent = new Intent(EnterPINActivity.this, ChooseProfileActivity.class);
                        // The splash or login origin is passed on, so the next screen knows which
                        // flow it is in.
                        intent.putExtra("FROM", source);
                        startActivity(intent);
                        finish();
                    } else if (source.equalsIgnoreCase(AppConstants.DASHBOARD_PROFILE_ICON_DESCRIPTION)) {
                        // The dashboard opened this screen for a result; RESULT_OK tells it the
                        // PIN was verified.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (serviceResult.getErrorMessage() != null && serviceResult.getErrorMessage().equalsIgnoreCase(AppConstants.MAX_PIN_ATTEMPTS_MESSAGE)) {
                    showLongToast(serviceResult.getErrorMessage());
                    //log the user out so that he signs in again
                    if (isNetworkAvailable()) {
                        new LogoutTask().execute();
                    } else {
                        showLongToast(getString(R.string.network_not_available));
                    }
                } else if (serviceResult.getErrorMessage() != null && serviceResult.getErrorMessage().trim().length() > 0) {
                    showLongToast(serviceResult.getErrorMessage());
                    setDigitIndicators(false, false, false, false);
                } else {
                    showLongToast(getString(R.string.an_error_occur));
                }
            } else if (result instanceof Exception) {
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else {
                    Exception exception = (Exception) result;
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
            showProgress(Gravity.CENTER);
        }
    }

    /**
     * Logs out on the server after a PIN lockout. On success it clears local state and restarts at
     * the login screen.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... voidParams) {
            ApiService apiService = new ApiService();
            Object result = null;
            try {

                //create session first
                apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());

                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(getApplicationContext(), request);

                // Returns the service response, or the caught exception, for onPostExecute to
                // sort.
                result = apiService.logout(request, EnterPINActivity.this);
            } catch (Exception e) {
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgress();
            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (result instanceof ServiceResponse) {
                ServiceResponse serviceResult = (ServiceResponse) result;
                if (serviceResult.isSuccess()) {

                    //clear session obejct
                    clearSession();
                    //remove timer call back and service
                    stopTimer();

                    // The local session and the timer are cleared only after the server confirms
                    // the logout, so a failed logout keeps the user signed in.
                    Intent intent = new Intent(EnterPINActivity.this, AmazeLoginActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the back stack, so back from the login
                    // screen cannot return to any signed-in screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (serviceResult.getErrorMessage() != null && serviceResult.getErrorMessage().trim().length() > 0) {
                    showLongToast(serviceResult.getErrorMessage());
                } else {
                    // This branch shows a literal message, while the null and exception branches
                    // use the an_error_occur string resource.
                    showLongToast("Some error occured");
                }
            } else if (result instanceof Exception) {
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else {
                    Exception exception = (Exception) result;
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
            showProgress(Gravity.CENTER);
        }
    }

}
