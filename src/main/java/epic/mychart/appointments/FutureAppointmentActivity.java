/*
 * Shows one upcoming appointment and lets the patient act on it: confirm, cancel, pay a copay,
 * check in online, fill questionnaires, test or join a video visit, answer a wait-list offer, join
 * or leave the wait list, and add it to a calendar. The appointment comes in the launching intent,
 * either whole or as a CSN; doLoad then fetches details when needed and parses them into
 * theAppointment, and displayData builds every section into container. User actions start async
 * requests or child activities, and their listeners or onActivityResult update theAppointment and
 * redraw rows. Each change is recorded with addResult as a bitmask result code plus parallel key
 * and value lists, which the caller decodes with getResultTypes and getResultForType.
 */
package epic.mychart.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.billing.BillPaymentActivity;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.PortraitBitmapDrawable;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.SHCInstructionsTextView;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.WPLog;
import epic.mychart.messages.HistoryQuestionnaire;
import epic.mychart.sharedmodel.Questionnaire;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.telemedicine.InitVideoResponse;
import epic.mychart.telemedicine.VideoError;
import epic.mychart.telemedicine.WPTelemedicineUtils;
import epic.mychart.telemedicine.mibevo.MibevoVisitActivity;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.SHCUtil;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;
import epic.mychart.appointments.OffersAdapter.OffersViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

import org.lanvedor.myhealth.activities.SHCEcheckinLandingActivity;
import org.lanvedor.myhealth.fragments.SHCDialogFragment;
import org.lanvedor.myhealth.utilities.CheckinEngine;

/**
 * Displays details for a single future appointment.
 */
public class FutureAppointmentActivity extends TitledMyChartActivity implements EntryClickListener
{

    /**
     * Converts the appointment's duration to the calendar end time; for example 30 minutes adds 30
     * * 60000 = 1,800,000 ms to the start. The product is computed as an int, so it stays exact up
     * to 35,791 minutes.
     */
    private static final int MINUTES_TO_MILLIS = 60000;
    public static final String CSN_KEY = "csn";
    /**
     * Boolean extra read from the copay payment activity's result; true marks the copay as
     * authorized, while false or a missing extra leaves the screen unchanged.
     */
    public static final String COPAY_PAYMENT_MADE = "CopayPaymentMade";

    /**
     * Intent extra keys written by the two makeIntent overloads: one carries a whole parcelled
     * appointment, the other only its CSN. onCreate and doLoad read them back.
     */
    private static final String EXTRAS_APPOINTMENT = "extras_theappointment";
    private static final String EXTRAS_CSN = "CSN";
    /**
     * Extra names for the calendar editor intent built in launchCalendarForAppointment. Start and
     * end are written under both spellings with the same values, and the all-day, time zone and
     * location extras are added only when they apply.
     */
    private static final String EXTRAS_EVENT_TITLE = "title";
    private static final String EXTRAS_EVENT_DESCRIPTION = "description";
    private static final String EXTRAS_EVENT_BEGIN_TIME = "beginTime";
    private static final String EXTRAS_EVENT_END_TIME = "endTime";
    private static final String EXTRAS_EVENT_DTSTART = "dtstart";
    private static final String EXTRAS_EVENT_DTEND = "dtEnd";
    private static final String EXTRAS_EVENT_DURATION = "duration";
    private static final String EXTRAS_EVENT_TIMEZONE = "eventTimezone";
    private static final String EXTRAS_EVENT_LOCATION = "eventLocation";
    private static final String EXTRAS_EVENT_ALL_DAY = "allDay";
    /**
     * MIME type for a single calendar event, paired with ACTION_EDIT to open a calendar app's
     * event editor prefilled with the extras above.
     */
    private static final String VND_ANDROID_CURSOR_ITEM_EVENT = "vnd.android.cursor.item/event";

