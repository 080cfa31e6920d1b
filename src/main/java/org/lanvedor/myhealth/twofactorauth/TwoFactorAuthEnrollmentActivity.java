/*
 * Shows the two factor enrollment workflow fragment to a user who has already logged in. It places
 * the fragment into the fragment_holder container of a shared layout. Only onCreate,
 * setupActionBar and shouldShowActionBar contain logic. The other base-class hooks are empty or
 * return null or false, because the pages flow inside the fragment makes its own server calls.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PostLoginMyChartActivity;

/**
 * Activity for showing the {@link TwoFactorAuthEnrollmentFragment} workflow
 */
public class TwoFactorAuthEnrollmentActivity extends PostLoginMyChartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelogin_about_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment workflowFragment = fragmentManager.findFragmentById(R.id.fragment_holder);

        // After recreation, such as a rotation, the fragment manager has already restored the
        // fragment into the holder, so adding it only when none is found avoids stacking a second
        // copy.
        if (workflowFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_holder, TwoFactorAuthEnrollmentFragment.class, null);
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
        // Returns false so the base class does not show its action bar, while the fragment
        // supplies its own close menu item.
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
