/*
 * Shows the current health issues list. doLoad starts a WPAsyncTask list request without a dialog.
 * On success the shared items list is cleared and refilled, and displayData makes the adapter
 * redraw and shows the list. On failure the hosting activity's handleFailedTask takes over.
 * setupBasicLayout must run before displayData, since it creates the adapter over the same items
 * list and hides the list until data arrives.
 */
package epic.mychart.healthsummary;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.fragments.MyChartListFragment;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user interface for the list of health_issues
 */
public class HealthIssuesFragment extends MyChartListFragment
{
    //region Fields
    private HealthIssueListAdapter adapter;
    /**
     * Owned here and shared by reference with the adapter, so updates only need
     * notifyDataSetChanged.
     */
    private final List<HealthIssue> items = new ArrayList<>();
    private boolean isDataLoaded = false;
    //endregion

    //region Lifecycle

    @Override
    public void doLoad()
    {
        WPAsyncListener<WPList<HealthIssue>> listener = new WPAsyncListener<WPList<HealthIssue>>()
        {
            @Override
            public void onTaskCompleted(WPList<HealthIssue> data)
            {
                items.clear();
                items.addAll(data.getObjectList());
                isDataLoaded = true;

                displayData();
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo)
            {
                getMyChartActivity().handleFailedTask(callInfo, true);
            }
        };

        // Load the data
        WPAsyncTask task = new WPAsyncTask<>(getMyChartActivity(), listener);
        task.setShowDialog(false);
        task.getList("currentHealthIssues", null, HealthIssue.class, "CurrentHealthIssue");
    }

    @Override
    protected void setupBasicLayout()
    {
        setListAdapter(adapter = new HealthIssueListAdapter(this.getActivity(), items));
        setListShown(false);
    }

    @Override
    protected void displayData()
    {
        useList();
        this.setListShown(true);
        this.setEmptyText(getString(R.string.healthissues_empty));
    }

    private void useList()
    {
        adapter.notifyDataSetChanged();
    }
    //endregion

    //region Helper Methods

    @Override
    protected int getLayoutID()
    {
        return 0;
    }

    @Override
    protected int getWatermarkID()
    {
        return R.drawable.watermark_healthissues;
    }

    @Override
    protected boolean isDataReady()
    {
        // Unlike the allergies screen, only a completed load counts, even if items already has
        // rows.
        return isDataLoaded;
    }

    //endregion
}
