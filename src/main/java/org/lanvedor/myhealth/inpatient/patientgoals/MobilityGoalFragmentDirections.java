/*
 * Static factories for the two navigation actions out of the mobility goal screen. The action to
 * the level screen carries no arguments and is a plain ActionOnlyNavDirections. The action to the
 * fall prevention agreement screen is a NavDirections class. It stores showAgreeButton and
 * hasFallRisk in a map and turns them into a Bundle through getArguments when navigation runs it.
 * hasFallRisk uses the same key name as in MobilityGoalFragmentArgs.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class MobilityGoalFragmentDirections {
  /**
   * The private constructor means this class is used only through its static factories.
   */
  private MobilityGoalFragmentDirections() {
  }

  @NonNull
  public static ActionMobilityGoalFragmentToFallPreventionAgreementFragment actionMobilityGoalFragmentToFallPreventionAgreementFragment(
      boolean showAgreeButton, boolean hasFallRisk) {
    return new ActionMobilityGoalFragmentToFallPreventionAgreementFragment(showAgreeButton, hasFallRisk);
  }

  @NonNull
  public static NavDirections actionMobilityGoalFragmentToMobilityLevelFragment() {
    // No arguments are carried. The destination comes entirely from the action id in the
    // navigation graph resources.
    return new ActionOnlyNavDirections(R.id.action_mobilityGoalFragment_to_mobilityLevelFragment);
  }

  public static class ActionMobilityGoalFragmentToFallPreventionAgreementFragment implements NavDirections {
    /**
     * The constructor fills both keys and nothing removes them, so the getters below always find a
     * value to unbox.
     */
    private final HashMap arguments = new HashMap();

    private ActionMobilityGoalFragmentToFallPreventionAgreementFragment(boolean showAgreeButton,
        boolean hasFallRisk) {
      this.arguments.put("showAgreeButton", showAgreeButton);
      this.arguments.put("hasFallRisk", hasFallRisk);
    }

    /**
     * Returns this so calls can be chained, for example factory(false,
     * true).setShowAgreeButton(true).
     */
    @NonNull
    public ActionMobilityGoalFragmentToFallPreventionAgreementFragment setShowAgreeButton(
        boolean showAgreeButton) {
      this.arguments.put("showAgreeButton", showAgreeButton);
      return this;
    }

    @NonNull
    public ActionMobilityGoalFragmentToFallPreventionAgreementFragment setHasFallRisk(
        boolean hasFallRisk) {
      this.arguments.put("hasFallRisk", hasFallRisk);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a fresh Bundle on each call and copies each key only if present, which here holds
      // for both keys.
      Bundle __result = new Bundle();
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
    public int getActionId() {
      // Fixed id of the navigation graph action that leads to the agreement destination.
      return R.id.action_mobilityGoalFragment_to_fallPreventionAgreementFragment;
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
      ActionMobilityGoalFragmentToFallPreventionAgreementFragment that = (ActionMobilityGoalFragmentToFallPreventionAgreementFragment) object;
      // For each flag, compares presence first and then the value, then finally the action id.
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
      // Worked example: with showAgreeButton true and hasFallRisk false, the result goes 1 → 32 →
      // 992, then 992 × 31 plus the action id.
      result = 31 * result + (getShowAgreeButton() ? 1 : 0);
      result = 31 * result + (getHasFallRisk() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMobilityGoalFragmentToFallPreventionAgreementFragment(actionId=" + getActionId() + "){"
          + "showAgreeButton=" + getShowAgreeButton()
          + ", hasFallRisk=" + getHasFallRisk()
          + "}";
    }
  }
}
