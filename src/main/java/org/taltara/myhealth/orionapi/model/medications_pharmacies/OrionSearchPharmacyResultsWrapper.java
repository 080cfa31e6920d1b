/*
 * Top layer of the pharmacy search response: it reads epicPharmacySearchResult and hands back the
 * inner results two levels down.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSearchPharmacyResultsWrapper extends OrionModel {

    OrionSearchEpicPharmacyResults epicSearchResults;

    @Override
    protected void init() {
        epicSearchResults = this.getOrionModel(OrionSearchEpicPharmacyResults.class, "epicPharmacySearchResult");
    }

    /**
     * Dereferences the middle layer, so a missing epicPharmacySearchResult throws here.
     */
    public OrionSearchPharmacyResults getSearchResults() {
        return epicSearchResults.getSearchResults();
    }
}
