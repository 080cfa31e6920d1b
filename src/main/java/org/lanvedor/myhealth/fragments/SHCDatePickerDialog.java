/*
 * Shows a themed date picker in a dialog fragment and passes the chosen date, as month/day/year
 * text, to a listener kept in static fields. getInstance or onAttach takes the listener from the
 * host context, and onDetach clears it. onCreateDialog builds the picker, and its OK button reads
 * the picker and calls onDateSet. Every instance shares the listener and context through these
 * static fields, so the most recent attach or getInstance call decides who receives the date.
 */
package org.lanvedor.myhealth.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.DatePicker;

import epic.mychart.android.library.R;

public class SHCDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Holds the instance from the latest getInstance call; onDetach clears it only while it still
     * points at the detaching instance.
     */
    private static SHCDatePickerDialog shcDatePickerDialog;
    private static SHCDatePickerListener shcDatePickerListener;
    static Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is replaced only when the host implements the interface; otherwise the
        // static fields keep their earlier values.
        if (context instanceof SHCDatePickerListener) {
            mContext = context;
            shcDatePickerListener = (SHCDatePickerListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        shcDatePickerListener = null;
        if (shcDatePickerDialog == this) {
            shcDatePickerDialog = null;
        }
    }

    public static SHCDatePickerDialog getInstance(Context context) {
        shcDatePickerDialog = new SHCDatePickerDialog();
        mContext = context;
        // The cast throws ClassCastException when the context does not implement
        // SHCDatePickerListener.
        shcDatePickerListener = (SHCDatePickerListener) context;
        return shcDatePickerDialog;
    }

    /**
     * Builds the picker opened on 1 January 1985, because the month argument is zero-based and 00
     * means January. The Cancel and OK buttons are then replaced with custom handlers.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of DatePickerDialog and return it
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.SHCDatePickerDialogTheme, this, 1985, 00,  01 );

        // Cancel Action
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_NEGATIVE)
                    dialogInterface.cancel();

            }
        });

        // Selects the date
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    // The picker is read before dismiss. onDateSet is called explicitly because
                    // the custom OK handler takes the place of the dialog's own OK handling.
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    datePickerDialog.dismiss();
                    onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (shcDatePickerListener != null) {
            // The picker's month is zero-based, so 1 is added. For example, year 2001, month 2,
            // day 5 is sent as "3/5/2001", with no zero padding.
            shcDatePickerListener.onDateSelected((month + 1) + "/" + day + "/" + year);
        }
    }

    /**
     * Implemented by the host context; it receives the date string built in onDateSet.
     */
    public interface SHCDatePickerListener {
        void onDateSelected(String birthDate);
    }
}
