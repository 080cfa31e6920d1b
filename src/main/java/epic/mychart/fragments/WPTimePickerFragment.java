package epic.mychart.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.dialogs.WPTimePickerDialogBuilder;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fragment to display a time picker dialog box.
 */
public class WPTimePickerFragment extends DialogFragment implements DialogInterface.OnClickListener,
                                                                    TimePicker.OnTimeChangedListener
{
    private final static String    STATE_DEFAULTHOUR     = "epic.mychart.fragments.WPTimePickerFragment#defaultHour",
                                   STATE_DEFAULTMINUTE   = "epic.mychart.fragments.WPTimePickerFragment#defaultMinute",
                                   STATE_MESSAGE         = "epic.mychart.fragments.WPTimePickerFragment#message",
                                   STATE_ALLOWEDTYPE     = "epic.mychart.fragments.WPTimePickerFragment#allowedType",
                                   STATE_TITLE           = "epic.mychart.fragments.WPTimePickerFragment#title",
                                   STATE_REJECTBUTTON    = "epic.mychart.fragments.WPTimePickerFragment#rejectButton",
                                   STATE_ACCEPTBUTTON    = "epic.mychart.fragments.WPTimePickerFragment#acceptButton",
                                   STATE_TZ              = "epic.mychart.fragments.WPTimePickerFragment#tz";

    /**
     * Allowed time type
     */
    public enum AllowedTimeType
    {
        /**
         * Any time allowed.
         */
        All,
        /**
         * Only past times allowed.
         */
        Past,
        /**
         * Only future times allowed.
         */
        Future,
    }


    /**
     * Class to implement to get callbacks.
     */
    public interface WPTimePickerListener
    {
        /**
         * message sent when the time has been picked.
         * 
         * @param fragment The fragment picking the time
         * @param hour Hour just picked, or -1 if not applicable.
         * @param minute Minute just picked, or -1 if not applicable.
         */
        public boolean onTimePicked(WPTimePickerFragment fragment, int hour, int minute);
        
        
        /**
         * Message sent when the dialog is dismissed.
         * 
         * @param didPickTime {@code true} if the accept button was pressed.
         */
        public void onTimeDismissed(boolean didPickTime);
    }


    /**
     * Class to implement to capture the time picked.
     */
    private WPTimePickerListener listener;

    /**
     * Whether the accept button was pressed.
     */
    private boolean _didPickTime;


    /***
     * default hour for the picker beginning
    */
    private int defaultHour;

    /**
     * Default minute for the picker beginning
     */
    private int defaultMinute;

    /**
     * These stay -1 until onCreateDialog copies the defaults in. They are not saved, because
     * onCreateDialog resets them anyway.
     */
    private int currentHour = -1;
    private int currentMinute = -1;

    /**
     * Message to display in the center
     */
    private CharSequence message;

    /**
     * Title of the dialog
     */
    private CharSequence title;

    /**
     * Text of the accept button.  Defaults to "Done".
     */
    private CharSequence acceptButton;

    /**
     * Text of the reject button.  Defaults to "Leave unspecified."
     */
    private CharSequence rejectButton;

    /**
     * Time zone for the time picker.
     */
    private TimeZone tz;

    /**
     * What kind of times to allow.
     */
    private AllowedTimeType allowedType;


    /**
     * Create a time picker.  The default time is now.
     */
    public WPTimePickerFragment()
    {
        // With both parts -1, the current time in the system zone is used and any time is allowed.
        // The framework rebuilds fragments through this constructor, so onCreate restores the real
        // settings over these values.
        this(-1, -1, AllowedTimeType.All, null);
    }


    /**
     * Create a time picker.
     *
     * @param defaultHour Default hour to display, or -1 to default to now.
     * @param defaultMinute Default minute to display, or -1 to default to now.
     * @param allowedType The allowed time type
     * @param tz Timezone.  If {@code null}, defaults to system timezone.
     */
    public WPTimePickerFragment(final int defaultHour,
                                final int defaultMinute,
                                final AllowedTimeType allowedType,
                                final TimeZone tz)
    {
        this.allowedType = allowedType;
        // A null zone falls back to the system default, so tz is never null; onSaveInstanceState
        // calls tz.getID().
        this.tz = (tz != null ? tz : TimeZone.getDefault());

        // Each negative part is filled from the current time on its own. HOUR_OF_DAY runs 0–23, so
        // (-1, 30) at 3:10 PM gives 15 and 30.
        if (defaultHour < 0 || defaultMinute < 0)
        {
            // Fill the unspecified parts from the current time
            final Calendar today = Calendar.getInstance(this.tz, WPLocale.getLocale());
            this.defaultHour = defaultHour < 0 ? today.get(Calendar.HOUR_OF_DAY) : defaultHour;
            this.defaultMinute = defaultMinute < 0 ? today.get(Calendar.MINUTE) : defaultMinute;
        }
        else
        {
            this.defaultHour = defaultHour;
            this.defaultMinute = defaultMinute;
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
        // Its now-based values are replaced with the saved ones.
        if (savedInstanceState != null)
        {
            // Restore the view
            defaultHour = savedInstanceState.getInt(WPTimePickerFragment.STATE_DEFAULTHOUR);
            defaultMinute = savedInstanceState.getInt(WPTimePickerFragment.STATE_DEFAULTMINUTE);
            // The type is stored by name(), so renaming a constant stops older saved state from
            // restoring.
            allowedType = AllowedTimeType.valueOf(savedInstanceState.getString(WPTimePickerFragment.STATE_ALLOWEDTYPE));
            // The zone is stored by ID. getTimeZone returns GMT for an ID it does not know.
            tz = TimeZone.getTimeZone(savedInstanceState.getString(WPTimePickerFragment.STATE_TZ));
            message = savedInstanceState.getCharSequence(WPTimePickerFragment.STATE_MESSAGE);
            title = savedInstanceState.getCharSequence(WPTimePickerFragment.STATE_TITLE);
            acceptButton = savedInstanceState.getCharSequence(WPTimePickerFragment.STATE_ACCEPTBUTTON);
            rejectButton = savedInstanceState.getCharSequence(WPTimePickerFragment.STATE_REJECTBUTTON);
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
        outState.putInt(WPTimePickerFragment.STATE_DEFAULTHOUR, defaultHour);
        outState.putInt(WPTimePickerFragment.STATE_DEFAULTMINUTE, defaultMinute);
        outState.putString(WPTimePickerFragment.STATE_TZ, tz.getID());
        outState.putCharSequence(WPTimePickerFragment.STATE_MESSAGE, message);
        outState.putString(WPTimePickerFragment.STATE_ALLOWEDTYPE, allowedType.name());
        outState.putCharSequence(WPTimePickerFragment.STATE_TITLE, title);
        outState.putCharSequence(WPTimePickerFragment.STATE_REJECTBUTTON, rejectButton);
        outState.putCharSequence(WPTimePickerFragment.STATE_ACCEPTBUTTON, acceptButton);
    }

    /**
     * Creates the dialog we're fragmenting.
     *
     * @param savedInstanceState Previous saved state, if any.
     * @return The dialog we will show.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final WPTimePickerDialogBuilder pickerBuilder = new WPTimePickerDialogBuilder(getActivity(), R.style.MyHealth_DatePicker_Dialog);
        pickerBuilder.setInit(defaultHour, defaultMinute);
        // The picker opens on the default time, so the tracked selection is reset to match it.
        // Accept without changes reports the default.
        currentHour = defaultHour;
        currentMinute = defaultMinute;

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

        pickerBuilder.setNegativeButton(reject, this);
        pickerBuilder.setPositiveButton(accept, this);
        if (!WPString.isNullOrEmpty(title))
            pickerBuilder.setTitle(title);
        // Buttons and dismiss both route back to this fragment.
        pickerBuilder.setOnDismissListener(this);
        pickerBuilder.setOnTimeChangedListener(this);

        // The limits use only the hour and minute of the current time, with no date. Example: at
        // 14:05, Past caps the picker at 14:05 and Future starts it there.
        final Calendar today = Calendar.getInstance(tz, WPLocale.getLocale());
        switch (allowedType)
        {
            case All:
                break;
            case Past:
                pickerBuilder.setMax(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
                break;
            case Future:
                pickerBuilder.setMin(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
                break;
        }

        return pickerBuilder.create();
    }

    /**
     * Saves the activity as a WPTimePickerListener.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Only the hosting activity is accepted; parent fragments are not searched. An activity
        // that does not implement the interface fails attaching with ClassCastException.
        try
        {
            this.listener = (WPTimePickerListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() 
                                       + " does not implement " 
                                       + WPTimePickerFragment.class.getName()
                                       + ".WPTimePickerListener");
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
            {
                // This is recorded so onDismiss can report that accept was pressed. The reject
                // button does not set it.
                _didPickTime = true;
                listener.onTimePicked(this, currentHour, currentMinute);
                break;
            }

            case DialogInterface.BUTTON_NEGATIVE:
            {
                // -1 for both parts is the listener's "not applicable" value.
                listener.onTimePicked(this, -1, -1);
                break;
            }
        }
    }

    /**
     * Handle the ending of the dialog.  Sends the dismiss callback.
     * 
     * @param dialog The dialog being dismissed.
     */
    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Tell the listener the picker is closed, and whether a time was accepted.
        if (listener != null)
        {
            // The listener is notified once and then cleared, so a repeated dismiss does not
            // notify it again.
            listener.onTimeDismissed(_didPickTime);
            listener = null;
        }
    }

    /**
     * When the user picks something in the time picker, we track the value
     */
    @Override
    public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute)
    {
        // hourOfDay runs 0–23 regardless of the 12- or 24-hour display.
        currentHour = hourOfDay;
        currentMinute = minute;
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
