/*
 * Describes one phone as a type and a number; OrionPersonPayload.setPhones nests a list of these
 * maps under "phones".
 */
package org.taltara.myhealth.orionapi.api;

/**
 * Phone Number Payload
 */
class OrionPhonePayload extends OrionRequestPayload
{
    public void setPhoneType(String type){
        payload_keyvalues.put("phoneType", type);
    }

    public void setPhoneNumber(String phone){
        payload_keyvalues.put("phoneNumber",phone);
    }
}
