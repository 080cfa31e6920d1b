/*
 * Manages the wait-list button of a future appointment and the expired-offer message. A primary
 * click builds a Confirm dialog under the CALENDAR topic whose text and first button depend on
 * whether the appointment is already on the wait list. It then binds the button descriptors
 * through a PopupButtonListAdapter and lets the hosting MyChartActivity show the dialog. A
 * secondary click shows a separate informational dialog about expired offers, with a close button
 * and no button list.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.view.View;

import epic.mychart.android.library.R;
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
 * Listener class for the wait list button
 */
public class WaitlistListener extends BaseViewListener implements SHCBaseSectionView.ButtonClickedListener {
    /**
     * Supplies resources and context for both dialogs and receives the wait-list request.
     */
    private final FutureAppointmentFragment mFutureAppointmentFragment;
    private final Appointment mAppointment;

    public WaitlistListener(FutureAppointmentFragment fragment, Appointment appointment) {
        mFutureAppointmentFragment = fragment;
        mAppointment = appointment;
    }

    /**
     * Callback when the wait list button was clicked
     * @param v wait list button
     */
    @Override
    public void onButtonClick(View v) {
        showAddToWaitListDialog();
    }

    private void showAddToWaitListDialog() {
        //set message and button title depending if user is on waitlist
        String dialogMessage = "";
        String btnTitle1 = "";
        // Being on the list wins: the removal texts are chosen before the add check, so an
        // appointment that is both listed and addable gets the remove message and the get-off
        // button.
        if (mAppointment.isOnWaitList()) {
            dialogMessage = mFutureAppointmentFragment.getResources().getString(R.string.wp_futureappointment_waitlist_remove_confirmation_dialog);
            btnTitle1 = mFutureAppointmentFragment.getResources().getString(R.string.wp_futureappointment_waitlist_confirmation_getoffbutton);
        } else if (mAppointment.isAddableToWaitList() && !mAppointment.isOnWaitList()) {
            dialogMessage = mFutureAppointmentFragment.getResources().getString(R.string.wp_futureappointment_waitlist_add_confirmation_dialog);
            btnTitle1 = mFutureAppointmentFragment.getResources().getString(R.string.wp_futureappointment_waitlist_icontext_add);
        }

        SHCMessageDialog dialog = new SHCMessageDialog.Builder(mFutureAppointmentFragment.requireContext())
                .setTitle("Wait List")
                .setMessage(dialogMessage)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .setTopic(SHDialogTopic.CALENDAR)
                .create();

        //initialize top row (add button)
        MessageDlgButtonDescriptor addBtnDesc = new MessageDlgButtonDescriptor();
        addBtnDesc.title = btnTitle1;
        addBtnDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        addBtnDesc.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same makeWaitListCall is wired whether the dialog offers adding or removal;
                // no direction is passed from here.
                mFutureAppointmentFragment.makeWaitListCall();
            }
        };

        MessageDlgButtonDescriptor cancelBtnDesc1 = new MessageDlgButtonDescriptor();
        cancelBtnDesc1.title = "Cancel";
        // Cancel gets only a title and the Secondary type; no listener is set on it here.
        cancelBtnDesc1.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

        ArrayList<MessageDlgButtonDescriptor> buttonDescList = new ArrayList<>();
        // Added first so the add or remove row sits on top.
        buttonDescList.add(addBtnDesc);
        buttonDescList.add(cancelBtnDesc1);

        PopupButtonListAdapter buttonAdapter = new PopupButtonListAdapter(mFutureAppointmentFragment.requireContext(), dialog, buttonDescList);
        dialog.getButtonListView().setAdapter(buttonAdapter);

        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayPopupMessage(dialog, false);
    }

    /**
     * Callback when the secondary button is clicked; shows the expired offer message
     * @param v secondary button
     */
    @Override
    public void onSecondaryButtonClick(View v) {
        showUnavailableOffersMessage();
    }

    private void showUnavailableOffersMessage() {
        // Unlike the wait-list dialog, this one gets no button list adapter; it shows a close
        // button and hides the title image.
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(mFutureAppointmentFragment.requireContext())
                .setTitle(mFutureAppointmentFragment.getResources().getString(R.string.expired_offer_title))
                .setMessage(mFutureAppointmentFragment.getResources().getString(R.string.expired_offer_dialogmessage))
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .showCloseButton(true)
                .showTitleImage(false)
                .create();

        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayPopupMessage(dialog, false);
    }
}
