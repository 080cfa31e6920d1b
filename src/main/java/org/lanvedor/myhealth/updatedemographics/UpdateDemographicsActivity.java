/*
 * Hosts the update-demographics fragment inside a titled activity, adding
 * UpdateDemographicsFragment to the fragment holder only when the holder is empty, so a fragment
 * restored after recreation is kept rather than duplicated. The other data and state hooks are
 * left as no-ops, so loading and state handling stay in the fragment.
 */
package org.lanvedor.myhealth.updatedemographics;

import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

/**
 * Host activity for the {@link UpdateDemographicsFragment}.
 */
public class UpdateDemographicsActivity extends TitledMyChartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportFragmentManager().findFragmentById(R.id.fragment_holder) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_holder, UpdateDemographicsFragment.class, null)
                    .commit();
        }
    }

    @Override
    protected int layoutID() {
        // The layout is reused from another screen and must contain the fragment_holder container
        // that onCreate fills.
        return R.layout.documents_activity;
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void unpackInstanceState(Bundle savedState) {

    }

    @Override
    protected void packInstanceState(Bundle state) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedConfig) {
        return false;
    }
}
