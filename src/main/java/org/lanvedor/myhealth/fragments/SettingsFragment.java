/*
 * Lays out the settings screen and configures its permissions, biometric, secure-content and
 * two-factor views from stored user settings. The biometric row is set up from device capability
 * plus the saved preference. The two-factor row gets a working switch only when the global setting
 * is "OPTIONAL" outside a proxy context, and otherwise its switch is hidden.
 */
package org.lanvedor.myhealth.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.biometric.BiometricManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.settingsviews.BiometricSettingsView;
import org.lanvedor.myhealth.settingsviews.PermissionsSettingsView;
import org.lanvedor.myhealth.settingsviews.SecureWindowContentSettingsView;
import org.lanvedor.myhealth.settingsviews.TwoFactorAuthenticationSettingsView;
import org.lanvedor.myhealth.settingsviews.listeners.BiometricSettingsListener;
import org.lanvedor.myhealth.settingsviews.listeners.TwoFactorAuthSettingsListener;

public class SettingsFragment extends MyChartFragment {
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);
        PermissionsSettingsView permissionsSettingsView = view.findViewById(R.id.permissions_settings_view);
        permissionsSettingsView.setupLayout(true);

        BiometricSettingsView biometricSettingsView = view.findViewById(R.id.biometric_settings_view);
        // Counts as supported only when weak-class biometrics can authenticate right now, such as
        // hardware present and enrolled.
        boolean isBiometricSupported = BiometricManager.from(requireActivity()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
        biometricSettingsView.setupLayout(isBiometricSupported, Storage.getUserSettingBoolean("preference_use_biometric"), true);
        // Requires the host activity to be a TitledMyChartActivity; any other host throws
        // ClassCastException.
        biometricSettingsView.setListener(new BiometricSettingsListener((TitledMyChartActivity) requireActivity()));

        SecureWindowContentSettingsView secureWindowContentSettingsView = view.findViewById(R.id.secure_content_settings_view);
        secureWindowContentSettingsView.setupLayout(true);

        String hasGlobal2faSetting = Storage.getUserSettingString("preference_two_factor_auth_global_switch");

        // Expects a non-null stored value, since equals is called on it. The switch is offered
        // only for the exact "OPTIONAL" value while not acting in a proxy context.
        if (hasGlobal2faSetting.equals("OPTIONAL") && !WPUtil.inProxyContext()) {
            TwoFactorAuthenticationSettingsView twoFactorAuthenticationSettingsView = view.findViewById(R.id.two_factor_auth_settings_view);
            twoFactorAuthenticationSettingsView.setupLayout(this, true);
            twoFactorAuthenticationSettingsView.setListener(new TwoFactorAuthSettingsListener(SettingsFragment.this));
        } else {
            TwoFactorAuthenticationSettingsView twoFactorAuthenticationSettingsView = view.findViewById(R.id.two_factor_auth_settings_view);
            twoFactorAuthenticationSettingsView.hideSwitch();
        }
    }
}
