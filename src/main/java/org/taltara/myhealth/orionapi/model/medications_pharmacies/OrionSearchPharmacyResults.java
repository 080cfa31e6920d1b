/*
 * Holds one page of pharmacy search results: the hit count as text, a more-results flag, a flag
 * for searching without a zip code, and the OrionPharmacy records from ResultRecords.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionSearchPharmacyResults extends OrionModelExtended {

    private String hits;
    private boolean hasMore;
    private boolean searchWithoutZipcode;
    private OrionPharmacy[] searchPharmacyRecords;

    @Override
    protected void init() {
        hits = (String)this.getValue("Hits", String.class);
        hasMore = (boolean)this.getValue("HasMore", Boolean.class);
        // Both boolean casts unbox, so HasMore and SearchWithoutZipCode must yield non-null
        // Boolean values.
        searchWithoutZipcode = (boolean)this.getValue("SearchWithoutZipCode", Boolean.class);

        searchPharmacyRecords = this.getOrionModelArray(OrionPharmacy.class, "ResultRecords");
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public String getHits() {
        return hits;
    }

    public OrionPharmacy[] getResultRecords() {
        return searchPharmacyRecords;
    }
}
