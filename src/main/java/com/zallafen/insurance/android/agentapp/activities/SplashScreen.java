/*
 * Runs the launch sequence: onCreate posts an empty request to the application-launch service
 * through ServiceTask, and onLaunchResult stores the age groups, terms and privacy policy before
 * calling checkLoginAndNavigate. If the session reports a login, LoginTask signs in again in the
 * background with the stored user name and decrypted password, then onPostExecute routes to
 * profile creation, PIN entry or profile choice. Every failed login path goes through goToWelcome,
 * which clears the session first. Launch errors show a dialog that cannot be dismissed except by
 * OK, which finishes the activity. The progress indicator shown at launch stays up until one of
 * these outcomes dismisses it.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;

import app.constants.AppConstants;
import app.security.AppPrefs;
import app.security.AppUtils;
import app.security.PasswordCrypto;
import app.security.ServiceTask;
import app.service.ApiService;
import app.util.MessageUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.AgentLoginServiceResponse;
import com.zallafen.insurance.common.response.ApplicationServiceResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

public class SplashScreen extends AgentBaseActivity {
	// Logs in again with the stored credentials and routes to the matching screen
	private class LoginTask extends AsyncTask<Void, Object, Object> {

		@Override
		protected Object doInBackground(Void... args) {
			// Holds either the service response or the caught exception, so onPostExecute on the
			// UI thread can choose a route by type alone.
			Object result = null;
			try {
				ApiService api = new ApiService();

				// The session is rebuilt from the stored user name and the password decrypted by
				// PasswordCrypto, with an empty string passed as the third argument before the
				// login call.
				api.createUserSession(session.getUserName(), PasswordCrypto.decryptPassword(SplashScreen.this), "");

				ServiceRequest serviceRequest = new ServiceRequest();
				AppUtils.populateRequest(SplashScreen.this.getApplicationContext(), serviceRequest);

				result = api.login(serviceRequest, SplashScreen.this);

			} catch (Exception e) {
				// An exception is returned rather than thrown, so it fails the instanceof test in
				// onPostExecute and ends in goToWelcome.
				result = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismisses the progress shown by requestAppLaunch and onPreExecute before any
			// navigation.
			dismissProgress();
			if (result instanceof AgentLoginServiceResponse) {
				AgentLoginServiceResponse response = (AgentLoginServiceResponse) result;
				if (response.isSuccess()) {
					getAgentApp().setVideoSummaries(response.getVideos());
					AppPrefs.saveGcpKey(response.getGcpKey(), SplashScreen.this);
					if (response.getUserinfo() != null) {
						getAgentApp().setUserInfo(response.getUserinfo());
						getAgentApp().setAllProfiles(response.getUserinfo().getUserProfiles());
						AppPrefs.setBooleanSetting(AppPrefs.hdEnable, response.getUserinfo().isTurnOnHD(),
								SplashScreen.this);
					}

					// Stores the new token from the response under the same user name.
					session.login(session.getUserName(), response.getToken(), false);
					if (response.getUserinfo() != null) {
						// A null or empty profile list sends the user to first-profile creation,
						// flagged with FIRST_PROFILE_CREATION_KEY.
						if (response.getUserinfo().getUserProfiles() == null
								|| response.getUserinfo().getUserProfiles().size() == 0) {
							Intent startIntent = new Intent(SplashScreen.this, CreateProfileForNameActivity.class);
							startIntent.putExtra(AppConstants.FLAG_KEY, AppConstants.FIRST_PROFILE_CREATION_KEY);
							startActivity(startIntent);
						} else {
							if (response.getUserinfo().getUserProfiles() != null
									&& response.getUserinfo().getUserProfiles().size() > 0) {
								// With profiles present, a passcode sends the user to PIN entry,
								// otherwise to profile choice; the clear-task flags leave neither
								// this screen nor older ones on the back stack.
								if (response.getUserinfo() != null && response.getUserinfo().isPasscodeExists) {
									Intent intent = new Intent(SplashScreen.this, EnterPINActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("FROM", "SplashScreen");
									startActivity(intent);
								} else {
									Intent intent = new Intent(SplashScreen.this, ChooseProfileActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("FROM", "SplashScreen");
									startActivity(intent);
								}
							}

						}

						// Finishes after any profile route, so Back cannot return to the splash.
						finish();

					} else
						goToWelcome();

				} else {
					goToWelcome();
				}
			} else {
				goToWelcome();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress(Gravity.CENTER);
		}
	}

	/**
	 * A severity that MessageUtils reports as empty is replaced with an empty string before it
	 * becomes the dialog title.
	 */
	private void showErrorDialog(String severity, String errorMessage) {
		dismissProgress();
		if (!MessageUtils.isNotEmpty(severity)) {
			severity = "";
		}

		showClosingAlert(severity, errorMessage);
	}

	/**
	 * The dialog is not cancelable, so OK is the only way out, and onAlertOk then finishes the
	 * activity.
	 */
	private void showClosingAlert(String title, String message) {
		new AlertDialog.Builder(this).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton("OK",
				(dialog, which) -> onAlertOk(dialog, which)).create().show();
	}

	private void requestAppLaunch() {
		showProgress(Gravity.TOP);
		final ServiceRequest request = new ServiceRequest();
		// ServiceTask hands the result and an error type for the application-launch path to
		// onLaunchResult.
		new ServiceTask(this, request, (result,
				errorType) -> onLaunchResult(result, errorType)).execute("/user/applicationlaunch");
	}

	private void goToWelcome() {
		// Clears the stored session so a rejected login is not retried on the next launch.
		clearSession();
		Intent intent = new Intent(SplashScreen.this, WelcomeActivity.class);
		intent.putExtra("FROM", "SplashScreen");
		startActivity(intent);
		finish();
	}

	private void onAlertOk(DialogInterface dialog, int which) {
		dialog.cancel();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the whole app process is killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColorRes(this, R.color.statusbar_color_bule);
		setContentView(R.layout.activity_splash_screen);

		requestAppLaunch();
	}

	private void onLaunchResult(Object result, ServiceTask.ErrorType errorType) {
		// NO_NETWORK is checked first; otherwise a null result gives a generic error, and a failed
		// response shows its own message if not blank, else the generic one.
		if (errorType == ServiceTask.ErrorType.NO_NETWORK) {
			showErrorDialog("", getString(R.string.network_not_available));
		} else {
			if (result != null) {
				ServiceResponse response = (ServiceResponse) result;
				if (response.isSuccess()) {
					// Settings are stored only for an ApplicationServiceResponse, but any
					// successful response goes on to navigation.
					if (result instanceof ApplicationServiceResponse) {
						ApplicationServiceResponse appResponse = (ApplicationServiceResponse) result;
						getAgentApp().setAgeGroups(appResponse.getAgeGroups());
						AppPrefs.saveTermsConditions(appResponse.getTermsAndConditions(), SplashScreen.this);
						AppPrefs.savePrivacyPolicy(appResponse.getPrivacyPolicy(), SplashScreen.this);
					}
					checkLoginAndNavigate();
				} else {
					showErrorDialog(response.getSeverity(), MessageUtils.isNotBlank(response.getErrorMessage())
							? response.getErrorMessage() : getString(R.string.some_error_occured));
				}
			} else {
				showErrorDialog("", getString(R.string.some_error_occured));
			}
		}
	}

	private void checkLoginAndNavigate() {
		// A logged-in session keeps progress up until LoginTask finishes; otherwise the welcome
		// screen opens without clearing the session, unlike goToWelcome.
		if (session.isLoggedIn()) {
			startLoginTask();
		} else {
			dismissProgress();
			Intent intent = new Intent(SplashScreen.this, WelcomeActivity.class);
			intent.putExtra("FROM", "SplashScreen");
			startActivity(intent);
			finish();
		}
	}

	protected void startLoginTask() {
		// A fresh task is created on each call, since an AsyncTask instance can be executed only
		// once.
		new LoginTask().execute();
	}
}
