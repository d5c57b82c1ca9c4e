/*
 * Success response of the profile playlist call; AllPlayListsActivity caches getPlayLists in
 * AgentApp and shows it, treating null or empty as no items.
 */
package com.zallafen.insurance.common.response;

import com.zallafen.insurance.common.data.PlayList;

import java.util.ArrayList;

public class GetProfilePlayListServiceResponse extends ServiceResponse {

	/**
	 * All playlists of the profile; null until set.
	 */
	private ArrayList<PlayList> playLists;

	public GetProfilePlayListServiceResponse() {
		super();
	}

	public ArrayList<PlayList> getPlayLists() {
		return playLists;
	}

	public void setPlayLists(ArrayList<PlayList> playLists) {
		this.playLists = playLists;
	}
}
