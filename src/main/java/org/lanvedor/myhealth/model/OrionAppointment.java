/*
 * Represents one appointment parsed by the base model. init copies the date and time strings,
 * duration, CSN, contact and visit-type ids, copay, e-check-in step statuses and
 * provider-department entries from their keys. getDepartmentID and getDepartmentName then walk the
 * provider-department array to pull one id and one name out of the nested department objects.
 */
package org.lanvedor.myhealth.model;

public class OrionAppointment extends OrionModel {
    private String appointmentDate;
    private String appointmentTime;
    private Integer duration;
    private String appointmentDateTime;
    private OrionProviderDepartments[] orionProviderDepartments;
    private OrionId[] contactIds;
    private String csn;
    private OrionId[] visitTypeIDs;
    private OrionCopay orionCopay;
    private OrionECheckinStepStatus[] orionEcheckinSteps;
    private String echeckInStatus;


    public String getAppointmentDate() {
        return appointmentDate;
    }
    public String getAppointmentTime() {
        return appointmentTime;
    }
    public Integer getDuration() {
        return duration;
    }
    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }
    public OrionProviderDepartments[] getOrionProviderDepartments() {
        return orionProviderDepartments;
    }
    public OrionCopay getOrionCopay() {
        return orionCopay;
    }

    public OrionId[] getContactIds() {
        return contactIds;
    }

    public OrionId[] getVisitTypeIDs() { return visitTypeIDs; }

    public String getCsn() {
        return csn;
    }
    public OrionECheckinStepStatus[] getOrionEcheckinSteps() { return orionEcheckinSteps;}
    public String getEcheckInStatus() { return echeckInStatus;}
    @Override
    protected void init() {
        appointmentDate = (String)this.getValue("appointmentDate");
        appointmentTime = (String)this.getValue("appointmentTime");
        // The duration may arrive as any Number type and is narrowed to Integer; a missing key
        // gives null, not 0.
        Number durationValue = (Number)this.getValue("duration");
        duration = durationValue != null ? durationValue.intValue() : null;
        appointmentDateTime = (String)this.getValue("appointmentDateTime");
        csn = (String)this.getValue("csn");
        orionProviderDepartments = this.getOrionModelArray(OrionProviderDepartments.class, "providerDepartments");
        orionCopay = this.getOrionModel(OrionCopay.class, "copay");
        contactIds = this.getOrionModelArray(OrionId.class, "contactIds");
        visitTypeIDs = this.getOrionModelArray(OrionId.class, "visitTypeIDs");
        // Step statuses come from "echeckInStepsStatus", and the overall status string comes from
        // its own key below.
        orionEcheckinSteps = this.getOrionModelArray(OrionECheckinStepStatus.class,"echeckInStepsStatus");
        echeckInStatus = (String) this.getValue("echeckInStatus");
    }

    /**
     * Returns the id whose type is "external", ignoring case, or an empty string when no
     * department has one. The break ends only the inner loop, so with several provider-department
     * entries the last one that holds an external id decides the result.
     */
    public String getDepartmentID() {
        String id ="";
        for(OrionProviderDepartments prodeptass :orionProviderDepartments)
            for(OrionId id1:prodeptass.getOrionAppointmentDepartment().getOrionIds())
                if("external".equalsIgnoreCase(id1.getType()))
                {
                    id = id1.getId();
                    break;
                }
        return id;
    }
    /**
     * Each pass overwrites name, so the result is the department name of the last
     * provider-department entry, or an empty string when the array is empty.
     */
    public String getDepartmentName() {
        String name = "";
        for(OrionProviderDepartments prodeptass :orionProviderDepartments)
            name=prodeptass.getOrionAppointmentDepartment().getName();
        return name;
    }

}
