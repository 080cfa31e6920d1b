package org.taltara.myhealth.orionapi.api;

import android.text.TextUtils;

/**
 *
 * Payload that consists of a name object
 *
 */
class OrionNamePayload extends OrionRequestPayload
{
    /**
     * set the first Name of the payload
     * @param firstName
     */
    public void setFirstName(String firstName)
    {
        payload_keyvalues.put("firstName", firstName);
    }
    /**
     * set the middle Name of the payload
     * @param middleName
     */
    public void setMiddleName(String middleName)
    {
        // A null or empty middle name leaves the key out, while first and last names are stored
        // even when empty.
        if (!TextUtils.isEmpty(middleName))
        {
            payload_keyvalues.put("middleName", middleName);
        }
    }

    /**
     * set the last Name of the payload
     * @param lastName
     */
    public void setLastName(String lastName)
    {
        payload_keyvalues.put("lastName", lastName);
    }

}
