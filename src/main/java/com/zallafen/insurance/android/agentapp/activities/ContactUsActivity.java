/*
 * Collects a feedback message and hands it to an email app through a chooser, closing the screen
 * once the chooser starts. The send button reads the message box through a lambda, a blank or
 * whitespace-only message only gets a toast, and the back arrow just goes back.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import app.constants.AppConstants;

import com.amazeforkids.R;

public class ContactUsActivity extends AgentBaseActivity {

    private void onBackClicked(final View view) {
        onBackPressed();
    }

    /**
     * Trimming is used only to reject blank input; the text sent keeps its original spacing.
     */
    private void onSendClicked(final EditText editText, final View view) {
        if (editText.getText() != null && editText.getText().toString().trim().length() > 0) {
            sendFeedbackEmail(editText.getText().toString());
        } else {
            Toast.makeText(this, getString(R.string.please_provide_message), Toast.LENGTH_SHORT).show();
        }
    }

    protected void sendFeedbackEmail(String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // setType clears any data set before it, so the mailto URI does not stay on the intent,
        // which goes out as a plain-text ACTION_SEND.
        i.setData(Uri.parse("mailto:"));
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        i.putExtra(Intent.EXTRA_TEXT, text);

        try {
            startActivity(Intent.createChooser(i, AppConstants.SEND_MAIL_LABEL));
            // finish runs only if the chooser starts; when no email client is found, the screen
            // and its typed message stay.
            finish();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.there_is_no_email_client_installed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            showLongToast(getString(R.string.an_error_occur));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalStatusBarColor = R.color.statusbar_color_bule;
        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_contact_us);
        ((ImageView) findViewById(R.id.back_arrow)).setOnClickListener(this::onBackClicked);
        final EditText messageTextBox = findViewById(R.id.message_textbox);
        final ScrollView scrollview = findViewById(R.id.scroll_view);

        // lets the message box scroll its own text inside the scroll view
        messageTextBox.setOnTouchListener((v, event) -> {
            scrollview.requestDisallowInterceptTouchEvent(true);
            // Returning false lets the EditText still handle the touch itself, after the scroll
            // view has been told not to take it.
            return false;
        });

        ((Button) findViewById(R.id.send_button)).setOnClickListener(view -> onSendClicked(messageTextBox, view));
    }
}
