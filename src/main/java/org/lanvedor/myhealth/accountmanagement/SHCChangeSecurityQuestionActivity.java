/*
 * Hosts ChangeSecurityQuestionFragment in the same fragment_holder layout that the password
 * activity uses. The fragment is added by class with null arguments, and the fragment manager
 * instantiates it. The empty-holder check keeps a restored fragment from being duplicated after
 * recreation. The remaining data and state hooks do nothing.
 */
package org.lanvedor.myhealth.accountmanagement;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

public class SHCChangeSecurityQuestionActivity extends TitledMyChartActivity {

    @Override
    protected int layoutID() {
        return R.layout.documents_activity;
    }

    @Override
    protected void setupBasicLayout() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_holder) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_holder, ChangeSecurityQuestionFragment.class, null)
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
