/*
 * Holds one building group's id and name, plus the placemarks from its "list" array, one
 * MeridianPlacemark per element.
 */
package org.lanvedor.myhealth.meridianmodel;

public class MeridianAWSBuildingPlacemarks extends MeridianModel {
    private String groupName;
    private String groupId;
    private MeridianPlacemark[] placemarks;

    public MeridianAWSBuildingPlacemarks(){}

    @Override
    protected void init() {
        // No fallback here: a non-string id or name throws ClassCastException out of init.
        groupId = (String)getValue("id");
        groupName = (String)getValue("name");
        placemarks = getMeridianModelArray(MeridianPlacemark.class, "list");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public MeridianPlacemark[] getPlacemarks() {
        return placemarks;
    }
}
