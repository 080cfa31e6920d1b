/*
 * Shows a date picker dialog that opens on a caller-supplied date, or on a fixed default, and
 * reports the picked day as a Date to a registered listener. Callers set the initial date and the
 * listener before the dialog is created, because onCreateDialog reads the first and onDateSet uses
 * the second.
 */
package org.lanvedor.myhealth.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SHCDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Date initialDate;

    private DatePickerListener datePickerListener;

    public interface DatePickerListener {
        void dateSelected(Date date);
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar months start at zero, so the default is January 1, 1985.
        int year = 1985, month = 0, day = 1;

        if (initialDate != null) {
            // The fields are read in the Los Angeles zone, so the day shown can differ from the
            // device-zone day of the same instant.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
            calendar.setTime(initialDate);

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        return new DatePickerDialog(getActivity(), R.style.SHCDatePickerDialogTheme, this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // With no listener set, the picked date is dropped.
        if (datePickerListener != null) {
            // This calendar uses the device's default zone, and set changes only year, month and
            // day, so the result keeps the current time of day.
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            Date pickerDate = cal.getTime();

            datePickerListener.dateSelected(pickerDate);
        }
    }

    public void setInitialDate(Date initialDate) {
        this.initialDate = initialDate;
    }

    public void setOnDateSetListener(DatePickerListener listener) {
        datePickerListener = listener;
    }

}
