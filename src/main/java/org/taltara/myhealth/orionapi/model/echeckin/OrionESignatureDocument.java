/*
 * Holds one e-signature document read by key in init. String fields are copied directly, the
 * signed flag comes from "true" or "yes", and the RTF content and header arrays are each joined
 * into a single string. Those joined strings set the body and header flags, and isValidDocument
 * needs both, so it has to be computed after the parsing block. Nested data and signature fields
 * are built as arrays of their own model classes, and the getters return the stored values as they
 * are.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.json.JSONArray;
import org.json.JSONException;
import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionESignatureDocument extends OrionModel {

    // CSN for the documentId
    private String csn;

    // DocumentId
    private String documentId;

    // Document ID Hash
    private String documentIdHash;

    // Document Type
    private String documentType;

    // Document Type ID
    private String documentTypeId;

    // Added on Date
    private String addedDate;

    // Is Signed?
    private boolean isSigned;

    // Signed on Date
    private String signedDate;

    // Signed on Time
    private String signedTime;

    // Signed By
    private String signedBy;

    /**
     * Read from the "blobSaveHtml" key and returned unchanged by getBlobSaveHtml; the image
     * variant below works the same way.
     */
    private String blobSaveHtml;

    private String blobSaveImage;

    // Name of the blob
    private String blobfileNameHtml;

    // Name of the blob
    private String blobfileNameImage;

    // RTF encoded Content of the document
    private String documentContentRtf;

    // If this document meets all requirements for display
    boolean isValidDocument = false;

    // Does this have a document header?
    boolean hasDocumentHeader;

    // Does this have a document body?
    boolean hasDocumentBody;

    // Header of the document
    private String documentHeader;

    private String combinedHtml;

    /**
     * Filled from the lowercase "key" entry; the capitalised fields here and below read the keys
     * "fdtCSN", "lqfCSN" and "hash".
     */
    private String Key;

    private String FdtCSN;

    private String LqfCSN;

    private String Hash;

    /**
     * Built by getOrionModelArray from the "dataFields" and "signatureFields" entries; the getters
     * hand back these same arrays, so a caller's change to an element is seen by every holder.
     */
    OrionESigDocumentDataField[] dataFields;
    OrionESigDocumentSignatureField[] signatureFields;

    @Override
    protected void init() {

        this.csn = (String) getValue("csn");

        this.documentId = (String) getValue("documentId");
        this.documentIdHash = (String) getValue("documentIdHash");
        this.documentType = (String) getValue("documentType");
        this.documentTypeId = (String) getValue("documentTypeId");
        this.addedDate = (String) getValue("addedDate");
        // Accepts "true" in any case via Boolean.parseBoolean, or "yes" in any case; e.g. "YES"
        // fails parseBoolean but matches the second test and gives true, while null or "no" gives
        // false. The value is looked up twice.
        this.isSigned = Boolean.parseBoolean((String) getValue("isSigned"))
                || "yes".equalsIgnoreCase((String) getValue("isSigned"));
        this.signedDate = (String) getValue("signedDate");
        this.signedTime = (String) getValue("signedTime");
        this.signedBy = (String) getValue("signedBy");
        this.blobSaveHtml = (String) getValue("blobSaveHtml");
        this.blobSaveImage = (String) getValue("blobSaveImage");
        this.blobfileNameHtml = (String) getValue("blobfileNameHtml");
        this.blobfileNameImage = (String) getValue("blobfileNameImage");
        this.combinedHtml = (String) getValue("combinedHtml");

        try {
            StringBuilder contentBuffer = new StringBuilder();
            // Each element is appended with a trailing space, so ["a", "b"] becomes "a b " and an
            // empty array becomes "". A null array leaves the field null, and hasDocumentBody
            // keeps its default false.
            JSONArray contentArray = (JSONArray) getValue("documentContentRtf");
            if (contentArray != null) {
                // A JSONException from getString ends the loop before the assignment, so a partly
                // read array leaves documentContentRtf null.
                for (int i = 0; i < contentArray.length(); i++) {
                    // Append each string to the content buffer
                    contentBuffer.append(contentArray.getString(i)).append(" ");
                }
                // Assign the aggregated content string
                this.documentContentRtf = contentBuffer.toString();
            }

            // An empty array gives "", which sets hasDocumentBody false; a null field leaves it
            // false too.
            if (this.documentContentRtf != null) {
                this.hasDocumentBody = !this.documentContentRtf.isEmpty();
            }

            // Joined the same way as the content, and reached only if the content block did not
            // throw.
            JSONArray headerArray = (JSONArray) getValue("documentHeader");
            StringBuilder headerBuffer = new StringBuilder();
            if (headerArray != null) {
                for (int i = 0; i < headerArray.length(); i++) {
                    // Append each string to the header buffer
                    headerBuffer.append(headerArray.getString(i)).append(" ");
                }
                // Assign the aggregated header string
                this.documentHeader = headerBuffer.toString();
            }

            if (this.documentHeader != null) {
                this.hasDocumentHeader = !this.documentHeader.isEmpty();
            }

        } catch (JSONException e) {
            // unparseable content leaves the body/header flags as they are
        }

        // Computed after the try so it reflects whichever flags were set before any JSONException;
        // a document without either a header or a body is not valid.
        this.isValidDocument = hasDocumentBody && hasDocumentHeader;

        this.Key = (String) getValue("key");

        this.FdtCSN = (String) getValue("fdtCSN");

        this.LqfCSN = (String) getValue("lqfCSN");

        this.Hash = (String) getValue("hash");

        this.dataFields = getOrionModelArray(OrionESigDocumentDataField.class, "dataFields");

        this.signatureFields = getOrionModelArray(OrionESigDocumentSignatureField.class, "signatureFields");
    }

    public String getAddedDate() {
        return addedDate;
    }

    public String getBlobSaveHtml() {
        return blobSaveHtml;
    }

    public String getBlobSaveImage() {
        return blobSaveImage;
    }

    public String getBlobfileNameHtml() {
        return blobfileNameHtml;
    }

    public String getBlobfileNameImage() {
        return blobfileNameImage;
    }

    public String getCombinedHtml() {
        return combinedHtml;
    }

    public String getCsn() {
        return csn;
    }

    public OrionESigDocumentDataField[] getDataFields() {
        return dataFields;
    }

    public String getDocumentContentRtf() {
        return documentContentRtf;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentTypeId() {
        return documentTypeId;
    }

    public String getFdtCSN() {
        return FdtCSN;
    }

    public String getKey() {
        return Key;
    }

    public String getLqfCSN() {
        return LqfCSN;
    }

    public OrionESigDocumentSignatureField[] getSignatureFields() {
        return signatureFields;
    }

    public String getSignedDate() {
        return signedDate;
    }

    /**
     * Reflects the "true"/"yes" parse done in init.
     */
    public boolean isSigned() {
        return isSigned;
    }
}
