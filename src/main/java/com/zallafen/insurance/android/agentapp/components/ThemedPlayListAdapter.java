/*
 * Shows the play lists of one age group as RecyclerView rows; rows whose layout holds a TabLayout
 * also get one tab per named age group. The adapter keeps the groups, the selected group and the
 * last selected tab index. selectAgeGroup refills the shared playLists from the group with the
 * matching id, and the tab listener calls it and then refreshes the rows. When no group is chosen,
 * the constructor and setAgeGroups pick a default: the first group that has an id and a non-empty
 * play list. Thumbnails come from each play list's first video, fetched by a blocking Glide call
 * on a new thread and posted back to the UI thread. Tapping a row stores its play list in AppPrefs
 * and opens ViewThemedPlayListActivity.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.security.AppPrefs;
import app.security.Logger;

import app.util.MessageUtils;

import com.amazeforkids.R;
import com.google.android.material.tabs.TabLayout;
import com.zallafen.insurance.android.agentapp.activities.ViewThemedPlayListActivity;
import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.data.PlayList;

import java.util.ArrayList;
import java.util.List;

public class ThemedPlayListAdapter extends RecyclerView.Adapter<ThemedPlayListAdapter.PlayListViewHolder> {

    /**
     * Shared by binding, clicks and tab selection; selectAgeGroup clears and refills this same
     * instance rather than replacing it, so it is never null.
     */
    private List<PlayList> playLists = new ArrayList<>();
    private Activity activity;

    /**
     * May be null or empty, in which case setupTabs adds no tabs.
     */
    private List<AgeGroupInfo> ageGroups;
    /**
     * Null until a default or a tab picks a group; setAgeGroups keeps a non-null choice across a
     * new list of groups.
     */
    private AgeGroupInfo selectedAgeGroup;
    /**
     * Index of the tab last shown, or -1 when none; the tab listener selects it again when a newly
     * chosen group has no play lists.
     */
    private int selectedTabIndex = -1;

    class PlayListViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView title;
        private TextView description;
        private TabLayout tabLayout;
        private View container;

        PlayListViewHolder(View itemView) {
            super(itemView);
            // Holders are never recycled, so a thumbnail posted later by a background thread
            // reaches the row it was fetched for.
            setIsRecyclable(false);

            thumbnail = itemView.findViewById(R.id.youtubethumbnailview);
            title = itemView.findViewById(R.id.playlist_title);
            description = itemView.findViewById(R.id.playlist_description);
            tabLayout = itemView.findViewById(R.id.tabLayout);

            // Rows with a TabLayout take clicks only on their container view; all other rows take
            // clicks on the whole item.
            if (tabLayout != null) {
                // Tabs are added before the listener is attached, so the tab selections made
                // inside setupTabs do not run onTabSelected.
                setupTabs();
                setupTabListener(tabLayout);

                container = itemView.findViewById(R.id.container);
                if (container != null) {
                    container.setOnClickListener(v -> {
                        onContainerClick(v);
                    });
                }

            } else {
                itemView.setOnClickListener(v -> {
                    onItemClick(v);
                });
            }

        }

        private void setupTabs() {
            if (ageGroups == null || ageGroups.size() <= 0)
                return;

            for (AgeGroupInfo ageGroup : ageGroups) {
                // Groups with an empty name get no tab, so a tab index need not match the group's
                // index in ageGroups.
                if (MessageUtils.isNotEmpty(ageGroup.getAgeGroup())) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(ageGroup.getAgeGroup());
                    tabLayout.addTab(tab);
                }
            }

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Each tab view gets an 8 dp margin on both sides; at density 2.0 that is 8 * 2.0
                // + 0.5 = 16.5, truncated to 16 px.
                View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                p.setMargins(dpToPx(activity, 8), 0, dpToPx(activity, 8), 0);
                // Asks for a new layout pass so the changed margins take effect.
                tab.requestLayout();
            }

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // The tab whose text equals the selected group's name, ignoring case, is selected
                // and remembered; when two groups share a name, the first such tab wins.
                if ( selectedAgeGroup != null && selectedAgeGroup.getAgeGroup() != null && tabLayout.getTabAt(i).getText().toString().equalsIgnoreCase(selectedAgeGroup.getAgeGroup())) {
                    tabLayout.getTabAt(i).select();
                    selectedTabIndex = i;
                    break;
                }
            }
        }

        /**
         * Uses the holder's current adapter position. The play list travels through AppPrefs,
         * since the intent carries no extras.
         */
        private void onContainerClick(View view) {
            int position = getAdapterPosition();
            PlayList playList = playLists.get(position);
            final Intent intent = new Intent(activity, ViewThemedPlayListActivity.class);
            AppPrefs.getAgentApp(activity).setCurrentPlayList(playList);
            activity.startActivity(intent);
        }

        private void onItemClick(View view) {
            int position = getAdapterPosition();
            PlayList playList = playLists.get(position);
            final Intent intent = new Intent(activity, ViewThemedPlayListActivity.class);
            AppPrefs.getAgentApp(activity).setCurrentPlayList(playList);
            activity.startActivity(intent);
        }
    }

    /**
     * With groups present, picks the default group and fills playLists from it before any row is
     * bound.
     */
    public ThemedPlayListAdapter(Activity activity, List<AgeGroupInfo> ageGroups) {
        this.activity = activity;
        this.ageGroups = ageGroups;

        if ( this.ageGroups != null && this.ageGroups.size() > 0) {
            selectDefaultAgeGroup();
            if ( this.selectedAgeGroup != null) {
                selectAgeGroup(this.selectedAgeGroup);
            }
        }

    }

    /**
     * Each TabLayout gets its own listener, but all of them share the adapter's list, selected
     * group and tab index.
     */
    private void setupTabListener(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Shows the play lists of the selected age group, or goes back to the previous tab when it has none
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Tab texts come from group names, so the name leads back to its group,
                    // ignoring case.
                    String selectedTabName = tab.getText().toString();
                    for (AgeGroupInfo ageGroup : ageGroups) {
                        // A group with a null name never matches a tab.
                        if (selectedTabName.equalsIgnoreCase(ageGroup.getAgeGroup())) {
                            selectAgeGroup(ageGroup);
                            // Only a group with play lists replaces the rows. Otherwise
                            // selectAgeGroup has already emptied playLists, and the previous tab
                            // is selected again. That runs this listener once more for the
                            // previous tab, which refills the list and refreshes the rows.
                            if ( playLists.size() > 0) {
                                notifyDataSetChanged();
                            } else {
                                if (selectedTabIndex != -1)
                                    tabLayout.getTabAt(selectedTabIndex).select();
                            }
                            break;
                        }
                    }
                    // After a revert the previous tab is the selected one again.
                    selectedTabIndex = tabLayout.getSelectedTabPosition();
                } catch (Exception exception) {
                    // Concatenating with an empty string turns a null message into the text null.
                    Logger.logError("ThemedPlayListAdapter", "" + exception.getMessage());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Rounds to the nearest pixel; for example, 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, which
     * gives 5.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void setThumbnailBitmap(final PlayListViewHolder holder, Bitmap bitmap) {
        holder.thumbnail.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
    }

    /**
     * Must run off the main thread because get() blocks. The caller only starts it for play lists
     * with at least one video, and it uses the first video's thumbnail.
     */
    private void loadThumbnail(final PlayList playList, final PlayListViewHolder holder) {
        try {
            String videoId = playList.getPlayListVideos().get(0).getVideoId();
            String thumbnailFormatUrl = "https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";

            Bitmap bitmap = Glide.with(this.activity).load(thumbnailFormatUrl).asBitmap().into(712, 534).get();

            if (bitmap != null) {
                activity.runOnUiThread(() -> setThumbnailBitmap(holder, bitmap));
            }
        } catch (Exception e) {
            Logger.logError("ThemedPlayListAdapter", e.getMessage());
        }
    }

    /**
     * Records the group even when it is null or has no id, and clears the list first, so such a
     * group shows no rows. The play lists are copied from the group in ageGroups whose id matches,
     * ignoring case, rather than from the argument, so a group kept from an older list is resolved
     * against the current one.
     */
    private void selectAgeGroup(AgeGroupInfo ageGroup) {
        this.selectedAgeGroup = ageGroup;
        playLists.clear();
        if (ageGroup == null) {
            return;
        }

        if ( ageGroup.getGroupID() == null ) {
            return;
        }

        for (AgeGroupInfo age : this.ageGroups) {
            if ( age.getGroupID() == null ) {
                continue;
            }
            // Only the first group with a matching id is used; the loop stops there.
            if ( age.getGroupID().equalsIgnoreCase( ageGroup.getGroupID() ) ) {
                // Found the agegroup
                if ( age.getPlayList() != null ) {
                    for(PlayList pl: age.getPlayList()) {
                        playLists.add(pl);
                    }
                }
                break;
            }
        }
    }

    /**
     * If no group qualifies, selectedAgeGroup keeps whatever value it had.
     */
    private void selectDefaultAgeGroup() {
        // Select first one which has play list
        for (AgeGroupInfo ageGroup : this.ageGroups) {
            if ( ageGroup.getGroupID() == null ) {
                continue;
            }
            if ( ageGroup.getPlayList() == null || ageGroup.getPlayList().size() <= 0 ) {
                continue;
            }
            this.selectedAgeGroup = ageGroup;
            break;
        }
    }

    @Override
    public void onBindViewHolder(final PlayListViewHolder holder, final int position) {
        try {
            // An out-of-range position throws and is logged by the catch below.
            if (playLists != null && playLists.get(position) != null) {
                if (MessageUtils.isNotEmpty(playLists.get(position).getPlayListName())) {
                    holder.title.setText(playLists.get(position).getPlayListName().trim());
                }
                if (MessageUtils.isNotEmpty(playLists.get(position).getPlayListDescription())) {
                    holder.description.setText(playLists.get(position).getPlayListDescription().trim());
                }
                // Play lists without videos get no thumbnail fetch.
                if (playLists.get(position).getPlayListVideos() != null && playLists.get(position).getPlayListVideos().size() > 0) {
                    // The play list is picked here, as a tab switch may refill playLists meanwhile.
                    final PlayList playList = playLists.get(position);
                    new Thread(() -> loadThumbnail(playList, holder)).start();
                }
            }
        } catch (Exception exception) {
            String message = "";
            if (exception.getMessage() != null) {
                message = exception.getMessage();
            }
            Logger.logError("ThemedPlayListAdapter", message);
        }
    }

    @Override
    public PlayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // Only position 0 has type 0 and gets the first-item layout.
        if (viewType == 0)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.themed_playlist_item_first, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.themed_playlist_item, parent, false);
        return new PlayListViewHolder(itemView);
    }

    /**
     * Replaces the groups but keeps the current choice when there is one, re-reading its play
     * lists by id from the new list. A null or empty list changes nothing else and triggers no
     * refresh.
     */
    public void setAgeGroups(List<AgeGroupInfo> ageGroups) {
        this.ageGroups = ageGroups;

        if ( this.ageGroups != null && this.ageGroups.size() > 0) {
            if ( this.selectedAgeGroup == null) {
                selectDefaultAgeGroup();
            }
            selectAgeGroup(this.selectedAgeGroup);
            // The view is refreshed even when the chosen group now has no play lists.
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        int retVal = 0;
        if (playLists != null) {
            retVal = playLists.size();
        }
        return retVal;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0, which takes the first-item layout; all other rows are type 1.
        return position == 0 ? 0 : 1;
    }
}
