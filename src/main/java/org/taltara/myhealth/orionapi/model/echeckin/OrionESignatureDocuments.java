/*
 * Wraps a list of e-signature documents together with status, csn, csnHash and preferred name read
 * in init. Each "documents" entry becomes an OrionESignatureDocument that parses itself, and
 * preferredName is read with an empty-string default.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionESignatureDocuments extends OrionModel {

	private String status;

	private String csn;

	private String csnHash;

	private String preferredName;

	private OrionESignatureDocument[] documentList;

	@Override
	protected void init() {
		this.status = (String) getValue("status");

		this.csn = (String) getValue("csn");

		this.csnHash = (String) getValue("csnHash");

		this.preferredName = getValue("preferredName", "");

		this.documentList = getOrionModelArray(OrionESignatureDocument.class, "documents");
	}

	public OrionESignatureDocument[] getDocuments() {
		return documentList;
	}

	public String getPreferredName() {
		return preferredName;
	}

	/**
	 * Replaces the parsed list outright, and later getDocuments calls return the array passed
	 * here.
	 */
	public void setDocuments(OrionESignatureDocument[] documents) {
		this.documentList = documents;
	}

}
