/*
 * Routes the cancel and reschedule buttons of one appointment's description view either to a
 * two-button confirmation popup or to a sorry message. Each click handler first tests the
 * appointment's permissions. When the action is allowed, it builds an SHCMessageDialog whose
 * buttons come from descriptors passed through a PopupButtonListAdapter, and only the primary
 * button calls back into the FutureAppointmentFragment to move on. When the action is refused, the
 * handler shows a fixed text, or, if the provider has a phone, text composed by getErrorMessage
 * together with that number, through the hosting MyChartActivity.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;

import org.lanvedor.myhealth.futureappointmentviews.SHCVisitDescriptionView;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Implementation class for SHCVisitDescriptionView.DescriptionViewButtonsClickedListener
 * 1. Handle the button clicks for appointment cancellation and appointment rescheduling
 */
public class DescriptionViewListener implements SHCVisitDescriptionView.DescriptionViewButtonsClickedListener{
    /**
     * Host fragment that supplies resources, context, the activity that shows popups, and the
     * navigation targets of the primary buttons.
     */
    private FutureAppointmentFragment mFutureAppointmentFragment;
    /**
     * Appointment whose permissions and provider phone decide most branches here.
     */
    private Appointment mAppointment;

    /**
     * Stores both references without checking them; later requireContext and requireActivity calls
     * throw if the fragment is no longer attached.
     */
    public DescriptionViewListener(FutureAppointmentFragment fragment, Appointment appointment) {
        mFutureAppointmentFragment = fragment;
        mAppointment = appointment;
    }

    /**
     * 1. If direct cancellation is not allowed, show the cannot-cancel dialog
     * 2. Otherwise show the confirmation dialog
     */

