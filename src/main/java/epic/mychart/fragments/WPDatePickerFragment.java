package epic.mychart.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.dialogs.WPDatePickerDialogBuilder;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fragment to show a date picker dialog
 */
public class WPDatePickerFragment extends DialogFragment
                                  implements DatePicker.OnDateChangedListener, DialogInterface.OnClickListener
{
    /**
     * Each key carries the full class name, which keeps it distinct from the time picker's keys
     * and from other keys in the same bundle.
     */
    private final static String    STATE_DEFAULTMONTH    = "epic.mychart.fragments.WPDatePickerFragment#defaultMonth",
                                   STATE_DEFAULTYEAR     = "epic.mychart.fragments.WPDatePickerFragment#defaultYear",
                                   STATE_DEFAULTDAY      = "epic.mychart.fragments.WPDatePickerFragment#defaultDay",
                                   STATE_MESSAGE         = "epic.mychart.fragments.WPDatePickerFragment#message",
                                   STATE_ALLOWEDTYPE     = "epic.mychart.fragments.WPDatePickerFragment#allowedType",
                                   STATE_TITLE           = "epic.mychart.fragments.WPDatePickerFragment#title",
                                   STATE_REJECTBUTTON    = "epic.mychart.fragments.WPDatePickerFragment#rejectButton",
                                   STATE_ACCEPTBUTTON    = "epic.mychart.fragments.WPDatePickerFragment#acceptButton",
                                   STATE_TZ              = "epic.mychart.fragments.WPDatePickerFragment#tz",
                                   STATE_CURRENTYEAR     = "epic.mychart.fragments.WPDatePickerFragment#currentYear",
                                   STATE_CURRENTMONTH    = "epic.mychart.fragments.WPDatePickerFragment#currentMonth",
                                   STATE_CURRENTDAY      = "epic.mychart.fragments.WPDatePickerFragment#currentDay";


    /**
     * Allowed date type.
     */
    public enum AllowedDateType
    {
        /**
         * Any date allowed.
         */
        All,
        /**
         * Only dates in the past allowed.
         */
        Past,
        /**
         * Only dates in the future allowed.
         */
        Future,
    }
    

    private static enum DismissType
    {
        Select,     // Done
        LeaveUnspecified,
        Cancel,
    }


    /**
     * Class to implement to get callbacks.
     */
    public interface WPDatePickerListener
    {
        /**
         * message sent when the date has been picked.
         * 
         * @param fragment The fragment picking the date
         * @param year Year just picked or -1 if not applicable
         * @param month Month just picked or -1 if not applicable
         * @param day Day just picked or -1 if not applicable
         */
        public boolean onDatePicked(WPDatePickerFragment fragment, int year, int month, int day);


        /**
         * Message sent when the dialog is dismissed.
         */
        public void onDateDismissed();        
    }


    private final DismissType dismissType;

    /**
     * default year for the fragment beginning
     */
    private int           defaultYear;   

    /**
     * default month for the fragment beginning
     */
    private int           defaultMonth;

    /**
     * default day for the fragment beginning
     */
    private int           defaultDay;

    /**
     * Current date selected in the picker.
     */
    private int           currentYear,
                          currentMonth,
                          currentDay;

    /**
     * message to display in the center
     */
    private CharSequence  message;

    /**
     * Title of the dialog
     */
    private CharSequence  title;

    /**
     * Text of the accept button.  Defaults to "Done".
     */
    private CharSequence  acceptButton;

    /**
     * Text of the reject button.  Defaults to "Leave unspecified."
     */
    private CharSequence  rejectButton;

    /**
     * What kind of dates to allow.
     */
    private AllowedDateType allowedType;

    /**
     * Time zone for the date picker.
     */
    private TimeZone      tz;

    /**
     * Listener to call.
     */
    private WPDatePickerListener   listener;

    /**
     * Create a date picker.  The default date is today.
     */
    public WPDatePickerFragment()
    {
        // With all three parts -1, every part comes from today in the system time zone and any
        // date is allowed. The framework rebuilds fragments through this constructor, so onCreate
        // restores the real settings over these values.
        this(-1, -1, -1, AllowedDateType.All, null);
    }


    /**
     * Create a date picker.
     *
     * @param defaultYear Default year to display, or -1 to default to today.
     * @param defaultMonth Default month to display, or -1 to default to today
     * @param defaultDay Default day to display, or -1 to default to today.
     * @param allowedType The allowed date type
     * @param tz Timezone.  If {@code null}, defaults to system timezone.
     */
    public WPDatePickerFragment(final int defaultYear,
                                final int defaultMonth,
                                final int defaultDay,
                                final AllowedDateType allowedType,
                                final TimeZone tz)
    {
        this.dismissType = DismissType.Cancel;
        this.allowedType = allowedType;
        // A null zone falls back to the system default, so tz is never null after construction.
        // onSaveInstanceState relies on this when it calls tz.getID().
        this.tz = (tz != null ? tz : TimeZone.getDefault());

        // Each negative part is filled from today on its own, so callers can fix some parts and
        // leave others open. Example: (2021, -1, 15) on a day in May gives 2021, 4, 15. Months are
        // zero-based as in Calendar, so May is 4.
        if (defaultYear < 0 || defaultMonth < 0 || defaultDay < 0)
        {
            // Fill the unspecified parts from today's date
            final Calendar today = Calendar.getInstance(this.tz, WPLocale.getLocale());
            this.defaultYear = defaultYear < 0 ? today.get(Calendar.YEAR) : defaultYear;
            this.defaultMonth = defaultMonth < 0 ? today.get(Calendar.MONTH) : defaultMonth;
            this.defaultDay = defaultDay < 0 ? today.get(Calendar.DAY_OF_MONTH) : defaultDay;
        }
        else
        {
            this.defaultYear  = defaultYear;
            this.defaultMonth = defaultMonth;
            this.defaultDay   = defaultDay;
        }
    }


    //region Event handlers

    //region LifeCycle handlers

    /**
     * Restore the instance.
     *
     * @param savedInstanceState Bundle for the instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the fragment was rebuilt through the no-argument constructor.
        // Its today-based values are replaced here with the ones written in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            // Restore the view
            defaultYear  = savedInstanceState.getInt(WPDatePickerFragment.STATE_DEFAULTYEAR);
            defaultMonth = savedInstanceState.getInt(WPDatePickerFragment.STATE_DEFAULTMONTH);
            defaultDay   = savedInstanceState.getInt(WPDatePickerFragment.STATE_DEFAULTDAY);
            // The type is stored by name(), so renaming a constant stops older saved state from
            // restoring.
            allowedType  = AllowedDateType.valueOf(savedInstanceState.getString(WPDatePickerFragment.STATE_ALLOWEDTYPE));
            // The zone is stored by its ID. getTimeZone returns GMT for an ID it does not know.
            tz           = TimeZone.getTimeZone(savedInstanceState.getString(WPDatePickerFragment.STATE_TZ));
            message      = savedInstanceState.getCharSequence(WPDatePickerFragment.STATE_MESSAGE);
            title        = savedInstanceState.getCharSequence(WPDatePickerFragment.STATE_TITLE);
            acceptButton = savedInstanceState.getCharSequence(WPDatePickerFragment.STATE_ACCEPTBUTTON);
            rejectButton = savedInstanceState.getCharSequence(WPDatePickerFragment.STATE_REJECTBUTTON);
            currentYear  = savedInstanceState.getInt(WPDatePickerFragment.STATE_CURRENTYEAR);
            currentMonth = savedInstanceState.getInt(WPDatePickerFragment.STATE_CURRENTMONTH);
            currentDay   = savedInstanceState.getInt(WPDatePickerFragment.STATE_CURRENTDAY);
        }
    }

    /**
     * Save the instance state.
     *
     * @param outState Bundle for the instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // no need to save PickerDialogBuilder in instance state because it is rebuilt every time onCreateDialog is called

        // Save the fragment state
        outState.putInt(WPDatePickerFragment.STATE_DEFAULTYEAR, defaultYear);
        outState.putInt(WPDatePickerFragment.STATE_DEFAULTMONTH, defaultMonth);
        outState.putInt(WPDatePickerFragment.STATE_DEFAULTDAY, defaultDay);
        outState.putString(WPDatePickerFragment.STATE_TZ, tz.getID());
        outState.putCharSequence(WPDatePickerFragment.STATE_MESSAGE, message);
        outState.putString(WPDatePickerFragment.STATE_ALLOWEDTYPE, allowedType.name());
        outState.putCharSequence(WPDatePickerFragment.STATE_TITLE, title);
        outState.putCharSequence(WPDatePickerFragment.STATE_ACCEPTBUTTON, acceptButton);
        outState.putCharSequence(WPDatePickerFragment.STATE_REJECTBUTTON, rejectButton);
        outState.putInt(WPDatePickerFragment.STATE_CURRENTYEAR, currentYear);
        outState.putInt(WPDatePickerFragment.STATE_CURRENTMONTH, currentMonth);
        outState.putInt(WPDatePickerFragment.STATE_CURRENTDAY, currentDay);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final WPDatePickerDialogBuilder pickerBuilder = new WPDatePickerDialogBuilder(getActivity(), R.style.MyHealth_DatePicker_Dialog);

        final Calendar initialDate = Calendar.getInstance(tz, WPLocale.getLocale());
        // clear() zeroes the time-of-day fields, so the initial value is midnight of the default
        // date rather than the current time. Calendar is lenient by default, so an out-of-range
        // day rolls over: set(2023, 1, 30) gives March 2, 2023.
        initialDate.clear();
        initialDate.set(defaultYear, defaultMonth, defaultDay);

        pickerBuilder.setInit(initialDate);

        // On first creation the picker opens on the default date, so the tracked selection is set
        // to match it. Pressing accept without touching the picker reports the default.
        if (savedInstanceState == null)
        {
            currentYear = defaultYear;
            currentMonth = defaultMonth;
            currentDay = defaultDay;
        }

        if (!WPString.isNullOrEmpty(message))
            pickerBuilder.setMessage(message);

        // Get friendly label names for buttons.
        CharSequence reject = rejectButton;
        CharSequence accept = acceptButton;
        // Null or empty labels fall back to string resources.
        if (WPString.isNullOrEmpty(reject))
            reject = getString(R.string.datetimepicker_buttonLeaveUnspecified);
        if (WPString.isNullOrEmpty(accept))
            accept = getString(R.string.generic_done);

        // Both buttons go to onClick, which tells them apart by its which argument.
        pickerBuilder.setNegativeButton(reject, this);
        pickerBuilder.setPositiveButton(accept, this);
        if (!WPString.isNullOrEmpty(title))
            pickerBuilder.setTitle(title);
        pickerBuilder.setOnDismissListener(this);
        pickerBuilder.setOnDateChangedListener(this);

        // Past caps the picker at this moment and Future starts it here. The bound is taken once,
        // when the dialog is built.
        final Calendar today = Calendar.getInstance(tz, WPLocale.getLocale());
        switch (allowedType)
        {
            case All:
                break;
            case Past:
                pickerBuilder.setMax(today);
                break;
            case Future:
                pickerBuilder.setMin(today);
                break;
        }

        return pickerBuilder.create();
    }

    /**
     * Saves the context, or else the parent fragment's parent, as the WPDatePickerListener.
     */
    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);

        // The listener is the hosting context if it implements the interface. Otherwise it is the
        // grandparent fragment, not the direct parent. If neither qualifies, attaching fails with
        // ClassCastException; this includes the case where there is no parent fragment.
        if (activity instanceof WPDatePickerListener)
            this.listener = (WPDatePickerListener)activity;
        else
        {
            Fragment f = getParentFragment();
            if(f!=null)
                f = f.getParentFragment();

            if (f instanceof WPDatePickerListener) {
                this.listener = (WPDatePickerListener) f;

            } else
                throw new ClassCastException(activity + " does not implement " + WPDatePickerListener.class.getName());
        }
    }

    //endregion


    //region Dialog callbacks

    /**
     * Handle button presses in the dialog
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            // We are done, so fire the callback.
            case DialogInterface.BUTTON_POSITIVE:
                // Accept reports the tracked selection, with a zero-based month. Reject reports -1
                // for all three parts, the listener's "not applicable" value.
                if (listener != null)
                    listener.onDatePicked(this, currentYear, currentMonth, currentDay);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null)
                    listener.onDatePicked(this, -1, -1, -1);
                break;
        }
    }

    /**
     * Track the date chosen in the picker.
     */
    @Override
    public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
    {
        // This runs on every change in the picker, so the fields always hold the last date shown.
        // monthOfYear is zero-based.
        currentYear = year;
        currentMonth = monthOfYear;
        currentDay = dayOfMonth;
    }

    /**
     * Handle the ending of the dialog.  Sends the dismiss callback.
     *
     * @param dialog The dialog being dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // The listener is cleared after the first notification, so a repeated dismiss does not
        // notify it again. Only onAttach sets it again.
        if (listener != null)
        {
            if (dismissType == DismissType.LeaveUnspecified)
                listener.onDatePicked(this, -1, -1, -1);
            else if (dismissType == DismissType.Cancel)
                listener.onDateDismissed();

            listener = null;
        }
    }
    
    //endregion
    //endregion


    /**
     * Set the button description for the accept button.
     *
     * @param button Description.  {@code null} for default.
     */
    public void setAcceptButton(final CharSequence button)
    {
        acceptButton = button;
    }


    /**
     * Set the message to display in the dialog.
     *
     * @param message The message to display, or {@code null}.
     */
    public void setMessage(final CharSequence message)
    {
        this.message = message;
    }


    /**
     * Set the button description for the reject button.
     *
     * @param button Description
     */
    public void setRejectButton(final CharSequence button)
    {
        rejectButton = button;
    }


    /**
     * Set the title of the dialog.
     *
     * @param title The title to display.
     */
    public void setTitle(final CharSequence title)
    {
        this.title = title;
    }
}
