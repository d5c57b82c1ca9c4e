/*
 * Plain holder for a user account: email, password, numeric id, name, two boolean settings and the
 * list of that user's profiles. Unlike most data classes here it is not Serializable, and
 * AgentLoginServiceResponse carries one as its userinfo.
 */
package com.zallafen.insurance.common.data;

import java.util.ArrayList;

public class UserInfo {

	public String email;
	/**
	 * The fields are public and also have accessors; bean-style tools see
	 * isPasscodeExists()/setPasscodeExists as a property named passcodeExists, while the field
	 * itself is isPasscodeExists.
	 */
	public boolean isPasscodeExists;
	public boolean isTurnOnHD;
	public String password;
	public int userId;
	public String userName;
	public ArrayList<UserProfileInfo> userProfiles;

	public UserInfo() {
		
	}
	
	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public ArrayList<UserProfileInfo> getUserProfiles() {
		return userProfiles;
	}

	public boolean isPasscodeExists() {
		return isPasscodeExists;
	}

	public boolean isTurnOnHD() {
		return isTurnOnHD;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPasscodeExists(boolean isPasscodeExists) {
		this.isPasscodeExists = isPasscodeExists;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTurnOnHD(boolean isTurnOnHD) {
		this.isTurnOnHD = isTurnOnHD;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserProfiles(ArrayList<UserProfileInfo> userProfiles) {
		this.userProfiles = userProfiles;
	}
}
