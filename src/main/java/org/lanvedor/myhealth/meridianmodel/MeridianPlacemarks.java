/*
 * Holds one page of placemarks from "results" and, when a "next" link is present, the page number
 * to request next.
 */
package org.lanvedor.myhealth.meridianmodel;

import android.net.Uri;

public class MeridianPlacemarks extends MeridianModel
{

    private MeridianPlacemark[] meridianPlacemarks;
    private String nextPage;


    /**
     * {@inheritDoc}
     */
    @Override
    protected void init()
    {
        this.meridianPlacemarks = getMeridianModelArray(MeridianPlacemark.class, "results");

        Uri next = null;
        try
        {
            // The page number comes from the link's page query parameter; for example, a link
            // ending in ?page=3 gives "3". nextPage stays null when there is no next link.
            next = Uri.parse((String) getValue("next"));
        }
        catch (Exception e)
        {
            //sometimes the "next" property is not a string (i.e. it is a null object)
        }
        if (next != null)
        {
            nextPage = next.getQueryParameter("page");
        }

    }

    public MeridianPlacemark[] getMeridianPlacemarks(){
        return meridianPlacemarks;
    }

    public String getNextPage()
    {
        return this.nextPage;
    }
}
