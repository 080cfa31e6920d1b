/*
 * Lets the user enter a date, a time or both through picker dialogs instead of typing. Touching a
 * field opens a DatePickerFragment or TimePickerFragment, which hands the picked value back to
 * this view's onDateSet or onTimeSet. Those methods format the value into the field, send the
 * combined string to the action listener and trigger revalidation. The question type decides which
 * fields are shown, what validatePage checks and what getDateTimeString reports. The context must
 * be a MyChartActivity, because the touch handlers cast it to hide the keyboard and to reach the
 * fragment manager.
 */
package org.lanvedor.myhealth.questionnaireviews;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;

import java.util.Calendar;
import java.util.Locale;

import org.lanvedor.myhealth.questionnaires.SHDateTimeQuestion;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestion;

public class DateTimeView extends BaseQuestionView implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private EditText mEditTextDate;
    private EditText mEditTextTime;
    private Context mContext;
    /**
     * Set only by buildQuestionView. validatePage and getDateTimeString read it, so the view must
     * be created through that method.
     */
    private SHDateTimeQuestion mShDateTimeQuestion;

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.datetimeview, this, true);
    }

    public static DateTimeView buildQuestionView(Context context, SHDateTimeQuestion shDateTimeQuestion) {
        DateTimeView v = new DateTimeView(context, null);
        v.mShDateTimeQuestion = shDateTimeQuestion;
        v.initialize(shDateTimeQuestion);
        return v;
    }

    private void initialize(SHDateTimeQuestion shDateTimeQuestion) {
        if (!shDateTimeQuestion.getText().trim().isEmpty()) {
            setMainText(shDateTimeQuestion.getText());
        }
        mEditTextDate = (EditText) this.findViewById(R.id.dateEditText);
        mEditTextTime = (EditText) this.findViewById(R.id.timeEditText);
        // DATE hides the time field, TIME hides the date field, and any other type keeps both
        // fields visible.
        if (shDateTimeQuestion.getOrionVisitQuestionType() == OrionVisitQuestion.OrionVisitQuestionType.DATE) {
            mEditTextTime.setVisibility(View.GONE);
        } else if (shDateTimeQuestion.getOrionVisitQuestionType() == OrionVisitQuestion.OrionVisitQuestionType.TIME) {
            mEditTextDate.setVisibility(View.GONE);
        }

        mEditTextDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Acting only on ACTION_DOWN opens one dialog per touch, rather than one for each
                // move or up event.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    //Clear the focus on editText view. 
                    mEditTextDate.clearFocus();
                    ((MyChartActivity) mContext).hideKeyboard();
                    // TYPE_NULL stops the soft keyboard from editing the field, so the picker is
                    // the only way to change the date.
                    mEditTextDate.setInputType(InputType.TYPE_NULL);
                    DialogFragment newFragment = new DatePickerFragment();
                    ((DatePickerFragment) newFragment).setOnDateSetListener(DateTimeView.this);
                    newFragment.show(((MyChartActivity) mContext).getSupportFragmentManager(), "datePicker");
                }
                // Returning false lets the EditText still handle the touch in its usual way.
                return false;
            }
        });

        mEditTextTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    //Clear the focus on editText view. 
                    mEditTextTime.clearFocus();
                    ((MyChartActivity) mContext).hideKeyboard();
                    // As with the date field, this blocks keyboard entry so the time can only be
                    // set through the picker.
                    mEditTextTime.setInputType(InputType.TYPE_NULL);
                    DialogFragment newFragment = new TimePickerFragment();
                    ((TimePickerFragment) newFragment).setOnTimeSetListener(DateTimeView.this);
                    newFragment.show(((MyChartActivity) mContext).getSupportFragmentManager(), "timePicker");
                }
                return false;
            }
        });
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult result = new ValidationResult();

        // Checks only the fields the type shows. For example, DATE with an empty date fails with
        // "Invalid Date" and ignores the time field. For any type other than DATE or TIME, both
        // fields must be filled.
        if (mShDateTimeQuestion.getOrionVisitQuestionType() == OrionVisitQuestion.OrionVisitQuestionType.DATE) {
            if (TextUtils.isEmpty(mEditTextDate.getText())) {
                result.mPassed = false;
                result.mErrorMessage = "Invalid Date";
            }
        } else if (mShDateTimeQuestion.getOrionVisitQuestionType() == OrionVisitQuestion.OrionVisitQuestionType.TIME) {
            if (TextUtils.isEmpty(mEditTextTime.getText())) {
                result.mPassed = false;
                result.mErrorMessage = "Invalid Time";
            }
        } else if (TextUtils.isEmpty(mEditTextDate.getText()) || TextUtils.isEmpty(mEditTextTime.getText())) {
            result.mPassed = false;
            result.mErrorMessage = "Invalid Date or Time";
        }

        return result;
    }

    /**
     * Wraps DatePickerDialog in a fragment and forwards the picked date to whichever listener was
     * set.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private DatePickerDialog.OnDateSetListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses, so
            // the month is passed through unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), R.style.SHCDatePickerDialogTheme, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // If no listener has been set, the picked date is dropped.
            if (listener != null) {
                listener.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        }

        public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month is shifted from zero-based to one-based. For example, month 2 and day 7 become
        // "03/07/" followed by the four-digit year.
        mEditTextDate.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", month + 1, day, year));
        // Reports the whole value from getDateTimeString, not just this field, so the answer
        // includes the time when the type asks for both.
        getUserActionListener().onValueChanged(getDateTimeString());
        getValidationListener().validateOnInputChange();
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private TimePickerDialog.OnTimeSetListener listener;

        // Use the current time as the default values for the picker
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // The dialog opens at the current hour and minute. The false argument makes it show a
            // 12-hour clock.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), R.style.SHCDatePickerDialogTheme, this, hour, minute, false);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // If no listener has been set, the picked time is dropped.
            if (listener != null) {
                listener.onTimeSet(view, hourOfDay, minute);
            }
        }

        public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
            this.listener = listener;

        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Converts a 24-hour value to 12-hour with AM or PM. For example, 0:05 becomes "12:05 AM",
        // 9:00 becomes "09:00 AM", 12:30 becomes "12:30 PM" and 17:45 becomes "05:45 PM".
        String amPm = "AM";

        if (hourOfDay == 0) {
            hourOfDay = hourOfDay + 12;
        } else if (hourOfDay == 12) {
            amPm = "PM";
        } else if (hourOfDay > 12) {
            hourOfDay = hourOfDay - 12;
            amPm = "PM";
        }

        // %02d zero-pads the hour and minute to two digits.
        mEditTextTime.setText(String.format(Locale.getDefault(), "%02d:%02d %s", hourOfDay, minute, amPm));
        getUserActionListener().onValueChanged(getDateTimeString());
        getValidationListener().validateOnInputChange();
    }

    /**
     * For types other than DATE and TIME, both fields are joined with a comma and a space. Until
     * the second value is picked, one side of the comma is empty.
     */
    private String getDateTimeString() {
        String result;
        
        if (mShDateTimeQuestion.getOrionVisitQuestionType() == OrionVisitQuestion.OrionVisitQuestionType.DATE) {
            result = mEditTextDate.getText().toString();
        } else if (mShDateTimeQuestion.getOrionVisitQuestionType() == OrionVisitQuestion.OrionVisitQuestionType.TIME) {
            result = mEditTextTime.getText().toString();
        } else {
            result = mEditTextDate.getText() + ", " + mEditTextTime.getText();
        }
        return result;
    }
}
