/*
 * Holds the result of reviewing an appointment before it is booked. It covers the appointment id,
 * length, copay, status flags, arrival time, instruction and warning lists, comment rules,
 * disclaimer, reservation key and disclosures. init reads all of these from the backing JSON. The
 * three list getters flatten their String arrays into one string each, while the other getters
 * return fields as parsed. setSuccessful is the only way to change a value after parsing.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import android.text.TextUtils;

import org.taltara.myhealth.orionapi.model.OrionDisclosure;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionVisitSchedulingReview extends OrionModelExtended {
    private String appointmentCsn;
    private int appointmentLength;
    private String copayType;
    private String copay;
    private Boolean isSuccessful ;
    private Boolean isTelemedicine ;
    private Boolean isEcheckinAvailable ;
    private Boolean hasQuestionnaire ;
    private String echeckinStatus;
    /**
     * Filled from the JSON key departmentIntructions; getLocationIntructions returns it joined.
     */
    private String[] locationIntructions;
    private String[] patientInstructions;
    private String[] warnings;
    private String arrivalTime;
    private Boolean isCommentRequired;
    private Boolean isCommentAllowed;
    private int maxCommentLength;
    private String disclaimer;
    private String reservationKey;
    private OrionDisclosure[] disclosures;

    @Override
    protected void init() {
        appointmentCsn = getValue("appointmentCsn", String.class);
        // Unboxed into an int, so the review needs an appointmentLength value.
        appointmentLength = getValue("appointmentLength");
        copayType = getValue("copayType", String.class);
        copay = getValue("copay", String.class);
        isSuccessful = getValue("isSuccessful", Boolean.class);
        isTelemedicine = getValue("isTelemedicine", Boolean.class);
        isEcheckinAvailable = getValue("isEcheckinAvailable", Boolean.class);
        hasQuestionnaire = getValue("hasQuestionnaire", Boolean.class);
        echeckinStatus = getValue("echeckinStatus", String.class);
        patientInstructions = getArray(String.class, "instructions");
        locationIntructions = getArray (String.class, "departmentIntructions");
        warnings = getArray(String.class, "warnings");
        arrivalTime = getValue("arrivalTime", String.class);
        // These three reads pass a plain value (false, true, 500) instead of a Class token, unlike
        // most of the reads above.
        isCommentRequired = getValue("isCommentRequired", false);
        isCommentAllowed = getValue("isCommentAllowed", true);
        maxCommentLength = getValue("maxCommentLength", 500);
        disclaimer = getValue("disclaimer");
        // The cast makes the compiler choose the overload that takes a String value rather than a
        // Class token, with null as that value.
        reservationKey = getValue("reservationKey", (String) null);
        disclosures = getOrionModelArray(OrionDisclosure.class, "disclosures");
    }

    /**
     * Joins with an empty separator, so {"Park in lot B.", "Use door 2."} becomes "Park in lot
     * B.Use door 2." with no space between. It requires the array to be non-null.
     */
    public String getLocationIntructions() {
        return TextUtils.join("", locationIntructions);
    }

    public String getPatientInstructions() {
        return TextUtils.join("", patientInstructions);
    }

    /**
     * Joined the same way as the instructions, so separate warnings run together unless each
     * string carries its own spacing.
     */
    public String getWarnings() {
        return TextUtils.join("", warnings);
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

    public Boolean getCommentAllowed() {
        return isCommentAllowed;
    }

    public Boolean getCommentsRequired() {
        return isCommentRequired;
    }

    public String getCopay() {
        return copay;
    }

    public String getCopayType() {
        return copayType;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public OrionDisclosure[] getDisclosures() {
        return disclosures;
    }

    public Boolean getEcheckinAvailable() {
        return isEcheckinAvailable;
    }

    public String getEcheckinStatus() {
        return echeckinStatus;
    }

    public Boolean getHasQuestionnaire() {
        return hasQuestionnaire;
    }

    public Boolean getIsSuccessful() {
        return isSuccessful;
    }

    public Boolean getIsTelemedicine() {
        return isTelemedicine;
    }

    public int getMaxCommentLength() {
        return maxCommentLength;
    }

    public String getReservationKey() {
        return reservationKey;
    }

    /**
     * Overwrites the isSuccessful value parsed from the JSON.
     */
    public void setSuccessful (Boolean successful) {
        this.isSuccessful = successful;
    }
}
