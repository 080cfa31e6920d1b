/*
 * Passes the check-in view's two callbacks straight to the FutureAppointmentFragment given at
 * construction: the check-in button starts the e-check-in process, and a workflow step touch is
 * forwarded with its descriptor and view.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.view.View;

import epic.mychart.appointments.FutureAppointmentFragment;

import org.lanvedor.myhealth.futureappointmentviews.SHCVisitECheckinView;
import org.lanvedor.myhealth.model.SHCWorkflowStepDescriptor;

/*
 Listener for user action within the checkin view
 */
public class CheckinViewListener implements SHCVisitECheckinView.CheckinViewListener {
    /**
     * Every callback depends on this fragment; it is set once and never replaced.
     */
    private final FutureAppointmentFragment mFutureAppointmentFragment;

    /*---------------------------------------------------------------------------------------------
     * region Constructors
     *--------------------------------------------------------------------------------------------*/
    public CheckinViewListener(FutureAppointmentFragment futureAppointmentFragment) {
        mFutureAppointmentFragment = futureAppointmentFragment;
    }


    /*---------------------------------------------------------------------------------------------
     * region SHCVisitECheckinView.CheckinViewListener callbacks
     *--------------------------------------------------------------------------------------------*/
    @Override
    public void onCheckinButtonClicked() {
        mFutureAppointmentFragment.beginECheckinProcess();
    }

    @Override
    public void onStepButtonTouched(SHCWorkflowStepDescriptor descriptor, View view) {
        // The descriptor and the touched view are passed through unchanged, so the fragment
        // decides which workflow step to act on.
        mFutureAppointmentFragment.workflowStepButtonTouched(descriptor, view);
    }
}
