/*
 * Stores the given list itself under "list", so later changes to it show in the payload.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;

class OrionProvidersNetworkStatusPayload extends OrionRequestPayload {
    public void setCSNList(ArrayList<String> list)
    {
        payload_keyvalues.put("list", list);
    }
}
