/*
 * Reads the "logo_url" string as the image URL, falling back to "" when the value present is not a
 * string.
 */
package org.lanvedor.myhealth.meridianmodel;

public class Theme extends MeridianModel {

    String imageUrl;
    @Override
    protected void init() {

        try
        {
            this.imageUrl = (String) getValue("logo_url");
        }
        catch (Exception e1)
        {
            this.imageUrl = "";
        }
    }

    public String getImageUrl(){
        return this.imageUrl;
    }
}
