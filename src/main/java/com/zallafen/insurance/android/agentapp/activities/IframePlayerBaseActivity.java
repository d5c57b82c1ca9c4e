/*
 * Base for IframePlayerActivity: holds the video being played and a list of leaf videos, and
 * supplies the side effects of each play. collectLeafVideos flattens a nested video tree, and
 * saveToHistory keeps a per-profile recently played list in the local database. recordView reports
 * the play to the server on a background AsyncTask, but only when a network is available.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import app.database.RecentPlayedDao;
import app.security.AppPrefs;
import app.security.AppUtils;
import app.security.Logger;
import app.security.PlayerUtils;
import app.service.ApiService;

import com.zallafen.insurance.common.data.VideoSummary;
import com.zallafen.insurance.common.request.ServiceRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IframePlayerBaseActivity extends AgentBaseActivity {

    protected VideoSummary currentVideo;
    /**
     * Accumulator that the recursion in collectLeafVideos appends to; it is not cleared between
     * calls.
     */
    protected ArrayList<VideoSummary> leafVideos = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    protected void recordView() {

        if (!isNetworkAvailable())
            return;

        RecordViewTask task = new RecordViewTask();
        task.execute();
    }


    /**
     * Walks the tree depth-first: an entry with a non-null getVideos list is a group and is
     * descended into, and any other entry is a leaf appended in order. The recursive call's return
     * value is unused because every level writes into the shared field. Returns null rather than
     * an empty list when no leaf exists or an exception is logged.
     */
    protected ArrayList<VideoSummary> collectLeafVideos(List<VideoSummary> videos) {
        try {
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getVideos() != null) {
                    collectLeafVideos(videos.get(i).getVideos());
                } else
                    leafVideos.add(videos.get(i));
            }

            if (leafVideos.size() > 0)
                return leafVideos;
        } catch (Exception e) {
            Logger.logError("IframeActivity", e.getMessage());
        }

        return null;

    }

    /**
     * Keeps up to 10 recently played entries per profile. Below the cap, any existing entry for
     * this video is deleted and re-saved, so it gets a fresh timestamp. At the cap, a replayed
     * video's entry is moved the same way; otherwise the oldest entry is evicted before saving.
     */
    protected void saveToHistory() {

        try {

            RecentPlayedDao recentPlayedDao = new RecentPlayedDao(this);

            if (currentVideo == null)
                return;


            int profileId = AppPrefs.getAgentApp(getApplicationContext()).getActiveProfile().getProfileId();
            int total = recentPlayedDao.countByProfile(profileId);

            // The capped branch is chosen only when the count is exactly 10; any other count takes
            // the plain delete-and-save path.
            if (total != 10) {
                if (recentPlayedDao.deleteByProfileAndVideo(profileId, currentVideo.getVideoId())) {//entry exist therefore delete and save
                    recentPlayedDao.saveVideo(profileId, currentVideo.getVideoId(), currentVideo.getVideoTitle(), currentVideo.getVideoURI(), PlayerUtils.currentTimestamp(), currentVideo.getVideosId());
                } else {//entry does not exist add as new
                    recentPlayedDao.saveVideo(profileId, currentVideo.getVideoId(), currentVideo.getVideoTitle(), currentVideo.getVideoURI(), PlayerUtils.currentTimestamp(), currentVideo.getVideosId());
                }
            } else {

                ArrayList<VideoSummary> videos = recentPlayedDao.getVideosByProfile(profileId);


                if (videos != null) {
                    // Sorts oldest first by parsing yyyy/MM/dd/HH/mm/ss timestamps, so index 0 is
                    // the entry to evict. A null or unparseable timestamp compares as equal.
                    Collections.sort(videos, new Comparator<VideoSummary>() {

                        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss", Locale.ENGLISH);

                        @Override
                        public int compare(VideoSummary o1, VideoSummary o2) {
                            try {

                                if (o1.getTimeStamp() != null && o2.getTimeStamp() != null
                                        && dateFormat.parse(o1.getTimeStamp()) != null && dateFormat.parse(o2.getTimeStamp()) != null) {
                                    Date date = dateFormat.parse(o1.getTimeStamp());
                                    return date.compareTo(dateFormat.parse(o2.getTimeStamp()));
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });

                    //delete first and then add new one.
                    // A replayed video moves to the newest place; a new one evicts the oldest.
                    VideoSummary evicted = videos.contains(currentVideo) ? currentVideo : videos.get(0);
                    // If the delete reports that nothing was removed, the new entry is not saved
                    // either.
                    if (recentPlayedDao.deleteByProfileAndVideo(profileId, evicted.getVideoId())) {
                        recentPlayedDao.saveVideo(profileId, currentVideo.getVideoId(), currentVideo.getVideoTitle(), currentVideo.getVideoURI(), PlayerUtils.currentTimestamp(), currentVideo.getVideosId());
                    }
                }

            }

        } catch (Exception e) {
            Logger.logError("IframeActivity", e.getMessage());
        }
    }

    /**
     * Off the UI thread, opens an API session with the stored user name, password and token, fills
     * a request, and sends a play count for currentVideo's getVideosId under the active profile.
     * Missing ids end it without a call, and failures are only logged; "" + message keeps a null
     * message loggable.
     */
    class RecordViewTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {

                ApiService apiService = new ApiService();
                apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
                ServiceRequest request = new ServiceRequest();
                AppUtils.populateRequest(IframePlayerBaseActivity.this, request);

                if (currentVideo == null || currentVideo.getVideoId() == null || currentVideo.getVideosId() == null)
                    return null;

                apiService.updateVideoPlayCount(request, currentVideo.getVideosId(), String.valueOf(getAgentApp().getActiveProfile().getProfileId()), IframePlayerBaseActivity.this);
            } catch (Exception e) {
                Logger.logError("IframeActivity", "" + e.getMessage());
            }
            return null;
        }
    }
}
