/*
 * Fetches the current user's immunizations and shows them through ImmunizationListAdapter, which
 * is bound to the items list. doLoad calls OrionApi, and its callback refills items and calls
 * displayData, swaps in the empty fragment when the list is null or empty, or shows a server error
 * on a connection error. Tapping a row saves the scroll position and asks the parent container to
 * replace this fragment with ImmunizationDetailsFragment. setupBasicLayout restores that scroll
 * position when the layout is built again.
 */
package epic.mychart.healthsummary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.BaseContainerFragment;
import epic.mychart.fragments.MyChartListFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.immunizations.OrionImmunization;
import org.taltara.myhealth.orionapi.model.immunizations.OrionImmunizationsList;

public class ImmunizationsFragment extends MyChartListFragment {

    /**
     * Final and shared with the adapter, so loads clear and refill this same list instead of
     * replacing it; the adapter then only needs notifyDataSetChanged.
     */
    private final ArrayList<OrionImmunization> items = new ArrayList<>();
    private ImmunizationListAdapter adapter;
    private int mScrollYOffset;
    /**
     * -1 means no position has been saved yet, so setupBasicLayout skips the scroll restore.
     */
    private int mFirstVisiblePosition = -1;

    private boolean isDataLoaded;

    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    protected int getWatermarkID() {
        return R.drawable.watermark_immunizations;
    }

    @Override
    protected boolean isDataReady() {
        // Becomes true only after a non-empty list has loaded; an empty response or an error
        // leaves it false.
        return isDataLoaded;
    }

    @Override
    public void doLoad()
    {
        OrionApi.getImmunizationsList(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                // A null connection error is the success path; anything else goes to the error
                // dialog.
                if (orionAPIResult.getConnectionError() == null) {
                    // Clearing first means a repeated load replaces the rows rather than adding
                    // duplicates.
                    items.clear();
                    OrionImmunizationsList orionImmunizationsList = orionAPIResult.getResponseObject().getResponse(new OrionImmunizationsList());
                    // An empty array is treated the same as a null list and leads to the
                    // empty-state fragment.
                    if (orionImmunizationsList != null && orionImmunizationsList.getImmunizationList().length > 0) {
                        items.addAll(new ArrayList(Arrays.asList(orionImmunizationsList.getImmunizationList())));
                        isDataLoaded = true;
                        displayData();
                    }
                    else {
                        showEmptyView();
                    }
                }
                else {
                    displayErrorMessage();
                }
            }
        });


    }

    @Override
    protected void setupBasicLayout() {
        adapter = new ImmunizationListAdapter(getActivity(), items);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                View v = getListView().getChildAt(0);
                // Saves how far the top row is scrolled off; a first child at top 12 with padding
                // 16 gives -4, meaning it is 4 px above the padded edge.
                mScrollYOffset = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
                mFirstVisiblePosition = getListView().getFirstVisiblePosition();

                ImmunizationDetailsFragment immunizationsDetailsFrag = new ImmunizationDetailsFragment();
                // The click index is used directly as the index into items.
                OrionImmunization currentImmunization = items.get(index);

                Bundle args = new Bundle();
                args.putString("Name", currentImmunization.getName());
                args.putString("ID", currentImmunization.getId());
                immunizationsDetailsFrag.setArguments(args);

                // Without a parent fragment the tap only records the scroll position. The cast
                // requires the parent to be a BaseContainerFragment.
                if (getParentFragment() != null) {
                    BaseContainerFragment containerFragment = (BaseContainerFragment) getParentFragment();
                    boolean shouldAnimate = true;
                    containerFragment.replaceFragment(immunizationsDetailsFrag, shouldAnimate);
                }
            }
        });
        // Restores the scroll only if a position was saved and it still fits in the current items;
        // the first build skips this because the saved position is -1.
        if (mFirstVisiblePosition >= 0 && items.size() > mFirstVisiblePosition) {
            getListView().setSelectionFromTop(mFirstVisiblePosition, mScrollYOffset);
        }

        // The list stays hidden until displayData shows it after a successful load.
        setListShown(false);
    }

    @Override
    protected void displayData()
    {
        requireActivity().setTitle(getResources().getString(R.string.immunizations_list_title));
        useList();
        setListShown(true);
    }

    private void showEmptyView(){
        ImmunizationsEmptyFragment fragment = new ImmunizationsEmptyFragment();
        Bundle args = new Bundle();
        args.putString("Title",getResources().getString(R.string.no_immunizations_title));
        args.putString("Message",getResources().getString(R.string.no_immunizations_msg));
        fragment.setArguments(args);
        if (getParentFragment() != null) {
            BaseContainerFragment containerFragment = (BaseContainerFragment) getParentFragment();
            boolean shouldAnimate = false;
            containerFragment.replaceFragment(fragment, shouldAnimate);
        }
    }

    private  void displayErrorMessage(){
        MyChartActivity activity = (MyChartActivity) requireActivity();
        activity.displayErrorMessage(
                getResources().getString(R.string.shc_echeckinGenericServerError),
                getResources().getString(R.string.dialog_title_we_are_sorry),
                false);
    }

    private void useList() {
        // The adapter wraps the same items list, so telling it the data changed is enough to
        // redraw the rows.
        adapter.notifyDataSetChanged();
    }

}
