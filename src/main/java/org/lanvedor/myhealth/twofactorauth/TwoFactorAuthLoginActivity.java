/*
 * Pre-login activity that shows the two-factor login fragment with no action bar. It inflates a
 * layout containing a fragment holder and adds TwoFactorAuthLoginFragment only when the holder is
 * empty. The base class's data-loading and state hooks are left empty or return false or null, so
 * the activity keeps no data or instance state of its own.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

/**
 * Activity that hosts the Two Factor Authentication login flow.
 */

public class TwoFactorAuthLoginActivity extends PreLoginMyChartActivity {
    @Override
    protected boolean shouldShowActionBar() {
        // Returning false keeps the action bar hidden.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prelogin_about_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_holder);
        // After recreation the fragment manager restores the existing fragment into the holder, so
        // adding another here would stack a second copy.
        if (fragment == null) {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_holder, TwoFactorAuthLoginFragment.class, null)
                    .commit();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // If the action bar is set up anyway, its icon is hidden.
        imgIcon.setVisibility(View.GONE);
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataReady() {
        // Reporting that no data is ready or displayed matches the empty doLoad and displayData
        // hooks.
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
    protected void packInstanceState(Bundle instanceState) {

    }

    @Override
    protected void unpackInstanceState(@Nullable Bundle instanceState) {

    }

    @Nullable
    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(@Nullable Object lastCustomNonConfigurationInstance) {
        return false;
    }

    @Override
    protected void setupBasicLayout() {

    }
}
