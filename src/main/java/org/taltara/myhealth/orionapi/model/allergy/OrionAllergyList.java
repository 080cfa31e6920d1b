/*
 * Wraps the allergyList array as OrionAllergyLocalItem models; getAllergyList returns a new empty
 * array instead of null when no array was read.
 */
package org.taltara.myhealth.orionapi.model.allergy;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionAllergyList extends OrionModelExtended {

	private OrionAllergyLocalItem [] allergyList;

	@Override
	protected void init() {
		allergyList = getOrionModelArray(OrionAllergyLocalItem.class, "allergyList", null);
	}

	public OrionAllergyLocalItem [] getAllergyList() {
		if (allergyList != null) {
			return allergyList;
		}
		return new OrionAllergyLocalItem[0];
	}

}