    @Override
    public void onCancelButtonClick() {
        // Only direct cancellation leads to the confirmation dialog. An appointment that allows
        // only a cancel request takes the not-allowed path, matching getErrorMessage.
        if(mAppointment.isCancelDirectAllowed()){
            showCancelConfirmationDialog();
        }else{
            handleCancelNotAllowed();
        }
    }
    /**
     * 1. Show the confirmation dialog for appointment cancellation
     * 2. On confirmation, navigate to CancelAppointmentFragment
     */
    private void showCancelConfirmationDialog(){

        // The message and title are read from resources each time, so every click builds a fresh
        // dialog.
        String cancelMessage = mFutureAppointmentFragment.getResources().getString(R.string.cancel_confirm_dlg_message);

        // The dialog is created before the buttons because PopupButtonListAdapter receives this
        // dialog instance along with the descriptors.
        SHCMessageDialog cancelDialog = new SHCMessageDialog.Builder(mFutureAppointmentFragment.requireContext())
                .setTitle(mFutureAppointmentFragment.getResources().getString(R.string.cancel_dlg_title))
                .setMessage(cancelMessage).applySpan(false)
                .setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        //Primary btn descriptor
        MessageDlgButtonDescriptor primaryBtn = new MessageDlgButtonDescriptor();
        // The primary button carries the cancel-appointment label and is the only button that
        // leads anywhere.
        primaryBtn.title = mFutureAppointmentFragment.getResources().getString(R.string.cancelappt_cancelbutton);
        primaryBtn.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // Confirming only navigates; the cancellation itself is left to the fragment it opens.
        primaryBtn.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Implementation to navigate to cancel appointment fragment
                mFutureAppointmentFragment.navigateToCancelAppointmentFragment();

            }
        };

        //Secondary btn descriptor
        MessageDlgButtonDescriptor secondaryBtn = new MessageDlgButtonDescriptor();
        // The secondary button keeps the appointment, so its label comes from the keep-appointment
        // string.
        secondaryBtn.title = mFutureAppointmentFragment.getResources().getString(R.string.keepappt_btn_title);
        secondaryBtn.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        // The listener body is empty, so choosing to keep the appointment triggers nothing in this
        // class.
        secondaryBtn.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No cancellation on secondary btn click

            }
        };

        // Primary is added before secondary, which is the order the adapter receives them in.
        ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
        buttonDescriptors.add(primaryBtn);
        buttonDescriptors.add(secondaryBtn);

        // The descriptors reach the dialog only through this adapter set on its button list view.
        PopupButtonListAdapter popupAdapter = new PopupButtonListAdapter(mFutureAppointmentFragment.requireContext(), cancelDialog, buttonDescriptors);
        cancelDialog.getButtonListView().setAdapter(popupAdapter);

        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayPopupMessage(cancelDialog,false);
    }

    /**
     * 1. Handle apt cancellation not allowed case
     */
    private void handleCancelNotAllowed(){
        //Provider has phone number , show cancellation not allowed with phone number option
        if(mAppointment.getProvider().getPhone().length() > 0){
            ((MyChartActivity)mFutureAppointmentFragment.requireActivity()).displayMessageWithPhoneNumber(
                    mFutureAppointmentFragment.getResources().getString(R.string.dialog_title_we_are_sorry),getErrorMessage()
                    , mAppointment.getProvider().getPhone(), SHCMessageDialog.DialogType.ErrorDialog);
        }else{
            //Provider doesn't have phone number , show cannot cancel message
            ((MyChartActivity)mFutureAppointmentFragment.requireActivity()).displayErrorMessage(mFutureAppointmentFragment.getResources().getString(R.string.future_appointment_cannot_cancel),
                    mFutureAppointmentFragment.getResources().getString(R.string.dialog_title_we_are_sorry),false);
        }
    }
    /**
     * 1. Handle failure cases for apt rescheduling and displays alert dialog
     * 2. Displays apt rescheduling confirmation dialog
     */
    @Override
    public void onRescheduleButtonClick() {

        // Rescheduling needs both the RESCHEDULEAPPT feature flag and the appointment's own
        // permission. getErrorMessage recomputes the same expression, so the two must change
        // together or the message will contradict the branch taken.
        boolean canReschedule = WPUtil.isFeatureEnabled("RESCHEDULEAPPT") && mAppointment != null && mAppointment.isReschedulingAllowed();
        // This refused path follows the same pattern as handleCancelNotAllowed: with a non-empty
        // provider phone it shows getErrorMessage plus the number, and otherwise a fixed
        // cannot-reschedule text.
        if (!canReschedule) {

            //Provider has phone number , show rescheduling not allowed with phone number option
            if(mAppointment.getProvider().getPhone().length() > 0){
                ((MyChartActivity)mFutureAppointmentFragment.requireActivity()).displayMessageWithPhoneNumber(
                        mFutureAppointmentFragment.getResources().getString(R.string.dialog_title_we_are_sorry),getErrorMessage()
                        , mAppointment.getProvider().getPhone(), SHCMessageDialog.DialogType.ErrorDialog);
            }else{
                //Provider doesn't have phone number , show cannot reschedule message
                ((MyChartActivity)mFutureAppointmentFragment.requireActivity()).displayErrorMessage(mFutureAppointmentFragment.getResources().getString(R.string.future_appointment_cannot_reschedule),
                        mFutureAppointmentFragment.getResources().getString(R.string.dialog_title_we_are_sorry),false);
            }

        }else{
            // Reached only when the flag and the permission both hold.
            showRescheduleConfirmationDialog();
        }
    }

    /**
     * 1. Displays the apt rescheduling confirmation dialog and handles primary, secondary buttons
     */
    private void showRescheduleConfirmationDialog(){

        // Same construction as the cancel dialog, with reschedule strings and a different primary
        // action.
        String rescheduleMessage = mFutureAppointmentFragment.getResources().getString(R.string.rescheduling_dlg_message);

        SHCMessageDialog rescheduleDialog = new SHCMessageDialog.Builder(mFutureAppointmentFragment.requireContext())
                .setTitle(mFutureAppointmentFragment.getResources().getString(R.string.rescheduling_dlg_title))
                .setMessage(rescheduleMessage).applySpan(false)
                .setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        //Primary btn descriptor
        MessageDlgButtonDescriptor primaryBtn = new MessageDlgButtonDescriptor();
        // The primary button is labelled for rescheduling; the secondary reuses the
        // keep-appointment label.
        primaryBtn.title = mFutureAppointmentFragment.getResources().getString(R.string.reschedule_btn_title);
        primaryBtn.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // Only this button starts rescheduling, through the fragment.
        primaryBtn.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Implementation to handle reschedule primary button
                mFutureAppointmentFragment.beginAppointmentRescheduling();
            }
        };

        //Secondary btn descriptor
        MessageDlgButtonDescriptor secondaryBtn = new MessageDlgButtonDescriptor();
        secondaryBtn.title = mFutureAppointmentFragment.getResources().getString(R.string.keepappt_btn_title);
        secondaryBtn.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        // Empty on purpose: keeping the appointment needs no call here.
        secondaryBtn.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No rescheduling on secondary btn click

            }
        };

        // Primary then secondary, as in the cancel dialog.
        ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
        buttonDescriptors.add(primaryBtn);
        buttonDescriptors.add(secondaryBtn);

        // Binding the adapter to the dialog's button list is what attaches both descriptors before
        // the popup is shown.
        PopupButtonListAdapter popupAdapter = new PopupButtonListAdapter(mFutureAppointmentFragment.requireContext(), rescheduleDialog, buttonDescriptors);
        rescheduleDialog.getButtonListView().setAdapter(popupAdapter);

        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayPopupMessage(rescheduleDialog,false);
    }

    /**
     * Composes the sorry text from whichever actions are refused, joining the pieces with single
     * spaces. Example: cancel refused, reschedule allowed and a phone present give cannot-cancel +
     * " " + please-call-number + " " + to-cancel. Both callers shown invoke it only when the
     * provider phone is non-empty and at least one action is refused, so they always reach a
     * branch that builds a phone-bearing message.
     */
    private String getErrorMessage(){
        // The empty default is returned when both actions are allowed.
        String errorMsg = "" ;
        boolean canReschedule = WPUtil.isFeatureEnabled("RESCHEDULEAPPT") && mAppointment != null && mAppointment.isReschedulingAllowed();
        // Only direct cancellation counts as cancellable here, as in onCancelButtonClick.
        boolean canCancel = mAppointment.isCancelDirectAllowed();

        // Neither action is allowed, so one combined message covers both.
        if (!canCancel && !canReschedule) {
            // With a phone, the text asks the user to call so they can reschedule or cancel;
            // without one it only states the refusal.
            if (mAppointment.getProvider().getPhone().length() > 0) {
                errorMsg = mFutureAppointmentFragment.getResources().getString(R.string.future_appointment_cannot_reschedule_or_cancel) + " " + mFutureAppointmentFragment.getResources().getString(R.string.please_call_number)+ " " + mFutureAppointmentFragment.getResources().getString(R.string.to_reschedule_or_cancel);
            }else {
                errorMsg = mFutureAppointmentFragment.getResources().getString(R.string.future_appointment_cannot_reschedule_or_cancel);
            }
        } else if (canReschedule && !canCancel) {
            // Only cancelling is refused here, so the call-to-action is about cancelling.
            if (mAppointment.getProvider().getPhone().length() > 0) {
                errorMsg = mFutureAppointmentFragment.getResources().getString(R.string.future_appointment_cannot_cancel) + " " + mFutureAppointmentFragment.getResources().getString(R.string.please_call_number)+ " " + mFutureAppointmentFragment.getResources().getString(R.string.to_cancel);
            }else {
                 mFutureAppointmentFragment.getResources().getString(R.string.future_appointment_cannot_cancel);
            }
        } else if (canCancel && !canReschedule) {
            // Only rescheduling is refused, so the call-to-action is about rescheduling.
            if (mAppointment.getProvider().getPhone().length() > 0) {
                errorMsg = mFutureAppointmentFragment.getResources().getString(R.string.future_appointment_cannot_reschedule) + " " + mFutureAppointmentFragment.getResources().getString(R.string.please_call_number)+ " " + mFutureAppointmentFragment.getResources().getString(R.string.to_reschedule);
            } else {
                errorMsg = mFutureAppointmentFragment.getResources().getString(R.string.future_appointment_cannot_reschedule);
            }
        }
        // Callers display this text next to the provider phone number.
        return errorMsg;
    }
}
