/*
 * Response adding one list of VideoSummary entries, which may be category nodes with nested
 * videos, to the common ServiceResponse fields.
 */
package com.zallafen.insurance.common.response;

import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;

public class ProfileBasedVideoResponse extends ServiceResponse {

	private ArrayList<VideoSummary> videos;

	public ProfileBasedVideoResponse() {
		super();
	}

	public ArrayList<VideoSummary> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<VideoSummary> videos) {
		this.videos = videos;
	}
}
