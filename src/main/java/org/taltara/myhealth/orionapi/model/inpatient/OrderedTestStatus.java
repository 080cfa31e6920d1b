/*
 * Converts an ordered test's status text into TestStatus. fromString walks the constants in order
 * and returns the first whose text matches ignoring case, so "collected" gives COLLECTED. Null or
 * unlisted text returns UNKNOWN.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

public class OrderedTestStatus {
    public enum TestStatus {
        UNKNOWN("unknown"),
        ACTIVE("Active"),
        COLLECTED("Collected"),
        COMPLETED("Completed"),
        RELEASED("Released");

        private String status;

        TestStatus(String t) {
            status = t;
        }

        public static TestStatus fromString(String status) {
            for (TestStatus b : TestStatus.values()) {
                if (b.status.equalsIgnoreCase(status)) {
                    return b;
                }
            }
            return TestStatus.UNKNOWN;
        }
    }
}
