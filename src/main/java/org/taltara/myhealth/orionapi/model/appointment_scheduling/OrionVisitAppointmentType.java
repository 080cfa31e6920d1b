/*
 * Turns one visit type entry of the backing JSON into typed fields that scheduling code reads
 * through getters. init copies each key into its field. When hasQuestions is true, it also builds
 * an OrionVisitQuestionnaire from this same JSON object. When isPanelAppointment is true, it
 * parses the multiAppointmentData component list. After parsing, callers can still change the
 * panel flag, the mobile schedule index, multi-location permission and the component list through
 * the setters.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import android.text.TextUtils;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;

public class OrionVisitAppointmentType extends OrionModelExtended {

    private String visitType;
    private String visitTypeId;
    private String schedulingVisitTypeId;

    private String visitMessage;
    private String title;
    private String name;
    private String externalName;
    private Integer providerCount;
    private Boolean schedule;
    private Boolean enable;
    private Boolean hasQuestions;
    private Boolean teamAllowed;
    private Boolean careTeamAllowed;
    /**
     * Filled from the JSON key isTelemedicine, whose spelling differs from this field's name;
     * getTelemedcine returns it.
     */
    private Boolean isTelemedcine;
    private Boolean hideInMobile;
    private Boolean newPatientVisit;
    private OrionVisitQuestionnaire questionnaire;
    private OrionProviderDepartment[] providerDepartments;
    private Boolean selectOrderedTest;
    private String consentMessage;
    private Boolean enableConsentQuestion;
    private Boolean consentResponseRequired;
    private Boolean nonCareTeam;
    private Boolean sortTop;
    private Boolean alwaysOn;
    private String index;
    private String mobileScheduleIndex;
    private Boolean samedayPCPAllowed;
    private String samedayPCPVisitTypeId;
    private String decisionTreeId;
    /**
     * Primitive fields such as this one are filled by unboxing what getValue returns, so a missing
     * value cannot be held as null here.
     */
    private boolean hideProviderSelection;
    private String reasonForVisitLine;
    private String reasonForVisitValue;
    private boolean isPanelAppointment;
    private boolean isBundledAppointment;
    private boolean multiLocationAllowed;
    private OrionPanelBundleComponentData[] multiAppointmentData;

    @Override
    protected void init() {
        visitType = getValue("visitType", String.class);
        visitTypeId = getValue("visitTypeId", String.class);
        schedulingVisitTypeId = getValue("schedulingVisitTypeId", String.class);
        visitMessage = getValue("visitMessage", String.class);
        title = getValue("title", String.class);
        name = getValue("name", String.class);
        externalName = getValue("externalName", String.class);
        providerCount = getValue("providerCount");
        schedule = getValue("schedule", Boolean.class, true);
        enable = getValue("enable", Boolean.class);
        hasQuestions = getValue("hasQuestions", Boolean.class);
        teamAllowed = getValue("teamAllowed", Boolean.class);
        careTeamAllowed = getValue("careTeamAllowed", Boolean.class);
        isTelemedcine = getValue("isTelemedicine", Boolean.class);
        hideInMobile = getValue("hideInMobile", Boolean.class, true);
        newPatientVisit = getValue("newPatientVisit", Boolean.class);
        // The condition unboxes the Boolean, so init requires hasQuestions to be present whenever
        // this runs. The questionnaire receives this entry's own JSON object, not a nested one, so
        // whatever it reads comes from the visit type entry's keys.
        if (hasQuestions) {
            questionnaire = new OrionVisitQuestionnaire();
            questionnaire.setJSONObject(getJSONObject());
        }

        providerDepartments = getOrionModelArray(OrionProviderDepartment.class, "providerDepartments");

        selectOrderedTest = getValue("selectOrderedTest", Boolean.class);
        consentMessage = getValue("consentMessage", String.class);
        enableConsentQuestion = getValue("enableConsentQuestion", Boolean.class);
        consentResponseRequired = getValue("consentResponseRequired", Boolean.class);
        nonCareTeam = getValue("nonCareTeam", Boolean.class);
        sortTop = getValue("sortTop", Boolean.class);
        alwaysOn = getValue("alwaysOn", Boolean.class);
        index = getValue("index", String.class);
        mobileScheduleIndex = getValue("mobileScheduleIndex", String.class);
        samedayPCPAllowed = getValue("samedayPCPAllowed", Boolean.class);
        samedayPCPVisitTypeId = getValue("samedayPCPVisitTypeId", String.class);
        // Read without a Class token; the result type is taken from the String field it is
        // assigned to.
        decisionTreeId = getValue("decisionTreeId");
        hideProviderSelection = getValue("hideProviderSelection");
        reasonForVisitLine = getValue("reasonForVisitLine", String.class);
        reasonForVisitValue = getValue("reasonForVisitValue", String.class);

        isPanelAppointment = getValue("isPanelAppointment", false);
        isBundledAppointment = getValue("isBundledAppointment", false);
        multiLocationAllowed = getValue("multiLocationAllowed", false);

        // Only panel appointments get their component list parsed. For bundled or ordinary visit
        // types, multiAppointmentData stays unset unless setMultiAppointmentData is called.
        if (isPanelAppointment) {
            multiAppointmentData = getOrionModelArray(OrionPanelBundleComponentData.class, "multiAppointmentData");
        }
    }

    /**
     * This and the other primitive boolean getters down to getAlwaysOn unbox a Boolean field, so
     * each requires its key to have been filled. The getters further down that return Boolean pass
     * a null through instead.
     */
    public boolean getEnable() {
        return enable;
    }

    public boolean getSchedule() {
        return schedule;
    }

    /**
     * Unboxes the Integer, so callers may rely on it only when providerCount was present in the
     * JSON.
     */
    public int getProviderCount() {
        return providerCount;
    }

    public boolean getHasQuestions() {
        return hasQuestions;
    }

    public boolean getSelectOrderedTest() {
        return selectOrderedTest;
    }

    public boolean getEnableConsentQuestion() {
        return enableConsentQuestion;
    }

    public boolean getConsentResponseRequired() {
        return consentResponseRequired;
    }

    public boolean getNonCareTeam() {
        return nonCareTeam;
    }

    public boolean getSortTop() {
        return sortTop;
    }

    public boolean getAlwaysOn() {
        return alwaysOn;
    }

    /**
     * True only when decisionTreeId is neither null nor empty. A visit type without that key
     * therefore reports false.
     */
    public boolean isDecisionTreeScheduling() {
        return !TextUtils.isEmpty(decisionTreeId);
    }

    /**
     * Builds a new array of the same length and copies each reference, so later reassigning slots
     * in the caller's array leaves this one unchanged. The component objects themselves are
     * shared. A null argument throws at the length read.
     */
    public void setMultiAppointmentData(OrionPanelBundleComponentData[] orionPanelBundleComponentData) {
        multiAppointmentData = new OrionPanelBundleComponentData[orionPanelBundleComponentData.length];
        for(int i = 0; i < multiAppointmentData.length; i++) {
            multiAppointmentData[i] = orionPanelBundleComponentData[i];
        }
    }

    public Boolean getCareTeamAllowed() {
        return careTeamAllowed;
    }

    public String getConsentMessage() {
        return consentMessage;
    }

    public String getDecisionTreeId() {
        return decisionTreeId;
    }

    public String getExternalName() {
        return externalName;
    }

    public Boolean getHideInMobile() {
        return hideInMobile;
    }

    public String getIndex() {
        return index;
    }

    public String getMobileScheduleIndex() {
        return mobileScheduleIndex;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to its slots affect this
     * object.
     */
    public OrionPanelBundleComponentData[] getMultiAppointmentData() {
        return multiAppointmentData;
    }

    public String getName() {
        return name;
    }

    public Boolean getNewPatientVisit() {
        return newPatientVisit;
    }

    public OrionProviderDepartment[] getProviderDepartments() {
        return providerDepartments;
    }

    public OrionVisitQuestionnaire getQuestionnaire() {
        return questionnaire;
    }

    public String getReasonForVisitLine() {
        return reasonForVisitLine;
    }

    public String getReasonForVisitValue() {
        return reasonForVisitValue;
    }

    public Boolean getSamedayPCPAllowed() {
        return samedayPCPAllowed;
    }

    public String getSamedayPCPVisitTypeId() {
        return samedayPCPVisitTypeId;
    }

    public String getSchedulingVisitTypeId() {
        return schedulingVisitTypeId;
    }

    public Boolean getTeamAllowed() {
        return teamAllowed;
    }

    public Boolean getTelemedcine() {
        return isTelemedcine;
    }

    public String getTitle() {
        return title;
    }

    public String getVisitMessage() {
        return visitMessage;
    }

    public String getVisitType() {
        return visitType;
    }

    public String getVisitTypeId() {
        return visitTypeId;
    }

    public boolean isBundledAppointment() {
        return isBundledAppointment;
    }

    public boolean isHideProviderSelection() {
        return hideProviderSelection;
    }

    public boolean isMultilocationAllowed() {
        return multiLocationAllowed;
    }

    public boolean isPanelAppointment() {
        return isPanelAppointment;
    }

    /**
     * Sets only the flag. It does not parse or clear multiAppointmentData, so a caller that turns
     * panel mode on must also supply the components through setMultiAppointmentData.
     */
    public void setIsPanelAppointment(boolean toSet) {
        isPanelAppointment = toSet;
    }

    /**
     * Overrides the value read from mobileScheduleIndex; getMobileScheduleIndex returns whatever
     * was set last.
     */
    public void setMobileScheduleIndex(String s) {
        mobileScheduleIndex = s;
    }

    public void setMultiLocationAllowed(boolean toSet) {
        multiLocationAllowed = toSet;
    }
}
