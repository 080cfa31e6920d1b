/*
 * Shows the user's test results in one of three views: a flat list in the order received, groups
 * per test name in order of first appearance, or groups per test name sorted alphabetically. The
 * view model's live data delivers either an error or a new list. A new list replaces
 * mCompiledList, is regrouped by name into mTestNameResultsMapping, clears every cached adapter
 * and redraws. The sort menu opens a dialog whose choice sets mSelectedTestResultsViewOption and
 * redraws through displayData, which builds the chosen view's adapter on first use and reuses it
 * afterwards. Tapping a row in either list marks an unread result as read and opens the detail
 * screen with its id and dat.
 */
package epic.mychart.testresults;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.SectionListAdapter;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.lanvedor.myhealth.adapters.OptionsSelectionListAdapter;
import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Lists a user's test results.
 */
@SuppressWarnings("unchecked")
public class TestResultsFragment extends MyChartFragment
{
    /**
     * Initial capacity of the compiled test result list
     */
    private static final int MAX_TEST_RESULTS = 25;

    private View mLoader;
    private View mTestResultsParent;
    private EmptyStateView mTestResultsEmptyView;
    private ListView mTestResultsListView;
    /**
     * Both grouped modes share this one list view and swap its adapter, while the flat mode uses a
     * separate list view.
     */
    private ListView mGroupedListView; //needed to handle the view for list view is grouped by
    private TestResultListAdapter mAdapter;
    private SectionListAdapter mGroupedByNameAndDateListAdapter;
    private SectionListAdapter mGroupedByNameAlphabeticallyListAdapter;

    private MenuItem mViewByMenuItem;
    /**
     * A LinkedHashMap keeps names in the order they first appear in the compiled list, and the
     * name-and-date view relies on that order.
     */
    private final HashMap<String, ArrayList<TestResultHeader>> mTestNameResultsMapping = new LinkedHashMap<>();

    private TestResultsViewModel mViewModel;

    private List<TestResultHeader> mCompiledList;
    private TestResultsViewOptions mSelectedTestResultsViewOption = TestResultsViewOptions.MostRecent;
    /**
     * The entries are added in the same order as the TestResultsViewOptions constants, because the
     * dialog uses ordinal() as the selected index.
     */
    private final ArrayList<String> mTestResultsViewOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (mCompiledList == null)
        {
            // Only a pre-sized placeholder until the view model delivers a list, which then
            // replaces this reference.
            mCompiledList = new ArrayList<>(MAX_TEST_RESULTS);
        }

        mTestResultsViewOptions.add(getString(R.string.testresults_sort_by_date));
        mTestResultsViewOptions.add(getString(R.string.testresults_sort_alphabetically));
        mTestResultsViewOptions.add(getString(R.string.testresults_sort_by_name_and_date));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the view
        return inflater.inflate(R.layout.testresults, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mLoader = getLayoutInflater().inflate(R.layout.loadingdialog, view.findViewById(R.id.TestResults_Root), true)
                .findViewById(R.id.Loading_Container);
        mTestResultsParent = view.findViewById(R.id.TestResults_Parent);
        mTestResultsEmptyView = view.findViewById(R.id.TestResults_EmptyView);
        mGroupedListView = view.findViewById(R.id.groupedTestResults_listView);
        mGroupedListView.setOnItemClickListener((parent, v, position, id) -> {
            Intent goToDetailActivity = new Intent(requireContext(), TestResultDetailsActivity.class);
            // Here the header is taken from the clicked row's tag rather than looked up by
            // position in mCompiledList.
            TestResultHeader selectedTestResultHeader = (TestResultHeader) v.getTag();

            if (!selectedTestResultHeader.getRead())
            {
                goToDetailActivity.putExtra("isRead", false);
                // Marking the shared header object as read also updates it for the other views,
                // since every adapter is built from the same header objects.
                selectedTestResultHeader.setRead(true);

                // Refresh the list to show the result as read
                ((BaseAdapter) mGroupedListView.getAdapter()).notifyDataSetChanged();
            }

            goToDetailActivity.putExtra("id", selectedTestResultHeader.getObjectId());
            goToDetailActivity.putExtra("dat", selectedTestResultHeader.getDat());
            startActivity(goToDetailActivity);
        });

        mTestResultsListView = view.findViewById(R.id.TestResults_ResultsList);
        mTestResultsListView.setFooterDividersEnabled(true);
        // The footer is added as not selectable, so the clickable positions line up one-to-one
        // with indexes in mCompiledList.
        mTestResultsListView.addFooterView(new View(requireContext()), null, false);
        mTestResultsListView.setOnItemClickListener((parent, v, position, id) -> {
            Intent goToDetailActivity = new Intent(requireContext(), TestResultDetailsActivity.class);
            // The position is used directly as an index into mCompiledList, which is the same list
            // the flat adapter was built from.
            TestResultHeader selectedTestResultHeader = mCompiledList.get(position);

            // If we have a new result, mark it as read and set the intent extra
            if (!selectedTestResultHeader.getRead())
            {
                goToDetailActivity.putExtra("isRead", false);
                selectedTestResultHeader.setRead(true);

                // Refresh the list to show the result as read
                mAdapter.notifyDataSetChanged();
            }

            goToDetailActivity.putExtra("id", selectedTestResultHeader.getObjectId());
            goToDetailActivity.putExtra("dat", selectedTestResultHeader.getDat());
            startActivity(goToDetailActivity);
        });

        // Gates clicks on the flat list only. The grouped list's click listener is not affected by
        // this feature check.
        mTestResultsListView.setClickable(WPUtil.isFeatureEnabled("LABDETAILS"));

        mViewModel = new ViewModelProvider(this).get(TestResultsViewModel.class);
        mViewModel.getTestResultsLiveData().observe(getViewLifecycleOwner(), pair -> {
            if (pair.second != null) {
                // On an error the lists are left as they were, and the loader is not hidden here.
                handleFailedTask(pair.second, true);
            } else {
                mCompiledList = pair.first;
                // The cached adapters still hold the previous list or its grouping. Nulling them
                // makes displayTestResultsByViewOption rebuild them from the new data rather than
                // just refreshing stale ones.
                mAdapter = null;
                mGroupedByNameAndDateListAdapter = null;
                mGroupedByNameAlphabeticallyListAdapter = null;
                // Grouping must run before displayData, because the grouped adapters are built
                // from mTestNameResultsMapping.
                groupTestResults(mCompiledList);
                displayData();
                mLoader.setVisibility(View.GONE);
                mTestResultsParent.setVisibility(View.VISIBLE);
            }
        });
    }

