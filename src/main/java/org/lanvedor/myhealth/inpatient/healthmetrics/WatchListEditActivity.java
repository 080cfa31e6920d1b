/*
 * Lets the user pick at most three result groups to watch from a searchable list and saves the
 * choice. displayData copies the stored watch list into selectedGroupNames, collects every group
 * name and passes both to a WatchListAdapter. Row taps, Clear All and the search box then all work
 * on that shared selection, and updateButton enables Update only while the sorted selection
 * differs from the stored list. Tapping Update sends the selection to InpatientDataManager with
 * this activity as listener, so the outcome arrives in OrionCallSuccess or OrionCallError.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.databinding.InpatientWatchListBinding;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroup;

public class WatchListEditActivity extends TitledMyChartActivity implements SHCNavigationButtonFragment.OnFragmentInteractionListener, InpatientDataManager.OrionResultListener {

    /**
     * Names of every group in the health metrics data, in the order the data manager returns them.
     */
    ArrayList<String> allGroupNames;
    /**
     * Working selection edited by row taps and Clear All; it is also given to the adapter, which
     * is told to redraw after each change.
     */
    ArrayList<String> selectedGroupNames;
    /**
     * Watch list as loaded; updateButton compares against it to decide whether there is anything
     * to save.
     */
    ArrayList<String> originalWatchedGroupNames;

    WatchListAdapter adapter;

    InpatientWatchListBinding binding;
    /**
     * Starts true and is never changed here, so isDataReady and unpackNonConfigurationInstance
     * always report true.
     */
    private boolean isDataReady = true;
    /**
     * Set once displayData has built the adapter.
     */
    private boolean isDataDisplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Close");
        setTitle("Watch List");
        // layoutID returns this same layout resource.
        binding = DataBindingUtil.setContentView(this, R.layout.inpatient_watch_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves the search field unfocused whenever the screen comes back to the front.
        binding.searchview.clearFocus();
    }

    @Override
    public void doLoad() {
    }

    @Override
    protected void setupBasicLayout() {
        // Expands the search view and shows its text field, then drops focus, so it starts open
        // but not focused.
        binding.searchview.setActivated(true);
        binding.searchview.setQueryHint("Search");
        binding.searchview.onActionViewExpanded();
        binding.searchview.setIconified(false);
        binding.searchview.clearFocus();
        binding.searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on each keystroke; this needs adapter, which displayData assigns.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        setupBottomNavigationButton(R.id.navLayout, "Update", false);
        binding.watchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void
            onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current, possibly filtered, name list, not
                // allGroupNames.
                String groupName = adapter.getCurrentGroupNames().get(position);
                // Tapping a selected name removes it; an unselected one is added only while fewer
                // than three are selected, so tapping a fourth new name changes nothing but still
                // reruns updateButton.
                if (selectedGroupNames.contains(groupName)) {
                    selectedGroupNames.remove(groupName);
                    adapter.notifyDataSetChanged();
                }
                else if (selectedGroupNames.size() < 3) {
                    selectedGroupNames.add(groupName);
                    adapter.notifyDataSetChanged();
                }
                updateButton();
            }
        });
    }

    @Override
    protected void displayData() {
        originalWatchedGroupNames = InpatientDataManager.getInstance().getWatchedTests();
        // A copy, so edits to the selection never touch originalWatchedGroupNames.
        selectedGroupNames = new ArrayList<>(originalWatchedGroupNames);
        // Group names in data order; a null metrics array would throw a NullPointerException in
        // getGroupNames.
        allGroupNames = getGroupNames(InpatientDataManager.getInstance().getHealthMetricsData().getHealthmetrics());
        adapter = new WatchListAdapter(WatchListEditActivity.this,  selectedGroupNames, allGroupNames);
        binding.watchlist.setAdapter(adapter);
        isDataDisplayed = true;
    }

    /**
     * Retrieve names from group
     */
    private ArrayList<String> getGroupNames(OrionInpatientLabResultGroup[] allGroups) {
        // Empty input yields an empty list.
        ArrayList<String> groupTitles = new ArrayList<>();
        for (OrionInpatientLabResultGroup group : allGroups) {
            groupTitles.add(group.getName());
        }
        return groupTitles;
    }

    @Override
    public void onFragmentInteraction(int viewNumber) {
        // Handles the Update button; the save outcome comes back through OrionCallSuccess or
        // OrionCallError.
        hideKeyboard();
        InpatientDataManager.getInstance().saveWatchList(selectedGroupNames, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.watchlist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();
        // Clear All empties the selection, which leaves Update enabled unless the stored list was
        // also empty.
        if (id == R.id.option_clearall) {
            selectedGroupNames.clear();
            adapter.notifyDataSetChanged();
            updateButton();
        }
        else if (id == android.R.id.home) {
            // The up arrow closes the screen without saving.
            hideKeyboard();
            finish();
        }
        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public void OrionCallSuccess() {
        // RESULT_FIRST_USER is set only after a successful save.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    public void OrionCallError() {
        // Shows the save error dialog; no activity result is set on this path.
        displayErrorMessage(getResources().getString(R.string.save_watchlist_error_msg),getResources().getString(R.string.dialog_title_we_are_sorry),true);
    }

    private void updateButton() {
        // Sorting first lets the order-sensitive equals compare contents: a selection built as [B,
        // A] becomes [A, B], matches a stored [A, B], and disables Update.
        Collections.sort(selectedGroupNames);
        if(selectedGroupNames.equals(originalWatchedGroupNames))
            buttonFragment.setEnabled(false);
        else
            buttonFragment.setEnabled(true);
    }

    @Override
    protected boolean isDataReady() {
        return isDataReady;
    }

    @Override
    protected boolean isDataDisplayed() {
        return isDataDisplayed;
    }

    @Override
    protected int layoutID() {
        return R.layout.inpatient_watch_list;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigInstance) {
        // Ignores the retained object and reports isDataReady.
        return isDataReady;
    }

    @Override
    protected void packInstanceState(Bundle outState) {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Nothing is retained across configuration changes, and the bundle methods below neither
        // save nor restore state.
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }
}
