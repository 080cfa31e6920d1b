/*
 * Shows ChangePasswordFragment before sign-in, passing IsPreloginMode as true. Unlike the
 * signed-in activity, it sets its own content view and adds the fragment in onCreate. Here
 * setupBasicLayout only sets the title, and setupActionBar hides the icon of the shown action bar.
 * Loading and saved-state hooks do nothing.
 */
package org.lanvedor.myhealth.accountmanagement;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

public class SHCPreLoginChangePasswordActivity extends PreLoginMyChartActivity {
    @Override
    protected void doLoad() {
        // do nothing.
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(R.string.shc_change_password_title);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // imgIcon is set up by the base class, so it can only be hidden after super.setupActionBar
        // has run.
        imgIcon.setVisibility(View.GONE);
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
        // not implemented
    }

    @Override
    protected void unpackInstanceState(Bundle state) {
        // not implemented
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedObject) {
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the transaction so that fragment_holder exists for
        // the fragment's view. The empty-holder check again prevents a duplicate fragment after
        // recreation.
        setContentView(R.layout.documents_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_holder) == null) {
            Bundle args = new Bundle();
            args.putBoolean("IsPreloginMode", true);

            ChangePasswordFragment fragment = new ChangePasswordFragment();
            fragment.setArguments(args);

            fragmentManager.beginTransaction()
                    .add(R.id.fragment_holder, fragment)
                    .commit();
        }
    }

}
