/*
 * Nests an OrionPatientIdPayload's map, holding id and type, under "id".
 */
package org.taltara.myhealth.orionapi.api;

class OrionProxyPayload extends OrionRequestPayload {

    public void setProxyId(OrionPatientIdPayload proxyId){
        payload_keyvalues.put("id", proxyId.payload_keyvalues);
    }
}
