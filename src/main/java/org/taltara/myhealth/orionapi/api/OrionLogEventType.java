/*
 * Lists the audit event types, each carrying the display string that OrionLogEventPayload sends as
 * "auditSubType". Two lookups map a short feature name back to a type by adding an "Inpatient " or
 * "ED " prefix and comparing case-insensitively. When nothing matches, they fall back to UNKNOWN.
 */
package org.taltara.myhealth.orionapi.api;

public enum OrionLogEventType {
    E_CHECK_IN("eCheck-in-steps"),
    ARRIVAL("eArrival"),
    WAY_FINDING("Wayfinding"),
    PATIENT_REQUESTS("Patient Requests"),
    ERROR_REPORT("Error Report"),
    TO_INPATIENT("Switch To Inpatient Mode"),
    TO_OUTPATIENT("Switch To Outpatient Mode"),
    TO_INPATIENT_PROXY("Switch To Inpatient Proxy"),
    TO_ED("Switch to ED Mode"),
    CARE_TEAM("Inpatient Care Team"),
    TEST_RESULTS("Inpatient Test Results"),
    MEDICATIONS("Inpatient Medications"),
    HEALTH_REMINDER_SCH("Health Reminders Scheduling"),
    EDUCATION("Inpatient Education"),
    GOALS("Inpatient Goals"),
    REQUESTS("Inpatient Requests"),
    PATIENT_INFO("Inpatient Patient Info"),
    HOSPITAL_INFO("Inpatient Hospital Info"),
    LOGIN("Inpatient Login"),
    LOGOUT("Inpatient Logout"),
    EXTERNAL_WEB("External Web"),
    MOBILITY_GOAL("Inpatient Mobility Goal"),
    PAIN_GOAL("Inpatient Pain Goal"),
    ED_CARE_TEAM("ED Care Team"),
    ED_TEST_RESULTS("ED Test Results"),
    ED_MEDICATIONS("ED Medications"),
    ED_PATIENT_INFO("ED Patient Info"),
    ED_HOSPITAL_INFO("ED Hospital Info"),
    ED_DISCHARGE("ED Discharge"),
    ED_LOGIN("ED Login"),
    ED_LOGOUT("ED Logout"),
    PATIENT_INITIATED_WAYFINDING("Patient Initiated Wayfinding"),
    MOBILE_CONFIG_DOWNLOAD("Mobile Config Download"),
    SELF_ARRIVAL("Self Arrivals"),
    SIGN_IN("Sign In"),
    VIDEO_VISITS("Video Visits"),
    ECONSENT_FORMS("eConsent Forms"),
    NOTIFICATION_CENTER("Notification Center"),
    COMPOSE_MESSAGE_LANDING("Compose Message Landing"),
    SEND_MEDICAL_MESSAGE("Send Medical Message"),
    SEND_BILLING_MESSAGE("Send Billing Message"),
    ARUBA_BEACON_INFO("Aruba beacon info"),
    PERIOP("Periop"),
    UNKNOWN("Unknown Event");

    private String value;

    OrionLogEventType(String value){
        this.value = value;
    }

    // Matches the feature name against the values carrying the INPATIENT prefix
    static public OrionLogEventType fromInpatientFeature(String feature) {
        for (OrionLogEventType type : OrionLogEventType.values()) {
            // Example: "Medications" becomes "INPATIENT MEDICATIONS" and matches MEDICATIONS.
            // Values that don't start with "Inpatient ", such as "Switch To Inpatient Mode", can
            // never match. A null feature throws NullPointerException, and the first match in
            // declaration order wins.
            if (type.value.toUpperCase().equals("INPATIENT " + feature.toUpperCase())) {
                return type;
            }
        }
        // UNKNOWN is only reached as this fallback, since its own value "Unknown Event" carries
        // neither prefix.
        return OrionLogEventType.UNKNOWN;
    }

    // Matches the feature name against the values carrying the ED prefix
    static public OrionLogEventType fromEDFeature(String feature) {
        for (OrionLogEventType type : OrionLogEventType.values()) {
            // Example: "Care Team" becomes "ED CARE TEAM" and matches ED_CARE_TEAM, while "Switch
            // to ED Mode" can't match because it doesn't begin with "ED ".
            if (type.value.toUpperCase().equals("ED " + feature.toUpperCase())) {
                return type;
            }
        }
        // feature names that don't follow the prefix rule
        switch (feature.toUpperCase()) {
            case "ED INFO":
                return OrionLogEventType.ED_HOSPITAL_INFO;
            case "TRANSITION CARE":
                return OrionLogEventType.ED_DISCHARGE;
        }
        return OrionLogEventType.UNKNOWN;
    }

    public String getValue(){
        return this.value;
    }
}
