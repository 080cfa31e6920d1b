/*
 * Maps a care team membership status string to past, current, future or UNKNOWN. fromString
 * matches case-insensitively, so "Current" gives CURRENT, while null or unlisted text gives
 * UNKNOWN.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

public class OrionInpatientCareTeamMembershipStatus {
    public enum InpatientCareTeamMembershipStatus {
        UNKNOWN("unknown"),
        PAST("past"),
        CURRENT("current"),
        FUTURE("future");

        private String status;

        InpatientCareTeamMembershipStatus(String t) {
            status = t;
        }

        public static InpatientCareTeamMembershipStatus fromString(String status) {
            for (InpatientCareTeamMembershipStatus b : InpatientCareTeamMembershipStatus.values()) {
                if (b.status.equalsIgnoreCase(status)) {
                    return b;
                }
            }
            return InpatientCareTeamMembershipStatus.UNKNOWN;
        }
    }
}
