/*
 * Holds one allergy search record's ID and Name strings, read in init; OrionAllergySearchResult
 * builds an array of these from ResultRecords.
 */
package org.taltara.myhealth.orionapi.model.allergy;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionResultRecords extends OrionModelExtended {

	private String id = "";
	private String name = "";

	@Override
	protected void init() {
		id = (String) getValue("ID", String.class);
		name = (String) getValue("Name", String.class);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
