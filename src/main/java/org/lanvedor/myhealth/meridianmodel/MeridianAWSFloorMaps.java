/*
 * Wraps one group's "list" array as FloorMap models, giving an empty array when "list" is absent.
 */
package org.lanvedor.myhealth.meridianmodel;

public class MeridianAWSFloorMaps extends MeridianModel {
    private FloorMap[] floorMaps;
    @Override
    protected void init() {
        floorMaps = getMeridianModelArray(FloorMap.class, "list");
    }

    public FloorMap[] getFloorMaps() {
        return floorMaps;
    }
}
