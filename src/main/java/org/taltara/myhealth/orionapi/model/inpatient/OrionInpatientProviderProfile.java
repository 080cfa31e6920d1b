/*
 * Holds a provider's identity data: a full name, first and last names, several identifier strings
 * and two URLs, each read as a string in init and returned unchanged by a getter. Instances come
 * from the "profile" key of OrionInpatientProvider and from the "attendingPhysicians" array of
 * OrionInpatientPatientLocation.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientProviderProfile extends OrionModelExtended {

    String firstName;
    String id;
    String imageUrl;
    String lastName;
    String name;
    String npi;
    String profileUrl;
    String sid;

    @Override
    protected void init() {
        // name is read on its own key. Nothing here builds it from firstName and lastName, so any
        // of the three may be present or absent independently.
        name = (String) getValue("name", String.class);
        firstName = (String) getValue("firstName", String.class);
        lastName = (String) getValue("lastName", String.class);
        id = (String) getValue("id", String.class);
        npi = (String) getValue("npi", String.class);
        sid = (String) getValue("sid", String.class);
        profileUrl = (String) getValue("profileUrl", String.class);
        imageUrl = (String) getValue("imageUrl", String.class);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getNpi() {
        return npi;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getSid() {
        return sid;
    }
}
