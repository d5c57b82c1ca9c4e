/*
 * Response holding AgeGroupInfo entries, each grouping PlayList objects that in turn list
 * VideoSummary items, so the data nests three levels deep under the ServiceResponse fields.
 */
package com.zallafen.insurance.common.response;

import com.zallafen.insurance.common.data.AgeGroupInfo;

import java.util.List;

public class GetProfileThemedPlayListServiceResponse extends ServiceResponse {
	
	private List<AgeGroupInfo> ageGroupPlayLists;

	public GetProfileThemedPlayListServiceResponse() {
	     super();
	}

	public List<AgeGroupInfo> getAgeGroupPlayLists() {
	     return ageGroupPlayLists;
	}

	public void setAgeGroupPlayLists(List<AgeGroupInfo> ageGroupPlayLists) {
	     this.ageGroupPlayLists = ageGroupPlayLists;
	}
}
