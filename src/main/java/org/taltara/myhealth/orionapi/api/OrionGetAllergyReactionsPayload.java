/*
 * Requests allergy reactions by iniName and item; setName writes the key "iniName", not "name".
 */
package org.taltara.myhealth.orionapi.api;

class OrionGetAllergyReactionsPayload extends OrionRequestPayload {

    public void setName(String v_iniName)
    {
        payload_keyvalues.put("iniName", v_iniName);
    }

    public void setItem(String v_item)
    {
        payload_keyvalues.put("item", v_item);
    }

}
