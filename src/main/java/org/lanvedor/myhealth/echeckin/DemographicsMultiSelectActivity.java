/*
 * Shows a caller-supplied list of strings as a multiple-choice list and returns the ones the user
 * checks. onCreate reads the choices, the already chosen items and a heading from the launching
 * intent. setupBasicLayout then binds the choices to the ListView and pre-checks the chosen ones.
 * Tapping the bottom Done button sends the checked strings and the heading back with RESULT_OK,
 * while Cancel or Up just finishes.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;

public class DemographicsMultiSelectActivity extends TitledMyChartActivity implements SHCNavigationButtonFragment.OnFragmentInteractionListener {

    /**
     * Key for a String array extra whose order fixes each choice's row position in the list.
     */
    public static final String EXTRA_CHOICES_LIST = "choices_list";
    /**
     * Used both ways: on input it holds an ArrayList<String> of items to pre-check, and on output
     * it holds the ArrayList<String> built from the checked rows.
     */
    public static final String EXTRA_SELECTED_CHOICES = "selected_choices";
    /**
     * The heading is shown in the layout and put back unchanged into the result intent.
     */
    public static final String EXTRA_TITLE = "extra_title";

    private static final String TAG = "DemographicsMultiSelectActivity";

    private List<String> mChoicesList;
    private List<String> mSelectedChoices;
    private String mTitle;

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Arrays.asList gives a fixed-size list backed by the array, which is enough here because
        // the list is only read.
        mChoicesList = Arrays.asList(intent.getStringArrayExtra(EXTRA_CHOICES_LIST));
        mSelectedChoices = (ArrayList<String>)intent.getSerializableExtra(EXTRA_SELECTED_CHOICES);
        mTitle = intent.getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected int layoutID() {
        return R.layout.demographics_multi_select_view;
    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance) {
        return false;
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataReady() {
        return true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        this.setTitle( getString(R.string.personal_information_title) );

        // The window title is a fixed string, while this in-layout TextView shows the caller's
        // heading.
        TextView titleTextView = (TextView)findViewById(androidx.media.R.id.title);
        titleTextView.setText(mTitle);

        // Adapter positions equal indices in mChoicesList, which lets indexOf below map a chosen
        // string to its row.
        ArrayAdapter<String> listViewArrayAdapter = new ArrayAdapter<String>(this, R.layout.multiple_choice_list_item_view, mChoicesList);

        mListView = (ListView)findViewById(R.id.list_container);

        mListView.setAdapter(listViewArrayAdapter);

        // pre-check any chosen selections
        for(String selectedItem : mSelectedChoices) {
            // indexOf finds the first matching row; for example, with choices [A, B, C] and
            // selected [C], row 2 is checked.
            int index = mChoicesList.indexOf(selectedItem);
            mListView.setItemChecked(index, true);
        }

        setupBottomNavigationButton(R.id.navLayout, getString(R.string.generic_done), false );
        // The button is enabled right away, so the user can finish with nothing checked and get an
        // empty list back.
        buttonFragment.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {

        // Inflate menu
        MenuInflater inflater = getMenuInflater( );
        inflater.inflate( R.menu.schedule_appt_menu, menu );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        // Both the action-bar cancel item and Up finish without calling setResult, so the caller
        // gets RESULT_CANCELED.
        if ((item.getItemId() == R.id.schedule_cancel) || (item.getItemId() == android.R.id.home)) {
            //The user tapped the Cancel button from the action bar.
            hideKeyboard();
            finish();
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onFragmentInteraction(int buttonID) {
        Intent returnIntent = new Intent();

        ArrayList<String> selectedItems = new ArrayList<>();

        if (mListView.getCheckedItemCount() > 0) {
            // Rows that were checked and then unchecked can remain with a false value, hence the
            // valueAt filter. For example, {0:false, 2:true} yields only row 2's string, and
            // strings come out in ascending row order.
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    int position = checked.keyAt(i);
                    selectedItems.add((String)mListView.getItemAtPosition(position));
                }
            }
        }

        // When no row is checked the extra is an empty list, not null.
        returnIntent.putExtra(EXTRA_SELECTED_CHOICES, selectedItems);
        returnIntent.putExtra(EXTRA_TITLE, mTitle);

        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
