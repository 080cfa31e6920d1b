/*
 * Holds a person's name parts read from a JSON object: init copies the firstName, lastName,
 * displayName and preferredFirstName keys into fields once, and each getter returns its stored
 * field without reading the JSON again.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionName extends OrionModel {

    private String firstName;
    private String lastName;
    private String displayName;
    private String preferredFirstName;

    @Override
    protected void init() {
        this.firstName = getValue("firstName");
        this.lastName = getValue("lastName");
        this.displayName = getValue("displayName");
        this.preferredFirstName = getValue("preferredFirstName");
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPreferredFirstName() {
        return this.preferredFirstName;
    }
}
