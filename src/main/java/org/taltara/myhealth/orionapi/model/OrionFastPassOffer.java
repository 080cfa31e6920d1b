/*
 * Reads a fast-pass offer's status, send time, flags and the existing appointment it refers to,
 * and answers expiry and age questions.
 */
package org.taltara.myhealth.orionapi.model;

import java.util.Calendar;
import java.util.Date;

/**
 * Handle fast pass offers
 */
public class OrionFastPassOffer extends OrionModelExtended {

    private OrionAppointment existingAppointment;
    private boolean hasViewed;
    private long sentTimestamp;
    private boolean standalone;
    private String status;

    @Override
    protected void init() {
        existingAppointment = getOrionModel(OrionAppointment.class, "existing");
        // A missing timestamp defaults to 0, the epoch, so such an offer counts as older than any
        // day count.
        sentTimestamp = getValue("sentTimestamp", 0L);
        status = getValue("status", "");
        standalone = getValue("standalone", false);
        hasViewed = getValue("hasViewed", false);
    }

    public boolean isExpired() {
        // Exact, case-sensitive matches; the empty default status counts as not expired.
        return status.equals("Expired") || status.equals("Deleted") || status.equals("Unavailable");
    }

    /**
     * Looks only at send time, not status: with days 7 the cutoff is now minus seven days, so an
     * offer sent eight days ago gives true and one sent six days ago false.
     */
    public boolean isExpiredOfferOlderThan(int days) {
        Calendar dateCalender = Calendar.getInstance();
        dateCalender.add(Calendar.DAY_OF_YEAR, -days);
        Date beforeDate =dateCalender.getTime();

        Date timeStampDate = new Date(sentTimestamp);
        if ( timeStampDate.before(beforeDate)) {
            return true;
        }
        return false;
    }

    public OrionAppointment getExistingAppointment() {
        return existingAppointment;
    }

    public boolean isHasViewed() {
        return hasViewed;
    }

    public boolean isStandalone() {
        return standalone;
    }

}
