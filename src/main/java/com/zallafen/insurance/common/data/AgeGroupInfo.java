/*
 * Serializable bean for one age group: a label, its description, an id and the playlists that
 * belong to it. ApplicationServiceResponse and GetProfileThemedPlayListServiceResponse carry lists
 * of these, and a VideoSummary can point to one.
 */
package com.zallafen.insurance.common.data;

import java.io.Serializable;
import java.util.List;

public class AgeGroupInfo implements Serializable {
     private String ageGroup;

     private String ageDescription;

     private String groupID;

     /**
      * Holds the list reference exactly as given to setPlayList, and stays null until that is
      * called.
      */
     private List<PlayList> playList;

     public AgeGroupInfo() { }

     public String getAgeDescription() {
          return ageDescription;
     }

     public String getAgeGroup() {
          return ageGroup;
     }

     public String getGroupID() {
          return groupID;
     }

     public List<PlayList> getPlayList() {
          return playList;
     }

     public void setAgeDescription(String ageDescription) {
          this.ageDescription = ageDescription;
     }

     public void setAgeGroup(String ageGroup) {
          this.ageGroup = ageGroup;
     }

     public void setGroupID(String groupID) {
          this.groupID = groupID;
     }

     public void setPlayList(List<PlayList> playList) {
          this.playList = playList;
     }
}