    private void groupTestResults(List<TestResultHeader> compiledList) {
        // The map is cleared first so names from an earlier delivery do not survive.
        mTestNameResultsMapping.clear();
        for (TestResultHeader result : compiledList) {
            String key = result.getName();
            // Results with the same name share one bucket in list order. For example, names A, B,
            // A give A → [first, third] and B → [second].
            if (mTestNameResultsMapping.containsKey(key)) {
                mTestNameResultsMapping.get(key).add(result);
            } else {
                ArrayList<TestResultHeader> header = new ArrayList<>();
                header.add(result);
                mTestNameResultsMapping.put(key, header);
            }
        }
    }

    private void displayData() {
        mTestResultsEmptyView.setVisibility(View.GONE);
        displayTestResultsByViewOption();
    }

    private void displayTestResultsByViewOption()
    {
        // Show options menu if there are 2 or more results
        setHasOptionsMenu(mCompiledList.size() > 1);
        if (mCompiledList.isEmpty())
        {
            mTestResultsEmptyView.setupView(String.valueOf('l'), getResources().getString(R.string.no_testresults_msg_title), getResources().getString(R.string.no_testresults_msg));
            mTestResultsParent.setVisibility(View.GONE);
            mTestResultsEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            if (mSelectedTestResultsViewOption == TestResultsViewOptions.MostRecent) {
                if(mAdapter == null)
                {
                    mAdapter = new TestResultListAdapter(requireContext(), mCompiledList);
                    mTestResultsListView.setAdapter(mAdapter);
                }
                else{
                    // Reached when the flat adapter survives a mode switch, so it only needs a
                    // refresh over the same list object.
                    mAdapter.notifyDataSetChanged();
                }
                mTestResultsListView.setVisibility(View.VISIBLE);
                mTestResultsListView.setSelection(0);
                mGroupedListView.setVisibility(View.GONE);
            } else if (mSelectedTestResultsViewOption == TestResultsViewOptions.TestNameAndDate) {
                if (mGroupedByNameAndDateListAdapter == null) {
                    mGroupedByNameAndDateListAdapter = new SectionListAdapter(requireContext());
                    if(!mTestNameResultsMapping.isEmpty()) {
                        for (Map.Entry<String, ArrayList<TestResultHeader>> data : mTestNameResultsMapping.entrySet()) {
                            TestResultGroupedListAdapter groupedListAdapter = new TestResultGroupedListAdapter(requireContext(), data.getValue());
                            mGroupedByNameAndDateListAdapter.addList(data.getKey(), groupedListAdapter);
                        }
                        mGroupedListView.setAdapter(mGroupedByNameAndDateListAdapter);
                    }
                } else {
                    // The adapter is reattached because the other grouped mode may have swapped
                    // its own adapter onto this shared view.
                    mGroupedListView.setAdapter(mGroupedByNameAndDateListAdapter);
                    mGroupedByNameAndDateListAdapter.notifyDataSetChanged();
                }
                mTestResultsListView.setVisibility(View.GONE);
                mGroupedListView.setVisibility(View.VISIBLE);
                mGroupedListView.setSelection(0);
            } else { // Alphabetical by name
                if (mGroupedByNameAlphabeticallyListAdapter == null) {
                    mGroupedByNameAlphabeticallyListAdapter = new SectionListAdapter(requireContext());
                    if (!mTestNameResultsMapping.isEmpty()) {
                        // A TreeMap orders the names by String natural ordering, which is
                        // case-sensitive, so all upper-case initials sort before lower-case ones.
                        TreeMap<String, ArrayList<TestResultHeader>> sortedByKeysMap = new TreeMap<String, ArrayList<TestResultHeader>>(mTestNameResultsMapping);
                        for (Map.Entry<String, ArrayList<TestResultHeader>> data : sortedByKeysMap.entrySet()) {
                            TestResultGroupedListAdapter groupedAdapter = new TestResultGroupedListAdapter(requireContext(), data.getValue());
                            mGroupedByNameAlphabeticallyListAdapter.addList(data.getKey(), groupedAdapter);
                        }
                        mGroupedListView.setAdapter(mGroupedByNameAlphabeticallyListAdapter);
                    }

                } else {
                    mGroupedListView.setAdapter(mGroupedByNameAlphabeticallyListAdapter);
                    mGroupedByNameAlphabeticallyListAdapter.notifyDataSetChanged();
                }
                mTestResultsListView.setVisibility(View.GONE);
                mGroupedListView.setVisibility(View.VISIBLE);
                mGroupedListView.setSelection(0);
            }
            mTestResultsParent.setVisibility(View.VISIBLE);
        }
    }

