/*
 * Holds the name, IDs, address, phone, coordinates and location instructions of an appointment's
 * department, read from JSON in init.
 */
package org.taltara.myhealth.orionapi.model;

import java.io.Serializable;

/**
 * Appointment Department Modal class that holds the department data of an appointment.
 */

public class OrionAppointmentDepartment extends OrionModel implements Serializable {

    /**
     * distance is never read from the JSON; it stays null until setDistance is called.
     */
    private String distance;
    private String latitude;
    private String[] locationInstructions;
    private String longitude;
    private String name;
    private OrionPatientAddress orionAddress;
    private OrionId[] orionIds;
    private String phone;


    @Override
    protected void init() {
        name = getValue("name");
        orionIds = getOrionModelArray(OrionId.class, "ids");
        orionAddress = getOrionModel(OrionPatientAddress.class, "address");
        // A missing key yields an empty array; elements are cast to String, so a non-string
        // element in the JSON array makes storing into the typed array fail.
        locationInstructions = getArray(String.class, "locationInstructions");
        phone = getValue("phone");
        // Coordinates are kept as the raw JSON values here and may be replaced afterwards through
        // the setters.
        latitude = getValue("latitude");
        longitude = getValue("longitude");
    }


    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String[] getLocationInstructions() {
        return locationInstructions;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public OrionPatientAddress getOrionAddress() {
        return orionAddress;
    }

    public OrionId[] getOrionIds() {
        return orionIds;
    }

    public String getPhone() {
        return phone;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
