/*
 * Maps a goal type string to GoalType by case-insensitive comparison with each constant's text, so
 * "pain" gives Pain. Null or any unlisted text, such as "Diet", falls back to Unknown.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

public class InpatientGoalType {
    public enum GoalType {
        Mobility("Mobility"),
        Pain("Pain"),
        Unknown("Unknown");

        private String type;

        GoalType(String t) {
            type = t;
        }

        public static GoalType fromString(String type) {
            for (GoalType b : GoalType.values()) {
                if (b.type.equalsIgnoreCase(type)) {
                    return b;
                }
            }
            return GoalType.Unknown;
        }
    }
}
