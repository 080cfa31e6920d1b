/*
 * Shows a paged list of test result headers and opens the detail screen for a tapped one. Pages
 * are fetched by getNextPage, each asking for the page named by nextTest, which starts at "-1" and
 * is replaced by the NextLabLink value from each response; new headers are appended to
 * compiledList, which backs the list adapter. The isLoading flag is set in doLoad before a fetch
 * and cleared when one completes, so a second doLoad cannot start an overlapping fetch. Across
 * recreation the gathered headers are handed over as a copy, and the next-page link and scroll
 * position are saved in the bundle.
 */
package epic.mychart.testresults;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.custominterfaces.GrowableListActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.customviews.GrowableListView;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.GrowableListener;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TestResultsActivity extends TitledMyChartActivity implements GrowableListActivity
{
	private static final String STATE_NEXTTEST = "nt";

	private TestResultListAdapter adapter;
	/**
	 * Used only as the list's starting capacity, not as a page size or limit.
	 */
	private final int MAX_TEST_RESULTS = 25;
	private ArrayList<TestResultHeader> compiledList;
	/**
	 * The "-1" value asks for the first page; a null or empty value means there are no more pages.
	 */
	private String nextTest = "-1";
	private View loader;
	private final AtomicBoolean isLoading = new AtomicBoolean(false);
	private boolean isInstanceStateRestored;
	private boolean isNonConfigStateRestored;
	private boolean isDataLoaded;
	private int listPosition;
	private int listOffset;
	private GrowableListView growableListView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only initialize the list if there isn't one already
		if (compiledList == null)
			compiledList = new ArrayList<TestResultHeader>(MAX_TEST_RESULTS);
		
		// Default result. Opening an item replaces it with RESULT_CODE_UPDATE_ALERTS_YES.
		setResult(Constants.RESULT_CODE_UPDATE_ALERTS_NO, new Intent());
	}

	/**
	 * Fetches the next page of test result headers
	 */
	@Override
	public void getNextPage()
	{
		WPAsyncTask<WPList<TestResultHeader>> task = new WPAsyncTask<WPList<TestResultHeader>>(this, new WPAsyncListener<WPList<TestResultHeader>>()
		{
			public void onTaskCompleted(WPList<TestResultHeader> data)
			{
				// Appends rather than replaces, so each page adds to those already held.
				compiledList.addAll(data.getObjectList());
				nextTest = data.getExtraElements().get("NextLabLink");
				isDataLoaded = true;
				
				displayData();

				isLoading.set(false);

				// The empty view is attached only when no headers at all have come back.
				if (compiledList.size() == 0)
					growableListView.setEmptyView(findViewById(R.id.TestResults_EmptyView));
			}

			public void onTaskFailed(WPCallInformation callInfo)
			{
				handleFailedTask(callInfo, true);
			}
		});
		task.setShowDialog(false);
		task.getList("testList", new String[] { nextTest }, TestResultHeader.class, "Test");
	}

	private void updateLoadMore()
	{
		// Stops the list from asking for more once no next-page link remains.
		if (nextTest == null || nextTest.length() == 0)
			growableListView.markAsDone();
	}

	
	public AtomicBoolean getLoading()
	{
		return isLoading;
	}

	public void doLoad()
	{
		super.doLoad();
		addButtons();
		shcNavDrawerSetUp();
		// Starts a fetch only if none is running.
		if (isLoading.compareAndSet(false, true))
		{
			// With no pages held, start again from the first page, with the list paging again.
			if (compiledList.isEmpty())
			{
				nextTest = "-1";
				growableListView.addFooter();
			}
			getNextPage();
		}
	}

	/**
	 * Saves the next page link and the list scroll position into the given bundle
	 */
	protected void packInstanceState(Bundle stateBundle)
	{
		stateBundle.putString(STATE_NEXTTEST, nextTest);
		stateBundle.putInt("PARCEL_MESSAGES_POSITION", growableListView == null ? 0 : growableListView.getFirstVisiblePosition());
		// The offset is the top of the first visible row, so restoring returns to the same pixel
		// position and not just the same row; both values fall back to 0 when there is no list or
		// no rows.
		stateBundle.putInt("PARCEL_MESSAGES_OFFSET", growableListView == null || growableListView.getChildAt(0) == null ? 0 : growableListView.getChildAt(0).getTop());
	}
	
	/**
	 * Restores the next page link and the list scroll position from the given bundle
	 */
	protected void unpackInstanceState(Bundle stateBundle)
	{
		nextTest = stateBundle.getString(STATE_NEXTTEST);
		listPosition = stateBundle.getInt("PARCEL_MESSAGES_POSITION");
		listOffset = stateBundle.getInt("PARCEL_MESSAGES_OFFSET");
		isInstanceStateRestored = true;
	}

	protected Object packNonConfigurationInstance()
	{
		try
		{
			// Hands a copy of the headers to the next instance; any exception during the copy
			// hands over null instead, and the next instance then treats the list as not restored.
			return new ArrayList<TestResultHeader>(compiledList);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	protected boolean unpackNonConfigurationInstance(Object savedState)
	{
		compiledList = (ArrayList<TestResultHeader>) savedState;
		if (compiledList != null)
			isNonConfigStateRestored = true;
		return isNonConfigStateRestored;
	}

	protected void setupBasicLayout()
	{
		shc_enableHome();		
		setTitle(CustomStrings.get(this, CustomStrings.StringType.TestResultsTitle));
		loader = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup)findViewById(R.id.TestResults_Root)).findViewById(R.id.Loading_Container);
		adapter = new TestResultListAdapter(this, compiledList);
		growableListView = (GrowableListView)findViewById(R.id.TestResults_ResultsList);
		growableListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id)
			{
				Intent intent = new Intent(TestResultsActivity.this, TestResultDetailActivity.class);
				// Marks the header read and switches the result to RESULT_CODE_UPDATE_ALERTS_YES;
				// the id and dat extras are the values the detail screen reads.
				TestResultHeader testResult = compiledList.get(position);
				testResult.setRead(true);
				Intent returnIntent = new Intent();
				setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, returnIntent);
				intent.putExtra("id", testResult.getObjectId());
				intent.putExtra("dat", testResult.getDat());
		        startActivity(intent);
			}
		});
		growableListView.setOnScrollListener(new GrowableListener(this));
		growableListView.setAdapter(adapter);
		// Rows respond to taps only when the LABDETAILS feature is on.
		growableListView.setClickable(WPUtil.isFeatureEnabled("LABDETAILS"));
		
		// Restores the saved scroll position; without saved state both values are 0, the top of
		// the list.
		growableListView.setSelectionFromTop(listPosition, listOffset);
		updateLoadMore();
	}

	protected void displayData()
	{
		useList();
		updateLoadMore();
	}

	@Override
	protected boolean isDataDisplayed()
	{
		return false;
	}

	@Override
	protected boolean isDataReady()
	{
		// True when both the next-page link and the header list were restored after recreation, or
		// when a fetch finished in this instance.
		return (isInstanceStateRestored && isNonConfigStateRestored) || isDataLoaded;
	}

	protected int layoutID()
	{
		return R.layout.testresults;
	}

	protected void useList()
	{
		// Refreshes the adapter with the current compiledList contents, then reveals the list in
		// place of the loader.
		adapter.notifyDataSetChanged();
		setupViews();
	}

	
	private void setupViews()
	{
		loader.setVisibility(View.GONE);
		findViewById(R.id.TestResults_Parent).setVisibility(View.VISIBLE);
	}

	/**
	 * No work is needed before the list grows.
	 */
	public void aboutToGrow() { }

	public MyChartActivity getActivity()
	{
		return this;
	}
}
