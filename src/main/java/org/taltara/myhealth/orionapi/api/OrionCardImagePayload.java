/*
 * Builds a card image request: a coverage id under coverageID, a preferred TIF format, and a flag
 * for returning the image when conversion fails.
 */
package org.taltara.myhealth.orionapi.api;

class OrionCardImagePayload extends OrionRequestPayload {
    public void setCoverageId(String coverageId) {
        payload_keyvalues.put("coverageID", coverageId);
    }

    public void setPreferredTifFormat(String format) {
        payload_keyvalues.put("preferredTifFormat", format);
    }

    public void setReturnImageOnConversionError(boolean returnOnError) {
        payload_keyvalues.put("returnImageOnConversionError", returnOnError);
    }
}
