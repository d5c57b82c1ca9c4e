/*
 * Runs a five-step onboarding walkthrough and then marks first launch as done. screenIndex drives
 * the flow: Next and Back move it by one. showScreen then restyles the single layout for that
 * step, changing the background, image, texts, status bar colour and which buttons are visible.
 * Skip, or Sign Up on the last step, calls completeWelcome. completeWelcome clears the first-run
 * flag and opens the login or sign-up screen.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.security.Logger;
import app.constants.AppConstants;

import com.amazeforkids.R;

public class WelcomeActivity extends AgentBaseActivity {
    private RelativeLayout backgroundLayout;
    private ImageView backArrow;
    private ImageView screenImage;
    private TextView screenTitleText;
    private TextView screenBodyText;
    private LinearLayout skipOrNextLayout;
    private TextView skipButton;
    private TextView nextButton;
    private LinearLayout signUpLayout;
    private Button signUpButton;
    private ScrollView scrollView;

    /**
     * Number of the step on screen, 1 to 5 once onCreate has run; it is 0 only before the first
     * showScreen call.
     */
    private int screenIndex = 0;
    /**
     * True only on step 5, where the Skip/Next row is swapped for the sign-up row.
     */
    private boolean isLastScreen = false;
    /**
     * Filled by showScreen for the current step and then written into the title and body text
     * views.
     */
    private String screenTitle;
    private String screenText;

    private void initViews() {
        try {
            scrollView = findViewById(R.id.scroll_view);
            backArrow = findViewById(R.id.back_arrow);
            backgroundLayout = this.findViewById(R.id.welcome_background);
            screenImage = findViewById(R.id.image_view);
            screenTitleText = findViewById(R.id.welcome_screen_title);
            screenBodyText = findViewById(R.id.welcome_screen_text);
            skipOrNextLayout = findViewById(R.id.skip_or_next_layout);
            skipButton = findViewById(R.id.skip_button);
            nextButton = findViewById(R.id.next_button);
            signUpLayout = findViewById(R.id.sign_up_for_free_layout);
            signUpButton = findViewById(R.id.sign_up_for_free_btn);

        } catch (Exception ex) {
            Logger.logError("WelcomeActivity",ex.getMessage()!=null?ex.getMessage():"");
        }
    }

    private void setListeners() {
        try {
            skipButton.setOnClickListener((v) -> {
                onSkipClicked(v);
            });
            nextButton.setOnClickListener((v) -> {
                onNextClicked(v);
            });
            signUpButton.setOnClickListener((v) -> {
                onSignUpClicked(v);
            });
            backArrow.setOnClickListener((v) -> {
                onBackClicked(v);
            });


        } catch (Exception ex) {
            Logger.logError("WelcomeActivity",ex.getMessage()!=null?ex.getMessage():"");
        }
    }

    private void onSkipClicked(View view) {
        completeWelcome();
    }

    private void onNextClicked(View view) {
        showScreen(true);
    }

    private void onSignUpClicked(View view) {
        completeWelcome();
    }

    private void onBackClicked(View view) {
        showScreen(false);
    }

    /**
     * Moves one step in the given direction and redraws the layout for the new index. The back
     * arrow is hidden on step 1, so that control cannot take the index below 1.
     */
    private void showScreen(boolean isForward) {
        try {

            // Posting defers the scroll until after this call's changes are applied, so each step
            // starts at the top even if the previous one was scrolled down.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            if (isForward) {
                screenIndex++;
            } else {
                screenIndex--;
            }
            // Each branch sets its own background, image, status bar colour, title and body text;
            // only step 1 hides the back arrow.
            if (screenIndex == 1) {
                backArrow.setVisibility(View.GONE);
                this.setStatusBarColorRes(WelcomeActivity.this, R.color.statusbar_color_bule);
                backgroundLayout.setBackground(getDrawable(R.drawable.welcome_screen1_bg));
                screenImage.setImageResource(R.drawable.welcome_image1);
                screenTitle = "Welcome";
                screenText = getString(R.string.welcome_screen1_text);
                isLastScreen = false;
            } else if (screenIndex == 2) {
                backArrow.setVisibility(View.VISIBLE);
                this.setStatusBarColorRes(WelcomeActivity.this, R.color.statusbar_color_light_green);
                backgroundLayout.setBackground(getDrawable(R.drawable.welcome_screen2_bg));
                screenImage.setImageResource(R.drawable.welcome_image2);
                screenTitle = "Kids Profiles";
                screenText = getString(R.string.welcome_screen2_text);
                isLastScreen = false;
            } else if (screenIndex == 3) {
                backArrow.setVisibility(View.VISIBLE);
                this.setStatusBarColorRes(WelcomeActivity.this, R.color.statusbar_color_merun);
                backgroundLayout.setBackground(getDrawable(R.drawable.welcome_screen3_bg));
                screenImage.setImageResource(R.drawable.welcome_image3);
                screenTitle = "Additional Security";
                screenText = getString(R.string.welcome_screen3_text);
                isLastScreen = false;
            } else if (screenIndex == 4) {
                backArrow.setVisibility(View.VISIBLE);
                this.setStatusBarColorRes(WelcomeActivity.this, R.color.statusbar_color_cyan);
                backgroundLayout.setBackground(getDrawable(R.drawable.welcome_screen4_bg));
                screenImage.setImageResource(R.drawable.welcome_image4);
                screenTitle = "Playlist and Favorites";
                screenText = getString(R.string.welcome_screen4_text);
                isLastScreen = false;
            } else if (screenIndex == 5) {
                backArrow.setVisibility(View.VISIBLE);
                this.setStatusBarColorRes(WelcomeActivity.this, R.color.statusbar_color_yellow);
                backgroundLayout.setBackground(getDrawable(R.drawable.welcome_screen5_bg));
                screenImage.setImageResource(R.drawable.welcome_image5);
                screenTitle = "Timer";
                screenText = getString(R.string.welcome_screen5_text);
                // Step 5 is the only branch that sets this true, which makes the code below hide
                // skipOrNextLayout and show signUpLayout.
                isLastScreen = true;
            }
            screenTitleText.setText(screenTitle);
            screenBodyText.setText(screenText);
            if (isLastScreen) {
                skipOrNextLayout.setVisibility(View.GONE);
                signUpLayout.setVisibility(View.VISIBLE);
            } else {
                skipOrNextLayout.setVisibility(View.VISIBLE);
                signUpLayout.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            Logger.logError("WelcomeActivity",ex.getMessage()!=null?ex.getMessage():"");
        }
    }

    /**
     * Skip and Sign Up both call this, so leaving the walkthrough early has the same effect as
     * finishing it.
     */
    private void completeWelcome() {
        try {
            // Setting the key to false records that onboarding is done, and apply() writes the
            // change asynchronously.
            SharedPreferences pref = this.getSharedPreferences("firstLaunch", MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putBoolean(AppConstants.IS_FIRST_RUN_KEY, false);
                    editor.apply();
                }
            }
            // finish() removes the walkthrough from the back stack, so Back on the next screen
            // does not return here. The new activity is still started because finish only takes
            // effect after this method returns.
            finish();
            Intent intent = new Intent(this, LoginOrSignUpActivity.class);
            startActivity(intent);
        } catch (Exception ex) {
           Logger.logError("WelcomeActivity",ex.getMessage()!=null?ex.getMessage():"");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        try {
            initViews();
            setListeners();
            // This must follow initViews and setListeners because it uses the found views; it
            // moves screenIndex from 0 to 1, e.g. a first launch opens on the step titled
            // "Welcome".
            showScreen(true);
        } catch (Exception ex) {
           Logger.logError("WelcomeActivity",ex.getMessage()!=null?ex.getMessage():"");
        }
    }
}
