/*
 * Shows a reminder-call opt-out section for an appointment. The section is hidden when the
 * appointment is null, the APPTCONFIRM feature is off, the appointment cannot be confirmed, or it
 * is a surgery, has a cancel request sent, is inpatient or is an upcoming ED visit. In the other
 * cases it shows either an active opt-out button or, when the status is Confirmed, a gray,
 * non-clickable opted-out state. updateLayout switches to that state after the status changes.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class SHCVisitReminderView extends SHCBaseSectionView {


    public SHCVisitReminderView(Context context) {
        super(context);
    }

    public SHCVisitReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHCVisitReminderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(ButtonClickedListener listener) {
        mListener = listener;
    }

    /**
     * shouldNotDisplayItem handles a null item first, so isAppointmentConfirmed never gets a null
     * appointment from this method.
     */
    public void setupLayout(Appointment item) {

        if (shouldNotDisplayItem(item)) {
            mLayout.setVisibility(GONE);
        }
        else if (!isAppointmentConfirmed(item))
        {
            String title = "Opt Out of Reminder Call";

            mButton.setText(title);
            mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_no, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mButton.getCompoundDrawables()[0]);
            mButton.setOnClickListener(new OnClickListener() {
                 @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onButtonClick(v);
                    }
                }
            });
            mLayout.setVisibility(VISIBLE);
        }
        else {
            setupAppearanceForOptedOut();
            mLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * This only ever switches to the opted-out look. It never restores the active button or
     * changes visibility, and it expects a non-null item.
     */
    public void updateLayout(Appointment item) {
        if (isAppointmentConfirmed(item)) {
            setupAppearanceForOptedOut();
        }
    }

    /**
     * The click listener stays attached, but setClickable(false) stops further clicks from
     * reaching it.
     */
    private void setupAppearanceForOptedOut() {
        mButton.setText("Opted Out of Reminder Call");
        mButton.setTextColor((ContextCompat.getColor(getContext(), R.color.shcBrightGray)));
        mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
        SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcBrightGray), mButton.getCompoundDrawables()[0]);
        mButton.setClickable(false);

    }

    /**
     * The checks run in order, so the null check comes before any call on item.
     */
    private boolean shouldNotDisplayItem(Appointment item) {
        if (item == null) {
            return true;
        } else if (!WPUtil.isFeatureEnabled("APPTCONFIRM")) {
            return true;
        } else if (item.getConfirmStatus() == Appointment.AppointmentConfirmStatus.CannotBeConfirmed) {
            return true;
        } else if (item.isSurgery() || item.isCancelRequestSent() || item.isInpatientContext() || item.isUpcomingED()) {
            return true;
        }
        else {
            return false;
        }


    }

    private boolean isAppointmentConfirmed(Appointment item) {
        return item.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Confirmed;
    }



}
