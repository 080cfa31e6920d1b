/*
 * Builds the navigation action from the titles screen to the topics screen, carrying one int,
 * "position". The static factory creates the action, and setPosition can replace the value.
 * getArguments packs it into a Bundle, and getActionId names the action resource a NavController
 * navigates along. PatientEducationTitlesFragment creates this action in onItemClick.
 */
package org.lanvedor.myhealth.patienteducation;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class PatientEducationTitlesFragmentDirections {
  private PatientEducationTitlesFragmentDirections() {
  }

  @NonNull
  public static ActionPatientEducationTitlesFragmentToPatientEducationTopicsFragment actionPatientEducationTitlesFragmentToPatientEducationTopicsFragment(
      int position) {
    return new ActionPatientEducationTitlesFragmentToPatientEducationTopicsFragment(position);
  }

  public static class ActionPatientEducationTitlesFragmentToPatientEducationTopicsFragment implements NavDirections {
    /**
     * Always holds "position", because the only constructor puts it.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionPatientEducationTitlesFragmentToPatientEducationTopicsFragment(int position) {
      this.arguments.put("position", position);
    }

    @NonNull
    public ActionPatientEducationTitlesFragmentToPatientEducationTopicsFragment setPosition(
        int position) {
      this.arguments.put("position", position);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("position")) {
        int position = (int) arguments.get("position");
        // Stored as an int under "position", the key the receiving destination reads.
        __result.putInt("position", position);
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      // Every instance returns the same id, and equals and hashCode include it alongside the
      // position.
      return R.id.action_patient_education_titles_fragment_to_patient_education_topics_fragment;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public int getPosition() {
      return (int) arguments.get("position");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPatientEducationTitlesFragmentToPatientEducationTopicsFragment that = (ActionPatientEducationTitlesFragmentToPatientEducationTopicsFragment) object;
      if (arguments.containsKey("position") != that.arguments.containsKey("position")) {
        return false;
      }
      if (getPosition() != that.getPosition()) {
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
      // For example, position 2 gives 31 + 2 = 33, and the next line then yields 33 × 31 plus the
      // action id.
      result = 31 * result + getPosition();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPatientEducationTitlesFragmentToPatientEducationTopicsFragment(actionId=" + getActionId() + "){"
          + "position=" + getPosition()
          + "}";
    }
  }
}
