/*
 * Collects an email address and asks the service to send a password reset code. Tapping Next
 * validates the address locally first: an empty field turns red, a badly formed address also shows
 * error text, and a valid one starts ResetPasswordTask if the network is available. The task
 * clears the session token, sends the trimmed email, and on success opens ResetCodeActivity with
 * that email. A server-side failure shows its message below the field. Each edit hides the error
 * and resets the field style, and each focus change restyles the field.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.constants.AppConstants;
import app.service.ApiService;
import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.common.request.ForgotPasswordRequest;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;

public class ForgotPasswordActivity extends AgentBaseActivity {
    EditText emailEditText;
    Button nextButton;
    ImageView backArrow;
    TextView emailErrorView;

    /**
     * Relies on bindViews having already run; onCreate calls it first, and a missing view is only
     * logged by the catch block.
     */
    private void setListeners() {
        try {
            nextButton.setOnClickListener(view -> onNextClick(view));
            backArrow.setOnClickListener(view -> onBackClick(view));
            emailEditText.setOnFocusChangeListener((view, hasFocus) -> onEmailFocusChanged(view,
                    hasFocus));
            emailEditText.setOnTouchListener((view, event) -> onEmailTouch(view, event));
        } catch (Exception e) {
            Log.e(ForgotPasswordActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Any text change hides the error line and restores the neutral style, so the red state from a
     * failed attempt clears as soon as the user types.
     */
    private void addEmailWatcher() {
        try {
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    emailErrorView.setVisibility(View.GONE);
                    updateEmailFieldStyle(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            Log.e(ForgotPasswordActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void requestPasswordReset() {
        try {
            if (isNetworkAvailable()) {
                new ResetPasswordTask().execute(emailEditText.getText().toString().trim());
            } else {
                showLongToast(getString(R.string.network_not_available));
            }
        } catch (Exception e) {
            Log.e(ForgotPasswordActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_forgot_password);
        try {
            bindViews();
            setListeners();
            addEmailWatcher();
        } catch (Exception e) {
            Log.e(ForgotPasswordActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Returns either the service response or the caught exception as an Object, and onPostExecute
     * dispatches on its runtime type.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            try {
                // The session's token is cleared on the background thread before the request is built.
                session.clearToken();
                ApiService authService = new ApiService();
                ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
                AppUtils.populateRequest(getApplicationContext(),forgotPasswordRequest);
                forgotPasswordRequest.setEmail(params[0]);
                return authService.forgotPassword(forgotPasswordRequest,
                        ForgotPasswordActivity.this);
            } catch (Exception e) {
                return e;
            }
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
            if (result == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (result instanceof ServiceResponse) {
                ServiceResponse response = (ServiceResponse) result;
                if (response.isSuccess()) {
                    showLongToast(getString(R.string.reset_code_sent_successfully));
                    Intent intent = new Intent(ForgotPasswordActivity.this, ResetCodeActivity.class);
                    // The trimmed email travels under EMAIL_KEY, and ResetCodeActivity must read it
                    // with the same key.
                    intent.putExtra(AppConstants.EMAIL_KEY, emailEditText.getText().toString().trim());
                    startActivity(intent);
                } else if (response.getErrorMessage() == null ||
                        response.getErrorMessage().trim().length() <= 0) {
                    emailErrorView.setVisibility(View.VISIBLE);
                    AppUtils.setStatusText(emailErrorView, getString(R.string.email_is_invalid), false);
                } else {
                    emailErrorView.setVisibility(View.VISIBLE);
                    AppUtils.setStatusText(emailErrorView, response.getErrorMessage(), false);
                    updateEmailFieldStyle(true);
                }
            } else if (result instanceof Exception) {
                // Same exception handling as elsewhere: a timeout shows the bad-network toast,
                // only the exact message "401" expires the session, and everything else shows the
                // generic error.
                if (result instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else if (((Exception) result).getMessage() == null || !((Exception) result)
                        .getMessage().equals("401")) {
                    showLongToast(getString(R.string.an_error_occur));
                } else {
                    showSessionExpired();
                }
            } else {
                showLongToast(getString(R.string.an_error_occur));
            }
        }
    }

    /**
     * The selected state is cleared first, so only the error branch leaves the field selected. In
     * error, the text turns pink only when the field is non-blank; an empty field keeps its colour
     * but still gets the red border and icon. The unfocused branch changes only the icon and text
     * colour, so the border keeps whatever was last set.
     */
    private void updateEmailFieldStyle(boolean isError) {
        try {
            emailEditText.setSelected(false);
            if (isError) {
                emailEditText.setSelected(true);
                if (emailEditText.getText().toString().trim().length() > 0) {
                    emailEditText.setTextColor(Color.parseColor("#E75286"));
                }
                AppUtils.setBackgroundWithPadding(this,emailEditText,getDrawable(R.drawable.edit_text_border_red));
                emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_red, 0,
                        0, 0);
            } else if (emailEditText.isFocused()) {
                AppUtils.setBackgroundWithPadding(this,emailEditText, getDrawable(R.drawable.edit_text_border_blue));
                emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_blue, 0,
                        0, 0);
                emailEditText.setTextColor(Color.parseColor("#000000"));
            } else {
                emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_gray, 0
                        , 0, 0);
                emailEditText.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            Log.e(ForgotPasswordActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void bindViews() {
        try {
            nextButton = findViewById(R.id.next_button);
            backArrow = findViewById(R.id.back_arrow);
            emailEditText = findViewById(R.id.email_edit_text);
            emailErrorView = findViewById(R.id.email_error_msg);
        } catch (Exception e) {
            Log.e(ForgotPasswordActivity.class.getSimpleName(),
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * The empty check runs before isValidEmail, so an empty field gets only the red style with no
     * message. A malformed address gets both the message and the red style. A valid address
     * switches to the blue border before the request starts.
     */
    private void onNextClick(View view) {
        emailErrorView.setVisibility(View.GONE);
        if (emailEditText.getText().toString().trim().length() == 0) {
            updateEmailFieldStyle(true);
        } else if (AppUtils.isValidEmail(emailEditText)) {
            AppUtils.setBackgroundWithPadding(this,emailEditText, getDrawable(R.drawable.edit_text_border_blue));
            requestPasswordReset();
        } else {
            emailErrorView.setVisibility(View.VISIBLE);
            AppUtils.setStatusText(emailErrorView, getString(R.string.email_is_invalid), false);
            updateEmailFieldStyle(true);
        }
    }

    /**
     * Hides the keyboard before leaving, so it does not stay open over the previous screen.
     */
    private void onBackClick(View view) {
        hideKeyboard();
        onBackPressed();
    }

    private void onEmailFocusChanged(View view, boolean hasFocus) {
        updateEmailFieldStyle(false);
    }

    /**
     * Returns false so the event is not consumed and the EditText still handles the touch itself,
     * such as cursor placement and focus.
     */
    private boolean onEmailTouch(View view, MotionEvent event) {
        showKeyboard(emailEditText);
        return false;
    }
}
