/*
 * Shows a questionnaire button in a section when the appointment has unfilled questionnaires, and
 * hides the whole section otherwise. It uses the inherited mButton, mLayout and mListener, and
 * button clicks are forwarded to the listener given to setListener.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class SHCVisitQuestionnaireView extends SHCBaseSectionView {


    public SHCVisitQuestionnaireView(Context context) {
        super(context);
    }

    public SHCVisitQuestionnaireView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHCVisitQuestionnaireView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(ButtonClickedListener listener) {
        mListener = listener;
    }

    /**
     * removeBottomLine is applied only when the section is shown. A hidden section leaves the
     * separator untouched.
     */
    public void setupLayout(Appointment item, boolean removeBottomLine) {
        if (SHCMiscUtilities.hasUnfilledQuestionnaires(item)) {

            String title = "Complete Questionnaire(s)";

            mButton.setText(title);
            mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_quest, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mButton.getCompoundDrawables()[0]);
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click made before setListener has been called is ignored.
                    if (mListener != null) {
                        mListener.onButtonClick(v);
                    }
                }
            });

            if (removeBottomLine) {
                findViewById(R.id.separator_view).setVisibility(GONE);
            }

            mLayout.setVisibility(VISIBLE);
        }
        else {
            mLayout.setVisibility(GONE);
        }
    }
}
