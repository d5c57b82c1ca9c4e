/*
 * Request that carries one UserProfileInfo on top of the common app and device fields inherited
 * from ServiceRequest.
 */
package com.zallafen.insurance.common.request;

import com.zallafen.insurance.common.data.UserProfileInfo;

public class CreateEditProfileRequest extends ServiceRequest {

	private UserProfileInfo profileInfo;

	public UserProfileInfo getProfileInfo() {
		return profileInfo;
	}

	public void setProfileInfo(UserProfileInfo profileInfo) {
		this.profileInfo = profileInfo;
	}
}
