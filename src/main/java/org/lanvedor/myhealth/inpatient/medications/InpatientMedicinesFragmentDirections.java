/*
 * Builds the navigation action from the medications list to the medication details screen,
 * carrying a medication id and name. Values are kept in a map under the keys "MedicationId" and
 * "MedicationName" and copied into a Bundle when navigation asks for arguments. equals and
 * hashCode compare the action id and both values, so two actions with the same data count as
 * equal.
 */
package org.lanvedor.myhealth.inpatient.medications;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class InpatientMedicinesFragmentDirections {
  /**
   * Private so the class serves only as a holder for the static factory method.
   */
  private InpatientMedicinesFragmentDirections() {
  }

  public static ActionInpatientMedicinesFragmentToMedicineDetailsFragment actionInpatientMedicinesFragmentToMedicineDetailsFragment(
      String MedicationId, String MedicationName) {
    return new ActionInpatientMedicinesFragmentToMedicineDetailsFragment(MedicationId, MedicationName);
  }

  public static class ActionInpatientMedicinesFragmentToMedicineDetailsFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Both keys are always stored, even when a value is null, so getArguments always writes both
     * entries.
     */
    private ActionInpatientMedicinesFragmentToMedicineDetailsFragment(String MedicationId,
        String MedicationName) {
      arguments.put("MedicationId", MedicationId);
      arguments.put("MedicationName", MedicationName);
    }

    /**
     * Overwrites the stored id and returns this so calls can be chained.
     */
    public ActionInpatientMedicinesFragmentToMedicineDetailsFragment setMedicationId(
        String MedicationId) {
      arguments.put("MedicationId", MedicationId);
      return this;
    }

    public ActionInpatientMedicinesFragmentToMedicineDetailsFragment setMedicationName(
        String MedicationName) {
      arguments.put("MedicationName", MedicationName);
      return this;
    }

    @Override
    public Bundle getArguments() {
      // A new Bundle on each call; changes to it do not flow back into the map.
      Bundle __outValue = new Bundle();
      if (arguments.containsKey("MedicationId")) {
        String MedicationId = (String) arguments.get("MedicationId");
        __outValue.putString("MedicationId", MedicationId);
      }
      if (arguments.containsKey("MedicationName")) {
        String MedicationName = (String) arguments.get("MedicationName");
        __outValue.putString("MedicationName", MedicationName);
      }
      return __outValue;
    }

    @Override
    public int getActionId() {
      return R.id.action_inpatientMedicinesFragment_to_medicineDetailsFragment;
    }

    public String getMedicationId() {
      return (String) arguments.get("MedicationId");
    }

    public String getMedicationName() {
      return (String) arguments.get("MedicationName");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionInpatientMedicinesFragmentToMedicineDetailsFragment that = (ActionInpatientMedicinesFragmentToMedicineDetailsFragment) object;
      // Since the constructor always stores both keys, these presence checks always agree here and
      // the value comparisons decide.
      if (arguments.containsKey("MedicationId") != that.arguments.containsKey("MedicationId")) {
        return false;
      }
      if (getMedicationId() != null ? !getMedicationId().equals(that.getMedicationId()) : that.getMedicationId() != null) {
        return false;
      }
      if (arguments.containsKey("MedicationName") != that.arguments.containsKey("MedicationName")) {
        return false;
      }
      if (getMedicationName() != null ? !getMedicationName().equals(that.getMedicationName()) : that.getMedicationName() != null) {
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
      // Uses the same fields as equals, with null counting as 0, so equal actions always give
      // equal hashes.
      result = 31 * result + (getMedicationId() != null ? getMedicationId().hashCode() : 0);
      result = 31 * result + (getMedicationName() != null ? getMedicationName().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionInpatientMedicinesFragmentToMedicineDetailsFragment(actionId=" + getActionId() + "){"
          + "MedicationId=" + getMedicationId()
          + ", MedicationName=" + getMedicationName()
          + "}";
    }
  }
}
