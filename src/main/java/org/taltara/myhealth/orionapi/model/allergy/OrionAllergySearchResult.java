/*
 * Holds one page of allergy search output: a hit count, a flag for further results and the
 * matching records.
 */
package org.taltara.myhealth.orionapi.model.allergy;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionAllergySearchResult extends OrionModelExtended {

	private boolean hasMore;
	private int hits;
	private OrionResultRecords [] resultRecords;

	@Override
	protected void init() {

		int hitsInt = 0;
		try {
			// Hits arrives as a string and is parsed here; Integer.parseInt also throws
			// NumberFormatException on null, so "25" gives 25 while a missing value or "25+" gives
			// 0.
			String hitsStr = (String) getValue("Hits", String.class);
			hitsInt = Integer.parseInt(hitsStr);
		} catch (NumberFormatException nfe) {
			// A non-numeric hit count is treated as zero.
		}
		hits = hitsInt;
		hasMore = (boolean) getValue("HasMore", Boolean.class);
		resultRecords = getOrionModelArray(OrionResultRecords.class, "ResultRecords", null);
	}

	public boolean getHasMore() {
		return hasMore;
	}

	public int getHits() {
		return hits;
	}

	/**
	 * Gives a new empty array when no records were read.
	 */
	public OrionResultRecords[] getResultRecords() {
		if (resultRecords != null) {
			return resultRecords;
		}
		return new OrionResultRecords[0];
	}

}
