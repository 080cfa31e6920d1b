/*
 * Shows or hides an "Add to Calendar" button section for an appointment and passes taps on it to a
 * listener. setupLayout hides the whole section for e-visits and on-demand video visits. For any
 * other appointment, it sets the button's text and teal calendar icon and makes the section
 * visible.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class SHCVisitCalendarView extends SHCBaseSectionView {
    public SHCVisitCalendarView(Context context) {
        super(context);
    }

    public SHCVisitCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHCVisitCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ButtonClickedListener listener){
        mListener = listener;
    }

    public void setupLayout(Appointment appointment, boolean isBillingExperienceEnabled) {
        if (appointment.isEVisit() || appointment.isOnDemandVideoVisit()) {
            mLayout.setVisibility(GONE);
        } else {
            mButton.setText("Add to Calendar");
            mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cal_add,0,0,0);
            // Index 0 of the compound drawables is the left one just set, so the tint lands on the
            // calendar icon.
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal),mButton.getCompoundDrawables()[0]);

            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so setListener may be called before or
                    // after setupLayout.
                    if(mListener!=null)
                        mListener.onButtonClick(view);
                }
            });

            // When billing is enabled, the separator view in this section is hidden before the
            // section is shown.
            if (isBillingExperienceEnabled) {
                View separator = findViewById(R.id.separator_view);
                separator.setVisibility(GONE);
            }

            mLayout.setVisibility(VISIBLE);
        }
    }
}
