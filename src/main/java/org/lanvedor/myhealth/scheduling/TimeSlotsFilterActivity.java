/*
 * Hosts the timeslot filter workflow: it reads the current filter from the launching intent, hands
 * it to a TimeSlotsFilterPageFlow, and on completion returns the page's edited filter to the
 * caller. Provider choices coming back from the providers screen are forwarded to the current
 * filter page.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;

public class TimeSlotsFilterActivity extends WorkflowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Filter");

        // getSerializableExtra returns null when the launching intent has no FilterData, and the
        // flow then receives null.
        TimeslotsFilter appliedFilter = (TimeslotsFilter) getIntent().getSerializableExtra("FilterData");
        mPagesFlow = new TimeSlotsFilterPageFlow(this, appliedFilter);
    }

    @Override
    protected void setupBasicLayout() {

        super.setupBasicLayout();

        // The bottom button is labelled Apply.
        setupBottomNavigationButton(R.id.navLayout, "Apply", false);
    }

    @Override
    public void workflowIsCompleted() {

        // The flow builds only one page, a TimeSlotsFilterWorkflowPage, which is why the current
        // page is cast to that type.
        TimeSlotsFilterWorkflowPage currentPage = (TimeSlotsFilterWorkflowPage)mPagesFlow.getCurrentPage();
        Log.d("TimeSlotsFilterActivity", " ****  TimeSlotsFilterActivity: in workflowIsCompleted(), sending filter data");
        Intent resultData = new Intent();
        // The filter is read from the page as it stands when Apply completes the workflow.
        TimeslotsFilter filterData = currentPage.getFilter();
        resultData.putExtra("FilterData", filterData);

        // The caller reads the filter back under the same "FilterData" key with
        // REQUEST_CODE_TIMESLOT_FILTER.
        setResult(Constants.REQUEST_CODE_TIMESLOT_FILTER, resultData);

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_TIMESLOT_PROVIDER_FILTER is the request code for the providers screen. Null
        // data means it was cancelled, and the page is refreshed with null.
        if(requestCode == Constants.REQUEST_CODE_TIMESLOT_PROVIDER_FILTER){
            if(data != null){
                ArrayList<String> selectedProviderList = data.getStringArrayListExtra("SelectedProviders");
                ((TimeSlotsFilterPageFlow)mPagesFlow).refreshFilterPageWithProviders(selectedProviderList);
            }
            else{
                ((TimeSlotsFilterPageFlow)mPagesFlow).refreshFilterPageWithProviders(null);
            }
        }
    }

}
