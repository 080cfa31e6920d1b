/*
 * Lets the user record the date a health advisory topic was completed and send it to the server.
 * makeIntent packs the advisory's details as extras, onCreate unpacks them into fields, and
 * setupBasicLayout fills the labels and attaches a date picker to the date field. A picked date is
 * stored in myCalendar and enables buttonFragment. Pressing that button copies the calendar into
 * completionDate, builds a MarkCompleteRequest XML body and posts it in the background. A
 * successful MarkCompleteResponse returns RESULT_OK and closes the screen, while known error codes
 * open an error message.
 */
package epic.mychart.healthadvisories2013;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.xmlpull.v1.XmlPullParser;

public class HealthAdvisoryMarkCompleteActivity extends TitledMyChartActivity
        implements SHCNavigationButtonFragment.OnFragmentInteractionListener {

    /**
     * Each key is used for both the launch extras and the saved instance state, so makeIntent,
     * onCreate, packInstanceState and unpackInstanceState must all use the same constants.
     */
    private final static String EXTRAS_HMT_TITLE_KEY = "epic.mychart.android.healthadvisories$title";
    private final static String EXTRAS_HMT_STATUS_KEY = "epic.mychart.android.healthadvisories$status";
    private final static String EXTRAS_HMT_LASTDONE_KEY = "epic.mychart.android.healthadvisories$lastdone";
    private final static String EXTRAS_HMT_TOPIC_KEY = "epic.mychart.android.healthadvisories$topic";
    private final static String EXTRAS_HMT_LASTDONEDATE_KEY = "epic.mychart.android.healthadvisories$lastdonedate";

    private String mTitle;
    private String mStatus;
    private String mLastDone;
    private String mTopicId;
    /**
     * Epoch milliseconds of the last completion. The picker uses it as its lower bound only when
     * it is above 0 and mLastDone is non-empty.
     */
    private long mLastDoneDateInMillis;

    /**
     * Copy of myCalendar taken when the button is pressed. It feeds both the request and the
     * DATE_BEFORE_DOB message, so the message shows the date that was actually sent.
     */
    private Date completionDate;

    EditText completedDateET;

    /**
     * Starts at the current date and time. onDateSet replaces only the year, month and day, so the
     * time of day from creation stays in completionDate.
     */
    final Calendar myCalendar = Calendar.getInstance();

    /**
     * Used for display in the text field only, so a picked date shows as, for example,
     * "03/07/2021". The server receives the WPDate SERVER_DATE form instead.
     */
    DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");

    boolean dateSelectionInProgress = false;

    // =============================================================================================
    // INTENT CREATOR AND DATA UNPACKER
    // =============================================================================================

    public static Intent makeIntent(Context context, String title, String status, String lastDone, String topicId, long lastDoneDate) {
        // lastDoneDate is in epoch milliseconds. A value of 0 or less means the picker falls back
        // to the five-year minimum.
        Intent intent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
        Bundle b = new Bundle();
        b.putString(EXTRAS_HMT_TITLE_KEY, title);
        b.putString(EXTRAS_HMT_STATUS_KEY, status);
        b.putString(EXTRAS_HMT_LASTDONE_KEY, lastDone);
        b.putString(EXTRAS_HMT_TOPIC_KEY, topicId);
        b.putLong(EXTRAS_HMT_LASTDONEDATE_KEY, lastDoneDate);
        intent.putExtras(b);
        return intent;
    }

    // =============================================================================================
    // INHERITOR METHODS
    // =============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get extras from intent.
        Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their defaults: null strings and 0 milliseconds.
        if (extras != null) {
            //Assign Details
            mTitle = extras.getString(EXTRAS_HMT_TITLE_KEY);
            mStatus = extras.getString(EXTRAS_HMT_STATUS_KEY);
            mLastDone = extras.getString(EXTRAS_HMT_LASTDONE_KEY);
            mTopicId = extras.getString(EXTRAS_HMT_TOPIC_KEY);
            mLastDoneDateInMillis = extras.getLong(EXTRAS_HMT_LASTDONEDATE_KEY);
        }
    }

    /**
     * This hook and the ones below return false, null or do nothing, because the screen loads no
     * data itself and gets everything from its extras.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected int layoutID() {
        return R.layout.health_reminder_mark_complete_activity;
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected void doLoad() {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        // Only the four strings are saved here, under the extras keys, and unpackInstanceState
        // reads them back under the same keys.
        outState.putString(EXTRAS_HMT_TITLE_KEY, mTitle);
        outState.putString(EXTRAS_HMT_STATUS_KEY, mStatus);
        outState.putString(EXTRAS_HMT_LASTDONE_KEY, mLastDone);
        outState.putString(EXTRAS_HMT_TOPIC_KEY, mTopicId);
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle state) {
        mTitle = state.getString(EXTRAS_HMT_TITLE_KEY);
        mStatus = state.getString(EXTRAS_HMT_STATUS_KEY);
        mLastDone = state.getString(EXTRAS_HMT_LASTDONE_KEY);
        mTopicId = state.getString(EXTRAS_HMT_TOPIC_KEY);
    }

    @Override
    protected void setupBasicLayout() {
        this.setTitle(getString(R.string.advisories_markcomplete_title));

        // Set Advisory title.
        TextView titleTV = (TextView) findViewById(R.id.wp_advisory_title);
        titleTV.setText(mTitle);

        // Set advisory status.
        TextView advisoryStatusTV = (TextView) findViewById(R.id.wp_advisory_overdue_status);
        advisoryStatusTV.setText(mStatus);

        // Set last updated status.
        TextView lastUpdateTV = (TextView) findViewById(R.id.wp_advisory_last_done_status);
        // The same emptiness test on mLastDone later decides whether the picker's minimum comes
        // from the last done date.
        if (!mLastDone.isEmpty()) {
            lastUpdateTV.setText(mLastDone);
            lastUpdateTV.setVisibility(View.VISIBLE);
        } else {
            lastUpdateTV.setVisibility(View.GONE);
        }

        completedDateET = (EditText) findViewById(R.id.completed_date_tv);

        // Set appropriate color for EditText border.
        LayerDrawable itemDrawable = (LayerDrawable) completedDateET.getBackground();
        // mutate() gives this view its own drawable state, so recoloring the border does not
        // change other views that share the same background resource.
        GradientDrawable gradientDrawable = (GradientDrawable) itemDrawable.findDrawableByLayerId(R.id.shape_border).mutate();
        gradientDrawable.setColor(getResources().getColor(R.color.shcBrightGray));

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker reports months starting at 0, the same as Calendar.MONTH, so the
                // value is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                completedDateET.setText(dateFormatter.format(myCalendar.getTime()));
                // Picking a date is what enables the submit button.
                buttonFragment.setEnabled(true);
            }

        };

        completedDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!dateSelectionInProgress) {
                    dateSelectionInProgress = true;
                    // The picker opens on myCalendar, which is today at first and the last picked
                    // date afterwards.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(HealthAdvisoryMarkCompleteActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The upper bound is the current time when the picker opens, so future dates
                    // cannot be picked.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

                    // Compute minimum date for date selection in past.
                    if (!mLastDone.isEmpty() && mLastDoneDateInMillis > 0) {
                        // Disable all dates before "last done date", if "last done" field is present
                        datePickerDialog.getDatePicker().setMinDate(mLastDoneDateInMillis);
                    } else {
                        // Find date 5 years before today, leaving the selection calendar untouched.
                        Date today = new Date();
                        Calendar minCalendar = Calendar.getInstance();
                        minCalendar.setTime(today);
                        // Calendar.add keeps the day and month and moves back five years. A today
                        // of February 29 becomes February 28, because the target year has no leap
                        // day.
                        minCalendar.add(Calendar.YEAR, -5);
                        // setMinDate expects epoch milliseconds, so the Date is turned into its
                        // millisecond value.
                        datePickerDialog.getDatePicker().setMinDate(minCalendar.getTime().getTime());
                    }

                    datePickerDialog.show();
                    dateSelectionInProgress = false;
                }
            }
        });
        setupBottomNavigationButton(R.id.navLayout, "Accept", false);
    }

    //Title Bar listeners.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes the screen without setting a result.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(int id) {
        // The button is disabled before the request is built. Within tryMarkAsComplete, only the
        // IOException path turns it back on.
        buttonFragment.setEnabled(false);
        this.completionDate = myCalendar.getTime();
        tryMarkAsComplete();
    }

    private void tryMarkAsComplete() {
        try {
            // The server reply is parsed as XML with MarkCompleteResponse as the root tag.
            // isSuccessful then chooses between the success path and the error-code path.
            WPAsyncTask mataTask = new WPAsyncTask(this, new WPAsyncListener<String>() {
                @Override
                public void onTaskCompleted(String result) throws Throwable {
                    MarkCompleteResponse respObj = new MarkCompleteResponse();
                    XmlPullParser parser = WPXML.getParser(result);
                    respObj.parse(parser, "MarkCompleteResponse");

                    if (respObj.isSuccessful()) {
                        processMarkAsCompleteSuccess();
                    } else {
                        processMarkAsCompleteFailure(respObj);
                    }
                }

                @Override
                public void onTaskFailed(WPCallInformation callInfo) throws Throwable {
                    // The false argument is passed through to the inherited handleFailedTask as
                    // is.
                    handleFailedTask(callInfo, false);
                }
            });

            mataTask.setShowDialog(false);
            // This namespace matches the one given to WPXMLSerializer in xmlForMarkComplete.
            mataTask.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);

            // The date is converted to the server format, not the MM/dd/yyyy display format.
            String dateCompletedStr = WPDate.DateToString(this, HealthAdvisoryMarkCompleteActivity.this.completionDate, WPDate.DateFormatType.SERVER_DATE);

            String xml = xmlForMarkComplete(mTopicId, dateCompletedStr);
            if (!WPString.isNullOrEmpty(xml)) {
                // The request is posted to the MarkComplete endpoint only when serialization
                // produced a non-empty body. The third argument is the result of Session.exists
                // for the local user index.
                mataTask.post("healthAdvisory/MarkComplete", xml, Session.exists("iLocalUserIndex"));
            }
        } catch (IOException e) {
            // An IOException from building the XML re-enables the button, so the user can press it
            // again.
            buttonFragment.setEnabled(true);
        }
    }

    private String xmlForMarkComplete(String topicId, String dateCompleted) throws IOException {
        // Builds a document whose MarkCompleteRequest root holds a TopicID child and a
        // DateCompleted child, in the same service namespace that is set on the task.
        WPXMLSerializer s = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2017_Service);
        s.startDocument();
        s.startTag("MarkCompleteRequest");
        s.writeTag("TopicID", topicId);
        s.writeTag("DateCompleted", dateCompleted);
        s.endTag("MarkCompleteRequest");
        s.endDocument();
        return s.toString();
    }

    /**
     * Process a response if mark as completion is successful.
     */
    private void processMarkAsCompleteSuccess() {
        Log.d("", "Mark as Completed was successful");
        // The launching activity receives RESULT_OK with an empty Intent, and then this screen
        // closes.
        setResult(Activity.RESULT_OK, new Intent());

        finish();
    }

    /**
     * Process MarkAsCompleted failure case.
     *
     * @param markCompleteResponse *MarkCompleteResponse* object whose error codes are checked
     */
    private void processMarkAsCompleteFailure(MarkCompleteResponse
                                                      markCompleteResponse) {
        // Only DATE_BEFORE_DOB and DATE_DUPLICATE produce a message. Any other code shows nothing
        // from this method, and DATE_BEFORE_DOB is checked first when both are present.
        List<String> markCompleteErrorCodes = markCompleteResponse.getErrorCodes();

        // Completion date is before the patient date of birth.
        if (markCompleteErrorCodes.contains("DATE_BEFORE_DOB")) {
            // The message is filled with the submitted completion date in server format.
            displayErrorMessage(
                    getResources().getString(R.string.advisory_invalid_date_message, WPDate.DateToString(this, this.completionDate, WPDate.DateFormatType.SERVER_DATE)),
                    getResources().getString(R.string.advisory_invalid_date_title),
                    false);
        } else if (markCompleteErrorCodes.contains("DATE_DUPLICATE")) {
            displayErrorMessage(
                    getResources().getString(R.string.advisory_invalid_date_duplicate_message),
                    getResources().getString(R.string.advisory_invalid_date_title),
                    false);
        }
    }
}
