/*
 * Holds a Value and Title string pair read in init; the allergy models use it for types, reactions
 * and status.
 */
package org.taltara.myhealth.orionapi.model.allergy;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionValueTitlePair extends OrionModelExtended {

	private String title = "";
	private String value = "";

	@Override
	protected void init() {
		value = (String) getValue("Value", String.class);
		title = (String) getValue("Title", String.class);
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
