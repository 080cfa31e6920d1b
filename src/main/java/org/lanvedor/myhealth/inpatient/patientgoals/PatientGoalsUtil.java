package org.lanvedor.myhealth.inpatient.patientgoals;

import epic.mychart.android.library.R;

/**
 * Utility class to access functions for Patient Goals.
 */
public class PatientGoalsUtil {
    /**
     * Returns the drawable resource id for the given icon string.
     * @param icon The string specifying which icon to return.
     * @return The drawable resource ID.
     */
    public static int getIconId(String icon) {
        // Matches exact, case-sensitive names only. Any other string falls back to ic_sit, and a
        // null icon throws NullPointerException from the string switch.
        switch (icon){
            case "calendar":
                return R.drawable.ic_g4grey;
            case "walk":
                return R.drawable.ic_walk;
            case "walkPath":
                return R.drawable.ic_move;
            case "turnover":
                return R.drawable.ic_inter;
            case "stretch":
                return R.drawable.ic_stretch;
            case "bed":
                return R.drawable.ic_bed;
            case "stand":
                return R.drawable.ic_stand;
            case "wheelchair":
                return R.drawable.ic_wheelchair;
            case "walkAssistance":
                return R.drawable.ic_asst;
            case "chair":
                return R.drawable.ic_chair;
            case "shower":
                return R.drawable.ic_showr;
            default:
                return R.drawable.ic_sit;
        }
    }
}
