/*
 * Holds a care provider's profile read from JSON. init reads the string fields with an empty
 * string as the default, reads specialties through getArray, and reads the messaging flag through
 * the class-typed getValue. The getters return the stored values, and isPrimaryCareProvider
 * derives a role from the relationship string.
 */
package org.taltara.myhealth.orionapi.model;

import java.io.Serializable;

public class OrionProvider extends OrionModelExtended implements Serializable {
    private String name;
    private String displayName;
    private String designation;
    private String id;
    private String npi;
    private String imageUrl;
    private String profileUrl;
    private String relationship;
    private String[] specialties;
    private boolean canReceiveMessages;

    /**
     * Needs relationship to have been set by init. The match is exact and case-sensitive, so "PCP"
     * gives true while "pcp" or "" gives false.
     */
    boolean isPrimaryCareProvider() {
      return relationship.equals("PCP");
    }

    @Override
    protected void init() {
        this.name = getValue("name", "");
        this.displayName = getValue("displayName", "");
        this.designation = getValue("designation", "");
        this.id = getValue("id", "");
        this.npi = getValue("npi", "");
        this.imageUrl = getValue("imageUrl", "");
        this.profileUrl = getValue("profileUrl", "");
        this.relationship = getValue("relationship", "");
        this.specialties = getArray(String.class, "specialties");
        // With Boolean.class a missing or null canReceiveMessages reads as false, so a response
        // without that key yields false.
        this.canReceiveMessages = getValue("canReceiveMessages", Boolean.class);
    }

    public boolean getCanRecvMsg() {
        return this.canReceiveMessages;
    }

    public String getDesignation() {
        return this.designation;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getNpi() {
        return this.npi;
    }

    public String getProfileUrl() {
        return this.profileUrl;
    }

    public String getRelationship() {
        return this.relationship;
    }

    public String[] getSpecialties() {
        return this.specialties;
    }

}
