/*
 * A bean with no checks; ApiServiceTest fills the inherited fields with AppUtils.populateRequest
 * and then sets the email and the password as typed.
 */
package com.zallafen.insurance.common.request;

/**
 * The email and password of a new account plus the device and application fields of
 * ServiceRequest.
 */
public class RegisterUserRequest extends ServiceRequest {

	private String email;
	private String password;

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
