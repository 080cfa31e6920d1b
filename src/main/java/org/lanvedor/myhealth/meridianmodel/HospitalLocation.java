/*
 * Reads one hospital location's id, name and address, each falling back to "" when the value
 * present is not a string, plus an image URL taken from the nested "theme" object through Theme.
 */
package org.lanvedor.myhealth.meridianmodel;

public class HospitalLocation extends MeridianModel {
    String locationId;
    String locationName;
    String locationAddress;
    private String locationImageUrl;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init()
    {

        try
        {
            this.locationId = (String) this.getValue("id");
        }
        catch (Exception e)
        {
            this.locationId = "";
        }

        try
        {
            this.locationName = (String) this.getValue("name");
        }
        catch (Exception e)
        {
            this.locationName = "";
        }

        try
        {
            this.locationAddress = (String) this.getValue("address");
        }
        catch (Exception e)
        {
            this.locationAddress = "";
        }


        // A missing "theme" still yields a Theme whose init sees no JSON, so the image URL ends up
        // null; the null check covers only a reflection failure.
        Theme theme = this.getMeridianModel(Theme.class, "theme");
        if(theme != null)
            this.locationImageUrl = theme.getImageUrl();
    }

    public String getAddress()
    {
        return this.locationAddress;
    }

    public String getImageUrl()
    {
        return this.locationImageUrl;
    }

    public String getLocationId()
    {
        return this.locationId;
    }

    public String getName()
    {
        return this.locationName;
    }

    /**
     * Lets callers replace the URL read from the theme.
     */
    public void setImageUrl(String imageURL)
    {
        locationImageUrl = imageURL;
    }

}
