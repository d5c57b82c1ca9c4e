/*
 * Keeps the session's data in plain fields on the Application, so all activities share one copy
 * for the life of the process. Setters store the reference given and getters return it, so a
 * change to a returned list is seen by every screen. getServerUrl reads the backend address from
 * configuration and gives null when reading fails.
 */
package com.zallafen.insurance.android.agentapp.app;

import android.app.Application;
import android.content.Context;

import app.security.ConfigLoader;

import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.data.PlayList;
import com.zallafen.insurance.common.data.UserInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the live session in memory. AppPrefs.clearSession empties it but for
 * the launch data's age groups.
 */
public class AgentApp extends Application {

    /**
     * Data from login; AccountsTest turns its passcode flag on here to change where drawer rows
     * lead.
     */
    private UserInfo userInfo;
    private ArrayList<UserProfileInfo> allProfiles;
    /**
     * The profile whose content the screens load; AllPlayListsActivity sends its id with the
     * playlist request, and a null here makes that load fail.
     */
    private UserProfileInfo activeProfile;
    /**
     * Kept separate from activeProfile, so a profile can be edited without changing which profile
     * the screens show.
     */
    private UserProfileInfo editProfile;
    private List<AgeGroupInfo> ageGroups;
    private ArrayList<VideoSummary> videoSummaries;
    /** The rows of the video list last shown, apart from the server's tree. */
    private List<VideoSummary> videoLinks;
    /**
     * Set by AllPlayListsActivity after a successful load and null until then; its onRestart shows
     * this list without refetching.
     */
    private List<PlayList> playLists;
    private PlayList currentPlayList;
    /** The age groups with their themed playlists. */
    private List<AgeGroupInfo> ageGroupPlayLists;

    /**
     * The backend's base URL, read from the SERVER_URL setting of the assets' properties.
     */
    public static String getServerUrl(Context context) {
        // Every call builds a new ConfigLoader and reads again; any exception is printed and null
        // returned, so callers must handle null.
        try {
            return new ConfigLoader(context).getProperty("SERVER_URL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public UserProfileInfo getActiveProfile() {
        return activeProfile;
    }

    public List<AgeGroupInfo> getAgeGroups() {
        return ageGroups;
    }

    public ArrayList<UserProfileInfo> getAllProfiles() {
        return allProfiles;
    }

    public PlayList getCurrentPlayList() {
        return currentPlayList;
    }

    public UserProfileInfo getEditProfile() {
        return editProfile;
    }

    public List<PlayList> getPlayLists() {
        return playLists;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ArrayList<VideoSummary> getVideoSummaries() {
        return videoSummaries;
    }

    public void setActiveProfile(UserProfileInfo activeProfile) {
        this.activeProfile = activeProfile;
    }

    public void setAgeGroupPlayLists(List<AgeGroupInfo> ageGroupPlayLists) {
        this.ageGroupPlayLists = ageGroupPlayLists;
    }

    public void setAgeGroups(List<AgeGroupInfo> ageGroups) {
        this.ageGroups = ageGroups;
    }

    public void setAllProfiles(ArrayList<UserProfileInfo> allProfiles) {
        this.allProfiles = allProfiles;
    }

    public void setCurrentPlayList(PlayList currentPlayList) {
        this.currentPlayList = currentPlayList;
    }

    public void setEditProfile(UserProfileInfo editProfile) {
        this.editProfile = editProfile;
    }

    public void setPlayLists(List<PlayList> playLists) {
        this.playLists = playLists;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVideoLinks(List<VideoSummary> videoLinks) {
        this.videoLinks = videoLinks;
    }

    public void setVideoSummaries(ArrayList<VideoSummary> videoSummaries) {
        this.videoSummaries = videoSummaries;
    }
}
