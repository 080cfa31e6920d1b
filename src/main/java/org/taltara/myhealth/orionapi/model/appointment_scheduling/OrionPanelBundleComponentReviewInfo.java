/*
 * Holds review details for one appointment of a bundle, read once in init with fallbacks and
 * exposed through getters.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPanelBundleComponentReviewInfo extends OrionModelExtended {
    private String appointmentCsn;
    private int appointmentLength;
    private String arrivalTime;
    private Boolean hasQuestionnaire;
    private String reservationKey;
    private String visitTypeName;

    @Override
    protected void init() {
        visitTypeName = getValue("visitTypeName", "");
        // Appointment length falls back to 0 when the key gives no value.
        appointmentLength = getValue("appointmentLength", 0);
        arrivalTime = getValue("arrivalTime", "");
        // Unlike the other strings, the reservation key falls back to null. The cast picks the
        // String overload of getValue, and getReservationKey can return null.
        reservationKey = getValue("reservationKey", (String) null);
        hasQuestionnaire = getValue("hasQuestionnaire", false);
        appointmentCsn = getValue("appointmentCsn", "");
    }

    public String getAppointmentCsn() {
        return appointmentCsn;
    }

    public int getAppointmentLength() {
        return appointmentLength;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public Boolean getHasQuestionnaire() {
        return hasQuestionnaire;
    }

    public String getReservationKey() {
        return reservationKey;
    }

    public String getVisitTypeName() {
        return visitTypeName;
    }
}
