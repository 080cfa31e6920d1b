/*
 * Parses a "results" array into HospitalLocation models; an absent array gives an empty array, not
 * null.
 */
package org.lanvedor.myhealth.meridianmodel;

public class HospitalLocations extends MeridianModel
{

    HospitalLocation[] hospitalLocations;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init()
    {
        hospitalLocations = this.getMeridianModelArray(HospitalLocation.class, "results");
    }

    public HospitalLocation[] getHospitalLocations()
    {
        return this.hospitalLocations;
    }

}
