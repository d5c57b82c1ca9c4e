/*
 * Collects an email address typed twice, checks it, and passes the trimmed address to
 * CreatePasswordActivity under EMAIL_KEY. onCreate binds the views before attaching the listeners
 * and watchers, because they use the bound fields. A failure shows as status text under the box
 * and a red border and icon from setFieldHighlight. Typing in a box, or a change in its focus,
 * clears its error back to the blue or gray look.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.constants.AppConstants;
import app.security.AppUtils;

import com.amazeforkids.R;

public class CreateEmailActivity extends AgentBaseActivity {

    private Button nextButton;
    private ImageView backArrow;
    private EditText emailEditText, reconfirmEditText;
    private TextView emailError, reconfirmError;

    /**
     * Must run after bindViews, since every listener is attached to a bound field.
     */
    private void setClickListeners() {
        try {
            nextButton.setOnClickListener(this::onNextClicked);
            backArrow.setOnClickListener(this::onBackClicked);
            emailEditText.setOnFocusChangeListener(this::onEmailFocusChanged);
            reconfirmEditText.setOnFocusChangeListener(this::onReconfirmFocusChanged);
            emailEditText.setOnTouchListener(this::onEmailTouched);
            reconfirmEditText.setOnTouchListener(this::onReconfirmTouched);
        } catch (Exception e) {
            Log.e("CreateEmailActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void addTextWatchers() {
        try {
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit clears that box's message and red state at once, before Next is
                    // pressed again.
                    AppUtils.setStatusText(emailError, "", false);
                    setFieldHighlight(false, emailEditText);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            reconfirmEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AppUtils.setStatusText(reconfirmError, "", false);
                    setFieldHighlight(false, reconfirmEditText);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            Log.e("CreateEmailActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * With error true the box is selected and gets a red border and icon. With error false it gets
     * a blue border and icon when focused, or only the gray icon when not, and the border is left
     * as it was.
     */
    private void setFieldHighlight(boolean error, EditText editText) {
        try {
            // Reset first so the non-error path always ends unselected.
            editText.setSelected(false);
            if (error) {
                editText.setSelected(true);
                // A blank box keeps its text colour, so only typed text turns red.
                if (editText.getText().toString().trim().length() > 0) {
                    editText.setTextColor(Color.parseColor("#E75286"));
                }
                AppUtils.setBackgroundWithPadding(this, editText, getDrawable(R.drawable.edit_text_border_red));
                editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_red, 0, 0, 0);
            } else {
                // The unfocused case changes only the icon and text colour, so a red or blue
                // border set earlier stays.
                if (editText.isFocused()) {
                    AppUtils.setBackgroundWithPadding(this, editText, getDrawable(R.drawable.edit_text_border_blue));
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_blue, 0, 0, 0);
                    editText.setTextColor(Color.parseColor("#000000"));
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon_gray, 0, 0, 0);
                    editText.setTextColor(Color.parseColor("#000000"));
                }
            }
        } catch (Exception e) {
            Log.e("CreateEmailActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void bindViews() {
        // binding views with its references
        try {
            nextButton = findViewById(R.id.next_button);
            backArrow = findViewById(R.id.back_arrow);
            emailEditText = findViewById(R.id.email_edit_text);
            emailError = findViewById(R.id.email_error);
            reconfirmEditText = findViewById(R.id.reconfirm_email_edit_text);
            reconfirmError = findViewById(R.id.reconfirm_email_error);
        } catch (Exception e) {
            Log.e("CreateEmailActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * The checks run in order and stop at the first failure: empty email, invalid email, empty
     * confirmation, mismatch. Both boxes are trimmed before the case-sensitive equals, so the same
     * address with a trailing space in the second box still matches.
     */
    private void onNextClicked(View view) {
        try {
            AppUtils.setStatusText(emailError, "", false);
            AppUtils.setStatusText(reconfirmError, "", false);
            // An empty box gets only the red highlight, with no message text.
            if (emailEditText.getText().toString().trim().length() == 0) {
                setFieldHighlight(true, emailEditText);
            } else if(!AppUtils.isValidEmail(emailEditText)) {
                AppUtils.setStatusText(emailError, getString(R.string.email_is_invalid), false);
                setFieldHighlight(true, emailEditText);
            } else if (reconfirmEditText.getText().toString().trim().length() == 0) {
                setFieldHighlight(true, reconfirmEditText);
            } else if (!reconfirmEditText.getText().toString().trim().equals
                    (emailEditText.getText().toString().trim())) {
                AppUtils.setStatusText(reconfirmError, getString(R.string.emails_does_not_match), false);
                setFieldHighlight(true, reconfirmEditText);
            } else {
                setFieldHighlight(false, emailEditText);
                setFieldHighlight(false, reconfirmEditText);
                Intent intent = new Intent(this, CreatePasswordActivity.class);
                // The next screen receives the trimmed address.
                intent.putExtra(AppConstants.EMAIL_KEY, emailEditText.getText().toString().trim());
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("CreateEmailActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private void onBackClicked(View view) {
        hideKeyboard();
        onBackPressed();
    }

    /**
     * The focused flag is ignored; setFieldHighlight reads isFocused itself, so any focus change
     * also drops an earlier error look.
     */
    private void onEmailFocusChanged(View view, boolean focused) {
        setFieldHighlight(false, emailEditText);
    }

    private void onReconfirmFocusChanged(View view, boolean focused) {
        setFieldHighlight(false, reconfirmEditText);
    }

    /**
     * Returning false lets the EditText still handle the touch normally after the keyboard is
     * requested.
     */
    private boolean onEmailTouched(View v, MotionEvent event) {
        showKeyboard(emailEditText);
        return false;
    }

    private boolean onReconfirmTouched(View v, MotionEvent event) {
        showKeyboard(reconfirmEditText);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_create_email);
        // Each helper catches its own exceptions, so this outer catch sees only what escapes them.
        try {
            bindViews();
            setClickListeners();
            addTextWatchers();
        } catch (Exception e) {
            Log.e("CreateEmailActivity", e.getMessage() != null ? e.getMessage() : "");
        }
    }
}