    /**
     * Bundle key that carries wasConfirmed across recreation, so a confirmation made before a
     * rotation is re-applied to the restored appointment and to the result.
     */
    private static final String STATE_WAS_CONFIRMED = "wc";
    /**
     * Both feature flags are read once when the activity object is constructed.
     * isAutoWaitListAvailable forces doLoad to fetch details from the server even when a full
     * appointment came in the intent, and it gates the wait-list row.
     */
    private final boolean isBillingAvailable = WPUtil.isFeatureAvailable2012(AuthenticateResponse.Available2012Features.Billing);
    private final boolean isAutoWaitListAvailable = WPUtil.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.AutoWaitList);
    /**
     * Service name and XML element names for the single request that both adds an appointment to
     * the wait list and removes it; the AddRemove value picks which one (see makeWaitListCall).
     */
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_NAME = "Visits/AddAppointmentToWaitList";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST = "AddAppointmentToWaitListRequest";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_CSN_TAG = "CSN";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG = "AddRemove";

    private TextView pendingCancellationView;
    private TextView dateStringText;
    private TextView visitTypeText;
    private View videoVisitToolbar;
    private View videoHeaderView;
    private Button btnVideo;
    private View loadingView;
    private View scrollView;
    private LinearLayout container;
    /**
     * isDataReady turns true once theAppointment holds usable details (after parsing, or after
     * restoring a kept appointment); isDataDisplayed turns true after handleLayout has filled
     * container. Both are reported to the base class through the overrides of the same names.
     */
    private boolean isDataDisplayed;
    private boolean isDataReady;
    private View offersView;
    /**
     * Tint applied by colorifyImage to the row icons; read from a color resource in
     * setupBasicLayout, so it is set before any layout is built.
     */
    private int userColor;
    /**
     * resultCodes holds the bit value of each ResultType recorded so far; resultDataKeys and
     * resultDataValues are parallel lists where the key at index i names the value at index i. All
     * three are created lazily by addResult.
     */
    private HashSet<Integer> resultCodes;
    private ArrayList<String> resultDataKeys;
    private ArrayList<Parcelable> resultDataValues;
    private View loadingMessageView;
    /**
     * Set by finalizeAppointmentConfirmation and saved under STATE_WAS_CONFIRMED, so a recreated
     * activity marks the kept appointment as confirmed again in unpackNonConfigurationInstance.
     */
    private boolean wasConfirmed;
    /**
     * The cancel button of the time row, kept so didConfirm can show or hide it after a
     * confirmation without rebuilding the screen.
     */
    private View cancelView;
    //the appointment we are looking at
    private Appointment theAppointment;
    /**
     * Confirmation dialog, rebuilt by buildAlerts on each tap of the confirm row so its message
     * reflects the current appointment.
     */
    private SHCDialogFragment confirmAlert;
    /**
     * Rows kept after layout so later events update them in place: a finished copay payment
     * redraws copayViewHolder as paid, and didConfirm redraws or removes confirmationHolder.
     */
    private PrepStepViewHolder copayViewHolder;
    private PrepStepViewHolder confirmationHolder;
    /**
     * Response of the last video init request. resetSpinnerAndButtons and a failed launchVideo
     * clear it, so launchVideo must read it before any reset.
     */
    private InitVideoResponse videoResponse;
    /**
     * Non-null only while a video init request is in flight; onBackPressed and videoVisitClicked
     * check it to offer cancelling instead of leaving or starting again.
     */
    WPAsyncTask<String> initVideoRequest;
    /**
     * True while the cancel-video yes/no alert is showing. A response that arrives then is stored
     * but not launched; noClicked launches it and yesClicked hangs it up.
     */
    private boolean isVideoAlertDisplayed;
    private AutoWaitListResponse autoWaitListResponse;
    /**
     * The wait-list row from the last layout; a successful decline makes it visible and redraws it
     * through resetWaitList. It stays null when the wait-list feature is off.
     */
    RelativeLayout rootWaitListView;
    /**
     * When true, yesClicked finishes the activity after cancelling the video request; noClicked
     * sets it back to false.
     */
    private boolean shouldFinish;
    private static final String RESULT_DATA_KEYS = "result_data_keys";
    private static final String RESULT_DATA_VALUES = "result_data_values";
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and 13, 14
     * and 15 share one branch that reloads the whole appointment.
     */
    private static final int REQUEST_CODE_ADDITIONAL_STEPS = 14;



    private static final int REQUEST_CODE_COPAY_PAYMENT = 11;
    private static final int REQUEST_CODE_VIDEO_CONFERENCE = 12;
    private static final int REQUEST_CODE_E_CHECK_IN = 13;
    private static final int REQUEST_CODE_QUESTIONNAIRES = 15;
    /**
     * Once the check-in row has been shown, this stays true for the life of the activity, so later
     * layouts keep the row even when the check-in status is no longer NotStarted, InProgress or
     * Completed.
     */
    private boolean showExpireECheckIn = false;

    //-------------------------------------------------------------------------
    //region // init
    //-------------------------------------------------------------------------

    @Override
    protected int layoutID()
    {
        return R.layout.futureappointment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // An appointment already set when super.onCreate returns is kept; otherwise it is read
        // from the intent. getExtras() must be non-null here, which holds for intents made by
        // either makeIntent overload.
        super.onCreate(savedInstanceState);
        // If we don't have an appointment attached yet, then get it from the incoming intent
        if (theAppointment == null)
        {
            // For a CSN-only launch the parcel is missing, so an empty Appointment is created and
            // given the CSN below; doLoad then replaces its contents from the server.
            theAppointment = getIntent().getExtras().getParcelable(EXTRAS_APPOINTMENT);
            if (theAppointment == null)
            {
                // If there wasn't an appointment, create an empty one. In most cases it isn't
                // referenced before the data is refreshed with the details.
                theAppointment = new Appointment();
            }
            // If the appointment was created with a CSN instead of itself
            if (WPString.isNullOrWhiteSpace(theAppointment.getCSN()))
            {
                // Covers a parcelled appointment with a blank CSN as well as the CSN-only launch;
                // if neither extra has a CSN, the CSN stays blank and the load request uses it as
                // it is.
                theAppointment.setCSN(getIntent().getExtras().getString(EXTRAS_CSN));
            }
        }

    }

    /**
     * Binds the fixed views of the layout. handleLayout, makeVideoToolbar and the loading helpers
     * use these fields, so this must run before any data is displayed.
     */
    @Override
    protected void setupBasicLayout()
    {
        setTitle(CustomStrings.get(this, CustomStrings.StringType.AppointmentsTitle));
        visitTypeText = (TextView) findViewById(R.id.futureappointment_VisitType);
        dateStringText = (TextView) findViewById(R.id.futureappointment_DateString);
        container = (LinearLayout) findViewById(R.id.futureappointment_container);
        scrollView = findViewById(R.id.futureappointment_scrollview);
        loadingView = findViewById(R.id.futureappointment_loading);
        pendingCancellationView = (TextView) findViewById(R.id.wp_futureappointment_cancelpendingheader);
        videoHeaderView = findViewById(R.id.futureappointment_videoheader);
        videoVisitToolbar = findViewById(R.id.wp_toolbarfooter);
        btnVideo = (Button) findViewById(R.id.futureappointment_videobtn);
        loadingMessageView = findViewById(R.id.futureappointment_connecting);
        userColor = ContextCompat.getColor(this, R.color.shcTeal);
    }

    /**
     * Chooses between fetching details and showing the intent's appointment at once. Failures from
     * the listener, from parsing, or from a synchronous IOException are all wrapped in
     * WPCallInformation and go to handleFailedTask, with the same flag each time.
     */
    @Override
    public void doLoad()
    {
        // Details are fetched from the server when the auto wait list feature is available or when
        // only a CSN came in. Otherwise the appointment is shown as it came in with the intent.
        if (isAutoWaitListAvailable || getIntent().getExtras().getParcelable(EXTRAS_APPOINTMENT) == null)
        {
            try
            {
                // The request is keyed by the CSN set in onCreate; the listener fires later with
                // either the raw XML or call information describing the failure.
                AppointmentService.loadFutureAppointmentDetails(theAppointment.getCSN(), new AppointmentService.OnFutureAppointmentDetailsLoadListener()
                {
                    @Override
                    public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInformation)
                    {
                        addLogToAudit();
                        handleFailedTask(callInformation, true);
                    }

                    @Override
                    public void onFutureAppointmentDetailsLoaded(String response)
                    {
                        try
                        {
                            // Parse XML
                            theAppointment.parse(WPXML.getParser(response), "Appointment");

                            // Set off ownership reference
                            WaitListEntry entry = theAppointment.getWaitListEntry();
                            // Links each Offer back to the WaitListEntry that holds it, right
                            // after parsing, before any offer row is built from them.
                            if (entry != null)
                            {
                                for (Offer o : entry.getOffers())
                                {
                                    o.setParent(entry);
                                }
                            }

                            // Display
                            isDataReady = true;
                            displayData();
                        }
                        catch (Exception e)
                        {
                            // A parse error is reported through the same failure path as a network
                            // error by storing the exception in a fresh WPCallInformation.
                            addLogToAudit();
                            WPCallInformation callInfo = new WPCallInformation();
                            callInfo.setException(e);
                            handleFailedTask(callInfo, true);
                        }
                    }
                });
            }
            catch (IOException e)
            {
                // IOException comes from setting up the request, before any listener call, so
                // failure is reported here instead.
                addLogToAudit();
                WPCallInformation callInformation = new WPCallInformation();
                callInformation.setException(e);
                handleFailedTask(callInformation, true);
            }
        }
        else
        {
            // The intent's appointment is shown as it came, without contacting the server.
            addLogToAudit();
            isDataReady = true;
            displayData();
        }
    }

    // endregion
    //-------------------------------------------------------------------------

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    //region // results passed in from other activities are handled here
    //-------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Each case matches a request code this activity started. Results that are not handled
        // leave the screen and the recorded result unchanged.
        switch (requestCode)
        {
            // INFO: Cancel Result
            case Constants.REQUEST_CODE_APPT_CONFIRMCANCEL:
            {

                // REQUEST_CODE_APPT_CONFIRMCANCEL comes from cancelClicked. Only
                // RESULT_CODE_CANCELAPPT counts as a completed cancel; any other result leaves this
                // screen as it is, and data must carry extras on that path.
                switch (resultCode)
                {
                    case Constants.RESULT_CODE_CANCELAPPT:
                    {

                        // The cancel screen's extras are recorded as the CancelAppt result before
                        // finish(), because the result set with setResult is the one delivered
                        // when the activity finishes.
                        addResult(ResultType.CancelAppt, data.getExtras());

                        // We were canceled, so let's leave.
                        finish();
                        break;
                    }
                }

                break;
            }

            // INFO: Copay Result
            case REQUEST_CODE_COPAY_PAYMENT:
            {
                // Interpret the result
                if (data != null)
                {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        // Only an explicit true flag counts: the copay is marked authorized on the
                        // shared appointment, the existing copay row is redrawn as paid, and the
                        // Copay result is recorded with the updated appointment.
                        if (extras.getBoolean(COPAY_PAYMENT_MADE))
                        {
                            // Update UI & add to result
                            theAppointment.getCopay().setAuthorized(true);
                            updateCopaySection(theAppointment);
                            finalizeCopayAuthorization();
                        }
                    }
                }
                break;
            }

            // INFO: Video Result
            case REQUEST_CODE_VIDEO_CONFERENCE:
            {
                // The video button is re-enabled and the stored response cleared whatever the
                // outcome, so another tap can start a new call.
                resetSpinnerAndButtons();

                // Interpret the result
                if (data != null)
                {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        // An error key from the video activity picks the alert: kicked out, lost
                        // internet, or a generic error for any other key. No key means the visit
                        // ended without an alert.
                        String key = extras.getString("mibevo_result_error_key");
                        if (key != null)
                        {
                            if (key.equals("mibevo_error_kicked_out"))
                            {
                                displayOkAlert(R.string.videovisit_kickedoutmsg, R.string.videovisit_errortitle, false);
                            }
                            else if (key.equals("mibevo_error_lost_internet"))
                            {
                                displayOkAlert(R.string.videovisit_lostconnectionmsg, R.string.videovisit_errortitle, false);
                            }
                            else
                            {
                                displayOkAlert(R.string.videovisit_errormsg, R.string.videovisit_errortitle, false);
                            }
                        }
                    }
                }
                break;
            }

            // Check-in, additional steps and questionnaires can all change the appointment on the
            // server, so cached check-in data is cleared, the spinner is shown, and the details
            // are fetched again.
            case REQUEST_CODE_E_CHECK_IN:
            case REQUEST_CODE_ADDITIONAL_STEPS:
            case REQUEST_CODE_QUESTIONNAIRES:
            {
                // Log out all cached checkin data
                CheckinEngine.clearECheckinEngine();
                // Reload entire appointment details
                startLoading();
                try
                {
                    AppointmentService.loadFutureAppointmentDetails(theAppointment.getCSN(),
                                                                    new AppointmentService.OnFutureAppointmentDetailsLoadListener()
                                                                    {
                                                                        @Override
                                                                        public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInfo)
                                                                        {
                                                                            handleFailedTask(callInfo, true);
                                                                        }

                                                                        @Override
                                                                        public void onFutureAppointmentDetailsLoaded(String xml)
                                                                        {
                                                                            try
                                                                            {
                                                                                // Parse response
                                                                                theAppointment.parse(WPXML.getParser(xml), "Appointment");
                                                                                // Pass result back to Appointments activity
                                                                                addResult(ResultType.CheckInOnlineUpdate, theAppointment);
                                                                                // The views are cleared before displayData because
                                                                                // handleLayout appends rows to container; without
                                                                                // this every row would appear twice. The refreshed
                                                                                // appointment is already recorded as the
                                                                                // CheckInOnlineUpdate result.
                                                                                container.removeAllViews();
                                                                                displayData();
                                                                            }
                                                                            catch (Exception e)
                                                                            {
                                                                                WPCallInformation callInformation = new WPCallInformation();
                                                                                callInformation.setException(e);
                                                                                handleFailedTask(callInformation, true);
                                                                            }
                                                                        }
                                                                    });
                }
                catch (IOException e)
                {
                    WPCallInformation callInformation = new WPCallInformation();
                    callInformation.setException(e);
                    handleFailedTask(callInformation, true);
                }

                break;
            }
        }

    }

    // endregion
    //-------------------------------------------------------------------------

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    //region // handle rotation and backgrounding
    //-------------------------------------------------------------------------
    @Override
    protected void packInstanceState(Bundle outState)
    {

        // Only the confirmation flag goes into the bundle; the appointment itself travels through
        // packNonConfigurationInstance.
        outState.putBoolean(STATE_WAS_CONFIRMED, wasConfirmed);

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {

        wasConfirmed = savedInstanceState.getBoolean(STATE_WAS_CONFIRMED);

    }

    @Override
    protected Object packNonConfigurationInstance()
    {

        // Hands the current appointment object to the next instance across a configuration change,
        // so the details need not be fetched again.
        return theAppointment;

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedInstance)
    {
        // With a kept appointment the data counts as ready. wasConfirmed is read here, so it has
        // an effect only when unpackInstanceState ran earlier; the confirmation is re-applied
        // because the recorded result belongs to the old instance.
        if (savedInstance != null)
        {
            theAppointment = (Appointment) savedInstance;

            if (wasConfirmed)
            {
                finalizeAppointmentConfirmation();
            }

            // Returning false when nothing was kept leaves isDataReady as it was, so loading
            // proceeds as for a fresh start.
            isDataReady = true;
        }

        return isDataReady;

    }

    @Override
    protected boolean isDataReady()
    {
        return isDataReady;
    }

    // endregion
    //-------------------------------------------------------------------------

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    //region // display data
    //-------------------------------------------------------------------------

    @Override
    protected void displayData()
    {
        // handleLayout appends to container, so callers that redisplay (redoEverything and the
        // reload after check-in) clear container first.
        handleLayout();
        isDataDisplayed = true;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return isDataDisplayed;
    }

    // endregion
    //-------------------------------------------------------------------------

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    //region // Confirm alerts
    //-------------------------------------------------------------------------
    private void buildAlerts()
    {
        // The message stacks three labels, each followed by its value on its own line: provider
        // name, full date, and time text without the styled time zone.
        CharSequence message;

        CharSequence providerPrefix = getResources().getText(R.string.shc_confirm_one);
        CharSequence datePrefix = getResources().getText(R.string.shc_confirm_two);
        CharSequence timePrefix = getResources().getText(R.string.shc_confirm_three);

        // Telemedicine visits are shown in the device's zone and others in the appointment's zone,
        // the same choice handleLayout and getTimeText make.
        TimeZone timeZoneToUse = theAppointment.isTelemedicine() ? TimeZone.getDefault() : theAppointment.getTimeZone();
        //build out dialog message
        message = TextUtils.concat(providerPrefix, "\n", theAppointment.getProvider().getName(), "\n", datePrefix, "\n", WPDate.DateToString(this, theAppointment.getDate(), WPDate.DateFormatType.FULL, timeZoneToUse), "\n", timePrefix, "\n", getTimeText(theAppointment, false));

        // The positive button sends the confirmation; the close button only dismisses, so no
        // result is recorded.
        final SHCDialogFragment shcDialogFragment = SHCDialogFragment.getInstance(this, SHCDialogFragment.SHCDialogType.UserInteractionDialog, getResources().getString(R.string.shc_schedule), message);
        shcDialogFragment.setPositiveButton(getResources().getString(R.string.futureappointment_confirmpopupbtn), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The appointment's getDat value is the single argument of the confirmAppointment
                // call.
                String arg = theAppointment.getDat();
                shcDialogFragment.dismiss();

                new WPAsyncTask<>(FutureAppointmentActivity.this,
                                                   new WPAsyncListener<String>()
                                                   {
                                                       @Override
                                                       public void onTaskCompleted(String result)
                                                       {

                                                           // On success the appointment is marked confirmed and
                                                           // recorded, then didConfirm turns the confirm row
                                                           // into its confirmed state in place.
                                                           finalizeAppointmentConfirmation();
                                                           didConfirm();
                                                       }

                                                       @Override
                                                       public void onTaskFailed(WPCallInformation callInformation)
                                                       {
                                                           // After a failure the same request is sent once more
                                                           // while the first failure is reported straight away;
                                                           // if the second try succeeds, the confirmation is
                                                           // still applied, and if it fails that failure is
                                                           // reported as well.
                                                           String arg = theAppointment.getDat();
                                                           new WPAsyncTask<>(FutureAppointmentActivity.this,
                                                                                              new WPAsyncListener<String>()
                                                                                              {
                                                                                                  @Override
                                                                                                  public void onTaskCompleted(String result)
                                                                                                  {
                                                                                                      //we need to finalize that the appt has been confirmed
                                                                                                      finalizeAppointmentConfirmation();
                                                                                                      didConfirm();
                                                                                                  }

                                                                                                  @Override
                                                                                                  public void onTaskFailed(WPCallInformation callInformation)
                                                                                                  {

                                                                                                      handleFailedTask(callInformation, false);
                                                                                                  }
                                                                                              }).get("confirmAppointment", new String[]{arg});
                                                           handleFailedTask(callInformation, false);
                                                       }
                                                   }).get("confirmAppointment", new String[]{arg});
            }
        });
        shcDialogFragment.showCloseButton(true, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shcDialogFragment.dismiss();
            }
        });

        // Stored so the caller can show it right after building; handleConfirmableAppt calls show
        // on it next.
        confirmAlert = shcDialogFragment;
    }

    private void finalizeCopayAuthorization()
    {
        // Records the appointment with its authorized copay; a later Copay result replaces this
        // one instead of adding a second entry.
        addResult(ResultType.Copay, theAppointment);
    }


    private void finalizeAppointmentConfirmation()
    {
        // The flag is set first so a rotation after this point re-applies the confirmation. The
        // new status makes isAppointmentConfirmed true, which didConfirm and any later layout rely
        // on.
        wasConfirmed = true;

        // Update the appointment
        theAppointment.setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);

        addResult(ResultType.ConfirmAppt, theAppointment);
    }

    /**
     * Actually construct all of the view objects and fill in the details
     */
    private void handleLayout()
    {
        // Rows are added to container in this order: offer, barcode, time and wait list; then
        // provider and department; then preparation steps and instructions. The pending-cancel
        // header and the video toolbar are fixed views that are only shown or hidden.
        LayoutInflater inflater = getLayoutInflater();

        // Show the workflow completed view
        doneLoading();

        // Main title of activity
        WPUtil.showIfPresent(visitTypeText, theAppointment.getVisitTypeName());

        // Make Video Header
        displayVideoVisit(theAppointment);


        // Device zone for telemedicine, appointment zone otherwise; the date header and the time
        // row use the same rule.
        TimeZone timeZone = theAppointment.isTelemedicine() ? TimeZone.getDefault() : theAppointment.getTimeZone();

        // Date string
        String dateText = WPDate.DateToString(this, theAppointment.getDate(), WPDate.DateFormatType.FULL, timeZone);
        dateStringText.setText(dateText);

        // The time cell goes first so the offer and barcode rows sit above the provider details.
        inflateTimeCell(inflater, theAppointment);
        inflateProviderView(inflater, theAppointment);
        inflatePreparationViews(inflater, theAppointment);

        displayPendingCancelation(theAppointment);
        makeVideoToolbar(theAppointment);

    }

    private void displayVideoVisit(Appointment theAppointment)
    {

        // Non-telemedicine appointments leave the header's visibility as the layout set it; this
        // method does not hide it.
        if (theAppointment.isTelemedicine())
        {
            videoHeaderView.setVisibility(View.VISIBLE);
        }

    }

    private void inflatePreparationViews(LayoutInflater inflater, Appointment theAppointment)
    {
        // One header view is shared by all preparation rows and the instructions. headerWasAdded
        // is passed through each call so the header is added once, just before the first row that
        // exists.
        View headerView = inflater.inflate(R.layout.wp_futureappointmentpreparationheader, container, false);
        Appointment.ECheckInStatus checkinStatus = theAppointment.getECheckInStatus();
        // The check-in row shows when it was shown before in this activity, or when the
        // mobile-optimized feature is available and the status allows it.
        boolean ignoreCheckinFlags = showExpireECheckIn;
        boolean showCheckinView = ignoreCheckinFlags
                || (JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable() && isECheckInViewable(theAppointment));

        boolean headerWasAdded = false;

        // Check-in Online
        if (showCheckinView)
        {
            // Once shown, the check-in section keeps being shown on later layouts
            showExpireECheckIn = true;
            // The flag is set before makeCheckInOnlineSection runs, so that method takes its first
            // branch and builds a row for any status.
            headerWasAdded = addPrepView(inflater, headerView, false, makeCheckInOnlineSection(inflater, theAppointment));
        }
        // Confirmable/confirmed Appt
        headerWasAdded = addPrepView(inflater, headerView, headerWasAdded, makeConfirmationSection(inflater, theAppointment));

        // While check-in is shown but not completed, copay and questionnaire rows are left out.
        // For example an InProgress check-in gives only the check-in and confirmation rows, then
        // instructions.
        if (!showCheckinView || checkinStatus == Appointment.ECheckInStatus.Completed)
        {

            // Copay
            if (WPUtil.isFeatureEnabled("COPAYPAY"))
            {
                headerWasAdded = addPrepView(inflater, headerView, headerWasAdded, makeCopaySection(inflater, theAppointment));
            }

            // Unfilled questionnaire
            if (JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable() && hasUnfilledQuestionnaires(theAppointment))
            {
                headerWasAdded = addPrepView(inflater, headerView, headerWasAdded, makeQuestionnaireSection(inflater, theAppointment));
            }
        }

        // Instructions
        inflateInstructionsView(inflater, headerView, headerWasAdded);
    }

    private boolean isECheckInViewable(Appointment theAppointment)
    {

        // INFO: Must have global feature enabled

        if (!WPUtil.isFeatureEnabled("ECHECKIN"))
        {
            return false;
        }

        // A status outside NotStarted, InProgress and Completed gives false, even with the
        // ECHECKIN feature on.
        Appointment.ECheckInStatus checkinStatus = theAppointment.getECheckInStatus();
        switch (checkinStatus)
        {
            case NotStarted:
            case InProgress:
            case Completed:
                return true;
            default:
                return false;
        }
    }

    private boolean hasUnfilledQuestionnaires(Appointment theAppointment)
    {

        // Returns at the first unfilled questionnaire in an enabled category; history
        // questionnaires are checked first. Empty lists or both features off give false.
        if (WPUtil.isFeatureEnabled("HISTORYQUESTIONNAIRE"))
        {
            for (HistoryQuestionnaire q : theAppointment.getHistoryQuests())
            {
                if (!q.isFilled())
                {
                    return true;
                }
            }
        }

        if (WPUtil.isFeatureEnabled("GENERALQUESTIONNAIRE"))
        {
            for (Questionnaire q : theAppointment.getQuestionnaires())
            {
                if (!q.isBeenFilled())
                    return true;
            }
        }

        return false;
    }

    private boolean addPrepView(LayoutInflater inflater, View headerView, boolean headerAdded, PrepStepViewHolder holder)
    {
        // A null holder adds nothing and returns the incoming flag unchanged; otherwise the header
        // goes in first if missing and the returned flag is true.
        if (holder != null)
        {
            // If we haven't added this!
            if (!headerAdded)
            {
                addView(inflater, headerView, true);
                headerAdded = true;
            }

            addView(inflater, holder.root, false);
        }

        return headerAdded;
    }

    private void displayPendingCancelation(Appointment theAppointment)
    {

        // Reflects the cancel-request flag on the header each time the layout is built, so it also
        // hides the header after a rebuild.
        if (theAppointment.isCancelRequestSent())
        {
            pendingCancellationView.setVisibility(View.VISIBLE);
        }
        else
        {
            pendingCancellationView.setVisibility(View.GONE);
        }

    }

    private void makeVideoToolbar(Appointment theAppointment)
    {

        if (theAppointment.isTelemedicine())
        {
            // A null tag marks the button as idle; videoVisitClicked starts a call only when the
            // tag is null.
            btnVideo.setTag((Integer) null);

            boolean hasVideoError = false;

            // Check if we have a front facing camera, and a microphone
            int errorCode = 0;
            // errorCode is a small bit set: 1 for no front camera and 2 for no microphone, so a
            // device missing both gives 3.
            if (!WPDeviceUtil.hasFrontFacingCamera(this))
            {
                hasVideoError = true;
                errorCode += 1;
            }

            if (!WPDeviceUtil.hasMicrophone(this))
            {
                hasVideoError = true;
                errorCode += 2;
            }

            // Read for every telemedicine appointment but used only when the device checks pass.
            boolean isVideoLibraryIntegrated = WPApplication.isVideoSupported();
            boolean videoVisitJoinable = theAppointment.isVideoVisitJoinable();

            // We found an issue. Update the UI
            if ((hasVideoError) || (!isVideoLibraryIntegrated))
            {
                // Device or library problems take precedence over joinability: even a joinable
                // visit gets the disabled button when the camera, microphone or video library is
                // missing.
                handleIncompatibleDevice(btnVideo, errorCode);
            }
            // We joinable
            else if (videoVisitJoinable)
            {
                handleReadyVideoVisit(btnVideo);
            }

            // Everything is not yet accessible
            else
            {
                handleVideoVisit(btnVideo);
            }

            videoVisitToolbar.setVisibility(View.VISIBLE);
        }
    }

    private void handleIncompatibleDevice(Button btnVideo, int errorCode)
    {

        // The label and the alert text follow errorCode. For example a device with a camera but no
        // microphone gives 2, so the button shows the no-microphone label and tapping shows the
        // no-microphone message.
        btnVideo.setBackgroundResource(R.drawable.wp_footerbutton_neutral);
        // Set the text
        final int finalMsg;
        // Code 0 reaches the default branch, which happens when the device checks pass but the
        // video library is not integrated.
        switch (errorCode)
        {
            case 1:
            {
                btnVideo.setText(R.string.futureappointment_novideo);
                finalMsg = R.string.futureappointment_nofrontcamera;
                break;
            }
            case 2:
            {
                btnVideo.setText(R.string.futureappointment_nomikebutton);
                finalMsg = R.string.futureappointment_nomicrophonemsg;
                break;
            }
            case 3:
            {
                btnVideo.setText(R.string.futureappointment_novideo);
                finalMsg = R.string.futureappointment_novideomsg;
                break;
            }
            default:
            {
                btnVideo.setText(R.string.futureappointment_novideolibrarybutton);
                finalMsg = R.string.futureappointment_novideolibrarymsg;
                break;
            }
        }

        // Wire the callback
        btnVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                displayOkAlert(finalMsg, R.string.futureappointment_missingcomponenttitle, false);
            }
        });

        // Change the icon
        btnVideo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_visit_list_disabled, 0, 0, 0);
    }

    /**
     * Same click action as handleReadyVideoVisit, only with the test-video label; launchVideo
     * later uses isVideoVisitJoinable to choose between joining and showing the test result.
     */
    private void handleVideoVisit(Button btnVideo)
    {
        // Show the start video button
        btnVideo.setText(R.string.futureappointment_testvideo);
        btnVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                videoVisitClicked(view);
            }
        });
    }

    private void handleReadyVideoVisit(Button btnVideo)
    {
        // The visit is ready to go
        btnVideo.setText(R.string.futureappointment_beginvideo);
        btnVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                videoVisitClicked(view);
            }
        });
    }

    private PrepStepViewHolder makeCopaySection(LayoutInflater inflater, Appointment theAppointment)
    {
        // Needs the billing feature. Both isPaid and isCopayAvailable require a copay with an
        // amount, so a row is built exactly when an amount exists, and null is returned otherwise.
        if (isBillingAvailable)
        {
            boolean isPaid = isApptCopayPaid(theAppointment);
            boolean isCopayAvailable = isApptCopayAvailable(theAppointment);
            boolean isCopayPayable = isApptCopayPayable(theAppointment);
            boolean isTelemedicine = theAppointment.isTelemedicine();
            // Should copay be visible?
            if (isPaid || isCopayAvailable)
            {
                // The holder is kept so a finished payment can redraw this row as paid without a
                // full rebuild.
                PrepStepViewHolder holder = inflatePrepStepView(inflater);
                copayViewHolder = holder;
                String amountDue = WPUtil.getFormattedCurrency(theAppointment.getCopay().getAmount());
                // Paid wins over payable: an authorized copay shows the paid state even when
                // payment is still enabled.
                if (isPaid)
                {
                    handlePaidCopay(holder, amountDue, isTelemedicine);
                    return holder;
                }
                else if (isCopayAvailable)
                {
                    handleCopay(holder, amountDue, isCopayPayable, isTelemedicine);
                    return holder;
                }
            }
        }

        return null;
    }

    private void handleCopay(PrepStepViewHolder holder, String amountDue, boolean isCopayPayable, boolean isTelemedicine)
    {

        holder.txtTopic.setText(getString(R.string.wp_futureappointment_prep_copay_topic, amountDue));
        // A copay that cannot be paid shows only its amount in the topic; details and the action
        // button are hidden.
        if (isCopayPayable)
        {
            // Details and click
            if (isTelemedicine)
            {
                holder.txtDetails.setText(R.string.wp_futureappointment_prep_copay_details_telemedicine);
            }
            else
            {
                holder.txtDetails.setText(R.string.wp_futureappointment_prep_copay_details);
            }


            // Icon
            if (WPLocale.isUSLocale())
            {
                holder.imgIcon.setImageResource(R.drawable.wp_icon_paycopay);
            }
            else
            {
                holder.imgIcon.setImageResource(R.drawable.wp_icon_paycopayworld);
            }
            holder.txtIcon.setText(R.string.wp_futureappointment_prep_copay_icon);

            // Click
            holder.vConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // When the copay asks the patient first, a yes/no dialog comes before the
                    // payment screen; otherwise the tap opens the payment screen directly.
                    if (theAppointment.getCopay().isAskPatient())
                    {
                        showCopayAlert();
                    }
                    else
                    {
                        startBillPaymentActivity();
                    }
                }
            });
            colorifyImage(holder.imgIcon);
        }
        else
        {
            holder.txtDetails.setVisibility(View.GONE);
            holder.vConfirm.setVisibility(View.GONE);
        }
    }


    /**
     * Also used by updateCopaySection on a holder first set up as payable, so it removes the
     * listener, clickability and background that handleCopay may have set.
     */
    private void handlePaidCopay(PrepStepViewHolder holder, String amountDue, boolean isTelemedicine)
    {
        // Topic
        holder.txtTopic.setText(getString(R.string.wp_futureappointment_prep_copaid_topic, amountDue));

        // Details
        if (isTelemedicine)
        {
            holder.txtDetails.setText(R.string.wp_futureappointment_prep_copaid_details_telemedicine);
        }
        else
        {
            holder.txtDetails.setText(R.string.wp_futureappointment_prep_copaid_details);
        }

        // Icon
        holder.imgIcon.setImageResource(R.drawable.ic_complete);
        holder.txtIcon.setVisibility(View.GONE);

        // Click
        holder.vConfirm.setClickable(false);
        holder.vConfirm.setOnClickListener(null);
        holder.vConfirm.setBackgroundResource(android.R.color.transparent);
    }

    private PrepStepViewHolder makeConfirmationSection(LayoutInflater inflater, Appointment theAppointment)
    {

        boolean appointmentConfirmable = isAppointmentConfirmable(theAppointment);
        boolean appointmentConfirmed = isAppointmentConfirmed(theAppointment);
        // The two checks compare the confirm status with different values, so at most one is true;
        // neither means no row.
        if (appointmentConfirmable || appointmentConfirmed)
        {
            PrepStepViewHolder holder = inflatePrepStepView(inflater);
            // Kept so didConfirm can rebuild or remove this row after a confirmation.
            confirmationHolder = holder;
            return handleConfirmSection(appointmentConfirmable, appointmentConfirmed, holder);
        }
        return null;

    }

    private PrepStepViewHolder handleConfirmSection(boolean appointmentConfirmable, boolean appointmentConfirmed, PrepStepViewHolder holder)
    {
        // Confirmed is tested first; when neither flag is set it returns null, which didConfirm
        // takes as the signal to remove the row.
        if (appointmentConfirmed)
        {
            handleConfirmedAppt(holder.vConfirm, holder.imgIcon, holder.txtIcon, holder.txtTopic, holder.txtDetails);
            return holder;

        }
        else if (appointmentConfirmable)
        {
            handleConfirmableAppt(holder.vConfirm, holder.imgIcon, holder.txtIcon, holder.txtTopic, holder.txtDetails);
            return holder;
        }

        return null;
    }

    /**
     * Inflates and sets up the Check-in Online section
     *
     * @return A View containing all the relevant data for the Check-in Online section, or
     * null if the section shouldn't be displayed
     */
    private PrepStepViewHolder makeCheckInOnlineSection(LayoutInflater inflater, Appointment theAppointment)
    {

        // In the flow from inflatePreparationViews the flag is already true, so any status gets a
        // row; the status switch applies only when the flag is false.
        if (showExpireECheckIn)
        {
            PrepStepViewHolder holder = inflatePrepStepView(inflater);
            return handleCheckInOnlineSection(holder, theAppointment);

        }
        else
        {
            Appointment.ECheckInStatus checkinStatus = theAppointment.getECheckInStatus();

            switch (checkinStatus)
            {
                case NotStarted:
                case InProgress:
                case Completed:
                {
                    PrepStepViewHolder holder = inflatePrepStepView(inflater);
                    return handleCheckInOnlineSection(holder, theAppointment);
                }
            }
        }

        return null;
    }

    private PrepStepViewHolder handleCheckInOnlineSection(PrepStepViewHolder holder, Appointment theAppointment)
    {

        boolean areAdditionalStepsRequired = theAppointment.areAdditionalStepsRequired();
        Appointment.ECheckInStatus checkinStatus = theAppointment.getECheckInStatus();
        Log.d("FutureAppointment", "SHCEcheckinFlow | EcheckinStatus - " + checkinStatus);
        String label = CustomStrings.get(this, CustomStrings.StringType.ECheckIn);
        // Completed rows are not actionable. With additional steps the details depend on whether a
        // barcode key exists; without them the barcode text shows and the icon label and
        // background are removed.
        if (checkinStatus == Appointment.ECheckInStatus.Completed)
        {


            holder.txtTopic.setText(CustomStrings.get(this, CustomStrings.StringType.ECheckInComplete));
            // A blank or null barcode key selects the text that names the check-in label; any key
            // selects the barcode version.
            if (areAdditionalStepsRequired)
            {
                String details;
                if (WPString.isNullOrWhiteSpace(theAppointment.getBarcodeKey()))
                {
                    details = getString(R.string.wp_futureappointment_checkinonline_complinfo, label);
                }
                else
                {
                    details = getString(R.string.wp_futureappointment_checkinonline_complinfo_barcode);
                }
                holder.txtDetails.setText(details);
                holder.imgIcon.setImageResource(R.drawable.ic_complete);
                colorifyImage(holder.imgIcon);
                holder.vConfirm.setClickable(false);
            }
            else
            {
                String details = getString(R.string.wp_futureappointment_checkinonline_completed_barcode);
                holder.txtDetails.setText(details);
                holder.txtIcon.setVisibility(View.GONE);
                holder.imgIcon.setImageResource(R.drawable.ic_complete);
                holder.vConfirm.setBackgroundResource(android.R.color.transparent);
                holder.vConfirm.setClickable(false);
            }

        }
        else if (checkinStatus == Appointment.ECheckInStatus.NotStarted ||
                checkinStatus == Appointment.ECheckInStatus.InProgress ||
                showExpireECheckIn)
        {


            // Title
            holder.txtTopic.setText(label);

            // Details
            String details = null;
            // Any other status lands in default only because the row is kept visible, and it is
            // shown as in progress.
            switch (checkinStatus)
            {
                case NotStarted:
                {
                    details = getString(R.string.wp_futureappointment_checkinonline_notstarted);
                    holder.imgIcon.setImageResource(R.drawable.ic_begin);
                    holder.txtIcon.setText("Begin");
                    break;
                }
                case InProgress:
                {
                    details = getString(R.string.wp_futureappointment_checkinonline_inprogress, label);
                    holder.imgIcon.setImageResource(R.drawable.ic_progress);
                    holder.txtIcon.setText("Continue");
                    // Only the InProgress label is shrunk to 13 sp; the default branch keeps the
                    // layout's size.
                    holder.txtIcon.setTextSize(13);
                    break;
                }
                default:
                {
                    // Any other status is only shown here because the check-in section is kept visible
                    details = getString(R.string.wp_futureappointment_checkinonline_inprogress, label);
                    holder.imgIcon.setImageResource(R.drawable.ic_progress);
                    holder.txtIcon.setText("Continue");
                }
            }

            holder.txtDetails.setText(details);
            colorifyImage(holder.imgIcon);

            // Click
            holder.vConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the field, not the parameter, so a tap after the appointment was
                    // replaced uses the current one. The engine is started before the landing
                    // screen, which works with the engine's data for this CSN.
                    String csn = FutureAppointmentActivity.this.theAppointment.getCSN();

                    // Launch engine with this appointment as the parameter
                    CheckinEngine.launchEngineForCSN(csn, CheckinEngine.CheckinLaunchType.UI, null, FutureAppointmentActivity.this.theAppointment);

                    Intent intent = new Intent(FutureAppointmentActivity.this, SHCEcheckinLandingActivity.class);
                    // The result comes back as REQUEST_CODE_E_CHECK_IN, which clears check-in data
                    // and reloads the appointment.
                    FutureAppointmentActivity.this.startActivityForResult(intent, REQUEST_CODE_E_CHECK_IN);
                }
            });
        }

        return holder;
    }

    private PrepStepViewHolder makeQuestionnaireSection(LayoutInflater inflater, Appointment theAppointment)
    {

        // Only called after hasUnfilledQuestionnaires found one, so at least one list is non-empty
        // here; the row is not tied to which list holds the unfilled item.
        if (theAppointment.getHistoryQuests().size() > 0 || theAppointment.getQuestionnaires().size() > 0)
        {
            PrepStepViewHolder holder = inflatePrepStepView(inflater);
            return handleQuestionnaireSection(holder, theAppointment);

        }
        return null;
    }

    private PrepStepViewHolder handleQuestionnaireSection(PrepStepViewHolder holder, final Appointment theAppointment)
    {
        String label = CustomStrings.get(this, CustomStrings.StringType.Questionnaires);

        // Title
        holder.txtTopic.setText(label);

        // Details
        String details = getString(R.string.wp_futureappointment_questionnaires_message, label);
        holder.txtDetails.setText(details);

        // Icon
        holder.txtIcon.setText(R.string.wp_questionnaires_action);
        holder.imgIcon.setImageResource(R.drawable.wp_icon_questionnaire);

        // Click
        holder.vConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = WebAppointmentQuestionnairesActivity.makeAppointmentQuestionnairesIntent(FutureAppointmentActivity.this, theAppointment.getCSN());
                // A null intent shows a generic server error toast. A returned result reloads the
                // appointment through onActivityResult.
                if (intent != null)
                {
                    startActivityForResult(intent, REQUEST_CODE_QUESTIONNAIRES);
                }
                else
                {
                    Toast.makeText(FutureAppointmentActivity.this, R.string.generic_servererr, Toast.LENGTH_SHORT).show();
                }
            }
        });
        colorifyImage(holder.imgIcon);
        return holder;
    }

    private PrepStepViewHolder inflatePrepStepView(LayoutInflater inflater)
    {
        // Inflated with container as parent only for layout parameters and not attached; addView
        // attaches it later. The holder is stored as the root's tag.
        View root = inflater.inflate(R.layout.wp_futureappointmentpreparationstep, container, false);
        PrepStepViewHolder holder = new PrepStepViewHolder(root);
        root.setTag(holder);
        return holder;
    }


    private void handleConfirmableAppt(View vConfirm, ImageView imgIcon, TextView txtIcon, TextView txtTopic, TextView txtDetails)
    {

        // Setup the confirmation
        txtTopic.setText(R.string.wp_futureappointment_prep_confirm_topic);
        txtTopic.setVisibility(View.VISIBLE);
        txtDetails.setText(CustomStrings.get(this, CustomStrings.StringType.AppointmentConfirmDetails));
        txtDetails.setVisibility(View.VISIBLE);

        imgIcon.setImageResource(R.drawable.ic_confirm);
        txtIcon.setText(R.string.futureappointment_confirm);
        txtIcon.setVisibility(View.VISIBLE);

        // Each tap rebuilds the dialog before showing it under the tag "FRAG", so it uses the
        // appointment as it is at tap time.
        vConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                buildAlerts();
                confirmAlert.show(getSupportFragmentManager(), "FRAG");
            }
        });

        colorifyImage(imgIcon);

    }

    private void handleConfirmedAppt(View vConfirm, ImageView imgIcon, TextView txtIcon, TextView txtTopic, TextView txtDetails)
    {
        // Text
        txtTopic.setText(R.string.wp_futureappointment_prep_confirmed_topic);
        txtTopic.setVisibility(View.VISIBLE);

        txtDetails.setText(theAppointment.getProvider().getName());
        txtDetails.setText(R.string.wp_futureappointment_prep_confirmed_details);
        txtDetails.setVisibility(View.VISIBLE);

        // Icon & Text
        imgIcon.setImageResource(R.drawable.ic_complete);
        txtIcon.setVisibility(View.GONE);

        // Clicks
        vConfirm.setClickable(false);
        // Clearing the listener and background turns a confirmable row into a static one when
        // didConfirm reuses the same holder.
        vConfirm.setOnClickListener(null);
        vConfirm.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Inflates the provider name and specialty, the department name, phone and address view.
     *
     * @param inflater       The inflater to use
     * @param theAppointment The NON null appointment fetched from the server
     */
    private void inflateProviderView(LayoutInflater inflater, Appointment theAppointment)
    {
        // The provider row is added with a separator above it; the department row follows without
        // one.
        RelativeLayout providerView = (RelativeLayout) inflater.inflate(R.layout.wp_futureappointmentprovider, container, false);
        TextView txtName = (TextView) providerView.findViewById(R.id.wp_futureappointmentprovider_name);
        TextView txtSpecialty = (TextView) providerView.findViewById(R.id.wp_futureappointmentprovider_department);
        ImageView imgPhoto = (ImageView) providerView.findViewById(R.id.wp_futureappointmentprovider_photo);
        ProgressBar prgsPhoto = (ProgressBar) providerView.findViewById(R.id.wp_futureappointmentprovider_photoloading);

        handleProviderView(theAppointment.getProvider(), txtName, txtSpecialty, imgPhoto, prgsPhoto);

        // UI setup
        addView(inflater, providerView, true);

        // Pull variables
        String address = theAppointment.getProvider().getAddress();
        String phone = theAppointment.getProvider().getPhone();
        // Directions need a non-empty address and an in-person visit; telemedicine appointments
        // never get the directions button.
        boolean directonsAvailable = !WPString.isNullOrEmpty(address) && !theAppointment.isTelemedicine();

        // Inflate the views
        RelativeLayout departmentView = (RelativeLayout) inflater.inflate(R.layout.wp_futureappointmentdepartment, container, false);
        TextView txtAddress = (TextView) departmentView.findViewById(R.id.wp_futureappointmentdepartment_address);
        TextView txtPhone = (TextView) departmentView.findViewById(R.id.wp_futureappointmentdepartment_phone);
        View vCall = departmentView.findViewById(R.id.wp_futureappointmentdepartment_call);
        View vDir = departmentView.findViewById(R.id.wp_futureappointmentdepartment_drivingdirections);
        ImageView imgCall = (ImageView) vCall.findViewById(R.id.wp_futureappointmentdepartment_callicon);
        ImageView imgDirections = (ImageView) vDir.findViewById(R.id.wp_futureappointmentdepartment_drivingdirectionsicon);

        // Setup
        handleProviderDepartmentView(address, phone, directonsAvailable, txtAddress, txtPhone, vCall, imgCall, vDir, imgDirections);
        // Add the view
        addView(inflater, departmentView, false);
    }


    private void handleProviderDepartmentView(final String address, final String phone, boolean directonsAvailable, TextView txtAddress, TextView txtPhone, View vCall, ImageView imgCall, View vDir, ImageView imgDirections)
    {

        String mnemonic = theAppointment.getPatientInstruction();
        // The address shows only when it is non-empty and the patient instruction contains none of
        // the video, phone or general mnemonic types. getPatientInstruction must be non-null
        // whenever the address is non-empty, because contains is called on it.
        if ((!WPString.isNullOrEmpty(address)) && (!mnemonic.contains(WPApplication.shc_Mnemonic.Video.type)) && (!mnemonic.contains(WPApplication.shc_Mnemonic.Phone.type)) && (!mnemonic.contains(WPApplication.shc_Mnemonic.General.type)))
        {
            txtAddress.setVisibility(View.VISIBLE);
            txtAddress.setText(address);

            // When directions are not available the directions view keeps its layout visibility
            // and gets no listener.
            if (directonsAvailable)
            {
                vDir.setVisibility(View.VISIBLE);
                colorifyImage(imgDirections);

                // Click event
                vDir.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        WPUtil.getDirectionsToAddress(FutureAppointmentActivity.this, address, "for future appointment", view);
                    }
                });
            }
        }
        else
        {
            txtAddress.setVisibility(View.GONE);
        }


        // A null or empty phone hides both the number and the call button; otherwise tapping the
        // button dials the number shown.
        if (WPString.isNullOrEmpty(phone))
        {
            // Override displays
            vCall.setVisibility(View.GONE);
            txtPhone.setVisibility(View.GONE);
        }
        else
        {
            // Set textview text
            txtPhone.setVisibility(View.VISIBLE);
            txtPhone.setText(phone);

            // Show the button
            vCall.setVisibility(View.VISIBLE);
            colorifyImage(imgCall);

            // Button click event
            vCall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    WPUtil.makeCall(FutureAppointmentActivity.this, phone);
                }
            });
        }
    }

    private void colorifyImage(ImageView image)
    {
        // The image must already hold a drawable. mutate() gives this drawable its own state
        // before the filter is set, so other views using the same resource are not tinted. SRC_IN
        // keeps the icon's shape and replaces its color with userColor.
        Drawable drawable = image.getDrawable();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(userColor, PorterDuff.Mode.SRC_IN);
        drawable.mutate();
        drawable.setColorFilter(filter);
    }

    private void handleProviderView(final WPProvider provider, TextView txtName, TextView txtSpecialty, final ImageView imgPhoto, final View prgsPhoto)
    {
        // The name must be non-empty when a photo loads, because its first character becomes the
        // letter of the portrait drawable.
        final String name = provider.getName();
        String specialty = provider.getDepartmentName();
        String photoURL = provider.getPhotoURL();

        // Set names
        WPUtil.showIfPresent(txtName, name);
        WPUtil.showIfPresent(txtSpecialty, specialty);

        // Load Photo
        if (!WPString.isNullOrWhiteSpace(photoURL))
        {
            // While the photo loads, the image keeps its space but is invisible and the progress
            // spinner shows; a blank URL skips loading and leaves both views as the layout set
            // them.
            imgPhoto.setVisibility(View.INVISIBLE);
            prgsPhoto.setVisibility(View.VISIBLE);

            // The bitmap arrives in the listener; a null bitmap or a failed download hides both
            // the image and the spinner.
            WPAsyncTask<Bitmap> task = new WPAsyncTask<Bitmap>(new WPAsyncListener<Bitmap>()
            {
                @Override
                public void onTaskCompleted(Bitmap bitmap) throws Throwable
                {
                    if (bitmap != null)
                    {
                        // Get the user's highlight color
                        int mainColor = WPUI.getUserColor(FutureAppointmentActivity.this, WPUtil.getWPRid(), WPUI.UserColorEnum.HIGHLIGHT);
                        int alternateColor = WPUI.getUserColor(FutureAppointmentActivity.this, WPUtil.getWPRid(), WPUI.UserColorEnum.NORMAL);

                        // Set the color of the dummy background view
                        PortraitBitmapDrawable pbd = new PortraitBitmapDrawable(mainColor, alternateColor);

                        // Use the bitmap
                        pbd.setBitmap(bitmap);
                        pbd.setLetter(name.charAt(0));

                        imgPhoto.setImageDrawable(pbd);
                        imgPhoto.setVisibility(View.VISIBLE);
                        prgsPhoto.setVisibility(View.GONE);

                        // For a joinable video visit the portrait is also written to temporary
                        // storage as a PNG named by the provider ID, and its path is stored on the
                        // provider.
                        if (theAppointment.isTelemedicine() && theAppointment.isVideoVisitJoinable())
                        {
                            Storage.putBitmapIntoTemporaryStorage(FutureAppointmentActivity.this, pbd.getBitmap(), provider.getID(), ".png",
                                                                  new Storage.OnImageStoredListener()
                                                                  {
                                                                      @Override
                                                                      public void onImageStored(String filePath)
                                                                      {
                                                                          provider.setLocalPhotoURL(filePath);
                                                                      }
                                                                  });
                        }
                    }
                    else
                    {
                        // Hide the image and stop the progress bar
                        imgPhoto.setVisibility(View.GONE);
                        prgsPhoto.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTaskFailed(WPCallInformation callInformation) throws Throwable
                {
                    // Hide the image and stop the progress bar
                    imgPhoto.setVisibility(View.GONE);
                    prgsPhoto.setVisibility(View.GONE);
                }
            });

            task.getImageFromUrl(photoURL);
        }
    }

    /**
     * Adds the barcode row only when the appointment was checked in with a barcode; the row is
     * placed right after any offer row.
     */
    private void inflateECheckIn(LayoutInflater inflater, Appointment theAppointment)
    {
        // Only show if we have a barcode to show
        if (theAppointment.isECheckedInWithBarcode())
        {
            // Inflate the view
            View eCheckinView = inflater.inflate(R.layout.wp_futureappointmentecheckin, container, false);
            ImageView imgECheckInBarcode = (ImageView) eCheckinView.findViewById(R.id.wp_futureappointmentecheckin_barcode);
            TextView preText = (TextView) eCheckinView.findViewById(R.id.wp_futureappointmentecheckin_pretext);
            TextView barcodeKeyText = (TextView) eCheckinView.findViewById(R.id.wp_futureappointmentecheckin_barcodekey);

            // Set it up
            handleECheckIn(theAppointment, imgECheckInBarcode, preText, barcodeKeyText, theAppointment.getBarcodeBitmap());

            // Add the view
            addView(inflater, eCheckinView, false);
        }
    }

    /**
     * A null bitmap leaves the row as inflated. A square bitmap is treated as a 2D code and scaled
     * to a fixed side; any other shape is treated as a 1D code that fills the row's width.
     */
    private void handleECheckIn(Appointment theAppointment, final ImageView imgECheckInBarcode, TextView preText, TextView barcodeKeyText, Bitmap bitmap)
    {

        // Make sure we found a barcode
        if (bitmap != null)
        {

            // If the barcode is a square (2D) barcode
            if (bitmap.getHeight() == bitmap.getWidth())
            {
                // Scale a 2D barcode to the fixed side length
                int dimension = (int) (getResources().getDimension(R.dimen.wp_appointment_2dbarcodeside) + 0.5f);
                // The dimension is rounded to the nearest pixel by adding 0.5 before truncating,
                // for example 149.6 becomes 150.
                bitmap = Bitmap.createScaledBitmap(bitmap, dimension, dimension, false);
            }
            // The barcode is rectangular
            else
            {
                // First we set the width to MATCH_PARENT
                ViewGroup.LayoutParams params = imgECheckInBarcode.getLayoutParams();
                // The width is set to MATCH_PARENT first so the view takes the row's width; the
                // unscaled bitmap is shown until the delayed rescale runs.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                imgECheckInBarcode.setLayoutParams(params);

                // This will be accessed from within a runnable
                final Bitmap oldBarcode = bitmap;

                // Rescale once the view has been laid out with its actual width
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Get the actual width of the view
                        int width = imgECheckInBarcode.getWidth();

                        // Scale a 1D barcode to the fixed height
                        int height = (int) (getResources().getDimension(R.dimen.wp_appointment_1dbarcodeheight) + 0.5f);
                        // Scaling needs a non-zero width, so this relies on the view being laid
                        // out within the 50 ms delay; the height is rounded the same way as the 2D
                        // side.
                        Bitmap newBarcode = Bitmap.createScaledBitmap(oldBarcode, width, height, false);

                        imgECheckInBarcode.setImageBitmap(newBarcode);

                    }
                }, 50);
            }

            // Prepare to set barcode
            preText.setText(getString(R.string.wp_futureappointment_echeckin, CustomStrings.get(this, CustomStrings.StringType.ECheckIn)));

            // Set bitmap data
            imgECheckInBarcode.setImageBitmap(bitmap);
            barcodeKeyText.setText(theAppointment.getBarcodeKey());
        }
    }

    private void inflateTimeCell(LayoutInflater inflater, Appointment theAppointment)
    {
        // Order inside container: active offer, barcode, time row, then wait list.
        inflateOffer(inflater, theAppointment);
        inflateECheckIn(inflater, theAppointment);
        inflateTime(inflater, theAppointment);
        inflateWaitList(inflater, theAppointment);
    }

    private void inflateTime(LayoutInflater inflater, Appointment theAppointment)
    {
        RelativeLayout timeView = (RelativeLayout) inflater.inflate(R.layout.wp_futureappointmenttime, container, false);
        TextView txtTime = (TextView) timeView.findViewById(R.id.wp_futureappointmenttime_time);
        View vCancel = timeView.findViewById(R.id.wp_futureappointmenttime_cancel);
        View vAddToCalendar = timeView.findViewById(R.id.wp_futureappointmenttime_addtocalendar);
        TextView txtArrivalTime = (TextView) timeView.findViewById(R.id.wp_futureappointmenttime_arrivaltime);
        TextView txtDuration = (TextView) timeView.findViewById(R.id.wp_futureappointmenttime_duration);
        ImageView imgArrivalReason = (ImageView) timeView.findViewById(R.id.wp_futureappointmenttime_arrivalreasonicon);
        ImageView imgAddToCalendar = (ImageView) vAddToCalendar.findViewById(R.id.wp_futureappointmenttime_addtocalendaricon);
        ImageView imgCancel = (ImageView) vCancel.findViewById(R.id.wp_futureappointmenttime_cancelicon);

        // Kept so didConfirm can update the cancel button after a confirmation.
        cancelView = vCancel;

        handleTimeView(theAppointment, txtTime, vCancel, imgCancel, vAddToCalendar, imgAddToCalendar, txtArrivalTime, imgArrivalReason, txtDuration);
        addView(inflater, timeView, false);
    }

    private void inflateOffer(LayoutInflater inflater, Appointment theAppointment)
    {
        Offer offer = getOffer(theAppointment);
        // Only an Active offer gets a row; the holder is stored as the view's tag and the view in
        // offersView so offer handlers can redraw or remove it.
        if (offer != null)
        {
            // Inflate details
            View view = inflater.inflate(R.layout.wp_offercell, container, false);
            OffersViewHolder holder = new OffersViewHolder(view);
            view.setTag(holder);

            // Display
            handleOfferView(offer, inflater, holder);

            // UI Setup
            addView(inflater, view, false);
            offersView = view;
        }
    }

    private void inflateWaitList(LayoutInflater inflater, Appointment theAppointment)
    {
        // The row is built only with the wait-list feature; rootWaitListView is set before
        // resetWaitList so decline handling can reach it.
        if (isAutoWaitListAvailable)
        {
            RelativeLayout waitListView = (RelativeLayout) inflater.inflate(R.layout.wp_futureappointmentwaitlist, container, false);
            rootWaitListView = waitListView;
            Offer offer = getOffer(theAppointment);
            // With an active offer on screen the row is added but hidden; a successful decline
            // makes it visible.
            if (offer != null && offer.getStatus() == Offer.OfferStatus.Active)
            {
                waitListView.setVisibility(View.GONE);
            }
            // resetWaitList returns false when the appointment can neither join nor leave the
            // list, and then the row is not added.
            if (resetWaitList(theAppointment, waitListView))
            {
                addView(inflater, waitListView, false);
            }
        }
    }

    private boolean resetWaitList(final Appointment myAppt, final RelativeLayout rootWaitListView)
    {
        //initialize views
        TextView txtTopic = (TextView) rootWaitListView.findViewById(R.id.wp_futureappointmentwaitlist_topic);
        TextView txtDetails = (TextView) rootWaitListView.findViewById(R.id.wp_futureappointmentwaitlist_details);
        TextView txtIcon = (TextView) rootWaitListView.findViewById(R.id.wp_futureappointmentwaitlist_icontext);
        ImageView imgIcon = (ImageView) rootWaitListView.findViewById(R.id.wp_futureappointmentwaitlist_icon);
        ProgressBar prgCalling = (ProgressBar) rootWaitListView.findViewById(R.id.wp_futureappointmentwaitlist_callingService);
        final LinearLayout buttonView = (LinearLayout) rootWaitListView.findViewById(R.id.wp_futureappointmentwaitlist_actionbutton);
        //storage for the strings that are displayed in each view
        String topic, details, icon;
        //storage for the image that will be displayed
        final int iconID;
        boolean showButton;

        // Three states: not on the list but addable shows the add text and button; on the list
        // shows the remove text with a button only when UPDATEWAITLIST is enabled; anything else
        // hides the row.
        if (!myAppt.isOnWaitList() && myAppt.isAddableToWaitList())
        {
            topic = getString(R.string.wp_futureappointment_waitlist_topictext_add);
            details = getString(R.string.wp_futureappointment_waitlist_detailstext_add);
            icon = getString(R.string.wp_futureappointment_waitlist_icontext_add);
            iconID = R.drawable.wp_icon_waitlistadd;
            showButton = true;
        }
        else if (myAppt.isOnWaitList())
        {
            topic = getString(R.string.wp_futureappointment_waitlist_topictext_remove);
            details = getString(R.string.wp_futureappointment_waitlist_detailstext_remove);
            icon = getString(R.string.wp_futureappointment_waitlist_icontext_remove);
            iconID = R.drawable.wp_icon_waitlistremove;

            if (!WPUtil.isFeatureEnabled("UPDATEWAITLIST"))
            {
                showButton = false;
            }
            else
            {
                showButton = true;
            }
        }
        else
        {
            // Hides the row and reports false so callers can leave it out or keep it hidden.
            rootWaitListView.setVisibility(View.GONE);
            return false;
        }
        //now update UI
        handleWaitListView(txtTopic, topic, txtDetails, details, txtIcon, icon, imgIcon, iconID, showButton, buttonView, myAppt, rootWaitListView, prgCalling);
        return true;
    }

    private void makeWaitListCall(final Appointment myAppt, final RelativeLayout rootWaitListView, final TextView txtIcon, final ImageView imgIcon, final LinearLayout buttonView, final ProgressBar prgCalling, final boolean isOnWaitList)
    {
        // The listener is removed and the icon swapped for a progress bar, so the button cannot be
        // tapped again until resetWaitList restores it.
        buttonView.setOnClickListener(null);
        txtIcon.setVisibility(View.GONE);
        imgIcon.setVisibility(View.GONE);
        prgCalling.setVisibility(View.VISIBLE);

        // On a reply, a successful response flips the appointment's on-list flag and a failed one
        // shows an add or remove error; either way resetWaitList redraws the row from the
        // appointment's current state.
        WPAsyncTask<String> asyncTask = new WPAsyncTask<>(FutureAppointmentActivity.this,
                                                                            new WPAsyncListener<String>()
                                                                            {
                                                                                @Override
                                                                                public void onTaskCompleted(String result) throws Throwable
                                                                                {
                                                                                    //store the response
                                                                                    autoWaitListResponse = new AutoWaitListResponse();
                                                                                    autoWaitListResponse.parse(WPXML.getParser(result), "AddAppointmentToWaitListResponse");
                                                                                    if (!autoWaitListResponse.isSuccess())
                                                                                    {
                                                                                        if (isOnWaitList)
                                                                                        {
                                                                                            displayOkAlert(R.string.wp_futureappointment_waitlist_remove_errortext, R.string.shc_we_are_sorry);
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                            displayOkAlert(R.string.wp_futureappointment_waitlist_add_errortext, R.string.shc_we_are_sorry);
                                                                                        }


                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        myAppt.setIsOnWaitList(!myAppt.isOnWaitList());
                                                                                    }
                                                                                    // Redrawing also restores the button listener; if
                                                                                    // the appointment can no longer join or leave the
                                                                                    // list, the row is hidden.
                                                                                    if (!resetWaitList(myAppt, rootWaitListView))
                                                                                    {
                                                                                        rootWaitListView.setVisibility(View.GONE);
                                                                                    }

                                                                                }

                                                                                @Override
                                                                                public void onTaskFailed(WPCallInformation callInformation) throws Throwable
                                                                                {
                                                                                    // Display error alert
                                                                                    handleFailedTask(callInformation, false);
                                                                                    if (!resetWaitList(myAppt, rootWaitListView))
                                                                                    {
                                                                                        rootWaitListView.setVisibility(View.GONE);
                                                                                    }

                                                                                }
                                                                            });
        asyncTask.setShowDialog(false);
        asyncTask.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);

        try
        {
            // The request body has this shape: an AddAppointmentToWaitListRequest element holding
            // CSN and AddRemove, where AddRemove is "2" to remove and "1" to add. For example an
            // appointment already on the list sends AddRemove 2.
            WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2014_Service);
            serializer.startDocument();
            serializer.startTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST);
            serializer.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_CSN_TAG, theAppointment.getCSN());
            if (isOnWaitList)
            {
                serializer.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG, WaitListTagValue.Remove.value.toString());
            }
            else
            {
                serializer.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG, WaitListTagValue.Add.value.toString());
            }
            serializer.endTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST);
            serializer.endDocument();
            asyncTask.post(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_NAME, serializer.toString(), true);
        }
        catch (IOException e)
        {
            // If the request cannot be built or posted, the matching error is shown and the row is
            // redrawn, so the button works again.
            if (isOnWaitList)
            {
                displayOkAlert(R.string.wp_futureappointment_waitlist_remove_errortext, R.string.shc_remove);
            }
            else
            {
                displayOkAlert(R.string.wp_futureappointment_waitlist_add_errortext, R.string.shc_add);
            }
            if (!resetWaitList(myAppt, rootWaitListView))
            {
                rootWaitListView.setVisibility(View.GONE);
            }
        }
    }

    private void handleWaitListView(TextView txtTopic, String topic, TextView txtDetails, String details, TextView txtIcon, String icon, ImageView imgIcon, int iconID, boolean showButton, final LinearLayout buttonView, final Appointment myAppt, final RelativeLayout rootWaitListView, final ProgressBar prgCalling)
    {
        //put the content into our views
        WPUtil.showIfPresent(txtTopic, topic);
        WPUtil.showIfPresent(txtDetails, details);
        // Without a button the row only shows text; the listener is cleared so the hidden area
        // does nothing.
        if (showButton)
        {
            buttonView.setVisibility(View.VISIBLE);
            txtIcon.setVisibility(View.VISIBLE);
            imgIcon.setVisibility(View.VISIBLE);
            prgCalling.setVisibility(View.GONE);
            WPUtil.showIfPresent(txtIcon, icon);
            imgIcon.setImageResource(iconID);
            colorifyImage(imgIcon);

            //add the correct functionality to button press
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //if we are attempting to remove ourselves from waitlist
                    if (!myAppt.isAddableToWaitList() && myAppt.isOnWaitList())
                    {
                        // No dialog is shown once the activity is finishing.
                        if (isFinishing())
                        {
                            return;
                        }
                        //build confirmation alert
                        String title = FutureAppointmentActivity.this.getResources().getString(R.string.wp_futureappointment_waitlist_confirmation_title);
                        final SHCDialogFragment shcDialogFragment = SHCDialogFragment.getInstance(FutureAppointmentActivity.this, SHCDialogFragment.SHCDialogType.UserInteractionDialog, title, FutureAppointmentActivity.this.getResources().getString(R.string.wp_futureappointment_waitlist_confirmation_dialog));
                        shcDialogFragment.setPositiveButton(FutureAppointmentActivity.this.getResources().getString(R.string.wp_futureappointment_waitlist_confirmation_getoffbutton), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                shcDialogFragment.dismiss();
                                // The current on-list flag is read at the time of the tap, so the
                                // request matches the state shown on screen.
                                makeWaitListCall(myAppt, rootWaitListView, txtIcon, imgIcon, buttonView, prgCalling, myAppt.isOnWaitList());
                            }
                        });
                        shcDialogFragment.showCloseButton(true, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                shcDialogFragment.dismiss();
                                stayOnWaitList();
                            }
                        });
                        shcDialogFragment.show(getSupportFragmentManager(), "FRAG");
                    }
                    else
                    {
                        // Joining, and leaving an appointment that is also addable, skip the
                        // confirmation dialog.
                        makeWaitListCall(myAppt, rootWaitListView, txtIcon, imgIcon, buttonView, prgCalling, myAppt.isOnWaitList());

                    }
                }
            });

        }
        else
        {
            buttonView.setVisibility(View.GONE);
            buttonView.setOnClickListener(null);
        }
    }


    private void stayOnWaitList()
    {

    }

    private void handleOfferView(Offer offer, LayoutInflater inflater, OffersViewHolder holder)
    {
        // Passes this activity as the listener, so interest and decline taps come back to
        // interestedInOfferClicked and declineOfferClicked; the index is always 0 because one
        // offer is shown.
        WPOfferDisplayManager.handleStatus(this, holder, offer, 0, this);
    }

    private Offer getOffer(Appointment theAppointment)
    {
        // Get Entry
        WaitListEntry entry = theAppointment.getWaitListEntry();

        if (entry != null)
        {
            // Get offers
            ArrayList<Offer> offers = entry.getOffers();
            // The entry's own list is sorted in place by Offer's natural order, and the first
            // Active offer is returned. A null entry, a null or empty list, or no active offer
            // gives null.
            if (offers != null && offers.size() > 0)
            {
                // Sort the list
                Collections.sort(offers);

                // Find the active offer
                for (Offer o : offers)
                {
                    if (o.getStatus() == Offer.OfferStatus.Active)
                    {
                        return o;
                    }
                }
            }
        }

        return null;
    }


    private String getArrivalTimeString(Appointment apt)
    {

        String arrivalTime = "";
        // Empty when the time is TBD, the appointment is a surgery, there is no arrival time, or
        // the arrival time equals the start. The arrival time is formatted in the appointment's
        // time zone.
        if (isAppointmentTimeDisplayable(apt))
        {
            Date date = apt.getArrivalDateTime();
            if (date != null && !date.equals(apt.getDate()))
            {
                arrivalTime = getString(R.string.wp_futureappointment_arrivaltime, WPDate.DateToString(this, date, WPDate.DateFormatType.TIME, apt.getTimeZone()));
            }
        }
        return arrivalTime;
    }

    private CharSequence getTimeText(Appointment apt, boolean showTimeZone)
    {
        CharSequence timeString = null;

        // TBD wins over everything. A surgery shows an AM or PM text chosen by substring; its
        // time-of-day must be non-null, and text containing neither leaves the result null.
        if (apt.isTimeTBD())
        {
            timeString = getString(R.string.wp_futureappointment_time_tbd);
        }
        else
        {
            if (apt.isSurgery())
            {
                if (apt.getSurgeryTimeOfDay().contains("am"))
                {
                    timeString = getString(R.string.futureappointment_amappointment);
                }
                else if (apt.getSurgeryTimeOfDay().contains("pm"))
                {
                    timeString = getString(R.string.futureappointment_pmappointment);
                }

            }
            else
            {
                Date date = apt.getDate();
                String timeZoneString = "";
                String time;
                TimeZone timeZone = apt.getTimeZone();
                // The device zone replaces the appointment zone for telemedicine only when the
                // appointment has a zone; with no zone the time is formatted without a zone and
                // nothing is appended.
                if (timeZone != null)
                {
                    if (apt.isTelemedicine())
                    {
                        timeZone = TimeZone.getDefault();
                    }
                    time = WPDate.DateToString(this, date, WPDate.DateFormatType.TIME, timeZone);
                    // The short name follows daylight saving on the appointment date, so for
                    // example a Chicago appointment in July gets CDT and one in January gets CST.
                    boolean useDST = timeZone.useDaylightTime() && timeZone.inDaylightTime(date);
                    timeZoneString = timeZone.getDisplayName(useDST, TimeZone.SHORT, WPLocale.getLocale());
                }
                else
                {
                    time = WPDate.DateToString(this, date, WPDate.DateFormatType.TIME);
                }
                timeString = time;

                // Append the time zone; it is styled (20 SP, label color) only when showTimeZone is set
                if (!WPString.isNullOrEmpty(timeZoneString))
                {
                    // The zone part is styled only when showTimeZone is set: label color and 20 sp
                    // converted to pixels and rounded by adding 0.5. Without it both parts are
                    // formatted into the same template unstyled.
                    float timeZoneLength = WPUI.spToPx(this, 20);
                    CharacterStyle[] attributesTimeString = {};
                    CharacterStyle[] attributesTimeZone = showTimeZone
                            ? new CharacterStyle[]{new ForegroundColorSpan(getResources().getColor(R.color.LabelColor)), new AbsoluteSizeSpan((int) (timeZoneLength + 0.5f))}
                            : attributesTimeString;
                    timeString = WPUI.formatStrings(this, new String[]{time, timeZoneString}, R.string.wp_futureappointmenttime_timetimezone, new CharacterStyle[][]{attributesTimeString, attributesTimeZone});
                }
            }
        }

        return timeString;
    }

    private void handleTimeView(Appointment theAppointment, TextView txtTime, View vCancel, ImageView imgCancel, View vAddToCalendar, ImageView imgAddToCalendar, TextView txtArrivalTime, ImageView imgArrivalReason, TextView txtDuration)
    {

        // Pull variables
        CharSequence timeString = getTimeText(theAppointment, true);
        // The arrival reason is shown only together with an arrival time: the icon opens an alert
        // with the reason as text and the arrival time as title.
        final String arrivalString = getArrivalTimeString(theAppointment);
        final String arrivalReason = theAppointment.getEarlyArrivalReason();
        String durationText = getApptDurationString(theAppointment);
        final boolean cancelAvailable = isAppointmentCancelable(theAppointment);
        final boolean addToCalendarAvailable = isAppointmentCalendarReady(theAppointment);

        // Setup the date string
        WPUtil.showIfPresent(txtTime, timeString);
        WPUtil.showIfPresent(txtDuration, durationText);

        // Are the arrival details displayed
        if (!WPString.isNullOrEmpty(arrivalString))
        {
            WPUtil.showIfPresent(txtArrivalTime, arrivalString);

            if (!WPString.isNullOrEmpty(arrivalReason))
            {
                // Make it visible and set the alert message
                imgArrivalReason.setVisibility(View.VISIBLE);
                imgArrivalReason.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        displayOkAlert(arrivalReason, arrivalString, false);
                    }
                });

                colorifyImage(imgArrivalReason);
                imgArrivalReason.setContentDescription(arrivalReason);
            }
        }

        // Cancel
        if (cancelAvailable)
        {
            vCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    cancelClicked();
                }
            });
            colorifyImage(imgCancel);
        }
        else
        {
            // Cancel is hidden when no path exists; see isAppointmentCancelable for the rules.
            vCancel.setVisibility(View.GONE);
        }

        // Add to calendar
        if (addToCalendarAvailable)
        {
            vAddToCalendar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FutureAppointmentActivity.this);

                    // Option index 0 adds a full-detail event, 1 a low-detail summary, and 2 or
                    // any other index only dismisses.
                    String[] options = {getString(R.string.wp_futureappointment_alert_addtocalendar_details), getString(R.string.wp_futureappointment_alert_addtocalendar_summary), getString(R.string.wp_futureappointment_alert_addtocalendar_dismiss)};

                    builder.setTitle(R.string.wp_futureappointment_addtocalendar);
                    builder.setItems(options, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Appointment appt = FutureAppointmentActivity.this.theAppointment;
                            switch (which)
                            {
                                case 0:
                                    launchCalendarForAppointment(appt, true);
                                    break;
                                case 1:
                                    launchCalendarForAppointment(appt, false);
                                    break;

                                case 2:
                                default:
                                    break;
                            }

                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            colorifyImage(imgAddToCalendar);
        }
        else
        {
            vAddToCalendar.setVisibility(View.GONE);
        }
    }

    private void addView(LayoutInflater inflater, View theView, boolean isHeader)
    {
        // A header row gets a section separator before it; other rows are added directly under the
        // previous one.
        if (isHeader)
        {
            View separator = inflater.inflate(R.layout.wp_sectionseparator, container, false);
            container.addView(separator);
        }

        container.addView(theView);
    }

    private void startLoading()
    {
        // The spinner and the scroll view replace each other; handleLayout calls doneLoading to
        // end any loading started earlier.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    private void doneLoading()
    {
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private boolean inflateInstructionsView(LayoutInflater inflater, View headerView, boolean headerAdded)
    {
        String instructions;
        // Surgeries always show the fixed surgery text instead of the server's instruction. The
        // instructions row brings in the shared preparation header if no earlier row added it.
        if (theAppointment.isSurgery())
        {
            instructions = getString(R.string.futureappointment_surgeryinstructions);
        }
        else
        {
            instructions = theAppointment.getPatientInstruction();
        }

        // Instructions
        if (!WPString.isNullOrWhiteSpace(instructions))
        {
            if (!headerAdded)
            {
                headerAdded = true;
                addView(inflater, headerView, true);
            }

            SHCInstructionsTextView instructionsView = (SHCInstructionsTextView) inflater.inflate(R.layout.wp_futureappointmentinstructions, container, false);
            instructionsView.setText(instructions);

            addView(inflater, instructionsView, false);
        }

        return headerAdded;
    }


    /**
     * Generates an Intent for launching this activity with the specified appointment.
     *
     * @param context        The context from which to build this intent
     * @param theAppointment The NON null appointment to include in the intent
     * @return The NON null intent with the actual appointment as its data; does not automatically launch the activity
     */
    public static Intent makeIntent(Context context, Appointment theAppointment)
    {

        Intent intentRet = new Intent(context, FutureAppointmentActivity.class);
        intentRet.putExtra(EXTRAS_APPOINTMENT, (Parcelable) theAppointment);
        return intentRet;

    }

    /**
     * Generates an Intent for launching this activity with only the appointment's CSN; the details are loaded in doLoad.
     *
     * @param context the calling activity context
     * @param csn     the CSN of the appointment to load
     * @return The NON null intent with the CSN as its data; does not automatically launch the activity
     */
    public static Intent makeIntent(Context context, String csn)
    {

        Intent intentRet = new Intent(context, FutureAppointmentActivity.class);
        intentRet.putExtra(EXTRAS_CSN, csn);
        return intentRet;

    }

    /**
     * Available means a copay exists and has an amount; the authorized flag and payment settings
     * do not matter here.
     */
    private boolean isApptCopayAvailable(Appointment theAppointment)
    {
        // Exists
        if (theAppointment.getCopay() == null)
        {
            return false;
        }

        // Amount Exists
        return (theAppointment.getCopay().getAmount() != null);
    }

    private boolean isApptCopayPayable(Appointment theAppointment)
    {
        // Exists
        if (theAppointment.getCopay() == null)
        {
            return false;
        }

        // Amount Exists
        Copay copay = theAppointment.getCopay();
        if (copay.getAmount() == null)
        {
            return false;
        }

        // Payable also needs the copay to allow payment and the COPAYPAY feature; either one
        // missing shows the amount without a pay button.
        return (copay.isEnablePayment() && WPUtil.isFeatureEnabled("COPAYPAY"));

    }

    private boolean isApptCopayPaid(Appointment theAppointment)
    {
        // Exists
        if (theAppointment.getCopay() == null)
        {
            return false;
        }

        // Amount Exists
        Copay copay = theAppointment.getCopay();
        if (copay.getAmount() == null)
        {
            return false;
        }

        // What is the flag value
        if (copay.isAuthorized())
        {
            // Paid means the copay exists, has an amount, and is authorized; onActivityResult sets
            // that flag after a finished payment.
            return true;
        }

        return false;
    }


    private String getApptDurationString(Appointment apt)
    {
        // Null hides the duration. It is shown only when the appointment allows it, is not a
        // surgery, and lasts more than 0 minutes; for example 45 is formatted into the duration
        // text.
        if (apt.isDurationDisplayable() && !apt.isSurgery())
        {
            int duration = apt.getDurationMinutes();
            if (duration > 0)
            {
                return getString(R.string.wp_futureappointmenttime_duration, duration);
            }
        }

        return null;
    }

    private void updateCopaySection(Appointment theAppointment)
    {
        // copayViewHolder must exist; it does whenever the payment screen was opened, because only
        // the copay row opens it.
        String amountDue = WPUtil.getFormattedCurrency(theAppointment.getCopay().getAmount());
        handlePaidCopay(copayViewHolder, amountDue, theAppointment.isTelemedicine());
    }

    private void showCopayAlert()
    {
        final SHCDialogFragment shcDialogFragment = SHCDialogFragment.getInstance(this, SHCDialogFragment.SHCDialogType.UserInteractionDialog, getResources().getString(R.string.wp_futureappointment_copayworkquestiontitle), getResources().getString(R.string.futureappointment_copayworkquestion));
        // Yes opens the payment screen; closing shows a toast that the payment cannot be made
        // here.
        shcDialogFragment.setPositiveButton(getResources().getString(R.string.futureappointment_copaypopupyes), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shcDialogFragment.dismiss();
                startBillPaymentActivity();

            }
        });
        shcDialogFragment.showCloseButton(true, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shcDialogFragment.dismiss();
                displayCannotPayMessage();
            }
        });
        shcDialogFragment.show(getSupportFragmentManager(), "FRAG");
    }

    //tell the user that they cannot make the payment
    private void displayCannotPayMessage()
    {
        Toast.makeText(FutureAppointmentActivity.this, getString(R.string.futureappointment_copaycannotpaymessage), Toast.LENGTH_LONG).show();
    }

    private void startBillPaymentActivity()
    {
        Intent goToPayment = new Intent(this, BillPaymentActivity.class);
        // The payment screen gets the copay context as an ordinal and the appointment; its result
        // returns under REQUEST_CODE_COPAY_PAYMENT.
        goToPayment.putExtra("PaymentContext", BillPaymentActivity.PaymentContext.CopayPayment.ordinal());
        goToPayment.putExtra("SelectedAppt", theAppointment);
        startActivityForResult(goToPayment, REQUEST_CODE_COPAY_PAYMENT);
    }


    @Override
    protected void yesClicked()
    {
        // Yes means cancel the video connection: an in-flight init request is cancelled first so
        // its listener no longer launches the visit.
        if (initVideoRequest != null)
        {
            initVideoRequest.cancel(true);
            initVideoRequest = null;
        }
        // A valid response that already arrived is hung up on the server using its video key and
        // the appointment's getDat value; the hang-up result is ignored.
        if (videoResponse != null)
        {
            if (videoResponse.isValid())
            {
                WPTelemedicineUtils.sendHangupRequest(this, videoResponse.getVideoVisitKey(), theAppointment.getDat(),
                                                      new WPAsyncListener<String>()
                                                      {
                                                          @Override
                                                          public void onTaskCompleted(String result)
                                                          {

                                                          }

                                                          @Override
                                                          public void onTaskFailed(WPCallInformation callInformation) throws Throwable
                                                          {
                                                          }
                                                      });
            }
        }
        resetSpinnerAndButtons();
        isVideoAlertDisplayed = false;
        // Finishing comes last, after the button and spinner are reset.
        if (shouldFinish)
        {
            finish();
        }
    }

    @Override
    protected void noClicked()
    {
        isVideoAlertDisplayed = false;
        // No means keep connecting. If the response arrived while the alert showed, it is launched
        // now; launchVideo must run before resetSpinnerAndButtons, which clears videoResponse. If
        // it has not arrived, the request's own listener launches it, since the alert flag is now
        // false.
        if (videoResponse != null)
        {
            initVideoRequest = null;
            launchVideo();
            resetSpinnerAndButtons();

        }
        shouldFinish = false;
    }

    @Override
    protected void nothingClicked()
    {
        // Dismissing the alert without choosing is treated as choosing to continue.
        noClicked();
    }

    @Override
    public void onBackPressed()
    {
        // While the init request is in flight, back asks whether to cancel the video instead of
        // leaving.
        if (initVideoRequest != null)
        {
            isVideoAlertDisplayed = true;
            displayYesNoAlert(R.string.futureappointment_cancelvideotext,
                              R.string.futureappointment_cancelvideotitle,
                              R.string.futureappointment_cancelvideoyes,
                              R.string.futureappointment_cancelvideono);
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void launchVideo()
    {
        // Launch video visit activity
        if (videoResponse.isValid())
        {
            // Prepare for video
            System.gc();

            // Launch Activity
            Intent intent = new Intent(FutureAppointmentActivity.this, MibevoVisitActivity.class);
            // The video activity gets the appointment and the init response; its result returns
            // under REQUEST_CODE_VIDEO_CONFERENCE, whose handler resets the button.
            intent.putExtra("appointment", theAppointment);
            intent.putExtra("initvideoresponse", videoResponse);
            startActivityForResult(intent, REQUEST_CODE_VIDEO_CONFERENCE);
        }
        else
        {
            // Display Alert
            if (theAppointment.isVideoVisitJoinable())
            {
                // A joinable visit that failed to start shows an already-connected message or a
                // generic error; a visit not yet joinable was a test run and gets the test-result
                // message.
                VideoError videoVisitError = videoResponse.getError();
                if (videoVisitError.getErrorID() == VideoError.VideoErrorID.PatientAlreadyConnected)
                {
                    displayOkAlert(R.string.videovisit_alreadyconnected_msg, R.string.videovisit_errortitle, false);
                }
                else
                {
                    displayOkAlert(R.string.videovisit_errormsg, R.string.videovisit_errortitle, false);
                }
            }
            else
            {
                displayOkAlert(R.string.futureappointment_videocheckok, R.string.futureappointment_videochecktitle, false);
            }
            // Only the failure path resets here; the success path leaves the spinner until the
            // video activity returns.
            resetSpinnerAndButtons();
            videoResponse = null;
        }
    }

    private void startVideoCall()
    {

        // The connecting message stays visible until a reset; the request is stored so back and
        // repeated taps can offer to cancel it.
        loadingMessageView.setVisibility(View.VISIBLE);
        initVideoRequest = WPTelemedicineUtils.initVideoRequest(this,
                                                                new WPAsyncListener<String>()
                                                                {
                                                                    @Override
                                                                    public void onTaskCompleted(String result)
                                                                    {
                                                                        // Try and launch video conf
                                                                        videoResponse = WPXML.parseObject(result, "InitializeResponse", InitVideoResponse.class);
                                                                        // While the cancel alert is up the parsed response
                                                                        // is only stored; yesClicked or noClicked then
                                                                        // decide what to do with it.
                                                                        if (!isVideoAlertDisplayed)
                                                                        {
                                                                            initVideoRequest = null;
                                                                            launchVideo();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onTaskFailed(WPCallInformation callInfo)
                                                                    {
                                                                        // Reset spinner
                                                                        initVideoRequest = null;
                                                                        // The request field is cleared first, so back goes
                                                                        // back to leaving the screen normally.
                                                                        handleFailedTask(callInfo, false);
                                                                        resetSpinnerAndButtons();
                                                                    }
                                                                }, theAppointment.getDat());
    }

    private void resetSpinnerAndButtons()
    {
        // Handle the response
        btnVideo.setClickable(true);
        // A null tag lets the next tap start a new call.
        btnVideo.setTag(null);
        videoResponse = null;
        loadingMessageView.setVisibility(View.GONE);
    }

    /**
     * Direct cancel takes precedence when both kinds are allowed, and the cancel screen reports
     * back under REQUEST_CODE_APPT_CONFIRMCANCEL. Otherwise the provider phone is offered, which
     * must be non-null.
     */
    private void cancelClicked()
    {
        if (theAppointment.isCancelDirectAllowed() || theAppointment.isCancelRequestAllowed())
        {
            Intent cancelIntent = new Intent(this, CancelAppointmentActivity.class);
            cancelIntent.putExtra("appointment", theAppointment);
            if (theAppointment.isCancelDirectAllowed())
            {
                cancelIntent.putExtra("isDirCancel", true);
            }
            else
            {
                cancelIntent.putExtra("isDirCancel", false);
            }
            startActivityForResult(cancelIntent, Constants.REQUEST_CODE_APPT_CONFIRMCANCEL);
        }
        else
        {
            // The provider phone must be non-null here; a non-empty number opens the
            // call-to-cancel dialog, an empty one shows that the appointment cannot be cancelled.
            if (theAppointment.getProvider().getPhone().length() > 0)
            {
                shc_open_dialog_fragment(R.string.futureappointment_calltocancel, theAppointment.getProvider().getPhone(), "Cancel Appt");
            }
            else
            {
                displayOkAlert(R.string.futureappointment_cannotcancel, R.string.shc_cannot_cancel);
            }
        }
    }

    public void shc_open_dialog_fragment(int textResID, String phone, String dialogTitle)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        final SHCDialogFragment shcDialogFragment;
        // The message is the call-to-cancel text followed by the tappable phone number built by
        // processSpan.
        CharSequence message = processSpan(R.string.futureappointment_calltocancel, phone);
        shcDialogFragment = SHCDialogFragment.getInstance(this, SHCDialogFragment.SHCDialogType.UserInteractionDialog, dialogTitle, message);
        shcDialogFragment.showCloseButton(true, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Looks the dialog up by its tag "FRAG" when closing, the same tag it was shown
                // with.
                SHCDialogFragment dialogFragment = (SHCDialogFragment) getSupportFragmentManager().findFragmentByTag("FRAG");
                if (dialogFragment != null)
                {
                    dialogFragment.dismiss();
                }
            }
        });
        shcDialogFragment.show(fragmentManager, "FRAG");
    }

    private CharSequence processSpan(int messageID, String phone)
    {
        // The whole phone string is one clickable span: a tap dismisses the dialog found under
        // "FRAG" and dials the provider's phone.
        Spannable dialogMessage = Spannable.Factory.getInstance().newSpannable(phone);
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                ((SHCDialogFragment) getSupportFragmentManager().findFragmentByTag("FRAG")).dismiss();
                WPUtil.makeCall(FutureAppointmentActivity.this, theAppointment.getProvider().getPhone());
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.shcTeal));
                Typeface boldType = Typeface.create(ds.getTypeface(), Typeface.BOLD);
                ds.setTypeface(boldType);
            }
        };
        // The span covers the full phone text, drawn bold in the teal color without underline.
        dialogMessage.setSpan(clickableSpan, 0, dialogMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogMessage.setSpan(dialogMessage, 0, dialogMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Result layout: message text, a blank line, then the phone.
        return TextUtils.concat(getResources().getText(messageID), "\n\n", dialogMessage);
    }

    private boolean isAppointmentConfirmed(Appointment theAppointment)
    {

        // A cancel request must not have been sent
        if (theAppointment.isCancelRequestSent())
        {
            // A sent cancel request hides the confirmed state even when the status is Confirmed.
            return false;
        }

        return (theAppointment.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Confirmed);
    }

    private boolean isAppointmentConfirmable(Appointment theAppointment)
    {

        // A cancel request must not have been sent
        if (theAppointment.isCancelRequestSent())
        {
            // Checks run in order: no sent cancel request, not a surgery, APPTCONFIRM enabled, and
            // the status must be Unconfirmed.
            return false;
        }

        // Appointment cannot be a surgery
        if (theAppointment.isSurgery())
        {
            return false;
        }

        // INFO: Must have global feature enabled

        if (!WPUtil.isFeatureEnabled("APPTCONFIRM"))
        {
            return false;
        }

        return (theAppointment.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Unconfirmed);
    }

    /**
     * A sent cancel request blocks all cancelling. Otherwise a non-null provider phone is
     * required, and a non-empty one alone makes the appointment cancelable, so the button shows
     * and cancelClicked offers the call-to-cancel dialog.
     */
    private boolean isAppointmentCancelable(Appointment theAppointment)
    {

        // A cancel request must not have been sent
        if (theAppointment.isCancelRequestSent())
        {
            return false;
        }

        // Direct cancel needs one of the cancel features; a cancel request or a department phone is enough on its own
        return ((WPUtil.isFeatureEnabled("APPTCANCEL") || WPUtil.isFeatureEnabled("APPTDIRCANCEL")) && theAppointment.isCancelDirectAllowed())
                || theAppointment.isCancelRequestAllowed()
                || theAppointment.getProvider().getPhone().length() > 0;
    }

    private boolean isAppointmentTimeDisplayable(Appointment theAppointment)
    {
        return (!theAppointment.isTimeTBD() && !theAppointment.isSurgery());
    }

    private boolean isAppointmentCalendarReady(Appointment theAppointment)
    {
        // Every appointment can be added to a calendar, so the add-to-calendar button is never
        // hidden by this check.
        return true;
    }

    private void didConfirm()
    {
        // Runs after a server confirmation, when the status is Confirmed, so the existing row is
        // redrawn as confirmed in place.
        boolean isConfirmed = isAppointmentConfirmed(theAppointment);
        boolean isConfirmable = isAppointmentConfirmable(theAppointment);

        PrepStepViewHolder holder = handleConfirmSection(isConfirmable, isConfirmed, confirmationHolder);
        // Null means the row is neither confirmed nor confirmable, for example after a cancel
        // request was sent, so the row is removed.
        if (holder == null)
        {
            container.removeView(confirmationHolder.root);
        }

        // Confirmation can change whether cancelling is offered, so the saved cancel button is
        // shown or hidden again.
        boolean cancelable = isAppointmentCancelable(theAppointment);
        cancelView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    private void videoVisitClicked(View view)
    {

        // The tag marks the button as busy; setting it together with disabling clicks keeps a
        // second call from starting while one is running.
        if (btnVideo.getTag() == null)
        {

            btnVideo.setTag(1);
            btnVideo.setClickable(false);
            startVideoCall();
        }
        else if (initVideoRequest != null)
        {
            // Confirm loading has started
            isVideoAlertDisplayed = true;
            // With a call still connecting, the tap offers to cancel it through the same yes/no
            // alert as back.
            displayYesNoAlert(R.string.futureappointment_cancelvideotext, R.string.futureappointment_cancelvideotitle, R.string.futureappointment_cancelvideoyes, R.string.futureappointment_cancelvideono);
        }
    }


    @Override
    public void interestedInOfferClicked(int offerIndex, final Offer myOffer)
    {
        // The manager shows the confirmation and runs the request; confirmClicked marks the offer
        // pending, shows the spinner and redraws the cell, and the listener below handles the
        // reply.
        WPOfferDisplayManager.showConfirmationForOffer(this, myOffer, new ConfirmClickedListener()
        {
            @Override
            public void confirmClicked()
            {
                // Only make one request at a time
                if (!myOffer.isRequestPending())
                {
                    // A second confirmation while a request is pending does nothing here.
                    myOffer.setIsRequestPending(true);

                    // Show loading
                    startLoading();

                    // Display pending message in cell
                    OffersViewHolder holder = (OffersViewHolder) offersView.getTag();
                    handleOfferView(myOffer, getLayoutInflater(), holder);
                }
            }
        }, new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result) throws Throwable
            {
                // No longer pending
                myOffer.setIsRequestPending(false);

                // Parse
                RespondToOfferResponse response = WPXML.parseObject(result, "RespondToOfferResponse", RespondToOfferResponse.class);

                // Store everything
                OfferUpdate update = new OfferUpdate();
                // The old CSN is captured before theAppointment is replaced, so the caller can
                // find the appointment the offer was for.
                update.oldCSN = theAppointment.getCSN();
                update.updatedOffer = myOffer;
                update.response = response;

                // Interpret
                switch (response.getStatus())
                {
                    // On success the server's new appointment replaces the current one, a success
                    // dialog shows the offered date and time, and the screen is rebuilt before the
                    // result is recorded.
                    case Success:
                    {
                        // Update the appt
                        theAppointment = response.getAppointment();

                        // Update the offer
                        myOffer.setStatus(Offer.OfferStatus.Accepted);

                        // Show success alert!
                        String date = WPDate.DateToString(FutureAppointmentActivity.this, myOffer.getOfferedAppointment().getDateTime(), WPDate.DateFormatType.RELATIVE, myOffer.getOfferedAppointment().getTimeZone());
                        String time = WPDate.DateToString(FutureAppointmentActivity.this, myOffer.getOfferedAppointment().getDateTime(), WPDate.DateFormatType.TIME, myOffer.getOfferedAppointment().getTimeZone());
                        final SHCDialogFragment dialogFragment = SHCDialogFragment.getInstance(FutureAppointmentActivity.this,
                                                                                                               SHCDialogFragment.SHCDialogType.SuccessDialog,
                                                                                                               getString(R.string.wp_futureappointment_alert_offersuccess_title),
                                                                                                               getString(R.string.wp_futureappointment_alert_offersuccess, date, time));
                        dialogFragment.showCloseButton(true, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialogFragment.dismiss();
                            }
                        });
                        dialogFragment.show(getSupportFragmentManager(), "FRAG");

                        // Display new appt
                        redoEverything();

                        // Add result
                        addResult(ResultType.OfferUpdate, update);
                        break;
                    }

                    // Pending means the server has not decided yet: the offer is marked pending
                    // and the update is still recorded.
                    case Pending:
                    {
                        // Map the result to the proper response text
                        displayOkAlert(R.string.wp_futureappointment_alert_respondpending_accept, R.string.wp_futureappointment_alert_respondpending_accept_title, false);

                        // Mark the offer as pending
                        myOffer.setIsPending(true);
                        addResult(ResultType.OfferUpdate, update);
                        break;
                    }

                    // Any status other than Success and Pending is handled by offer status in
                    // handleAcceptFailure.
                    default:
                    {
                        handleAcceptFailure(myOffer, response);
                        break;

                    }
                }

                // Reshow button
                doneLoading();

                // Hide Offer view
                markOfferAsViewed(myOffer);
            }

            // Even on failure the offer's status decides the outcome: already accepted takes the
            // server's appointment and rebuilds the screen; still active asks to try again;
            // declined redraws the cell and records the change; any other status is stored on the
            // offer with an unavailable message.
            private void handleAcceptFailure(Offer myOffer, RespondToOfferResponse response)
            {
                // Store everything
                OfferUpdate update = new OfferUpdate();
                update.oldCSN = theAppointment.getCSN();
                update.updatedOffer = myOffer;
                update.response = response;

                // Failure
                switch (response.getOfferStatus())
                {
                    // The offer cell is removed before the rebuild.
                    case Accepted:
                    {
                        // Update the appt
                        theAppointment = response.getAppointment();

                        // Remove the offer view
                        container.removeView(offersView);
                        // Set status
                        myOffer.setStatus(Offer.OfferStatus.Accepted);

                        // Display new appt
                        redoEverything();

                        // Add result
                        addResult(ResultType.OfferUpdate, update);
                        break;
                    }

                    case Active:
                    {
                        // Error message
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    }

                    case Declined:
                    {
                        // Redisplay the offer cell
                        OffersViewHolder holder = (OffersViewHolder) offersView.getTag();
                        handleOfferView(myOffer, getLayoutInflater(), holder);

                        // Set status
                        myOffer.setStatus(Offer.OfferStatus.Declined);
                        addResult(ResultType.OfferUpdate, update);

                        // Error Message
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_alreadydeclined, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    }

                    default:
                    {
                        // Set status
                        myOffer.setStatus(response.getOfferStatus());

                        // Error message
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_unavailable, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) throws Throwable
            {
                // The pending flag is cleared so the patient can try again, and the spinner
                // started at confirmation is hidden.
                myOffer.setIsRequestPending(false);
                doneLoading();
                displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.wp_futureappointment_alert_respondfail_title, false);
            }
        });
    }

    private void redoEverything()
    {
        // Rebuild all views from scratch
        container.removeAllViews();
        // Cleared before displayData so the flag reports false while the views are rebuilt.
        isDataDisplayed = false;
        displayData();
    }

    @Override
    public void declineOfferClicked(int offerIndex, final Offer myOffer)
    {
        // Same flow as accepting, without the full-screen spinner; the cell alone shows the
        // pending state.
        WPOfferDisplayManager.showConfirmationForDecline(this, myOffer, new ConfirmClickedListener()
        {
            @Override
            public void confirmClicked()
            {
                // Only make one request at a time
                if (!myOffer.isRequestPending())
                {
                    // Ignores a second confirmation while a request is pending.
                    myOffer.setIsRequestPending(true);

                    // Display pending message in cell
                    OffersViewHolder holder = (OffersViewHolder) offersView.getTag();
                    handleOfferView(myOffer, getLayoutInflater(), holder);
                }
            }
        }, new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result) throws Throwable
            {
                // No longer pending
                myOffer.setIsRequestPending(false);

                // The reply is parsed before the update record is built, so the record holds the
                // response together with the offer and the current CSN.
                RespondToOfferResponse response = WPXML.parseObject(result, "RespondToOfferResponse", RespondToOfferResponse.class);

                // Store everything
                OfferUpdate update = new OfferUpdate();
                update.oldCSN = theAppointment.getCSN();
                update.updatedOffer = myOffer;
                update.response = response;

                switch (response.getStatus())
                {
                    case Success:
                    {

                        // Set status
                        myOffer.setStatus(Offer.OfferStatus.Declined);

                        // Hide offer view
                        markOfferAsViewed(myOffer);

                        // Add result
                        addResult(ResultType.OfferUpdate, update);

                        // Try to display waitlist view
                        rootWaitListView.setVisibility(View.VISIBLE);
                        // rootWaitListView must exist here, which needs the wait-list feature; it
                        // is made visible and redrawn so the patient can join or leave the list
                        // once the offer is gone.
                        resetWaitList(theAppointment, rootWaitListView);
                        break;
                    }

                    // Failure is interpreted from the offer status in handleDeclineFailure. A
                    // status other than Success, Failure or Pending leaves the cell as it is.
                    case Failure:
                    {
                        handleDeclineFailure(response, update);

                        break;
                    }

                    // Pending hides the offer cell and records the update, as a success does, but
                    // marks the offer pending instead of declined.
                    case Pending:
                    {
                        // Map the result to the proper response
                        displayOkAlert(R.string.wp_futureappointment_alert_respondpending_decline, R.string.wp_futureappointment_alert_respondpending_decline_title, false);

                        // Mark the offer as pending
                        myOffer.setIsPending(true);

                        // Hide offer view
                        markOfferAsViewed(myOffer);

                        // Add result
                        addResult(ResultType.OfferUpdate, update);
                        break;
                    }
                }
            }

            // Accepted elsewhere redraws the cell as accepted and explains that it cannot be
            // declined; still active asks to try again; any other status hides the cell and
            // records the update.
            private void handleDeclineFailure(RespondToOfferResponse response, OfferUpdate update)
            {
                // Set status
                myOffer.setStatus(response.getOfferStatus());

                // Interpret failure
                switch (response.getOfferStatus())
                {
                    case Accepted:
                    {
                        // Set status
                        myOffer.setStatus(Offer.OfferStatus.Accepted);

                        // Redisplay the offer cell
                        OffersViewHolder holder = (OffersViewHolder) offersView.getTag();
                        handleOfferView(myOffer, getLayoutInflater(), holder);

                        // Error message, can't decline offer that already accepted
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_accepted, R.string.wp_futureappointment_alert_respondfail_accepted_title, false);
                        break;
                    }

                    case Active:
                    {
                        // Error Message
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.shc_we_are_sorry);
                        break;
                    }

                    default:
                    {
                        // Set status
                        myOffer.setStatus(response.getOfferStatus());

                        // Hide offer view
                        markOfferAsViewed(myOffer);

                        // Add to list of updated offers
                        addResult(ResultType.OfferUpdate, update);

                        break;
                    }
                }

            }

            // Only the pending flag is cleared; the cell keeps the pending look drawn at
            // confirmation.
            @Override
            public void onTaskFailed(WPCallInformation callInformation) throws Throwable
            {
                // Display error alert
                handleFailedTask(callInformation, false);

                // Reshow offer button
                myOffer.setIsRequestPending(false);
            }
        });
    }

    private void markOfferAsViewed(Offer offer)
    {
        // The cell is removed first; the offer is reported as viewed unless it is still Active.
        hideOfferView();

        if (offer.getStatus() != Offer.OfferStatus.Active)
        {
            WPOfferDisplayManager.postOffersViewed(offer);
        }
    }

    private void hideOfferView()
    {
        // Safe to call more than once: after the first call offersView is null and later calls do
        // nothing.
        if (offersView != null)
        {
            container.removeView(offersView);
        }
        offersView = null;
    }

    //-------------------------------------------------------------------------
    //region // handle results
    //-------------------------------------------------------------------------
    public void addResult(ResultType resultType, Parcelable data)
    {
        // Lazy instantiation
        if (resultCodes == null)
        {
            // The set and the two lists are created on the first result and reused for the life of
            // the activity.
            resultCodes = new HashSet<>(3);
        }
        if (resultDataKeys == null)
        {
            resultDataKeys = new ArrayList<>(3);
            resultDataValues = new ArrayList<>(3);
        }

        // Update Data struct
        if (!resultCodes.contains(resultType.getResultCode()))
        {
            // Store new object
            resultCodes.add(resultType.getResultCode());
            // A type recorded for the first time appends its key and data at the same index; a
            // repeated type replaces only the data at its key's index, so each type appears once
            // with its latest data.
            resultDataKeys.add(resultType.getDataKey());
            resultDataValues.add(data);
        }
        else
        {
            // Replace old object of same type with new one
            int dataIndex = resultDataKeys.indexOf(resultType.getDataKey());
            resultDataValues.set(dataIndex, data);
        }

        // Create result code
        int resultCode = Activity.RESULT_FIRST_USER;
        // The code is RESULT_FIRST_USER (1) plus the bits recorded. For example Copay (4) and
        // OfferUpdate (8) give 1 + 4 + 8 = 13. The bits are distinct powers of two and the set
        // holds each once, so the sum equals their bitwise OR.
        for (Integer i : resultCodes)
        {
            resultCode += i;
        }

        // Create Intent
        Intent intent = new Intent();
        // setResult runs on every call, so the caller receives the latest combination when the
        // activity finishes.
        intent.putExtra(RESULT_DATA_KEYS, resultDataKeys);
        intent.putExtra(RESULT_DATA_VALUES, resultDataValues);

        // Set result
        setResult(resultCode, intent);
    }

    /**
     * The intent must carry extras. The type's key is found in the key list and the value at the
     * same index is returned; a missing or empty list or an absent key gives null.
     */
    public static Parcelable getResultForType(ResultType resultType, Intent result)
    {
        // Pull keys from intent
        ArrayList<String> keys = result.getExtras().getStringArrayList(RESULT_DATA_KEYS);
        if (keys != null && keys.size() > 0)
        {
            // Find index of type of key in result
            int index = keys.indexOf(resultType.getDataKey());
            if (index > -1)
            {
                // Grab list and return its value at same index of key
                ArrayList<Parcelable> values = result.getExtras().getParcelableArrayList(RESULT_DATA_VALUES);
                return values.get(index);
            }
        }

        return null;
    }

    /**
     * Each type owns one power-of-two bit for the result code and one extra key naming its entry
     * in the data lists.
     */
    public enum ResultType
    {
        CancelAppt,
        ConfirmAppt,
        Copay,
        OfferUpdate,
        CheckInOnlineUpdate;

        /**
         * Distinct powers of two, so any combination can be summed into one code and taken apart
         * again with bitwise AND.
         */
        private static final int RESULT_CODE_CANCELAPPT = 1;
        private static final int RESULT_CODE_CONFIRMAPPT = 2;
        private static final int RESULT_CODE_COPAY = 4;
        private static final int RESULT_CODE_OFFERUPDATE = 8;
        private static final int RESULT_CODE_CHECKINONLINEUPDATE = 16;

        /**
         * Keys stored in the data list; getResultForType finds a type's value by the index of its
         * key.
         */
        private static final String RESULT_CANCELAPPT_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_cancelappt";
        private static final String RESULT_CONFIRMAPPT_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_confirmappt";
        private static final String RESULT_COPAY_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_copay";
        private static final String RESULT_OFFERUPDATE_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_offerupdate";
        private static final String RESULT_CHECKINONLINEUPDATE_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_checkinonlineupdate";

        private int getResultCode()
        {
            switch (this)
            {
                case CancelAppt:
                    return RESULT_CODE_CANCELAPPT;
                case ConfirmAppt:
                    return RESULT_CODE_CONFIRMAPPT;
                case Copay:
                    return RESULT_CODE_COPAY;
                case OfferUpdate:
                    return RESULT_CODE_OFFERUPDATE;
                case CheckInOnlineUpdate:
                    return RESULT_CODE_CHECKINONLINEUPDATE;
                default:
                    return 0;
            }
        }

        private String getDataKey()
        {
            switch (this)
            {
                case CancelAppt:
                    return RESULT_CANCELAPPT_DATAKEY;

                case ConfirmAppt:
                    return RESULT_CONFIRMAPPT_DATAKEY;

                case Copay:
                    return RESULT_COPAY_DATAKEY;

                case OfferUpdate:
                    return RESULT_OFFERUPDATE_DATAKEY;
                case CheckInOnlineUpdate:
                    return RESULT_CHECKINONLINEUPDATE_DATAKEY;
                default:
                    return "";
            }
        }

        /**
         * Removes the RESULT_FIRST_USER offset, then tests each bit. For example 19 becomes 18,
         * which holds bits 2 and 16, giving ConfirmAppt and CheckInOnlineUpdate.
         */
        public static HashSet<ResultType> getResultTypes(int resultCode)
        {
            HashSet<ResultType> result = new HashSet<>(3);
            resultCode -= Activity.RESULT_FIRST_USER;

            if ((resultCode & CancelAppt.getResultCode()) == CancelAppt.getResultCode())
            {
                result.add(CancelAppt);
            }
            if ((resultCode & Copay.getResultCode()) == Copay.getResultCode())
            {
                result.add(Copay);
            }
            if ((resultCode & OfferUpdate.getResultCode()) == OfferUpdate.getResultCode())
            {
                result.add(OfferUpdate);
            }
            if ((resultCode & ConfirmAppt.getResultCode()) == ConfirmAppt.getResultCode())
            {
                result.add(ConfirmAppt);
            }
            if ((resultCode & CheckInOnlineUpdate.getResultCode()) == CheckInOnlineUpdate.getResultCode())
            {
                result.add(CheckInOnlineUpdate);
            }

            return result;
        }
    }

    // endregion
    //-------------------------------------------------------------------------

    //region // handle adding to Calendar
    //-------------------------------------------------------------------------

    /**
     * Launches the default Calendar app with details about this appointment
     */
    private void launchCalendarForAppointment(Appointment apt, boolean isFullDetail)
    {
        // Start time set by date
        Date date = apt.getDate();
        // The time zone goes both into the all-day start calculation and into the event's zone
        // extra.
        TimeZone timeZone = apt.getTimeZone();
        boolean isTimedDate = isAppointmentTimeDisplayable(apt);
        // This is a timed event
        long startTime;
        // A timed event starts at the exact appointment instant; TBD times and surgeries become
        // all-day events whose start is the appointment date in its own zone.
        if (isTimedDate)
        {
            startTime = date.getTime();
        }

        // All-day event
        else
        {
            startTime = WPDate.dateTimeToDateMillis(date, timeZone);
        }

        // End time is set by duration
        int durationMins = 0;
        // Stays 0 when the duration is not displayable, and then no end time is set.
        if (apt.isDurationDisplayable())
        {
            durationMins = apt.getDurationMinutes();
        }

        // Build up the description
        StringBuilder descriptionBuilder = new StringBuilder();

        // In proxy context the description opens with a line naming the current patient.
        if (WPUtil.inProxyContext())
        {
            descriptionBuilder.append(getString(R.string.wp_futureappointment_event_description_proxy, WPUtil.getCurrentPatient().getName()));
        }

        // Arrival Instructions
        String arrival = getArrivalTimeString(apt);
        // Lines are joined with a newline only after existing text, so the description never
        // starts with a blank line.
        if (!WPString.isNullOrEmpty(arrival))
        {
            if (descriptionBuilder.length() > 0)
            {
                descriptionBuilder.append("\n");
            }

            descriptionBuilder.append(arrival);
        }

        // Pull title and location
        String title;
        String address = "";

        // Full title and details
        if (isFullDetail)
        {
            // The full title names the visit type and provider; in-person visits also get the
            // department address as location.
            title = getString(R.string.wp_futureappointment_event_title, apt.getVisitTypeName(), apt.getProvider().getName());

            if (!apt.isTelemedicine())
            {
                address = apt.getProvider().getDepartment().getDisplayAddress();
            }

            // The department phone is added only when present; the parsed patient instructions
            // always end the full description.
            String phone = apt.getProvider().getDepartment().getPhone();
            if (!WPString.isNullOrEmpty(phone))
            {
                if (descriptionBuilder.length() > 0)
                {
                    descriptionBuilder.append("\n");
                }
                descriptionBuilder.append(getString(R.string.wp_futureappointment_event_description_phone, phone));
            }

            // Patient instructions
            if (descriptionBuilder.length() > 0)
            {
                descriptionBuilder.append("\n");
            }

            descriptionBuilder.append(SHCUtil.parseServerString(apt.getPatientInstruction()));
        }

        // Low detail
        else
        {
            // The low-detail version uses a generic title, no location, and a generic line filled
            // with the brand name kept in the session.
            title = getString(R.string.wp_futureappointment_event_title_lowdetail);

            // Add generic details
            if (descriptionBuilder.length() > 0)
            {
                descriptionBuilder.append("\n");
            }
            descriptionBuilder.append(getString(R.string.wp_futureappointment_event_description_lowdetail, Session.get("keep_mychartbrandname")));
        }

        // Set up an Edit Intent
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // ACTION_EDIT with the single-event MIME type asks a calendar app to open its event editor
        // filled with these extras.
        intent.setType(VND_ANDROID_CURSOR_ITEM_EVENT);

        // Title of the event
        intent.putExtra(EXTRAS_EVENT_TITLE, title);
        intent.putExtra(EXTRAS_EVENT_DESCRIPTION, descriptionBuilder.toString());

        // Appointment date place holders
        intent.putExtra(EXTRAS_EVENT_BEGIN_TIME, startTime);
        intent.putExtra(EXTRAS_EVENT_DTSTART, startTime);

        // Only append duration if we have either the time or duration
        if (!isTimedDate)
        {
            // Set it to an all day event
            intent.putExtra(EXTRAS_EVENT_ALL_DAY, true);
        }
        else if (durationMins > 0)
        {
            // For timed events, duration is equivalent to end-time
            long endTime = startTime + MINUTES_TO_MILLIS * durationMins;
            // Timed events with a positive duration get an end time, for example a 20-minute visit
            // ends 1,200,000 ms after the start; all-day events get only the all-day flag.
            intent.putExtra(EXTRAS_EVENT_END_TIME, endTime);
            intent.putExtra(EXTRAS_EVENT_DTEND, endTime);
            intent.putExtra(EXTRAS_EVENT_DURATION, durationMins);
        }

        // Set the TimeZone, for both all-day and timed events
        if (timeZone != null)
        {
            // The zone ID is added for both timed and all-day events when the appointment has a
            // zone.
            intent.putExtra(EXTRAS_EVENT_TIMEZONE, timeZone.getID());
        }

        if (!WPString.isNullOrEmpty(address))
        {
            intent.putExtra(EXTRAS_EVENT_LOCATION, address);
        }

        // Launch the calendar
        if (WPUtil.isIntentSafe(this, intent))
        {
            // Launched only when some app can handle the intent; otherwise an alert says no
            // calendar is available.
            startActivity(intent);
        }
        else
        {
            displayOkAlert(R.string.wp_futureappointment_alert_nocalendar_message, R.string.shc_no_calendar);
        }
    }

    public void addLogToAudit()
    {

        // One audit entry marks a read of appointment details; doLoad writes it on the intent-only
        // path and when loading fails.
        WPUtil.audit(new WPLog(WPLog.WPLogType.AppointmentDetails, WPLog.CommandActionType.Get, "future appointment details"));

    }

    // endregion
    //-------------------------------------------------------------------------

    public enum WaitListTagValue
    {
        /**
         * The numeric value, turned into a string, is written as the AddRemove element: Add gives
         * "1" and Remove gives "2".
         */
        Unknown(-1),
        Add(1),
        Remove(2);

        private final Integer value;

        WaitListTagValue(Integer value)
        {
            this.value = value;
        }

        public Integer getValue()
        {
            return value;
        }

        /**
         * Maps a numeric tag back to its constant; any value other than 1 or 2 gives Unknown.
         */
        public static WaitListTagValue valueOf(int value)
        {
            switch (value)
            {
                case 1:
                    return Add;
                case 2:
                    return Remove;
                default:
                    return Unknown;
            }
        }
    }

    /**
     * Holds the views of one preparation row; root is what container adds and what didConfirm
     * removes, and vConfirm is the tappable area that gets each row's action.
     */
    private class PrepStepViewHolder
    {
        private final View root;
        private final View vConfirm;
        private final ImageView imgIcon;
        private final TextView txtIcon;
        private final TextView txtTopic;
        private final TextView txtDetails;

        private PrepStepViewHolder(View root)
        {
            this.root = root;

            // All five views are looked up once from the inflated row, so later code can restyle
            // the row without searching again.
            vConfirm = root.findViewById(R.id.wp_futureappointmentpreparationstep_actionbutton);
            imgIcon = (ImageView) root.findViewById(R.id.wp_futureappointmentpreparationstep_icon);
            txtIcon = (TextView) root.findViewById(R.id.wp_futureappointmentpreparationstep_icontext);
            txtTopic = (TextView) root.findViewById(R.id.wp_futureappointmentpreparationstep_topic);
            txtDetails = (TextView) root.findViewById(R.id.wp_futureappointmentpreparationstep_details);
        }
    }


}
