/*
 * A signature-field entry preset with an image source, plus a cache timestamp and a name.
 */
package org.taltara.myhealth.orionapi.api;

class SignatureFieldPayload extends OrionRequestPayload {

    /**
     * Every instance starts with "imageSource" set to "Web Blob"; no setter changes it.
     */
    SignatureFieldPayload() {
        payload_keyvalues.put("imageSource", "Web Blob");
    }

    public void setTimestamp (String timestampForCache) {
        payload_keyvalues.put("timestampForCache", timestampForCache);
    }

    public void setName(String name) {
        payload_keyvalues.put("name", name);
    }

}
