/*
 * Holds a visit questionnaire: its identifiers, visit flags, message, provider departments and
 * question list. OrionVisitAppointmentType builds one from its own entry JSON when hasQuestions is
 * true. OrionVisitQuestionnaireResponse builds one from the visitQuestionnaireResponse key. The
 * setters let callers replace the ids, message, question list and hasQuestions flag after parsing,
 * and the getters then return those replacements.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;

public class OrionVisitQuestionnaire extends OrionModelExtended {

    /**
     * Filled from the JSON key questionnaireId, which is spelled differently from this field and
     * its accessors.
     */
    private String questionniareId;
    private String visitTypeId;
    private String schedulingVisitTypeId;
    private boolean notAllowed;
    private boolean isTelemedicine;
    private boolean teamAllowed;
    private boolean hideInMobile;
    private boolean newPatientVisit;
    private String visitTypeName;
    private String message;

    private boolean hasQuestions;
    private OrionProviderDepartment[] providerDepartments;
    private OrionVisitQuestion[] questions;

    @Override
    protected void init() {
        questionniareId = getValue("questionnaireId", String.class);
        visitTypeId = getValue("visitTypeId", String.class);
        message = getValue("message", String.class);
        // This and the following boolean reads unbox into primitive fields, so init needs each of
        // these keys to carry a value.
        notAllowed = getValue("notAllowed", Boolean.class);
        isTelemedicine = getValue("isTelemedicine", Boolean.class);
        teamAllowed = getValue("teamAllowed", Boolean.class);
        hideInMobile = getValue("hideInMobile", Boolean.class);
        newPatientVisit = getValue("newPatientVisit", Boolean.class);
        visitTypeName = getValue("visitTypeName", String.class);
        schedulingVisitTypeId = getValue("schedulingVisitTypeId", String.class);
        hasQuestions = getValue("hasQuestions", Boolean.class);

        providerDepartments = getOrionModelArray(OrionProviderDepartment.class, "providerDepartments");
        // Each element becomes an OrionVisitQuestion, whose responseType has already been mapped
        // to the enum.
        questions = getOrionModelArray(OrionVisitQuestion.class, "questions");
    }

    public String getMessage() {
        return message;
    }

    public OrionProviderDepartment[] getProviderDepartments() {
        return providerDepartments;
    }

    public String getQuestionniareId() {
        return questionniareId;
    }

    public OrionVisitQuestion[] getQuestions() {
        return questions;
    }

    public String getSchedulingVisitTypeId() {
        return schedulingVisitTypeId;
    }

    public String getVisitTypeId() {
        return visitTypeId;
    }

    public String getVisitTypeName() {
        return visitTypeName;
    }

    public boolean isHasQuestions() {
        return hasQuestions;
    }

    public boolean isHideInMobile() {
        return hideInMobile;
    }

    public boolean isNewPatientVisit() {
        return newPatientVisit;
    }

    public boolean isNotAllowed() {
        return notAllowed;
    }

    public boolean isTeamAllowed() {
        return teamAllowed;
    }

    public boolean isTelemedicine() {
        return isTelemedicine;
    }

    public void setHasQuestions(boolean hasQuestions) {
        this.hasQuestions = hasQuestions;
    }

    public void setMessage(String s) {
        message = s;
    }

    public void setQuestionniareId(String sourceQuestionnaireId) {
        questionniareId = sourceQuestionnaireId;
    }

    /**
     * Stores the caller's array as is, without copying it.
     */
    public void setQuestions(OrionVisitQuestion[] questions) {
        this.questions = questions;
    }

    public void setSchedulingVisitTypeId(String schedulingVisitTypeId) {
        this.schedulingVisitTypeId = schedulingVisitTypeId;
    }

    public void setVisitTypeId(String visitTypeId) {
        this.visitTypeId = visitTypeId;
    }
}
