/*
 * Builds the address part of a demographics update as key-value pairs in the inherited
 * payload_keyvalues map. Simple fields go under their own keys; the state goes under "usState" and
 * the second street line under "streetLine2". Email and address lines are stored as the given
 * lists, while phones are turned from phone payloads into a list of their maps.
 * OrionEcheckinUpdateDemgraphicsPayload then nests the result under "address".
 */
package org.lanvedor.myhealth.api;

import java.util.ArrayList;
import java.util.List;

class OrionECheckinUpdateDemographicsAddressPayload extends OrionRequestPayload {

    public void setUpdateDemographicsCity(String City) {
        payload_keyvalues.put("city", City);
    }

    public void setUpdateDemographicsCounty(String County) {
        payload_keyvalues.put("county", County);
    }

    public void setUpdateDemographicsState(String State) {
        payload_keyvalues.put("usState", State);
    }

    public void setUpdateDemographicsZipCode(String zipCode) {
        payload_keyvalues.put("zipCode", zipCode);
    }
    public void setUpdateDemographicsCountry(String country) {
        payload_keyvalues.put("country", country);
    }
    public void setUpdateDemographicsEMailList(List<String> emailList) {
        payload_keyvalues.put("emails", emailList);
    }
    public void setUpdateDemographicsAddressLines(List<String> addressLinesList) {
        payload_keyvalues.put("addressLines", addressLinesList);
    }
    public void setUpdateDemographicsListOfPhone(List<OrionECheckinUpdateDemographicsPhonePayload> listOfPhone) {
        // Adds each phone payload's payload_keyvalues in list order; an empty input stores an
        // empty list under "phones".
        List<Object> phoneList = new ArrayList<>();
        for(int i=0;i<listOfPhone.size();i++){
            phoneList.add(listOfPhone.get(i).payload_keyvalues);
        }
        payload_keyvalues.put("phones", phoneList);
    }
    public void setUpdateDemographicsStreet(String street) {
        payload_keyvalues.put("street", street);
    }

    public void setUpdateDemographicsStreet2(String street) {
        payload_keyvalues.put("streetLine2", street);
    }
}
