/*
 * Hosts the new-insurance workflow for the CSN in the launching intent, with a Submit button at
 * the bottom. When the flow completes, it returns the flow's update outcome to the caller and
 * closes.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;

public class NewInsuranceActivity extends WorkflowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Null when the intent has no "CSN" extra; it is passed to the flow unchanged.
        String csn = getIntent().getStringExtra("CSN");
        setTitle(R.string.shc_echeckinNewInsurance);
        // mPagesFlow is assigned after super.onCreate, so the base class must not need the flow
        // during its own creation.
        mPagesFlow = new NewInsurancePagesFlow(this, csn);

    }

    @Override
    protected void setupBasicLayout() {

        super.setupBasicLayout();
        setupBottomNavigationButton(R.id.navLayout, getString(R.string.generic_submit), false);
    }
    @Override
    public void workflowIsCompleted() {
        Intent intent = new Intent();
        // The cast holds because onCreate always installs a NewInsurancePagesFlow.
        intent.putExtra("InsuranceUpdateStatus", ((NewInsurancePagesFlow) mPagesFlow).updateInsuranceSuccess);
        // Callers match REQUEST_CODE_NEW_INSURANCE_UPDATE_STATUS and read InsuranceUpdateStatus from
        // the returned intent.
        setResult(Constants.REQUEST_CODE_NEW_INSURANCE_UPDATE_STATUS, intent);
        finish();
    }
}
