/*
 * Holds one allergy entry. init reads its id, name, organization, noted date and read-only flag as
 * typed values, and builds the type, patient-friendly type, reaction list and update info as
 * submodels, passing null as the third argument of each submodel read. getReactionLists
 * substitutes an empty array for a missing list.
 */
package org.taltara.myhealth.orionapi.model.allergy;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionAllergyItem extends OrionModelExtended {

	private String dateNotedISO = "";
	private String id = "";
	private boolean isReadOnly;
	private String name = "";
	private String organizationId = "";
	private OrionValueTitlePair patientFriendlyType;
	private OrionValueTitlePair[] reactionLists;
	private OrionValueTitlePair type;
	private OrionAllergyUpdateInfo updateInfo;

	@Override
	protected void init() {
		id = (String) getValue("ID", String.class);
		name = (String) getValue("Name", String.class);
		organizationId = (String) getValue("OrganizationId", String.class);
		dateNotedISO = (String) getValue("DateNotedISO", String.class);
		// The Boolean is unboxed into the primitive isReadOnly, so IsReadOnly must be present.
		isReadOnly = (Boolean) getValue("IsReadOnly", Boolean.class);
		type = getOrionModel(OrionValueTitlePair.class, "Type", null);
		patientFriendlyType = getOrionModel(OrionValueTitlePair.class, "PatientFriendlyType", null);
		reactionLists = getOrionModelArray(OrionValueTitlePair.class, "ReactionList", null);
		updateInfo = getOrionModel(OrionAllergyUpdateInfo.class, "UpdateInformation", null);
	}

	public String getDateNotedISO() {
		return dateNotedISO;
	}

	public String getId() {
		return id;
	}

	public boolean getIsReadOnly() {
		return isReadOnly;
	}

	public String getName() {
		return name;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public OrionValueTitlePair getPatientFriendlyType() {
		return patientFriendlyType;
	}

	/**
	 * Returns a new zero-length array when no list was read, so callers can loop without a null
	 * check; a stored array is returned itself.
	 */
	public OrionValueTitlePair [] getReactionLists() {
		if (reactionLists != null) {
			return reactionLists;
		}
		return new OrionValueTitlePair[0];
	}

	public OrionValueTitlePair getType() {
		return type;
	}

	public OrionAllergyUpdateInfo getUpdateInfo() {
		return updateInfo;
	}

}
