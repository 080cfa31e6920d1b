/*
 * Hosts ESignDocumentFragment for a single document. It copies the document id, the source
 * identifier and the doc_status flag from the launching intent into the fragment's arguments. The
 * base-class data and state hooks are left empty or return false, so the fragment owns all loading
 * and display.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import org.lanvedor.myhealth.documents.ESignDocumentFragment;

public class ESignDocumentActivity extends TitledMyChartActivity {

    @Override
    protected int layoutID() {
        // Reuses an existing library layout because it provides the fragment_holder container that
        // the fragment is added to.
        return epic.mychart.android.library.R.layout.prelogin_about_activity;
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The intent must carry extras; getExtras returning null would fail here before any
        // fragment is added.
        String docId = intent.getExtras().getString("doc_id");
        String strFragIdentifier = intent.getExtras().getString("fromActivity");
        boolean isAppointmentDoc = intent.getExtras().getBoolean("doc_status");

        Bundle arguments = new Bundle();
        arguments.putString("doc_id", docId);
        arguments.putString("fromActivity", strFragIdentifier);
        arguments.putBoolean("doc_status", isAppointmentDoc);

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(epic.mychart.android.library.R.id.fragment_holder);

        // After recreation the framework restores the fragment already in the holder, so adding
        // only when none is found avoids stacking a second copy.
        if (fragment == null) {
            manager.beginTransaction()
                    .add(epic.mychart.android.library.R.id.fragment_holder, ESignDocumentFragment.class, arguments)
                    .commit();
        }
    }


    @Override
    protected boolean isDataReady() {
        // Always reports no data ready, leaving readiness to the hosted fragment.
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
    protected void packInstanceState(Bundle bundle) {

    }

    @Override
    protected void unpackInstanceState(Bundle bundle) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object o) {
        return false;
    }
}
