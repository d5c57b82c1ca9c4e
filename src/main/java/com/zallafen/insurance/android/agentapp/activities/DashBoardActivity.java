/*
 * Shows the active user's dashboard: a welcome header, one tab per age group in the profile, and a
 * grid of video categories for the selected tab. Selecting a tab finds the video summary whose age
 * group ID matches, records it in selectedAgeGroup and loads its videos into the grid adapter. A
 * grid click looks up that same summary again by selectedAgeGroup and opens either a sub-category
 * screen or a category video screen for the clicked entry. onCreate must load the profile and find
 * the views before listeners are attached and tabs are built, because each step reads fields set
 * by the one before.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.constants.AppConstants;
import app.security.AppUtils;

import app.util.MessageUtils;

import com.amazeforkids.R;
import com.google.android.material.tabs.TabLayout;
import com.zallafen.insurance.android.agentapp.components.VideoCategoryGridAdapter;
import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DashBoardActivity extends AgentBaseActivity {
	private UserProfileInfo userProfile = null;
	/**
	 * Set only when a video summary matches the chosen tab; grid clicks read it to find the list
	 * the clicked position belongs to.
	 */
	private AgeGroupInfo selectedAgeGroup = null;
	private ImageView profileIcon = null;
	private TextView welcomeText = null;
	private TabLayout tabLayout = null;
	private GridView gridView = null;
	private TextView noCategoriesText = null;
	private VideoCategoryGridAdapter videoAdapter = null;
	/**
	 * Time in milliseconds of the previous back press; starting at 0 makes the first press always
	 * show the exit toast.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Literal for class logging tag.
	 */
	private static final String LOG_TAG = "DashBoardActivity";

	/**
	 * Compares group IDs as strings, so the order is lexicographic: IDs "10" and "9" sort as "10",
	 * "9".
	 */
	private static Comparator<AgeGroupInfo> AGE_GROUP_COMPARATOR = (o1, o2) -> o1.getGroupID().compareTo(o2.getGroupID());

	private void setupListeners() {
		try {
			this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// There is no break, so every age group whose name matches the tab text
					// case-insensitively is shown in turn, and the last match is what stays on
					// screen.
					String tabStr = tab.getText().toString();
					for(AgeGroupInfo info : userProfile.getAgeGroups()) {
						if(MessageUtils.isNotEmpty(info.getAgeGroup()) && info.getAgeGroup().equalsIgnoreCase(tabStr)) {
							showVideosForAgeGroup(info);
						}
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}
			});		
			// The clicked position is used as an index into the selected summary's video list, the
			// same list handed to the adapter.
			this.gridView.setOnItemClickListener((adapterView, view, i, l) -> onVideoItemClicked(adapterView, view, i, l));
			this.profileIcon.setOnClickListener(view ->onProfileIconClicked(view));
		} catch (Exception e) {
			Log.e(DashBoardActivity.LOG_TAG, ((e.getMessage() != null) ? e.getMessage() : ""));
		}
	}

	private void populateAgeGroupTabs() {
		String ageGroup = null;
		// A null or empty age group list adds no tabs at all.
		if(userProfile.getAgeGroups() != null && userProfile.getAgeGroups().size() > 0) {
			// Sorts the profile's own list in place, so tab order and the later lookups in
			// onTabSelected walk the groups in the same order.
			Collections.sort(userProfile.getAgeGroups(), AGE_GROUP_COMPARATOR);
			for(AgeGroupInfo info : this.userProfile.getAgeGroups()) {
				ageGroup = info.getAgeGroup();
				this.tabLayout.addTab(this.tabLayout.newTab().setText(ageGroup));	
			}
			// Adds horizontal spacing around each tab view.
			for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
				// The tab views are taken from the first child of the TabLayout, at index i.
				View tab = ((ViewGroup) this.tabLayout.getChildAt(0)).getChildAt(i);
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
				// Puts 8dp on the left and right of each tab, converted to pixels for the screen
				// density.
				lp.setMargins(dpToPx(8), 0, dpToPx(8), 0);
				tab.requestLayout();
			}
		}
	}

	private void updateProfileHeader() {
		String welcomeStr = "";
		// -1 marks "no icon"; the background is changed only for a positive resource ID.
		int iconRes = -1;
		try {
			if (this.userProfile != null) {
				iconRes = AppUtils.getProfileIconRes(this.userProfile, this);
				if (iconRes > 0) {
					this.profileIcon.setBackgroundResource(iconRes);
				}
				welcomeStr = this.getString(R.string.welcome_back);
				// Builds the welcome string followed by a space, the profile name and a comma; a
				// null name leaves just the welcome text, a space and the comma.
				welcomeStr = welcomeStr + " " + ((this.userProfile.getProfileName() != null) ? this.userProfile.getProfileName() : "") + ",";
				this.welcomeText.setText(welcomeStr);
			}
			// Tabs are built after the listener from setupListeners is attached, so selecting a
			// tab shows its videos.
			this.populateAgeGroupTabs();
		} catch (Exception e) {
			Log.e(DashBoardActivity.LOG_TAG, ((e.getMessage() != null) ? e.getMessage() : ""));
		}
	}

	private void showVideosForAgeGroup(AgeGroupInfo ageGroupInfo) {
		AgeGroupInfo currentAgeGroup = null;
		VideoSummary selectedSummary = null;
		try {
			// Takes the first summary whose age group ID equals the requested one, ignoring case;
			// with no match, selectedAgeGroup keeps its earlier value.
			List<VideoSummary> list = this.getAgentApp().getVideoSummaries();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					currentAgeGroup = list.get(i).getAgeGroup();
					if (currentAgeGroup != null && currentAgeGroup.getGroupID() != null && ageGroupInfo != null
							&& ageGroupInfo.getGroupID() != null && currentAgeGroup.getGroupID().equalsIgnoreCase(ageGroupInfo.getGroupID())) {
						selectedSummary =  list.get(i);
						this.selectedAgeGroup = currentAgeGroup;
						break;
					}
				}
			}
			// A missing summary or an empty video list hides the grid and shows the no-categories
			// text instead.
			if(selectedSummary != null && selectedSummary.getVideos() != null && selectedSummary.getVideos().size() > 0) {
				this.noCategoriesText.setVisibility(View.GONE);
				this.gridView.setVisibility(View.VISIBLE);
				this.videoAdapter.setVideos(selectedSummary.getVideos());
				this.videoAdapter.notifyDataSetChanged();
			} else {
				this.gridView.setVisibility(View.GONE);
				this.noCategoriesText.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			Log.e(DashBoardActivity.LOG_TAG, ((e.getMessage() != null) ? e.getMessage() : ""));
		}
	}

	private void loadUserProfile() {
		try {
			this.userProfile = this.getAgentApp().getActiveProfile();
		} catch (Exception e) {
			Log.e(DashBoardActivity.LOG_TAG, ((e.getMessage() != null) ? e.getMessage() : ""));
		}
	}

	private void initViews() {
		try {
			this.noCategoriesText = findViewById(R.id.no_categories_found_tv);
			this.gridView = findViewById(R.id.gridview);
			this.gridView.setVerticalScrollBarEnabled(false);
			this.profileIcon = findViewById(R.id.profile_icon);
			final ImageView searchIcon = findViewById(R.id.search_icon);
			this.welcomeText = findViewById(R.id.welcome_tv);
			this.tabLayout = findViewById(R.id.tabLayout);
			this.videoAdapter = new VideoCategoryGridAdapter(this);
			this.gridView.setAdapter(this.videoAdapter);
			searchIcon.setOnClickListener(view ->onSearchClicked(view));
		} catch (Exception e) {
			Log.e(DashBoardActivity.LOG_TAG, ((e.getMessage() != null) ? e.getMessage() : ""));
		}
	}

	/**
	 * Method to handle grid view item click event.
	 */
	private void onVideoItemClicked(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		this.openSelectedCategory(position);
	}
	
	/**
	 * Method to handle click event on profile icon.
	 * 
	 * @param view holds reference to clicked view.
	 */
	private void onProfileIconClicked(final View view) {
		this.openChooseProfile();
	}
	
	/**
	 * Method to handle click event on search icon.
	 * 
	 * @param view holds reference to clicked view.
	 */
	private void onSearchClicked(final View view) {
		final Intent intent = new Intent(this, SearchActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Finds the summary for selectedAgeGroup again and takes the entry at categoryIndex from its
	 * videos, then chooses the next screen from that entry's children.
	 */
	private void openSelectedCategory(final int categoryIndex) {
		AgeGroupInfo currentAgeGroup = null;
		VideoSummary selectedCategory = null;
		boolean hasSubCategories = false;
		final List<VideoSummary> list = this.getAgentApp().getVideoSummaries();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				currentAgeGroup = list.get(i).getAgeGroup();
				if (currentAgeGroup != null && currentAgeGroup.getGroupID() != null && this.selectedAgeGroup != null && this.selectedAgeGroup.getGroupID() != null
						&& currentAgeGroup.getGroupID().equalsIgnoreCase(this.selectedAgeGroup.getGroupID())) {
					selectedCategory = list.get(i).getVideos().get(categoryIndex);
					break;
				}
			}
		}
		if(selectedCategory != null) {
			final List<VideoSummary> sumList = selectedCategory.getVideos();
			// One child marked as a sub-category is enough to route to the sub-category screen.
			for(int i = 0; i < sumList.size(); i++) {
				if(sumList.get(i).isSubCategory()) {
					hasSubCategories = true;
				}
			}
		}
		// The chosen summary travels to the next screen as an intent extra under
		// SUMMARY_EXTRA_KEY.
		if(hasSubCategories) {
			final Intent intent = new Intent(this, SubCategoryActivity.class);
			intent.putExtra(AppConstants.SUMMARY_EXTRA_KEY, selectedCategory);
			this.startActivity(intent);
		} else {
			final Intent intent = new Intent(this, CategoryVideosActivity.class);
			intent.putExtra(AppConstants.SUMMARY_EXTRA_KEY, selectedCategory);
			this.startActivity(intent);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		if (this.drawerLayout.isDrawerOpen(Gravity.END)) {
			this.drawerLayout.closeDrawer(Gravity.END);
		} else {
			// Exits only when back is pressed twice within five seconds.
			if (lastBackPressTime + 5000 > System.currentTimeMillis()) {
				this.stopTimer();
				super.onBackPressed();
			} else {				
				this.showLongToast(this.getString(R.string.press_once_again_to_exit));
			}
			// Recorded after every press that is not closing the drawer, so each toast restarts
			// the five-second window.
			lastBackPressTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.originalStatusBarColor = R.color.statusbar_color_bule;
		this.setStatusBarColorRes(this, R.color.statusbar_color_bule);
		this.setContentView(R.layout.activity_dash_board);
		// The profile must be loaded first, since updateProfileHeader and the tab listener both
		// read userProfile.
		this.loadUserProfile();
		this.setupDrawer();
		highlightFooter(1);
		this.initViews();
		this.setupListeners();
		this.updateProfileHeader();
		this.checkFlexibleUpdate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the immediate update check each time the screen comes back to the front, while the
		// flexible check runs only once in onCreate.
		checkImmediateUpdate();
	}
}
