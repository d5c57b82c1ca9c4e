/*
 * Searches video titles as the user types. initViews flattens the app's video tree into allVideos,
 * keeping only entries that have no child list. bindListeners then attaches a text watcher that
 * calls filterVideos on every non-empty change. filterVideos rebuilds matchingVideos by
 * case-insensitive substring match on the title and shows the matches in a new PlayerAdapter, or
 * shows the no-results text instead. Emptying the field restores the header and the search-eye
 * layout without filtering again, and touching the field's drawable clears the text and hides the
 * keyboard.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.security.AppUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.AutoSpanRecyclerView;
import com.zallafen.insurance.android.agentapp.components.PlayerAdapter;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows search results. Responsible for creating recycler view and adapter.
 */
public class SearchActivity extends AgentBaseActivity {
    private TextView noResultsView;
    private AutoSpanRecyclerView resultsRecyclerView;
    private EditText searchEditText;
    private RelativeLayout searchEyeLayout;
    private RelativeLayout headerLayout;
    private ImageView backArrowView;
    /**
     * Filled once from the leaf videos in initViews; every search runs over this list.
     */
    private ArrayList<VideoSummary> allVideos = new ArrayList<>();
    /**
     * Cleared and refilled on each filterVideos call, and handed to the adapter as the results
     * list.
     */
    private ArrayList<VideoSummary> matchingVideos = new ArrayList<>();
    /**
     * Binds click listeners to views
     */
    private void bindListeners() {
        try {
            backArrowView.setOnClickListener(
                    v -> goBack(v));
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged
                        (CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged
                        (CharSequence s, int start, int before, int count) {
                    try {
                        // Non-empty text switches the header to the drawable background, hides the
                        // search-eye layout and filters. Empty text leaves the results views as
                        // they were.
                        if (s.toString().length() > 0) {
                            headerLayout.setBackground(getDrawable(R.drawable.profile_setting_header_bg));
                            searchEyeLayout.setVisibility(View.GONE);
                            filterVideos(s.toString());
                        }else {
                            // The same fixed color set in initViews, which returns the header to
                            // its initial look.
                            headerLayout.setBackgroundColor(Color.parseColor("#4339DB"));
                            searchEyeLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e("SearchActivity",
                                e.getMessage() != null ? e.getMessage() : "");
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // A touch on the field's drawable clears the search text
            searchEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (AppUtils.isDrawableClicked(event,
                                searchEditText)) {

                            // The text is cleared only when it is not already empty. The touch is
                            // consumed either way, so tapping the drawable never moves the cursor.
                            // Clearing fires onTextChanged with empty text, which restores the
                            // header.
                            if (!searchEditText.getText().toString()
                                    .equalsIgnoreCase("")) {
                                searchEditText.setText("");
                                hideKeyboard();
                            }
                            return true;
                        }
                    } catch (Exception e) {
                        Log.v("SearchActivity", e.getMessage() != null ?
                                e.getMessage() : "");
                    }
                    // Touches away from the drawable return false so the EditText handles them as
                    // usual.
                    return false;
                }
            });
        } catch (Exception e) {
            Log.e("SearchActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Initializes the activity ui widgets
     */
    private void initViews() {
        try {
            backArrowView = findViewById(R.id.back_arrow);
            headerLayout = findViewById(R.id.header_layout);
            headerLayout.setBackgroundColor(Color.parseColor("#4339DB"));
            searchEyeLayout = findViewById(R.id.search_eye_layout);
            searchEditText = findViewById(R.id.search_tv);
            noResultsView = findViewById(R.id.no_vidoes_found_tv);
            resultsRecyclerView = findViewById(R.id.recycler_view);
            // The tree is flattened once per activity creation. An exception here, such as a null
            // list, is logged and leaves allVideos with whatever had been collected so far.
            collectLeafVideos(getAgentApp().getVideoSummaries());
        } catch (Exception e) {
            Log.e("SearchActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Goes back
     */
    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * Filters the videos according to the provided search term
     */
    public void filterVideos(String searchTerm) {
        try {
            // Both the term and each title are lowercased with the default locale, which makes the
            // match case-insensitive. For example, "Cat" matches the title "My cat video".
            String searchText = searchTerm.toLowerCase(Locale.getDefault());
            matchingVideos.clear();
            if (searchText.length() == 0) {
                // An empty term returns after clearing the matches, without touching any views.
                return;
            }
            if (allVideos != null && allVideos.size() > 0) {
                for (VideoSummary v : allVideos) {
                    if (v.getVideoTitle().toLowerCase(Locale
                            .getDefault()).contains(searchText)) {
                        matchingVideos.add(v);
                    }
                }
                if (matchingVideos != null && matchingVideos.size() > 0) {
                    noResultsView.setVisibility(View.GONE);
                    resultsRecyclerView.setVisibility(View.VISIBLE);
                    // Each change with matches builds a new adapter and layout manager over
                    // matchingVideos.
                    PlayerAdapter adapter = new PlayerAdapter
                            (matchingVideos, this,false);
                    resultsRecyclerView.setAdapter(adapter);
                    resultsRecyclerView.setLayoutManager(new
                            LinearLayoutManager(this));
                } else {
                    resultsRecyclerView.setVisibility(View.GONE);
                    resultsRecyclerView.setAdapter(null);
                    noResultsView.setVisibility(View.VISIBLE);
                    // The message shows the lowercased term, so typing "Dog" with no match shows
                    // No results for "dog".
                    String text = "No results for \"" + searchText + "\"";
                    noResultsView.setText(text);
                }
            } else {
                // With no videos to search, the no-results view is shown without changing its
                // text.
                resultsRecyclerView.setVisibility(View.GONE);
                resultsRecyclerView.setAdapter(null);
                noResultsView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("SearchActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }


    /**
     * Finds all leaf videos
     */
    protected void collectLeafVideos(ArrayList<VideoSummary> videos) {
        try {
            for (int i = 0; i < videos.size(); i++) {
                // An entry with a non-null child list is treated as a branch and descended into,
                // and only entries whose list is null are added. A root list [A with children B
                // and C, D] gives allVideos [B, C, D], and an empty child list adds nothing.
                if (videos.get(i).getVideos() != null) {
                    collectLeafVideos(videos.get(i).getVideos());
                } else {
                    allVideos.add(videos.get(i));
                }
            }
        } catch (Exception e) {
            Log.e("SearchActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    @Override
    public void onBackPressed() {
        // The back arrow also ends up here through goBack, so the keyboard is hidden on every back
        // action.
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(this,
                R.color.statusbar_color_bule);
        setContentView(R.layout.activity_search);
        try {
            initViews();
            bindListeners();
        } catch (Exception e) {
            Log.e("SearchActivity",
                    e.getMessage() != null ? e.getMessage() : "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
