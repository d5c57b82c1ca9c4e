/*
 * Adds one PlayList to the shared ServiceRequest fields; nothing here checks the list or its id.
 */
package com.zallafen.insurance.common.request;

import com.zallafen.insurance.common.data.PlayList;

/**
 * Carries one playlist to create (id 0) or update, plus the fields of ServiceRequest.
 */
public class CreateEditPlayListRequest extends ServiceRequest {

	private PlayList playList;

	public PlayList getPlayList() {
		return playList;
	}

	public void setPlayList(PlayList playList) {
		this.playList = playList;
	}
}
