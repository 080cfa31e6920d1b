/*
 * Shows SHCForgotPasswordFragment in the fragment_holder of a shared pre-login layout. onCreate
 * adds the fragment once and lets the fragment manager restore it afterwards. All data and state
 * work belongs to the fragment; the activity only supplies the action bar, which stays visible
 * without its icon.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

/**
 * Pre-login host for SHCForgotPasswordFragment (forgot-password links of the login screen and of
 * the pre-login menu). The inherited load, display and state hooks are no-ops returning defaults.
 */
public class SHCForgotPasswordActivity extends PreLoginMyChartActivity {
    /**
     * Both checks report false because the activity itself loads and shows no data.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void packInstanceState(@NonNull Bundle outState) {

    }

    @Override
    protected void unpackInstanceState(@NonNull Bundle savedInstanceState) {

    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nci) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.fragment_holder, which both the lookup and the add below
        // use.
        setContentView(R.layout.prelogin_about_activity);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_holder);
        // Adds the fragment only when none is in fragment_holder. On recreation the fragment
        // manager restores the old one, and adding again would duplicate it.
        if (fragment == null) {
            // Adding by class with null arguments lets the fragment manager create the instance,
            // so it can recreate it the same way later.
            fm.beginTransaction()
                    .add(R.id.fragment_holder, SHCForgotPasswordFragment.class, null)
                    .commit();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // Hides the base action bar icon.
        imgIcon.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }
}
