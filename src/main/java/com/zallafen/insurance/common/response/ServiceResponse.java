/*
 * Base reply type extended by the response classes here. It records success, error text and
 * severity, a reference number, the received date, a media URL, a token and a numeric network
 * error code. SSL_EXCEPTION and TIMEOUT are the named codes; every other field is a plain value
 * with no checks, null or default until set.
 */
package com.zallafen.insurance.common.response;

import java.io.Serializable;

public class ServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int SSL_EXCEPTION = 1;
	public static final int TIMEOUT = 2;
	
	public ServiceResponse() {
	}

	private String dateReceived;
	private String errorMessage;
	private String execResponse;
	private String mediaUrl;
	private int networkErrorCode = 0; // 0 means no transport error; other values such as SSL_EXCEPTION or TIMEOUT indicate one
	private String referenceNumber;
	private String severity;
	/**
	 * A primitive boolean, so a response whose success is never set reads as unsuccessful.
	 */
	private boolean success;
	/**
	 * Package-private so AgentLoginServiceResponse, in the same package, can read and write it
	 * directly in its overrides.
	 */
	String token;
	
	public String getDateReceived() {
		return dateReceived;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getExecResponse() {
		return execResponse;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public int getNetworkErrorCode() {
		return networkErrorCode;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public String getSeverity() {
		return severity;
	}

	public String getToken() {
		return token;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setDateReceived(String dateReceived) {
		this.dateReceived = dateReceived;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setExecResponse(String execResponse) {
		this.execResponse = execResponse;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public void setNetworkErrorCode(int networkErrorCode) {
		this.networkErrorCode = networkErrorCode;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
}
