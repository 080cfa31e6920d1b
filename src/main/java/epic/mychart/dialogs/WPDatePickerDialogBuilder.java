/*
 * Builds an AlertDialog around an inflated DatePicker that keeps the picked day between an
 * optional minimum day and an optional maximum day. The setters store the initial, min and max
 * calendars and a listener, and create reads them, so they must be set first; setInit is required
 * because create reads its year, month and day. On each change the chosen day is checked against
 * the bounds, passed to the listener when it is inside them, and otherwise moved to the bound it
 * crossed.
 */
package epic.mychart.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPLocale;

import java.util.Calendar;

public class WPDatePickerDialogBuilder extends AlertDialog.Builder {
    private Calendar _initCal;
    private Calendar _maxCal;
    private Calendar _minCal;
    private DatePicker.OnDateChangedListener _listener;

    //=================================================================================================
    // Constructors
    //=================================================================================================
    public WPDatePickerDialogBuilder(Context context) {
        super(context);
    }

    public WPDatePickerDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    //=================================================================================================
    // Create
    //=================================================================================================
    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup vg = new FrameLayout(getContext());
        View dialogView = inflater.inflate(R.layout.wp_datepickerdialog, vg, false);

        dialog.setView(dialogView);

        DatePicker dp = (DatePicker) dialogView.findViewById(R.id.wp_datepickerdialog_datepicker);
        // The picker opens on the init calendar's day, and the month is zero-based as Calendar
        // returns it.
        dp.init(_initCal.get(Calendar.YEAR), _initCal.get(Calendar.MONTH), _initCal.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {

                // Rebuilds the chosen day as midnight in the init calendar's time zone, so it
                // compares on the same footing as the midnight and end-of-day bounds built by
                // setMin and setMax.
                Calendar datePickerCal = Calendar.getInstance(_initCal.getTimeZone(), WPLocale.getLocale());
                datePickerCal.clear();
                datePickerCal.set(year, month, day);

                // Check if our selection passes the min and max date
                if (isGreaterThanOrIsMin(datePickerCal)) {
                    if (isLessThanOrIsMax(datePickerCal)) {

                        // Within bounds, so notify the listener
                        if (_listener != null) {
                            _listener.onDateChanged(datePicker, year, month, day);
                        }
                    } else { // Go to max
                        datePicker.updateDate(_maxCal.get(Calendar.YEAR), _maxCal.get(Calendar.MONTH), _maxCal.get(Calendar.DATE));
                    }
                } else { // Go to min
                    datePicker.updateDate(_minCal.get(Calendar.YEAR), _minCal.get(Calendar.MONTH), _minCal.get(Calendar.DATE));
                }
            }
        });

        // The widget limits are applied on top of the callback checks, and a null bound leaves
        // that widget limit untouched.
        if (_minCal != null) {
            dp.setMinDate(_minCal.getTimeInMillis());
        }
        if (_maxCal != null) {
            dp.setMaxDate(_maxCal.getTimeInMillis());
        }

        return dialog;
    }

    protected boolean isLessThanOrIsMax(Calendar newCal) {
        if (_maxCal != null) {
            // The check is inclusive: a day equal to the max passes because the max sits at the
            // last millisecond of its day.
            return !_maxCal.before(newCal);
        }
        return true;
    }

    protected boolean isGreaterThanOrIsMin(Calendar newCal) {
        if (_minCal != null) {
            return !_minCal.after(newCal);
        }
        return true;
    }

    //region Setters
    public void setMax(Calendar max) {
        // Moves the max to the final millisecond of its day: clear and set give midnight, then
        // adding one day and subtracting 1 ms lands there, so a max at 15:30 on some day becomes
        // 23:59:59.999 of that day.
        if (max != null) {
            _maxCal = Calendar.getInstance(max.getTimeZone(), WPLocale.getLocale());
            _maxCal.clear();
            _maxCal.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DATE));
            _maxCal.add(Calendar.DATE, 1);
            _maxCal.add(Calendar.MILLISECOND, -1);
        } else {
            _maxCal = null;
        }
    }

    public void setMin(Calendar min) {
        // Truncates the min to midnight of its day, so any time on that day counts as in range.
        if (min != null) {
            _minCal = Calendar.getInstance(min.getTimeZone(), WPLocale.getLocale());
            _minCal.clear();
            _minCal.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DATE));
        } else {
            _minCal = null;
        }
    }

    public void setInit(Calendar init) {
        // Unlike min and max, this is kept by reference, so changes the caller makes to this
        // calendar before create change the starting day.
        _initCal = init;
    }

    public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
        _listener = listener;
    }
    //endregion Setters
}
