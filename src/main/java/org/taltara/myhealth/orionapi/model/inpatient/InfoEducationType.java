/*
 * Maps an education item's type string to an enum. fromString compares case-insensitively against
 * each constant's text, so "URL" and "url" both give URL, while null or unmatched text gives
 * UNKNOWN.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

public class InfoEducationType {
    public enum EducationType {
        UNKNOWN("unknown"),
        URL("url"),
        TEXT("text");

        private String type;

        EducationType(String t) {
            type = t;
        }

        public static EducationType fromString(String type) {
            for (EducationType b : EducationType.values()) {
                if (b.type.equalsIgnoreCase(type)) {
                    return b;
                }
            }
            return EducationType.UNKNOWN;
        }
    }
}
