/*
 * Reacts to the biometric settings switch. Turning it on saves the preference and shows a dialog
 * whose only button logs the user out; turning it off saves the preference and clears stored
 * biometrics. The activity given to the constructor supplies the dialog's context, its strings and
 * the logout, and also yields the authenticator used for clearing.
 */
package org.lanvedor.myhealth.settingsviews.listeners;

import android.view.View;
import android.widget.CompoundButton;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.utilities.Storage;

import java.util.ArrayList;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.settingsviews.BiometricSettingsView;
import org.lanvedor.myhealth.utilities.BiometricAuthenticator;

public class BiometricSettingsListener implements BiometricSettingsView.BiometricSettingsSwitchCheckedChangeListener {
    private TitledMyChartActivity mTitledMyChartActivity;
    BiometricAuthenticator mBiometricAuthenticator;

    public BiometricSettingsListener(TitledMyChartActivity titledMyChartActivity) {
        mTitledMyChartActivity = titledMyChartActivity;
        mBiometricAuthenticator = BiometricAuthenticator.getBiometricAuthenticator(titledMyChartActivity);
    }

    @Override
    public void onBiometricSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The preference is saved before the dialog appears, so it stays on whether or not the
            // user presses the dialog's button.
            Storage.setUserSettingBoolean("preference_use_biometric", true);
            showEnableBiometricDialog();
        } else {
            Storage.setUserSettingBoolean("preference_use_biometric", false);
            // Switching off both saves false and clears stored biometric data through the
            // authenticator fetched at construction.
            mBiometricAuthenticator.clearBiometrics();
        }

    }

    private void showEnableBiometricDialog() {
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(mTitledMyChartActivity)
                .setTitle(mTitledMyChartActivity.getResources().getString(R.string.settings_biometric_dialog_title))
                .setMessage(mTitledMyChartActivity.getResources().getString(R.string.settings_biometric_dialog_message))
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        MessageDlgButtonDescriptor okButton = new MessageDlgButtonDescriptor();
        okButton.title = mTitledMyChartActivity.getResources().getString(R.string.settings_fingerprint_dialog_button);
        okButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        okButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's one button ends the session through the activity's doLogout.
                mTitledMyChartActivity.doLogout(false);
            }
        };

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(okButton);

        // Show the alert dialog
        PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(mTitledMyChartActivity, dialog, buttons);
        // The adapter turns the one-item button list into the dialog's button rows before the
        // dialog is displayed.
        dialog.getButtonListView().setAdapter(popupButtonListAdapter);
        mTitledMyChartActivity.displayPopupMessage(dialog, false);
    }
}
