/*
 * Response carrying app-wide content: age groups with their playlists, plus privacy policy and
 * terms-and-conditions text, on top of the ServiceResponse fields.
 */
package com.zallafen.insurance.common.response;

import com.zallafen.insurance.common.data.AgeGroupInfo;

import java.util.List;

public class ApplicationServiceResponse extends ServiceResponse {
	
    /**
     * Private constant that fixes this class's own serialized identity, separate from the one in
     * ServiceResponse.
     */
    private static final long serialVersionUID = 1L;

	private List<AgeGroupInfo> ageGroups;
	private String privacyPolicy;
	private String termsAndConditions;

	public ApplicationServiceResponse() {
	     super();
	}

	public List<AgeGroupInfo> getAgeGroups() {
	     return ageGroups;
	}

	public String getPrivacyPolicy() {
	     return privacyPolicy;
	}

	public String getTermsAndConditions() {
	     return termsAndConditions;
	}

	public void setAgeGroups(List<AgeGroupInfo> ageGroups) {
	     this.ageGroups = ageGroups;
	}

	public void setPrivacyPolicy(String privacyPolicy) {
	     this.privacyPolicy = privacyPolicy;
	}

	public void setTermsAndConditions(String termsAndConditions) {
	     this.termsAndConditions = termsAndConditions;
	}
}
