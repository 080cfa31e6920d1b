/*
 * Carries the discharge plan from the plan screen to the Learn More screen as a navigation action.
 * The static factory builds an action that holds the plan in an arguments map. NavController reads
 * getActionId to pick the destination and getArguments to build the Bundle the target fragment
 * receives. equals, hashCode and toString are all built from that one argument and the action id.
 */
package org.lanvedor.myhealth.inpatient.dischargeplan;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.io.Serializable;
import java.util.HashMap;

import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDischargePlan;

public class DischargePlanFragmentDirections {
  private DischargePlanFragmentDirections() {
  }

  public static ActionDischargePlanFragmentToDischargePlanLearnMoreFragment actionDischargePlanFragmentToDischargePlanLearnMoreFragment(
      @NonNull OrionInpatientDischargePlan orionDischargePlan) {
    return new ActionDischargePlanFragmentToDischargePlanLearnMoreFragment(orionDischargePlan);
  }

  @SuppressWarnings("unchecked")
  public static class ActionDischargePlanFragmentToDischargePlanLearnMoreFragment implements NavDirections {
    /**
     * Keyed by argument name; the constructor always puts the plan, so the key is present from
     * creation onward.
     */
    private final HashMap arguments = new HashMap();

    private ActionDischargePlanFragmentToDischargePlanLearnMoreFragment(
        @NonNull OrionInpatientDischargePlan orionDischargePlan) {
      // The @NonNull annotation does not stop a null at run time, so this check does it
      // explicitly; the setter repeats the same check.
      if (orionDischargePlan == null) {
        throw new IllegalArgumentException("Argument \"orionDischargePlan\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orionDischargePlan", orionDischargePlan);
    }

    @NonNull
    public ActionDischargePlanFragmentToDischargePlanLearnMoreFragment setOrionDischargePlan(
        @NonNull OrionInpatientDischargePlan orionDischargePlan) {
      if (orionDischargePlan == null) {
        throw new IllegalArgumentException("Argument \"orionDischargePlan\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orionDischargePlan", orionDischargePlan);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("orionDischargePlan")) {
        OrionInpatientDischargePlan orionDischargePlan = (OrionInpatientDischargePlan) arguments.get("orionDischargePlan");
        // The test is on the declared class, not the object: if OrionInpatientDischargePlan
        // implements Parcelable, the plan is always parcelled. Serializable is used only
        // otherwise, and a type that is neither makes this throw rather than drop the argument.
        if (Parcelable.class.isAssignableFrom(OrionInpatientDischargePlan.class) || orionDischargePlan == null) {
          __result.putParcelable("orionDischargePlan", Parcelable.class.cast(orionDischargePlan));
        } else if (Serializable.class.isAssignableFrom(OrionInpatientDischargePlan.class)) {
          __result.putSerializable("orionDischargePlan", Serializable.class.cast(orionDischargePlan));
        } else {
          throw new UnsupportedOperationException(OrionInpatientDischargePlan.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @NonNull
    public OrionInpatientDischargePlan getOrionDischargePlan() {
      // Returns the stored plan cast back to its type; it is never null, because the constructor
      // and the setter both reject null.
      return (OrionInpatientDischargePlan) arguments.get("orionDischargePlan");
    }

    @Override
    public int getActionId() {
      return R.id.action_dischargePlanFragment_to_dischargePlanLearnMoreFragment;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionDischargePlanFragmentToDischargePlanLearnMoreFragment that = (ActionDischargePlanFragmentToDischargePlanLearnMoreFragment) object;
      if (arguments.containsKey("orionDischargePlan") != that.arguments.containsKey("orionDischargePlan")) {
        return false;
      }
      // Plans are compared with their own equals, so two actions carrying equal plans are equal
      // even when the plans are distinct objects.
      if (getOrionDischargePlan() != null ? !getOrionDischargePlan().equals(that.getOrionDischargePlan()) : that.getOrionDischargePlan() != null) {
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
      // Standard 31-multiplier combination of the plan's hash and the action id, the same fields
      // that equals compares.
      result = 31 * result + (getOrionDischargePlan() != null ? getOrionDischargePlan().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionDischargePlanFragmentToDischargePlanLearnMoreFragment(actionId=" + getActionId() + "){"
          + "orionDischargePlan=" + getOrionDischargePlan()
          + "}";
    }
  }
}
