/*
 * Turns the Accept and Decline taps on a FastPass appointment offer into confirmation popups, and
 * passes a choice to the FutureAppointmentFragment only after it is confirmed. Each handler
 * formats the relevant appointment's day and time in that appointment's own time zone with WPDate,
 * fills a string resource with them, builds a Confirm-type SHCMessageDialog, and attaches a
 * primary and a secondary button through a PopupButtonListAdapter. The primary listener captures
 * the offer, so the fragment receives the same object the view passed in. The secondary listener
 * does nothing.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.appointments.AutoWaitListAppointment;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.appointments.Offer;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.utilities.WPDate;

import java.util.ArrayList;

import org.lanvedor.myhealth.futureappointmentviews.SHCFastPassOfferView;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Implementation class for SHCFastPassOfferView.OfferViewListener
 * 1. Handles the Accept, Decline buttons of an appointment offer from FastPass in future appointments screen
 */
public class FastPassOfferViewListener implements SHCFastPassOfferView.OfferViewListener {
    /**
     * Package-visible host fragment. Both handlers use it for context, strings, the hosting
     * activity and the confirm callbacks.
     */
    FutureAppointmentFragment mFutureAppointmentFragment;

    /**
     * Keeps the fragment reference unchecked; requireContext later throws if the fragment is
     * detached.
     */
    public FastPassOfferViewListener(FutureAppointmentFragment frag){
        this.mFutureAppointmentFragment = frag;
    }

