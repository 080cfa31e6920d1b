package org.lanvedor.myhealth.model;

import org.taltara.myhealth.orionapi.model.OrionModel;

/**
 * One beacon entry from the Orion model payload; its fields are set once in init and have no
 * setters.
 */
public class DepartmentBeacon extends OrionModel {
    private String id;
    private String name;
    private String locationId;
    private String mapId;
    private DepartmentData departmentData;

    @Override
    protected void init() {
        // Each cast assumes the payload value is a String; a value of another type throws
        // ClassCastException.
        id = (String) this.getValue("id");
        name = (String) this.getValue("name");
        locationId = (String) this.getValue("locationId");
        mapId = (String) this.getValue("mapId");
        // The nested department data is read from the key departmentBeacon, not departmentData.
        departmentData = this.getOrionModel(DepartmentData.class, "departmentBeacon");
    }

    /**
     * Gets department data.
     *
     * @return the department data
     */
    public DepartmentData getDepartmentData() {
        return departmentData;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets location id.
     *
     * @return the location id
     */
    public String getLocationId() {
        return locationId;
    }

    /**
     * Gets map id.
     *
     * @return the map id
     */
    public String getMapId() {
        return mapId;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
