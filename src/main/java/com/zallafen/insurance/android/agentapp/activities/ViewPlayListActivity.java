/*
 * Shows the app's current playlist and lets the user rename it. Adding or removing videos is
 * handed off to a search screen. onCreate reads the playlist, finds the views and wires the click
 * handlers. onResume reads the playlist again, so a playlist that changed while another screen was
 * in front is shown on return. Renaming switches the screen into an edit mode. Done sends the
 * whole playlist with its new name to the server on a background task, and a successful result
 * replaces the app's stored playlists.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.AutoSpanRecyclerView;
import com.zallafen.insurance.android.agentapp.components.ViewPlayListAdapter;
import com.zallafen.insurance.common.data.PlayList;
import com.zallafen.insurance.common.request.CreateEditPlayListRequest;
import com.zallafen.insurance.common.response.GetProfilePlayListServiceResponse;
import com.zallafen.insurance.common.response.ServiceResponse;
import app.service.ApiService;
import app.constants.AppConstants;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class ViewPlayListActivity extends AgentBaseActivity {
	/**
	 * Reassigned in onCreate and onResume from the app-wide current playlist, so it may be null;
	 * the delete handler, bindListeners and refreshVideoList check for that before using it.
	 */
	private PlayList playList;

	private EditText playListNameEdit;
	private TextView noItemsText;
	private ImageView backArrow;
	private AutoSpanRecyclerView recyclerView;
	private ViewPlayListAdapter videoAdapter;
	private TextView addButton;
	private TextView deleteButton;
	private ImageView editIcon;
	private TextView doneButton;
	/**
	 * Holds the Add and Delete links; it is hidden while the name is being edited, so Done is the
	 * only action offered in edit mode.
	 */
	private LinearLayout addOrDeleteLayout;

	private void onBackClicked(View view) {
		this.onBackPressed();
	}

	private void onAddClicked(View view) {
		Intent intent = new Intent(this, PlayListSearchActivity.class);
		// The flag tells the search screen to run in add mode; the delete handler below opens the
		// same screen with a different constant.
		intent.putExtra(AppConstants.FLAG_KEY, AppConstants.ADD_MODE_KEY);
		this.startActivity(intent);
	}

	private void onDeleteClicked(View view) {
		// Deleting needs at least one video, so a missing playlist, a null list or an empty list
		// shows an alert instead of opening the search screen.
		if (playList == null || playList.getPlayListVideos() == null || playList.getPlayListVideos().size() == 0) {
			showAlert("", this.getString(R.string.no_videos_found_to_delete));
			return;
		}
		Intent intent = new Intent(this, PlayListSearchActivity.class);
		intent.putExtra(AppConstants.FLAG_KEY, AppConstants.DELETE_KEY);
		this.startActivity(intent);
	}

	private void onEditClicked(View view) {
		playListNameEdit.setEnabled(true);
		playListNameEdit.requestFocus();

		// Moves the cursor to the end of the existing name, e.g. to position 4 for a four-letter
		// name, so typing appends rather than inserting at the start.
		if (playListNameEdit.getText().toString().length() > 0) {
			playListNameEdit.setSelection(playListNameEdit.getText().length());
		}
		showKeyboard(playListNameEdit);
		// Edit mode hides the edit icon and the Add/Delete links and shows Done; onPostExecute
		// reverses all three and disables the field again.
		editIcon.setVisibility(View.GONE);
		addOrDeleteLayout.setVisibility(View.GONE);
		doneButton.setVisibility(View.VISIBLE);
	}

	private void onDoneClicked(View view) {

		// A name made only of spaces counts as empty because it is trimmed for this check; the
		// task itself sends the untrimmed text.
		if (playListNameEdit != null && playListNameEdit.getText() != null && playListNameEdit.getText().toString().trim().length() > 0) {
			if (isNetworkAvailable()) {
				new SavePlayListTask().execute();
			} else {
				showLongToast(this.getString(R.string.network_not_available));
			}
		} else {
			showLongToast(this.getString(R.string.please_provide_playlist_name));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStatusBarColorRes(ViewPlayListActivity.this, R.color.statusbar_color_light_green);
		setContentView(R.layout.activity_view_play_list);
		// Order matters: bindListeners fills the name field and the list from playList and uses
		// the views found by initViews, so both must run first.
		try {
			loadPlayList();
			initViews();
			bindListeners();
		} catch (Exception ex) {
			Log.e("ViewPlayListActivity", ex.getMessage() != null ? ex.getMessage() : "");
		}
	}

	private void loadPlayList() {
		try {
			playList = this.getAgentApp().getCurrentPlayList();
		} catch (Exception ex) {
			Log.e("ViewPlayListActivity", ex.getMessage() != null ? ex.getMessage() : "");
		}
	}

	private void initViews() {
		try {
			backArrow = findViewById(R.id.back_arrow);
			addButton = findViewById(R.id.add);
			deleteButton = findViewById(R.id.delete);
			editIcon = this.findViewById(R.id.edit_icon);
			doneButton = this.findViewById(R.id.done);
			addOrDeleteLayout = this.findViewById(R.id.addOrDeleteLayout);
			playListNameEdit = this.findViewById(R.id.play_list_name);
			noItemsText = findViewById(R.id.no_items_found);
			recyclerView = findViewById(R.id.recycler_view);
			// The adapter starts with no videos; refreshVideoList supplies them through setVideos
			// once the playlist is known.
			videoAdapter = new ViewPlayListAdapter(null, ViewPlayListActivity.this);
			recyclerView.setAdapter(videoAdapter);
			LinearLayoutManager layoutManager = new LinearLayoutManager(ViewPlayListActivity.this);
			recyclerView.setLayoutManager(layoutManager);

		} catch (Exception ex) {
			Log.v("ViewPlayListActivity", ex.getMessage() != null ? ex.getMessage() : "");
		}
	}

	private void bindListeners() {
		try {
			if (playList != null && playList.getPlayListName() != null) {
				playListNameEdit.setText(playList.getPlayListName());
			}
			// OR-ing in the underline flag keeps whatever paint flags the layout already set on
			// the text.
			addButton.setPaintFlags(addButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			deleteButton.setPaintFlags(deleteButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			backArrow.setOnClickListener((v) -> {
				onBackClicked(v);
			});
			addButton.setOnClickListener((v) -> {
				onAddClicked(v);
			});
			deleteButton.setOnClickListener((v) -> {
				onDeleteClicked(v);
			});

			editIcon.setOnClickListener((v) -> {
				onEditClicked(v);
			});

			doneButton.setOnClickListener((v) -> {
				onDoneClicked(v);
			});

			refreshVideoList();
		} catch (Exception ex) {
			Log.v("ViewPlayListActivity", ex.getMessage() != null ? ex.getMessage() : "");
		}
	}

	private void refreshVideoList() {
		try {
			// When the adapter, the playlist or its video list is null, neither branch runs, so
			// the empty text and the list keep the visibility they already had.
			if (videoAdapter != null && playList != null && playList.getPlayListVideos() != null) {
				if (playList.getPlayListVideos().size() > 0) {
					noItemsText.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					videoAdapter.setVideos(playList.getPlayListVideos());
					videoAdapter.notifyDataSetChanged();
				} else {
					noItemsText.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			Log.v("ViewPlayListActivity", ex.getMessage() != null ? ex.getMessage() : "");
		}
	}

	/**
	 * Saves the edited playlist off the main thread. doInBackground returns either the service
	 * response or the exception it caught, and onPostExecute tells them apart by type.
	 */
	private class SavePlayListTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(Gravity.CENTER);
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result;
			try {
				ApiService apiService = new ApiService();
				// A session is opened with the stored user name, password and token before the
				// request is built.
				apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
				CreateEditPlayListRequest request = new CreateEditPlayListRequest();
				// The typed name is set on playList itself before the playlist is attached to the
				// request.
				playList.setPlayListName(playListNameEdit.getText().toString());
				request.setPlayList(playList);
				AppUtils.populateRequest(ViewPlayListActivity.this, request);
				result = apiService.createEditPlayList(request, ViewPlayListActivity.this);

			} catch (Exception ex) {
				result = ex;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object response) {
			// The view mode is restored before the result is inspected, so a failed save also
			// leaves edit mode.
			dismissProgress();
			if (doneButton != null) {
				doneButton.setVisibility(View.GONE);
			}
			if (editIcon != null) {
				editIcon.setVisibility(View.VISIBLE);
			}

			if (addOrDeleteLayout != null) {
				addOrDeleteLayout.setVisibility(View.VISIBLE);
			}

			if (playListNameEdit != null) {
				playListNameEdit.setEnabled(false);
			}

			if (response == null) {
				showLongToast(ViewPlayListActivity.this.getString(R.string.an_error_occur));
			} else if (response instanceof ServiceResponse) {
				GetProfilePlayListServiceResponse serviceResponse = (GetProfilePlayListServiceResponse) response;
				if (serviceResponse.isSuccess()) {
					// On success, the server's playlist list replaces the app's copy. The loop
					// then makes the entry whose ID matches this playlist the current one. If no
					// ID matches, the current playlist is left as it was.
					ViewPlayListActivity.this.getAgentApp().setPlayLists(serviceResponse.getPlayLists());
					// Keep the currently shown playlist in sync with the updated list
					for (int index = 0; index < serviceResponse.getPlayLists().size(); index++) {
						if (serviceResponse.getPlayLists().get(index).getPlaylistID() == playList.getPlaylistID()) {
							ViewPlayListActivity.this.getAgentApp().setCurrentPlayList(serviceResponse.getPlayLists().get(index));
							break;
						}
					}
				} else {
					// A non-blank server message is shown as is; otherwise a generic failure text
					// is used.
					if (serviceResponse.getErrorMessage() != null && serviceResponse.getErrorMessage().trim().length() > 0) {
						showLongToast(serviceResponse.getErrorMessage());
					} else {
						showLongToast(ViewPlayListActivity.this.getString(R.string.failed_to_update_playlist));
					}
				}
			} else if (response instanceof Exception) {
				// Timeouts get a network message. An exception whose message is exactly the HTTP
				// unauthorized code, "401", triggers the session-expired flow. Any other exception
				// gets the generic error.
				if (response instanceof SocketTimeoutException) {
					showLongToast(ViewPlayListActivity.this.getString(R.string.bad_network));
				} else {
					Exception ex = (Exception) response;

					if (ex.getMessage() != null && ex.getMessage().equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) {
						showSessionExpired();
					} else {
						showLongToast(ViewPlayListActivity.this.getString(R.string.an_error_occur));
					}
				}
			} else {
				showLongToast(ViewPlayListActivity.this.getString(R.string.an_error_occur));
			}
		}


	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Re-reading here picks up the app's current playlist as it stands on return, e.g.
			// after the search screen closes, before the list is redrawn.
			playList = this.getAgentApp().getCurrentPlayList();
			refreshVideoList();
		} catch (Exception ex) {
			Log.e("ViewPlayListActivity", ex.getMessage() != null ? ex.getMessage() : "");
		}
	}
}
