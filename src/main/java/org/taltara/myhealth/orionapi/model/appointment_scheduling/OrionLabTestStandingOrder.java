/*
 * Holds a lab test's standing-order schedule: interval and last release as strings with empty
 * defaults, and occurrence counts stored as Integer with 0 defaults.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionLabTestStandingOrder extends OrionModelExtended implements Serializable {

    private Integer occurrences;
    private Integer occurrencesRemaining;
    private String interval;
    private String lastReleased;

    @Override
    protected void init() {
        interval = getValue("interval", "");
        occurrences = getValue("occurrences", Integer.valueOf(0));
        occurrencesRemaining = getValue("occurrencesRemaining", Integer.valueOf(0));
        lastReleased = getValue("lastReleased", "");
    }

    /**
     * Both count getters unbox the stored Integer into an int.
     */
    public int getOccurrences() { return occurrences; }

    public int getOccurrencesRemaining() { return occurrencesRemaining; }

    public String getInterval() {
        return interval;
    }

    public String getLastReleased() { return lastReleased; }
}
