/*
 * Shows the active profile's playlists. onCreate wires the views to an empty adapter and, when the
 * network is up, starts a background load whose result is cached in AgentApp and handed to
 * showPlayLists. The load reaches onPostExecute either as a response or as the exception it
 * caught, and the kind of result decides between showing the list, a server message, a network
 * toast or the session-expired dialog. onRestart redraws from the AgentApp cache without fetching
 * again.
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
import androidx.recyclerview.widget.RecyclerView;

import app.security.AppUtils;
import app.service.ApiService;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.AllPlayListsAdapter;
import com.zallafen.insurance.common.data.PlayList;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.GetProfilePlayListServiceResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * The footer's playlist tab: the active profile's own playlists, loaded from the server, and the
 * way to create a new one. Coming back from another screen shows the app's playlists again.
 */
public class AllPlayListsActivity extends AgentBaseActivity {

	private ImageView profileIcon;
	private AllPlayListsAdapter adapter;
	private RecyclerView recyclerView;
	private TextView noItemsText;

	/**
	 * Must run before any call to showPlayLists, which uses the adapter and both views found here.
	 */
	private void bindViews() {
		profileIcon = findViewById(R.id.profile_icon);
		((TextView) findViewById(R.id.text_view)).setText("Playlists");
		noItemsText = findViewById(R.id.no_items_found);
		recyclerView = findViewById(R.id.recycler_view);
		// The adapter starts with no list; showPlayLists hands it one once a load succeeds or the
		// screen restarts.
		adapter = new AllPlayListsAdapter(null, this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		findViewById(R.id.search_icon).setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));
		findViewById(R.id.create_play_list).setOnClickListener(v -> startActivity(new Intent(this, CreatePlayListActivity.class)));
		if (getAgentApp().getActiveProfile() != null) {
			int iconRes = AppUtils.getProfileIconRes(getAgentApp().getActiveProfile(), this);
			// The icon and its tap to the dashboard are set only when a positive resource id comes
			// back; otherwise the icon stays blank and does nothing.
			if (iconRes > 0) {
				profileIcon.setBackgroundResource(iconRes);
				profileIcon.setOnClickListener(v -> goToDashboard());
			}
		}
	}

	private void showPlayLists(List<PlayList> playLists) {
		// Null and an empty list are treated alike: the no-items text shows and the list is
		// hidden.
		boolean empty = playLists == null || playLists.isEmpty();
		noItemsText.setVisibility(empty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
		adapter.setPlayLists(playLists);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		originalStatusBarColor = R.color.statusbar_color_bule;
		setStatusBarColorRes(this, R.color.statusbar_color_bule);
		setContentView(R.layout.activity_all_play_lists);
		// All setup sits in one try, so a failure at any step is only logged and the screen stays
		// as far as it got.
		try {
			setupDrawer();
			highlightFooter(4);
			bindViews();
			if (isNetworkAvailable()) {
				new PlayListLoadTask().execute();
			} else {
				// Without network no load starts, and the list stays as bindViews left it.
				showLongToast(getString(R.string.network_not_available));
			}
		} catch (Exception e) {
			Log.e("AllPlayListsActivity", e.getMessage() != null ? e.getMessage() : "");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows whatever list is cached, which may be null before any successful load;
		// showPlayLists treats that as empty.
		showPlayLists(getAgentApp().getPlayLists());
	}

	// Loads the playlists of the active profile
	private class PlayListLoadTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			showProgress(Gravity.CENTER);
		}

		@Override
		protected Object doInBackground(Void... args) {
			try {
				ApiService api = new ApiService();
				// Each load builds a fresh ApiService and gives it the stored credentials before
				// the call.
				api.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
				ServiceRequest request = new ServiceRequest();
				AppUtils.populateRequest(getApplicationContext(), request);
				// With no active profile this line throws; the exception is returned like any
				// other and ends in the generic error toast.
				return api.getPlayListForProfile(request, getAgentApp().getActiveProfile().getProfileId(),
						AllPlayListsActivity.this);
			} catch (Exception e) {
				// Returning the exception rather than throwing lets onPostExecute, on the main
				// thread, pick the message to show.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismissed before the branches so every outcome closes the spinner.
			dismissProgress();
			if (result instanceof ServiceResponse && ((ServiceResponse) result).isSuccess()) {
				GetProfilePlayListServiceResponse response = (GetProfilePlayListServiceResponse) result;
				getAgentApp().setPlayLists(response.getPlayLists());
				showPlayLists(response.getPlayLists());
			} else if (result instanceof ServiceResponse && ((ServiceResponse) result).getErrorMessage() != null) {
				showLongToast(((ServiceResponse) result).getErrorMessage());
			} else if (result instanceof SocketTimeoutException) {
				showLongToast(getString(R.string.bad_network));
			} else if (result instanceof Exception && "401".equals(((Exception) result).getMessage())) {
				showSessionExpired();
			} else {
				showLongToast(getString(R.string.an_error_occur));
			}
		}
	}
}
