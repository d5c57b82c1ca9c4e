/*
 * Runs the login screen: it checks that the email and password fields are filled, sends the
 * credentials to the server on a background task, and routes the user onward based on the reply.
 * onCreate binds the views first, then attaches click, touch, focus and text listeners that share
 * the view fields. updateEmailState and updatePasswordState hold the visual error and normal
 * states that both the listeners and the login result switch between. LoginTask hands back either
 * the response or the thrown exception as one Object, and onPostExecute chooses the outcome by its
 * runtime type.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.ImageView;
import android.widget.TextView;

import app.constants.AppConstants;
import app.security.AppPrefs;
import app.security.AppUtils;
import app.security.PasswordCrypto;
import app.service.ApiService;

import com.amazeforkids.R;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.AgentLoginServiceResponse;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

/**
 * The activity class for user login screen
 * 
 */
public class AmazeLoginActivity extends AgentBaseActivity {
	private Button loginButton;
	private ImageView backArrowImageView;
	private EditText emailEditText, passwordEditText;
	private TextView forgotPasswordTextView,showHideTextView;
	private TextView errorMessageTextView;
	public static String PASS_SEC_KEY_ALIAS = "zallafen_pass_sec_kay";
    public static String ENC_PASS_KEY ="enc_pass";
    public static String IV_KEY ="iv";
    
	/**
	 * Must run after bindViews, since each lambda dereferences a bound view field; if binding
	 * failed, the resulting NullPointerException is caught and logged here, so later listeners are
	 * not attached.
	 */
	private void setClickListeners() {
		try {
			loginButton.setOnClickListener(v -> AmazeLoginActivity.this.onLoginClick(v));
			backArrowImageView.setOnClickListener(v -> AmazeLoginActivity.this.onBackClick(v));
			showHideTextView.setOnClickListener(v -> AmazeLoginActivity.this.onShowHideClick(v));
			forgotPasswordTextView.setOnClickListener(v -> AmazeLoginActivity.this.onForgotPasswordClick(v));
		}catch (Exception e){
			Log.e(AmazeLoginActivity.class.getSimpleName(), e.getMessage()!=null?e.getMessage():"");
		}
	}

