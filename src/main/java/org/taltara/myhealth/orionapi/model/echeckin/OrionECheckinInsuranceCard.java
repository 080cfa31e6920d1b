/*
 * Holds one insurance card image record: document id, owner web user id, display name, file
 * extension and reference, download URL and image data, each read by init from the key of the same
 * name with the one-argument getValue. Only the document id, file extension and image data can be
 * changed after parsing.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionECheckinInsuranceCard extends OrionModel {

    private String displayName;
    private String documentId;
    private String downloadUrl;
    private String fileExtension;
    private String fileReference;
    private String imageData;
    private String webUserId;

    @Override
    protected void init() {
        documentId = getValue("documentId");
        webUserId = getValue("webUserId");
        displayName = getValue("displayName");
        fileExtension = getValue("fileExtension");
        fileReference = getValue("fileReference");
        downloadUrl = getValue("downloadUrl");
        imageData = getValue("imageData");
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileReference() {
        return fileReference;
    }

    public String getImageData() {
        return imageData;
    }

    public String getWebUserId() {
        return webUserId;
    }

    /**
     * One of three setters: these let document id, extension and image data be replaced after
     * init, for example once a new card image exists, while the other fields keep their parsed
     * values.
     */
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
