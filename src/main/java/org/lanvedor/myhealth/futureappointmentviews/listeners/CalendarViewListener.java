/*
 * Turns a tap on the appointment's calendar button into a confirm dialog with two choices, then
 * builds an ACTION_INSERT calendar-event intent from the stored Appointment. "Add Details" calls
 * launchCalendarForAppointment(true), which fills in a title from visit type and provider, the
 * department address (skipped for telemedicine), the department phone and the instructions. "Add
 * Time Only" calls it with false and uses generic title and description strings instead. In both
 * cases the event starts at the arrival time, and it is all-day when the time is TBD or the visit
 * is surgery. If no app can take the intent, an alert is shown instead.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.utilities.SHCUtil;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.lanvedor.myhealth.futureappointmentviews.SHCBaseSectionView;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;

/**
 * Only onButtonClick is overridden; a tap on the secondary button falls through to the empty
 * handler inherited from BaseViewListener.
 */
public class CalendarViewListener extends BaseViewListener implements SHCBaseSectionView.ButtonClickedListener {

    //region Members
    private static final String EXTRAS_EVENT_TITLE = "title";
    /**
     * These string keys are the extra names read by the platform's calendar insert intent;
     * begin/end and dtstart/dtEnd carry the same instants under both key styles.
     */
    private static final String EXTRAS_EVENT_DESCRIPTION = "description";
    private static final String EXTRAS_EVENT_LOCATION = "eventLocation";
    private static final String EXTRAS_EVENT_BEGIN_TIME = "beginTime";
    private static final String EXTRAS_EVENT_END_TIME = "endTime";
    private static final String EXTRAS_EVENT_DTSTART = "dtstart";
    private static final String EXTRAS_EVENT_DTEND = "dtEnd";
    private static final String EXTRAS_EVENT_TIMEZONE = "eventTimezone";
    private static final String EXTRAS_EVENT_ALL_DAY = "allDay";
    private static final String EXTRAS_EVENT_DURATION = "duration";
    private static final String VND_ANDROID_CURSOR_ITEM_EVENT = "vnd.android.cursor.item/event";

    // Number of milliseconds in a minute, for converting appointment duration from minutes to milliseconds
    private static final int MINUTES_TO_MILLIS = 60 * 1000;

    private Appointment mAppointment;
    private MyChartActivity mMyActivity;

    /**
     * Starts empty, so the detailed description uses the appointment's own patient instruction
     * unless the second constructor supplies non-empty panel text.
     */
    private String panelAppointmentsInstructions = "";


    //endregion
    //region Constructor        
    public CalendarViewListener (MyChartActivity myActivity, Appointment appointment)
    {
        // This constructor leaves panelAppointmentsInstructions as "", which selects the
        // appointment's patient instruction later.
        mMyActivity = myActivity;
        mAppointment = appointment;
    }

    //Constructor for Panel Appointment Instructions
    public CalendarViewListener(MyChartActivity myActivity, String panelAppointmentsInstructions, Appointment appointment) {
        mMyActivity = myActivity;
        mAppointment = appointment;
        // Non-empty text here replaces the appointment's patient instruction in the "Add Details"
        // description.
        this.panelAppointmentsInstructions = panelAppointmentsInstructions;
    }


    //endregion

    //region Callbacks
    //region onButtonClick
    @Override
    public void onButtonClick(View v)
    {
        // The clicked view is ignored; nothing is launched until the user picks one of the
        // dialog's buttons.
        this.showAddToCalMessageDialog(mMyActivity.getResources().getString(R.string.wp_futureappointment_addtocalendar),
                "How would you like to add the appointment to your calendar?");
    }
    //endregion
    //endregion

    //region Private Methods

    //region launchCalendarForAppointment

