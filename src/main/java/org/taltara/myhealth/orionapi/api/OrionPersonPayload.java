package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * Payload that consists of a person object
 *
 */
class OrionPersonPayload extends OrionRequestPayload
{
    /**
     * set the name for the person payload
     * @param name
     */
    public void setName(OrionNamePayload name)
    {
        // Nests the name's live map, so fields set on it later are still sent. A null name throws
        // NullPointerException.
        payload_keyvalues.put("name", name.payload_keyvalues);
    }

    /**
     * set the address for the person payload
     * @param address
     */
    public void setAddress(OrionAddressPayload address)
    {
        // address and addresses are separate keys, so setting one leaves the other as it was.
        payload_keyvalues.put("address", address.payload_keyvalues);
    }

    /**
     * set the address list payload for the person payload
     * @param addresses
     */
    public void setAddresses(List<OrionAddressPayload> addresses)
    {
        List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();

        // Copies only the map references into a new list. An empty list sends an empty addresses
        // array, and a null element throws.
        for (int i = 0; i < addresses.size(); i++ )
        {
            values.add((addresses.get(i)).payload_keyvalues);
        }

        payload_keyvalues.put("addresses", values);
    }

    /**
     * set the phones list payload for the person payload
     * @param phones
     */
    public void setPhones(List<OrionPhonePayload> phones)
    {
        List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < phones.size(); i++ )
        {
            // Follows the same rule as addresses: each phone's live map is kept, and an empty list
            // sends an empty phones array.
            values.add(phones.get(i).payload_keyvalues);
        }

        payload_keyvalues.put("phones", values);
    }

    /**
     * set the email payload for the person payload
     * @param email
     */
    public void setEmail(String email)
    {
        payload_keyvalues.put("email", email);
    }

    /**
     * set the dateOfBirth payload for the person payload
     * @param dateOfBirth
     */
    public void setDateOfBirth(String dateOfBirth)
    {
        payload_keyvalues.put("dateOfBirth", dateOfBirth);
    }

    /**
     * set the gender payload for the person payload
     * @param gender
     */
    public void setGender(String gender)
    {
        payload_keyvalues.put("gender", gender);
    }

    /**
     * set the SSN payload for the person payload
     * @param nationalId
     */
    public void setSSN(String nationalId) {
        // Sent under nationalId, with the value passed through as given.
        payload_keyvalues.put("nationalId", nationalId);
    }
}
