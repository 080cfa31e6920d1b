/*
 * Groups the enums that turn patient education text into constants. Each enum stores one text per
 * constant, but the lookups work differently. Point responses switch on fixed words that differ
 * from the stored texts. Source types and statuses compare the input with the stored text,
 * ignoring case. Point statuses switch on exact codes.
 */
package org.taltara.myhealth.orionapi.model.patienteducation;

import android.text.TextUtils;

public class PatientEducationEnums {

    public enum PatientEducationPointResponse {
        NOT_ACCEPTED("NotAccepted"),
        ACCEPTED("Accepted"),
        UNKNOWN("Unknown");

        String pointResponse;

        PatientEducationPointResponse(String pointResponse) {
            this.pointResponse = pointResponse;
        }

        public static PatientEducationPointResponse fromString(String response) {
            // This check comes first because switching on a null String throws a
            // NullPointerException.
            if (response == null) {
                return UNKNOWN;
            }

            // The match is exact and case-sensitive: "Acceptance" gives ACCEPTED, but "acceptance"
            // or "Accepted" gives UNKNOWN.
            switch (response) {
                case "Acceptance":
                    return ACCEPTED;
                case "Nonacceptance":
                    return NOT_ACCEPTED;
                default:
                    return UNKNOWN;

            }
        }
    }

    /**
     * Pairs each response choice with a fixed code string, kept in the public responseCode field.
     */
    public enum PatientEducationPointResponseCode {
        UNDERSTOOD("2"),
        NOT_UNDERSTOOD("4"),
        NONE("6");

        public String responseCode;

        PatientEducationPointResponseCode(String responseCode) {
            this.responseCode = responseCode;
        }
    }

    public enum PatientEducationPointSourceType {
        VIDEO_STREAM ("Video Stream"),
        WEBPAGE("Webpage"),
        DESCRIPTION("Description"),
        UNKNOWN("Unknown");

        String sourceType;

        PatientEducationPointSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public static PatientEducationPointSourceType fromString(String sourceType) {
            // Null or empty input counts as DESCRIPTION rather than UNKNOWN.
            if(TextUtils.isEmpty(sourceType)) {
                return PatientEducationPointSourceType.DESCRIPTION;
            }
            // Tests the constants in declaration order, matching the stored text ignoring case, so
            // "video stream" gives VIDEO_STREAM. The text "Unknown" matches UNKNOWN itself, and
            // any other text falls through to UNKNOWN after the loop.
            for(PatientEducationPointSourceType sourceTypeEnum : PatientEducationPointSourceType.values()) {
                if(sourceTypeEnum.sourceType.equalsIgnoreCase(sourceType)) {
                    return sourceTypeEnum;
                }
            }
            return PatientEducationPointSourceType.UNKNOWN;
        }
    }

    public enum PatientEducationPointStatus {
        NOT_ANSWERED("NotAnswered"),
        ANSWERED("Answered"),
        UNKNOWN("Unknown");

        String pointStatus;

        PatientEducationPointStatus(String pointStatus) {
            this.pointStatus = pointStatus;
        }

        public static PatientEducationPointStatus fromString(String pointStatus) {
            // pointStatus must not be null, because switching on a null String throws a
            // NullPointerException.
            switch (pointStatus) {
                // The whole string must match exactly: "1-Active" gives NOT_ANSWERED, while
                // "1-active" gives UNKNOWN.
                case "1-Active":
                    return NOT_ANSWERED;
                case "3-Done":
                    return ANSWERED;
                default:
                    return UNKNOWN;

            }
        }
    }

    public enum PatientEducationStatus {
        UNKNOWN("unknown"),
        NOT_STARTED("not-started"),
        IN_PROGRESS("in-progress"),
        COMPLETE("complete");

        private String status;

        PatientEducationStatus(String status) {
            this.status = status;
        }

        public static PatientEducationStatus fromString(String status) {
            // Compares each constant's text ignoring case, in declaration order. A null status
            // matches none, because equalsIgnoreCase returns false for null, and so it yields
            // UNKNOWN.
            for (PatientEducationStatus statusEnum : PatientEducationStatus.values()) {
                if (statusEnum.status.equalsIgnoreCase(status)) {
                    return statusEnum;
                }
            }
            return PatientEducationStatus.UNKNOWN;
        }
    }
}
