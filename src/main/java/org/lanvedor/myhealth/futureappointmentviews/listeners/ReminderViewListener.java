/*
 * Lets the user opt out of the reminder call or text for one future appointment. A button click
 * opens a Confirm dialog under the PHONE_REMINDER topic with two rows, Opt Out and Keep Reminder
 * Call. The rows are built from MessageDlgButtonDescriptor entries, bound by a
 * PopupButtonListAdapter and shown by the hosting MyChartActivity. Only Opt Out carries an action,
 * which asks the fragment to make the opt-out call.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.view.View;

import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.customactivities.MyChartActivity;

import java.util.ArrayList;

import org.lanvedor.myhealth.futureappointmentviews.SHCBaseSectionView;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;

/**
 * Listener class for SHCReminderView
 */
public class ReminderViewListener extends BaseViewListener implements SHCBaseSectionView.ButtonClickedListener {
    /**
     * Supplies the context for the dialog and receives the opt-out request; requireContext and
     * requireActivity throw if the fragment is no longer attached when the button is clicked.
     */
    private final FutureAppointmentFragment mFutureAppointmentFragment;
    private final Appointment mAppointment;

    public ReminderViewListener(FutureAppointmentFragment fragment, Appointment appointment) {
        mFutureAppointmentFragment = fragment;
        // Stored but not read by any method in this class.
        mAppointment = appointment;
    }

    /**
     * Callback when the reminder button is clicked
     *
     * @param v reminder button
     */
    @Override
    public void onButtonClick(View v) {
        showReminderCallDialog();
    }

    private void showReminderCallDialog() {
        //build dialog
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(mFutureAppointmentFragment.requireContext())
                .setTitle("Reminder Call")
                .setMessage("If you do not wish to receive a call or text for this appointment, opt out.")
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .setTopic(SHDialogTopic.PHONE_REMINDER)
                .create();

        //initialize top row (opt out button)
        MessageDlgButtonDescriptor optOutBtnDesc = new MessageDlgButtonDescriptor();
        optOutBtnDesc.title = "Opt Out";
        optOutBtnDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        optOutBtnDesc.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment performs the opt-out request; this listener keeps no state about
                // its result.
                mFutureAppointmentFragment.makeOptOutCall();
            }
        };

        //keep reminder call button
        MessageDlgButtonDescriptor keepReminderCallBtnDesc = new MessageDlgButtonDescriptor();
        keepReminderCallBtnDesc.title = "Keep Reminder Call";
        // Only a title and the Secondary type are set; this row gets no listener in this method.
        keepReminderCallBtnDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

        //add button descriptions to the adapter for the button list view
        ArrayList<MessageDlgButtonDescriptor> buttonDescList = new ArrayList<>();
        // Added first so that Opt Out is the top row.
        buttonDescList.add(optOutBtnDesc);
        buttonDescList.add(keepReminderCallBtnDesc);

        PopupButtonListAdapter buttonAdapter = new PopupButtonListAdapter(mFutureAppointmentFragment.requireContext(), dialog, buttonDescList);
        dialog.getButtonListView().setAdapter(buttonAdapter);

        //show dialog
        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayPopupMessage(dialog, false);
    }
}
