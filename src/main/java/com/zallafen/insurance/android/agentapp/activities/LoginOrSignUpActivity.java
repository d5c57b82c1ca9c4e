/*
 * Entry screen with two choices: the sign-up button opens CreateEmailActivity and the login button
 * opens AmazeLoginActivity. Creation sets the status bar colour, binds the buttons and runs a
 * flexible update check, and each resume runs an immediate update check.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.security.Logger;

import com.amazeforkids.R;

public class LoginOrSignUpActivity extends AgentBaseActivity {

    private Button signUpButton;
    private Button loginButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_login_or_signup);

        findViews();
        bindClickListeners();

        checkFlexibleUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkImmediateUpdate();
    }

    /**
     * Method references route clicks to the private open methods; a failure here is only logged,
     * with an empty string when the exception has no message.
     */
    private void bindClickListeners() {
        try {
            signUpButton.setOnClickListener(this::openSignUp);
            loginButton.setOnClickListener(this::openLogin);
        } catch (Exception e) {
            Logger.logError(LoginOrSignUpActivity.class.getSimpleName(), e.getMessage() != null ? e.getMessage() : "");
        }
    }


    private void findViews() {
        try {
            signUpButton = findViewById(R.id.sign_up);
            loginButton = findViewById(R.id.login_btn);
        } catch (Exception e) {
            Logger.logError(LoginOrSignUpActivity.class.getSimpleName(), e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void openSignUp(View view) {
        Intent intent = new Intent(this, CreateEmailActivity.class);
        startActivity(intent);
    }

    private void openLogin(View view) {
        Intent intent = new Intent(this, AmazeLoginActivity.class);
        startActivity(intent);
    }

}
