/*
 * Pre-login screen that shows the about information by hosting AboutFragment in fragment_holder,
 * with the title set from menu_about and the action bar icon hidden. Its data-loading and state
 * hooks are empty because the fragment supplies the content.
 */
package org.lanvedor.myhealth.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

import org.lanvedor.myhealth.fragments.AboutFragment;

/**
 * Activity that displays pre-login about information.
 */
public class SHCPreLoginAboutActivity extends PreLoginMyChartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prelogin_about_activity);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_holder);
        // The fragment is added only when none is present, so after recreation the one restored by
        // the FragmentManager is reused and no second copy is stacked.
        if (fragment == null) {
            fm.beginTransaction().add(R.id.fragment_holder, AboutFragment.class, null).commit();
        }
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(R.string.menu_about);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // Hides the icon after the base action bar setup has run.
        imgIcon.setVisibility(View.GONE);
    }

    /**
     * No loading is done here; AboutFragment provides the content.
     */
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
