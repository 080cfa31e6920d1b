/*
 * Reviews one appointment slot and then books it. makeIntent packs the slot, the reason index, the
 * map from provider to departments and the origin. onCreate reads them back, and doLoad posts a
 * SlotReviewRequest built from them. The parsed SlotReviewInformation is kept across configuration
 * changes. displayData either fills in the clock, department, instructions and warnings, or shows
 * an error alert and finishes. Schedule is allowed only when canSchedule passes. It posts a
 * PostAppointmentRequest with the same common XML plus the comments. On success
 * completeAppointment sends the user back to the screen named by the origin.
 */
package epic.mychart.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.appointments.AppointmentsActivity;
import epic.mychart.appointments.PostAppointmentResponse;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.SHCInstructionsTextView;
import epic.mychart.messages.ToastingLengthFilter;
import epic.mychart.open.WPOpen;
import epic.mychart.sharedmodel.WPDepartment;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SlotReviewActivity extends TitledMyChartActivity
{
    /**
     * These extra keys are shared by makeIntent and onCreate.
     */
    protected static final String SLOT = "epic.mychart.scheduling.SlotReviewActivity.intent_extra_slot";
    protected static final String PROVIDER_IDS = "epic.mychart.scheduling.SlotReviewActivity.intent_extra_provider_ids";
    protected static final String REASON_INDEX = "epic.mychart.scheduling.SlotReviewActivity.intent_extra_reason_index";
    private static final String EXTRA_ORIGIN = "epic.mychart.scheduling.SlotReviewActivity.EXTRA_ORIGIN";

    /**
     * Enforced through the ToastingLengthFilter set up in addListeners, whose message names this
     * limit.
     */
    private static final int COMMENTS_LENGTH_MAX = 100;

    private Slot slot;
    /**
     * -1 when the extra is missing; it is written into the request XML unchanged.
     */
    private long reasonIndex;

    //Use teams
    private final boolean useTeams = false;

    private View contentView;
    private View loadingView;

    private TextView directionsView;
    private EditText commentsView;
    private Button scheduleButton;

    private SHCInstructionsTextView instructionsView;
    private TextView departmentView;
    private TextView phoneView;
    private TextView providerView;
    private TextView warningsView;

    private View clockView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView ampmView;
    private TextView dateView;

    private SlotReviewInformation slotReviewInfo;
    private PostAppointmentResponse postAppointmentResponse;
    /**
     * Maps each provider ID to its department IDs; commonXML writes one SlotRequestProvider per
     * key.
     */
    private HashMap<String, ArrayList<String>> serIDs;

    /**
     * Chooses which screen completeAppointment opens after a successful booking.
     */
    private ScheduleStartActivity.Origin origin;

    private final Pattern shc_urlPattern;

    {
        shc_urlPattern = Pattern.compile(
                "(https{0,1})" +// scheme
                        "://" + // scheme suffix
                        "[a-zA-Z0-9_/\\-\\.]+" + // some stuff 1+ number times
                        "\\." + // a period
                        "([A-Za-z/]{2,5})" + // top-level domain, 2-5 characters
                        "[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]" + // some stuff 0+ times
                        "*",
                Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE
        );
    }
    /**
     * @param origin Where from did the user start the scheduling process?
     */
    public static Intent makeIntent(Context c, Slot slot, long reasonIndex, HashMap<String, ArrayList<String>> providerIds, ScheduleStartActivity.Origin origin)
    {
        Intent intent = new Intent(c, SlotReviewActivity.class);
        intent.putExtra(SLOT, slot);
        intent.putExtra(REASON_INDEX, reasonIndex);
        intent.putExtra(PROVIDER_IDS, providerIds);
        intent.putExtra(EXTRA_ORIGIN, origin);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        slot = intent.getParcelableExtra(SLOT);
        reasonIndex = intent.getLongExtra(REASON_INDEX, -1);
        origin = (ScheduleStartActivity.Origin) intent.getSerializableExtra(EXTRA_ORIGIN);
        // This is an unchecked cast of the map that makeIntent stored as a Serializable extra.
        serIDs = (HashMap<String,ArrayList<String>>)intent.getSerializableExtra(PROVIDER_IDS);
    }

    /**
     * Nothing is saved here. onCreate reads the intent again, and the loaded review survives
     * through the non-configuration instance.
     */
    @Override
    protected void packInstanceState(Bundle outState)
    {

    }

    @Override
    protected void unpackInstanceState(Bundle inState)
    {

    }

    @Override
    protected void doLoad()
    {
        WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                // When the result is blank or fails to parse, displayData is not called and the
                // loading view stays visible.
                if(!WPString.isNullOrWhiteSpace(result))
                {
                    slotReviewInfo = WPXML.parseObject(result, "SlotReviewInformation", SlotReviewInformation.class);
                    if(slotReviewInfo != null)
                    {
                        displayData();
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo)
            {
                handleFailedTask(callInfo, true);
            }
        });

        // No dialog is shown because the layout has its own loading view, which displayData hides.
        task.setShowDialog(false);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);

        task.post("scheduling/slotReview", reviewSlotXML(), true);
    }

    private String reviewSlotXML()
    {
        StringBuilder builder = new StringBuilder();

        // Builds the root element, then the children shared with the post request, then the
        // closing tag.
        builder.append(WPXML.writeRoot("SlotReviewRequest", WPAsyncTask.Namespace.MyChart_2011_Service));
        commonXML(builder);
        builder.append(WPXML.closeParent("SlotReviewRequest"));

        return builder.toString();
    }

    private void commonXML(StringBuilder builder)
    {
        // Writes the reason index, a fixed UseTeams value of false, then ProviderDepartments with
        // each provider's nested department list, and last the slot's own XML.
        builder.append(WPXML.writeTag("ReasonForVisitIndex", Long.toString(reasonIndex)));
        builder.append(WPXML.writeTag("UseTeams","false"));

        builder.append(WPXML.writeParent("ProviderDepartments"));
        for(String id : serIDs.keySet())
        {
            builder.append(WPXML.writeParent("SlotRequestProvider"));
            builder.append(WPXML.writeTag("ProviderID",id));

            builder.append(WPXML.writeParent("Departments"));
            for(String te :serIDs.get(id))
            {
                builder.append(WPXML.writeParent("SlotDepartment"));
                builder.append(WPXML.writeTag("ID",te));
                builder.append(WPXML.writeTag("Name",""));
                builder.append(WPXML.closeParent("SlotDepartment"));
            }
            builder.append(WPXML.closeParent("Departments"));
            builder.append(WPXML.closeParent("SlotRequestProvider"));
        }

        builder.append(WPXML.closeParent("ProviderDepartments"));

        // The slot appends its own elements after ProviderDepartments.
        slot.toXML(builder);
    }

    private String postSlotXML(String comments)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(WPXML.writeRoot("PostAppointmentRequest", WPAsyncTask.Namespace.MyChart_2011_Service));
        commonXML(builder);
        // A "]]>" in the text would end the CDATA section early, so it is written as "]]&gt;".
        // Inside CDATA that is literal text. Example: "a]]>b" becomes <![CDATA[a]]&gt;b]]>.
        builder.append(WPXML.writeTag("Comments", "<![CDATA[" + comments.replace("]]>", "]]&gt;") + "]]>"));
        builder.append(WPXML.closeParent("PostAppointmentRequest"));

        return builder.toString();
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        // Keeps the loaded review across a configuration change; unpackNonConfigurationInstance
        // returns true only when one was kept.
        return slotReviewInfo;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object obj)
    {
        slotReviewInfo = (SlotReviewInformation) obj;
        return slotReviewInfo != null;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.slotreview;
    }

    @Override
    protected void setupBasicLayout()
    {
        contentView = findViewById(R.id.SlotReview_Content);
        loadingView = findViewById(R.id.SlotReview_Loading);
        commentsView = (EditText) findViewById(R.id.SlotReview_Comments);
        scheduleButton = (Button) findViewById(R.id.SlotReview_Schedule);
        warningsView = (TextView) findViewById(R.id.SlotReview_Warnings);

        instructionsView = (SHCInstructionsTextView) findViewById(R.id.SlotReview_Instructions);

        departmentView = (TextView) findViewById(R.id.SlotReview_Department);
        phoneView = (TextView) findViewById(R.id.SlotReview_Phone);
        providerView = (TextView) findViewById(R.id.SlotReview_Provider);
        directionsView = (TextView) findViewById(R.id.SlotReview_Directions);

        clockView = findViewById(R.id.SlotReview_Clock);
        hoursView = (TextView) findViewById(R.id.SlotReview_Hours);
        minutesView = (TextView) findViewById(R.id.SlotReview_Minutes);
        ampmView = (TextView) findViewById(R.id.SlotReview_Indicator);
        dateView = (TextView) findViewById(R.id.SlotReview_Date);

        // The content stays hidden until displayData has a review without errors.
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        setTitle("");
        addListeners();
    }

    private void addListeners()
    {
        // Both the key listener and the text watcher recompute the button state. Returning false
        // lets the EditText still handle the key.
        commentsView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                enableScheduleButton(canSchedule());
                return false;
            }
        });

        commentsView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                enableScheduleButton(canSchedule());
                // Each edit also records user activity through DeviceTimer.
                DeviceTimer.setActivityTimestamp();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        //Follow maxCommentsLength constraint
        commentsView
                .setFilters(new InputFilter[]{new ToastingLengthFilter(this, COMMENTS_LENGTH_MAX, getString(
                        R.string.slotreview_maxcommentslength, COMMENTS_LENGTH_MAX))});
    }

    private boolean canSchedule()
    {
        // False until a review is loaded. After that it is true when comments are optional, or
        // when the comments are not blank. For example, required comments of "   " give false.
        return (slotReviewInfo != null) && ((!slotReviewInfo.isCommentsRequired() || !WPString
                .isNullOrWhiteSpace(commentsView.getText().toString())));
    }

    private void enableScheduleButton(boolean shouldEnable)
    {
        WPUI.enableButton(scheduleButton, shouldEnable);
    }

    /**
     * Initializes and displays the data.
     */
    @Override
    protected void displayData()
    {
        // A blank error code means the review succeeded; any other code goes to displayError.
        if(WPString.isNullOrWhiteSpace(slotReviewInfo.getErrorCode()))
        {
            setTitle(slotReviewInfo.getReasonForVisit().getName());
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // The button's first state and the hint follow whether comments are required; the
            // listeners update the button from then on.
            if(!slotReviewInfo.isCommentsRequired())
            {
                WPUI.enableButton(scheduleButton, true);
                commentsView.setHint(R.string.slotreview_comments);
            }
            else
            {
                WPUI.enableButton(scheduleButton, false);
                commentsView.setHint(R.string.slotreview_commentsrequired);
            }

            // Get the date/time string, broken apart for display
            displayDateAndTime();
            // Get the resource information
            displayResourceInfo();
            // Get the scheduling instructions
            displayInstructions();
            // Display any warnings
            displayWarnings();
        }
        else
        {
            displayError();
        }
    }

    private void displayError()
    {
        String errorCode = slotReviewInfo.getErrorCode();
        int message = -1;

        // Error codes are matched ignoring case, and each known code has its own message.
        if(errorCode.equalsIgnoreCase("slottaken"))
        {
            message = R.string.slotreview_slottaken;
        }
        else if(errorCode.equalsIgnoreCase("duplicatevisit"))
        {
            message = R.string.slotreview_duplicatevisit;
        }
        else if(errorCode.equalsIgnoreCase("anotherappt"))
        {
            message = R.string.slotreview_anotherappt;
        }

        displayOkAlertThenFinish(message);
    }

    private void displayWarnings()
    {
        // Each warning is translated and put on its own line, and trim drops the trailing newline.
        // For example, ["referralrequired", "X"] gives the referral text, a newline, then "X",
        // which is placed into the warning format string.
        if(!slotReviewInfo.getWarnings().isEmpty())
        {
            StringBuilder bullets = new StringBuilder();
            String warningText;
            for(String warning : slotReviewInfo.getWarnings())
            {
                warningText = translateWarning(warning);
                bullets.append(warningText).append("\n");
            }
            // skip the trailing newline
            bullets = new StringBuilder(bullets.toString().trim());
            warningsView.setText(String.format(getString(R.string.slotreview_warning), bullets.toString()));
        }
        else
        {
            warningsView.setVisibility(View.GONE);
        }
    }

    /**
     * Known warning types are matched ignoring case; any other type is shown as its raw text.
     */
    private String translateWarning(String warningType)
    {
        String warningText;

        if(warningType.equalsIgnoreCase("referralrequired"))
        {
            warningText = getString(R.string.slotreview_referralrequired);
        }
        else if(warningType.equalsIgnoreCase("servicenotcovered"))
        {
            warningText = getString(R.string.slotreview_servicenotcovered);
        }
        else if(warningType.equalsIgnoreCase("provoutofnetwork"))
        {
            warningText = getString(R.string.slotreview_provoutofnetwork);
        }
        else
        {
            warningText = warningType;
        }

        return warningText;
    }

    private void displayInstructions()
    {
        if(WPString.isNullOrWhiteSpace(slotReviewInfo.getSchedulingInstructions()))
        {
            // INVISIBLE keeps the view's space in the layout, unlike the GONE used for the other
            // fields.
            instructionsView.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Bring a clickable link, mail to link, etc. with this string
            instructionsView.setText(slotReviewInfo.getSchedulingInstructions());
            // LinkMovementMethod makes links in the instruction text respond to taps.
            instructionsView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void displayResourceInfo()
    {
        // Only the first resource is shown. Each field is hidden on its own when its value is
        // blank.
        if(slotReviewInfo.getResources() != null && slotReviewInfo.getResources().size() > 0)
        {
            WPDepartment department = slotReviewInfo.getResources().get(0)
                    .getDepartment();
            String deptName = department.getName();
            if(!WPString.isNullOrWhiteSpace(deptName))
            {
                departmentView.setText(deptName);
            }
            else
            {
                departmentView.setVisibility(View.GONE);
            }

            // The address text shown here is also what directionsPressed passes to WPUtil.
            String deptAddress = department.getAddress().toString();
            if(!WPString.isNullOrWhiteSpace(deptAddress))
            {
                directionsView.setText(deptAddress);
            }
            else
            {
                directionsView.setVisibility(View.GONE);
            }

            String deptPhone = department.getPhone();
            if(!WPString.isNullOrWhiteSpace(deptPhone))
            {
                phoneView.setText(deptPhone);
            }
            else
            {
                phoneView.setVisibility(View.GONE);
            }

            String providerName = slotReviewInfo.getResources().get(0)
                    .getProvider().getName();
            if(!WPString.isNullOrWhiteSpace(providerName))
            {
                providerView.setText(providerName);
            }
            else
            {
                providerView.setVisibility(View.GONE);
            }
        }
        else
        {
            // With no resources, all four fields are hidden.
            departmentView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            directionsView.setVisibility(View.GONE);
            providerView.setVisibility(View.GONE);
        }
    }

    private void displayDateAndTime()
    {
        if(slotReviewInfo.getTime() == null)
        {
            clockView.setVisibility(View.GONE);
        }
        else
        {
            // Parts 0, 1 and 2 fill the hours, the minutes and the am/pm marker; a blank third
            // part hides the marker.
            String[] timeParts = WPDate.DateToStringParts(slotReviewInfo.getTime());
            hoursView.setText(timeParts[0]);
            minutesView.setText(timeParts[1]);
            if(WPString.isNullOrWhiteSpace(timeParts[2]))
            {
                ampmView.setVisibility(View.GONE);
            }
            else
            {
                ampmView.setText(timeParts[2]);
            }
        }

        if(slotReviewInfo.getDate() == null)
        {
            dateView.setVisibility(View.GONE);
        }
        else
        {
            dateView.setText(WPDate.DateToString(null, slotReviewInfo.getDate(), WPDate.DateFormatType.FULL));
        }
    }

    @Override
    protected boolean isDataReady()
    {
        return slotReviewInfo != null;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    public void schedulePressed(View button)
    {
        // Blocks posting when the review is not loaded, or when required comments are blank, and
        // explains with an alert.
        if(!canSchedule())
        {
            displayOkAlert(R.string.slotreview_commentsrequired, R.string.shc_addcomments);
            return;
        }

        WPAsyncListener<String> listener = new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String xml) throws Throwable
            {
                // Success passes the new CSN on; a timeout and any other failure show different
                // messages and stay on this screen.
                postAppointmentResponse = new PostAppointmentResponse();
                postAppointmentResponse.parse(WPXML.getParser(xml), "PostAppointmentInformation");
                if(postAppointmentResponse.isSuccess())
                {
                    completeAppointment(postAppointmentResponse.getCSN());
                }
                else if(postAppointmentResponse.isDidTimeout())
                {
                    displayOkAlert(R.string.slotreview_didtimeout);
                }
                else
                {
                    displayOkAlert(R.string.slotreview_schedulefailed);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo)
            {
                displayOkAlert(R.string.slotreview_schedulefailed, R.string.shc_oops);
            }
        };

        // This task is built with the activity and a scheduling message, and unlike doLoad it does
        // not turn the dialog off.
        WPAsyncTask<String> task =
                new WPAsyncTask<>(this, getString(R.string.slotreview_scheduling), listener);

        task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
        // The raw comment text goes to postSlotXML, which wraps it in CDATA.
        task.post("scheduling/post", postSlotXML(commentsView.getText().toString()), true);
    }

    public void directionsPressed(View button)
    {
        // Directions are requested only when the review lists a resource, using the first
        // resource's department address.
        if(slotReviewInfo.getResources() != null && !slotReviewInfo.getResources().isEmpty())
        {
            WPUtil.getDirectionsToAddress(this,
                    slotReviewInfo.getResources().get(0).getDepartment()
                            .getAddress().toString(),
                    "for scheduling appointment", button);
        }
    }

    public void phonePressed(View button)
    {
        // Dials the first resource's department phone, the same number shown in phoneView.
        WPUtil.makeCall(this,
                slotReviewInfo.getResources().get(0).getDepartment()
                        .getPhone());
    }

    private void completeAppointment(String csn)
    {
        Toast.makeText(this, getString(R.string.slotreview_scheduled), Toast.LENGTH_LONG).show();

        Intent intent = null;

        // Open returns to ScheduleStartActivity with the CSN, AppointmentsActivity opens
        // appointments with the CSN, and MainActivity opens the springboard.
        switch(origin)
        {
            case Open: //Return to Open
                intent = ScheduleStartActivity.makeCompleteIntent(this, csn, origin);
                break;
            case AppointmentsActivity: //Return to AppointmentsScreen
                intent = AppointmentsActivity.makeIntent(this, csn);
                break;
            case MainActivity: //Return to springboard
                intent = WPOpen.makeSpringboardIntent(this);
                break;
        }

        // With CLEAR_TOP, if the target activity is already in the back stack, the activities
        // above it, including this one, are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
