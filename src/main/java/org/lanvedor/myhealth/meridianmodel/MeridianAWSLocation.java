/*
 * Reads one location's id and two nested arrays, each parsed through getMeridianModelArray:
 * "groupedMaps" becomes floor-map groups and "groupedPlacemarks" becomes building placemark
 * groups.
 */
package org.lanvedor.myhealth.meridianmodel;

public class MeridianAWSLocation extends MeridianModel {
    private String locationId;
    private MeridianAWSFloorMaps[] floorMaps;
    private MeridianAWSBuildingPlacemarks[] buildingPlacemarks;

    public MeridianAWSLocation(){}

    @Override
    protected void init() {
        // A non-string id throws ClassCastException here, with no fallback.
        locationId = (String)getValue("id");
        floorMaps = getMeridianModelArray(MeridianAWSFloorMaps.class, "groupedMaps");
        buildingPlacemarks = getMeridianModelArray(MeridianAWSBuildingPlacemarks.class, "groupedPlacemarks");
    }

    public MeridianAWSBuildingPlacemarks[] getBuildingPlacemarks() {
        return buildingPlacemarks;
    }

    public MeridianAWSFloorMaps[] getFloorMaps() {
        return floorMaps;
    }

    public String getLocationId() {
        return locationId;
    }
}
