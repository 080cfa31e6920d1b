/*
 * Unwraps the LocalItem object of one allergyList entry into an OrionAllergyItem, which the getter
 * returns as read.
 */
package org.taltara.myhealth.orionapi.model.allergy;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionAllergyLocalItem extends OrionModelExtended {

	private OrionAllergyItem localItem;

	@Override
	protected void init() {
		localItem = getOrionModel(OrionAllergyItem.class, "LocalItem", null);
	}

	public OrionAllergyItem getLocalItem() {
		return localItem;
	}

}
