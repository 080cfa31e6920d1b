/*
 * Describes the navigation action from the topics fragment to the point fragment, carrying the
 * tapped topic's position. The fragment gets an action object from the static factory and passes
 * it to the NavController, which reads the action id and the argument bundle from it.
 */
package org.lanvedor.myhealth.patienteducation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class PatientEducationTopicsFragmentDirections {
  private PatientEducationTopicsFragmentDirections() {
  }

  @NonNull
  public static ActionPatientEducationTopicsFragmentToPatientEducationPointFragment actionPatientEducationTopicsFragmentToPatientEducationPointFragment(
      int position) {
    return new ActionPatientEducationTopicsFragmentToPatientEducationPointFragment(position);
  }

  public static class ActionPatientEducationTopicsFragmentToPatientEducationPointFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionPatientEducationTopicsFragmentToPatientEducationPointFragment(int position) {
      // position is always set here, so getPosition and getArguments find it on every instance.
      this.arguments.put("position", position);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionPatientEducationTopicsFragmentToPatientEducationPointFragment setPosition(
        int position) {
      this.arguments.put("position", position);
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // Packs position as an int under the key "position", the name the receiving arguments are
      // read by.
      Bundle __result = new Bundle();
      if (arguments.containsKey("position")) {
        int position = (int) arguments.get("position");
        __result.putInt("position", position);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Identifies the navigation-graph action to follow; equals and hashCode compare it alongside
      // position.
      return R.id.action_patient_education_topics_fragment_to_patient_education_point_fragment;
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public int getPosition() {
      return (int) arguments.get("position");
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
      ActionPatientEducationTopicsFragmentToPatientEducationPointFragment that = (ActionPatientEducationTopicsFragmentToPatientEducationPointFragment) object;
      if (arguments.containsKey("position") != that.arguments.containsKey("position")) {
        return false;
      }
      // Position is compared first, then the action id, so actions with the same position but
      // different ids are unequal.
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
      // For position 4 the hash is 31 * (31 * 1 + 4) + action id, that is 1085 plus the action id.
      result = 31 * result + getPosition();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPatientEducationTopicsFragmentToPatientEducationPointFragment(actionId=" + getActionId() + "){"
          + "position=" + getPosition()
          + "}";
    }
  }
}
