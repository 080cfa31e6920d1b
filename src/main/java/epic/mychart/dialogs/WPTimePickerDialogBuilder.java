/*
 * Builds an AlertDialog around an inflated TimePicker that keeps the chosen time between an
 * optional minimum and maximum hour and minute. The setters store the bounds, the initial time and
 * the listener, and create reads them and installs a change callback that calls performTimeChange.
 * That method moves a time outside the bounds back to the bound it crossed and passes other times
 * to the listener. The isForceTimeUpdate flag is raised around every hour and minute change made
 * by code, so those changes skip the bounds check instead of being clamped again.
 */
package epic.mychart.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

public class WPTimePickerDialogBuilder extends AlertDialog.Builder {
    //region Private Fields
    private static final int UNSET = -1;
    private TimePicker.OnTimeChangedListener _listener;

    /**
     * -1 (UNSET) marks a bound or initial value that has not been given, and a bound counts only
     * when both its hour and its minute are set.
     */
    private int _minHour = UNSET;
    private int _minMinute = UNSET;
    private int _maxHour = UNSET;
    private int _maxMinute = UNSET;
    private int _initHour = UNSET;
    private int _initMinute = UNSET;
    //endregion

    //region State Flags
    private boolean isForceTimeUpdate = false;
    //endregion

    //=================================================================================================
    // Constructors
    //=================================================================================================
    public WPTimePickerDialogBuilder(Context context) {
        super(context);
    }

    public WPTimePickerDialogBuilder(Context context, int themeResId) {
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
        View dialogView = inflater.inflate(R.layout.wp_timepickerdialog, vg, false);

        dialog.setView(dialogView);

        final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.wp_timepickerdialog_timepicker);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                performTimeChange(view, hourOfDay, minute);
            }
        });

        // The flag keeps the hour and minute set below from being clamped, and any change
        // callbacks they fire go straight to the listener.
        isForceTimeUpdate = true;

        //noinspection deprecation
        timePicker.setCurrentHour(_initHour);

        //noinspection deprecation
        timePicker.setCurrentMinute(_initMinute);

        isForceTimeUpdate = false;

        return dialog;
    }

    /**
     * Expects the picker's first child to hold, at index 3, a group whose second child is the
     * am/pm EditText. Editing that text re-runs the bounds check with the picker's current hour
     * and minute.
     */
    private void registerAmPmListener(final TimePicker timePicker) {
        // Walk the picker's view hierarchy to find the am/pm edit text; stop quietly if the layout differs
        final View timePickerRoot = timePicker.getChildAt(0);
        if (!(timePickerRoot instanceof ViewGroup)) {
            return;
        }

        final View timePickerChild = ((ViewGroup) timePickerRoot).getChildAt(3);
        if (!(timePickerChild instanceof ViewGroup)) {
            return;
        }

        final View amPmView = ((ViewGroup) timePickerChild).getChildAt(1);
        if (!(amPmView instanceof EditText)) {
            return;
        }

        ((EditText) amPmView).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                //noinspection deprecation
                performTimeChange(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
        });
    }

    /**
     * Min is checked before max, both in 24-hour terms. With a min of 9:30, a pick of 9:15 has an
     * equal hour and a smaller minute, so it moves to 9:30; with a max of 17:00, a pick of 17:05
     * moves to 17:00.
     */
    private void performTimeChange(TimePicker timePicker, int hourOfDay, int minute) {
//        <editor-fold  desc="Perform a Time Change" defaultstate="collapsed">
        if (!isForceTimeUpdate && (isMinTimeSet() && (hourOfDay < _minHour || (hourOfDay == _minHour && minute < _minMinute)))) {
            setToMinTime(timePicker);
        } else if (!isForceTimeUpdate && (isMaxTimeSet() && (hourOfDay > _maxHour || (hourOfDay == _maxHour && minute > _maxMinute)))) {
            setToMaxTime(timePicker);
        } else {
            if (_listener != null) {
                _listener.onTimeChanged(timePicker, hourOfDay, minute);
            }
        }
//        </editor-fold>
    }

    public void setToMinTime(TimePicker timePicker) {
        if (isMinTimeSet()) {
            // Without the flag, setting the hour first could give an in-between time, such as 9:00
            // for a 9:30 min, which would be checked and clamped again in the middle of the
            // update.
            isForceTimeUpdate = true;

            //noinspection deprecation
            timePicker.setCurrentHour(_minHour);

            //noinspection deprecation
            timePicker.setCurrentMinute(_minMinute);

            isForceTimeUpdate = false;
        }
    }

    private void setToMaxTime(TimePicker timePicker) {
        if (isMaxTimeSet()) {
            isForceTimeUpdate = true;

            //noinspection deprecation
            timePicker.setCurrentHour(_maxHour);

            //noinspection deprecation
            timePicker.setCurrentMinute(_maxMinute);

            isForceTimeUpdate = false;
        }
    }


    //region Setters
    public boolean isMaxTimeSet() {
        // Both parts must differ from UNSET, so performTimeChange ignores a bound that has only an
        // hour.
        return _maxHour != UNSET && _maxMinute != UNSET;
    }

    public boolean isMinTimeSet() {
        return _minHour != UNSET && _minMinute != UNSET;
    }

    public void setInit(int hour, int minute) {
        // These values are not range-checked here, and create passes them to the picker as given.
        _initHour = hour;
        _initMinute = minute;
    }

    public void setMax(int maxHour, int minute) {
        _maxHour = maxHour;
        _maxMinute = minute;
    }

    public void setMin(int minHour, int minute) {
        _minHour = minHour;
        _minMinute = minute;
    }

    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener) {
        _listener = listener;
    }
    //endregion Setters
}
