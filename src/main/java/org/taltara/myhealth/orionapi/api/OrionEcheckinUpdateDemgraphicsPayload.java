/*
 * Collects demographic updates for eCheck-in into the inherited payload_keyvalues, one key per
 * setter, so only fields whose setter was called appear in the request. The address is nested as
 * the address payload's own key/value collection, not spread out as flat keys. List values such as
 * race and ethnic background are put in as given, unlike the encrypt/decrypt payload, which
 * converts its lists to arrays.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.List;

class OrionEcheckinUpdateDemgraphicsPayload extends OrionRequestPayload {

    public void setAddressPayload(OrionAddressPayload v_address)
    {
        // Nests the address payload's payload_keyvalues under "address"; a null argument throws
        // NullPointerException because its field is read.
        payload_keyvalues.put("address", v_address.payload_keyvalues);
    }
    public void setEthnicity(String v_ethnicity)
    {
        payload_keyvalues.put("ethnicity", v_ethnicity);
    }
    public void setEthnicBackground(List<String> v_ethnicBackground){payload_keyvalues.put("ethnicBackgroundList", v_ethnicBackground);}

    public void setSpokenLanguage(String v_language){payload_keyvalues.put("language", v_language);}

    public void setWrittenLanguage(String v_writtenLanguage){payload_keyvalues.put("writtenLanguage", v_writtenLanguage);}

    public void setRace(List<String> v_race){payload_keyvalues.put("race", v_race);}

    public void setReligion(String v_religion){payload_keyvalues.put("religion", v_religion);}

    public void setPreferredName(String v_preferredName){payload_keyvalues.put("preferredName", v_preferredName);}

    public void setPronouns(String v_pronouns){payload_keyvalues.put("pronouns", v_pronouns);}

    /**
     * The gender identity goes under the key "gender", not a key matching the setter name.
     */
    public void setGenderIdentity(String v_genderIdentity){payload_keyvalues.put("gender", v_genderIdentity);}

    public void setSexualOrientation(List<String> v_sexualOrientation){payload_keyvalues.put("sexOrientationList", v_sexualOrientation);}
}
