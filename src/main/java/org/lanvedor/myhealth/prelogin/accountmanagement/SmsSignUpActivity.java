/*
 * Hosts the SMS sign-up screen by inflating a layout with a fragment holder and adding
 * SmsSignUpFragment to it when no fragment is present yet. The base-class hooks for loading,
 * displaying and saving state are empty or return fixed values, so the activity itself holds no
 * data; it only turns on the action bar and hides its icon.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

public class SmsSignUpActivity extends PreLoginMyChartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prelogin_about_activity);

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_holder);

        // After a configuration change the fragment manager restores the existing fragment, so
        // this check prevents adding a second copy.
        if (fragment == null) {
            manager.beginTransaction()
                   .add(R.id.fragment_holder, SmsSignUpFragment.class, null)
                   .commit();
        }
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        // Returns false because packNonConfigurationInstance never hands over any data.
        return false;
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();

        // Hide the icon in the action bar
        imgIcon.setVisibility(View.GONE);
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void packInstanceState(Bundle toSave) {


    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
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
    protected void doLoad() {

    }

}
