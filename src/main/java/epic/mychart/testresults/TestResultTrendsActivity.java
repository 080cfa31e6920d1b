/*
 * Shows one graph per graphable test component from the historical results passed in the launching
 * intent, and lets the user narrow the graphs by component and date range. onCreate reads the test
 * name and the component list from the intent. setupBasicLayout builds the first graphs, then
 * setupTrendsFilter fills the shared TestComponentsFilter with every graphable component name and
 * the overall date span. The filter menu item resets the components and dates, sends that filter
 * to TestResultTrendsFilterActivity, and the returned filter drives refreshLayoutByFilterCriteria,
 * which rebuilds the graph container.
 */
package epic.mychart.testresults;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lanvedor.myhealth.customviews.EmptyStateView;

public class TestResultTrendsActivity extends TitledMyChartActivity
{
    private String testName;
    LinearLayout componentsLayout;
    EmptyStateView emptyView;

    /**
     * Component list from the intent; refreshLayoutByFilterCriteria date-filters these same
     * objects and the menu handler resets them, so graphs always reflect the latest filter applied
     * to them.
     */
    private List<TestComponentHistoricalResult> componentsHistoricalResults;
    /**
     * Widest span over all graphable components, found in setupTrendsFilter; both stay null until
     * some component's first and last dates both parse.
     */
    private Date mostRecentTestDate;
    private Date earliestTestDate;
    /**
     * Filter state sent to the filter screen; its selected names track the last applied selection
     * and its original dates hold the full span.
     */
    private TestComponentsFilter testComponentsFilter = new TestComponentsFilter();

