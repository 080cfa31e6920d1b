/*
 * Fields are read with the class-typed getValue of OrionModelExtended, where a missing or null key
 * becomes "" for String.class, false for Boolean.class and null for any other class.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * An on-demand appointment with its wait time and the number of waiting patients
 */
public class OrionOnDemandAppointment extends OrionModelExtended {

    private String csn;
    private Integer waitTime;
    private Integer numPatientWaiting;
    private boolean isWaiting;


    @Override
    protected void init() {
        this.csn = getValue("csn", String.class);
        this.waitTime = getValue("waitTime", Integer.class);
        this.numPatientWaiting = getValue("numPatientWaiting", Integer.class);
        this.isWaiting = getValue("isWaiting", Boolean.class);
    }

    /**
     * With Integer.class a missing or null waitTime is stored as null, so JSON without waitTime
     * makes this return 0.
     */
    public int getWaitTime() {
        return this.waitTime != null ? this.waitTime : 0;
    }

    public int getNumPatientWaiting() {
        return this.numPatientWaiting != null ? this.numPatientWaiting : 0;
    }

    public String getCsn() {
        return csn;
    }

    public boolean getIsWaiting() {
        return isWaiting;
    }
}
