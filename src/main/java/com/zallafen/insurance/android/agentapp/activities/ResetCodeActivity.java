/*
 * Collects a four-digit reset code for the email passed in the starting intent and verifies it
 * with the server as soon as every field holds a digit. Each digit field has a watcher that moves
 * focus forward when filled and back when cleared, and it reports to updateFilledCount.
 * updateFilledCount keeps filledDigitCount and calls submitCode when the count reaches 4.
 * submitCode joins the four fields and runs VerifyResetCodeTask; on success the user goes to
 * ChangePasswordActivity in a fresh task, carrying the same email. The resend link runs
 * SendResetCodeTask for that email, and both tasks report failures as toasts.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

public class ResetCodeActivity extends AgentBaseActivity {
    ImageView backArrowView;
    TextView resendLinkView;
    EditText codeDigit1;
    EditText codeDigit2;
    EditText codeDigit3;
    EditText codeDigit4;
    /**
     * Count of digit fields currently counted as filled. It is raised only when an empty field
     * gains text and lowered whenever a field becomes empty.
     */
    int filledDigitCount = 0;
    /**
     * Read from the EMAIL_KEY extra in onCreate. It stays null when the intent has no extras and
     * is passed unchanged to both tasks.
     */
    String email;
    /**
     * Binds click listeners to views
     */
    private void bindClickListeners() {
        try {
            backArrowView.setOnClickListener(
                    v -> goBack(v));
            this.resendLinkView.setOnClickListener(
                    v -> onResendClicked(v));
        } catch (Exception e) {
            Log.e("ResetCodeActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Moves focus between the digit fields as they are filled or cleared
     */
    private void attachDigitWatchers() {
        try {
            codeDigit1.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged
                                (CharSequence charSequence, int start, int count,
                                 int after) {

                        }

                        @Override
                        public void onTextChanged
                                (CharSequence charSequence, int start, int before,
                                 int count) {
                            // Any non-empty text counts as filled, whatever its length. Only a
                            // field that was empty (before, the replaced length, is 0) adds to the
                            // count; replacing its digit does not.
                            if (charSequence.toString().length() > 0) {

                                if (before == 0)
                                    updateFilledCount(true);
                                // Focus moves forward after every non-empty change, including
                                // replacing an existing digit.
                                codeDigit2.requestFocus();

                            } else {
                                // Clearing the first field lowers the count but leaves focus where
                                // it is, since there is no earlier field to move to.
                                updateFilledCount(false);

                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    }
            );
            codeDigit2.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged
                                (CharSequence charSequence, int start, int count,
                                 int after) {

                        }

                        @Override
                        public void onTextChanged
                                (CharSequence charSequence, int start, int before,
                                 int count) {
                            if (charSequence.toString().length() > 0) {

                                if (before == 0)
                                    updateFilledCount(true);
                                codeDigit3.requestFocus();

                            } else {
                                updateFilledCount(false);
                                // Emptying this field sends focus back to the previous field, so
                                // repeated deletes walk backwards through the code.
                                codeDigit1.requestFocus();


                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    }
            );
            codeDigit3.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged
                                (CharSequence charSequence, int start, int count,
                                 int after) {

                        }

                        @Override
                        public void onTextChanged
                                (CharSequence charSequence, int start, int before,
                                 int count) {
                            if (charSequence.toString().length() > 0) {

                                if (before == 0)
                                    updateFilledCount(true);
                                codeDigit4.requestFocus();

                            } else {
                                updateFilledCount(false);
                                codeDigit2.requestFocus();


                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    }
            );
            codeDigit4.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged
                                (CharSequence charSequence, int start, int count,
                                 int after) {

                        }

                        @Override
                        public void onTextChanged
                                (CharSequence charSequence, int start, int before,
                                 int count) {
                            // The last field has no next field, so filling it only updates the
                            // count. Typing 1, 2, 3, 4 into fields one to four raises the count 1,
                            // 2, 3, 4, and this fourth increment is what triggers submission.
                            if (charSequence.toString().length() > 0) {
                                if (before == 0)
                                    updateFilledCount(true);
                            } else {
                                updateFilledCount(false);
                                codeDigit3.requestFocus();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    }
            );
        } catch (Exception e) {
            Log.e("ResetCodeActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void resendCode() {
        try {
            if (isNetworkAvailable()) {
                // Requests a fresh code for the same email. The digit fields and filledDigitCount
                // are left as they are.
                new SendResetCodeTask().execute(this.email);
            } else {
                showLongToast(getString(R.string.network_not_available));
            }
        } catch (Exception e) {
            Log.e("ResetCodeActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void submitCode() {
        try {

            // Fields are joined in order one to four, so digits 7, 0, 3, 9 give "7039".
            String code = this.codeDigit1.getText().toString() +
                    this.codeDigit2.getText().toString() +
                    this.codeDigit3.getText().toString() +
                    this.codeDigit4.getText().toString();

            if (isNetworkAvailable()) {
                // The email and code arrive in VerifyResetCodeTask as params[0] and params[1].
                new VerifyResetCodeTask().execute(this.email, code);
            } else {
                showLongToast(getString(R.string.network_not_available));
            }
        } catch (Exception e) {
            Log.e("ResetCodeActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Tracks the filled digit fields and submits the code once all four are filled
     */
    private void updateFilledCount(boolean increase) {
        // Submission fires only when the count steps up to exactly 4, and the count is not reset
        // after a submit. Clearing the last digit (4 to 3) and typing it again (3 to 4) therefore
        // submits again.
        try {
            if (increase) {
                filledDigitCount++;
                if (filledDigitCount == 4) {
                    submitCode();
                }
            } else {
                filledDigitCount--;
            }
        } catch (Exception e) {
            Log.e("ResetCodeActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void readEmailExtra() {
        try {
            Bundle bundle = this.getIntent().getExtras();
            // Without extras the email stays null instead of throwing.
            if (bundle != null) {
                this.email = bundle.getString(AppConstants.EMAIL_KEY);
            }
        } catch (Exception e) {
            Log.e("ResetCodeActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }


    /**
     * Initializes the activity ui widgets
     */
    private void initViews() {
        try {
            backArrowView = findViewById(
                    R.id.back_arrow);
            resendLinkView = findViewById(
                    R.id.resend_link);
            // OR-ing in the underline flag keeps the link's other paint flags.
            resendLinkView.setPaintFlags(resendLinkView.getPaintFlags() |
                    Paint.UNDERLINE_TEXT_FLAG);
            codeDigit1 = findViewById(
                    R.id.edit_text1);
            codeDigit2 = findViewById(
                    R.id.edit_text2);
            codeDigit3 = findViewById(
                    R.id.edit_text3);
            codeDigit4 = findViewById(
                    R.id.edit_text4);
        } catch (Exception e) {
            Log.e("ResetCodeActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Goes back
     */
    private void goBack(View v) {
        onBackPressed();

    }

    private void onResendClicked(View v) {
        resendCode();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(this,
                R.color.statusbar_color_bule);
        setContentView(R.layout.activity_reset_code);
        // The email is read before the watchers are attached, so it is already set by the time any
        // digit entry can trigger a submission.
        try {
            readEmailExtra();
            initViews();
            bindClickListeners();
            attachDigitWatchers();
        } catch (Exception e) {
            Log.e("ResetCodeActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Requests a new reset code for the email. doInBackground returns the ServiceResponse or the
     * caught exception as an Object, and onPostExecute sorts it by type.
     */
    private class SendResetCodeTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            Object obj = null;
            try {
                session.clearToken();
                ApiService service = new ApiService();
                ForgotPasswordRequest req = new ForgotPasswordRequest();
                AppUtils.populateRequest(getApplicationContext(), req);
                req.setEmail(params[0]);
                // The shared request fields come from populateRequest, and the email is set after
                // it.
                obj = service.forgotPassword(req, ResetCodeActivity.this);
            } catch (Exception e) {
                obj = e;
            }
            return obj;
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress();
            if (o == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (o instanceof ServiceResponse) {
                ServiceResponse resp = (ServiceResponse) o;
                if (resp.isSuccess()) {
                    showLongToast(getString(R.string
                            .reset_code_sent_successfully));
                } else if (resp.getErrorMessage() != null
                        && resp.getErrorMessage().trim().length() > 0) {
                    showLongToast(resp.getErrorMessage());
                } else {
                    // A failure with no usable error message falls back to the invalid-email text.
                    showLongToast(getString(R.string.email_is_invalid));
                }
            } else if (o instanceof Exception) {
                // The timeout test sits inside the Exception branch, so a timeout shows the
                // bad-network text instead of the generic error.
                if (o instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else {
                    Exception e = (Exception) o;
                    // An exception whose message is exactly "401" is handled as an expired
                    // session.
                    if (e.getMessage() != null && e.getMessage().equals("401")) {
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
            super.onPreExecute();
            showProgress(Gravity.CENTER);
        }
    }

    /**
     * Checks the entered code against the server for the email and, on success, opens the password
     * change screen. Its result is sorted by type in the same way as in SendResetCodeTask.
     */
    private class VerifyResetCodeTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            Object obj = null;
            try {
                session.clearToken();
                ApiService service = new ApiService();
                ForgotPasswordRequest req = new ForgotPasswordRequest();
                AppUtils.populateRequest(getApplicationContext(), req);
                req.setEmail(params[0]);
                // params[1] is the four-character string built by submitCode.
                req.setResetCode(params[1]);
                obj = service.validateVerificationCode(req, ResetCodeActivity.this);
            } catch (Exception e) {
                obj = e;
            }
            return obj;
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress();
            if (o == null) {
                showLongToast(getString(R.string.an_error_occur));
            } else if (o instanceof ServiceResponse) {
                ServiceResponse resp = (ServiceResponse) o;
                if (resp.isSuccess()) {
                    Intent intent = new Intent(ResetCodeActivity
                            .this, ChangePasswordActivity.class);
                    // NEW_TASK together with CLEAR_TASK starts ChangePasswordActivity in a cleared
                    // task, so going back from it does not return to this code entry screen.
                    intent.setFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TASK);
                    // The same email is forwarded so the next screen knows which account is being
                    // changed.
                    intent.putExtra(AppConstants.EMAIL_KEY,
                            email);
                    startActivity(intent);

                } else if (resp.getErrorMessage() != null
                        && resp.getErrorMessage().trim().length() > 0) {
                    showLongToast(resp.getErrorMessage());
                } else {
                    // A rejection with no usable error message falls back to the invalid-code
                    // text.
                    showLongToast(getString(R.string.invalid_reset_code));
                }
            } else if (o instanceof Exception) {
                if (o instanceof SocketTimeoutException) {
                    showLongToast(getString(R.string.bad_network));
                } else {
                    Exception e = (Exception) o;
                    if (e.getMessage() != null && e.getMessage().equals("401")) {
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
            super.onPreExecute();
            // The progress indicator is shown before the background work starts, and onPostExecute
            // dismisses it first.
            showProgress(Gravity.CENTER);
        }
    }

}
