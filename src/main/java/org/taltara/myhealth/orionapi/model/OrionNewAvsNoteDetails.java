/*
 * Holds the string fields of one visit-detail entry, read from JSON in init and exposed through
 * getters for appointment time, date and time.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionNewAvsNoteDetails extends OrionModelExtended {
    private String date;
    private String time;
    private String provider;
    private String department;
    private String appointmentTime;
    private String visitType;

    @Override
    protected void init() {
        this.appointmentTime = getValue("appointmentTime", "");
        // The JSON key is all lowercase, "visittype", unlike the camel-case keys around it, so a
        // key spelled visitType would not be read.
        this.visitType = getValue("visittype", "");
        this.date = getValue("date", "");
        this.time = getValue("time", "");
        this.provider = getValue("provider", "");
        this.department = getValue("department", "");
    }

    public String getAppointmentTime() {
        return this.appointmentTime;
    }

    public String getDate() {
        return this.date;
    }

    public String getTime() {
        return this.time;
    }
}
