/*
 * Holds the recurrence details of a standing lab order, read from JSON, with the occurrence counts
 * kept as boxed Integers.
 */
package org.lanvedor.myhealth.model;

public class OrionLabTestStandingOrder extends OrionModel {

    private String interval;  // The recurring interval (days, weeks...)
    private Integer occurrences; // Total number of occurrences
    private Integer occurrencesRemaining;  // Number of occurrences remaining to be released
    private String lastReleased;

    public OrionLabTestStandingOrder() {
    }

    @Override
    protected void init() {
        this.interval = getValue("interval");
        // The JSON value must be an Integer; a missing key leaves null, while any other numeric
        // type fails the cast.
        this.occurrences = getValue("occurrences");
        this.occurrencesRemaining = getValue("occurrencesRemaining");
        this.lastReleased = getValue("lastReleased");
    }

    public String getInterval() {
        return interval;
    }
    /**
     * Unboxing throws NullPointerException when the count was missing from the JSON;
     * getOccurrencesRemaining behaves the same way.
     */
    public int getOccurrences() {
        return occurrences;
    }
    public int getOccurrencesRemaining() {
        return occurrencesRemaining;
    }
    public String getLastReleased() {
        return lastReleased;
    }

}
