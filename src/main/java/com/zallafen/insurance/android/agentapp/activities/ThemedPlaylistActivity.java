/*
 * Lists the themed playlists, grouped by age group, for the active profile. onCreate sets up the
 * drawer and footer, binds views, wires the search icon, then calls loadPlaylists, which shows the
 * profile icon and, when the network is available, starts PlaylistLoadTask. The task calls the
 * service off the UI thread with the stored session credentials; onPostExecute saves the result in
 * the app object and shows it sorted by group ID, or turns failures into toasts or the
 * session-expired flow. Returning from search cancelled reloads the list.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.security.AppUtils;
import app.service.ApiService;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.AutoSpanRecyclerView;
import com.zallafen.insurance.android.agentapp.components.ThemedPlayListAdapter;
import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.GetProfileThemedPlayListServiceResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemedPlaylistActivity extends AgentBaseActivity {

	/**
	 * Orders age groups by the natural ordering of their group IDs, ascending; showPlaylists sorts
	 * with it before filling the adapter.
	 */
	private static Comparator<AgeGroupInfo> AGE_GROUP_COMPARATOR = (AgeGroupInfo g1, AgeGroupInfo g2) -> g1.getGroupID()
			.compareTo(g2.getGroupID());

	private ImageView profileIcon;
	private TextView title;
	private ThemedPlayListAdapter adapter;
	private AutoSpanRecyclerView recyclerView;
	private TextView noPlaylistsText;
	private ImageView searchIcon;

	private void setupClickListeners() {
		searchIcon.setOnClickListener(v -> {
			openSearch(v);
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one openSearch uses; only a cancelled return from search triggers
		// a reload.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			loadPlaylists();
		}
	}

	private void loadPlaylists() {
		try {
			if (getAgentApp().getActiveProfile() != null) {
				int iconRes = AppUtils.getProfileIconRes(getAgentApp().getActiveProfile(), this);
				// A resource id of zero or less means no icon was found, and then no profile click
				// listener is attached either.
				if (iconRes > 0) {
					profileIcon.setBackgroundResource(iconRes);
					profileIcon.setOnClickListener(view -> onProfileClicked(view));
				}
			}

			title.setText("For You");

			// Without a network the list is left as it is and only a toast is shown.
			if (isNetworkAvailable()) {
				new PlaylistLoadTask().execute();
			} else {
				showLongToast(getString(R.string.network_not_available));
			}
		} catch (Exception e) {
			Log.e("ThemedPlaylistActivity", e.getMessage() != null ? e.getMessage() : "");
		}
	}

	private void showPlaylists(List<AgeGroupInfo> playLists) {
		// A missing adapter or a null or empty list shows the no-playlists text instead of the
		// list.
		if (adapter != null && playLists != null && playLists.size() > 0) {
			noPlaylistsText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			// Sorts the passed list in place before giving it to the adapter.
			Collections.sort(playLists, AGE_GROUP_COMPARATOR);
			adapter.setAgeGroups(playLists);
		} else {
			noPlaylistsText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		try {
			profileIcon = findViewById(R.id.profile_icon);
			searchIcon = findViewById(R.id.search_icon);
			title = findViewById(R.id.text_view);
			noPlaylistsText = findViewById(R.id.no_themed_playlists_found);
			recyclerView = findViewById(R.id.recent_played_view);
			// The adapter starts without data and is filled later through setAgeGroups.
			adapter = new ThemedPlayListAdapter(this, null);
			recyclerView.setAdapter(adapter);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
		} catch (Exception e) {
			Log.e("ThemedPlaylistActivity", e.getMessage() != null ? e.getMessage() : "");
		}
	}

	private void openSearch(View v) {
		Intent searchIntent = new Intent(this, SearchActivity.class);
		startActivityForResult(searchIntent, 1);

	}

	private void onProfileClicked(View v) {
		goToDashboard();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base-class field is set to the same colour that is applied on the next line.
		originalStatusBarColor = R.color.statusbar_color_bule;
		setStatusBarColorRes(this, R.color.statusbar_color_bule);
		setContentView(R.layout.activity_themed_playlist);

		try {
			setupDrawer();

			highlightFooter(2);
			bindViews();
			setupClickListeners();
			loadPlaylists();
		} catch (Exception e) {
			Log.e("ThemedPlaylistActivity", e.getMessage() != null ? e.getMessage() : "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Loads the themed playlists of the active profile
	private class PlaylistLoadTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... args) {
			Object result = null;
			try {
				ApiService api = new ApiService();
				// Unlike the splash login, this uses the stored password and token as they are.
				api.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
				ServiceRequest request = new ServiceRequest();
				AppUtils.populateRequest(getApplicationContext(), request);
				// A null active profile raises an exception here, which is returned as the result
				// and ends in the generic error toast.
				result = api.getThemedPlayListForProfile(request, getAgentApp().getActiveProfile().getProfileId(),
						ThemedPlaylistActivity.this);

			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			dismissProgress();
			if (result == null) {
				showLongToast(getString(R.string.an_error_occur));
			} else if (result instanceof ServiceResponse) {
				// Any ServiceResponse is cast to the themed-playlist response type before use.
				GetProfileThemedPlayListServiceResponse response = (GetProfileThemedPlayListServiceResponse) result;

				if (response.isSuccess()) {
					getAgentApp().setAgeGroupPlayLists(response.getAgeGroupPlayLists());
					showPlaylists(response.getAgeGroupPlayLists());
				} else if (response.getErrorMessage() != null && response.getErrorMessage().trim().length() > 0) {
					showLongToast(response.getErrorMessage());
				} else {
					showLongToast(getString(R.string.an_error_occur));
				}
			} else if (result instanceof Exception) {
				// A socket timeout shows the bad-network message; an exception whose message is
				// exactly "401" opens the session-expired flow.
				if (result instanceof SocketTimeoutException) {
					showLongToast(getString(R.string.bad_network));
				} else {
					Exception e = (Exception) result;
					if (e.getMessage() != null && e.getMessage().equals("401")) {
						showSessionExpired();
					} else {
						showLongToast(getString(R.string.an_error_occur));
					}
				}
			} else {
				// Any other result type gets the generic error toast.
				showLongToast(getString(R.string.an_error_occur));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pairs with dismissProgress at the start of onPostExecute.
			showProgress(Gravity.CENTER);
		}
	}
}
