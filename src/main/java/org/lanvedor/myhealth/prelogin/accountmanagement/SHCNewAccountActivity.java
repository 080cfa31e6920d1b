/*
 * Hosts the new-account screen: an activity that reuses the prelogin_about_activity layout and
 * puts an SHCNewAccountFragment into its fragment_holder container. The base-class load, display
 * and instance-state hooks are overridden to do nothing, so everything on screen comes from that
 * fragment.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

public class SHCNewAccountActivity extends PreLoginMyChartActivity {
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
        // The fragment is added only when the container is empty. After recreation, such as a
        // rotation, the FragmentManager restores the earlier fragment itself, and adding another
        // would stack a second copy.
        if (fragment == null) {
            fm.beginTransaction()
                    .add(R.id.fragment_holder, SHCNewAccountFragment.class, null)
                    .commit();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // imgIcon is inherited from the base activity. It is hidden after the base setup has run,
        // so this screen's action bar shows no icon.
        imgIcon.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }
}
