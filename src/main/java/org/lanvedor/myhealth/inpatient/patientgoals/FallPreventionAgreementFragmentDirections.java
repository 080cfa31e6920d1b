/*
 * Describes the one navigation action from the fall prevention agreement to the mobility goal
 * screen. The static factory creates the action with its required hasFallRisk argument. When
 * navigate is called, the navigation controller reads the action's target through getActionId and
 * its arguments through getArguments.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class FallPreventionAgreementFragmentDirections {
  /**
   * Private, so the class serves only as a holder for the static factory.
   */
  private FallPreventionAgreementFragmentDirections() {
  }

  @NonNull
  public static ActionFallPreventionAgreementFragmentToMobilityGoalFragment actionFallPreventionAgreementFragmentToMobilityGoalFragment(
      boolean hasFallRisk) {
    return new ActionFallPreventionAgreementFragmentToMobilityGoalFragment(hasFallRisk);
  }

  public static class ActionFallPreventionAgreementFragmentToMobilityGoalFragment implements NavDirections {
    /**
     * hasFallRisk is kept boxed in a raw map, which lets getArguments test whether it is present
     * before writing it.
     */
    private final HashMap arguments = new HashMap();

    private ActionFallPreventionAgreementFragmentToMobilityGoalFragment(boolean hasFallRisk) {
      this.arguments.put("hasFallRisk", hasFallRisk);
    }

    @NonNull
    public ActionFallPreventionAgreementFragmentToMobilityGoalFragment setHasFallRisk(
        boolean hasFallRisk) {
      // Overwrites the value given at creation and returns this, so calls can be chained.
      this.arguments.put("hasFallRisk", hasFallRisk);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on each call, so changing the returned bundle does not change this
      // action.
      Bundle __result = new Bundle();
      if (arguments.containsKey("hasFallRisk")) {
        boolean hasFallRisk = (boolean) arguments.get("hasFallRisk");
        __result.putBoolean("hasFallRisk", hasFallRisk);
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_fallPreventionAgreementFragment_to_mobilityGoalFragment;
    }

    @SuppressWarnings("unchecked")
    public boolean getHasFallRisk() {
      return (boolean) arguments.get("hasFallRisk");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionFallPreventionAgreementFragmentToMobilityGoalFragment that = (ActionFallPreventionAgreementFragmentToMobilityGoalFragment) object;
      if (arguments.containsKey("hasFallRisk") != that.arguments.containsKey("hasFallRisk")) {
        return false;
      }
      if (getHasFallRisk() != that.getHasFallRisk()) {
        return false;
      }
      // The action id is part of equality, as it is of hashCode below.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: when hasFallRisk is true, 31*1+1 = 32 and the result is 31*32 plus the action id,
      // that is 992 plus the id; when it is false, the result is 961 plus the id.
      result = 31 * result + (getHasFallRisk() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionFallPreventionAgreementFragmentToMobilityGoalFragment(actionId=" + getActionId() + "){"
          + "hasFallRisk=" + getHasFallRisk()
          + "}";
    }
  }
}
