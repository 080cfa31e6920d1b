/*
 * Supplies navigation directions from the settings screen to the two-factor enrollment and details
 * screens. Each direction carries only an action id and no arguments.
 */
package org.lanvedor.myhealth.fragments;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

public class SettingsFragmentDirections {
    private SettingsFragmentDirections() {
    }

    public static NavDirections actionSettingsFragmentToTwoFactorAuthEnrollmentFragment() {
        return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_TwoFactorAuthEnrollmentFragment);
    }

    public static NavDirections actionSettingsFragmentToTwoFactorAuthDetailsFragment() {
        return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_TwoFactorAuthDetailsFragment);
    }
}
