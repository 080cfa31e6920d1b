/*
 * Hosts an ImmunizationsContainerFragment in the documents layout and sends all backward
 * navigation through it. The up button, the system back button and a dismissed window message each
 * ask the container to pop its top fragment. The activity finishes only when popFragment returns
 * false. The base class data hooks are no-ops.
 */
package org.lanvedor.myhealth.healthsummary;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.healthsummary.ImmunizationsContainerFragment;

/**
 * Activity extending the {@link TitledMyChartActivity} for displaying the Immunizations container fragment.
 */
public class ImmunizationsActivity extends TitledMyChartActivity
{
    @Override
    protected int layoutID()
    {
        return R.layout.documents_activity;
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(getString(R.string.healthsummary_immunizationstitle));
        shc_enableHome();

        FragmentManager fragmentManager = getSupportFragmentManager();
        ImmunizationsContainerFragment immunizationContainerFragment = (ImmunizationsContainerFragment)fragmentManager.findFragmentById(R.id.fragment_holder);
        // The fragment is added only when the holder is empty, so a restored container is not
        // duplicated after the activity is recreated.
        if (immunizationContainerFragment == null)
        {
            fragmentManager.beginTransaction().add(R.id.fragment_holder, ImmunizationsContainerFragment.class, null).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            hideKeyboard();

            // Relies on setupBasicLayout having placed the container in fragment_holder, since the
            // result is used without a null check.
            ImmunizationsContainerFragment fragment= (ImmunizationsContainerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
            // A false result means there was nothing left to pop, so the activity closes; true
            // keeps it open on the previous fragment.
            if (!fragment.popFragment())
            {
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the container's stack, not the default back behavior, decides
        // when the activity finishes.
        removeTopFragment();
    }

    @Override
    protected void windowMessageDismissed()
    {
        // Dismissing a window message also steps back one fragment, the same as the back button.
        removeTopFragment();
    }

    // Pops the top fragment of the container, or finishes the Activity when there is none left.
    private void removeTopFragment()
    {
        ImmunizationsContainerFragment fragment= (ImmunizationsContainerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        if (!fragment.popFragment())
        {
            finish();
        }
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
