/*
 * Static factories that wrap the landing screen's navigation action IDs as NavDirections with no
 * arguments, one for each destination opened from MessageLandingFragment's click handler.
 */
package epic.mychart.messages;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

public class MessageLandingFragmentDirections {
  /**
   * Private, so the class is used only through its static methods.
   */
  private MessageLandingFragmentDirections() {
  }

  public static NavDirections actionMessageLandingFragmentToAppointmentsNavGraph() {
    return new ActionOnlyNavDirections(R.id.action_messageLandingFragment_to_appointments_nav_graph);
  }

  public static NavDirections actionMessageLandingFragmentToMedicationsStandaloneFragment() {
    return new ActionOnlyNavDirections(R.id.action_messageLandingFragment_to_medicationsStandaloneFragment);
  }

  public static NavDirections actionMessageLandingFragmentToBillingWebViewFragment() {
    return new ActionOnlyNavDirections(R.id.action_messageLandingFragment_to_billingWebViewFragment);
  }
}
