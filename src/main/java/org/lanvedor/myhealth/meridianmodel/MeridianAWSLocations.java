/*
 * Top of the nested location data: parses "locations" into MeridianAWSLocation models, which in
 * turn parse their maps and placemarks.
 */
package org.lanvedor.myhealth.meridianmodel;

public class MeridianAWSLocations extends MeridianModel {
    private MeridianAWSLocation[] locations;

    @Override
    protected void init() {
        locations = getMeridianModelArray(MeridianAWSLocation.class, "locations");
    }

    public MeridianAWSLocation[] getLocations() {
        return locations;
    }
}
