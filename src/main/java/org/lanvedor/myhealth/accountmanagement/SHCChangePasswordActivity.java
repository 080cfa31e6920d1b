/*
 * Hosts ChangePasswordFragment for a signed-in user inside the fragment_holder of the
 * documents_activity layout. The fragment is added only when the holder is empty, so a recreated
 * activity keeps the fragment the manager restored instead of stacking a second one. Every data
 * and instance-state hook is a no-op or returns a fixed value.
 */
package org.lanvedor.myhealth.accountmanagement;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

public class SHCChangePasswordActivity extends TitledMyChartActivity {

    @Override
    protected int layoutID() {
        return R.layout.documents_activity;
    }

    @Override
    protected void setupBasicLayout() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_holder) == null) {
            Bundle args = new Bundle();
            // False marks the signed-in flow. SHCPreLoginChangePasswordActivity passes true to the
            // same fragment.
            args.putBoolean("IsPreloginMode", false);

            ChangePasswordFragment fragment = new ChangePasswordFragment();
            fragment.setArguments(args);

            fragmentManager.beginTransaction()
                    .add(R.id.fragment_holder, fragment)
                    .commit();
        }


    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void packInstanceState(Bundle state) {

    }

    @Override
    protected void unpackInstanceState(Bundle state) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedObject) {
        return false;
    }



}
