/*
 * Request for a password reset, adding the account email, the new password and a reset code to the
 * common ServiceRequest fields.
 */
package com.zallafen.insurance.common.request;

import java.io.Serializable;

public class ForgotPasswordRequest extends ServiceRequest implements Serializable {


	private static final long serialVersionUID = 1L;
	/**
	 * Package-private, so other classes in this package can read these three without the getters.
	 */
	String email;
	String newPassword;
	String resetCode;	
	
	
	public ForgotPasswordRequest() {
		super();
	}

	public String getEmail() {
		return email;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public String getResetCode() {
		return resetCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setResetCode(String resetCode) {
		this.resetCode = resetCode;
	}
}
