/*
 * Base request type, extended by CreateEditProfileRequest and ForgotPasswordRequest, holding
 * fields that describe the calling application and its version, the device, OS, platform,
 * language, domain, a media URL and a date. All are plain strings with no checks, null until set.
 */
package com.zallafen.insurance.common.request;

import java.io.Serializable;

/**
 * With no serialVersionUID declared here, Java derives one from the class structure, so adding or
 * removing fields changes the serialized form's identity.
 */
public class ServiceRequest implements Serializable {
	

	private String application; // specify the application which is sending the request
	private String applicationVersion;
	/**
	 * Kept as a String, so its format is whatever the caller supplies; nothing here parses it.
	 */
	private String date;
	/**
	 * Unlike its neighbours this field is package-private, so classes in this package can read it
	 * directly.
	 */
	String deviceId;
	private String deviceType;
	private String deviceVersion;
	private String domain;
	private String language; // English etc.
	private String mediaurl;
	private String osVersion; // For example V2.2
	private String platform;
	
	public ServiceRequest() {
	}
	
	public String getApplication() {
		return application;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public String getDate() {
		return date;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public String getDomain() {
		return domain;
	}

	public String getLanguage() {
		return language;
	}

	public String getMediaurl() {
		return mediaurl;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getPlatform() {
		return platform;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMediaurl(String mediaurl) {
		this.mediaurl = mediaurl;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
