/*
 * Hosts the external payment fragment, passing on the CSN extra from the launching intent; the
 * fragment owns the web view, the activity result and back handling.
 */
package org.lanvedor.myhealth.billing;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

public class ExternalPaymentActivity extends TitledMyChartActivity {
    @Override
    protected void setupBasicLayout() {
        shc_enableHome();

        final FragmentManager fragmentManager = getSupportFragmentManager();

        final Intent intent = getIntent();
        String csn = intent.getStringExtra(ExternalPaymentFragment.EXTRA_CSN);

        // After recreation, the fragment manager restores the existing fragment into the holder. A
        // new one is added only when the holder is empty, so two payment fragments never stack.
        if (fragmentManager.findFragmentById(R.id.fragment_holder) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_holder, ExternalPaymentFragment.newInstance(csn), null)
                    .commit();
        }
    }

    @Override
    protected void displayData() { }

    @Override
    protected void packInstanceState(Bundle stateOut) { }

    @Override
    protected void unpackInstanceState(Bundle stateIn) { }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object state) {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        // Data readiness and display report false and the state hooks do nothing, because all
        // content and state live in the fragment.
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected int layoutID() {
        return R.layout.documents_activity;
    }
}
