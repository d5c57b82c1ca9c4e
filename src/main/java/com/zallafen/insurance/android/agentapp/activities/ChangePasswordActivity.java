/*
 * Lets a user set a new password for the email passed in the launching intent, sends it to the
 * server, and returns to the login screen on success. onCreate reads the extras, binds the two
 * password fields with their show/hide labels and error texts, then attaches click, focus, touch
 * and text listeners to those bound views. Submit validates both fields and, when they pass and a
 * network is available, starts PasswordChangeTask, which sends the request off the main thread and
 * turns the reply or exception into a toast, a session-expired prompt or navigation. Validation,
 * text watchers and focus changes all use setFieldHighlight to switch a field between its error,
 * focused and idle looks.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.constants.AppConstants;
import app.service.ApiService;
import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.common.request.ForgotPasswordRequest;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;

/**
 * Relies on inherited helpers for the session, progress display, keyboard, toasts and network
 * check used below.
 */
public class ChangePasswordActivity extends AgentBaseActivity
{
    /**
     * Wall-clock milliseconds of the previous back press; it is 0 until the first press, so the
     * first press always falls outside the 5-second window and only shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Read from the extras under AppConstants.EMAIL_KEY, then trimmed and sent as the account
     * whose password is set; stays null if the activity starts without extras.
     */
    private String email;
    private Button submitButton;
    private EditText passwordEdit, confirmPasswordEdit;
    private TextView passwordToggle, confirmPasswordToggle, passwordErrorView, confirmPasswordErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_change_password);

        // Views must be bound before the listener helpers run, since those helpers call methods on
        // the bound fields; each helper catches and logs its own exceptions.
        try
        {
            readIntentExtras();
            bindViews();
            setupClickListeners();
            setupTextWatchers();
        }
        catch (Exception e)
        {
            Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void readIntentExtras()
    {
        try
        {
            Bundle bundle = getIntent().getExtras();
            // getExtras returns null when the intent carries no extras, in which case email keeps
            // its null value.
            if (bundle != null)
            {
                email = bundle.getString(AppConstants.EMAIL_KEY);
            }
        }
        catch (Exception e)
        {
            Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void bindViews()
    {
        try
        {
            // findViewById returns null for an id not in the layout, so a missing view makes a
            // later call here throw and skips the remaining bindings.
            submitButton = findViewById(R.id.submit_button);
            passwordEdit = findViewById(R.id.password_edit_text);
            // Both fields start masked; togglePasswordVisibility switches between this method and
            // no transformation.
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            
            passwordToggle = findViewById(R.id.password_show_hide);
            passwordErrorView = findViewById(R.id.password_error_textview);

            confirmPasswordEdit = findViewById(R.id.reconform_password_edit_text);
            confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
            
            confirmPasswordToggle = findViewById(R.id.reconform_password__show_hide);
            confirmPasswordErrorView = findViewById(R.id.confirm_password_error_textview);
        }
        catch (Exception e)
        {
            Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void setupClickListeners()
    {
        try
        {
            submitButton.setOnClickListener((view) ->
            {
                onSubmitClicked(view);
            });

            passwordToggle.setOnClickListener((view) ->
            {
                onPasswordToggleClicked(view);
            });

            confirmPasswordToggle.setOnClickListener((view) ->
            {
                onConfirmToggleClicked(view);
            });

            // The focus callbacks ignore isFocused because setFieldHighlight reads the field's
            // focus itself: gaining focus gives the blue border and lock, losing it gives the gray
            // lock.
            passwordEdit.setOnFocusChangeListener((view, isFocused) ->
            {
                onPasswordFocusChanged(view, isFocused);
            });

            confirmPasswordEdit.setOnFocusChangeListener((view, isFocused) ->
            {
                onConfirmFocusChanged(view, isFocused);
            });

            // Returning false lets the touch reach the field's own handling, so focus and cursor
            // placement still happen after the keyboard is requested.
            passwordEdit.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    showKeyboard(passwordEdit);
                    return false;
                }
            });
            confirmPasswordEdit.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    showKeyboard(confirmPasswordEdit);
                    return false;
                }
            });
        }
        catch (Exception e)
        {
            Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void setupTextWatchers()
    {
        try
        {
            // Every change to the password text clears its error message and red highlight, so an
            // error from the last submit disappears as soon as the user types.
            passwordEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        AppUtils.setStatusText(passwordErrorView,"",false);
                        setFieldHighlight(false, passwordEdit);
                    }
                    catch (Exception e)
                    {
                        Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });

            // Same clearing for the confirmation field, using its own error view.
            confirmPasswordEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        AppUtils.setStatusText(confirmPasswordErrorView,"",false);
                        setFieldHighlight(false, confirmPasswordEdit);
                    }
                    catch (Exception e)
                    {
                        Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });
        }
        catch (Exception e)
        {
            Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    // button click listener
    private void onSubmitClicked(View view)
    {
        // Both messages are cleared first; the checks then run in order and stop at the first
        // failure, so at most one field shows an error.
        AppUtils.setStatusText(passwordErrorView,"",false);
        AppUtils.setStatusText(confirmPasswordErrorView,"",false);

        // A blank or spaces-only field gets only the red highlight with no message. Lengths use
        // trimmed text, so "  abc1234  " counts 7 and fails the 8-character check.
        if ((passwordEdit.getText().toString().trim()).length() == 0)
        {
            setFieldHighlight(true, passwordEdit);
        }
        else if ((passwordEdit.getText().toString().trim()).length() < 8)
        {
            AppUtils.setStatusText(passwordErrorView, getString(R.string.use_at_lease_8_characters),false);
            setFieldHighlight(true, passwordEdit);
        }
        else if ((confirmPasswordEdit.getText().toString().trim()).length() == 0)
        {
            setFieldHighlight(true, confirmPasswordEdit);
        }
        else if (!(confirmPasswordEdit.getText().toString().trim()).equals((passwordEdit.getText().toString().trim())))
        {
            AppUtils.setStatusText(confirmPasswordErrorView, getString(R.string.passwords_does_not_match),false);
            setFieldHighlight(true, confirmPasswordEdit);
        }
        else
        {
            // Both fields return to their focused or idle look before the request starts.
            setFieldHighlight(false, passwordEdit);
            setFieldHighlight(false, confirmPasswordEdit);
            submitPasswordChange();
        }
    }

    private void submitPasswordChange()
    {
        try
        {
            if (isNetworkAvailable())
            {
                PasswordChangeTask passwordChangeTask = new PasswordChangeTask();
                // The trimmed email and trimmed password become params[0] and params[1];
                // doInBackground reads them by those positions.
                passwordChangeTask.execute(email.trim(), passwordEdit.getText().toString().trim());
            }
            else
            {
                // Without a network no task is started and the fields keep their input.
                showLongToast(getString(R.string.network_not_available));
            }
        }
        catch (Exception e)
        {
            Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * The result type is Object so doInBackground can return either the server response or the
     * exception it caught, and onPostExecute branches on the runtime type.
     */
    private class PasswordChangeTask extends AsyncTask<String, Void, Object>
    {
        @Override
        protected Object doInBackground(String... params)
        {
            Object object = null;

            try
            {
                // The session token is cleared before the call; the request is then filled by
                // AppUtils.populateRequest from the application context before the email and new
                // password are set.
                session.clearToken();
                ApiService apiService = new ApiService();

                ForgotPasswordRequest changePasswordRequest = new ForgotPasswordRequest();
                AppUtils.populateRequest(getApplicationContext(), changePasswordRequest);

                changePasswordRequest.setEmail(params[0]);
                changePasswordRequest.setNewPassword(params[1]);

                object = apiService.changePassword(changePasswordRequest, ChangePasswordActivity.this);
            }
            catch (Exception e)
            {
                // The exception is returned rather than thrown so the main thread can tell a
                // timeout or a "401" apart from other failures.
                object = e;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object)
        {
            // The progress shown in onPreExecute is dismissed before any outcome is handled,
            // including a null result.
            dismissProgress();
            if (object == null)
            {
                showLongToast(getString(R.string.an_error_occur));
                return;
            }
            if (object instanceof ServiceResponse)
            {
                ServiceResponse serviceResponse = (ServiceResponse) object;
                if (serviceResponse.isSuccess())
                {
                    showLongToast(getString(R.string.password_changed_successfully));
                    // The login screen opens as a new task with the existing task cleared, so back
                    // cannot return to this screen.
                    Intent loginAct = new Intent(ChangePasswordActivity.this, AmazeLoginActivity.class);
                    loginAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ChangePasswordActivity.this.startActivity(loginAct);
                }
                else if (serviceResponse.getErrorMessage() != null && serviceResponse.getErrorMessage().trim().length() > 0)
                {
                    showLongToast(serviceResponse.getErrorMessage());
                }
                else
                {
                    showLongToast(getString(R.string.an_error_occur));
                }
            }
            else if (object instanceof Exception)
            {
                // A socket timeout gets the bad-network message instead of the generic one.
                if (object instanceof SocketTimeoutException)
                {
                    showLongToast(getString(R.string.bad_network));
                }
                else
                {
                    Exception e = (Exception) object;
                    // Only an exception whose message is exactly "401" is treated as an expired
                    // session.
                    if (e.getMessage() != null && e.getMessage().equals("401"))
                    {
                        showSessionExpired();
                    }
                    else
                    {
                        showLongToast(getString(R.string.an_error_occur));
                    }
                }
            }
            else
            {
                showLongToast(getString(R.string.an_error_occur));
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the keyboard closes and progress
            // is visible for the whole request.
            hideKeyboard();
            showProgress(Gravity.CENTER);
        }
    }

    private void setFieldHighlight(boolean isFailed, EditText editText)
    {
        try
        {
            // The selected state is reset and set again only for failures, so it always reflects
            // the latest call.
            editText.setSelected(false);

            if (isFailed)
            {
                editText.setSelected(true);
                // Text colour changes only when the field holds text; an empty failed field shows
                // the error through its border and icon alone.
                if ((editText.getText().toString()).trim().length() > 0)
                {
                    editText.setTextColor(Color.parseColor("#E75286"));
                }
                AppUtils.setBackgroundWithPadding(this, editText, getDrawable(R.drawable.edit_text_border_red));
                editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_red, 0, 0, 0);
            }
            else
            {
                // An unfocused field gets the gray lock and black text only; its background is not
                // changed on this path.
                if (editText.isFocused())
                {
                    AppUtils.setBackgroundWithPadding(this, editText, getDrawable(R.drawable.edit_text_border_blue));
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_blue, 0, 0, 0);
                    editText.setTextColor(Color.parseColor("#000000"));
                }
                else
                {
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_gray, 0, 0, 0);
                    editText.setTextColor(Color.parseColor("#000000"));
                }
            }
        }
        catch (Exception e)
        {
            Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    // hide/show toggle text view click listener
    private void onPasswordToggleClicked(View view)
    {
        togglePasswordVisibility(passwordToggle, passwordEdit);
    }

    private void onConfirmToggleClicked(View view)
    {
        togglePasswordVisibility(confirmPasswordToggle, confirmPasswordEdit);
    }

    /**
     * Any focus change clears only the highlight; the error message stays until the field is
     * edited or submit runs again.
     */
    private void onPasswordFocusChanged(View view, boolean isFocused)
    {
        setFieldHighlight(false, passwordEdit);
    }

    private void onConfirmFocusChanged(View view, boolean isFocused)
    {
        setFieldHighlight(false, confirmPasswordEdit);
    }

    private void togglePasswordVisibility(TextView toggleTextView, EditText edit)
    {
        try
        {
            // If this moves focus, the field's focus listener also resets its highlight.
            edit.requestFocus();
            // The label is compared case-insensitively; when it equals SHOW_LABEL the field is
            // unmasked and the label changes to HIDE_LABEL, and any other label masks the field.
            if (toggleTextView.getText().toString().equalsIgnoreCase(AppConstants.SHOW_LABEL))
            {
                edit.setTransformationMethod(null);
                toggleTextView.setText(AppConstants.HIDE_LABEL);
            }
            else
            {
                edit.setTransformationMethod(new PasswordTransformationMethod());
                toggleTextView.setText(AppConstants.SHOW_LABEL);
            }
            // The cursor is placed at the end of the text after the transformation change.
            edit.setSelection(edit.length());
        }
        catch (Exception e)
        {
            Log.e("ChangePasswordActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    // Hardware back button: a second press within 5 seconds returns to the login screen
    @Override
    public void onBackPressed()
    {
        // Example: presses at 10000 ms and 13000 ms give 15000 > 13000, so the login screen opens;
        // a press at 16000 after one at 10000 only shows the toast. The superclass handler is
        // never called.
        if (lastBackPressTime + 5000L > System.currentTimeMillis())
        {
            Intent loginAct = new Intent(this, AmazeLoginActivity.class);
            loginAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginAct);
        }
        else
        {
            Toast.makeText(getBaseContext(), getString(R.string.press_once_again_to_exit), Toast.LENGTH_SHORT).show();
        }
        // The time is recorded after either branch, so each press starts a new 5-second window.
        lastBackPressTime = System.currentTimeMillis();
    }
}
