/*
 * Holds an appointment provider's identity, image and profile links, network status and insurance
 * plan name, read from JSON in init; two instances count as the same provider when their ids
 * match.
 */
package org.taltara.myhealth.orionapi.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Appointment Provider Modal Class that holds the provider data of an appointment.
 */
public class OrionAppointmentProvider extends OrionModel implements Serializable {

    private String gender;
    private String id;
    private String imageUrl;
    private String insurancePlanName;
    private String name;
    private String networkStatus;
    private String npi;
    private String profileUrl;


    @Override
    protected void init() {
        name = getValue("name");
        npi = getValue("npi");
        imageUrl = getValue("imageUrl");
        profileUrl = getValue("profileUrl");
        id = getValue("id");
        // A missing or JSON-null gender becomes "Unknown", unlike the other fields, which stay
        // null.
        gender = getValue("gender", "Unknown");
        networkStatus = getValue("networkStatus");
        insurancePlanName = getValue("insurancePlanName");
    }

    /**
     * OrionAppointmentProvider will be considered equal, if they have same id.
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        // Only id is compared: providers with different names but equal ids are equal, and two
        // providers with null ids are also equal.
        if (!(obj instanceof OrionAppointmentProvider)) {
            return false;
        }
        OrionAppointmentProvider effectiveObj = (OrionAppointmentProvider) obj;

        return Objects.equals(this.id, effectiveObj.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal providers land in the same bucket when
        // used in sets or as map keys.
        return Objects.hashCode(id);
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInsurancePlanName() {
        return insurancePlanName;
    }

    public String getName() {
        return name;
    }

    public String getNetworkStatus() {
        return networkStatus;
    }

    public String getNpi() {
        return npi;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setNetworkStatus (String networkStatus) {
        this.networkStatus = networkStatus;
    }
}
