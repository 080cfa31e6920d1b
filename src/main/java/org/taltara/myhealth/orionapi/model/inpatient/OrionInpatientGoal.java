/*
 * Base model for one inpatient goal, filled from its JSON object in init(): the text fields,
 * completion flag, current and target levels, update time and three nested OrionInpatientGoalInfo
 * sections are read once and then returned by plain getters. The mobility and pain goal subclasses
 * call this init() first and then read their own fields. The goal type is kept as a lowercased
 * string and is turned into the GoalType enum only when getGoalType() is called.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * Base class to store an inpatient goal.
 */
public class OrionInpatientGoal extends OrionModelExtended {

    public enum GoalType {
        Mobility,
        Pain,
        Unknown
    }

    String     goalType;
    String     goalTitle;
    String     goalDescription;
    String     currentLevelName;
    boolean    isCompleted;

    int        currentLevel;
    int        targetLevel;

    String           updatedTime;

    // Info
    OrionInpatientGoalInfo info;

    // What to expect
    OrionInpatientGoalInfo expect;

    // Education
    OrionInpatientGoalInfo education;

    @Override
    protected void init() {

        // Lowercasing here lets getGoalType() match values such as 'Mobility' or 'PAIN' against
        // its lowercase cases.
        goalType            = ((String)  getValue("goalType", String.class)).toLowerCase();
        goalTitle           = ((String)  getValue("goalTitle", String.class));
        goalDescription     = ((String)  getValue("goalDescription", String.class));
        currentLevelName    = ((String)  getValue("currentLevelName", String.class));
        isCompleted         = ((Boolean) getValue("isCompleted", Boolean.class));

        // Missing or null levels are stored as -1
        if(getJSONObject().has("currentLevel") && !getJSONObject().isNull("currentLevel")) {
            currentLevel    = (int)getValue("currentLevel");
        } else {
            currentLevel = -1;
        }

        if(getJSONObject().has("targetLevel") && !getJSONObject().isNull("targetLevel")) {
            targetLevel     = (int) getValue("targetLevel");
        } else {
            targetLevel     = -1;
        }

        // The update time comes from the 'whenUpdated' key, not from a key named after the field.
        updatedTime         = ((String)  getValue("whenUpdated", String.class));

        info                = getOrionModel(OrionInpatientGoalInfo.class, "info");
        expect              = getOrionModel(OrionInpatientGoalInfo.class, "expect");
        education           = getOrionModel(OrionInpatientGoalInfo.class, "education");
    }

    public GoalType getGoalType() {
        // Any type other than mobility or pain, after lowercasing, gives Unknown; for example
        // 'Mobility' was stored as 'mobility' and returns Mobility.
        switch (goalType) {
            case "mobility":
                return GoalType.Mobility;
            case "pain":
                return  GoalType.Pain;
            default:
                return GoalType.Unknown;

        }
    }

    /**
     * Returns -1 when the JSON had no currentLevel or it was null; targetLevel follows the same
     * rule.
     */
    public int getCurrentLevel() { return currentLevel; }

    public String getCurrentLevelName() { return currentLevelName; }

    public String getDescription() { return goalDescription; }

    public OrionInpatientGoalInfo getEducation() { return education; }

    public OrionInpatientGoalInfo getExpect() { return expect; }

    public OrionInpatientGoalInfo getInfo() { return info; }

    public int getTargetLevel() { return targetLevel; }

    public String getTitle() { return goalTitle; }

    public String getUpdatedTime() { return updatedTime; }

    public boolean isCompleted() { return isCompleted; }

}
