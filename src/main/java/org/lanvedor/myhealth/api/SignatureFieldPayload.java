/*
 * One signature field: the constructor presets "imageSource", and the setters add a cache
 * timestamp and a name.
 */
package org.lanvedor.myhealth.api;

class SignatureFieldPayload extends OrionRequestPayload {

    SignatureFieldPayload () {
        payload_keyvalues.put("imageSource", "Web Blob");
    }
    /**
     * Stored under the key "timestampForCache".
     */
    public void setTimestamp(String timestampForCache) {
        payload_keyvalues.put("timestampForCache", timestampForCache);
    }

    public void setName(String name) {
        payload_keyvalues.put("name", name);
    }

}
