/*
 * Holds one draft attachment's metadata taken from the Orion model data. init copies each value by
 * key into a field, and the getters and setters expose them afterwards. Both
 * OrionMessageDraftAttachments and OrionMessageDraftDetails build arrays of this type from their
 * "myHealthMessageAttachments" entries.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionMessageDraftAttachmentDetails extends OrionModelExtended{

    private String fileName;
    private String parentMessagePublicId;
    private String extension;
    private String url;
    private String mediaType;
    private String attachmentPublicId;
    private int size;
    private String uploadTime;

    @Override
    protected void init() {
        this.fileName = getValue("fileName", String.class);
        this.parentMessagePublicId = getValue("parentMessagePublicId", String.class);
        this.extension = getValue("extension", String.class);
        this.url = getValue("url", String.class);
        this.mediaType = getValue("mediaType", String.class);
        // The data key is "publicId" but the field is attachmentPublicId, so a rename on either
        // side breaks this mapping silently.
        this.attachmentPublicId = getValue("publicId", String.class);
        // Unlike the other fields, size is read untyped, cast to Integer and unboxed into an int.
        // A missing size therefore throws NullPointerException, and a value that is not an Integer
        // throws ClassCastException.
        this.size = (Integer) getValue("size");
        this.uploadTime = getValue("uploadTime", String.class);
    }

        public String getAttachmentPublicId() {
            return attachmentPublicId;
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

        public String getParentMessagePublicId() {
            return parentMessagePublicId;
        }

        public int getSize() {
            return size;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public String getUrl() {
            return url;
        }

    public void setAttachmentPublicId(String attachmentPublicId) {
        this.attachmentPublicId = attachmentPublicId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setParentMessagePublicId(String parentMessagePublicId) {
        this.parentMessagePublicId = parentMessagePublicId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
