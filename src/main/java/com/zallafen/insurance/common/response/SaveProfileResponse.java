/*
 * Response adding an int profile id and a list of UserProfileInfo entries to the common
 * ServiceResponse fields.
 */
package com.zallafen.insurance.common.response;

import com.zallafen.insurance.common.data.UserProfileInfo;

import java.util.ArrayList;

public class SaveProfileResponse extends ServiceResponse {

	/**
	 * A primitive int, so an unset id reads as 0 rather than null.
	 */
	private int lastInsertedProfileId;
	private ArrayList<UserProfileInfo> userProfiles;

	public SaveProfileResponse() {
	}

	public int getLastInsertedProfileId() {
		return lastInsertedProfileId;
	}

	public ArrayList<UserProfileInfo> getUserProfiles() {
		return userProfiles;
	}

	public void setLastInsertedProfileId(int lastInsertedProfileId) {
		this.lastInsertedProfileId = lastInsertedProfileId;
	}

	public void setUserProfiles(ArrayList<UserProfileInfo> userProfiles) {
		this.userProfiles = userProfiles;
	}
}
