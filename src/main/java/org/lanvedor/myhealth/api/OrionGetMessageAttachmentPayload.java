/*
 * Keeps the attachment URL and media type in plain fields rather than in the inherited map.
 * Because of this, getJson leaves both values out of the serialized body.
 */
package org.lanvedor.myhealth.api;

class OrionGetMessageAttachmentPayload extends OrionRequestPayload {
    String mediaType;
    private String urlString;

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setMediaType(String mediaType)
    {
          this.mediaType = mediaType;

    }
     public String getMediaType(String mediaType)
    {
        return this.mediaType ;
    }

}
