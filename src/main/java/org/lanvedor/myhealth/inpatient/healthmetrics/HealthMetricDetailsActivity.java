package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.utilities.WPDate;

import java.util.Date;

import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews.LabResultsGraphView;
import org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews.LabResultsListView;
import org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews.TestHeaderView;
import org.taltara.myhealth.orionapi.model.inpatient.InfoEducationType;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResult;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultComment;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroup;

/**
 * Shows the details of one health metric (lab result group): a header, a list of readings
 * and, for graphable groups, a graph of the readings.
 */
public class HealthMetricDetailsActivity extends TitledMyChartActivity implements TestHeaderView.HeaderListener,
        LabResultsListView.LabResultsListViewListener, InpatientDataManager.LabResultsListener
{
	/**
	 * false means the list, not the graph, is shown first.
	 */
	boolean mDisplayAsGraph = false;
	OrionInpatientLabResultGroup mLabResultsGroup;
	OrionInpatientLabResult mTouchedLabResult;

	TestHeaderView mHeaderView;
	LabResultsListView mTestsListview;
	LabResultsGraphView mGraphView;

	// Activity lifecycle stuff
	private boolean isDataReady = false;
	private boolean isDataDisplayed = false;
	// --------------------------------------------

	// Lifecycle Methods
	// -----------------------------------------

	@Override
	protected int layoutID()
	{
		return R.layout.inpatient_health_metric_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// pull the specific labresult group out of inpatient data mgr
		Intent intent = getIntent();
		String groupName = intent.getStringExtra("TestName");
		InpatientDataManager mInpatientDataManager = InpatientDataManager.getInstance();
		// Requires a group whose trimmed name matches the TestName extra, ignoring case. The first
		// match wins, and mLabResultsGroup is used unchecked right after the loop.
		for(OrionInpatientLabResultGroup lrg : mInpatientDataManager.getHealthMetricsData().getHealthmetrics()) {
			if(lrg.getName().trim().equalsIgnoreCase(groupName)) {
				mLabResultsGroup = lrg;
				break;
			}
		}

		setTitle(mLabResultsGroup.getName());
	}

	@Override
	protected void setupBasicLayout() {
		mHeaderView = findViewById(R.id.header_view);
		mTestsListview = findViewById(R.id.testdetails_listView);
		mGraphView = findViewById(R.id.graph_view);

		// Data is marked ready only once the three views are bound, since displayData uses all of
		// them.
		isDataReady = true;
	}

	@Override
	protected void displayData() {
		initializeLayout();
		showTestDetails();

		// set flag so the isDataDisplayed method returns true
		isDataDisplayed = true;
	}

    /**
     * Binds the header, list and graph for the group. The graph is hidden for groups that are not
     * graphable or have no readings, and it stays hidden because showTestDetails leaves those
     * groups alone.
     */
    private void initializeLayout() {
    	// handle header
		mHeaderView.setListener(this);
		mHeaderView.setupLayoutForMetricDetails(mLabResultsGroup);

		// handle listview table
		mTestsListview.setupLayout(mLabResultsGroup);

		// handle graphview
		if(!mLabResultsGroup.isGraphable() || mLabResultsGroup.getAllReadings().length == 0)
			mGraphView.setVisibility(View.GONE);
		else
			mGraphView.setupLayout(mLabResultsGroup);
	}

	private void showTestDetails() {
		mLabResultsGroup.getAllReadings();
		// For groups without a graph the list-versus-graph toggle changes nothing, so the list
		// stays as laid out.
		if(!mLabResultsGroup.isGraphable() || mLabResultsGroup.getAllReadings().length <= 0)
			return;

		if(mDisplayAsGraph)
		{
			mTestsListview.setVisibility(View.GONE);
			mGraphView.setVisibility(View.VISIBLE);
		}
		else
		{
			mTestsListview.setVisibility(View.VISIBLE);
			mGraphView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onSwitchTapped(boolean displayAsGraph)
	{
		mDisplayAsGraph = displayAsGraph;
		showTestDetails();
	}

	@Override
	public void onTestInfoTapped()
	{
		// only URL educations are opened
		if (mLabResultsGroup.getEducation() != null && mLabResultsGroup.getEducation().getEducationType() == InfoEducationType.EducationType.URL)
		{
			String link = mLabResultsGroup.getEducation().getURL();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
		}
	}

	@Override
	public void onListviewItemTapped(OrionInpatientLabResult orionInpatientLabResult)
	{
		mTouchedLabResult = orionInpatientLabResult;

		// The tapped row is kept in a field for the comment callbacks. A second tap before the
		// reply replaces it, so the reply is shown against the latest tapped row.
		InpatientDataManager.getInstance().getLabResultComment(mTouchedLabResult.getOrderId(), this);
	}

	@Override
	public void getCommentSuccess(OrionInpatientLabResultComment orionInpatientLabResultComment)
	{
		// Each value is compared with "" by calling equals on it, so all four getters must return
		// non-null strings.
		if(mTouchedLabResult.getComment().equals("") && orionInpatientLabResultComment.getNarrative().equals("") && orionInpatientLabResultComment.getMychartNote().equals("") && orionInpatientLabResultComment.getImpression().equals(""))
		{
			// the lab result row didn't have a comment AND the fetched comment sections are all empty. show generic message.
			displayInfoMessage(getResources().getString(R.string.no_labresult_comment), mLabResultsGroup.getName(), false);
		}
		else
		{
			// either the lab result row or the fetched comment has content. show the result with whatever comments there are.
			startCommentsActivity(orionInpatientLabResultComment);
		}
	}

	@Override
	public void getCommentError()
	{
		// the comment fetch failed; if the lab result row still has a comment, show that one
		if(!mTouchedLabResult.getComment().equals(""))
		{
			startCommentsActivity(null);
		}
		else
		{
			// no comment available at all, show generic message
			displayInfoMessage(getResources().getString(R.string.no_labresult_comment), mLabResultsGroup.getName(), false);
		}
	}

	private void startCommentsActivity(OrionInpatientLabResultComment orionInpatientLabResultComment)
	{
		// show the comments screen with the received comment, or only the lab result's own comment when none was received
		Intent intent = new Intent(this, MetricDetailsCommentsActivity.class);

		intent.putExtra("LabResultComment", mTouchedLabResult.getComment().trim());

		if(orionInpatientLabResultComment != null)
		{
			intent.putExtra("Narrative", orionInpatientLabResultComment.getNarrative());
			intent.putExtra("MyChartNote", orionInpatientLabResultComment.getMychartNote());
			intent.putExtra("Impression", orionInpatientLabResultComment.getImpression());
		}
		else
		{
			// Empty strings give the comments screen the same extras as the success path.
			intent.putExtra("Narrative", "");
			intent.putExtra("MyChartNote", "");
			intent.putExtra("Impression", "");
		}

		intent.putExtra("TestName", mLabResultsGroup.getName());

		String timeRecorded = mTouchedLabResult.getTimeRecorded();
		// The recorded time must be a decimal string of milliseconds since the epoch, as Date
		// expects; anything else throws NumberFormatException.
		long timeRecordedLong = Long.parseLong(timeRecorded);
		Date resultDate = new Date(timeRecordedLong);
		String testDate = WPDate.DateToString(this, resultDate, WPDate.DateFormatType.DATETIME);
		intent.putExtra("TestDate", testDate);

		// Reading and unit are joined with one space, e.g. "7.2" and "mg/dL" give "7.2 mg/dL".
		String testStatus = mTouchedLabResult.getReadingValue() + " " + mTouchedLabResult.getUnit();
		intent.putExtra("TestResult", testStatus);

		// The extra is always set, as an empty string when the group has no reference range.
		String referenceRange = "";
		if(mLabResultsGroup.hasReferenceRange())
			referenceRange = mLabResultsGroup.getReferenceRange();
		intent.putExtra("StandardRange", referenceRange);
		intent.putExtra("isAbnormal", mTouchedLabResult.isAbnormal());

		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// handle the back button tapped
				this.finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Showing data / activity lifecycle
	// -----------------------------------------
	@Override
	protected boolean isDataDisplayed() {
		return isDataDisplayed;
	}

	@Override
	protected boolean isDataReady() {
		return isDataReady;
	}

	@Override
	public void doLoad() {
		// nothing to load
	}

	@Override
	protected void packInstanceState(@NonNull Bundle bundle)
	{
		//No data state - pack. Only stateless members
	}

	@Override
	protected void unpackInstanceState(@NonNull Bundle bundle)
	{
		//No data state - unpack. Only stateless members
	}

	@Override
	protected Object packNonConfigurationInstance()
	{
		return null;
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object o)
	{
		// Nothing is kept across configuration changes, since packNonConfigurationInstance returns
		// null; the result only reflects whether the views were bound.
		return isDataReady;
	}
}
