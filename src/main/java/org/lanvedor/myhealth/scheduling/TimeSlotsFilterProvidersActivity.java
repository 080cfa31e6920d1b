package org.lanvedor.myhealth.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;

public class TimeSlotsFilterProvidersActivity extends WorkflowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Filter");

        TimeslotsFilter appliedFilter = (TimeslotsFilter) getIntent().getSerializableExtra("FilterData");
        mPagesFlow = new TimeSlotsFilterProvidersPageFlow(this, appliedFilter);
    }

    @Override
    protected void setupBasicLayout() {

        super.setupBasicLayout();

        setupBottomNavigationButton(R.id.navLayout, "Done", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.schedule_cancel){
            // Cancel returns REQUEST_CODE_TIMESLOT_PROVIDER_FILTER with no data, which the filter
            // screen treats as a null provider list.
            setResult(Constants.REQUEST_CODE_TIMESLOT_PROVIDER_FILTER, null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted() {
        Intent resultData = new Intent();

        TimeSlotsFilterProvidersPageFlow pageFlow = (TimeSlotsFilterProvidersPageFlow)mPagesFlow;
        resultData.putStringArrayListExtra("SelectedProviders", pageFlow.getSelectedProviders());


        // Done also uses REQUEST_CODE_TIMESLOT_PROVIDER_FILTER. The caller tells it apart from
        // cancel only by the data being non-null.
        setResult(Constants.REQUEST_CODE_TIMESLOT_PROVIDER_FILTER, resultData);

        finish();
    }

}
