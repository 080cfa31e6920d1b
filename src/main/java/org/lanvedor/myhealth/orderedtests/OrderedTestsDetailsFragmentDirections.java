/*
 * Builds the navigation action from the ordered-test details screen to the appointments graph,
 * carrying one required CSN string. The static factory rejects a null CSN through the action's
 * constructor. The action then reports a fixed action id and packs CSN into a fresh Bundle on each
 * getArguments call. Equality and hashing combine the CSN with that action id.
 */
package org.lanvedor.myhealth.orderedtests;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class OrderedTestsDetailsFragmentDirections {
  /**
   * Not instantiable; the class only holds the static factory.
   */
  private OrderedTestsDetailsFragmentDirections() {
  }

  @NonNull
  public static ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph actionOrderedTestsDetailsFragmentToAppointmentsNavGraph(
      @NonNull String CSN) {
    return new ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph(CSN);
  }

  public static class ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph implements NavDirections {
    /**
     * Single-entry map keyed by argument name; setCSN replaces the value in place, so the same
     * action object can be pointed at another CSN.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph(@NonNull String CSN) {
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("CSN", CSN);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph setCSN(@NonNull String CSN) {
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("CSN", CSN);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on each call, so changes to a returned Bundle do not alter the
      // action's own argument.
      Bundle __result = new Bundle();
      if (arguments.containsKey("CSN")) {
        String CSN = (String) arguments.get("CSN");
        __result.putString("CSN", CSN);
      }
      return __result;
    }

    @NonNull
    public String getCSN() {
      return (String) arguments.get("CSN");
    }

    @Override
    public int getActionId() {
      return R.id.action_orderedTestsDetailsFragment_to_appointments_nav_graph;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph that = (ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph) object;
      if (arguments.containsKey("CSN") != that.arguments.containsKey("CSN")) {
        return false;
      }
      if (getCSN() != null ? !getCSN().equals(that.getCSN()) : that.getCSN() != null) {
        return false;
      }
      // Compared even though every instance of this class returns the same id.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getCSN() != null ? getCSN().hashCode() : 0);
      // The action id joins the hash, matching equals: with a CSN hash of h the result is
      // 31*(31+h)+id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph(actionId=" + getActionId() + "){"
          + "CSN=" + getCSN()
          + "}";
    }
  }
}
