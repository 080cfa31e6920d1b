/*
 * Holds a provider's name, NPI, image URL and profile URL, which init reads as strings, plus the
 * provider's ids as nested OrionId objects.
 */
package org.lanvedor.myhealth.model;

public class OrionAppointmentProvider extends OrionModel {
    private String name;
    private String npi;
    private String imageUrl;
    private String profileUrl;
    private OrionId[] ids;

    public String getName() {
        return name;
    }

    public String getNpi() {
        return npi;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    @Override
    protected void init() {
        name = (String)this.getValue("name");
        npi = (String)this.getValue("npi");
        imageUrl = (String)this.getValue("imageUrl");
        profileUrl = (String)this.getValue("profileUrl");
        // ids is filled here, but this class gives it no getter.
        ids = this.getOrionModelArray(OrionId.class, "ids");

    }
}
