/*
 * Hosts the access-code activation workflow by setting a layout with a fragment holder and placing
 * SHCNewAccountAccessCodeFragment in it. The loading, display and state-saving hooks the base
 * class requires are left empty or return false or null, as the activity keeps no data of its own.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

public class SHCNewAccountAccessCodeActivity extends PreLoginMyChartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prelogin_about_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adds the fragment only when the holder is empty, so a recreated activity keeps the
        // fragment the manager restored instead of stacking a second one.
        if (fragmentManager.findFragmentById(R.id.fragment_holder) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_holder, SHCNewAccountAccessCodeFragment.class, null).commit();
        }
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // The action bar is shown, but its icon image is removed from the layout.
        imgIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void doLoad() {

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
    protected boolean unpackNonConfigurationInstance(@Nullable Object state) {
        return false;
    }

    @Nullable
    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(@NonNull Bundle bundle) {

    }

    @Override
    protected void packInstanceState(@NonNull Bundle bundle) {

    }
}
