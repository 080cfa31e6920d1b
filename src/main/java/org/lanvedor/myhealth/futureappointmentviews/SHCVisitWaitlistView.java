/*
 * Shows the waitlist action of an appointment card: an add button when the appointment can join a
 * waitlist, a remove button when it is already on one. The view is hidden when neither applies or
 * when the waitlist entry has an active offer. setupLayout decides visibility through
 * shouldShowWaitlistView, which also records whether the expired-offer row should appear, then
 * sets the buttons and their click handlers. updateLayout only swaps the main button's text and
 * icon after the waitlist state changes, leaving visibility and handlers as they were. Clicks go
 * to the listener set through setListener, read at tap time.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.WaitListEntry;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class SHCVisitWaitlistView extends SHCBaseSectionView {

    /**
     * Set only inside shouldShowWaitlistView and never cleared in this class, so once true it
     * stays true for later setupLayout calls on the same view.
     */
    private boolean shouldShowExpiredOffersMessage = false;

    public SHCVisitWaitlistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SHCVisitWaitlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHCVisitWaitlistView(Context context) {
        super(context);
    }

    public void setListener(ButtonClickedListener listener) {
        this.mListener = listener;
    }

    public void setupLayout(Appointment appointment) {

        // When the check fails nothing is changed, so mLayout keeps whatever visibility it already
        // had.
        if (shouldShowWaitlistView(appointment)) {
            if (!appointment.isOnWaitList() && appointment.isAddableToWaitList()) {
                //Add to Waitlist button
                mButton.setText(R.string.wp_futureappointment_waitlist_icontext_add);
                mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wait_add, 0, 0, 0);
                // Index 0 of getCompoundDrawables is the left drawable just set, tinted teal.
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mButton.getCompoundDrawables()[0]);
            } else if (appointment.isOnWaitList()) {
                //Remove from Waitlist button
                mButton.setText(R.string.wp_futureappointment_waitlist_icontext_remove);
                mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wait_rem, 0, 0, 0);
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mButton.getCompoundDrawables()[0]);

                //Expired offers view, if applicable
                if (shouldShowExpiredOffersMessage) {
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shcWhite));
                    mSecondaryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_expire_upcoming, 0, R.drawable.icn_info, 0);
                    // Index 2 is the right-hand info icon, tinted black; the left expiry icon
                    // keeps its own colors.
                    SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcBlack), mSecondaryButton.getCompoundDrawables()[2]);
                    mSecondaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onSecondaryButtonClick(view);
                            }
                        }
                    });
                }
            }

            // One handler serves both add and remove, so onButtonClick gets no hint of which
            // action is showing.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onButtonClick(v);
                    }
                }
            });

            mLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mirrors the button branches of setupLayout without rechecking offers or touching visibility,
     * listeners or the secondary button.
     */
    public void updateLayout(Appointment appointment) {
        if (!appointment.isOnWaitList() && appointment.isAddableToWaitList()) {
            //Add to Waitlist button
            mButton.setText(R.string.wp_futureappointment_waitlist_icontext_add);
            mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wait_add, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mButton.getCompoundDrawables()[0]);
        } else if (appointment.isOnWaitList()) {
            //Remove from Waitlist button
            mButton.setText(R.string.wp_futureappointment_waitlist_icontext_remove);
            mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wait_rem, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mButton.getCompoundDrawables()[0]);
        }
    }

    private boolean shouldShowWaitlistView(Appointment appointment) {

        WaitListEntry entry = appointment.getWaitListEntry();
        // A missing waitlist entry counts as having no active offer.
        boolean hasOffer = entry != null ? entry.hasActiveOffer() : false;
        // If the appointment is not already on a waitlist nor is it capable of being added to waitlist
        if (!appointment.isOnWaitList() && !appointment.isAddableToWaitList()) {
            return false;
        }

        // An active offer hides the view even for an appointment already on the waitlist.
        if (hasOffer) {
            return false;
        }

        // Reached only when the view will be shown, so the expired-offer flag is never set for a
        // hidden view.
        if (appointment.getShowExpiredOfferMessage()) {
            shouldShowExpiredOffersMessage = true;
        }

        return true;
    }
}
