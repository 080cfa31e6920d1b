/*
 * Wraps a response listing e-signature documents: the status, csn and csnHash strings plus the
 * "documents" array, with each element built as an OrionESignatureDocument; a missing array yields
 * an empty one.
 */
package org.lanvedor.myhealth.model;

public class OrionESignatureDocuments extends OrionModel {
    private String status;
    private String csn;
    private String csnHash;
    private OrionESignatureDocument[] documentList;

    // Must be public
    public OrionESignatureDocuments() {
    }

    @Override
    protected void init() {
        this.status = getValue("status");
        this.csn = getValue("csn");
        this.csnHash = getValue("csnHash");
        this.documentList = getOrionModelArray(OrionESignatureDocument.class, "documents");
    }

    public OrionESignatureDocument[] getDocuments() {
        return documentList;
    }
}
