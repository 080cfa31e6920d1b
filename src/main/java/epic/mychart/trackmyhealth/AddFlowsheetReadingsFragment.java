/*
 * Lets the user add, edit or delete the readings of one flowsheet at one date and time, or on one
 * day when the flowsheet is a day entry. It sends the change to the server and then patches the
 * session's cached readings. onCreate fills _existReadingMap, _rowValueMap and _rowDateTimeMap
 * from the arguments, and setupRows builds one cell per row whose views write back into those maps
 * as the user types, picks a time or picks a list option. saveReadings commits the focused field,
 * validates, warns about abnormal values and builds an XML request, while deletion builds a
 * request that nulls every existing reading. On success the matching cached readings are removed
 * and, for a save, reloaded page by page from the server into the same position before the host
 * listener is told. Date and time pickers report back through the public onDateSelected,
 * onTimeSelected and cancel methods, which rely on the _current* fields set just before each
 * picker is shown.
 */
package epic.mychart.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.NamedItemListAdapter;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.fragments.WPDatePickerFragment;
import epic.mychart.fragments.WPTimePickerFragment;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.CharacterSetInputFilter;
import epic.mychart.utilities.GenericUtil;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPXML;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * The hosting context must implement IOnUpdatingReadingsListener; onAttach rejects any other host
 * with a ClassCastException.
 */
public class AddFlowsheetReadingsFragment extends MyChartFragment
{
    /**
     * Argument bundle keys; EXTRA_DATE holds epoch milliseconds, and EXTRA_ROW_ID_READING_MAP is
     * only present when there are readings to edit.
     */
    private static final String EXTRA_FLOWSHEET             = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_DATE                  = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_DATE";
    private static final String EXTRA_ROW_ID_READING_MAP    = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_ROW_ID_READING_MAP";
    private static final String EXTRA_ROW_READONLY          = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_ROW_READONLY";

    /**
     * Cap on the characters typed into a reading field, applied through an
     * InputFilter.LengthFilter in setupInputFocusChange.
     */
    private static final int EDIT_TEXT_MAX_LENGTH           = 30;

    /**
     * When true, no options menu is created, no field takes input, and existing values are shown
     * in the non-editable views.
     */
    private boolean _readonly;

    private Flowsheet _flowsheet;
    /**
     * The instant the readings belong to. It stays null until an initial date is resolved, and
     * onTimeCanceled treats null as a reason to leave the screen.
     */
    private Date _specifiedDate = null;
    /**
     * Set by setupRows before any cell is built, so rows without instructions can hide their info
     * icon as INVISIBLE rather than GONE.
     */
    private boolean _atLeastOneRowHasInstructions;

    private View _rootScrollView;
    private TextView _instructionsView;
    private View _dateRoot;
    private TextView _dateView;
    private LinearLayout _rowsContainer;
    private Button _saveButton;
    private Button _updateButton;
    private Button _deleteButton;
    private View _updatingIndicator;
    private TextView _updatingTextView;

    private IOnUpdatingReadingsListener _listener;

    private AlertDialog _customValueAlert;

    /**
     * Views of the row last being edited, kept so that the picker callbacks, which arrive later,
     * can update or refocus them.
     */
    private View _currentUpdatingEditText;
    private TextView _currentNameView;
    private TextView _currentTimeView;

    /**
     * Set only when a custom-list row needs a time first; onTimeSelected then opens the list
     * chooser with these views.
     */
    private TextView _currentCustomListValueView;
    private TextView _currentCustomListHintView;

    private FlowsheetRowWithReadings _currentRowWithReadings;
    /**
     * True between a custom-list cell tap that launched a time picker and the pick or cancel of
     * that picker.
     */
    private boolean _pickingTimeForCustomList;

    /**
     * Set after a date is picked, so onDateCanceled does not restore the default locale while the
     * follow-up time picker is still pending.
     */
    private boolean _timePickerLaunched;
    /**
     * Marks that a day-entry time was chosen, so onTimeCanceled skips moving focus away from the
     * field being edited.
     */
    private boolean _timePickedForDayEntry;

    /**
     * Device locale captured in onCreate. The pickers switch the default to WPLocale, and the
     * cancel paths put this one back.
     */
    private Locale _defaultLocale;
    /**
     * Set whenever a row value is stored, cleared or replaced; the host reads it through
     * isDataChanged.
     */
    private boolean _dataChanged;
    /**
     * Carries the date picked in onDateSelected until onTimeSelected adds hour and minute to it.
     */
    private final Calendar _tempCalendar = Calendar.getInstance(WPLocale.getLocale());

    /**
     * Readings being edited, keyed by row id. An empty map means the screen is adding new readings
     * (see isAddingNewReadings).
     */
    private final Map<String, FlowsheetReading> _existReadingMap = new HashMap<>();
    /**
     * Maps a row id to the index of the selected option in that row's custom list, used to
     * re-check the option when the chooser opens again.
     */
    private final Map<String, Integer> _rowPositionMap = new HashMap<>();
    /**
     * Maps a row id to the value text that will be sent on save. A row missing here has no value
     * and, if it had an existing reading, is sent as cleared.
     */
    private final Map<String, String> _rowValueMap = new HashMap<>();
    /**
     * Maps a row id to the time of that row's reading; used by day-entry flowsheets, where each
     * row carries its own time.
     */
    private final Map<String, Date> _rowDateTimeMap = new HashMap<>();
    /**
     * Maps a row id to its row definition for every row of the flowsheet, filled in onCreate.
     * Lookups elsewhere dereference the result without a null check, so every row id used must be
     * present.
     */
    private final Map<String, FlowsheetRow> _rowFlowsheetRowMap = new HashMap<>();
    /**
     * Maps a row id to the view that shows that row's value, for editable rows only; resetViews
     * clears and refills these.
     */
    private final Map<String, TextView> _visibleTextViewMap = new HashMap<>();
    /**
     * Maps a row id to the hint view of each editable custom-list row, shown while the row has no
     * value.
     */
    private final Map<String, TextView> _tapToChooseViewMap = new HashMap<>();

    /**
     * False while a numeric field holds a value that failed validation. In that state saveReadings
     * returns without saving, and gaining focus does not reset a field's state.
     */
    private boolean _dataReadyToUpdate = true;

    /**
     * Guards against a second save or delete request while one is in flight; only the failure path
     * sets it back to false.
     */
    private final AtomicBoolean _updatingReadings = new AtomicBoolean(false);
    /**
     * Tells onReadingsUpdated whether the finished request was a delete or a save.
     */
    private boolean _deletingReadings;

    /**
     * Font scale seen at the last resume, or -1 until the first resume records it.
     */
    private float _fontScale = -1;

    /**
     * Builds a fragment for a given date and time. The map is only stored when it has entries, so
     * an empty or null map makes the fragment add new readings.
     */
    public static AddFlowsheetReadingsFragment newInstance(Flowsheet flowsheet, Date selectedTime,
                                                           HashMap<String, FlowsheetReading> existReadingMap,
                                                           boolean readonly)
    {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        // selectedTime must not be null; it is stored as milliseconds and read back in onCreate.
        args.putLong(EXTRA_DATE, selectedTime.getTime());
        if(existReadingMap != null && !existReadingMap.isEmpty())
        {
            args.putSerializable(EXTRA_ROW_ID_READING_MAP, existReadingMap);
        }
        args.putBoolean(EXTRA_ROW_READONLY, readonly);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No date is stored, so onCreate reads 0 for EXTRA_DATE, _specifiedDate stays null, and
     * setupInitialDate starts from the current time.
     */
    public static AddFlowsheetReadingsFragment newInstanceForAddNormalEntry(Flowsheet flowsheet)
    {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if(context instanceof IOnUpdatingReadingsListener)
        {
            _listener = (IOnUpdatingReadingsListener)context;
        }
        else
        {
            throw new ClassCastException(context.toString()
                + " must implement " + IOnUpdatingReadingsListener.class.getName());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Server callbacks that arrive after this point see a null listener and skip their
        // feedback.
        _listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
        {
            _flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
            long dateLong = getArguments().getLong(EXTRA_DATE);
            // A value of 0, which is what an unset argument returns, leaves _specifiedDate null.
            if(dateLong > 0)
            {
                _specifiedDate = new Date(dateLong);
            }

            //noinspection unchecked
            HashMap<String, FlowsheetReading> existReadingMap
                = (HashMap<String, FlowsheetReading>)getArguments().getSerializable(EXTRA_ROW_ID_READING_MAP);

            // Only a non-empty map switches the fragment into edit mode, since isAddingNewReadings
            // tests _existReadingMap for emptiness.
            if(existReadingMap != null && !existReadingMap.isEmpty())
            {
                _existReadingMap.clear();
                _existReadingMap.putAll(existReadingMap);
            }

            _readonly = getArguments().getBoolean(EXTRA_ROW_READONLY, false);
            // Only editable screens get the options menu with its cancel item.
            if(!_readonly)
            {
                setHasOptionsMenu(true);
            }
        }

        // Must run before setupInitialDate, because initFromExistReading looks up each reading's
        // row in _rowFlowsheetRowMap for its decimals and custom list.
        buildRowFlowsheetRowMap();
        setupInitialDate();
        // Stores the locale in effect now, so the picker cancel paths can restore it after they
        // switch the default.
        _defaultLocale = Locale.getDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wp_tmh_add_readings_fragment, container, false);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.White));
        _rootScrollView = view.findViewById(R.id.wp_flowsheet_add_readings_scroll_view);
        _instructionsView = view.findViewById(R.id.wp_flowsheet_add_readings_instructions);
        _dateRoot = view.findViewById(R.id.wp_flowsheet_add_readings_date_root);
        _dateView = view.findViewById(R.id.wp_flowsheet_add_readings_date);
        _rowsContainer = view.findViewById(R.id.wp_flowsheet_add_reading_rows_container);
        _saveButton = view.findViewById(R.id.wp_flowsheet_save_readings);
        _updateButton = view.findViewById(R.id.wp_flowsheet_save_edit_readings);
        _deleteButton = view.findViewById(R.id.wp_flowsheet_delete_readings);

