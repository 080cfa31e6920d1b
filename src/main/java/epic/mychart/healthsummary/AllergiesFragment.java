/*
 * Shows the allergy list. doLoad starts a background WPAsyncTask list request with no dialog. On
 * success the shared items list is refilled and displayData tells the adapter to redraw. The
 * adapter built in setupBasicLayout wraps the same items object, so it sees new rows without being
 * handed them again. The list stays hidden from setupBasicLayout until displayData shows it, and
 * failures go to the hosting activity's handleFailedTask.
 */
package epic.mychart.healthsummary;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.fragments.MyChartListFragment;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

import java.util.ArrayList;

/**
 * A fragment to display the allergies
 */
public class AllergiesFragment extends MyChartListFragment
{
    private AllergyListAdapter adapter;
    /**
     * Shared by reference with the adapter; it is only cleared and refilled, never reassigned, so
     * the adapter always reads the current rows.
     */
    private final ArrayList<Allergy> items = new ArrayList<>(0);
    private boolean isDataLoaded = false;

    //region Life Cycle

    @Override
    public void doLoad()
    {
        WPAsyncListener<WPList<Allergy>> listener = new WPAsyncListener<WPList<Allergy>>()
        {
            @Override
            public void onTaskCompleted(WPList<Allergy> data)
            {
                // Clearing first makes a repeated load replace the rows rather than append to
                // them.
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
        task.getList("allergies", null, Allergy.class, "Allergy");
    }

    @Override
    protected void setupBasicLayout()
    {
        setListAdapter(adapter = new AllergyListAdapter(this.getActivity(), this.items));
        setListShown(false);
    }

    @Override
    protected void displayData()
    {
        useList();
        this.setListShown(true);
        this.setEmptyText(getString(R.string.allergies_empty));
    }

    @Override
    protected boolean isDataReady()
    {
        // Ready once a load has succeeded, even an empty one, or whenever items already holds
        // rows.
        return isDataLoaded || items.size() > 0;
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
        return R.drawable.watermark_allergies;
    }
    //endregion
}