	private void setTextWatchers() {
		try {
			// Any edit clears the shown error message and returns the field to its normal look, so
			// a red error state lasts only until the user types.
			emailEditText.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						AppUtils.setStatusText(errorMessageTextView, "", false);
						AmazeLoginActivity.this.updateEmailState(false);
						// Unlike the password watcher, this also forces the blue border and black
						// text, whatever the focus state.
						AppUtils.setBackgroundWithPadding(AmazeLoginActivity.this, emailEditText, getDrawable(R.drawable.edit_text_border_blue));
						AppUtils.setTextColor(emailEditText, "#000000");
					} catch (Exception e) {
						Log.e(AmazeLoginActivity.class.getSimpleName(), e.getMessage() != null ? e.getMessage() : "");
					}
				}
			});
			// Touch and focus handlers only restyle or show the keyboard; returning false from the
			// touch handler leaves the event unconsumed, so normal focus and caret handling still
			// happen.
			emailEditText.setOnTouchListener((v, event) -> AmazeLoginActivity.this.onEmailTouch(v, event));
			emailEditText.setOnFocusChangeListener((v,hasFocus)->AmazeLoginActivity.this.onEmailFocusChange(v,hasFocus));
			passwordEditText.setOnTouchListener((v,event)->AmazeLoginActivity.this.onPasswordTouch(v,event));
			passwordEditText.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					AppUtils.setStatusText(errorMessageTextView, "", false);
					AmazeLoginActivity.this.updatePasswordState(false);
				}
			});
			passwordEditText.setOnFocusChangeListener((v,hasFocus)->AmazeLoginActivity.this.onPasswordFocusChange(v,hasFocus));
		} catch (Exception e) {
			Log.e(AmazeLoginActivity.class.getSimpleName(), e.getMessage()!=null?e.getMessage():"");
		}
	}

	/**
	 * Switches the email field between an error look (selected state, red border and icon) and a
	 * normal look that depends on focus. Selection is cleared first so the non-error path never
	 * keeps the selected state. In the unfocused normal case only the icon and text color change,
	 * so an earlier red border stays until the field gains focus or is edited.
	 */
	private void updateEmailState(boolean error) {
		try {
			emailEditText.setSelected(false);
			if (error) {
				emailEditText.setSelected(true);
				// Error text tint applies only when there is non-blank text; for an empty field
				// only the border and icon show the error.
				if (emailEditText.getText().toString().trim().length() > 0) {
					emailEditText.setTextColor(Color.parseColor("#E75286"));
				}
				AppUtils.setBackgroundWithPadding(AmazeLoginActivity.this, emailEditText, getDrawable(R.drawable.edit_text_border_red));
				emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_red, 0, 0, 0);

			}else {
				if(emailEditText.isFocused()) {
					AppUtils.setBackgroundWithPadding(AmazeLoginActivity.this, emailEditText, getDrawable(R.drawable.edit_text_border_blue));
					emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_blue, 0, 0, 0);
					emailEditText.setTextColor(Color.parseColor("#000000"));
				}else {
					emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_gray, 0, 0, 0);
					emailEditText.setTextColor(Color.parseColor("#000000"));
				}
			}
		} catch (Exception e) {
			Log.e(AmazeLoginActivity.class.getSimpleName(), e.getMessage()!=null?e.getMessage():"");
		}
	}

	/**
	 * Mirrors updateEmailState for the password field, with lock icons instead of email icons; the
	 * same rules on selection, blank text and the unfocused border apply.
	 */
	private void updatePasswordState(boolean error) {
		try {
			passwordEditText.setSelected(false);
			if (error) {
				passwordEditText.setSelected(true);
				if (passwordEditText.getText().toString().trim().length() > 0) {
					passwordEditText.setTextColor(Color.parseColor("#E75286"));
				}
				AppUtils.setBackgroundWithPadding(AmazeLoginActivity.this, passwordEditText, getDrawable(R.drawable.edit_text_border_red));
				passwordEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_red, 0, 0, 0);
			}else {
				if(passwordEditText.isFocused()) {
					AppUtils.setBackgroundWithPadding(AmazeLoginActivity.this, passwordEditText, getDrawable(R.drawable.edit_text_border_blue));
					passwordEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_blue, 0, 0, 0);
					passwordEditText.setTextColor(Color.parseColor("#000000"));
				}else {
					passwordEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_gray, 0, 0, 0);
					passwordEditText.setTextColor(Color.parseColor("#000000"));
				}
			}
		} catch (Exception e) {
			Log.e(AmazeLoginActivity.class.getSimpleName(), e.getMessage()!=null?e.getMessage():"");
		}
	}

	/**
	 * The password field is masked at bind time, which matches the show/hide label starting in its
	 * show state; the forgot-password link gets an underline by adding the flag to its existing
	 * paint flags.
	 */
	private void bindViews() {
		try{
			loginButton = findViewById(R.id.log_in_button);
			backArrowImageView = findViewById(R.id.back_arrow);
			emailEditText = findViewById(R.id.email_edit_text);
			passwordEditText = findViewById(R.id.password_edit_text);
			passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
			showHideTextView = findViewById(R.id.password_show_hide);

			errorMessageTextView = findViewById(R.id.error_msg);
			forgotPasswordTextView = findViewById(R.id.recover_password_tv);
			forgotPasswordTextView.setPaintFlags(forgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}catch (Exception e){
			Log.e(AmazeLoginActivity.class.getSimpleName(), e.getMessage()!=null?e.getMessage():"");
		}
	}

	/**
	 * Login is attempted only when both trimmed fields are non-empty; a field holding only spaces
	 * counts as empty. Otherwise each empty field is marked as an error separately, so with a
	 * filled email and blank password only the password turns red.
	 */
	private void onLoginClick(View view){
		try{
			AppUtils.setStatusText(errorMessageTextView, "", false);
			if (emailEditText.getText().toString().trim().length() != 0 && passwordEditText.getText().toString().trim().length() != 0){
				attemptLogin();
			}else{
				if(emailEditText.getText().toString().trim().length() == 0)
					updateEmailState(true);
				if(passwordEditText.getText().toString().trim().length() == 0)
					updatePasswordState(true);
			}
		}catch (Exception e){
			Log.e(AmazeLoginActivity.class.getSimpleName(),e.getMessage()!=null?e.getMessage():"");
		}
	}

	private void onBackClick(View view){
		hideKeyboard();
        onBackPressed();
	}

	private void onShowHideClick(View view){
		this.togglePasswordVisibility(showHideTextView,passwordEditText);
	}

	/**
	 * Resets both fields to their normal look and clears their text before opening the recovery
	 * screen; this activity is not finished, so Back returns here with empty fields and the email
	 * focused.
	 */
	private void onForgotPasswordClick(View view){
		AmazeLoginActivity.this.updatePasswordState(false);
		AmazeLoginActivity.this.updateEmailState(false);
        emailEditText.setText("");
        passwordEditText.setText("");
        emailEditText.requestFocus();
        Intent intent = new Intent(AmazeLoginActivity.this, ForgotPasswordActivity.class);
        startActivity(intent);
	}

	private boolean onEmailTouch(View view, MotionEvent event){
		this.showKeyboard(emailEditText);
		return false;
	}

	private void onEmailFocusChange(View view, boolean hasFocus){
		AmazeLoginActivity.this.updateEmailState(false);
	}

	private boolean onPasswordTouch(View view, MotionEvent event){
		this.showKeyboard(passwordEditText);
		return false;
	}

	private void onPasswordFocusChange(View view, boolean hasFocus){
		AmazeLoginActivity.this.updatePasswordState(false);
	}

	/**
	 * The current mode is read from the label text: when it equals HIDE in any case the password
	 * is visible and gets masked again, otherwise the mask is removed and the label changes to
	 * hide. The caret is then moved to the end of the text.
	 */
	private void togglePasswordVisibility(TextView showHideSwitch, EditText passwordEditText){
		try{
			passwordEditText.requestFocus();
			if (showHideSwitch.getText().toString().equalsIgnoreCase("HIDE")){
				passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
				showHideSwitch.setText(R.string.show);
			}else{
				passwordEditText.setTransformationMethod(null);
				showHideSwitch.setText(R.string.hide);
			}
			passwordEditText.setSelection(passwordEditText.length());
		}catch (Exception e){
			Log.e(AmazeLoginActivity.class.getSimpleName(),e.getMessage()!=null?e.getMessage():"");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColorRes(this, R.color.statusbar_color_bule);
		setContentView(R.layout.activity_amaze_login);
		try{
			// Playback options are reset on every creation of this screen, before any views are
			// bound.
			AppPrefs.resetPlaybackOptions(this);
			bindViews();
			setClickListeners();
			setTextWatchers();
		}catch (Exception e){
					Log.e(AmazeLoginActivity.class.getSimpleName(), e.getMessage()!=null?e.getMessage():"");
		}
	}

	/**
	 * Without a network the task is never started and only a toast is shown, so no progress
	 * indicator appears.
	 */
	protected void attemptLogin() {
		if (isNetworkAvailable())
			new LoginTask().execute();
		else
			showLongToast(getString(R.string.network_not_available));
	}

    /**
     * Runs the login call off the main thread; doInBackground returns either the server response
     * or the caught exception, and onPostExecute, on the main thread, decides what the user sees.
     */
    private class LoginTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
			hideKeyboard();
			showProgress(Gravity.CENTER);
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
				ApiService client = new ApiService();
				// The client session is created from the trimmed credentials, with an empty third
				// argument, before the request is populated and sent.
				client.createUserSession(emailEditText.getText()
						.toString().trim(), passwordEditText.getText()
						.toString().trim(),"");
				ServiceRequest serviceRequest = new ServiceRequest();
				AppUtils.populateRequest(getApplicationContext(),serviceRequest);
				return client.login(serviceRequest,AmazeLoginActivity.this);
            } catch (Exception e) {
                // Returning the exception rather than rethrowing lets onPostExecute pick a message
                // by exception type.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            // Progress is dismissed first so that every branch below, success or failure, leaves
            // no spinner behind.
            dismissProgress();
            if(response == null) {
				showLongToast(getString(R.string.an_error_occur));
			}else if(response instanceof AgentLoginServiceResponse) {
				AgentLoginServiceResponse loginResponse = (AgentLoginServiceResponse)response;
				if(loginResponse.isSuccess() ) {
			    	// On success the session, the encrypted password, the video list and the key
			    	// are stored before any user-info check, so they are saved even when user info
			    	// is missing and the failure toast appears.
			    	session.login(emailEditText.getText().toString().trim(), loginResponse.getToken(),false);
					PasswordCrypto.encryptPassword(AmazeLoginActivity.this, passwordEditText.getText().toString().trim());

				    getAgentApp().setVideoSummaries(loginResponse.getVideos());
				    AppPrefs.saveGcpKey(loginResponse.getGcpKey(), AmazeLoginActivity.this);
					if (loginResponse.getUserinfo() != null) {
						getAgentApp().setUserInfo(loginResponse.getUserinfo());
						getAgentApp().setAllProfiles(loginResponse.getUserinfo().getUserProfiles());
						AppPrefs.setBooleanSetting(AppPrefs.hdEnable, loginResponse.getUserinfo().isTurnOnHD(), AmazeLoginActivity.this);
						AppPrefs.setBooleanSetting(AppPrefs.timerEnable, true, AmazeLoginActivity.this);
					}

					// Routing: null or empty profiles opens first-profile creation; otherwise an
					// existing passcode opens PIN entry, and none opens profile choice. NEW_TASK
					// with CLEAR_TASK empties the back stack, and finish() closes this screen so
					// Back cannot return to login.
					if(loginResponse.getUserinfo() != null) {
						if (loginResponse.getUserinfo().getUserProfiles() == null || loginResponse.getUserinfo().getUserProfiles().size() == 0) {
							Intent intent = new Intent(AmazeLoginActivity.this, CreateProfileForNameActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra(AppConstants.FLAG_KEY, AppConstants.FIRST_PROFILE_CREATION_KEY);
							startActivity(intent);
						} else if (loginResponse.getUserinfo().getUserProfiles() != null && loginResponse.getUserinfo().getUserProfiles().size() > 0) {
							if (loginResponse.getUserinfo() != null && loginResponse.getUserinfo().isPasscodeExists) {
								Intent intent = new Intent(AmazeLoginActivity.this, EnterPINActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("FROM", "AmazeLoginActivity");
								startActivity(intent);
							} else {
								Intent intent = new Intent(AmazeLoginActivity.this, ChooseProfileActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("FROM", "AmazeLoginActivity");
								startActivity(intent);
							}
						}
						finish();
					}else{
		    			showLongToast(getString(R.string.failed_to_login));
					}
				}else {
		    		// A server-supplied error message is shown inline with both fields marked red;
		    		// a missing or empty one falls back to a generic toast.
		    		if (loginResponse.getErrorMessage() != null && loginResponse.getErrorMessage().length() > 0) {
						AppUtils.setStatusText(errorMessageTextView, loginResponse.getErrorMessage(), false);
						AmazeLoginActivity.this.updateEmailState(true);
						AmazeLoginActivity.this.updatePasswordState(true);
					}else {
		    			showLongToast(getString(R.string.failed_to_login));
					}
				}
			}else if(response instanceof Exception){
		    	Exception exp =(Exception) response;
		    	// Timeouts and SSL failures show the exception's own message; an exception whose
		    	// message is exactly 401 is treated as rejected credentials and shown inline, and
		    	// anything else gets the generic failure toast.
		    	if ((exp instanceof SocketTimeoutException)|| ( exp instanceof SSLException)) {
		    		showLongToast(exp.getMessage());
		    	}else if (exp.getMessage() != null &&  exp.getMessage().equals("401")) {
		    		AppUtils.setStatusText(errorMessageTextView, getString(R.string.login_failure_message), false);
				    AmazeLoginActivity.this.updateEmailState(true);
					AmazeLoginActivity.this.updatePasswordState(true);
				}else {
		    		showLongToast(getString(R.string.failed_to_login));
				}
		   	}else {		    	
		   		showLongToast(getString(R.string.failed_to_login));
		   	}
        }
    }
}
