/*
 * Holds the review result of a bundle scheduling request: several flags, a disclaimer,
 * disclosures, comment rules and one review entry per component appointment. init reads each value
 * once with a fallback, and only isSuccessful can be changed afterwards, through setSuccessful.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionDisclosure;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPanelBundleSchedulingReview extends OrionModelExtended {
    private OrionPanelBundleComponentReviewInfo[] componentsReviewInfo;
    private String disclaimer;
    private OrionDisclosure[] disclosures;
    private Boolean hasQuestionnaire;
    private Boolean isCommentAllowed;
    private Boolean isCommentRequired;
    private Boolean isEcheckinAvailable;
    private Boolean isSuccessful;
    private Boolean isTelemedicine;
    private int maxCommentLength;

    @Override
    protected void init() {
        isSuccessful = getValue("isSuccessful", false);
        isTelemedicine = getValue("isTelemedicine", false);
        isEcheckinAvailable = getValue("isEcheckinAvailable", false);
        hasQuestionnaire = getValue("hasQuestionnaire", false);
        disclaimer = getValue("disclaimer", "");
        disclosures = getOrionModelArray(OrionDisclosure.class, "disclosures");
        isCommentRequired = getValue("isCommentRequired", false);
        // When the data gives no value, comments are allowed and their maximum length is 500,
        // while every other flag falls back to false.
        isCommentAllowed = getValue("isCommentAllowed", true);
        maxCommentLength = getValue("maxCommentLength", 500);
        // Component entries come from the "multiAppointmentInfo" key.
        componentsReviewInfo =
                getOrionModelArray(OrionPanelBundleComponentReviewInfo.class, "multiAppointmentInfo");
    }

    public Boolean getCommentAllowed() {
        return isCommentAllowed;
    }

    /**
     * Returns the "isCommentRequired" value despite the plural name.
     */
    public Boolean getCommentsRequired() {
        return isCommentRequired;
    }

    public OrionPanelBundleComponentReviewInfo[] getComponentsReviewInfo() {
        return componentsReviewInfo;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public OrionDisclosure[] getDisclosures() {
        return disclosures;
    }

    public Boolean getEcheckinAvailable() {
        return isEcheckinAvailable;
    }

    public Boolean getHasQuestionnaire() {
        return hasQuestionnaire;
    }

    public int getMaxCommentLength() {
        return maxCommentLength;
    }

    public Boolean getSuccessful() {
        return isSuccessful;
    }

    public Boolean getTelemedicine() {
        return isTelemedicine;
    }

    /**
     * Overwrites the parsed success flag; passing null makes getSuccessful return null.
     */
    public void setSuccessful(Boolean successful) {
        isSuccessful = successful;
    }
}
