/*
 * Lets the user pick which test components to graph, starting from the TestComponentsFilter passed
 * in the intent. onCreate reads the filter, and setupBasicLayout hands its full and selected name
 * lists to TestResultTrendsComponentSelectAdapter and wires row taps and the Done button. Done
 * returns the adapter's selection under SelectedComponents with RESULT_OK.
 */
package epic.mychart.testresults;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

public class TestResultTrendsComponentSelectActivity extends TitledMyChartActivity
{
    ListView mComponentsListView;
    TestResultTrendsComponentSelectAdapter mAdapter;
    /**
     * Source of the full and initially selected name lists; it is only read here, since the
     * adapter copies both lists.
     */
    TestComponentsFilter testComponentsFilter;
    Button doneBtn;

    @Override
    protected int layoutID()
    {
        return R.layout.testresult_trends_components_activity;
    }

    @Override
    protected boolean isDataReady()
    {
        return false;
    }

    @Override
    protected void displayData()
    {

    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected void setupBasicLayout()
    {
        mComponentsListView = (ListView) findViewById(R.id.test_components_list);

        mAdapter = new TestResultTrendsComponentSelectAdapter(this, testComponentsFilter.allComponentsNames, testComponentsFilter.selectedComponentsNames);
        mComponentsListView.setAdapter(mAdapter);
        mComponentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap toggles one name, or all names for row 0, and then redraws the
                // checkboxes.
                mAdapter.processComponentSelection(position);
                mAdapter.notifyDataSetChanged();

                //disable Done button if the selection list (components) is empty
                if(mAdapter.getSelectedComponentNames().size()==0){
                    doneBtn.setEnabled(false);
                    doneBtn.setAlpha(.5f);
                }
                else {
                    doneBtn.setEnabled(true);
                    doneBtn.setAlpha(1);
                }
            }
        });

        //Handle Done button
        doneBtn = (Button) findViewById(R.id.done_button);
        doneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent resultIntent = new Intent();
                // The adapter's live selection list is put in the result.
                resultIntent.putStringArrayListExtra("SelectedComponents", mAdapter.getSelectedComponentNames());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.testresult_trends_filter);
        Intent intent = getIntent();
        testComponentsFilter = (TestComponentsFilter)intent.getSerializableExtra("ComponentFilterData");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_appt_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The menu's schedule_cancel item closes the screen with RESULT_OK and no data intent,
        // then still falls through to the superclass handler.
        if (item.getItemId() == R.id.schedule_cancel) {
            setResult(RESULT_OK, null);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState)
    {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {

    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data)
    {
        return false;
    }
}
