/*
 * Activity for the credit-history route to a new account. It loads the shared
 * prelogin_about_activity layout and places an SHCNewAccountCreditHistoryFragment in
 * fragment_holder. Its data-loading, display and state-saving hooks are empty or return fixed
 * values, so the screen's content comes from the fragment.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

public class SHCNewAccountCreditHistoryActivity extends PreLoginMyChartActivity {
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
        setContentView(R.layout.prelogin_about_activity);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_holder);
        // The check keeps restored fragments from being duplicated. After a configuration change
        // the FragmentManager re-adds the previous fragment before this runs, so the container is
        // no longer empty.
        if (fragment == null) {
            fm.beginTransaction()
                    .add(R.id.fragment_holder, SHCNewAccountCreditHistoryFragment.class, null)
                    .commit();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // Runs after the base action-bar setup so that hiding the inherited imgIcon is not undone
        // by it; the bar itself stays visible.
        imgIcon.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }
}
