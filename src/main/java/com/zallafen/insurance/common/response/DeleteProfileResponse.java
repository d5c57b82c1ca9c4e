/*
 * Response adding a list of UserProfileInfo entries to the common ServiceResponse fields; the list
 * stays null until setUserProfiles is called.
 */
package com.zallafen.insurance.common.response;

import com.zallafen.insurance.common.data.UserProfileInfo;

import java.util.ArrayList;

public class DeleteProfileResponse extends ServiceResponse {

	private ArrayList<UserProfileInfo> userProfiles;
	
	public DeleteProfileResponse() {
		super();
	}

	public ArrayList<UserProfileInfo> getUserProfiles() {
		return userProfiles;
	}

	public void setUserProfiles(ArrayList<UserProfileInfo> userProfiles) {
		this.userProfiles = userProfiles;
	}
}
