/*
 * Single static factory for the argument-free action from the pain goal screen to the pain scale
 * info screen, identified only by its action id.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

public class PainGoalFragmentDirections {
  private PainGoalFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionPainGoalFragmentToPainScaleInfoFragment() {
    return new ActionOnlyNavDirections(R.id.action_painGoalFragment_to_painScaleInfoFragment);
  }
}
