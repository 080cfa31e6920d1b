/*
 * Shows a copay confirmation dialog when the section's button is tapped, and its one "continue"
 * button starts payment on the fragment. The constructor picks the flow: a panel flow only when
 * there is no Orion appointment but there is an Appointment, otherwise the regular flow. The
 * regular flow reads the OrionCopay and picks its message from the ask-patient flag, then from
 * whether the visit is video. The panel flow uses the Appointment's copay and a fixed message.
 * Both flows cast the fragment to FutureAppointmentFragment and its activity to the
 * popup-displaying activity type, so the listener must be attached under those types.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.view.View;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;

import org.lanvedor.myhealth.futureappointmentviews.SHCBaseSectionView;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.OrionCopay;

/**
 * Like CalendarViewListener, only the primary button is handled; secondary taps reach
 * BaseViewListener's empty method.
 */
public class CopayViewListener extends BaseViewListener implements SHCBaseSectionView.ButtonClickedListener {


    //region Members
    private final MyChartFragment mFragment;
    private final Appointment mAppointment;
    private final OrionAppointment mOrionAppointment;
    /**
     * Stays true when both appointments are null, so the regular flow is chosen in that case too.
     */
    private boolean isRegularAppointment = true;
    //endregion

    public CopayViewListener(MyChartFragment myfragment, Appointment appointment, OrionAppointment orionAppointment) {
        mFragment = myfragment;
        mAppointment = appointment;
        mOrionAppointment = orionAppointment;

        // Panel appointments are recognised only by having an Appointment and no Orion
        // appointment.
        if (mOrionAppointment == null && mAppointment != null) {
            isRegularAppointment = false;
        }
    }

    //region Callbacks
    //region onButtonClick
    @Override
    public void onButtonClick(View v) {
        if (isRegularAppointment) {
            showCopayAlert();
        } else {
            showCopayAlertForPanelAppointment();
        }
    }
    //endregion
    //endregion

    //region Private Methods
    //region ShowCopayAlert

    /**
     * Shows an alert that gives the patient an overview of what the next step will be
     * (either work out and self pay or just pay copay)
     */
    private void showCopayAlert() {
        OrionCopay copayDetail = mOrionAppointment.getOrionCopay();
        // With no copay detail the tap does nothing: no dialog and no message.
        if (copayDetail == null) {
            return;
        }

        String copayHeader =
                mFragment.requireContext().getString(R.string.wp_futureappointment_copayworkquestiontitle);
        // The ask-patient flag takes priority. Otherwise a video visit (judged from the
        // instruction text and the telemedicine flag) gets the telemedicine wording, and any other
        // visit gets the standard details.
        String message = copayDetail.getAskPatient() ?
                mFragment.requireContext().getString(R.string.futureappointment_copayworkquestion)
                : SHCMiscUtilities.isVideoAppointment(mAppointment.getPatientInstruction(), mAppointment.isTelemedicine()) ?
                mFragment.requireContext().getString(R.string.wp_futureappointment_prep_copay_details_telemedicine)
                : mFragment.requireContext().getString(R.string.wp_futureappointment_prep_copay_details);

        // The dialog cannot be dismissed by cancel gestures; showCloseButton(true) gives the user
        // the only way out besides continuing.
        SHCMessageDialog.Builder dialogBuilder = new SHCMessageDialog.Builder(mFragment.requireContext())
                .setTitle(copayHeader)
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .showCloseButton(true)
                .setCancelable(false);

        SHCMessageDialog dialog = dialogBuilder.create();

        MessageDlgButtonDescriptor continueButton = new MessageDlgButtonDescriptor();
        continueButton.title = mFragment.requireContext().getString(R.string.futureappointment_copaypopupyes);
        continueButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // Payment begins on the hosting FutureAppointmentFragment; the cast requires mFragment to
        // be that type.
        continueButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FutureAppointmentFragment) mFragment).beginPayment();
            }
        };

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(continueButton);

        PopupButtonListAdapter adapter = new PopupButtonListAdapter(mFragment.requireContext(), dialog, buttons);
        dialog.getButtonListView().setAdapter(adapter);

        ((MyChartActivity) mFragment.requireActivity()).displayPopupMessage(dialog, false);
    }
    //endregion

    //region Helper Methods
    private void displayCannotPayMessage() {
        // Shows the cannot-pay message as a long toast, tied to the fragment's context.
        Toast.makeText(mFragment.requireContext(), mFragment.requireContext().getString(R.string.futureappointment_copaycannotpaymessage),
                Toast.LENGTH_LONG).show();
    }
    //endregion
    //endregion

    /**
     * Method to show alert for panel appointment
     */
    private void showCopayAlertForPanelAppointment() {

        // With no copay on the appointment the panel flow also exits silently.
        if (mAppointment.getCopay() == null) {
            return;
        }

        String copayHeader =
                mFragment.requireContext().getString(R.string.wp_futureappointment_copayworkquestiontitle);
        // The panel flow always uses the standard copay details text; it has no ask-patient or
        // video variants.
        String message = mFragment.requireContext().getString(R.string.wp_futureappointment_prep_copay_details);

        SHCMessageDialog.Builder dialogBuilder = new SHCMessageDialog.Builder(mFragment.requireContext())
                .setTitle(copayHeader)
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .showCloseButton(true)
                .setCancelable(false);

        SHCMessageDialog dialog = dialogBuilder.create();

        MessageDlgButtonDescriptor continueButton = new MessageDlgButtonDescriptor();
        continueButton.title = mFragment.requireContext().getString(R.string.futureappointment_copaypopupyes);
        continueButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // Unlike the regular flow, the Appointment is passed so the fragment can take payment for
        // that specific panel appointment.
        continueButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FutureAppointmentFragment) mFragment).beginPaymentForPanelAppointment(mAppointment);
            }
        };


        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(continueButton);

        PopupButtonListAdapter adapter = new PopupButtonListAdapter(mFragment.requireContext(), dialog, buttons);
        dialog.getButtonListView().setAdapter(adapter);

        ((MyChartActivity) mFragment.requireActivity()).displayPopupMessage(dialog, false);


    }
}
