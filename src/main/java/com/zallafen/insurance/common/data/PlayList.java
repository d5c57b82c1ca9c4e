/*
 * Serializable bean for a single playlist: a numeric id, a name and description, the owning
 * profile id and its list of VideoSummary entries. Instances sit inside AgeGroupInfo's playList.
 */
package com.zallafen.insurance.common.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayList implements Serializable
{
     private int playListId;

     private String playListName;

     private String playListDescription;

     /**
      * An int like playListId, so both read as 0 until their setters are called.
      */
     private int profileId;

     private ArrayList<VideoSummary> playListVideos;

     public PlayList() { }

     public String getPlayListDescription() {
          return playListDescription;
     }

     public String getPlayListName() {
          return playListName;
     }

     public ArrayList<VideoSummary> getPlayListVideos() {
          return playListVideos;
     }

     /**
      * The accessors for playListId are spelled getPlaylistID/setPlaylistID, so bean-style
      * introspection names this property playlistID, not playListId.
      */
     public int getPlaylistID() {
          return playListId;
     }

     public int getProfileID() {
          return profileId;
     }

     public void setPlayListDescription(String playListDescription) {
          this.playListDescription = playListDescription;
     }

     public void setPlayListName(String playListName) {
          this.playListName = playListName;
     }

     public void setPlayListVideos(ArrayList<VideoSummary> playListVideos) {
          this.playListVideos = playListVideos;
     }

     public void setPlaylistID(int playListId) {
          this.playListId= playListId;
     }

     public void setProfileID(int profileId) {
          this.profileId = profileId;
     }
}
