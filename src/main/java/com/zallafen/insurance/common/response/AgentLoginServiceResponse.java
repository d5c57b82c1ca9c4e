/*
 * Login reply adding a user record, a gcpKey string and a list of videos to the common response
 * fields.
 */
package com.zallafen.insurance.common.response;

import com.zallafen.insurance.common.data.UserInfo;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;

public class AgentLoginServiceResponse extends ServiceResponse {

	private String gcpKey;
	private UserInfo userinfo;
	private ArrayList<VideoSummary> videos;

	public String getGcpKey() {
		return gcpKey;
	}

	/**
	 * Returns the token field declared package-private in ServiceResponse, reachable here because
	 * both classes share a package; the setter below works the same way.
	 */
	@Override
	public String getToken() {
		return token;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public ArrayList<VideoSummary> getVideos() {
		return videos;
	}

	public void setGcpKey(String gcpKey) {
		this.gcpKey = gcpKey;
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public void setVideos(ArrayList<VideoSummary> videos) {
		this.videos = videos;
	}

}
