/*
 * Wraps the results object of an allergy search response as one OrionAllergySearchResult, which
 * getResults returns as read.
 */
package org.taltara.myhealth.orionapi.model.allergy;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionAllergySearchResults extends OrionModelExtended {

	private OrionAllergySearchResult results;

	@Override
	protected void init() {
		results = getOrionModel(OrionAllergySearchResult.class, "results", null);
	}

	public OrionAllergySearchResult getResults() {
		return results;
	}

}
