/*
 * Offers a confirmation popup when the questionnaire button of a future appointment is tapped, and
 * on Proceed hands the questionnaire flow to the owning FutureAppointmentFragment. onButtonClick
 * builds an SHCMessageDialog and describes a Proceed button and a Skip button with
 * MessageDlgButtonDescriptor. It binds them to the dialog's button list through a
 * PopupButtonListAdapter and has the hosting MyChartActivity display the dialog. The panel flag
 * fixed at construction picks which fragment method starts the flow.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.appointments.WebAppointmentQuestionnairesActivity;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;

import org.lanvedor.myhealth.futureappointmentviews.SHCBaseSectionView;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Listener class for questionnaire button
 */
public class QuestionnaireViewListener extends BaseViewListener implements SHCBaseSectionView.ButtonClickedListener {
    private final MyChartFragment mFragment;
    private final Appointment mAppointment;
    /**
     * Set once in the constructor; true routes Proceed to beginCompleteQuestionnairesForPanel with
     * this appointment, false routes it to beginCompleteQuestionnairesProcess.
     */
    private boolean isPanelAppointment;

    public QuestionnaireViewListener(MyChartFragment fragment, Appointment appt, boolean isPanelAppointment) {
        mFragment = fragment;
        mAppointment = appt;
        this.isPanelAppointment = isPanelAppointment;
    }

    /**
     * Callback when the questionnaire button is clicked
     * @param v questionnaire button
     */
    @Override
    public void onButtonClick(View v) {
        String message = mFragment.requireContext().getString(R.string.shc_echeckinCompleteQuestionnaires);
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(mFragment.requireContext())
                .setTitle("Questionnaires")
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        //initialize top row (proceed button)
        MessageDlgButtonDescriptor proceedBtnDesc = new MessageDlgButtonDescriptor();
        proceedBtnDesc.title = mFragment.requireContext().getString(R.string.generic_proceed);
        proceedBtnDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        proceedBtnDesc.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the appointment CSN only as an availability test and is
                // not launched here; a null result shows the server error toast instead of
                // starting the flow.
                Intent i = WebAppointmentQuestionnairesActivity.makeAppointmentQuestionnairesIntent(
                        mFragment.requireContext(), mAppointment.getCSN());

                if (i != null) {
                    // Both branches cast mFragment to FutureAppointmentFragment, so Proceed works
                    // only when the listener was built with that fragment type; any other
                    // MyChartFragment ends in a ClassCastException.
                    if (!isPanelAppointment)
                        ((FutureAppointmentFragment) mFragment).beginCompleteQuestionnairesProcess();
                    else
                        ((FutureAppointmentFragment) mFragment).beginCompleteQuestionnairesForPanel(mAppointment);
                } else {
                    Toast.makeText(mFragment.requireContext(), R.string.generic_servererr, Toast.LENGTH_SHORT).show();
                }
            }
        };

        MessageDlgButtonDescriptor skipBtnDesc = new MessageDlgButtonDescriptor();
        skipBtnDesc.title = mFragment.requireContext().getString(R.string.shc_btntitle_skip);
        // Skip gets only a title and the Secondary type; no listener is set on it in this method.
        skipBtnDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

        ArrayList<MessageDlgButtonDescriptor> buttonDescList = new ArrayList<>();
        // List order sets row order: Proceed is the top row and Skip sits below it.
        buttonDescList.add(proceedBtnDesc);
        buttonDescList.add(skipBtnDesc);

        PopupButtonListAdapter buttonAdapter = new PopupButtonListAdapter(mFragment.requireContext(), dialog, buttonDescList);
        dialog.getButtonListView().setAdapter(buttonAdapter);

        ((MyChartActivity) mFragment.requireActivity()).displayPopupMessage(dialog, false);
    }
}
