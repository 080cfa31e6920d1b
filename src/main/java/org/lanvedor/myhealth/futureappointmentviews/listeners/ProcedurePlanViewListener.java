package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.view.View;

import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.futureappointmentviews.SHCBaseSectionView;

/**
 * Implementation class for SHCBaseSectionView.ButtonClickedListener
 * 1. Handle procedure plan details view's show details button clicks, Open the procedure details fragment
 */
public class ProcedurePlanViewListener extends BaseViewListener implements SHCBaseSectionView.ButtonClickedListener{
    
    private final MyChartFragment mFragment;

    public ProcedurePlanViewListener(MyChartFragment fragment){
        this.mFragment = fragment;
    }

    /**
     * The cast requires the fragment passed to the constructor to be a FutureAppointmentFragment.
     * Any other MyChartFragment throws ClassCastException on click.
     */
    @Override
    public void onButtonClick(View view) {
        ((FutureAppointmentFragment)mFragment).navigateToProcedureDetails();
    }
}