    @Override
    protected int layoutID()
    {
        return R.layout.testresult_trends_activity;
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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(true); // add (<-) Back button to the ActionBar

        Intent intent = getIntent();
        testName = intent.getStringExtra("TestName");
        // The extra is expected to be a serialized list of TestComponentHistoricalResult; the cast
        // is unchecked.
        componentsHistoricalResults = (List<TestComponentHistoricalResult>)(intent.getExtras().getSerializable("ComponentsHistoricalData"));
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected void setupBasicLayout()
    {
        shc_enableHome();
        setTitle(R.string.testresult_trends_title);

        TextView title = (TextView) findViewById(R.id.trends_title);
        title.setText(testName);

        componentsLayout = (LinearLayout)findViewById(R.id.components_graphs_container);

        emptyView = (EmptyStateView) findViewById(R.id.trends_EmptyView);

        for (TestComponentHistoricalResult componentHistoricalData : componentsHistoricalResults)
        {
            if(componentHistoricalData.isComponentResultGraphable()){
                TestResultGraphComponentView componentsView = new TestResultGraphComponentView(this);
                componentsView.setupLayout(componentHistoricalData);
                componentsLayout.addView(componentsView);
            }
        }
        setupTrendsFilter();
    }

    /**
     * The parameter shadows the field: selected names are read from it and copied into the field
     * so the next launch starts from them, while its start and end dates are used only for this
     * pass.
     */
    private void refreshLayoutByFilterCriteria(TestComponentsFilter testComponentsFilter){
        //Get the selected components
        ArrayList<String> selectedComponentsNames = testComponentsFilter.selectedComponentsNames;
        ArrayList<TestComponentHistoricalResult> historicalDataToDisplay = new ArrayList<>();

        // With an empty selection nothing is added, so the loops below only clear the container
        // and the visibility block is skipped.
        if(!selectedComponentsNames.isEmpty()){
            //Add only the components that are to be graphed.
            for (TestComponentHistoricalResult componentHistoricalData : componentsHistoricalResults)
                if( selectedComponentsNames.contains(componentHistoricalData.getCommonName()))
                    historicalDataToDisplay.add(componentHistoricalData);

            this.testComponentsFilter.selectedComponentsNames.clear();
            this.testComponentsFilter.selectedComponentsNames.addAll(selectedComponentsNames);
        }

        //filter the data within the date range
        for (TestComponentHistoricalResult componentHistoricalData : historicalDataToDisplay)
        {
            // Each selected component trims its own data to the range; a component left with no
            // points gets no graph below.
            componentHistoricalData.filterDataToDisplayByDates(testComponentsFilter.filterStartDate, testComponentsFilter.filterEndDate);
        }

        //Refresh the layout
        componentsLayout.removeAllViews();
        for (TestComponentHistoricalResult componentHistoricalData : historicalDataToDisplay)
        {
            if(!componentHistoricalData.getHistoricalResultData().isEmpty()){
                TestResultGraphComponentView componentsView = new TestResultGraphComponentView(this);
                componentsView.setupLayout(componentHistoricalData);
                componentsLayout.addView(componentsView);
            }
        }
        // The graphs show if any selected component has data in range; otherwise the empty view shows.
        if (!historicalDataToDisplay.isEmpty())
        {
            if (componentsLayout.getChildCount() > 0) {
                findViewById(R.id.components_scrollview).setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            else {
                // Every selected component lost all its points to the date range, so the scroll
                // view and instructions are hidden and the empty state shows the no-results title
                // with an empty message.
                findViewById(R.id.components_scrollview).setVisibility(View.GONE);
                findViewById(R.id.trends_instructions).setVisibility(View.GONE);
                emptyView.setupView(String.valueOf((char) 188),
                        this.getResources().getString(R.string.no_testresults_trends_title),""); // Setup empty view
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds each graphable component's name to both the full and the selected lists, sorts its data
     * points by date, and widens the overall date span with its first and last points.
     */
    private void setupTrendsFilter() {
        for (TestComponentHistoricalResult componentHistoricalData : componentsHistoricalResults)
        {
            if(componentHistoricalData.isComponentResultGraphable()){
                testComponentsFilter.allComponentsNames.add(componentHistoricalData.getCommonName());
                testComponentsFilter.selectedComponentsNames.add(componentHistoricalData.getCommonName());

                List<TestComponentHistoricalData> historicalData = componentHistoricalData.getHistoricalResultData();
                // Sorts the returned list in place, so index 0 holds the earliest point and the
                // last index the latest.
                sortByDate(historicalData);
                String firstDateString = historicalData.get(0).getDateISO();
                String lastDateString = historicalData.get(historicalData.size()-1).getDateISO();
                Date firstDate = null;
                Date lastDate = null;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault());
                // A parse failure leaves one or both dates null; the check below then skips this
                // component's dates entirely, while its name stays in the filter lists.
                try
                {
                    firstDate = format.parse(firstDateString);
                    lastDate = format.parse(lastDateString);
                }
                catch (ParseException e)
                {

                }
                // Update most recent and earliest test date values if needed
                if (firstDate != null && lastDate != null)
                {
                    // The first component with parsed dates sets both ends and later ones only
                    // widen them: spans of days 3 to 9 and days 5 to 20 give 3 to 20.
                    if (earliestTestDate == null && mostRecentTestDate == null)
                    {
                        earliestTestDate = firstDate;
                        mostRecentTestDate = lastDate;
                    }
                    else
                    {
                        if (firstDate.before(earliestTestDate))
                        {
                            earliestTestDate = firstDate;
                        }
                        if (lastDate.after(mostRecentTestDate))
                        {
                            mostRecentTestDate = lastDate;
                        }
                    }
                }
                // Reassigned for every graphable component, so after the loop the original range
                // is the full span, or null if no component's dates parsed.
                testComponentsFilter.originalStartDate = earliestTestDate;
                testComponentsFilter.originalEndDate = mostRecentTestDate;
            }
        }
    }

    /**
     * Comparing the ISO strings as text gives chronological order as long as they share the
     * fixed-width year-to-second form the parser expects; a month field of 03 sorts before 11.
     */
    private void sortByDate(List<TestComponentHistoricalData> historicalData){
        Collections.sort(historicalData, new Comparator<TestComponentHistoricalData>() {
            @Override
            public int compare(TestComponentHistoricalData o1, TestComponentHistoricalData o2) {
                return o1.getDateISO().compareTo(o2.getDateISO());
            }
        });
    }

    /**
     * The filter item is only offered when more than two components were received, a count that
     * includes components that aren't graphable; the first item of schedule_appt_menu is retitled
     * as the filter.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if(componentsHistoricalResults.size()>2) {
            getMenuInflater().inflate(R.menu.schedule_appt_menu, menu);
            menu.getItem(0).setTitle(R.string.testresult_trends_filter);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (item.getItemId() ==  R.id.schedule_cancel) {

            // Reset components results
            for (TestComponentHistoricalResult componentHistoricalData : componentsHistoricalResults) {
                // Components and date bounds are reset before the filter screen opens, so it is
                // seeded with the original span and the last applied component selection.
                componentHistoricalData.resetHistoricalData();
            }

            // Reset date filter
            testComponentsFilter.filterStartDate = testComponentsFilter.originalStartDate;
            testComponentsFilter.filterEndDate = testComponentsFilter.originalEndDate;

            Intent filterIntent = new Intent(this, TestResultTrendsFilterActivity.class);
            // As a Serializable extra the filter reaches the other screen as its own copy; changes
            // come back only through the returned intent.
            filterIntent.putExtra("ComponentFilterData",testComponentsFilter);
            mTrendsFilterActivityResultLauncher.launch(filterIntent);
            return true;

        }
        else if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Registering in a field initializer meets the androidx rule that launchers be registered
     * before the activity is started.
     */
    private final ActivityResultLauncher<Intent> mTrendsFilterActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();
                    // No result data, as when the filter screen is closed with back, leaves the
                    // graphs as they are.
                    if (data == null) {
                        return;
                    }
                    TestComponentsFilter testComponentsFilter = (TestComponentsFilter)data.getSerializableExtra("ComponentFilterData");
                    refreshLayoutByFilterCriteria(testComponentsFilter);
                }
            });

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