    /**
     * 1. Handles the accept button click of the offer from fastpass
     * 2. Displays confirmation dialog
     * @param offer FastPass offer obj
     */
    @Override
    public void onAcceptClick(final Offer offer) {
        // Display a message dialog asking them to confirm scheduling the new appointment and removing the old appointment from the schedule
        AutoWaitListAppointment acceptedApt = offer.getOfferedAppointment();

        // The day is formatted with RELATIVE and the clock time with TIME, each in the offered
        // appointment's own time zone.
        String date = WPDate.DateToString(mFutureAppointmentFragment.requireContext(),acceptedApt.getDateTime(),
                WPDate.DateFormatType.RELATIVE,acceptedApt.getTimeZone());
        // Same date value as the line above, formatted as a time so the message can show day and
        // time separately.
        String time = WPDate.DateToString(mFutureAppointmentFragment.requireContext(),acceptedApt.getDateTime(),
                WPDate.DateFormatType.TIME,acceptedApt.getTimeZone());

        // The current appointment is reached through the offer's parent and formatted the same
        // way, so the message can set old and new side by side.
        AutoWaitListAppointment oldApt = offer.getParent().getLinkedAppointment();
        String oldDate = WPDate.DateToString(mFutureAppointmentFragment.requireContext(),oldApt.getDateTime(),
                WPDate.DateFormatType.RELATIVE,oldApt.getTimeZone());
        // Old time uses the old appointment's own time zone, which may differ from the offered
        // one.
        String oldTime = WPDate.DateToString(mFutureAppointmentFragment.requireContext(),oldApt.getDateTime(),
                WPDate.DateFormatType.TIME,oldApt.getTimeZone());

        // Placeholder order is new day, new time, old day, old time. Only the day strings are
        // lowercased so they read inside a sentence; for example, a RELATIVE value of "Tomorrow"
        // is inserted as "tomorrow".
        String message = mFutureAppointmentFragment.getString(R.string.wp_appointments_alert_acceptoffer_linked_message,date.toLowerCase(), time,oldDate.toLowerCase(),oldTime);

        // The dialog exists before the buttons because the adapter needs this instance.
        SHCMessageDialog shcMessageDialog =new SHCMessageDialog.Builder(mFutureAppointmentFragment.requireContext())
                .setTitle(mFutureAppointmentFragment.getResources().getString(R.string.wp_appointments_alert_acceptoffer_title))
                .setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        MessageDlgButtonDescriptor primaryButton= new MessageDlgButtonDescriptor();
        // The primary action is scheduling the offered slot.
        primaryButton.title=mFutureAppointmentFragment.getResources().getString(R.string.generic_schedule);
        primaryButton.buttonType= MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // The offer parameter is final so this anonymous listener can capture it.
        primaryButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only place acceptance is passed on; nothing is sent to the fragment until
                // this button is pressed.
                mFutureAppointmentFragment.offerAcceptConfirmed(offer);

            }
        };
        MessageDlgButtonDescriptor secondaryButton= new MessageDlgButtonDescriptor();
        // The secondary button, labelled cancel, closes the choice without any callback.
        secondaryButton.title=mFutureAppointmentFragment.getResources().getString(R.string.generic_cancel);
        secondaryButton.buttonType= MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        secondaryButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //No action on secondary button click

            }
        };
        // Primary first, then secondary, as the adapter receives them.
        ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
        buttonDescriptors.add(primaryButton);
        buttonDescriptors.add(secondaryButton);

        // Attaching the adapter to the dialog's button list is what puts both buttons on the
        // popup.
        PopupButtonListAdapter popupAdapter = new PopupButtonListAdapter(mFutureAppointmentFragment.requireContext(), shcMessageDialog, buttonDescriptors);
        shcMessageDialog.getButtonListView().setAdapter(popupAdapter);

        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayPopupMessage(shcMessageDialog,false);

    }
    /**
     * 1. Handles the decline button click of the offer from fastpass
     * 2. Displays confirmation dialog
     * @param offer FastPass offer obj
     */
    @Override
    public void onDeclineClick(final Offer offer) {
        //Display a message dialog asking them to confirm that they want to decline the offered appointment


        AutoWaitListAppointment offeredApt = offer.getOfferedAppointment();
        // Only the offered appointment is described when declining; the current one is not
        // mentioned.
        String offeredDate = WPDate.DateToString(mFutureAppointmentFragment.requireContext(),offeredApt.getDateTime(),
                WPDate.DateFormatType.RELATIVE,offeredApt.getTimeZone());
        String offeredTime = WPDate.DateToString(mFutureAppointmentFragment.requireContext(),offeredApt.getDateTime(),
                WPDate.DateFormatType.TIME,offeredApt.getTimeZone());

        // Day (lowercased) then time fill the keep-appointment message.
        String message = mFutureAppointmentFragment.getString(R.string.wp_appointments_alert_keepappt_message, offeredDate.toLowerCase(),offeredTime);


        SHCMessageDialog shcMessageDialog =new SHCMessageDialog.Builder(mFutureAppointmentFragment.requireContext())
                .setTitle(mFutureAppointmentFragment.getResources().getString(R.string.wp_appointments_alert_keepappt_title))
                .setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        //Primary button
        MessageDlgButtonDescriptor primaryButtonDescriptor = new MessageDlgButtonDescriptor();
        // Confirming the decline is the primary action, so the primary button carries the decline
        // label.
        primaryButtonDescriptor.title = mFutureAppointmentFragment.getResources().getString(R.string.generic_decline);
        primaryButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        primaryButtonDescriptor.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decline is passed to the fragment only on this confirmation.
                mFutureAppointmentFragment.offerDeclineConfirmed(offer);

            }
        };
        //Secondary button
        MessageDlgButtonDescriptor secondaryButtonDescriptor = new MessageDlgButtonDescriptor();
        // The secondary button backs out of declining and leaves the offer untouched.
        secondaryButtonDescriptor.title = mFutureAppointmentFragment.getResources().getString(R.string.generic_cancel);
        secondaryButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        secondaryButtonDescriptor.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               //No action on secondary button click

            }
        };

        // Same two-button order as the accept dialog.
        ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
        buttonDescriptors.add(primaryButtonDescriptor);
        buttonDescriptors.add(secondaryButtonDescriptor);

        // Same adapter binding as in onAcceptClick, done before the popup is displayed.
        PopupButtonListAdapter popupAdapter = new PopupButtonListAdapter(mFutureAppointmentFragment.requireContext(), shcMessageDialog, buttonDescriptors);
        shcMessageDialog.getButtonListView().setAdapter(popupAdapter);
        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayPopupMessage(shcMessageDialog,false);
    }
}
