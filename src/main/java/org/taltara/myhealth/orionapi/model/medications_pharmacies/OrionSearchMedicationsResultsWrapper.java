/*
 * Top layer of the medication search response: it reads the lowercase results key into an
 * OrionSearchMedicationsResults and returns that object as is.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSearchMedicationsResultsWrapper extends OrionModel {

    OrionSearchMedicationsResults searchResults;

    @Override
    protected void init() {
        searchResults = this.getOrionModel(OrionSearchMedicationsResults.class, "results");
    }

    public OrionSearchMedicationsResults getSearchResults() {
        return searchResults;
    }
}
