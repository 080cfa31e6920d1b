/*
 * Hosts the fragment that adds or edits readings for one flowsheet, optionally pinned to a day and
 * prefilled with existing readings, and passes picker, back and save events between that fragment
 * and the caller. Callers build the launch intent with makeIntent or makeIntentForAddNormalEntry.
 * onCreate copies those extras into fields, and setupBasicLayout later uses them to choose the
 * title and to build or reuse the fragment. Date and time picker results are checked and forwarded
 * to the fragment. A full or partial save ends the activity with RESULT_OK. The base-class load
 * and state hooks are no-ops here; loading and saving go through the fragment.
 */
package epic.mychart.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.fragments.WPDatePickerFragment;
import epic.mychart.fragments.WPTimePickerFragment;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPLocale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * The activity for displaying add flowsheet readings components inside.
 *
 */

public class AddFlowsheetReadingsActivity extends TitledMyChartActivity
        implements WPDatePickerFragment.WPDatePickerListener,
        WPTimePickerFragment.WPTimePickerListener,
        AddFlowsheetReadingsFragment.IOnUpdatingReadingsListener
{
    /**
     * Intent extra keys. EXTRA_DATE and EXTRA_ROW_ID_READING_MAP may be missing from the intent,
     * so onCreate reads them with defaults or as null.
     */
    private final static String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_DATE";
    private final static String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_FLOWSHEET";
    private final static String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_ID_READING_MAP";
    private final static String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_READONLY";

    /**
     * Set in setupBasicLayout and null before it, so every forwarding callback checks it for null
     * and checks isAdded() first.
     */
    private AddFlowsheetReadingsFragment _addFlowsheetReadingsFragment;
    private boolean _isTimePicked;
    /**
     * Day in milliseconds taken from EXTRA_DATE, or -1 when the intent has none;
     * newFragmentInstance treats any value not above zero as a plain add entry.
     */
    private long _specifiedDateInMillis;

    private Flowsheet _flowsheet;
    /**
     * Existing readings keyed by row ID, or null when the intent carried no map; an empty map is
     * never put into the intent, so it also arrives as null.
     */
    private HashMap<String, FlowsheetReading> _rowIdExistingReadingMap;
    /**
     * Read-only flag from the intent; it selects the read-only edit title and enables the home
     * control.
     */
    private boolean _readonly;

    /**
     * Function to create an intent for entering this Activity.
     *
     * @param context The context under which this Activity is entered.
     * @param flowsheet The flowsheet under which the flowsheet readings will be added/updated
     * @param day The day waiting to add readings.
     * @return The intent to start this Activity.
     */
    public static Intent makeIntent(Context context,
                             Flowsheet flowsheet,
                             Date day,
                             HashMap<String, FlowsheetReading> rowIdExistingReadingMap,
                             boolean readonly)
    {
        Intent result = new Intent(context, AddFlowsheetReadingsActivity.class);
        result.putExtra(EXTRA_FLOWSHEET, flowsheet);
        // Stored as epoch milliseconds, so day must not be null.
        result.putExtra(EXTRA_DATE, day.getTime());

        // Only a non-empty map is attached, so the activity sees the same null for "no map" and
        // "empty map" and shows the add title in both cases.
        if (rowIdExistingReadingMap != null && !rowIdExistingReadingMap.isEmpty()) {
            result.putExtra(EXTRA_ROW_ID_READING_MAP, rowIdExistingReadingMap);
        }

        result.putExtra(EXTRA_ROW_READONLY, readonly);

        return result;
    }

    /**
     * Function to create an intent for entering this Activity.
     *
     * @param context The context under which this Activity is entered.
     * @param flowsheet The flowsheet under which the flowsheet readings will be added
     * @return The intent to start this Activity.
     */
    public static Intent makeIntentForAddNormalEntry(Context context, Flowsheet flowsheet)
    {
        // Only the flowsheet is attached, so onCreate reads EXTRA_DATE as -1 and
        // newFragmentInstance takes the normal-entry path.
        Intent result = new Intent(context, AddFlowsheetReadingsActivity.class);
        result.putExtra(EXTRA_FLOWSHEET, flowsheet);

        return result;
    }

    /**
     * The layout must hold the nav_host_fragment container that setupBasicLayout looks up and adds
     * the fragment into.
     */
    @Override
    protected int layoutID() {
        return R.layout.nav_drawer_host_activity;
    }

    /**
     * These data hooks do nothing, and isDataReady and isDataDisplayed both return false; the
     * fragment handles its own data.
     */
    @Override
    protected void displayData() {

    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    /**
     * No state is packed here; after recreation onCreate rereads the intent extras, and
     * setupBasicLayout finds the existing fragment by its container ID.
     */
    @Override
    protected void packInstanceState(Bundle outState) { }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    /**
     * @return boolean indicating if config was unpacked (on rotate, etc).
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object config) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (WPDeviceUtil.isPhone(this)) {
            // Don't show landscape on phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();

        _flowsheet = intent.getParcelableExtra(EXTRA_FLOWSHEET);

        // -1 marks "no date given"; it is the value newFragmentInstance tests against.
        _specifiedDateInMillis = intent.getLongExtra(EXTRA_DATE, -1);

        // The cast is unchecked; the result is null when the extra was never put.
        _rowIdExistingReadingMap = (HashMap<String, FlowsheetReading>) intent.getSerializableExtra(EXTRA_ROW_ID_READING_MAP);

        _readonly = intent.getBooleanExtra(EXTRA_ROW_READONLY, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove the fragment when the activity is finishing
        if (this.isFinishing() && _addFlowsheetReadingsFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(_addFlowsheetReadingsFragment);
            trans.commit();
        }
    }

    @Override
    protected void setupBasicLayout() {
        // Title choice: a non-empty map with _readonly gives the read-only edit title, a non-empty
        // map without it gives the edit title, and a null map gives the add title.
        setTitle((_rowIdExistingReadingMap != null && !_rowIdExistingReadingMap.isEmpty())
                ? (_readonly ? R.string.wp_flowsheet_edit_readings_title_readonly : R.string.wp_flowsheet_edit_readings_title)
                : R.string.wp_flowsheet_add_readings_title);

        // The home control is enabled only in read-only mode; a home press is handled in
        // onOptionsItemSelected, which finishes the activity.
        if (_readonly) {
            shc_enableHome();
        }

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already in the container, such as one restored after recreation, so a
        // second copy is not created.
        _addFlowsheetReadingsFragment = (AddFlowsheetReadingsFragment) fm.findFragmentById(R.id.nav_host_fragment);

        if (_addFlowsheetReadingsFragment == null) {
            _addFlowsheetReadingsFragment = newFragmentInstance();
        }

        // Add the fragment if it isn't attached yet
        if (!_addFlowsheetReadingsFragment.isAdded()) {
            fm.beginTransaction().add(R.id.nav_host_fragment, _addFlowsheetReadingsFragment).commit();
        }
    }

    private AddFlowsheetReadingsFragment newFragmentInstance()
    {
        // Example: a makeIntent call for a real day stores a positive millisecond value and gets
        // the dated fragment with any existing readings; makeIntentForAddNormalEntry leaves -1 and
        // gets the normal-entry fragment.
        if (_specifiedDateInMillis > 0) {
            return AddFlowsheetReadingsFragment.newInstance(_flowsheet, new Date(_specifiedDateInMillis), _rowIdExistingReadingMap, _readonly);
        } else {
            return AddFlowsheetReadingsFragment.newInstanceForAddNormalEntry(_flowsheet);
        }
    }

    @Override
    public boolean onDatePicked(WPDatePickerFragment fragment, int year, int monthOfYear,
                                int dayOfMonth) {
        // monthOfYear is zero-based as in Calendar, so 0 (January) passes, while year and day must
        // be positive; invalid input is dropped silently.
        if (year > 0 && monthOfYear >= 0 && dayOfMonth > 0) {
            if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded()) {
                Calendar cal = Calendar.getInstance(WPLocale.getLocale());
                // set(year, month, day) changes only the date fields, so the resulting Date keeps
                // the current time of day from getInstance.
                cal.set(year, monthOfYear, dayOfMonth);
                _addFlowsheetReadingsFragment.onDateSelected(cal.getTime());
            }
        }
        // Returns true whether or not the date was forwarded.
        return true;
    }

    @Override
    public void onDateDismissed() {
        if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded()) {
            _addFlowsheetReadingsFragment.onDateCanceled();
        }
    }

    @Override
    public boolean onTimePicked(WPTimePickerFragment fragment, int hourOfDay, int minuteOfHour) {
        // Negative hour or minute values are dropped without notice; for example, 14 and 30 are
        // forwarded as 2:30 PM.
        if (hourOfDay >= 0 && minuteOfHour >= 0) {
            if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded()) {
               _addFlowsheetReadingsFragment.onTimeSelected(hourOfDay, minuteOfHour);
            }
        }
        return true;
    }

    @Override
    public void onTimeDismissed(boolean hasTimeSet) {
        // hasTimeSet is passed through unchanged so the fragment can tell whether a time had been
        // set before the picker was dismissed.
        if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded()) {
            _addFlowsheetReadingsFragment.onTimeCanceled(hasTimeSet);
        }
    }

    /**
     * Full and partial saves both end with RESULT_OK, so the caller cannot tell them apart from
     * the result code alone.
     */
    @Override
    public void onReadingsUpdated() {
        // Set up the result for intent for result
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onReadingsPartialUpdated() {
        // Set up the result for intent for result
        setResult(RESULT_OK);
        finish();
    }

    /**
     * On failure the activity stays open, leaving the user on the fragment.
     */
    @Override
    public void onReadingsUpdatingFailed() {

    }

    @Override
    public void onBackPressed() {
        // The confirm dialog appears only when the fragment is attached and reports changed data;
        // otherwise back works as normal.
        if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded() && _addFlowsheetReadingsFragment.isDataChanged()) {
            final String title = getString(R.string.wp_flowsheet_add_readings);
            final String message = getString(R.string.wp_flowsheet_unsaved_changes);
            String primaryButtonTitle = getString(R.string.generic_save);
            String secondaryButtonTitle = getString(R.string.wp_flowsheet_unsaved_changes_discard);

            // The dialog's buttons come from an adapter set on its button list view, not from
            // builder calls.
            final SHCMessageDialog shcMessageDialog = new SHCMessageDialog.Builder(this).setTitle(title).setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

            MessageDlgButtonDescriptor primaryButtonDescriptor = new MessageDlgButtonDescriptor();
            primaryButtonDescriptor.title = primaryButtonTitle;
            primaryButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            primaryButtonDescriptor.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save does not finish the activity directly; it finishes later through
                    // onReadingsUpdated or onReadingsPartialUpdated, and stays open on failure.
                    _addFlowsheetReadingsFragment.saveReadings();
                }
            };

            MessageDlgButtonDescriptor secondaryButtonDescriptor = new MessageDlgButtonDescriptor();
            secondaryButtonDescriptor.title = secondaryButtonTitle;
            secondaryButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
            secondaryButtonDescriptor.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the superclass back handler directly, skipping this override, so the
                    // unsaved-changes check does not run again and the changes are dropped.
                    AddFlowsheetReadingsActivity.super.onBackPressed();
                }
            };

            List<MessageDlgButtonDescriptor> buttonList = new ArrayList<>(Arrays.asList(primaryButtonDescriptor, secondaryButtonDescriptor));

            PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(this, shcMessageDialog, buttonList);

            ListView buttonListView = shcMessageDialog.getButtonListView();
            buttonListView.setAdapter(popupButtonListAdapter);

            shcMessageDialog.showWindow(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the item is still passed to the superclass, and that
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
