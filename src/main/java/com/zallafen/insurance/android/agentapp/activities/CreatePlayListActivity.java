/*
 * Lets the user name a new playlist for the active profile and create it on the backend. onCreate
 * inflates the layout and initViews wires save, cancel and back. Save requires a non-blank name
 * and a network, then runs CreatePlayListTask, which opens an API session from the stored
 * credentials, builds the request and sends it off the main thread. On success the returned
 * playlists replace the app's list and the screen closes; other outcomes show a toast.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.service.ApiService;
import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.PlayList;
import com.zallafen.insurance.common.request.CreateEditPlayListRequest;
import com.zallafen.insurance.common.response.GetProfilePlayListServiceResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;

public class CreatePlayListActivity extends AgentBaseActivity {

    /**
     * Read once in onSaveClicked and again inside buildRequest, which runs on the background
     * thread.
     */
    private EditText playListNameField;

    private void initViews() {
        try {
            TextView cancel = findViewById(R.id.cancel_textview);
            // The underline flag is OR-ed into the existing paint flags so other text flags stay
            // set.
            cancel.setPaintFlags(
                    cancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            playListNameField = findViewById(R.id.play_list_name);
            ImageView backArrow = findViewById(R.id.back_arrow);
            Button doneButton = findViewById(R.id.ok);

            doneButton.setOnClickListener((v) -> {
                onSaveClicked(v);
            });
            cancel.setOnClickListener((v) -> {
                onCancelClicked(v);
            });
            backArrow.setOnClickListener((v) -> {
                onBackClicked(v);
            });

        }
        catch (Exception e) {
            Log.v("CreatePlayListActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    private void onSaveClicked(View v) {
        // Only a name that is non-empty after trimming goes on; a name of only spaces gets the
        // "not empty" toast.
        if (playListNameField.getText().toString().trim().length() > 0) {
            if (isNetworkAvailable()) {
                new CreatePlayListTask().execute();
            }
            else {
                showLongToast(getString(R.string.network_not_available));
            }
        }
        else {
            showLongToast(getString(R.string.play_list_name_not_empty));

        }
    }

    private void onCancelClicked(View v) {
        finish();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Called from doInBackground, so the text field is read off the main thread. The stored name
     * is the untrimmed text, set together with playlist id 0 and the active profile's id; a blank
     * name leaves the playlist with none of these set. An exception is only logged and the request
     * built so far is still returned.
     */
    private CreateEditPlayListRequest buildRequest() {
        CreateEditPlayListRequest req = new CreateEditPlayListRequest();
        try {
            PlayList pl = new PlayList();
            if (playListNameField.getText().toString().trim().length() > 0) {
                pl.setPlayListName(playListNameField.getText().toString());
                pl.setPlaylistID(0);
                pl.setProfileID(getAgentApp().getActiveProfile().getProfileId());
            }

            req.setPlayList(pl);
            AppUtils.populateRequest(this, req);

        }
        catch (Exception e) {
            Log.v("CreatePlayListActivity", (e.getMessage() != null ? e.getMessage() : ""));
        }
        return req;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(this, R.color.statusbar_color_color1);
        setContentView(R.layout.activity_new_play_list);
        initViews();
    }

    private class CreatePlayListTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... arg0) {
            Object resp = null;
            try {
                ApiService svc = new ApiService();
                // The API session is built from the stored user name, password and token before
                // the call is made.
                svc.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                resp = svc.createEditPlayList(buildRequest(), CreatePlayListActivity.this);

            }
            catch (Exception e) {
                // The exception is returned instead of thrown so onPostExecute can report it on
                // the UI thread.
                resp = e;
            }
            return resp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Gravity.CENTER);
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgress();

            if (null == result) {
                showLongToast(getString(R.string.an_error_occur));
            }
            else {
                if (result instanceof ServiceResponse) {
                    GetProfilePlayListServiceResponse resp = (GetProfilePlayListServiceResponse) result;
                    if (resp.isSuccess()) {
                        showLongToast(getString(R.string.play_list_created_successfully));
                        // The server's playlist list replaces the app's copy before the screen
                        // closes.
                        getAgentApp().setPlayLists(resp.getPlayLists());
                        finish();
                    }
                    else {
                        if (null != resp.getErrorMessage() && resp.getErrorMessage().trim()
                                                                  .length() > 0) {
                            showLongToast(resp.getErrorMessage());
                        }
                        else {
                            showLongToast(getString(R.string.failed_to_create_playlist));
                        }
                    }
                }
                else if (result instanceof Exception) {
                    // Timeouts get the bad-network toast, a message of exactly "401" opens the
                    // session-expired flow, and other exceptions get the generic error.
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
