/*
 * Handles the two-factor switch: turning it on launches the enrollment screen, and turning it off
 * asks for confirmation before clearing the stored flag and asking the server to disable
 * two-factor authentication. Afterwards the switch is brought back in line with the stored flag
 * through silentlySetChecked, when enrollment returns or when the dialog closes, so it shows the
 * saved state rather than just the tap. The switch is captured on each toggle and shared with
 * those later callbacks.
 */
package org.lanvedor.myhealth.settingsviews.listeners;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Storage;

import java.util.ArrayList;

import org.lanvedor.myhealth.fragments.SettingsFragment;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.settingsviews.TwoFactorAuthSwitch;
import org.lanvedor.myhealth.settingsviews.TwoFactorAuthenticationSettingsView;
import org.lanvedor.myhealth.twofactorauth.TwoFactorAuthEnrollmentActivity;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

public class TwoFactorAuthSettingsListener implements TwoFactorAuthenticationSettingsView.TwoFactorAuthSettingsSwitchCheckedChangeListener {

    private SettingsFragment mSettingsFragment;
    private Context mContext;
    private final ActivityResultLauncher<Intent> mTwoFactorAuthEnrollmentActivityResultLauncher;
    private TwoFactorAuthSwitch mTwoFactorAuthSwitch;


    public TwoFactorAuthSettingsListener(SettingsFragment settingsFragment){
        this.mSettingsFragment = settingsFragment;
        // requireContext throws if the fragment is not attached, so this listener must be built
        // after attachment.
        this.mContext = settingsFragment.requireContext();

        // registerForActivityResult must be called before the fragment is started, so this
        // listener has to be created during the fragment's setup and not inside a click handler.
        this.mTwoFactorAuthEnrollmentActivityResultLauncher = mSettingsFragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Whatever the result code, the switch is set from the stored flag, so if
                        // enrollment left it false the switch goes back off. mTwoFactorAuthSwitch
                        // is assigned before the launch, so it is not null here.
                        mTwoFactorAuthSwitch.silentlySetChecked(Storage.getUserSettingBoolean("preference_two_factor_auth_enabled", false));
                    }
                }
        );
    }

    @Override
    public void onTwoFactorAuthSwitchCheckedChange(TwoFactorAuthSwitch buttonView, boolean isChecked) {
        // Kept for the enrollment result and the dialog's dismiss handler, which both reset this
        // switch.
        this.mTwoFactorAuthSwitch = buttonView;

        if(isChecked) {
            Intent twoFactorAuthEnrollmentActivityIntent = new Intent(mContext, TwoFactorAuthEnrollmentActivity.class);
            mTwoFactorAuthEnrollmentActivityResultLauncher.launch(twoFactorAuthEnrollmentActivityIntent);
        }else{
            showConfirmationDialog();
        }
    }

    private void showConfirmationDialog(){
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.generic_confirm))
                .setMessage(mContext.getString(R.string.two_factor_disenroll_confirmation_message))
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .applySpan(false)
                .setTitleImage(R.drawable.two_factor_auth_lock)
                .create();

        MessageDlgButtonDescriptor continueButton = new MessageDlgButtonDescriptor();
        continueButton.title = mContext.getString(R.string.two_factor_disenroll_confirmation_continue);
        continueButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        continueButton.listener = view -> {
            // Cleared before dismiss so the dismiss handler, which re-reads the flag, leaves the
            // switch off.
            Storage.setUserSettingBoolean("preference_two_factor_auth_enabled", false);
            dialog.dismiss();
            // Only a connection error restores the flag to true; this callback updates the stored
            // flag but not the switch.
            OrionApi.disableTwoFactorAuth(OrionApi.ticketId, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                    // If there was an error with the API call, switch 2FA settings back to 'on'.
                    if (orionAPIResult.getConnectionError() != null){
                        Storage.setUserSettingBoolean("preference_two_factor_auth_enabled", true);
                    }
                }
            });
        };

        MessageDlgButtonDescriptor cancelButton = new MessageDlgButtonDescriptor();
        cancelButton.title = mContext.getString(R.string.two_factor_disenroll_confirmation_cancel);
        cancelButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        cancelButton.listener = view -> {
            dialog.dismiss();
        };

        // Resyncs the switch on any dismissal: after Cancel the flag is still true, so the switch
        // goes back on, and after Continue it is false, so the switch stays off.
        dialog.setOnDismissListener(new SHCMessageDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                // If the 2FA setting hasn't been changed yet, switch back the 2FA slider to 'on'.
                mTwoFactorAuthSwitch.silentlySetChecked(Storage.getUserSettingBoolean("preference_two_factor_auth_enabled", false));
            }
        });

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(continueButton);
        buttons.add(cancelButton);

        // Show the alert dialog
        PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(mContext, dialog, buttons);
        dialog.getButtonListView().setAdapter(popupButtonListAdapter);
        // Shown against the settings fragment's view, while the builder and strings use the
        // context captured at construction.
        dialog.showWindow(mSettingsFragment.getView());
    }
}
