/*
 * Supplies argument-free NavDirections for leaving the guest services screen, one for service
 * requests and one for general requests, each an ActionOnlyNavDirections that carries only its
 * navigation graph action id.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

public class GuestServicesFragmentDirections {
  private GuestServicesFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGuestServicesFragmentToServiceRequestsFragment() {
    return new ActionOnlyNavDirections(R.id.action_guestServicesFragment_to_serviceRequestsFragment);
  }

  @NonNull
  public static NavDirections actionGuestServicesFragmentToGeneralRequestsFragment() {
    return new ActionOnlyNavDirections(R.id.action_guestServicesFragment_to_generalRequestsFragment);
  }
}
