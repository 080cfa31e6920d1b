/*
 * Builds an address body: string setters store city, county, state, ZIP code, country and two
 * street lines, list setters store emails and address lines as given, and setPhones flattens phone
 * payloads into their maps.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.List;

class OrionAddressPayload extends OrionRequestPayload {
    public void setCity(String city) {
        payload_keyvalues.put("city", city);
    }

    public void setCounty(String county) {
        payload_keyvalues.put("county", county);
    }

    /**
     * Stored under the key usState, not state.
     */
    public void setUsState(String state) {
        payload_keyvalues.put("usState", state);
    }

    public void setZipCode(String zipCode) {
        payload_keyvalues.put("zipCode", zipCode);
    }

    public void setCountry(String country) {
        payload_keyvalues.put("country", country);
    }

    public void setEmails(List<String> emails) {
        payload_keyvalues.put("emails", emails);
    }

    public void setAddressLines(List<String> addressLines) {
        payload_keyvalues.put("addressLines", addressLines);
    }

    /**
     * The list must not be null, since size() is called on it; each phone's map is added in order,
     * so two phones give a two-element list under phones.
     */
    public void setPhones(List<OrionPhonePayload> phones) {

        List<Object> phonePayloads = new ArrayList<>();
        for (int i = 0; i < phones.size(); ++i) {
            phonePayloads.add(phones.get(i).payload_keyvalues);
        }

        payload_keyvalues.put("phones", phonePayloads);
    }

    public void setStreet(String street) {
        payload_keyvalues.put("street", street);
    }

    /**
     * Writes streetLine2, a different key from the street used by setStreet.
     */
    public void setStreet2(String street) {
        payload_keyvalues.put("streetLine2", street);
    }
}
