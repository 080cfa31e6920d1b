/*
 * Category labels that MyHealthDebugLog writes between square brackets in each log line, after the
 * timestamp and before the message.
 */
package org.lanvedor.myhealth.model;

interface DebugLogCategory {
    String Proximity = "PROXIMITY";
    String Notification = "NOTIFICATION";
    String Archive = "ARCHIVE";
    String Lifecycle = "LIFECYCLE";
    String Arrival = "ARRIVAL";
    String Copay = "COPAY";
    String Logging = "LOGGING";
    String Wayfinding = "WAYFINDING";
    String TrackMyHealth = "TRACKMYHEALTH";
    /**
     * The written label is MEDRENEWALS rather than the constant's name, so searches of the log
     * file must use that text.
     */
    String RenewalMedications = "MEDRENEWALS";
    String VisitSummary = "VISITSUMMARY";
    String Checkin = "CHECKIN";
}
