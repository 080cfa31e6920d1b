/*
 * Builds one e-signature document from its JSON. Scalar strings are copied directly, the
 * documentContentRtf and documentHeader arrays are each joined into a single string, and the
 * nested dataFields and signatureFields arrays become model objects. A document counts as valid
 * only when both joined strings are non-empty. The joining of both arrays sits in one try block,
 * so a JSONException in the body loop also skips the header and leaves the document invalid. The
 * key, CSN, hash and field arrays are read after the try, so they are still set.
 */
package org.lanvedor.myhealth.model;

import org.json.JSONArray;
import org.json.JSONException;

public class OrionESignatureDocument extends OrionModel {

    private String documentType;
    private String documentId;
    private String documentTypeId;

    private String Key;
    private String LqfCSN;
    private String FdtCSN;
    private String Hash;

    private String blobSaveHtml;
    private String blobSaveImage;
    private String blobfileNameHtml;
    private String blobfileNameImage;
    private String documentContentRtf;
    private String combinedHtml;
    private String documentHeader;
    private String documentIdHash;
    private String isSigned;
    private String signedDate;
    private String signedTime;
    private String signedBy;
    OrionESigDocumentSignatureField[] signatureFields;
    OrionESigDocumentDataField[] dataFields;
    boolean isValidDocument = false;
    boolean hasDocumentBody;
    boolean hasDocumentHeader;

    public OrionESignatureDocument() {
    }

    @Override
    protected void init() {
        this.documentId = getValue("documentId");
        this.documentIdHash = getValue("documentIdHash");
        this.documentType = getValue("documentType");
        this.documentTypeId = getValue("documentTypeId");
        this.isSigned = getValue("isSigned");
        this.signedDate = getValue("signedDate");
        this.signedTime = getValue("signedTime");
        this.signedBy = getValue("signedBy");
        this.blobSaveHtml = getValue("blobSaveHtml");
        this.blobSaveImage = getValue("blobSaveImage");
        this.blobfileNameHtml = getValue("blobfileNameHtml");
        this.blobfileNameImage = getValue("blobfileNameImage");
        this.combinedHtml = getValue("combinedHtml");

        // Need to handle documentContentRtf array of strings as one
        try {
            StringBuilder documentContentRtfString = new StringBuilder();
            // The value must be a JSON array or absent; a string here throws ClassCastException,
            // which the JSONException handler does not catch.
            JSONArray json = getValue("documentContentRtf");
            if ( null != json ) {
                for ( int i = 0; i < json.length(); i++ ) {
                    String rtf = json.getString(i);
                    // Every piece is followed by one space, so ["a", "b"] becomes "a b " with a
                    // trailing space; an empty array yields "", which leaves hasDocumentBody
                    // false.
                    documentContentRtfString.append(rtf);
                    documentContentRtfString.append(" ");
                }
                // Assigned only after the loop completes, so a failure partway through leaves
                // documentContentRtf null rather than partly joined.
                this.documentContentRtf = documentContentRtfString.toString();
            }
            // A missing key keeps the field null and the flag at its default false.
            if ( this.documentContentRtf != null ) {
                hasDocumentBody = !this.documentContentRtf.isEmpty();
            }

            // Need to handle documentHeader array of strings as one
            json = getValue("documentHeader");
            StringBuilder documentHeaderString = new StringBuilder();
            if (null != json) {
                for (int i = 0; i < json.length(); i++) {
                    String header = json.getString(i);
                    documentHeaderString.append(header);
                    documentHeaderString.append(" ");
                }
                // Joined the same way as the body, with a trailing space after each header piece.
                this.documentHeader = documentHeaderString.toString();
            }
            if ( this.documentHeader != null ) {
                hasDocumentHeader = !this.documentHeader.isEmpty();
            }

        } catch(JSONException ex)  {
            // keep whatever was parsed before the failure
        }
        // Evaluated after the try, so it reflects whichever flags were set before any failure;
        // both body and header must be non-empty.
        isValidDocument = hasDocumentBody && hasDocumentHeader;

        Key = getValue("key");
        FdtCSN = getValue("fdtCSN");
        LqfCSN = getValue("lqfCSN");
        Hash = getValue("hash");

        // A missing key gives an empty array rather than null, through getOrionModelArray.
        dataFields = getOrionModelArray(OrionESigDocumentDataField.class, "dataFields");
        signatureFields = getOrionModelArray(OrionESigDocumentSignatureField.class, "signatureFields");
    }

    public String getDocumentType() {
        return documentType;
    }
    public String getDocumentId() {
        return documentId;
    }
    public String getDocumentTypeId() {
        return documentTypeId;
    }
    public String getKey() {
        return Key;
    }
    public String getLqfCSN() {
        return LqfCSN;
    }
    public String getFdtCSN() {
        return FdtCSN;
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
    public String getDocumentContentRtf() {
        return documentContentRtf;
    }
    public String getCombinedHtml() {
        return combinedHtml;
    }

    public OrionESigDocumentSignatureField[] getSignatureFields() { return signatureFields; }
    public OrionESigDocumentDataField[] getDataFields() { return dataFields; }

}
