/*
 * Lets a user choose and confirm a password, accept the terms, and register using an email passed
 * in through the launching intent. onCreate reads the email, finds the views, then attaches click,
 * focus, touch and text listeners; each setup step uses the fields found in initViews. Pressing
 * create runs a chain of checks: terms ticked, password not blank, at least 8 characters,
 * confirmation not blank and equal. Only then does it start RegisterUserTask, which ends the
 * current session and sends the request off the main thread. On success it stores the login data
 * and replaces the task with the profile-creation screen; styleField gives typing, focus changes
 * and failed checks one shared look.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.constants.AppConstants;
import app.service.ApiService;
import app.security.AppPrefs;
import app.security.AppUtils;
import app.security.PasswordCrypto;

import com.amazeforkids.R;
import com.zallafen.insurance.common.request.RegisterUserRequest;
import com.zallafen.insurance.common.response.AgentLoginServiceResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;

public class CreatePasswordActivity extends AgentBaseActivity {

    private ImageView backArrow;
    private EditText  passwordEditText;
    private TextView  passwordErrorView;
    private Button    createButton;
    private EditText  confirmPasswordEditText;
    private TextView  confirmErrorView;
    private TextView  passwordShowHide;
    private TextView  confirmShowHide;
    /**
     * Email to register, read from the intent extras; it stays null when there are no extras or no
     * value under the key, and is sent to the server as it is.
     */
    private String    email;
    private WebView   termsWebView;
    private CheckBox  termsCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_create_password);
        // The order matters: views must be found before listeners are attached, because both setup
        // methods use the fields. An exception inside a step is only logged by that step, so the
        // following steps still run, possibly against null fields.
        try {
            readIntentExtras();
            initViews();
            setupClickListeners();
            setupTextWatchers();
        }
        catch (Exception ex) {
            Log.e("CreatePasswordActivity", (ex.getMessage() != null ? ex.getMessage() : ""));
        }
    }

    private void readIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            // With no extras the email is simply left null instead of failing here.
            if (null != extras) {
                email = extras.getString(AppConstants.EMAIL_KEY);
            }
        }
        catch (Exception e) {
            Log.e("CreatePasswordActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    /**
     * Joins url and label into an HTML anchor exactly as given; for example ("#", "Terms of Use")
     * gives <a href="#">Terms of Use</a>.
     */
    private String buildLink(String url, String label) {
        return "<a href=\"" + url + "\">" + label + "</a>";
    }

    private void initViews() {
        try {

            termsCheckBox = findViewById(R.id.terms_checkbox);
            termsWebView = findViewById(R.id.terms_webview);
            // Both links come from saved preferences; a missing one falls back to "#" so the
            // anchor still renders as a link.
            String termsLink = AppPrefs.getTermsConditions(this);
            if (termsLink == null)
                termsLink = "#";
            String privacyLink = AppPrefs.getPrivacyPolicy(this);
            if (privacyLink == null)
                privacyLink = "#";
            // The terms string resource takes the two anchors as format arguments and is wrapped
            // in a page that loads a bundled font and justifies the text.
            String termsText = "<html><head>"
                    + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/sf_pro_text_medium.otf\")} body {font-family: MyFont;text-align: justify;word-spacing:-2px;}</style>"
                    + "</head><body>"
                    + getResources().getString(R.string.terms_text, buildLink(termsLink, "Terms of Use"), buildLink(privacyLink, "Privacy Policy."))
                    + "</body></html>";
            termsWebView.loadDataWithBaseURL("file:///android_asset/.", termsText, "text/html", "utf-8", null);
            // A transparent background lets the screen's own background show behind the terms
            // text.
            termsWebView.setBackgroundColor(Color.TRANSPARENT);

            createButton = findViewById(R.id.create_button);

            backArrow = findViewById(R.id.back_arrow);

            passwordEditText = findViewById(R.id.password_edit_text);
            // Both password fields start masked; toggleVisibility later switches masking for one
            // field at a time.
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

            passwordShowHide = findViewById(R.id.password_show_hide);

            passwordErrorView = findViewById(R.id.password_error_textview);

            confirmPasswordEditText = findViewById(R.id.reconform_password_edit_text);
            confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

            confirmShowHide = findViewById(R.id.reconform_password__show_hide);

            confirmErrorView = findViewById(R.id.confirm_password_error_textview);

        }
        catch (Exception e) {
            Log.e("CreatePasswordActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    private void setupClickListeners() {
        try {

            // Each listener only forwards to a named handler below, which keeps the lambdas one
            // line long.
            createButton.setOnClickListener((v) -> {
                onCreateClicked(v);
            });
            backArrow.setOnClickListener((v) -> {
                onBackClicked(v);
            });
            passwordShowHide.setOnClickListener((v) -> {
                onPasswordToggleClicked(v);
            });
            confirmShowHide.setOnClickListener((v) -> {
                onConfirmToggleClicked(v);
            });
            // Any focus change, gained or lost, restyles the field in its normal form, which also
            // removes a red error look left by a failed check.
            passwordEditText.setOnFocusChangeListener((v, hasFocus) -> {
                onPasswordFocusChanged(v, hasFocus);
            });
            confirmPasswordEditText.setOnFocusChangeListener((v, hasFocus) -> {
                onConfirmFocusChanged(v, hasFocus);
            });
            // Returning false from the touch handlers lets the EditText still process the touch
            // itself after the keyboard is requested.
            passwordEditText.setOnTouchListener((v, event) -> {
                return onPasswordTouched(v, event);
            });
            confirmPasswordEditText.setOnTouchListener((v, event) -> {
                return onConfirmTouched(v, event);
            });

            // The checkbox only swaps the button's background; the real gate is the isChecked test
            // at the start of onCreateClicked.
            termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onTermsCheckedChanged(buttonView, isChecked);
            });

        }
        catch (Exception e) {
            Log.e("CreatePasswordActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    private void setupTextWatchers() {
        try {
            // Any edit to a field clears its error text and error styling, so a message shown by
            // onCreateClicked disappears as soon as the user types again.
            passwordEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0,
                                              int arg1,
                                              int arg2,
                                              int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0,
                                          int arg1,
                                          int arg2,
                                          int arg3) {
                    AppUtils.setStatusText(passwordErrorView, "", false);
                    styleField(false, passwordEditText);
                }
            });
            confirmPasswordEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0,
                                              int arg1,
                                              int arg2,
                                              int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0,
                                          int arg1,
                                          int arg2,
                                          int arg3) {
                    AppUtils.setStatusText(confirmErrorView, "", false);
                    styleField(false, confirmPasswordEditText);
                }
            });
        }
        catch (Exception e) {
            Log.e("CreatePasswordActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure; with the box unticked the click
     * does nothing. All checks use trimmed text: "  abcdefg " has 7 characters after trimming and
     * fails the 8-character rule, while "secret123" and " secret123" count as matching. A blank
     * field is only outlined red, with no message text.
     */
    private void onCreateClicked(View v) {
        try {
            if (this.termsCheckBox.isChecked()) {
                // Both messages are cleared first so only the failure found on this click is
                // shown.
                AppUtils.setStatusText(passwordErrorView, "", false);
                AppUtils.setStatusText(confirmErrorView, "", false);

                if (passwordEditText.getText().toString().trim().length() == 0) {
                    styleField(true, passwordEditText);
                }
                else {
                    if (passwordEditText.getText().toString().trim().length() < 8) {
                        AppUtils.setStatusText(passwordErrorView, getString(R.string.use_at_lease_8_characters), false);
                        styleField(true, passwordEditText);
                    }
                    else {
                        if (confirmPasswordEditText.getText().toString().trim().length() == 0) {
                            styleField(true, confirmPasswordEditText);
                        }
                        else {
                            if (!confirmPasswordEditText.getText().toString().trim().equals(passwordEditText.getText().toString().trim())) {
                                AppUtils.setStatusText(confirmErrorView, getString(R.string.passwords_does_not_match), false);
                                styleField(true, confirmPasswordEditText);
                            }
                            else {
                                // Error styling is reset on both fields before the request goes
                                // out.
                                styleField(false, passwordEditText);
                                styleField(false, confirmPasswordEditText);
                                registerUser();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("CreatePasswordActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }

    }

    private void onBackClicked(View v) {
        hideKeyboard();
        onBackPressed();
    }

    private void onPasswordToggleClicked(View v) {
        toggleVisibility(passwordShowHide, passwordEditText);
    }

    private void onConfirmToggleClicked(View v) {
        toggleVisibility(confirmShowHide, confirmPasswordEditText);
    }

    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        styleField(false, passwordEditText);
    }

    private void onConfirmFocusChanged(View v, boolean hasFocus) {
        styleField(false, confirmPasswordEditText);
    }

    private boolean onPasswordTouched(View v, MotionEvent event) {
        showKeyboard(passwordEditText);
        return false;
    }

    private boolean onConfirmTouched(View v, MotionEvent event) {
        showKeyboard(confirmPasswordEditText);
        return false;
    }

    private void onTermsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            createButton.setBackground(getDrawable(R.drawable.rounded_blue_button));
        else
            createButton.setBackground(getDrawable(R.drawable.rounded_grey_button));
    }

    /**
     * Error mode sets the selected state, the red border and the red lock, and changes the text
     * color only if the field holds non-blank text. Normal mode gives a focused field the blue
     * border and lock, an unfocused one just the gray lock with its background left unchanged; the
     * text turns black in both normal cases.
     */
    private void styleField(boolean showError, EditText field) {
        try {
            // Selected is cleared first so the normal path always ends with it off.
            field.setSelected(false);
            if (showError) {
                field.setSelected(true);
                if (field.getText().toString().trim().length() > 0)
                    field.setTextColor(Color.parseColor("#E75286"));
                AppUtils.setBackgroundWithPadding(this, field, getDrawable(R.drawable.edit_text_border_red));
                field.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_red, 0, 0, 0);
            }
            else {
                if (field.isFocused()) {
                    AppUtils.setBackgroundWithPadding(this, field, getDrawable(R.drawable.edit_text_border_blue));
                    field.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_blue, 0, 0, 0);
                    field.setTextColor(Color.parseColor("#000000"));
                } else {
                    field.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_gray, 0, 0, 0);
                    field.setTextColor(Color.parseColor("#000000"));
                }
            }
        }
        catch (Exception e) {
            Log.e("CreatePasswordActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    /**
     * The label's own text serves as the state: if it reads the hide label, the password is
     * currently visible, so masking is restored and the label becomes the show label; any other
     * text unmasks the field. Focus moves to the label first, and the cursor is then placed after
     * the last character.
     */
    private void toggleVisibility(TextView showHideTextview, EditText editText) {
        try {
            showHideTextview.requestFocus();
            if (showHideTextview.getText().toString().equalsIgnoreCase(AppConstants.HIDE_LABEL)) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
                showHideTextview.setText(AppConstants.SHOW_LABEL);
            }
            else {
                editText.setTransformationMethod(null);
                showHideTextview.setText(AppConstants.HIDE_LABEL);
            }
            editText.setSelection(editText.length());
        }
        catch (Exception e) {
            Log.e("CreatePasswordActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    /**
     * Hands the stored email and the trimmed password to the task; without a network only a toast
     * is shown and no request is made.
     */
    private void registerUser() {
        try {
            if (isNetworkAvailable()) {
                new RegisterUserTask().execute(
                        new String[] {email, passwordEditText.getText().toString().trim()});
            }
            else {
                showLongToast(getString(R.string.network_not_available));
            }
        }
        catch (Exception e) {
            Log.e("CreatePasswordActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    /**
     * The result is typed as Object so doInBackground can return either the service response or
     * the exception it caught, and onPostExecute tells them apart with instanceof.
     */
    private class RegisterUserTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... arg0) {
            Object resp = null;
            try {
                // Any existing session is ended before the registration call runs.
                session.logout();

                ApiService svc = new ApiService();
                RegisterUserRequest request = new RegisterUserRequest();

                // Common request fields are filled first; the email and password are set
                // afterwards.
                AppUtils.populateRequest(getApplicationContext(), request);
                request.setEmail(arg0[0]);
                request.setPassword(arg0[1]);
                resp = svc.register(request, CreatePasswordActivity.this);

            }
            catch (Exception e) {
                // The exception is returned, not thrown, so it reaches onPostExecute on the UI
                // thread.
                resp = e;
            }
            return resp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideKeyboard();
            showProgress(Gravity.CENTER);
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgress();

            // A null result means nothing came back from the call, which gets the generic error
            // toast.
            if (null == result) {
                showLongToast(getString(R.string.an_error_occur));
            }
            else {
                if (result instanceof ServiceResponse) {
                    AgentLoginServiceResponse resp = (AgentLoginServiceResponse) result;
                    if (resp.isSuccess()) {
                        showLongToast(getString(R.string.user_registered_successfully));
                        // On success the session, the encrypted password, videos, user info and
                        // key are all saved and the timer setting is switched on before leaving.
                        session.login(email, resp.getToken(), false);
                        PasswordCrypto.encryptPassword(CreatePasswordActivity.this, passwordEditText.getText().toString().trim());
                        getAgentApp().setVideoSummaries(resp.getVideos());
                        getAgentApp().setUserInfo(resp.getUserinfo());
                        AppPrefs.saveGcpKey(resp.getGcpKey(), CreatePasswordActivity.this);
                        AppPrefs.setBooleanSetting(AppPrefs.timerEnable, true, CreatePasswordActivity.this);
                        // finish plus NEW_TASK|CLEAR_TASK leaves the profile-creation screen as
                        // the only screen in the task, so back cannot return here.
                        finish();
                        Intent intent = new Intent(CreatePasswordActivity.this, CreateProfileForNameActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The flag extra tells the next screen that this is the first profile
                        // being created.
                        intent.putExtra(AppConstants.FLAG_KEY, AppConstants.FIRST_PROFILE_CREATION_KEY);
                        startActivity(intent);
                    }
                    else {
                        // A non-blank server message is shown as it is; otherwise the fixed
                        // failure text is used.
                        if (null != resp.getErrorMessage() && resp.getErrorMessage().trim()
                                                                  .length() > 0) {
                            showLongToast(resp.getErrorMessage());
                        }
                        else {
                            showLongToast(getString(R.string.failed_to_create_user));
                        }
                    }
                }
                else if (result instanceof java.lang.Exception) {
                    // A timeout gets the bad-network toast, an exception whose message is exactly
                    // "401" opens the session-expired flow, and any other exception gets the
                    // generic error.
                    if (result instanceof SocketTimeoutException) {
                        showLongToast(getString(R.string.bad_network));
                    }
                    else {
                        Exception e = (Exception) result;
                        if (e.getMessage() != null && e.getMessage().equals("401")) {
                            showSessionExpired();
                        }
                        else {
                            showLongToast(getString(R.string.an_error_occur));
                        }
                    }
                }
                else {
                    showLongToast(getString(R.string.an_error_occur));
                }

            }
        }

    }

}
