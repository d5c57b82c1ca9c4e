/*
 * Shows one video category that arrives in the launching intent as a serialized VideoSummary under
 * SUMMARY_EXTRA_KEY. onCreate binds views first, then listeners, then populateCategory, which
 * fills the header gradient, the Base64 icon, title, description, and a grid of the nested videos
 * flagged as sub-categories. The order matters because populateCategory uses the header, grid and
 * adapter that bindViews sets. A tapped cell opens CategoryVideosActivity with the entry at that
 * position of the filtered list.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.constants.AppConstants;
import app.security.Logger;
import app.util.MessageUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.VideoCategoryGridAdapter;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;

public class SubCategoryActivity extends AgentBaseActivity {

	private ImageView backArrow;
	private ImageView categoryIcon;
	private TextView categoryTitle;
	private TextView categoryDescription;
	private RelativeLayout header;
	private VideoCategoryGridAdapter adapter;
	private GridView gridView;
	/**
	 * Only the sub-category entries, in the same order given to the adapter, so a grid position
	 * indexes straight into this list; null until populateCategory finds videos.
	 */
	private ArrayList<VideoSummary> videos;

	private void setupListeners() {
		backArrow.setOnClickListener(view -> onBackClicked(view));
	}

	private void populateCategory() {
		try {
			if (this.getIntent() != null && this.getIntent().getExtras() != null) {
				VideoSummary summary = (VideoSummary) this.getIntent().getExtras()
						.getSerializable(AppConstants.SUMMARY_EXTRA_KEY);
				if (summary != null) {
					// A gradient is built only when at least one colour is given; if
					// createGradientBackground returns null, the header keeps its layout
					// background.
					if (summary.getCategoryGradientColors() != null && summary.getCategoryGradientColors().size() > 0) {
						GradientDrawable drawable = createGradientBackground(summary.getCategoryGradientColors());
						if (drawable != null) {
							header.setBackground(drawable);
						}
					}

					if (MessageUtils.isNotEmpty(summary.getCategoryIcon())) {
						// The icon is a Base64 string; bytes that decodeByteArray cannot read give
						// a null bitmap, leaving the icon view unchanged.
						byte[] imageAsBytes = Base64.decode(summary.getCategoryIcon(), Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

						if (bitmap != null) {
							categoryIcon.setImageBitmap(bitmap);
						}
					}

					if (summary.getCategory() != null) {
						categoryTitle.setText(summary.getCategory());
					}

					if (summary.getCategoryDescription() != null) {
						categoryDescription.setText(summary.getCategoryDescription());
					}

					if (summary.getVideos() != null && summary.getVideos().size() > 0) {
						// If no video is flagged as a sub-category, the grid is still made visible
						// but with an empty list.
						videos = new ArrayList<>();
						for (VideoSummary video : summary.getVideos()) {
							if (video.isSubCategory())
								videos.add(video);
						}
						gridView.setVisibility(View.VISIBLE);
						// The click listener is set only here, after videos has been assigned, so
						// taps index into the filtered list.
						gridView.setOnItemClickListener(
								(parent, view, position, id) -> onItemClicked(parent, view, position, id));
						adapter.setVideos(videos);
						adapter.notifyDataSetChanged();
					}
				}

			}

		} catch (Exception e) {
			// Any exception, such as a failed cast or bad Base64 input, skips the rest of the
			// population and leaves the screen partly filled.
			Log.e("SubCategoryActivity", e.getMessage() != null ? e.getMessage() : "");
		}
	}

	private void bindViews() {
		try {
			backArrow = findViewById(R.id.back_arrow);
			categoryIcon = findViewById(R.id.category_icon);
			categoryTitle = findViewById(R.id.category_title);
			categoryDescription = findViewById(R.id.category_description);
			header = findViewById(R.id.header);
			gridView = findViewById(R.id.gridview);
			gridView.setVerticalScrollBarEnabled(false);

			adapter = new VideoCategoryGridAdapter(this);
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			Log.e("SubCategoryActivity", e.getMessage() != null ? e.getMessage() : "");
		}
	}

	private void onBackClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sub_category);

		try {
			bindViews();
			setupListeners();
			populateCategory();
		} catch (Exception e) {
			Logger.logError("SubCategoryActivity", e.getMessage());
		}
	}

	private void onItemClicked(AdapterView parent, View view, int position, long id) {
		openSubCategory(position);
	}

	private void openSubCategory(int position) {
		try {
			// The grid position maps directly onto videos because the adapter received this same
			// list.
			VideoSummary summary = videos.get(position);

			Intent intent = new Intent(this, CategoryVideosActivity.class);
			intent.putExtra(AppConstants.SUMMARY_EXTRA_KEY, summary);
			startActivity(intent);
		} catch (Exception e) {
			// Failures are logged only when the exception carries a non-empty message.
			if (MessageUtils.isNotEmpty(e.getMessage())) {
				Logger.logError("SubCategoryActivity", e.getMessage());
			}
		}

	}

}
