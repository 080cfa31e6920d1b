/*
 * Middle layer of the pharmacy search response: it unwraps the Results key into an
 * OrionSearchPharmacyResults, which OrionSearchPharmacyResultsWrapper passes on.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSearchEpicPharmacyResults extends OrionModel {

    OrionSearchPharmacyResults searchResults;

    @Override
    protected void init() {
        searchResults = this.getOrionModel(OrionSearchPharmacyResults.class, "Results");
    }

    public OrionSearchPharmacyResults getSearchResults() {
        return searchResults;
    }
}
