/*
 * Represents one medication with its id, name, PRN flag, nested med details, education link and
 * list of reasons, all read from JSON in init(). The three route methods pass straight through to
 * the OrionInpatientMedInfo. getAllReasons() builds a short parenthesised text from the reason
 * titles, starting with a space so it can be appended to other text.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * Represents a single medication from the medication list.
 */

public class OrionInpatientMedication extends OrionModelExtended {

    private String   name;
    private String   id;
    private boolean  isPRN;

    private OrionInpatientMedInfo    medInfo;
    private OrionInpatientCategory[] reasons;
    private OrionInfoEducation       education;


    @Override
    protected void init() {

        isPRN = !(getJSONObject().isNull("isPRN")) && (boolean) getValue("isPRN");

        isPRN = ((Boolean) getValue("isPRN", Boolean.class));
        id = ((String) getValue("id", String.class));
        name = ((String) getValue("name", String.class));
        medInfo = getOrionModel(OrionInpatientMedInfo.class, "medInfo");
        education = getOrionModel(OrionInfoEducation.class, "education");
        reasons = getOrionModelArray(OrionInpatientCategory.class, "reasons");

    }

    // Returns true if the med has a reason
    public boolean hasReasons () {
        return reasons != null && reasons.length > 0 ? true : false;
    }

    /**
     * These three route methods delegate to medInfo and need it to be non-null.
     */
    public String getFriendlyRouteDisplayName() {
        return getMedInfo().getFriendlyRouteDisplayName();
    }

    public int getFriendlyRouteDrawableResourceId() {
        return getMedInfo().getFriendlyRouteDrawableResourceId();
    }

    public OrionInpatientMedInfo.FriendlyRoute getFriendlyRoute() {
        return getMedInfo().getFriendlyRoute();
    }

    // Get the reasons, concatenated into a readable suffix
    public String getAllReasons() {

        OrionInpatientCategory[] reasons = getReasons();

        // Null or empty reasons give the empty string, so the result can always be appended.
        if(reasons == null || reasons.length == 0) {
            return "";
        }

        String fullReason = "";

        // One reason with a title, for example 'Pain', gives ' (for Pain)'.
        if(reasons.length == 1 && !reasons[0].getTitle().equals("")) {
            return fullReason = " (for " + reasons[0].getTitle() + ")";
        } else if (reasons.length == 2) {

            // With two reasons 'Pain' and 'Nausea' the result is ' (for Pain and Nausea)'; an
            // empty second title closes the text after the first one as ' (for Pain)'.
            fullReason = !reasons[0].getTitle().equals("") ? " (for " + reasons[0].getTitle() : "";

            if(!reasons[1].getTitle().equals("")) {
                fullReason += " and " + reasons[1].getTitle() + ")";
            }   else  {
                fullReason += ")";
            }

            return fullReason;
        }

        // Three or more reasons, or a single reason with an empty title, reach this point:
        // non-empty titles are joined with commas and no 'for', so 'A', '', 'B' gives ' (A,B)'.
        List<String> r = new ArrayList<String>();

        for (OrionInpatientCategory reason : reasons) {

            if(!reason.getTitle().equals("")) {
                r.add(reason.getTitle());
            }
        }
        return fullReason = " (" + TextUtils.join(",", r) + ")";
    }

    public OrionInfoEducation getEducation() { return  education; }

    public String getId() {return id; }

    public OrionInpatientMedInfo getMedInfo() {return medInfo; }

    public String getName() {return name; }

    public OrionInpatientCategory[] getReasons() { return  reasons; }

    public boolean isPRN() { return isPRN; }
}
