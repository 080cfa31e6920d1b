/*
 * Holds a provider's profile read from JSON: identifying strings, a specialties string array and a
 * canRecvMsg integer, plus a package-level check for a primary care relationship.
 */
package org.lanvedor.myhealth.model;

public class OrionProvider extends OrionModel {
    // raw values
    private String  name;
    private String  designation;
    private String  id;
    private String  npi;
    private String  imageUrl;
    private String  profileUrl;
    private String  relationship;
    private String[] specialties;
    private Integer canRecvMsg;

    boolean isPrimaryCareProvider() {
        // Case-sensitive match on "PCP"; throws NullPointerException when relationship was missing
        // from the JSON.
        return this.relationship.equals("PCP");
    }

    public OrionProvider() {
    }

    @Override
    protected void init() {
        this.name = getValue("name");
        this.designation = getValue("designation");
        this.id = getValue("id");
        this.npi = getValue("npi");
        this.imageUrl = getValue("imageUrl");
        this.profileUrl = getValue("profileUrl");
        this.relationship = getValue("relationship");
        // A missing key gives an empty array rather than null.
        this.specialties = getArray(String.class, "specialties");
        // Must be a JSON Integer; getCanRecvMsg unboxes it, so a missing value throws
        // NullPointerException there.
        this.canRecvMsg = getValue("canRecvMsg");
    }

    public String   getName() {
        return name;
    }
    public String   getDesignation() {
        return designation;
    }
    public String   getId() {
        return id;
    }
    public String   getNpi() {
        return npi;
    }
    public String   getImageUrl() {
        return imageUrl;
    }
    public String   getProfileUrl() { return profileUrl; }
    public String   getRelationship() {
        return relationship;
    }
    public String[] getSpecialties() {
        return specialties;
    }
    public int      getCanRecvMsg() {
        return canRecvMsg;
    }
}
