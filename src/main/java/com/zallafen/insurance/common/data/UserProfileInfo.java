/*
 * Serializable bean with no logic; AllPlayListsActivity sends the active profile's getProfileId as
 * the key of its playlist request.
 */
package com.zallafen.insurance.common.data;

import java.io.Serializable;
import java.util.List;

/**
 * One child profile of a user: its name, icon file name and age groups.
 */
public class UserProfileInfo implements Serializable {

	/**
	 * An int, so 0 until set; nothing here tells an unset id from a real 0.
	 */
	private int profileId;
	private String profileName;
	private String profilePicName;
	/**
	 * Null until set; the getter returns the stored list itself.
	 */
	private List<AgeGroupInfo> ageGroups;

	public UserProfileInfo() {
	}

	public List<AgeGroupInfo> getAgeGroups() {
		return ageGroups;
	}

	public int getProfileId() {
		return profileId;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getProfilePicName() {
		return profilePicName;
	}

	public void setAgeGroups(List<AgeGroupInfo> ageGroups) {
		this.ageGroups = ageGroups;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setProfilePicName(String profilePicName) {
		this.profilePicName = profilePicName;
	}
}
