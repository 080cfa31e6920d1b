/*
 * Describes one attachment of a sent message, read from five string keys whose names match the
 * fields. OrionSentMessageDetails builds these from its myHealthMessageAttachments array through
 * getOrionModelArray.
 */
package org.lanvedor.myhealth.model;

public class OrionSentMessageAttachment extends OrionModel {
    private String fileName;
    private String parentMessageId;
    private String extension;
    private String url;
    private String mediaType;

    @Override
    protected void init() {
        fileName = (String) getValue("fileName");
        parentMessageId = (String) getValue("parentMessageId");
        extension = (String) getValue("extension");
        url = (String) getValue("url");
        mediaType = (String) getValue("mediaType");
    }

    public String getFileName() { return fileName; }
    public String getParentMessageId() { return parentMessageId; }
    public String getExtension() { return extension; }
    public String getUrl() { return url; }
    public String getMediaType() { return mediaType; }

}
