/*
 * Keeps a media type and a URL string in plain fields rather than in payload_keyvalues, so these
 * setters add nothing to the inherited key/value collection.
 */
package org.taltara.myhealth.orionapi.api;

class OrionGetMessageAttachmentPayload extends OrionRequestPayload {

    /**
     * Package-private, unlike urlString, so code in the same package can read it directly.
     */
    String mediaType;
    private String urlString;

	public String getMediaType(String mediaType)
    {
        return this.mediaType;
    }
    public String getUrlString()
    {
        return urlString;
    }

    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }
    public void setUrlString(String urlString)
    {
        this.urlString = urlString;
    }
}
