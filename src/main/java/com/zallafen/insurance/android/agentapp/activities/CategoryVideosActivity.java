/*
 * Shows one video category: it reads the VideoSummary passed in the intent extras, fills the
 * header (gradient background, decoded icon, title, description) and lists that summary's child
 * videos through PlayerAdapter. onCreate binds views, attaches the back listener and then
 * populates, so the view fields must be set before populateCategory runs. A missing summary or an
 * empty video list shows the not-found message instead of the list.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.AppConstants;
import app.util.MessageUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.PlayerAdapter;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;

/**
 * Shows one category's header (gradient, icon, title, description) and its video list, read from
 * the VideoSummary passed under SUMMARY_EXTRA_KEY.
 */
public class CategoryVideosActivity extends AgentBaseActivity {
	private TextView videosNotFoundTextView;
	private RecyclerView videosRecyclerView;
	private ImageView backArrowImageView;
	private ImageView categoryIconImageView;
	private TextView categoryTitleTextView;
	private TextView categoryDescriptionTextView;
	private RelativeLayout mainLayout;

	private void setClickListeners() {
		backArrowImageView.setOnClickListener(v -> CategoryVideosActivity.this.onBackClick(v));
	}

	/**
	 * Each header part is set only when its data is present, so absent values leave the layout's
	 * defaults; any exception is logged and leaves the views as they were at that point.
	 */
	private void populateCategory(){
		try {
			VideoSummary video = null;
			if (getIntent() != null && getIntent().getExtras() != null) {
				video = (VideoSummary) getIntent().getExtras().getSerializable(AppConstants.SUMMARY_EXTRA_KEY);
			}

			if (video != null) {
				// The gradient is applied only for a non-empty color list and only when
				// createGradientBackground returns a drawable.
				if (video.getCategoryGradientColors() != null && video.getCategoryGradientColors().size() > 0) {
					GradientDrawable gd = createGradientBackground(video.getCategoryGradientColors());
					if (gd != null) {
						mainLayout.setBackground(gd);
					}
				}

				if (MessageUtils.isNotBlank(video.getCategoryIcon())) {
					// The icon string is Base64 image data; decodeByteArray returns null for bytes
					// it cannot decode, in which case the default icon stays.
					byte[] decodeValue = Base64.decode(video.getCategoryIcon(), Base64.DEFAULT);
					Bitmap bMap = BitmapFactory.decodeByteArray(decodeValue, 0, decodeValue.length);
					if (bMap != null) {
						categoryIconImageView.setImageBitmap(bMap);
					}
				}
				if (video.getCategory() != null) {
					categoryTitleTextView.setText(video.getCategory());
				}
				if (video.getCategoryDescription() != null) {
					categoryDescriptionTextView.setText(video.getCategoryDescription());
				}

				ArrayList<VideoSummary> categoryVideos = video.getVideos();
				if (categoryVideos != null && categoryVideos.size() > 0) {
					videosNotFoundTextView.setVisibility(View.GONE);
					videosRecyclerView.setVisibility(View.VISIBLE);
					videosRecyclerView.setLayoutManager(new LinearLayoutManager(this));

					// Landscape shows a four-column grid; portrait shows a single vertical list.
					if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						videosRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
					}else {
						videosRecyclerView.setLayoutManager(new LinearLayoutManager(this));
					}
					PlayerAdapter adapter = new PlayerAdapter(categoryVideos, this, false);
					videosRecyclerView.setAdapter(adapter);
				}else {
					videosNotFoundTextView.setVisibility(View.VISIBLE);
					videosNotFoundTextView.setText(AppConstants.NO_VIDEOS_AVAILABLE_MESSAGE);
					videosRecyclerView.setVisibility(View.GONE);
					videosRecyclerView.setAdapter(null);
				}
			}else {
				videosNotFoundTextView.setVisibility(View.VISIBLE);
				videosNotFoundTextView.setText(AppConstants.NO_VIDEOS_AVAILABLE_MESSAGE);
				videosRecyclerView.setVisibility(View.GONE);
				videosRecyclerView.setAdapter(null);
			}
		}catch (Exception e) {
			Log.e(CategoryVideosActivity.class.getSimpleName(), e.getMessage() != null ? e.getMessage() : "");
		}
	}

	private void bindViews() {
		try {
			videosNotFoundTextView = findViewById(R.id.videos_not_found_tv);
			videosRecyclerView = findViewById(R.id.recent_played_view);
			backArrowImageView = findViewById(R.id.back_arrow);
			categoryIconImageView = findViewById(R.id.category_icon);
			categoryTitleTextView = findViewById(R.id.category_title);
			categoryDescriptionTextView = findViewById(R.id.category_description);
			mainLayout = findViewById(R.id.videolist_header);
		} catch (Exception e) {
			Log.e(CategoryVideosActivity.class.getSimpleName(), e.getMessage()!=null?e.getMessage():"");
		}
	}
	
	private void onBackClick(View view){
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_videos);
		try {
			bindViews();
			setClickListeners();
			populateCategory();
		} catch (Exception e) {
			Log.e(CategoryVideosActivity.class.getSimpleName(), e.getMessage()!=null?e.getMessage():"");
		}
	}
}
