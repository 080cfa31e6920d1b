/*
 * Shows TwoFactorAuthForcedEnrollmentFragment inside the fragment_holder container of a shared
 * layout. It uses the same hosting pattern as the post-login enrollment activity but builds on the
 * pre-login base activity. Only onCreate adds the fragment, and setupActionBar and
 * shouldShowActionBar adjust the bar. The remaining base-class hooks do nothing or return null or
 * false.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

/**
 * Activity for showing the {@link TwoFactorAuthForcedEnrollmentFragment} workflow
 */
public class TwoFactorAuthForcedEnrollmentActivity extends PreLoginMyChartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelogin_about_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment workflowFragment = fragmentManager.findFragmentById(R.id.fragment_holder);

        // Checking the holder first keeps a fragment restored after a configuration change,
        // instead of adding a new instance beside it.
        if (workflowFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_holder, TwoFactorAuthForcedEnrollmentFragment.class, null);
            transaction.commit();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();

        // Do not show the toolbar image
        imgIcon.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldShowActionBar() {
        // Returns false so the base class does not show its action bar on this screen.
        return false;
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isDataReady() {
        // The activity holds no data of its own, so it reports none ready or displayed, and doLoad
        // and displayData stay empty.
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }
}