    private void showAddToCalMessageDialog(String header, String message)
    {
        // The dialog is created before the button descriptors because PopupButtonListAdapter is
        // constructed with the dialog itself.
        SHCMessageDialog.Builder dialogBuilder = new SHCMessageDialog.Builder(mMyActivity);
        dialogBuilder.setTitle(header);
        dialogBuilder.setMessage(message);
        dialogBuilder.setDialogType(SHCMessageDialog.DialogType.Confirm);
        dialogBuilder.setTopic(SHDialogTopic.CALENDAR);
        SHCMessageDialog dialog = dialogBuilder.create();

        MessageDlgButtonDescriptor addDetails = new MessageDlgButtonDescriptor();
        addDetails.title = "Add Details";
        addDetails.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        addDetails.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCalendarForAppointment(true);
            }
        };

        MessageDlgButtonDescriptor addTimeOnly = new MessageDlgButtonDescriptor();
        addTimeOnly.title = "Add Time Only";
        addTimeOnly.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        addTimeOnly.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCalendarForAppointment(false);
            }
        };

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(addDetails);
        buttons.add(addTimeOnly);

        // The adapter lists the buttons in the order they were added, so "Add Details" (Primary)
        // comes before "Add Time Only" (Secondary).
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(mMyActivity, dialog, buttons);
        dialog.getButtonListView().setAdapter(adapter);

        mMyActivity.displayPopupMessage(dialog, false);
    }

    private void launchCalendarForAppointment(boolean showDetails)
    {
        Date date = mAppointment.getDate();
        Date arrivalDate = mAppointment.getArrivalDateTime();
        // With no separate arrival time, or one equal to the appointment time, the event starts at
        // the appointment time itself.
        if(arrivalDate == null || arrivalDate.equals(date))
        {
            arrivalDate = date;
        }
        TimeZone timezone = mAppointment.getTimeZone();
        // Determine whether the appointment time is displayable or not
        boolean isTimeDisplayable = isAppointmentTimeDisplayable(mAppointment);

        // Determine the appointment time and the arrival time in epoch time
        long beginTimeInEpochMillis = isTimeDisplayable ? date.getTime() :
                WPDate.dateTimeToDateMillis(date, timezone);
        // When the time is not displayable, both instants go through WPDate.dateTimeToDateMillis
        // with the appointment's time zone, and the event is marked all-day further down.
        long arrivalTimeInEpochMillis = isTimeDisplayable ? arrivalDate.getTime() :
                WPDate.dateTimeToDateMillis(arrivalDate, timezone);

        // Determine the appointment duration
        int duration = 0;
        // Duration stays 0 unless the appointment allows it to be shown, and 0 means no end time
        // or duration extras are sent.
        if (mAppointment.isDurationDisplayable())
        {
            duration = mAppointment.getDurationMinutes();
        }

        // Build the event description
        StringBuilder description = new StringBuilder();
        // In a proxy context the description opens with a line that names the patient currently
        // selected.
        if (WPUtil.inProxyContext())
        {
            description.append(mMyActivity.getString(R.string.wp_futureappointment_event_description_proxy, WPUtil.getCurrentPatient().getName()));
        }
        // This is non-empty only when the time is displayable and the arrival time differs from
        // the appointment time (see getArrivalTimeString).
        String arrivalTime = getArrivalTimeString(mAppointment);
        if (!WPString.isNullOrEmpty(arrivalTime))
        {
            // A newline is added only when text already precedes it, so the description never
            // starts with a blank line.
            if (description.length() > 0)
            {
                description.append("\n");
            }
            description.append(arrivalTime);
        }

        // Determine event specific details
        String eventTitle;
        String eventLocation = "";
        if (showDetails)
        {
            eventTitle = mMyActivity.getString(R.string.wp_futureappointment_event_title, mAppointment.getVisitTypeName(), mAppointment.getProvider().getName());
            // Telemedicine visits keep eventLocation empty, which also skips the location extra
            // below.
            if (!mAppointment.isTelemedicine())
            {
                eventLocation = mAppointment.getProvider().getDepartment().getDisplayAddress();
            }
            String departmentPhoneNumber = mAppointment.getProvider().getDepartment().getPhone();
            if (!WPString.isNullOrEmpty(departmentPhoneNumber))
            {
                if (description.length() > 0)
                {
                    description.append("\n");
                }
                description.append(mMyActivity.getString(R.string.wp_futureappointment_event_description_phone, departmentPhoneNumber));
            }
            // The separator is added before the instruction text is parsed, so the description can
            // end with a newline if that text parses to nothing.
            if (description.length() > 0)
            {
                description.append("\n");
            }

			// A non-empty panel instruction string takes the place of the appointment's patient
			// instruction rather than being added to it.
			if(TextUtils.isEmpty(panelAppointmentsInstructions)) {
			description.append(SHCUtil.parseString(mMyActivity, mAppointment.getPatientInstruction()));
			} else 
			{
				description.append(SHCUtil.parseString(mMyActivity, panelAppointmentsInstructions));
			}
        }
        else
        {
            // In low-detail mode the provider, location, phone and instructions are left out; only
            // the optional proxy and arrival lines and a generic line precede the intent.
            eventTitle = mMyActivity.getString(R.string.wp_futureappointment_event_title_lowdetail);
            if (description.length() > 0)
            {
                description.append("\n");
            }
            description.append(mMyActivity.getString(R.string.wp_futureappointment_event_description_lowdetail, Session.get("keep_mychartbrandname")));
        }

        // Both start keys carry the arrival time, not the appointment time.
        Intent calAppIntent = new Intent(Intent.ACTION_INSERT)
                // Set the calendar event MIME type
                .setType(VND_ANDROID_CURSOR_ITEM_EVENT)
                // Add the event title
                .putExtra(EXTRAS_EVENT_TITLE, eventTitle)
                // Add the description
                .putExtra(EXTRAS_EVENT_DESCRIPTION, description.toString())
                // Add the start time, which is the arrival time
                .putExtra(EXTRAS_EVENT_BEGIN_TIME, arrivalTimeInEpochMillis)
                .putExtra(EXTRAS_EVENT_DTSTART, arrivalTimeInEpochMillis);

        // For appointments that include time, we can set the time of day
        // For non-time appointments, set the event time to be on that appointment date, regardless of what time the appointment
        // data returned from the web service has
        if (!isTimeDisplayable)
        {
            // For all-day events no end time is added, even when a duration is known.
            calAppIntent.putExtra(EXTRAS_EVENT_ALL_DAY, true);
        }
        else if (duration > 0)
        {
            // Add end time if appointment duration is provided (default to no end time)
            // (Only set the end time if our start time is different, so that we're not setting
            //  a zero-length event, which is invalid)
            long endTime = beginTimeInEpochMillis + (duration * MINUTES_TO_MILLIS);
            // The end is measured from the appointment time, not the arrival time. For an
            // appointment at 10:00 with arrival at 9:45 and 30 minutes, the event runs from 9:45
            // to 10:30.
            calAppIntent.putExtra(EXTRAS_EVENT_END_TIME, endTime);
            calAppIntent.putExtra(EXTRAS_EVENT_DTEND, endTime);
            calAppIntent.putExtra(EXTRAS_EVENT_DURATION, duration);
        }

        // Add calendar timezone if exists
        if (timezone != null)
        {
            // The zone's ID string lets the calendar app read the start and end millis in the
            // appointment's own zone.
            calAppIntent.putExtra(EXTRAS_EVENT_TIMEZONE, timezone.getID());
        }

        // Add location if exists
        if (!WPString.isNullOrEmpty(eventLocation))
        {
            calAppIntent.putExtra(EXTRAS_EVENT_LOCATION, eventLocation);
        }

        // Start activity if such a calendar app exists, otherwise display no calendar error dialog
        if (WPUtil.isIntentSafe(mMyActivity, calAppIntent))
        {
            mMyActivity.startActivity(calAppIntent);
        }
        else
        {
            mMyActivity.displayOkAlert(R.string.wp_futureappointment_alert_nocalendar_message, R.string.shc_no_calendar);
        }
    }

    private boolean isAppointmentTimeDisplayable(Appointment appointment)
    {
        // A time is shown only when it is not TBD and the visit is not surgery; both the all-day
        // choice and the arrival-time line depend on this.
        return !appointment.isTimeTBD() && !appointment.isSurgery();
    }

    private String getArrivalTimeString(Appointment appointment)
    {
        if (isAppointmentTimeDisplayable(appointment))
        {
            final Date arrivalDateTime = appointment.getArrivalDateTime();
            // "" is returned when the time is not displayable, the arrival time is null, or it
            // equals the appointment time, so callers can test only for emptiness.
            if (arrivalDateTime != null && !arrivalDateTime.equals(appointment.getDate()))
            {
                return mMyActivity.getString(R.string.wp_futureappointment_arrivaltime, WPDate.DateToString(mMyActivity, arrivalDateTime, WPDate.DateFormatType.TIME, appointment.getTimeZone()));
            }
        }

        return "";
    }
    //endregion

    //endregion
}
