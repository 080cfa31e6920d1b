/*
 * Holds an allergy entry's update information: comment text and a reference id as strings, plus a
 * status read as an OrionValueTitlePair from the Status key.
 */
package org.taltara.myhealth.orionapi.model.allergy;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionAllergyUpdateInfo extends OrionModelExtended {

	private String comments = "";
	private String referenceID = "";
	private OrionValueTitlePair status;

	@Override
	protected void init() {
		comments = (String) getValue("Comments", String.class);
		referenceID = (String) getValue("ReferenceID", String.class);
		status = getOrionModel(OrionValueTitlePair.class, "Status", null);
	}

	public String getComments() {
		return comments;
	}

	public String getReferenceID() {
		return referenceID;
	}

	public OrionValueTitlePair getStatus() {
		return status;
	}

}
