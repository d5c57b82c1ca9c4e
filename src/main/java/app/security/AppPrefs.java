/*
 * Keeps session and settings data in the private "app_data" SharedPreferences file through static
 * save and get pairs that share one key constant per value. Plain strings are stored as they are.
 * Objects and lists are written as JSON with a plain Gson on save and parsed back with
 * RestClient.createGson() on read. Three boolean flags are reached through public key names. The
 * read and write helpers do nothing, or return null or false, when the Context is null.
 * clearSession and resetPlaybackOptions combine these helpers with in-memory state on AgentApp and
 * a RecentPlayedDao to wipe a session or playback choices.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;

import app.database.RecentPlayedDao;
import app.service.http.RestClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallafen.insurance.android.agentapp.activities.AgentBaseActivity;
import com.zallafen.insurance.android.agentapp.app.AgentApp;
import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.data.PlayList;
import com.zallafen.insurance.common.data.UserInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.data.VideoSummary;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppPrefs {

    /**
     * Private key names inside "app_data"; a getter finds a value only under the same key its
     * saver wrote, so a key changed here orphans data already stored under the old name.
     */
    private static String termsConditions   = "terms_conditions";
    private static String privacyPolicy     = "privacy_policy";
    private static String gcpKey            = "gcp_key";
    private static String ageGroups         = "age_groups_list";
    private static String playLists         = "play_lists";
    private static String currentPlayList   = "current_play_lists";
    private static String editProfile       = "edit_profile";
    private static String videoSummaries    = "video_summaries";
    private static String videoLinkPlay     = "Videos_link_play";
    private static String allProfiles       = "all_profiles";
    private static String activeProfile     = "active_profile";
    private static String userInfo          = "user_info";
    /**
     * The timer is kept as a string, not a number; clearSession writes "0" to it.
     */
    private static String timerValue        = "timer_value";

    /**
     * Public so callers can name a flag for setBooleanSetting and isSettingEnabled. Both compare
     * the given name ignoring case and always store under these lowercase spellings, so
     * "TIMER_ENABLE" and "timer_enable" reach the same entry.
     */
    public static String timerEnable        = "timer_enable";
    public static String captionEnable      = "caption_enable";
    public static String hdEnable           = "hd_enable";

    /**
     * Saving all profiles
     */
    public static void saveAllProfiles(ArrayList<UserProfileInfo> profiles, Context context) {
        // A null context skips the write, so nothing is stored and no error is raised.
        if (context != null) {
            // Every accessor here must open the same "app_data" name to see the same values.
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (profiles != null) {
                // Profiles are stored as one JSON array string; an empty list still writes "[]",
                // which getAllProfiles reads back as an empty list rather than null.
                String allProfileInfo = new Gson().toJson(profiles);
                editor.putString(allProfiles, allProfileInfo);
            }
            else {
                // On SharedPreferences, putString with a null value removes the key, so a later
                // getAllProfiles finds no entry and returns null.
                editor.putString(allProfiles, null);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this call already sees the new value, and a disk
            // write error is not reported to the caller.
            editor.apply();
        }
    }

    /**
     * Saving the terms and conditions
     */
    public static void saveTermsConditions(String conditions, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // A null conditions string removes the key, so getTermsConditions then returns null.
            editor.putString(termsConditions, conditions);
            editor.apply();
        }
    }

    /**
     * Saving the timer value
     */
    public static void saveTimerValue(String timer, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The value is kept as text, so readers must parse it themselves; null removes the
            // entry.
            editor.putString(timerValue, timer);
            editor.apply();
        }
    }

    /**
     * Saving User Information
     */
    public static void saveUserInfo(UserInfo info, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (info != null) {
                // The JSON object written here is parsed by getUserInfo with the Gson from
                // RestClient.createGson, so the serialized field names are what both sides share.
                String userInfoObj = new Gson().toJson(info);
                editor.putString(userInfo, userInfoObj);
            }
            else {
                editor.putString(userInfo, null);
            }
            editor.apply();
        }
    }

    /**
     * Saving video summaries
     */
    public static void saveVideoSummaries(ArrayList<VideoSummary> info, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (info != null) {
                // Summaries go under their own key; saveVideoLinks keeps a different VideoSummary
                // list under videoLinkPlay, so the two never overwrite each other.
                String videoSummariesJson = new Gson().toJson(info);
                editor.putString(videoSummaries, videoSummariesJson);
            }
            else {
                editor.putString(videoSummaries, null);
            }
            editor.apply();
        }
    }

    /**
     * Clear out the live session
     */
    public static void clearSession(Context context) {
        // The context must be an AgentApp or an AgentBaseActivity. Any other non-null Context fails the
        // cast in getAgentApp, and a null context leads to a NullPointerException on this call.
        getAgentApp(context).setActiveProfile(null);
        getAgentApp(context).setAllProfiles(null);
        getAgentApp(context).setUserInfo(null);
        getAgentApp(context).setEditProfile(null);
        getAgentApp(context).setPlayLists(null);
        getAgentApp(context).setCurrentPlayList(null);
        getAgentApp(context).setVideoSummaries(null);
        // Stored as the string "0" rather than removed, so getTimerValue afterwards returns "0",
        // not null.
        AppPrefs.saveTimerValue("0", context);
    }

    /**
     * Clear local data
     */
    private static void clearLocalData(Context context) {
        // The recently played records live in the DAO's store, not in "app_data", so they are
        // cleared here rather than through an editor.
        new RecentPlayedDao(context).clearAll();
    }

    /**
     * Reset playback options
     */
    public static void resetPlaybackOptions(Context context) {
        // Writes false rather than removing the flags; isSettingEnabled returns false for both a
        // false and a missing flag, so readers see the same result.
        AppPrefs.setBooleanSetting(AppPrefs.timerEnable, false, context);
        AppPrefs.setBooleanSetting(AppPrefs.hdEnable, false, context);
        // Only the timer and HD flags and the recent-played data are reset; the caption flag keeps
        // its stored value.
        AppPrefs.clearLocalData(context);
    }

    /**
     * Returns the stored key string exactly as saved, or null when the context is null or nothing
     * was saved; unlike the object getters it does not turn a blank string into null.
     */
    public static String getGcpKey(Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences != null) {
                if (preferences.contains(gcpKey)) {
                    return (preferences.getString(gcpKey, null));
                }
            }
        }
        return null;
    }

    /**
     * Parses the profile written by saveActiveProfile. It returns null for a null context, a
     * missing key or a blank string such as "  ", which trims to length 0.
     */
    public static UserProfileInfo getActiveProfile(Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(activeProfile)) {
                String json = preferences.getString(activeProfile, null);
                if (json != null && json.trim().length() > 0) {
                    Type type = new TypeToken<UserProfileInfo>() {
                    }.getType();
                    // A malformed JSON string makes Gson throw JsonSyntaxException here, and it is
                    // not caught, so the exception reaches the caller.
                    return RestClient.createGson().fromJson(json, type);
                }
            }
        }
        return null;
    }

    /**
     * Returns the list written by saveAgeGroups, or null under the same null, missing and blank
     * cases as the other object getters.
     */
    public static List<AgeGroupInfo> getAgeGroups(Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(ageGroups)) {
                String json = preferences.getString(ageGroups, null);
                if (json != null && json.trim().length() > 0) {
                    // The anonymous TypeToken subclass carries the full List<AgeGroupInfo> type at
                    // runtime, so Gson builds AgeGroupInfo elements; with a raw List type the
                    // elements would come back as generic maps.
                    Type type = new TypeToken<List<AgeGroupInfo>>() {
                    }.getType();
                    return RestClient.createGson().fromJson(json, type);
                }
            }
        }
        return null;
    }

    /**
     * Getting Application instance
     *
     * @param context - context
     */
    public static AgentApp getAgentApp(Context context) {
        // Activities are resolved through AgentBaseActivity and any other context is cast directly. A
        // null context returns null, because instanceof is false and casting null succeeds.
        if (context instanceof AgentBaseActivity) {
            return ((AgentBaseActivity) context).getAgentApp();
        }
        return (AgentApp) context;
    }

    /**
     * Reads the single PlayList saved by saveCurrentPlayList; it is independent of the list of
     * playlists returned by getPlayLists.
     */
    public static PlayList getCurrentPlayList(Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(currentPlayList)) {
                String json = preferences.getString(currentPlayList, null);
                if (json != null && json.trim().length() > 0) {
                    Type type = new TypeToken<PlayList>() {
                    }.getType();
                    return RestClient.createGson().fromJson(json, type);
                }
            }
        }
        return null;
    }

    /**
     * Getting Edit Profile
     */
    public static UserProfileInfo getEditProfile(Context context) {
        // The edit profile is stored under its own key, apart from the active profile, so the two
        // entries change independently.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(editProfile)) {
                String json = preferences.getString(editProfile, null);
                if (json != null && json.trim().length() > 0) {
                    Type type = new TypeToken<UserProfileInfo>() {
                    }.getType();
                    return RestClient.createGson().fromJson(json, type);
                }
            }
        }
        return null;
    }

    /**
     * Only the three public flag names are recognised. Any other non-null key returns false, a
     * null key with a non-null context throws NullPointerException, and a flag never written also
     * reads as false.
     */
    public static boolean isSettingEnabled(String key, Context context) {
        boolean enabled = false;
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (key.equalsIgnoreCase(timerEnable)) {
                if (preferences.contains(timerEnable)) {
                    enabled = (preferences.getBoolean(timerEnable, false));
                }
            }
            else if (key.equalsIgnoreCase(hdEnable)) {
                if (preferences.contains(hdEnable)) {
                    enabled = (preferences.getBoolean(hdEnable, false));
                }
            }
            else if (key.equalsIgnoreCase(captionEnable)) {
                if (preferences.contains(captionEnable)) {
                    enabled = (preferences.getBoolean(captionEnable, false));
                }
            }
        }
        return enabled;
    }

    /**
     * Returns the playlists saved by savePlayLists; an empty saved list comes back as an empty
     * list, a removed entry as null.
     */
    public static List<PlayList> getPlayLists(Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(playLists)) {
                String json = preferences.getString(playLists, null);
                if (json != null && json.trim().length() > 0) {
                    Type type = new TypeToken<List<PlayList>>() {
                    }.getType();
                    return RestClient.createGson().fromJson(json, type);
                }
            }
        }
        return null;
    }

    /**
     * Returns the policy text exactly as stored, including an empty string, or null when the key
     * is absent.
     */
    public static String getPrivacyPolicy(Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(privacyPolicy)) {
                return (preferences.getString(privacyPolicy, null));
            }
        }
        return null;
    }

    /**
     * Getting all profiles
     */
    public static ArrayList<UserProfileInfo> getAllProfiles(Context context) {
        // Counterpart of saveAllProfiles; the TypeToken asks for an ArrayList, so callers get back
        // the same concrete list type they saved.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(allProfiles)) {
                String json = preferences.getString(allProfiles, null);
                if (json != null && json.trim().length() > 0) {
                    Type type = new TypeToken<ArrayList<UserProfileInfo>>() {
                    }.getType();
                    return RestClient.createGson().fromJson(json, type);
                }
            }
        }
        return null;
    }

    /**
     * The terms text is returned unparsed, exactly as saveTermsConditions stored it, or null when
     * absent.
     */
    public static String getTermsConditions(Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(termsConditions)) {
                return (preferences.getString(termsConditions, null));
            }
        }
        return null;
    }

    /**
     * Getting the timer value
     */
    public static String getTimerValue(Context context) {
        // Returns the last saved string, for example "0" after clearSession, or null when no value
        // exists.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(timerValue)) {
                return preferences.getString(timerValue, null);
            }
        }
        return null;
    }

    /**
     * Getting User Information
     */
    public static UserInfo getUserInfo(Context context) {
        // Counterpart of saveUserInfo; a null save removed the key, so this then returns null.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(userInfo)) {
                String json = preferences.getString(userInfo, null);
                if (json != null && json.trim().length() > 0) {
                    Type type = new TypeToken<UserInfo>() {
                    }.getType();
                    return RestClient.createGson().fromJson(json, type);
                }
            }
        }
        return null;
    }

    /**
     * Getting video summaries
     */
    public static ArrayList<VideoSummary> getVideoSummaries(Context context) {
        // Reads only the summaries under videoSummaries; the list written by saveVideoLinks is not
        // returned here.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            if (preferences.contains(videoSummaries)) {
                String json = preferences.getString(videoSummaries, null);
                if (json != null && json.trim().length() > 0) {
                    Type type = new TypeToken<ArrayList<VideoSummary>>() {
                    }.getType();
                    return RestClient.createGson().fromJson(json, type);
                }
            }
        }
        return null;
    }

    /**
     * Saving the GCP key
     */
    public static void saveGcpKey(String key, Context context) {
        // A null key removes the entry, after which getGcpKey returns null.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(gcpKey, key);
            editor.apply();
        }
    }

    /**
     * Stores the chosen profile as JSON, and null removes it. clearSession clears AgentApp's
     * active profile but does not call this, so the stored entry survives a session clear.
     */
    public static void saveActiveProfile(UserProfileInfo profile, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (profile != null) {
                String profileInfo = new Gson().toJson(profile);
                editor.putString(activeProfile, profileInfo);
            } else {
                editor.putString(activeProfile, null);
            }
            editor.apply();
        }
    }

    /**
     * Stores the age groups as a JSON array; getAgeGroups reads them back with a
     * List<AgeGroupInfo> type.
     */
    public static void saveAgeGroups(List<AgeGroupInfo> ageGroupList, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (ageGroupList != null) {
                String ageGroupsJson = new Gson().toJson(ageGroupList);
                editor.putString(ageGroups, ageGroupsJson);
            }
            else {
                editor.putString(ageGroups, null);
            }
            editor.apply();
        }
    }

    /**
     * Stores one playlist object as JSON, and null removes the entry so getCurrentPlayList returns
     * null.
     */
    public static void saveCurrentPlayList(PlayList list, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (list != null) {
                String playList = new Gson().toJson(list);
                editor.putString(currentPlayList, playList);
            }
            else {
                editor.putString(currentPlayList, null);
            }
            editor.apply();
        }
    }

    /**
     * Initializing the Edit Profile
     */
    public static void saveEditProfile(UserProfileInfo profile, Context context) {
        // Keeps the profile being edited apart from the active one; null removes it.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (profile != null) {
                String profileInfo = new Gson().toJson(profile);
                editor.putString(editProfile, profileInfo);
            }
            else {
                editor.putString(editProfile, null);
            }
            editor.apply();
        }
    }

    /**
     * Writes a flag only when the key matches one of the three public names ignoring case. An
     * unknown key still calls apply with no changes, so nothing is stored, and a null key throws
     * NullPointerException.
     */
    public static void setBooleanSetting(String key, boolean bool, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (key.equalsIgnoreCase(timerEnable)) {
                editor.putBoolean(timerEnable, bool);
            }
            else if (key.equalsIgnoreCase(hdEnable)) {
                editor.putBoolean(hdEnable, bool);
            }
            else if (key.equalsIgnoreCase(captionEnable)) {
                editor.putBoolean(captionEnable, bool);
            }
            editor.apply();
        }
    }

    /**
     * Stores a VideoSummary list under videoLinkPlay, a key separate from the one
     * saveVideoSummaries uses.
     */
    public static void saveVideoLinks(List<VideoSummary> linkList, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (linkList != null) {
                String videoLinksJson = new Gson().toJson(linkList);
                editor.putString(videoLinkPlay, videoLinksJson);
            } else {
                editor.putString(videoLinkPlay, null);
            }
            editor.apply();
        }
    }

    /**
     * Initializing the Playlists
     * @param list List of PlayList objects
     */
    public static void savePlayLists(List<PlayList> list, Context context) {
        // Stores the playlists as a JSON array; getPlayLists parses it back as List<PlayList>.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (list != null) {
                String playList = new Gson().toJson(list);
                editor.putString(playLists, playList);
            }
            else {
                editor.putString(playLists, null);
            }
            editor.apply();
        }
    }

    /**
     * Stores the policy text as given; null removes the entry.
     */
    public static void savePrivacyPolicy(String policy, Context context) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences("app_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(privacyPolicy, policy);
            editor.apply();
        }
    }
}
