/*
 * Hosts the pre-login locations screens in an activity whose layout does the work, leaving the
 * base class's load, display and state hooks empty. The title is blanked and the base icon is
 * hidden, while the action bar stays shown.
 */
package org.lanvedor.myhealth.maps;

import android.os.Bundle;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

/**
 * Hospitals and clinic locations before login (login screen menu): hosts the locations navigation
 * graph, from the list of locations to one location's map. Its Done menu item closes it.
 */
public class PreLoginHospitalsAndClinicLocationsActivity extends PreLoginMyChartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout's nav host starts the hospital and clinic locations graph.
        setContentView(R.layout.prelogin_hospitals_and_clinic_locations_activity);
    }

    @Override
    protected void setupBasicLayout() {
        // Clears the title so the action bar shows no text over the locations screens.
        setTitle("");
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        imgIcon.setVisibility(View.GONE);
    }

    @Override
    protected void doLoad() {
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object conf) {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Reports that no data is ready or displayed, because this activity loads nothing itself; the
     * fragments of the navigation graph carry the content.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }
}