        _updatingIndicator = view.findViewById(R.id.wp_flowsheet_update_readings);
        // The loading message lives inside the indicator layout, so it is looked up from that
        // view.
        _updatingTextView = _updatingIndicator.findViewById(R.id.wp_loading_message);

        Typeface typeface = SHCCustomFont.fromString("sanspro_semibold", getContext());
        _saveButton.setTypeface(typeface);
        _updateButton.setTypeface(typeface);
        _deleteButton.setTypeface(typeface);

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        setupInstructionsView();
        setupDateView();
        setupRows();

        // Three modes: adding shows the save button; read-only shows a warning and no buttons;
        // editing shows the update and delete buttons.
        if(isAddingNewReadings())
        {
            _saveButton.setVisibility(View.VISIBLE);
            _saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    saveReadings();
                }
            });
        }
        else if(_readonly)
        {
            showReadonlyWarning();
        }
        else
        {
            setupDeleteButton();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        float fontScale = getResources().getConfiguration().fontScale;
        // On the first resume the scale is only recorded. On later resumes a changed scale refills
        // the values and colors through resetViews.
        if(_fontScale < 0)
        {
            _fontScale = fontScale;
        }
        else
        {
            if(_fontScale != fontScale)
            {
                resetViews();
            }

            _fontScale = fontScale;
        }
    }

    private void showReadonlyWarning()
    {
        String message = getString(
                 R.string.wp_flowsheet_noneditable_readings_exist_message,
                WPDate.DateToString(getContext(), _specifiedDate, WPDate.DateFormatType.LONG));

        // LENGTH_INDEFINITE keeps the warning on screen until it is dismissed or replaced.
        Snackbar snackbar = Snackbar.make(_dateRoot, message, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.valrorio.meridian.R.id.snackbar_text);
        // If the Snackbar layout has no such text view, the message keeps its default alignment.
        if (textView != null)
        {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        snackbar.show();
    }

    private void buildRowFlowsheetRowMap()
    {
        // Without a flowsheet the map stays empty.
        if(_flowsheet == null)
        {
            return;
        }

        _rowFlowsheetRowMap.clear();
        for(FlowsheetRow totalFlowsheetRow : _flowsheet.getRows())
        {
            _rowFlowsheetRowMap.put(totalFlowsheetRow.getId(), totalFlowsheetRow);
        }
    }

    private void setupInitialDate()
    {
        // For new readings with no date passed in, the current minute is proposed. For edits, the
        // date comes from the existing readings.
        if(isAddingNewReadings())
        {
            if(_specifiedDate == null)
            {
                // Default date selection: current date.
                // Ensures new reading date time does not have second.
                Calendar cal = Calendar.getInstance(WPLocale.getLocale());
                cal.set(Calendar.SECOND, 0);
                Date today = cal.getTime();

                // If readings already exist at that instant, the user either confirms editing them
                // or, when they are locked, must pick another time. _specifiedDate stays null
                // until one of those paths sets it.
                if(FlowsheetHelper.getRelatedReadings(_flowsheet, today).isEmpty())
                {
                    _specifiedDate = today;
                }
                else
                {
                    if (FlowsheetHelper.isReadingEditable(_flowsheet, today))
                    {
                        displayChooseNewTimeDialog(today);
                    }
                    else
                    {
                        showTimePickerForLockedEntryError(today);
                    }
                }
            }
        }
        else
        {
            _specifiedDate = initFromExistReading();
        }
    }

    /**
     * Rebuilds the value, time and list-position maps from _existReadingMap. It returns the
     * instant of whichever reading the HashMap iteration yields first, or null when the map is
     * empty.
     */
    private Date initFromExistReading()
    {
        _rowValueMap.clear();
        _rowDateTimeMap.clear();
        _rowPositionMap.clear();

        Date specifiedDate = null;
        for(FlowsheetReading reading : _existReadingMap.values())
        {
            // Every reading's row id must exist in _rowFlowsheetRowMap. The value is formatted
            // with that row's number of decimals.
            int decimals = _rowFlowsheetRowMap.get(reading.getRowId()).getDecimals();
            _rowValueMap.put(reading.getRowId(), reading.getReadingValue(false ,decimals));

            Date dateTaken = reading.getInstantTaken();
            _rowDateTimeMap.put(reading.getRowId(), dateTaken);

            if(specifiedDate == null)
            {
                specifiedDate = dateTaken;
            }

            if(reading.isCustomValue())
            {
                // Pre-select new position
                int previousCustomListIndex = 0;
                // Counts options until one's value equals the reading value. For example, options
                // A, B, C with value B give index 1. If none match, the index ends equal to the
                // option count.
                for(CustomListOption option : _rowFlowsheetRowMap.get(reading.getRowId()).getCustomList())
                {
                    if(option.getValue().equals(reading.getReadingValue(false, decimals)))
                    {
                        break;
                    }
                    previousCustomListIndex++;
                }
                _rowPositionMap.put(reading.getRowId(), previousCustomListIndex);
            }
        }

        return specifiedDate;
    }

    private void setupInstructionsView()
    {
        // The text is shown only when it has non-whitespace content; otherwise the view keeps its
        // layout visibility.
        String instructions = _flowsheet.getInstructions();
        if(!WPString.isNullOrWhiteSpace(instructions))
        {
            _instructionsView.setText(instructions);
            _instructionsView.setVisibility(View.VISIBLE);
        }
    }

    private void setupDateView()
    {
        WPDate.DateFormatType dateFormatType;
        boolean enableDatePicker;

        // Day entries show only the date and never allow changing it. Other flowsheets show date
        // and time, and offer the picker only when adding.
        if(_flowsheet.isDayEntry())
        {
            dateFormatType = WPDate.DateFormatType.MEDIUM;
            enableDatePicker = false;
        }
        else
        {
            dateFormatType = WPDate.DateFormatType.MEDIUM_DATE_AND_TIME;
            enableDatePicker = isAddingNewReadings();
        }

        _dateView.setText(WPDate.DateToString(getContext(), _specifiedDate, dateFormatType));
        if(enableDatePicker)
        {
            if(!_readonly)
            {
                _dateRoot.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Preserves the locale in the date picker.
                        Locale.setDefault(WPLocale.getLocale());

                        WPDatePickerFragment datePickerFragment;
                        // With no date yet, the picker gets -1 for year, month and day; otherwise
                        // it opens on the current date. Only past dates are allowed in both cases.
                        if(_specifiedDate == null)
                        {
                            datePickerFragment = new WPDatePickerFragment(
                                    -1, -1, -1, WPDatePickerFragment.AllowedDateType.Past, null);
                        }
                        else
                        {
                            Calendar cal = Calendar.getInstance(WPLocale.getLocale());
                            cal.setTime(_specifiedDate);
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH);
                            int day = cal.get(Calendar.DAY_OF_MONTH);

                            datePickerFragment = new WPDatePickerFragment(
                                    year, month, day, WPDatePickerFragment.AllowedDateType.Past, null);
                        }

                        datePickerFragment.setTitle(_flowsheet.getName());
                        datePickerFragment.setMessage(getString(R.string.wp_flowsheet_select_date_message));
                        datePickerFragment.setAcceptButton(getString(android.R.string.ok));
                        datePickerFragment.setRejectButton(getString(android.R.string.cancel));

                        // The result arrives through onDateSelected or onDateCanceled.
                        datePickerFragment.show(getChildFragmentManager(), "AddFlowsheetReadingsFragment#setupDateView");
                    }
                });
            }
        }
        else
        {
            // A date that cannot be changed is shown in gray.
            _dateView.setTextColor(ContextCompat.getColor(getContext(), R.color.shcGray));
        }

        // Posted so it runs after layout. This keeps initial focus on the date row rather than on
        // a reading field whose focus listener may open a time picker.
        _dateRoot.post(new Runnable()
        {
            @Override
            public void run()
            {
                _dateRoot.requestFocus();
            }
        });
    }

    /**
     * Section rows are DummyRowWithReadings, and the cast fails for any other row type; setupRows
     * calls this only for those rows.
     */
    private void setupSectionHeader(final FlowsheetRowWithReadings row, LayoutInflater inflater)
    {
        TextView titleView = (TextView) inflater.inflate(
                R.layout.wp_section_header_view_holder, _rowsContainer, false);

        titleView.setText(((DummyRowWithReadings)row).getTitle());
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.Black));

        _rowsContainer.addView(titleView);
    }

    /**
     * Merges the row's instructions with those of its paired second row. For example, "Rest 5
     * minutes" and "Use left arm" become "Rest 5 minutes Use left arm"; if either is blank, the
     * other is used alone.
     */
    private void setupRowInstructions(final FlowsheetRowWithReadings row, ImageView infoView)
    {
        String instructions = row.getInstructions();
        String instructions2 = "";
        if(row instanceof FlowsheetTwoRowsWithReadings)
        {
            instructions2 = ((FlowsheetTwoRowsWithReadings)row).getInstructions2();
        }

        String finalInstructions;
        if(WPString.isNullOrWhiteSpace(instructions))
        {
            finalInstructions = instructions2;
        }
        else if(WPString.isNullOrWhiteSpace(instructions2))
        {
            finalInstructions = instructions;
        }
        else
        {
            finalInstructions = instructions + " " + instructions2;
        }

        if(!WPString.isNullOrWhiteSpace(finalInstructions))
        {
            WPUI.colorifyDrawable(infoView.getDrawable(), ContextCompat.getColor(getContext(), R.color.Black));
            infoView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showInfoDialog(null, finalInstructions, null);
                }
            });
        }
        else
        {
            // When some other row has instructions, INVISIBLE keeps the icon's space so names line
            // up with rows that show it. Otherwise GONE frees the space.
            infoView.setVisibility(_atLeastOneRowHasInstructions ? View.INVISIBLE : View.GONE);
        }
    }

    private void setupRowTime(final FlowsheetRowWithReadings row, final TextView timeView)
    {
        // Time labels exist only for day-entry flowsheets, where each row carries its own time of
        // day.
        if(!_flowsheet.isDayEntry())
        {
            return;
        }

        Date rowDate = _rowDateTimeMap.get(row.getId());
        if(rowDate != null)
        {
            timeView.setText(WPDate.DateToString(getContext(), rowDate, WPDate.DateFormatType.TIME));
            timeView.setVisibility(View.VISIBLE);
        }

        if(!_readonly)
        {
            timeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _currentTimeView = timeView;
                    _currentRowWithReadings = row;

                    // Preselects the row's chosen time, or else the time of its last reading from
                    // FlowsheetHelper.getLastReadingsDate.
                    Date date = _rowDateTimeMap.get(row.getId());
                    if(date == null)
                    {
                        date = FlowsheetHelper.getLastReadingsDate(_flowsheet, row.getId());
                    }

                    // onTimeSelected writes the result into _rowDateTimeMap for
                    // _currentRowWithReadings.
                    showTimePicker(_specifiedDate, date, row.getName(),
                            getString(R.string.wp_flowsheet_select_time_message));
                }
            });
        }
    }

    /**
     * setupRows passes the unit view as hintView and the slash view as customListView, so a
     * custom-list cell reuses those two views for the hint and the chosen option text.
     */
    private void setupCustomRow(final FlowsheetRowWithReadings row, FlowsheetReading existReading,
                                final View cell, final TextView hintView, final TextView customListView,
                                final TextView timeView)
    {
        // With no reading, the hint is shown; read-only rows replace it with the non-tappable
        // empty text.
        if(existReading == null)
        {
            hintView.setVisibility(View.VISIBLE);
            if(_readonly)
            {
                hintView.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            }
        }
        else
        {
            customListView.setText(existReading.getReadingValue(true, row.getDecimals()));
            customListView.setVisibility(View.VISIBLE);
        }

        if(!_readonly)
        {
            _visibleTextViewMap.put(row.getId(), customListView);
            _tapToChooseViewMap.put(row.getId(), hintView);

            cell.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // In a day entry a value needs a time. The first tap on a row without one
                    // opens the time picker, and onTimeSelected opens the list chooser afterwards.
                    if(_flowsheet.isDayEntry() && !_rowDateTimeMap.containsKey(row.getId()))
                    {
                        _currentTimeView = timeView;
                        _currentCustomListValueView = customListView;
                        _currentCustomListHintView = hintView;
                        _currentRowWithReadings = row;
                        _pickingTimeForCustomList = true;

                        Date date = FlowsheetHelper.getLastReadingsDate(_flowsheet, row.getId());
                        showTimePicker(_specifiedDate, date, row.getName(),
                                getString(R.string.wp_flowsheet_select_time_message));
                    }
                    else
                    {
                        chooseCustomValue(customListView, hintView, row.getRow());
                    }
                }
            });
        }
    }

    /**
     * The unit comes from the first row, falling back to the second row of a pair when the first
     * has none. A blank unit leaves the view hidden.
     */
    private void setupUnit(final FlowsheetRowWithReadings row, TextView unitView)
    {
        String unit = row.getUnit();

        if(WPString.isNullOrWhiteSpace(unit) && row instanceof FlowsheetTwoRowsWithReadings)
        {
            unit = ((FlowsheetTwoRowsWithReadings)row).getUnit2();
        }

        if(!WPString.isNullOrWhiteSpace(unit))
        {
            unitView.setText(unit);
            unitView.setVisibility(View.VISIBLE);
        }
    }

    private void setupNumericOrStringRow(final FlowsheetRowWithReadings row, final FlowsheetReading existReading,
                                         final View cell, final TextView nameView, final TextView timeView,
                                         final EditText readingView,
                                         final TextView noneditable1View, final TextView slash,
                                         final EditText readingView2, final TextView noneditable2View,
                                         final TextView unitHintView)
    {
        // A paired row counts as having a reading when either of its two rows has one.
        boolean hasReading = !(existReading == null);
        if(row instanceof FlowsheetTwoRowsWithReadings)
        {
            if(_existReadingMap.get(((FlowsheetTwoRowsWithReadings) row).getId2()) != null)
            {
                hasReading = true;
            }
        }

        // Read-only rows without any reading show the non-tappable empty text and skip the rest of
        // the setup.
        if(_readonly && !hasReading)
        {
            unitHintView.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            unitHintView.setVisibility(View.VISIBLE);
            return;
        }
        else if(_readonly)
        {
            noneditable1View.setVisibility(View.VISIBLE);
        }
        else
        {
            readingView.setVisibility(View.VISIBLE);
            _visibleTextViewMap.put(row.getId(), readingView);

            setupInputFocusChange(nameView, timeView, readingView, row, row.getRow());

            cell.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // For non-day entries, focus is requested again after 500 ms and the keyboard
                    // shown. Day entries skip this because focusing may open a time picker first,
                    // and onTimeSelected shows the keyboard after the pick.
                    readingView.requestFocus();
                    if(!_flowsheet.isDayEntry())
                    {
                        readingView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                readingView.requestFocus();

                                InputMethodManager imm = (InputMethodManager) getContext().
                                        getSystemService(Context.INPUT_METHOD_SERVICE);

                                imm.showSoftInput(readingView, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 500);
                    }
                }
            });
        }

        if(existReading != null)
        {
            // The shown text comes from _rowValueMap, which initFromExistReading filled with the
            // formatted reading value.
            String value = _rowValueMap.get(row.getId());

            if(row.isNumericValue() && !WPString.isNullOrWhiteSpace(value))
            {
                try
                {
                    // The parse is only a numeric check and its result is discarded. On failure
                    // the field keeps its default text color.
                    WPLocale.parseDecimal(value);

                    if(_readonly)
                    {
                        noneditable1View.setTextColor(FlowsheetHelper.getTextColor(getContext(), existReading.isAbnormal()));
                    }
                    else
                    {
                        readingView.setTextColor(FlowsheetHelper.getTextColor(getContext(), existReading.isAbnormal()));
                    }

                }
                catch (ParseException parseException)
                {
                    //swallow exception
                }
            }

            // A blank value is shown as the dummy reading text from
            // getReadingStringForNonEditable.
            if(_readonly)
            {
                noneditable1View.setText(getReadingStringForNonEditable(value));
            }
            else
            {
                readingView.setText(getReadingStringForNonEditable(value));
            }
        }

        if(!_readonly)
        {
            if (row.isNumericValue())
            {
                WPUI.setupTextViewForNumericInput(readingView);
                // Systolic and diastolic fields are pinned to their minimum width; other numeric
                // fields keep their layout width.
                if (row.isSystolic() || row.isDiastolic())
                {
                    readingView.setMaxWidth(readingView.getMinWidth());
                }
            }
            else
            {
                // Text rows may grow to any width and capitalize the start of sentences.
                readingView.setMaxWidth(Integer.MAX_VALUE);
                readingView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
        }

        // The second half of a paired row, shown after the slash. It mirrors the first half using
        // getId2, getRow2 and the flags ending in 2.
        if(row instanceof FlowsheetTwoRowsWithReadings)
        {
            final FlowsheetTwoRowsWithReadings twoRowReading = (FlowsheetTwoRowsWithReadings)row;
            if (_readonly)
            {
                noneditable2View.setVisibility(View.VISIBLE);
            }
            else
            {
                setupInputFocusChange(nameView, timeView, readingView2, row, twoRowReading.getRow2());
                readingView2.setVisibility(View.VISIBLE);
                _visibleTextViewMap.put(twoRowReading.getId2(), readingView2);
                // Moving focus down from the first field goes to the second field.
                readingView.setNextFocusDownId(readingView2.getId());
            }
            slash.setVisibility(View.VISIBLE);

            FlowsheetReading existReading2 = _existReadingMap.get(twoRowReading.getId2());
            if(existReading2 != null)
            {
                String value = _rowValueMap.get(twoRowReading.getId2());
                if(twoRowReading.isNumericValue2() && !WPString.isNullOrWhiteSpace(value))
                {
                    try
                    {
                        WPLocale.parseDecimal(value);
                        if(_readonly)
                        {
                            noneditable2View.setTextColor(FlowsheetHelper.getTextColor(getContext(), existReading2.isAbnormal()));
                        }
                        else
                        {
                            readingView2.setTextColor(FlowsheetHelper.getTextColor(getContext(), existReading2.isAbnormal()));
                        }
                    }
                    catch (ParseException parseException)
                    {
                        //swallow exception
                    }
                }
                if(_readonly)
                {
                    noneditable2View.setText(getReadingStringForNonEditable(value));
                }
                else
                {
                    readingView2.setText(getReadingStringForNonEditable(value));
                }
            }

            if (!_readonly)
            {
                if(twoRowReading.isNumericValue2())
                {
                    WPUI.setupTextViewForNumericInput(readingView2);
                    if(twoRowReading.isSystolic2() || twoRowReading.isDiastolic2())
                    {
                        readingView2.setMaxWidth(readingView2.getMinWidth());
                    }
                }
                else
                {
                    readingView2.setMaxWidth(Integer.MAX_VALUE);
                    readingView2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            }
        }
    }

    /**
     * Returns the dummy reading text for null or blank values; any other value is returned
     * unchanged.
     */
    private String getReadingStringForNonEditable(String reading)
    {
        return WPString.isNullOrWhiteSpace(reading) ?
                getString(R.string.wp_flowsheet_dummy_reading) : reading;
    }

    private void setupRows()
    {
        // Must finish before any cell is built, since setupRowInstructions reads
        // _atLeastOneRowHasInstructions.
        for(FlowsheetRow row : _flowsheet.getRows())
        {
            if(!WPString.isNullOrWhiteSpace(row.getInstructions()))
            {
                _atLeastOneRowHasInstructions = true;
                break;
            }
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Iterates the session's adjusted rows rather than _flowsheet.getRows, so the list may
        // contain section headers and paired rows as well as single rows.
        for(FlowsheetRowWithReadings row : Session.getAdjustedRowsWithReadings(_flowsheet.getEpisodeId()))
        {
            if(row instanceof DummyRowWithReadings)
            {
                setupSectionHeader(row, inflater);
                continue;
            }

            View cell = inflater.inflate(R.layout.wp_tmh_add_reading_cell, _rowsContainer, false);
            ImageView infoView = cell.findViewById(R.id.wp_flowsheet_row_more_info);
            TextView nameView = cell.findViewById(R.id.wp_flowsheet_row_name);
            TextView timeView = cell.findViewById(R.id.wp_flowsheet_row_time);

            EditText valueView = cell.findViewById(R.id.wp_flowsheet_row_reading);
            TextView noneditable1View = cell.findViewById(R.id.wp_flowsheet_row_reading_noneditable);
            TextView slash = cell.findViewById(R.id.wp_flowsheet_row_reading_slash);
            EditText valueView2 = cell.findViewById(R.id.wp_flowsheet_row_reading2);
            TextView noneditable2View = cell.findViewById(R.id.wp_flowsheet_row_reading2_noneditable);
            TextView unitHintView = cell.findViewById(R.id.wp_flowsheet_row_reading_unit);

            setupRowInstructions(row, infoView);
            nameView.setText(row.getAdjustedRowName());
            setupRowTime(row, timeView);

            FlowsheetReading existReading = _existReadingMap.get(row.getId());
            // Custom-list rows skip setupUnit, because their unit view serves as the tap-to-choose
            // hint.
            if(row.isCustomValue())
            {
                setupCustomRow(row, existReading, cell, unitHintView, slash, timeView);
            }
            else
            {
                setupUnit(row, unitHintView);
                setupNumericOrStringRow(row, existReading, cell, nameView, timeView,
                        valueView, noneditable1View, slash, valueView2, noneditable2View, unitHintView);
            }

            _rowsContainer.addView(cell);
        }
    }

    private void setupDeleteButton()
    {
        // Both buttons appear only when editing existing readings. Update goes through the same
        // saveReadings path as adding.
        _updateButton.setVisibility(View.VISIBLE);
        _updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveReadings();
            }
        });

        _deleteButton.setVisibility(View.VISIBLE);
        _deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String title = getString(R.string.wp_flowsheet_delete_readings_dialog_title);
                String message = getString(R.string.wp_flowsheet_delete_readings_dialog_message);
                String positiveButton = getString(android.R.string.ok);
                String negativeButton = getString(android.R.string.cancel);

                // Confirm dialog in which only OK has a listener, and that listener starts the
                // delete.
                SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(getContext());
                SHCMessageDialog dlg = builder.setTitle(title).setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

                MessageDlgButtonDescriptor posBtnDescriptor = new MessageDlgButtonDescriptor();
                posBtnDescriptor.title = positiveButton;
                posBtnDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                posBtnDescriptor.listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doDeleteReadings();
                    }
                };

                MessageDlgButtonDescriptor negBtnDescriptor = new MessageDlgButtonDescriptor();
                negBtnDescriptor.title = negativeButton;
                negBtnDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

                ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>(Arrays.asList(posBtnDescriptor, negBtnDescriptor));
                PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dlg, buttons);
                dlg.getButtonListView().setAdapter(adapter);
                dlg.showWindow(null);
            }
        });
    }

    /**
     * date decides which times are allowed (past only when it is today), while preSelectedDate
     * only seeds the hour and minute. -1 is passed for each when there is no preselected date.
     */
    private void showTimePicker(Date date, Date preSelectedDate, String title, String message)
    {
        // Preserves the locale in the time picker.
        Locale.setDefault(WPLocale.getLocale());

        // Show time picker
        int preSelectedHour = -1;
        int preSelectedMinute = -1;

        WPTimePickerFragment.AllowedTimeType allowedTimeType =
                WPDate.isToday(date) ? WPTimePickerFragment.AllowedTimeType.Past
                        : WPTimePickerFragment.AllowedTimeType.All;

        if(preSelectedDate != null)
        {
            Calendar cal = Calendar.getInstance(WPLocale.getLocale());
            cal.setTime(preSelectedDate);
            preSelectedHour = cal.get(Calendar.HOUR_OF_DAY);
            preSelectedMinute = cal.get(Calendar.MINUTE);
        }

        WPTimePickerFragment timePickerFragment = new WPTimePickerFragment(
                preSelectedHour, preSelectedMinute, allowedTimeType, null);
        timePickerFragment.setTitle(title);
        timePickerFragment.setMessage(message);
        timePickerFragment.setAcceptButton(getString(android.R.string.ok));
        timePickerFragment.setRejectButton(getString(android.R.string.cancel));

        // The result arrives through onTimeSelected or onTimeCanceled.
        timePickerFragment.show(getChildFragmentManager(), "AddFlowsheetReadingsFragment#showTimePicker");
    }

    /**
     * Called after the date picker. It keeps the date in _tempCalendar and asks for a time, which
     * onTimeSelected then merges in.
     */
    public void onDateSelected(Date date)
    {
        _timePickerLaunched = true;
        _tempCalendar.setTime(date);

        showTimePicker(date, _specifiedDate, _flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
    }

    /**
     * Two cases: day entries set the time of the current row only and keep the flowsheet date,
     * while other flowsheets replace _specifiedDate itself after checking that the new instant is
     * editable and free.
     */
    public void onTimeSelected(int hourOfDay, int minute)
    {
        if(_flowsheet.isDayEntry())
        {
            _timePickedForDayEntry = true;
            // Builds a time on the current day with the picked hour and minute and zero seconds,
            // then merges it with _specifiedDate through WPDate.combineDate.
            Calendar cal = Calendar.getInstance(WPLocale.getLocale());
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);

            Date dateTime = cal.getTime();
            Date combinedDate = WPDate.combineDate(_specifiedDate, dateTime);
            String timeStr = WPDate.DateToString(getContext(), combinedDate, WPDate.DateFormatType.TIME);

            _rowDateTimeMap.put(_currentRowWithReadings.getId(), combinedDate);
            // Both halves of a paired row share one time.
            if(_currentRowWithReadings instanceof FlowsheetTwoRowsWithReadings)
            {
                _rowDateTimeMap.put(((FlowsheetTwoRowsWithReadings) _currentRowWithReadings).getId2(), combinedDate);
            }

            if(_currentTimeView != null)
            {
                _currentTimeView.setText(timeStr);
                _currentTimeView.setVisibility(View.VISIBLE);
            }

            // A custom-list tap that needed a time goes on to the list chooser. Otherwise focus
            // returns to the field being edited and the keyboard opens after 500 ms.
            if(_pickingTimeForCustomList)
            {
                _pickingTimeForCustomList = false;
                if(_currentCustomListValueView != null && _currentCustomListHintView != null)
                {
                    chooseCustomValue(_currentCustomListValueView, _currentCustomListHintView, _currentRowWithReadings.getRow());
                }
            }
            else
            {
                if(_currentUpdatingEditText != null)
                {
                    _currentUpdatingEditText.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            _currentUpdatingEditText.requestFocus();

                            InputMethodManager imm = (InputMethodManager) getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);

                            imm.showSoftInput(_currentUpdatingEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 500);
                }
            }
        }
        else
        {
            // _tempCalendar already holds the day from onDateSelected; hour and minute complete
            // it.
            _tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            _tempCalendar.set(Calendar.MINUTE, minute);
            _tempCalendar.set(Calendar.SECOND, 0);

            Date date = _tempCalendar.getTime();

            // Locked times make the user pick again, free times become the new date, and times
            // with existing readings offer to edit them.
            if(FlowsheetHelper.isReadingEditable(_flowsheet, date))
            {
                if (FlowsheetHelper.getRelatedReadings(_flowsheet, date).isEmpty())
                {
                    _specifiedDate = date;
                    _dateView.setText(WPDate.DateToString(getContext(), _specifiedDate,
                            WPDate.DateFormatType.MEDIUM_DATE_AND_TIME));
                }
                else
                {
                    displayChooseNewTimeDialog(date);
                }
            }
            else
            {
                showTimePickerForLockedEntryError(date);
            }
        }
    }

    /**
     * Reopens the time picker with an error title. The allowed-time check uses _specifiedDate, or
     * the rejected date while none is set.
     */
    private void showTimePickerForLockedEntryError(Date preSelectedDate)
    {
        String title = getString(R.string.dialog_title_oops);
        String message = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_message);

        Date specifiedDate = (_specifiedDate == null) ? preSelectedDate : _specifiedDate;
        showTimePicker(specifiedDate, preSelectedDate, title, message);
    }

    /**
     * Offers to edit the readings already recorded at dateTime. The other button reopens the time
     * picker at that time so the user can choose another.
     */
    private void displayChooseNewTimeDialog(final Date dateTime)
    {
        String title = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_title);
        String message = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_message,
                WPDate.DateToString(getContext(), dateTime, WPDate.DateFormatType.MEDIUM_DATE_AND_TIME));
        String positiveButton = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_positive);
        String negativeButton = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_negative);

        SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(getContext());
        SHCMessageDialog dlg = builder.setTitle(title).setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        MessageDlgButtonDescriptor posBtnDescriptor = new MessageDlgButtonDescriptor();
        posBtnDescriptor.title = positiveButton;
        posBtnDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        posBtnDescriptor.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _specifiedDate = dateTime;
                _dateView.setText(WPDate.DateToString(getContext(), _specifiedDate,
                        WPDate.DateFormatType.MEDIUM_DATE_AND_TIME));

                // Switches the screen into edit mode: _existReadingMap gets the readings at that
                // time, the value maps are rebuilt from it, and the views are refilled.
                _existReadingMap.clear();
                _existReadingMap.putAll(FlowsheetHelper.getRelatedReadings(_flowsheet, _specifiedDate));
                initFromExistReading();
                resetViews();

                // Leaves the screen when the chosen date is null.
                if(_specifiedDate == null)
                {
                    getActivity().onBackPressed();
                }
            }
        };

        MessageDlgButtonDescriptor negBtnDescriptor = new MessageDlgButtonDescriptor();
        negBtnDescriptor.title = negativeButton;
        negBtnDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        negBtnDescriptor.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTimePicker(dateTime, dateTime, _flowsheet.getName(),
                        getString(R.string.wp_flowsheet_select_time_message));
            }
        };

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>(Arrays.asList(posBtnDescriptor, negBtnDescriptor));
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dlg, buttons);
        dlg.getButtonListView().setAdapter(adapter);
        dlg.showWindow(null);
    }

    /**
     * Refills the value views from the maps; it runs after a font scale change and after switching
     * to existing readings.
     */
    private void resetViews()
    {
        // Set tap to choose for rows without data
        for(String rowId : _tapToChooseViewMap.keySet())
        {
            // Rows with an existing reading keep their current hint state here. The value loop
            // below hides the hint for those that now have a custom value.
            if(!_existReadingMap.containsKey(rowId))
            {
                _tapToChooseViewMap.get(rowId).setVisibility(View.VISIBLE);
            }
        }

        // Reset all text and colors
        for (TextView v : _visibleTextViewMap.values())
        {
            v.setText("");
        }

        // Set readings value
        for(Map.Entry<String, String> entry : _rowValueMap.entrySet())
        {
            String rowId = entry.getKey();
            TextView textView = _visibleTextViewMap.get(rowId);

            if(textView != null)
            {
                String value = _rowValueMap.get(rowId);
                textView.setText(getReadingStringForNonEditable(value));

                // The row must be in _rowFlowsheetRowMap. A numeric value that fails to parse is
                // only logged and keeps its previous color.
                FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);

                // Color
                if(row.isNumericValue())
                {
                    try
                    {
                        double valueDouble = WPLocale.parseDecimal(value);
                        textView.setTextColor(FlowsheetHelper.getTextColor(getContext(), FlowsheetHelper.isAbnormal(valueDouble, row)));
                    }
                    catch (ParseException parseException)
                    {
                        Log.e("PARSE ERROR", "Double: " + value + " Locale: " + WPLocale.getLocale());
                    }
                }
                else if(row.isCustomValue())
                {
                    _tapToChooseViewMap.get(rowId).setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * After a date pick, the time picker is still to come, so the locale switch is kept until that
     * picker is answered or cancelled.
     */
    public void onDateCanceled()
    {
        if(!_timePickerLaunched)
        {
            Locale.setDefault(_defaultLocale);
        }
    }

    public void onTimeCanceled(boolean isDismiss)
    {
        // A dismiss, or an already set date, keeps the screen. Cancelling the very first pick
        // while _specifiedDate is still null leaves the screen through onBackPressed.
        if(isDismiss || _specifiedDate != null)
        {
            if(_flowsheet.isDayEntry())
            {
                if(_timePickedForDayEntry)
                {
                    _timePickedForDayEntry = false;
                }
                else
                {
                    // When the user cancels without choosing a time, focus moves to the row name
                    // and off the field, so the field is not left being edited without a time.
                    if(_currentNameView != null)
                    {
                        _currentNameView.requestFocus();
                    }

                    if(_currentUpdatingEditText != null)
                    {
                        _currentUpdatingEditText.clearFocus();
                    }
                }

                if(_pickingTimeForCustomList)
                {
                    _pickingTimeForCustomList = false;
                }
            }

            _timePickerLaunched = false;

            // Undoes the locale switch made when the picker was shown.
            Locale.setDefault(_defaultLocale);
        }
        else
        {
            getActivity().onBackPressed();
            return;
        }
    }

    /**
     * Edit mode depends only on _existReadingMap having entries; displayChooseNewTimeDialog can
     * switch it on after the view is built.
     */
    private boolean isAddingNewReadings()
    {
        return _existReadingMap.isEmpty();
    }

    /**
     * Applies input filters and commits values on focus loss. trueRow is the half being edited,
     * either the row itself or its second row, so values are stored under that half's own id.
     */
    private void setupInputFocusChange(final TextView nameView, final TextView timeView, final EditText userInputView,
                                       final FlowsheetRowWithReadings row, final FlowsheetRow trueRow)
    {
        // The filters run in order: CharacterSetInputFilter drops characters outside its allowed
        // set, then the length filter drops anything past 30 characters.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new CharacterSetInputFilter(getContext());
        filters[1] = new InputFilter.LengthFilter(EDIT_TEXT_MAX_LENGTH);
        userInputView.setFilters(filters);

        userInputView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    String newValue = ((EditText)v).getText().toString().trim();
                    // Empty text clears the row's value; _dataChanged is set only when a value was
                    // actually removed.
                    if(WPString.isNullOrEmpty(newValue))
                    {
                        if(_rowValueMap.containsKey(trueRow.getId()))
                        {
                            _rowValueMap.remove(trueRow.getId());
                            _dataChanged = true;
                        }
                    }
                    else
                    {
                        if(trueRow.isNumericValue())
                        {
                            try
                            {
                                double dValue = WPLocale.parseDecimal(newValue);

                                // Example: for a row with min 30 and max 250, an input of 300
                                // yields the out-of-range message, sets _dataReadyToUpdate to
                                // false and puts focus back on this field.
                                String errorMessage = validateRow(newValue, trueRow.isNumericValue(), trueRow.isValidMaxValue(),
                                        trueRow.getMaxValue(), trueRow.isValidMinValue(), trueRow.getMinValue(), trueRow.getName(), trueRow.getDecimals());

                                if(errorMessage == null)
                                {
                                    _rowValueMap.put(trueRow.getId(), newValue);

                                    // View color
                                    boolean abnormal = FlowsheetHelper.isAbnormal(dValue, trueRow);
                                    userInputView.setTextColor(FlowsheetHelper.getTextColor(getContext(), abnormal));
                                    _dataReadyToUpdate = true;
                                }
                                else
                                {
                                    _dataReadyToUpdate = false;

                                    showErrorDialog(getString(R.string.wp_flowsheet_unexpected_value), errorMessage, null);
                                    // Posted so the focus request runs after the focus change that
                                    // triggered this listener has finished.
                                    userInputView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            userInputView.requestFocus();
                                        }
                                    });
                                }
                            }
                            catch (ParseException parseException)
                            {
                                // A value that passes the character filter but still fails to
                                // parse is only logged and is not stored.
                                Log.e("PARSE ERROR", "Double: " + newValue + " Locale: " + WPLocale.getLocale());
                            }
                        }
                        else
                        {
                            _rowValueMap.put(trueRow.getId(), newValue);
                            _dataReadyToUpdate = true;
                        }
                        // Any non-empty text marks the data as changed, including text that failed
                        // validation.
                        _dataChanged = true;
                    }
                }
                else if(_dataReadyToUpdate)
                {
                    userInputView.setTextColor(FlowsheetHelper.getNormalColor(getContext()));

                    userInputView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Posted so the cursor moves to the end after the view has handled the
                            // focus change.
                            userInputView.setSelection(userInputView.getText().length());
                        }
                    });

                    _currentNameView = nameView;
                    _currentUpdatingEditText = v;
                    // Day entries need a time before a value, so gaining focus on a row without
                    // one opens the time picker.
                    if(_flowsheet.isDayEntry() && !_rowDateTimeMap.containsKey(trueRow.getId()))
                    {
                        _currentTimeView = timeView;
                        _currentRowWithReadings = row;

                        Date date = _rowDateTimeMap.get(row.getId());
                        if(date == null)
                        {
                            date = FlowsheetHelper.getLastReadingsDate(_flowsheet, row.getId());
                        }

                        showTimePicker(_specifiedDate, date, row.getName(),
                                getString(R.string.wp_flowsheet_select_time_message));
                    }
                }
            }
        });
    }

    /**
     * Returns null when the value is acceptable or the row is not numeric; otherwise it returns a
     * localized message. Each bound applies only when its valid flag is set. Example: with only
     * the max valid at 10, a value of 12 gives the above-maximum message, while -1 gives null.
     */
    public String validateRow(String newValue, boolean numeric, boolean isValidMax, double maxValueDouble, boolean isValidMin, double minValueDouble, String rowName, int numDecimals)
    {
        if(numeric)
        {
            try
            {
                double value = WPLocale.parseDecimal(newValue);

                // When both bounds apply, one range message covers both; otherwise each bound is
                // checked on its own.
                if(isValidMax && isValidMin && (value > maxValueDouble || value < minValueDouble))
                {
                    return getString(R.string.wp_flowsheet_valueoutofrange, GenericUtil.formatDouble(value, numDecimals),
                            rowName, GenericUtil.formatDouble(minValueDouble, numDecimals), GenericUtil.formatDouble(maxValueDouble, numDecimals));
                }
                else if(isValidMax && value > maxValueDouble)
                {
                    return getString(R.string.wp_flowsheet_valueabovemaximum, GenericUtil.formatDouble(value, numDecimals),
                            rowName, GenericUtil.formatDouble(maxValueDouble, numDecimals));
                }
                else if(isValidMin && value < minValueDouble)
                {
                    return getString(R.string.wp_flowsheet_valuebelowminimum, GenericUtil.formatDouble(value, numDecimals),
                            rowName, GenericUtil.formatDouble(minValueDouble, numDecimals));
                }
            }
            catch (ParseException parseException)
            {
                return getString(R.string.wp_flowsheet_valuenotnumeric, newValue, rowName);
            }
        }
        return null;
    }

    /**
     * Shows a list dialog of the row's custom options. Choosing an option stores its value and
     * shows its display name; the positive button clears the row.
     */
    private void chooseCustomValue(final TextView listView, final TextView hintView, final FlowsheetRow row)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.wp_tmh_custom_list_dialog, null);

        builder.setTitle(row.getName())
                .setPositiveButton(R.string.wp_flowsheet_clear_custom_list, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Clearing removes both the value and the remembered position, so the next
                        // opening shows nothing checked.
                        _rowPositionMap.remove(row.getId());
                        _rowValueMap.remove(row.getId());
                        listView.setVisibility(View.GONE);
                        hintView.setVisibility(View.VISIBLE);
                    }
                });

        _customValueAlert = builder.create();

        // Instructions
        String instructions = row.getInstructions();
        if(!WPString.isNullOrWhiteSpace(instructions))
        {
            TextView instructionsView = dialogView.findViewById(R.id.wp_Flowsheet_CustomListInstructions);
            instructionsView.setText(instructions);
        }

        // Options
        NamedItemListAdapter<CustomListOption> optionsAdapter =
                new NamedItemListAdapter<>(getContext(), row.getCustomList());

        ListView optionListView = dialogView.findViewById(R.id.wp_Flowsheet_CustomListOptions);
        optionListView.setAdapter(optionsAdapter);

        final Integer currentPosition = _rowPositionMap.get(row.getId());
        if(currentPosition != null)
        {
            //  Reselects the current location of a value in the list if going back to the screen.
            optionListView.setItemChecked(currentPosition, true);
        }
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping the option that is already checked only closes the dialog.
                if(currentPosition == null || position != currentPosition)
                {
                    _rowPositionMap.put(row.getId(), position);

                    CustomListOption chosenValue = (CustomListOption) parent.getItemAtPosition(position);
                    String value = chosenValue.getValue();

                    // An option with an empty value counts as clearing the row, although its
                    // position is still remembered.
                    if(WPString.isNullOrEmpty(value))
                    {
                        _rowValueMap.remove(row.getId());
                        listView.setVisibility(View.GONE);
                        hintView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        _rowValueMap.put(row.getId(), value);
                        listView.setText(chosenValue.getDisplayName());
                        hintView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    _dataChanged = true;
                }

                _customValueAlert.dismiss();
            }
        });

        _customValueAlert.setView(dialogView);
        _customValueAlert.setOwnerActivity(getActivity());
        _customValueAlert.show();
    }

    /**
     * Checks that systolic and diastolic values are entered together. Bit 1 marks systolic and bit
     * 2 diastolic, so 3 means both. Example: only systolic gives 1 and returns false, while
     * neither gives 0 and returns true. Flowsheets without blood pressure always pass.
     */
    private boolean isBloodPressurePaired(Map<String, String> readings)
    {
        if(!_flowsheet.hasBloodPressure())
        {
            return true;
        }

        int pairedValue = 0;
        for(String key : readings.keySet())
        {
            FlowsheetRow flowsheetRow = _rowFlowsheetRowMap.get(key);
            // Each key must exist in _rowFlowsheetRowMap.
            if(flowsheetRow.isSystolic())
            {
                pairedValue |= 1;
            }
            else if(flowsheetRow.isDiastolic())
            {
                pairedValue |= 2;
            }

            if(pairedValue == 3)
            {
                return true;
            }
        }

        // Paired only when neither blood pressure value was entered
        return pairedValue == 0;
    }

    @SuppressWarnings("WeakerAccess")
    public void saveReadings()
    {
        // Moving focus to the date row makes the focused reading field lose focus. That runs its
        // listener and stores the typed value in _rowValueMap before validation.
        _dateRoot.requestFocus();

        if(_currentUpdatingEditText != null)
        {
            _currentUpdatingEditText.clearFocus();
        }

        // A field failed validation during that focus change, and its error dialog is already
        // showing.
        if(!_dataReadyToUpdate)
        {
            return;
        }

        // Day entries first require a time for every row with a value.
        if(_flowsheet.isDayEntry())
        {
            String message = validateDateTime();
            if(message != null)
            {
                showErrorDialog(null, message, null);
                return;
            }
        }

        String errorMessage = validateReadings();
        if(errorMessage == null)
        {
            checkWarningAndSave();
        }
        else
        {
            // Display the error message
            showErrorDialog(getString(R.string.wp_flowsheet_unexpected_value), errorMessage, null);
        }
    }

    private void showInfoDialog(String title, String message, SHCMessageDialog.OnDismissListener listener)
    {
        showOkDialog(title, message, listener, SHCMessageDialog.DialogType.InfoDialog);
    }

    private void showErrorDialog(String title, String message, SHCMessageDialog.OnDismissListener listener)
    {
        showOkDialog(title, message, listener, SHCMessageDialog.DialogType.ErrorDialog);
    }

    /**
     * Builds a dialog with a single OK button. A blank title is left out, and the listener, when
     * given, runs on dismiss.
     */
    private void showOkDialog(String title, String message, SHCMessageDialog.OnDismissListener listener, SHCMessageDialog.DialogType dialogType)
    {
        String positive = getString(android.R.string.ok);

        SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(getContext())
                .setMessage(message).setDialogType(dialogType);
        if(!WPString.isNullOrWhiteSpace(title))
        {
            builder.setTitle(title);
        }
        SHCMessageDialog dlg = builder.create();

        MessageDlgButtonDescriptor posBtnDescriptor = new MessageDlgButtonDescriptor();
        posBtnDescriptor.title = positive;
        posBtnDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>(Arrays.asList(posBtnDescriptor));
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dlg, buttons);
        dlg.getButtonListView().setAdapter(adapter);

        if(listener != null)
        {
            dlg.setOnDismissListener(listener);
        }
        dlg.showWindow(null);
    }

    /**
     * Returns an error naming the first row, in map order, that has a value but no time.
     */
    private String validateDateTime()
    {
        for(String rowId : _rowValueMap.keySet())
        {
            if(_rowDateTimeMap.get(rowId) == null)
            {
                return getString(R.string.wp_flowsheet_day_entry_missing_time, _rowFlowsheetRowMap.get(rowId).getName());
            }
        }
        return null;
    }

    /**
     * Checks in order: at least one value, blood pressure pairing, then each row's bounds. The
     * first failure is returned.
     */
    private String validateReadings()
    {
        if(_rowValueMap.size() == 0)
        {
            // When all readings are deleted/emptied
            return getString(R.string.wp_flowsheet_add_reading_no_rows);
        }
        else if(_flowsheet.hasBloodPressure() && !isBloodPressurePaired(_rowValueMap))
        {
            return getString(R.string.wp_flowsheet_blood_pressure_not_paired);
        }
        else
        {
            for(Map.Entry<String, String> entry : _rowValueMap.entrySet())
            {
                String rowId = entry.getKey();
                String newValue = entry.getValue();
                FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);
                String errorMessage = validateRow(newValue, row.isNumericValue(),
                        row.isValidMaxValue(), row.getMaxValue(), row.isValidMinValue(),
                        row.getMinValue(), row.getName(), row.getDecimals());

                if(errorMessage != null)
                {
                    return errorMessage;
                }
            }
        }

        return null;
    }

    /**
     * The warning bounds are separate from the hard min and max used in validateRow. Values
     * outside the warning bounds still save, but only after the user confirms, and the message
     * names those rows.
     */
    private void checkWarningAndSave()
    {
        List<String> abnormalRowNames = new ArrayList<>();
        for(Map.Entry<String, String> entry : _rowValueMap.entrySet())
        {
            String rowId = entry.getKey();
            String newValue = entry.getValue();
            FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);
            if(row.isNumericValue())
            {
                try
                {
                    double dValue = WPLocale.parseDecimal(newValue);
                    // && binds tighter than ||, so either bound, when valid, marks the row.
                    if(row.isValidWarningMaxValue() && dValue > row.getWarningMaxValue()
                            || row.isValidWarningMinValue() && dValue < row.getWarningMinValue())
                    {
                        abnormalRowNames.add(row.getName());
                    }
                }
                catch (ParseException parseException)
                {
                    Log.e("PARSE ERROR", "Double: " + newValue + " Locale: " + WPLocale.getLocale());
                }
            }
        }

        if(abnormalRowNames.size() == 0)
        {
            doSaveReadings();
        }
        else
        {
            // The row names, joined with the primary list separator, fill the AbnormalRowNames
            // placeholder of the custom alert string.
            Map<String, String> params = new HashMap<>();
            String abnormalReadingNames = getAbnormalRowNames(abnormalRowNames);
            params.put("AbnormalRowNames", abnormalReadingNames);

            String message = CustomStrings.get(getContext(), CustomStrings.StringType.AbnormalFlowsheetReadingAlert, params);

            String continueSaving = getString(R.string.wp_flowsheet_add_readings_continue_saving);
            String goBack = getString(R.string.wp_flowsheet_add_readings_go_back);


            SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(getContext());
            SHCMessageDialog dlg = builder.setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

            MessageDlgButtonDescriptor posBtnDescriptor = new MessageDlgButtonDescriptor();
            posBtnDescriptor.title = continueSaving;
            posBtnDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            posBtnDescriptor.listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doSaveReadings();
                }
            };

            MessageDlgButtonDescriptor negBtnDescriptor = new MessageDlgButtonDescriptor();
            // Go back has no listener set, so choosing it does not save.
            negBtnDescriptor.title = goBack;
            negBtnDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

            ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>(Arrays.asList(posBtnDescriptor, negBtnDescriptor));
            PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dlg, buttons);
            dlg.getButtonListView().setAdapter(adapter);
            dlg.showWindow(null);
        }
    }

    private String getAbnormalRowNames(List<String> abnormalRowNames)
    {
        return WPString.combine(abnormalRowNames, CustomStrings.get(getContext(), CustomStrings.StringType.ListSeparatorPrimary));
    }

    /**
     * getAndSet lets only the first caller through; repeated taps while a request is pending do
     * nothing. The keyboard is hidden before sending.
     */
    private void doSaveReadings()
    {
        if(!_updatingReadings.getAndSet(true))
        {
            _updatingTextView.setText(R.string.wp_flowsheet_save_readings_dialog);
            _updatingIndicator.setVisibility(View.VISIBLE);
            WPUI.hideSoftKeyboard(getActivity());

            updateReadings(xmlForSaveReadings());
        }
    }

    private void doDeleteReadings()
    {
        if(!_updatingReadings.getAndSet(true))
        {
            _updatingTextView.setText(R.string.wp_flowsheet_delete_readings_dialog);
            _updatingIndicator.setVisibility(View.VISIBLE);
            WPUI.hideSoftKeyboard(getActivity());
            // Read by onReadingsUpdated to choose the delete path.
            _deletingReadings = true;

            updateReadings(xmlForDeleteReadings());
        }
    }

    /**
     * Dims the form while the request runs. The three server outcomes map to full success, partial
     * success and failure.
     */
    private void updateReadings(String requestBody)
    {
        _rootScrollView.setAlpha(0.25f);
        FlowsheetService.updateReadings(requestBody, new FlowsheetService.IOnUpdateReadingsListener()
        {
            @Override
            public void onUpdated()
            {
                onReadingsUpdated(false);
            }

            @Override
            public void onPartialUpdated()
            {
                onReadingsUpdated(true);
            }

            @Override
            public void onFailed(WPCallInformation call)
            {
                onFailedToUpdateReadings();
            }
        });
    }

    /**
     * Both paths first drop the cached readings at _specifiedDate. A delete then refreshes the
     * last-reading map and reports; a save reloads the saved readings from the server into the
     * same slot and reports from there.
     */
    private void onReadingsUpdated(final boolean partialUpdated)
    {
        if(_deletingReadings)
        {
            deleteReadingsLocal();
            _deletingReadings = false;
            updateLastReadings();

            int stringId = partialUpdated ? R.string.wp_flowsheet_addreadingdeleted_partial
                    : R.string.wp_flowsheet_addreadingdeleted;

            showReadingsUpdatedFeedback(partialUpdated, stringId);
        }
        else
        {
            // Remove all matching readings
            int matchingIndex = deleteReadingsLocal();

            // add a new list
            addReadingsLocal(matchingIndex, partialUpdated);
        }
    }

    private void showReadingsUpdatedFeedback(boolean partialUpdated, int stringId)
    {
        if(_listener == null)
        {
            return;
        }
        if(partialUpdated)
        {
            // Show the message with a dialog so the user dismisses it before the data is refreshed.
            SHCMessageDialog.OnDismissListener refreshData = new SHCMessageDialog.OnDismissListener()
            {
                @Override public void onDismiss()
                {
                    if(_listener != null)
                    {
                        _listener.onReadingsPartialUpdated();
                    }
                }
            };
            showErrorDialog(null, getString(stringId), refreshData);
        }
        else
        {
            // Show success with toast
            Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
            _listener.onReadingsUpdated();
        }
    }

    /**
     * Removes cached readings that match _specifiedDate (same day for day entries, same instant
     * otherwise). It returns the index where they started, which is where reloaded readings
     * belong, or -1 when the cache is null or empty.
     */
    private int deleteReadingsLocal()
    {
        List<FlowsheetReading> readings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        if(readings == null)
        {
            return -1;
        }

        boolean isDayEntry = _flowsheet.isDayEntry();

        // Yields the index of the last matching reading, or the insertion point when nothing
        // matches.
        int lastElementIndex = getIndexOfLastQualifiedElement(readings, 0, readings.size(), _specifiedDate, isDayEntry);
        if(lastElementIndex < 0)
        {
            return -1;
        }
        else if(lastElementIndex == readings.size())
        {
            return lastElementIndex;
        }

        // No reading matches, so the index is where matching readings would go.
        if(!isMatch(readings.get(lastElementIndex).getInstantTaken(), _specifiedDate, isDayEntry))
        {
            return lastElementIndex;
        }

        // 1. Find element index of the last matching readings.
        // 2. Traverse the array from the last matching index to the index of first matching element, delete them one by one
        // 3. Return index of the first matching readings.
        int matchingIndex = lastElementIndex;
        // Example: readings at 9:00, 10:00, 10:00, 11:00 with _specifiedDate 10:00 and no day
        // entry give a last match at index 2. Indexes 2 and 1 are removed, index 0 fails to match,
        // and 1 is returned.
        for(; matchingIndex >= 0; matchingIndex--)
        {
            FlowsheetReading reading = readings.get(matchingIndex);
            Date date = reading.getInstantTaken();
            if(isMatch(date, _specifiedDate, isDayEntry))
            {
                readings.remove(matchingIndex);
            }
            else
            {
                return matchingIndex + 1;
            }
        }

        // Every reading down to index 0 matched and was removed.
        return 0;
    }

    /**
     * Starts reloading the saved readings at the position given by deleteReadingsLocal.
     */
    private void addReadingsLocal(int matchingIndex, boolean partialUpdated)
    {
        // Loads all matching readings from the server then add them in the local session.
        List<FlowsheetReading> localFlowsheetReadings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        if(localFlowsheetReadings == null)
        {
            return;
        }

        boolean isDayEntry = _flowsheet.isDayEntry();

        // With a negative index the position is searched again; for an empty list the search gives
        // -1, so -1 + 1 puts the readings at index 0.
        int index = (matchingIndex < 0) ?
                getIndexOfLastQualifiedElement(localFlowsheetReadings, 0, localFlowsheetReadings.size(), _specifiedDate, isDayEntry) + 1
                : matchingIndex;
        Date startDate;
        Date endDate;


        // A day entry reloads the whole day; other flowsheets reload only the one instant.
        if(isDayEntry)
        {
            startDate = WPDate.getBeginningOfDay(_specifiedDate);
            endDate = WPDate.getEndOfDay(_specifiedDate);
        }
        else
        {
            startDate = _specifiedDate;
            endDate = _specifiedDate;
        }

        loadReadings(startDate, endDate, localFlowsheetReadings, index, partialUpdated);
    }

    /**
     * Binary search over [rangeStart, rangeEnd) of a list ordered oldest first. It returns the
     * index of the last reading matching qualifyDate or, when none matches, the index where such a
     * reading would be inserted; it returns -1 only for a null or empty list.
     */
    private int getIndexOfLastQualifiedElement(List<FlowsheetReading> localFlowsheetReadings, int rangeStart, int rangeEnd,
                                               Date qualifyDate, boolean isDayEntry)
    {
        if(localFlowsheetReadings == null || localFlowsheetReadings.size() == 0)
        {
            return -1;
        }

        int mid = (rangeStart + rangeEnd) / 2;
        // mid equals rangeEnd only for an empty range such as (4, 4), and rangeEnd is then the
        // insertion point.
        if(mid == rangeEnd)
        {
            return rangeEnd;
        }

        Date reading = localFlowsheetReadings.get(mid).getInstantTaken();
        if(isMatch(reading, qualifyDate, isDayEntry))
        {
            // Find the last index of matching readings by traversing down the list.
            int lastElementIndex = mid;
            // Scans forward from the hit, because the search may land on any of several matching
            // readings.
            for(int i = mid + 1; i < localFlowsheetReadings.size(); i++)
            {
                FlowsheetReading nextReading = localFlowsheetReadings.get(i);
                if(isMatch(nextReading.getInstantTaken(), qualifyDate, isDayEntry))
                {
                    lastElementIndex = i;
                }
                else
                {
                    break;
                }
            }
            return lastElementIndex;
        }
        else if(mid == rangeStart)
        {
            // Stop recursion.
            // Return mid if the reading is newer than the qualifyDate, else return mid + 1
            return (reading.after(qualifyDate)) ? mid : mid + 1;
        }

        // Example: times 8:00, 9:00, 11:00, 12:00 with qualifyDate 10:00. Range (0,4) has mid 2,
        // which is after, so the search moves to (0,2); mid 1 is not after, so it moves to (2,2);
        // mid 2 equals rangeEnd, and 2 is returned, the slot before 11:00.
        return (reading.after(qualifyDate)) ?
                getIndexOfLastQualifiedElement(localFlowsheetReadings, rangeStart, mid, qualifyDate, isDayEntry) :
                getIndexOfLastQualifiedElement(localFlowsheetReadings, mid + 1, rangeEnd, qualifyDate, isDayEntry);
    }

    /**
     * Starts a paged load with an empty batch that collects every page.
     */
    private void loadReadings(final Date startDate, final Date endDate, final List<FlowsheetReading> localFlowsheetReadings, final int index, final boolean partialUpdated)
    {
        loadReadings(startDate, endDate, localFlowsheetReadings, index, new LinkedList<FlowsheetReading>(), partialUpdated);
    }

    /**
     * Each request keeps startDate and ends at the previous page's getNextEndInstant. The cache is
     * changed only once no more data is left.
     */
    private void loadReadings(final Date startDate, final Date endDate, final List<FlowsheetReading> localFlowsheetReadings, final int batchIndex,
                              final List<FlowsheetReading> batchReadings, final boolean partialUpdated)
    {
        FlowsheetService.loadReadings(_flowsheet.getEpisodeId(), startDate, endDate, new FlowsheetService.IOnLoadReadingsListener()
        {
            @Override
            public void onLoaded(GetReadingsResponse response)
            {
                // Each new page goes in front of the batch, so pages that end earlier come before
                // those loaded before them.
                batchReadings.addAll(0, response.getReadings());
                Date nextEnd = response.getNextEndInstant();
                if(response.hasMoreData() && nextEnd != null)
                {
                    loadReadings(startDate, nextEnd, localFlowsheetReadings, batchIndex, batchReadings, partialUpdated);
                }
                else
                {
                    // The whole batch is inserted in one step, so the cache never holds only some
                    // of the pages.
                    localFlowsheetReadings.addAll(batchIndex, batchReadings);
                    int stringId = partialUpdated ? R.string.wp_flowsheet_addreadingsaved_partial
                            : R.string.wp_flowsheet_addreadingsaved;

                    updateLastReadings();
                    showReadingsUpdatedFeedback(partialUpdated, stringId);
                }
            }

            @Override
            public void onFailed(WPCallInformation call)
            {
                onFailedToUpdateReadings();
            }
        });
    }

    /**
     * Rebuilds the session map from row id to latest reading time. Walking the cache from the end,
     * it keeps the first reading seen for each row, which is the newest when the cache is ordered
     * oldest first.
     */
    private void updateLastReadings()
    {
        Map<String, Date> lastReadings = Session.getFlowsheetLastReadings(_flowsheet.getEpisodeId());
        lastReadings.clear();

        List<FlowsheetReading> readings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        for(int i = readings.size() - 1; i >= 0; i--)
        {
            FlowsheetReading reading = readings.get(i);
            if(!lastReadings.containsKey(reading.getRowId()))
            {
                lastReadings.put(reading.getRowId(), reading.getInstantTaken());
            }
        }
    }

    /**
     * Day entries match by calendar day; others match by exact date and time.
     */
    private boolean isMatch(Date date1, Date date2, boolean isDayEntry)
    {
        return isDayEntry
                ? WPDate.isSameDay(date1, date2)
                : WPDate.isSameDateAndTime(date1, date2);
    }

    /**
     * Does nothing once detached. Otherwise it restores the form and clears _updatingReadings so
     * the user can try again.
     */
    private void onFailedToUpdateReadings()
    {
        if(_listener == null)
        {
            return;
        }
        showErrorDialog(null, getString(R.string.wp_flowsheet_addreadingfail), null);
        _updatingIndicator.setVisibility(View.GONE);
        _rootScrollView.setAlpha(1.0f);
        _updatingReadings.set(false);
        _listener.onReadingsUpdatingFailed();
    }

    /**
     * Builds the save request. Each row with a value becomes a reading element, and each existing
     * reading whose row no longer has a value is sent with nil values to clear it.
     */
    private String xmlForSaveReadings()
    {
        StringBuilder xmlBuilder = new StringBuilder(
                "<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><EpisodeID>");
        xmlBuilder.append(_flowsheet.getEpisodeId()).append("</EpisodeID><Readings>");

        // Rows with entered readings
        for(Map.Entry<String, String> entry : _rowValueMap.entrySet())
        {
            String rowId = entry.getKey();
            String rowValue = entry.getValue();
            FlowsheetRow flowsheetRow = _rowFlowsheetRowMap.get(rowId);
            FlowsheetReading flowsheetReading = _existReadingMap.get(rowId);
            // Inside this loop the row always has a value, so edited is true exactly when editing
            // and the row had an existing reading.
            boolean edited = !isAddingNewReadings() && (!_rowValueMap.containsKey(rowId) || _existReadingMap.containsKey(rowId));

            xmlBuilder.append("<NewFlowsheetReading><RowID>").append(rowId).append("</RowID>");

            if(flowsheetRow.isStringValue())
            {
                xmlBuilder.append("<StringValue>").append(WPXML.replaceSpecialCharacters(rowValue, false))
                        .append("</StringValue>");
            }

            if(flowsheetRow.isNumericValue())
            {
                // Numeric values go to the server with '.' as decimal separator. For example,
                // "98,6" becomes "98.6" when the locale uses a comma.
                char separator = WPLocale.getDecimalSeparator();
                char replaceSeparator = '.';
                String doubleValueString = rowValue.replace(separator, replaceSeparator);
                xmlBuilder.append("<NumericValue>").append(doubleValueString).append("</NumericValue>");
            }

            if(flowsheetRow.isCustomValue())
            {
                xmlBuilder.append("<CustomListValue><Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\">")
                        .append(WPXML.replaceSpecialCharacters(rowValue, false)).append("</Value></CustomListValue>");
            }

            Date dateTime = _rowDateTimeMap.get(rowId);
            // Day-entry rows use their own time; others fall back to _specifiedDate.
            String instantTaken = dateTime == null ?
                    WPDate.DateToString(getContext(), _specifiedDate, WPDate.DateFormatType.SERVER) :
                    WPDate.DateToString(getContext(), dateTime, WPDate.DateFormatType.SERVER);

            xmlBuilder.append("<InstantTaken>").append(instantTaken).append("</InstantTaken>");
            // Only readings that already exist send OriginalInstantTaken and Line; new readings
            // omit both elements.
            if(!isAddingNewReadings() && flowsheetReading != null)
            {
                String originalInstantTaken = WPDate.DateToString(getContext(),
                        flowsheetReading.getOriginalInstantTaken(),
                        WPDate.DateFormatType.SERVER);

                xmlBuilder.append("<OriginalInstantTaken>").append(originalInstantTaken).append("</OriginalInstantTaken>");
            }

            xmlBuilder.append("<IsEdited>").append(edited).append("</IsEdited>");
            if(!isAddingNewReadings() && flowsheetReading != null)
            {
                xmlBuilder.append("<Line>").append(flowsheetReading.getLine()).append("</Line>");
            }
            xmlBuilder.append("</NewFlowsheetReading>");
        }

        // Existing entries whose readings are deleted
        for(Map.Entry<String, FlowsheetReading> entry : _existReadingMap.entrySet())
        {
            String rowId = entry.getKey();
            FlowsheetReading oldReading = entry.getValue();
            FlowsheetRow flowsheetRow = _rowFlowsheetRowMap.get(rowId);

            // Rows whose value the user cleared.
            if(!_rowValueMap.containsKey(rowId))
            {
                xmlBuilder.append("<NewFlowsheetReading><RowID>").append(rowId).append("</RowID>");

                if(flowsheetRow.isStringValue())
                {
                    xmlBuilder.append("<StringValue i:nil=\"true\"></StringValue>");
                }

                if(flowsheetRow.isNumericValue())
                {
                    xmlBuilder.append("<NumericValue i:nil=\"true\"></NumericValue>");
                }

                if(flowsheetRow.isCustomValue())
                {
                    xmlBuilder.append("<CustomListValue><Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\"  i:nil=\"true\"></Value></CustomListValue>");
                }

                String instantTaken = WPDate.DateToString(getContext(),
                        oldReading.getInstantTaken(),
                        WPDate.DateFormatType.SERVER);
                xmlBuilder.append("<InstantTaken>")
                        .append(instantTaken)
                        .append("</InstantTaken><OriginalInstantTaken>");

                String originalInstantTaken = WPDate.DateToString(getContext(),
                        oldReading.getOriginalInstantTaken(),
                        WPDate.DateFormatType.SERVER);

                xmlBuilder.append(originalInstantTaken).append("</OriginalInstantTaken><IsEdited>true</IsEdited><Line>");
                xmlBuilder.append(oldReading.getLine()).append("</Line></NewFlowsheetReading>");
            }
        }

        return xmlBuilder.append("</Readings></AddReadingsRequest>").toString();
    }

    /**
     * Builds the delete request. Every existing reading is sent with nil values, its own and
     * original times, its line, and IsEdited set to true.
     */
    private String xmlForDeleteReadings()
    {
        StringBuilder xmlBuilder = new StringBuilder(
                "<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><EpisodeID>");
        xmlBuilder.append(_flowsheet.getEpisodeId()).append("</EpisodeID><Readings>");

        // Existing readings whose values are deleted.
        for(Map.Entry<String, FlowsheetReading> entry : _existReadingMap.entrySet())
        {
            String rowId = entry.getKey();
            FlowsheetReading oldReading = entry.getValue();
            FlowsheetRow flowsheetRow = _rowFlowsheetRowMap.get(rowId);

            xmlBuilder.append("<NewFlowsheetReading><RowID>").append(rowId).append("</RowID>");

            if(flowsheetRow.isStringValue())
            {
                xmlBuilder.append("<StringValue i:nil=\"true\"></StringValue>");
            }

            if(flowsheetRow.isNumericValue())
            {
                xmlBuilder.append("<NumericValue i:nil=\"true\"></NumericValue>");
            }

            if(flowsheetRow.isCustomValue())
            {
                xmlBuilder.append("<CustomListValue><Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\"  i:nil=\"true\"></Value></CustomListValue>");
            }

            String instantTaken = WPDate.DateToString(getContext(),
                    oldReading.getInstantTaken(),
                    WPDate.DateFormatType.SERVER);
            xmlBuilder.append("<InstantTaken>")
                    .append(instantTaken)
                    .append("</InstantTaken><OriginalInstantTaken>");

            String originalInstantTaken = WPDate.DateToString(getContext(),
                    oldReading.getOriginalInstantTaken(),
                    WPDate.DateFormatType.SERVER);

            xmlBuilder.append(originalInstantTaken).append("</OriginalInstantTaken><IsEdited>true</IsEdited><Line>");
            xmlBuilder.append(oldReading.getLine()).append("</Line></NewFlowsheetReading>");
        }

        return xmlBuilder.append("</Readings></AddReadingsRequest>").toString();
    }

    /**
     * Called only when onCreate set setHasOptionsMenu, which happens only for screens that are not
     * read-only.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The cancel item closes the hosting activity, discarding unsaved input.
        if (itemId == R.id.schedule_cancel)
        {
            requireActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True once any row value has been stored or cleared since the fragment was created.
     */
    public boolean isDataChanged()
    {
        return _dataChanged;
    }

    /**
     * Implemented by the hosting activity, which is told when a save or delete fully succeeded,
     * partly succeeded or failed.
     */
    interface IOnUpdatingReadingsListener
    {
        void onReadingsUpdated();
        void onReadingsPartialUpdated();
        void onReadingsUpdatingFailed();
    }
}
