/*
 * Supplies the navigation action that leads from the procedures list to the patient education
 * graph, as an action-only direction with no arguments.
 */
package org.lanvedor.myhealth.procedures;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

public class ProceduresFragmentDirections {
  private ProceduresFragmentDirections() {
  }

  public static NavDirections actionProceduresFragmentToPatientEducationGraph() {
    return new ActionOnlyNavDirections(R.id.action_proceduresFragment_to_patient_education_graph);
  }
}
