/*
 * Shows the health issues screen as a titled activity. It uses the documents layout, sets the
 * title, enables home, and places a HealthIssuesFragment in the fragment holder. Home hides the
 * keyboard and finishes. The data-lifecycle hooks the base class requires are no-ops that return
 * false or null.
 */
package org.lanvedor.myhealth.healthsummary;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.healthsummary.HealthIssuesFragment;

/**
 * Activity extending the {@link TitledMyChartActivity} for displaying the Health Issues fragment.
 */
public class HealthIssuesActivity extends TitledMyChartActivity
{
    @Override
    protected int layoutID()
    {
        return R.layout.documents_activity;
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(getString(R.string.healthsummary_healthissuestitle));
        shc_enableHome();

        FragmentManager fragmentManager = getSupportFragmentManager();
        HealthIssuesFragment healthIssuesFragment = (HealthIssuesFragment)fragmentManager.findFragmentById(R.id.fragment_holder);
        // The fragment manager restores fragments after the activity is recreated, so the fragment
        // is added only when the holder is empty; adding it every time would stack a second copy
        // after rotation.
        if (healthIssuesFragment == null)
        {
            fragmentManager.beginTransaction().add(R.id.fragment_holder, HealthIssuesFragment.class, null).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home closes the activity here rather than being passed to the superclass; every other
        // item falls through to it.
        if (item.getItemId() == android.R.id.home)
        {
            hideKeyboard();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void displayData() {}

    @Override
    protected boolean unpackNonConfigurationInstance(Object store) {return false;}
    @Override
    protected Object packNonConfigurationInstance() {return null;}
    @Override
    protected boolean isDataReady() {return false;}
    @Override
    protected boolean isDataDisplayed() {return false;}
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {}
    @Override
    protected void packInstanceState(Bundle outState) {}
}