    //region Menu methods

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.sortby, menu);
        // The item is kept so it can be disabled while the dialog is open and re-enabled when it
        // closes.
        mViewByMenuItem = menu.findItem(R.id.option_sortby);
        mViewByMenuItem.setTitle(getResources().getString(R.string.testresults_menu_title));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Show the dialog.
        if (item.getItemId() == R.id.option_sortby)
        {
            // Disable the menu item and show the sort options dialog.
            mViewByMenuItem.setEnabled(false);
            showTestResultsSortOptionsDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The constant order must match the option strings added in onCreate, because a constant's
     * ordinal and a dialog row position are treated as the same index.
     */
    enum TestResultsViewOptions {
        MostRecent, TestNameAlphabetically, TestNameAndDate
    }

    private void showTestResultsSortOptionsDialog() {
        SHCMessageDialog sortOptionsMessageDialog = new SHCMessageDialog.Builder(requireContext())
                .setTitle(getResources().getString(R.string.testresults_view_options_title))
                .showTitleImage(true)
                .setDialogType(SHCMessageDialog.DialogType.Confirm).create();
        ListView sortOptionsList = sortOptionsMessageDialog.getListItemView();
        sortOptionsList.setAdapter(new OptionsSelectionListAdapter(requireContext(), mTestResultsViewOptions, mSelectedTestResultsViewOption.ordinal()));
        sortOptionsList.setOnItemClickListener((parent, v, position, id) -> {
            sortOptionsMessageDialog.dismiss();
            mViewByMenuItem.setEnabled(true);
            // Maps a row position to a view option: 0 → MostRecent, 1 → TestNameAlphabetically, 2
            // → TestNameAndDate. Any other position falls back to MostRecent.
            switch (position) {
                case 0:
                    mSelectedTestResultsViewOption = TestResultsViewOptions.MostRecent;
                    break;
                case 1:
                    mSelectedTestResultsViewOption = TestResultsViewOptions.TestNameAlphabetically;
                    break;
                case 2:
                    mSelectedTestResultsViewOption = TestResultsViewOptions.TestNameAndDate;
                    break;
                default:
                    mSelectedTestResultsViewOption = TestResultsViewOptions.MostRecent;
                    break;
            }
            optionsListViewClicked();
        });
        // Also re-enables the menu item when the dialog closes without a choice. The check guards
        // against the item not having been set.
        sortOptionsMessageDialog.setOnDismissListener(() -> {
            // Re-enable the view-by menu item
            if (mViewByMenuItem != null) {
                mViewByMenuItem.setEnabled(true);
            }
        });
        sortOptionsMessageDialog.showWindow(getView());
    }

    public void optionsListViewClicked() {
        // Redraws using the newly selected option, reusing any adapter already built for that
        // view.
        displayData();
    }

}
