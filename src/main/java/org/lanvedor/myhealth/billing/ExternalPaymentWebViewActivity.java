/*
 * Shows the external payment screen by placing a fragment built from the csn intent extra into its
 * layout's fragment holder. The other overrides keep no state and report no data, leaving the work
 * to the fragment.
 */
package org.lanvedor.myhealth.billing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

/**
 * Class ExternalPaymentWebViewActivity displays the external payment screen in a webview
 */
public class ExternalPaymentWebViewActivity extends TitledMyChartActivity
{
    @Override
    protected void setupBasicLayout()
    {
        shc_enableHome();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A missing extra yields null, which is passed on to the fragment unchanged.
        String csn = getIntent().getStringExtra("extra_csn");
        Fragment existingFragment = fragmentManager.findFragmentById(R.id.fragment_holder);
        // After recreation the fragment manager has already restored the fragment, so adding one
        // only when the holder is empty avoids a duplicate.
        if (existingFragment == null)
        {
            Fragment fragment = ExternalPaymentWebViewFragment.newInstance(csn);
            fragmentManager.beginTransaction().add(R.id.fragment_holder, fragment, null).commit();
        }
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object previousNonConfigurationInstance)
    {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle bundle)
    {

    }

    @Override
    protected void packInstanceState(Bundle bundle)
    {

    }

    @Override
    protected boolean isDataReady()
    {
        return false;
    }

    @Override
    protected void displayData()
    {

    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.documents_activity;
    }
}
