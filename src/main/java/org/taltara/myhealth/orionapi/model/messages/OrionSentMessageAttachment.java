/*
 * Holds one sent-message attachment read from the Orion model data. init fetches each value
 * untyped and casts it to String, and the getters expose the fields.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSentMessageAttachment extends OrionModel {

    private String fileName;
    private String parentMessageId;
    private String extension;
    private String url;
    private String mediaType;

    @Override
    protected void init() {
        // A missing key passes through the String cast as null. A value of another type throws
        // ClassCastException here.
        this.fileName = (String) getValue("fileName");
        this.parentMessageId = (String) getValue("parentMessageId");
        this.extension = (String) getValue("extension");
        this.url = (String) getValue("url");
        this.mediaType = (String) getValue("mediaType");
    }

    public String getExtension() {
        return extension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getParentMessageId() {
        return parentMessageId;
    }

    public String getUrl() {
        return url;
    }
}
