/*
 * Holds one page of medication search results: the hit count as text, whether more results exist,
 * and the records read from ResultRecords.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionSearchMedicationsResults extends OrionModelExtended {

    private String hits;
    private boolean hasMore;
    OrionSearchMedicationRecord[] resultRecords;

    @Override
    protected void init() {
        hits = (String)this.getValue("Hits", String.class);
        // The cast unboxes the result, so HasMore must yield a non-null Boolean.
        hasMore = (boolean)this.getValue("HasMore", Boolean.class);

        resultRecords = this.getOrionModelArray(OrionSearchMedicationRecord.class, "ResultRecords");
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public String getHits() {
        return hits;
    }

    public OrionSearchMedicationRecord[] getResultRecords() {
        return resultRecords;
    }
}
