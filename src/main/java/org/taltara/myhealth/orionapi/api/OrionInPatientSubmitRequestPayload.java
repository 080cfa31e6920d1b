/*
 * Submits an inpatient request as a key, name and comment; setKey and setName fill the "key" and
 * "name" entries directly.
 */
package org.taltara.myhealth.orionapi.api;

class OrionInPatientSubmitRequestPayload extends OrionRequestPayload {

    public void setKey(String v_key)
    {
        payload_keyvalues.put("key", v_key);
    }

    public void setName(String v_name)
    {
        payload_keyvalues.put("name", v_name);
    }

    public void setComment(String v_comment)
    {
        payload_keyvalues.put("comment", v_comment);
    }

}
