/*
 * Builds the navigation action from the ordered tests list to the details graph, carrying the
 * tapped test, the MRN string and the schedulable flag. Arguments live in an untyped HashMap
 * filled by the private constructor, which only the static factory calls, and by chainable
 * setters. getArguments copies them into a Bundle for the NavController, and equals and hashCode
 * cover all three arguments plus the action id.
 */
package org.lanvedor.myhealth.orderedtests;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.io.Serializable;
import java.util.HashMap;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public class OrderedTestsFragmentDirections {
  private OrderedTestsFragmentDirections() {
  }

  @NonNull
  public static ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph actionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph(
      @NonNull OrionOrderedLabTest orionOrderedLabTest, @NonNull String MRN,
      boolean appointmentSchedulable) {
    return new ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph(orionOrderedLabTest, MRN, appointmentSchedulable);
  }

  public static class ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph implements NavDirections {
    /**
     * Raw map from argument name to value; the boolean is stored boxed and unboxed again by its
     * getter.
     */
    private final HashMap arguments = new HashMap();

    private ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph(
        @NonNull OrionOrderedLabTest orionOrderedLabTest, @NonNull String MRN,
        boolean appointmentSchedulable) {
      if (orionOrderedLabTest == null) {
        throw new IllegalArgumentException("Argument \"orionOrderedLabTest\" is marked as non-null but was passed a null value.");
      }
      arguments.put("orionOrderedLabTest", orionOrderedLabTest);
      if (MRN == null) {
        throw new IllegalArgumentException("Argument \"MRN\" is marked as non-null but was passed a null value.");
      }
      arguments.put("MRN", MRN);
      arguments.put("appointmentSchedulable", appointmentSchedulable);
    }

    /**
     * Setters return this so calls can be chained before navigating.
     */
    @NonNull
    public ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph setOrionOrderedLabTest(
        @NonNull OrionOrderedLabTest orionOrderedLabTest) {
      if (orionOrderedLabTest == null) {
        throw new IllegalArgumentException("Argument \"orionOrderedLabTest\" is marked as non-null but was passed a null value.");
      }
      arguments.put("orionOrderedLabTest", orionOrderedLabTest);
      return this;
    }

    @NonNull
    public ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph setMRN(
        @NonNull String MRN) {
      if (MRN == null) {
        throw new IllegalArgumentException("Argument \"MRN\" is marked as non-null but was passed a null value.");
      }
      arguments.put("MRN", MRN);
      return this;
    }

    @NonNull
    public ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph setAppointmentSchedulable(
        boolean appointmentSchedulable) {
      arguments.put("appointmentSchedulable", appointmentSchedulable);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("orionOrderedLabTest")) {
        OrionOrderedLabTest orionOrderedLabTest = (OrionOrderedLabTest) arguments.get("orionOrderedLabTest");
        // Chooses Parcelable or Serializable from the declared class, not the instance, and a null
        // value also goes through putParcelable. If the class implements neither, building the
        // Bundle fails with UnsupportedOperationException.
        if (Parcelable.class.isAssignableFrom(OrionOrderedLabTest.class) || orionOrderedLabTest == null) {
          __result.putParcelable("orionOrderedLabTest", Parcelable.class.cast(orionOrderedLabTest));
        } else if (Serializable.class.isAssignableFrom(OrionOrderedLabTest.class)) {
          __result.putSerializable("orionOrderedLabTest", Serializable.class.cast(orionOrderedLabTest));
        } else {
          throw new UnsupportedOperationException(OrionOrderedLabTest.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("MRN")) {
        String MRN = (String) arguments.get("MRN");
        __result.putString("MRN", MRN);
      }
      if (arguments.containsKey("appointmentSchedulable")) {
        // The constructor and setter only ever store a primitive boolean under this key, so the
        // cast unboxes a real value.
        boolean appointmentSchedulable = (boolean) arguments.get("appointmentSchedulable");
        __result.putBoolean("appointmentSchedulable", appointmentSchedulable);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public OrionOrderedLabTest getOrionOrderedLabTest() {
      return (OrionOrderedLabTest) arguments.get("orionOrderedLabTest");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMRN() {
      return (String) arguments.get("MRN");
    }

    @SuppressWarnings("unchecked")
    public boolean getAppointmentSchedulable() {
      return (boolean) arguments.get("appointmentSchedulable");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      @SuppressWarnings("unchecked")
      ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph that = (ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph) object;
      // Key presence is compared first, then values with null-aware equals, so two actions match
      // only if they carry an equal test, MRN, flag and action id.
      if (arguments.containsKey("orionOrderedLabTest") != that.arguments.containsKey("orionOrderedLabTest")) {
        return false;
      }
      if (getOrionOrderedLabTest() != null ? !getOrionOrderedLabTest().equals(that.getOrionOrderedLabTest()) : that.getOrionOrderedLabTest() != null) {
        return false;
      }
      if (arguments.containsKey("MRN") != that.arguments.containsKey("MRN")) {
        return false;
      }
      if (getMRN() != null ? !getMRN().equals(that.getMRN()) : that.getMRN() != null) {
        return false;
      }
      if (arguments.containsKey("appointmentSchedulable") != that.arguments.containsKey("appointmentSchedulable")) {
        return false;
      }
      if (getAppointmentSchedulable() != that.getAppointmentSchedulable()) {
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
      // 31-multiplier mix over the same fields equals compares, so equal actions get equal hash
      // codes; a null contributes 0 and the flag contributes 1 or 0.
      result = 31 * result + (getOrionOrderedLabTest() != null ? getOrionOrderedLabTest().hashCode() : 0);
      result = 31 * result + (getMRN() != null ? getMRN().hashCode() : 0);
      result = 31 * result + (getAppointmentSchedulable() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph(actionId=" + getActionId() + "){"
          + "orionOrderedLabTest=" + getOrionOrderedLabTest()
          + ", MRN=" + getMRN()
          + ", appointmentSchedulable=" + getAppointmentSchedulable()
          + "}";
    }

    @Override
    public int getActionId() {
      // Id of the navigation action this object stands for, given to the NavController and also
      // part of equals and hashCode.
      return R.id.action_orderedTestsFragment_to_orderedTestsDetailsFragment_nav_graph;
    }
  }
}
