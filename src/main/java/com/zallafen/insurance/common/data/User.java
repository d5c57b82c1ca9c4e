/*
 * Serializable holder of a user's name, encrypted password, token and roles with no logic; every
 * field is null until set.
 */
package com.zallafen.insurance.common.data;

import java.io.Serializable;
import java.util.List;

/**
 * The credentials of the current user, held by the execution Context.
 */
public class User implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String userName;
	private String encryptedPassword;
	private String token;
	private List<String> roles;

	public User() {
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public List<String> getRoles() {
		return roles;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
