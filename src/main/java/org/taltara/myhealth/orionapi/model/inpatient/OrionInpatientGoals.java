/*
 * Picks the mobility and pain goals out of the 'goals' JSON array and wraps each in its typed
 * model, which getMobilityGoal() and getPainGoal() then return. The 'goalType' string of each
 * entry is classified through InpatientGoalType.GoalType.fromString, and entries of other types
 * are skipped.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.model.OrionModel;

/**
 *  Container for the various goal types of an Orion inpatient.
 */
public class OrionInpatientGoals extends OrionModel {

    OrionInpatientMobilityGoal  mobilityGoal;
    OrionInpatientPainGoal      painGoal;

    @Override
    protected void init() {

        // A JSONException, such as an entry that is not an object or has no 'goalType', ends the
        // loop; goals assigned before it are kept.
        try {
            JSONArray goals = (JSONArray) getValue("goals");
            JSONObject goal;

            // If the array holds two goals of the same type, the later one replaces the earlier,
            // so each getter gives at most one goal and null when none matched.
            for(int i = 0; i < goals.length(); i++) {

                goal = goals.getJSONObject(i);

                String goalType = goal.getString("goalType");

                if (InpatientGoalType.GoalType.fromString(goalType) == InpatientGoalType.GoalType.Mobility) {
                    mobilityGoal = new OrionInpatientMobilityGoal();
                    mobilityGoal.setJSONObject(goal);
                } else if (InpatientGoalType.GoalType.fromString(goalType) == InpatientGoalType.GoalType.Pain) {
                    painGoal = new OrionInpatientPainGoal();
                    painGoal.setJSONObject(goal);
                }

            }
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public OrionInpatientMobilityGoal getMobilityGoal() { return mobilityGoal; }

    public OrionInpatientPainGoal getPainGoal() { return painGoal; }
}
