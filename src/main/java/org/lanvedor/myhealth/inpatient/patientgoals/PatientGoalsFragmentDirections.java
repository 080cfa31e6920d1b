/*
 * Builds the navigation actions that lead away from the patient goals screen, one for each
 * destination: mobility goal, fall prevention agreement and pain goal. The two actions that take
 * arguments keep their values in a map keyed by argument name and copy them into a Bundle when
 * navigation asks for them. equals and hashCode compare the argument values and the action id, so
 * two actions built with the same values are equal. The pain action takes no arguments and is a
 * plain id-only direction.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class PatientGoalsFragmentDirections {
  /**
   * Private constructor, so the class offers only its static factory methods.
   */
  private PatientGoalsFragmentDirections() {
  }

  @NonNull
  public static ActionPatientGoalsFragmentToMobilityGoalFragment actionPatientGoalsFragmentToMobilityGoalFragment(
      boolean hasFallRisk) {
    // The only way to build this action, because its constructor is private; hasFallRisk is always
    // set at construction.
    return new ActionPatientGoalsFragmentToMobilityGoalFragment(hasFallRisk);
  }

  @NonNull
  public static ActionPatientGoalsFragmentToFallPreventionAgreementFragment actionPatientGoalsFragmentToFallPreventionAgreementFragment(
      boolean showAgreeButton, boolean hasFallRisk) {
    return new ActionPatientGoalsFragmentToFallPreventionAgreementFragment(showAgreeButton, hasFallRisk);
  }

  @NonNull
  public static NavDirections actionPatientGoalsFragmentToPainGoalFragment() {
    // Carries only the action id; getArguments on it holds no values.
    return new ActionOnlyNavDirections(R.id.action_patientGoalsFragment_to_painGoalFragment);
  }

  public static class ActionPatientGoalsFragmentToMobilityGoalFragment implements NavDirections {
    /**
     * Raw map from argument name to boxed value; the same names become the Bundle keys in
     * getArguments.
     */
    private final HashMap arguments = new HashMap();

    private ActionPatientGoalsFragmentToMobilityGoalFragment(boolean hasFallRisk) {
      this.arguments.put("hasFallRisk", hasFallRisk);
    }

    @NonNull
    public ActionPatientGoalsFragmentToMobilityGoalFragment setHasFallRisk(boolean hasFallRisk) {
      this.arguments.put("hasFallRisk", hasFallRisk);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The key is always present, because the constructor puts it, so the Bundle always holds
      // hasFallRisk.
      if (arguments.containsKey("hasFallRisk")) {
        boolean hasFallRisk = (boolean) arguments.get("hasFallRisk");
        __result.putBoolean("hasFallRisk", hasFallRisk);
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_patientGoalsFragment_to_mobilityGoalFragment;
    }

    @SuppressWarnings("unchecked")
    public boolean getHasFallRisk() {
      // Unboxes the stored Boolean; this cannot fail, because the constructor always stores a
      // value.
      return (boolean) arguments.get("hasFallRisk");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPatientGoalsFragmentToMobilityGoalFragment that = (ActionPatientGoalsFragmentToMobilityGoalFragment) object;
      // Checks that the key is present on both sides before comparing values, then compares the
      // action id.
      if (arguments.containsKey("hasFallRisk") != that.arguments.containsKey("hasFallRisk")) {
        return false;
      }
      if (getHasFallRisk() != that.getHasFallRisk()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Example: hasFallRisk true gives 31 * 1 + 1 = 32, then 32 * 31 + actionId = 992 + actionId.
      int result = 1;
      result = 31 * result + (getHasFallRisk() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Text shows the action id and the current argument value, for example
      // "...(actionId=N){hasFallRisk=true}".
      return "ActionPatientGoalsFragmentToMobilityGoalFragment(actionId=" + getActionId() + "){"
          + "hasFallRisk=" + getHasFallRisk()
          + "}";
    }
  }

  public static class ActionPatientGoalsFragmentToFallPreventionAgreementFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionPatientGoalsFragmentToFallPreventionAgreementFragment(boolean showAgreeButton,
        boolean hasFallRisk) {
      // Both arguments are stored at construction, so both getters and both Bundle entries always
      // have a value.
      this.arguments.put("showAgreeButton", showAgreeButton);
      this.arguments.put("hasFallRisk", hasFallRisk);
    }

    @NonNull
    public ActionPatientGoalsFragmentToFallPreventionAgreementFragment setShowAgreeButton(
        boolean showAgreeButton) {
      this.arguments.put("showAgreeButton", showAgreeButton);
      return this;
    }

    @NonNull
    public ActionPatientGoalsFragmentToFallPreventionAgreementFragment setHasFallRisk(
        boolean hasFallRisk) {
      this.arguments.put("hasFallRisk", hasFallRisk);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Each argument is copied under its own name; here both keys are always present.
      if (arguments.containsKey("showAgreeButton")) {
        boolean showAgreeButton = (boolean) arguments.get("showAgreeButton");
        __result.putBoolean("showAgreeButton", showAgreeButton);
      }
      if (arguments.containsKey("hasFallRisk")) {
        boolean hasFallRisk = (boolean) arguments.get("hasFallRisk");
        __result.putBoolean("hasFallRisk", hasFallRisk);
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_patientGoalsFragment_to_fallPreventionAgreementFragment;
    }

    @SuppressWarnings("unchecked")
    public boolean getShowAgreeButton() {
      return (boolean) arguments.get("showAgreeButton");
    }

    @SuppressWarnings("unchecked")
    public boolean getHasFallRisk() {
      return (boolean) arguments.get("hasFallRisk");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPatientGoalsFragmentToFallPreventionAgreementFragment that = (ActionPatientGoalsFragmentToFallPreventionAgreementFragment) object;
      // Each argument is compared for presence and then value, in the same order as the fields are
      // declared, and the action id is compared last.
      if (arguments.containsKey("showAgreeButton") != that.arguments.containsKey("showAgreeButton")) {
        return false;
      }
      if (getShowAgreeButton() != that.getShowAgreeButton()) {
        return false;
      }
      if (arguments.containsKey("hasFallRisk") != that.arguments.containsKey("hasFallRisk")) {
        return false;
      }
      if (getHasFallRisk() != that.getHasFallRisk()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: showAgreeButton true and hasFallRisk false give 32, then 32 * 31 + 0 = 992, then
      // 992 * 31 + actionId = 30752 + actionId.
      result = 31 * result + (getShowAgreeButton() ? 1 : 0);
      result = 31 * result + (getHasFallRisk() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Lists both arguments in order after the action id.
      return "ActionPatientGoalsFragmentToFallPreventionAgreementFragment(actionId=" + getActionId() + "){"
          + "showAgreeButton=" + getShowAgreeButton()
          + ", hasFallRisk=" + getHasFallRisk()
          + "}";
    }
  }
}
