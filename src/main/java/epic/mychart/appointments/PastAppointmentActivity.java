package epic.mychart.appointments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUtil;

import java.util.List;

import org.json.JSONException;
import org.lanvedor.myhealth.activities.SHCAfterVisitSummaryActivity;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * Shows one past visit, taken from the intent or fetched by its dat. As the navigation button
 * listener it also opens the after visit summary.
 */
public class PastAppointmentActivity extends TitledMyChartActivity implements SHCNavigationButtonFragment.OnFragmentInteractionListener {

    /**
     * Encounter data to display
     */
    private Appointment theAppointment;

    /**
     * Is data loaded
     */
    private boolean isDataLoaded;

    /**
     * Was data displayed
     */
    private boolean isDataDisplayed;

    /**
     * The loading indicator
     */
    private View loader;

    /**
     * Packs the data being displayed
     * @return The data being displayed
     */
    @Override
    protected Object packNonConfigurationInstance() {
        // Handing the appointment across a configuration change lets the new instance skip the
        // fetch.
        return theAppointment;
    }

    /**
     * Set only when a previous instance handed over an appointment. isDataReady then reports true
     * without a new load.
     */
    private boolean isNonConfigStateRestored;

    /**
     * UnPacks the data being displayed
     * @return false
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object previouslyStoredState) {
        // A null state means there was no previous instance, so the fields stay unset and loading
        // proceeds normally.
        if (previouslyStoredState != null) {
            theAppointment = (Appointment)previouslyStoredState;
            isNonConfigStateRestored = true;
        }
        return false;
    }

    /**
     * Nothing goes into the Bundle; the appointment survives only through the non-configuration
     * object.
     */
    @Override
    protected void packInstanceState(Bundle state) {}

    @Override
    protected void unpackInstanceState(Bundle state) {}

    /**
     * Gets the data to display. Either from the Intent or calls for it
     */
    @Override
    public void doLoad() {        
        // If the data came in through the intent, use it!
        theAppointment = getIntent().getExtras().getParcelable("extras_pastappt");
        // An appointment in the intent wins; the network is used only when it is absent.
        // Both paths set up the bottom button once the data is shown.
        if (theAppointment != null) {
            isDataLoaded = true;
            showData();
            setVisitSummaryButton();
        } else {
            // The dat string is the only argument sent with the "encounter" request.
            String appt_dat = getIntent().getExtras().getString("apptDat");

            // Create the Async Task listener
            WPAsyncListener<PastAppointment> listener = new WPAsyncListener<PastAppointment>() {
                /**
                 * If the task completed correctly, pull out the data
                 */
                @Override
                public void onTaskCompleted(PastAppointment result) {
                    // Stored before showData, which reads theAppointment.
                    theAppointment = result;

                    isDataLoaded = true;

                    showData();
                    // Runs after showData so the layout already exists when the button is set up.
                    setVisitSummaryButton();
                }

                /**
                 * If the task failed, show the error
                 */
                @Override
                public void onTaskFailed(WPCallInformation failResult) {
                    handleFailedTask(failResult, true);
                }
            };

            // Create the async task
            WPAsyncTask<PastAppointment> gotEncounter = new WPAsyncTask<PastAppointment>(this, listener);
            // No dialog here; the inline loader added in setupBasicLayout shows instead.
            gotEncounter.setShowDialog(false);
            gotEncounter.getObject(
                    "encounter",
                    new String[] { appt_dat },
                    PastAppointment.class,
                    "Encounter"
            );
        }
    }

    /**
     * Blocks repeat taps while a summary request is in flight. The completion handler clears it on
     * success and failure alike.
     */
    private boolean respondToAVSButton = true;

    static final String OrionAfterVisitSummaryModeOutpatientVisit = "AVS";
    static final String OrionAfterVisitSummaryModeEmergencyVisit = "ED_AVS";

    /**
     * Requests the after visit summary and opens it once it arrives
     */
    @Override
    public void onFragmentInteraction(int buttonClicked) {
        if (!respondToAVSButton) return;
        respondToAVSButton = false;
        // Emergency visits ask for "ED_AVS" mode; all others ask for "AVS".
        String afterVisitSummaryType = theAppointment.isEDVisit() ? OrionAfterVisitSummaryModeEmergencyVisit : OrionAfterVisitSummaryModeOutpatientVisit;
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        showLoadingDialog();
        // The summary is requested as HTML for this visit's dat.
        OrionApi.getAfterVisitSummary(relationshipId, theAppointment.getDat(), afterVisitSummaryType, "HTML", new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                //set respondToAVSButton before dismissing dialog
                respondToAVSButton = true;
                dismissDialog();
                // A null connection error means the call went through. A missing "response" key
                // raises JSONException and shows the same message as a connection failure.
                if (result.getConnectionError() == null) {
                    try {
                        String summaryStr = (String)result.getResponseObject().getOrionResponseJSONObject().get("response");
                        Log.d("HTML_RESPONSE", "length: " + summaryStr.length());
                        startSummaryActivity(summaryStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        displayErrorMessage(getString(R.string.visit_data_not_available), getString(R.string.error_dialog_title), false);
                    }
                } else {
                    // Only the error code and meta code of the failure reach the debug log.
                    String errorStr = "Failed to get visit summary for relationshipId:   and dat:  ErrorCode: " + result.getConnectionError().getErrorCode() + " Meta Code: " + result.getConnectionError().getCode();
                    MyHealthDebugLog.getInstance().debugAfterVisitSummary(errorStr);
                    displayErrorMessage(getString(R.string.visit_data_not_available), getString(R.string.error_dialog_title), false);
                }
            }
        });
    }

    /**
     * The HTML summary travels to the viewer as the "summary" extra.
     */
    private void startSummaryActivity(String summary) {
        Intent visitSummaryIntent = new Intent(this, SHCAfterVisitSummaryActivity.class);
        visitSummaryIntent.putExtra("summary", summary);
        startActivity(visitSummaryIntent);
    }

    /**
     * Displays a section listing the items of this encounter
     * @param layoutInflater The inflater used by this activity
     * @param parent The parent to place the new section in
     * @param header The string of the header
     * @param data The list of data to show
     * @param separator The string placed between items
     */
    private void displaySection(LayoutInflater layoutInflater, ViewGroup parent, int header, List<?> data, String separator) {
        // Create the display item for the section
        TextView section = sectionSetup(layoutInflater, parent, header);

        // If data was set, display it
        int size = data.size();
        // An empty list shows the no-data text instead of a blank section.
        if (size > 0) {
            // For each addition item, get the string and add it to the text view
            StringBuilder upcomingString = new StringBuilder(data.get(0).toString());
            // The first item is placed before the loop, so separators fall only between items. For
            // ["A","B"], ", " gives "A, B", and medications with "\n" give "A\n\nB", a blank line
            // between entries.
            for (int i = 1; i < size; i++) {
                upcomingString.append(separator);
                // Medications get the separator twice
                if (header == R.string.pastappointment_medications) {
                    upcomingString.append(separator);
                }
                upcomingString.append(data.get(i).toString());
            }

            setSectionString(section, upcomingString.toString());
        } else {
            //otherwise say no data
            section.setText(R.string.pastappointment_nodata);
        }
    }

    /**
     * Sets up a new section with its header and text
     * @param layoutInflater The inflater used by this activity
     * @param parent The parent to place the new section in
     * @param adding The string of the header
     * @param data The string to display
     */
    private void displaySection(LayoutInflater layoutInflater, ViewGroup parent, int adding, String data) {
        // Same as the list form but for text the server sends already joined.
        TextView section = sectionSetup(layoutInflater, parent, adding);
        setSectionString(section, data);
    }

    /**
     * Sets the string for a section
     * @param section The area this string should go in
     * @param data The string for this area
     */
    private void setSectionString(TextView section, String data) {
        // data must not be null. An empty string shows the no-data text.
        if (data.length() > 0) {
            section.setText(data);
        } else {
            section.setText(R.string.pastappointment_nodata);
        }
    }

    /**
     * Inflates the default section template, sets the header, and adds it to the parent
     * @param layoutInflater The inflater used by this activity
     * @param parent The parent to place the new section in
     * @param header The string of the header
     * @return The text view where the section's content should go
     */
    private TextView sectionSetup(LayoutInflater layoutInflater, ViewGroup parent, int header) {
        // Inflate the new section and set its header
        View section = layoutInflater.inflate(R.layout.pastappointmentsection, parent, false);
        ((TextView)section.findViewById(R.id.PastAppointment_SectionHeader)).setText(header);

        // Attach the new header to the list passed in
        parent.addView(section);

        // Send back the location where this should go on
        return (TextView) section.findViewById(R.id.PastAppointment_Section);
    }

    /**
     * Displays the vitals data for this visit
     * @param layoutInflater The inflater used by this activity
     * @param parent The parent to place the new section in
     */
    private void displayVitals(LayoutInflater layoutInflater, ViewGroup parent) {
        // Inflate the vitals section
        View section = layoutInflater.inflate(R.layout.pastappointmentvitals, parent);

        // Get the vitals and set the data
        Vitals vitals = ((PastAppointment)theAppointment).getVitals();
        // The inflate call attached the layout and returned the parent, so these lookups search
        // the whole parent. That holds only while it contains a single vitals section. With no
        // vitals, only the vitals block is hidden and the no-data text stays visible.
        if (vitals.hasData()) {
            // Hide no data section
            ((TextView)section.findViewById(R.id.PastAppointment_VitalsNoData)).setVisibility(View.GONE);
            ((RelativeLayout)section.findViewById(R.id.PastAppointment_Vitals)).setVisibility(View.VISIBLE);
            // Display the vitals
            ((TextView)section.findViewById(R.id.PastAppointment_BPText)).setText(vitals.getBloodPressure());
            ((TextView)section.findViewById(R.id.PastAppointment_PulseText)).setText(vitals.getPulse());
            ((TextView)section.findViewById(R.id.PastAppointment_TempText)).setText(vitals.getTemperature());
            ((TextView)section.findViewById(R.id.PastAppointment_RespirationText)).setText(vitals.getRespiration());
            ((TextView)section.findViewById(R.id.PastAppointment_HeightText)).setText(vitals.getHeight());
            ((TextView)section.findViewById(R.id.PastAppointment_WeightText)).setText(vitals.getWeight());
        } else {
            // Otherwise there were no vitals
            ((RelativeLayout)section.findViewById(R.id.PastAppointment_Vitals)).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the id of the layout for this activity
     */
    @Override
    protected int layoutID() {
        return R.layout.pastappointment;
    }

    /**
     * Sets the title and adds the loading indicator
     */
    @Override
    protected void setupBasicLayout() {
        setTitle(CustomStrings.get(this, CustomStrings.StringType.AppointmentsTitle));

        // Add the loading indicator to the root layout
        ViewGroup parent = (ViewGroup) findViewById(R.id.PastAppointment_Root);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflating with a parent attaches to the root and returns the root, hence the extra
        // lookup for the container.
        loader = layoutInflater.inflate(R.layout.loadingdialog, parent).findViewById(R.id.Loading_Container);
    }

    /**
     * Displays the loaded data
     */
    @Override
    protected void displayData() {
        showData();
    }

    /**
     * Gets if the data was displayed
     * @return Whether the data was displayed
     */
    @Override
    protected boolean isDataDisplayed() {
        return isDataDisplayed;
    }
    @Override
    protected boolean isDataReady() {

        // Ready either after a load or when a previous instance handed over the appointment.
        return (isNonConfigStateRestored) || isDataLoaded;
    }

    /**
     * Displays the appointment data after it has been loaded
     */
    private void showData() {

        // theAppointment must be set before this runs; every line below reads it.
        WPUtil.showIfPresent((TextView)findViewById(R.id.PastAppointment_VisitType), theAppointment.getVisitTypeName());
        WPUtil.showIfPresent((TextView)findViewById(R.id.PastAppointment_ProviderName), theAppointment.getProvider().getName());
        WPUtil.showIfPresent(
                (TextView)findViewById(R.id.PastAppointment_Date),
                WPDate.DateToString(this, theAppointment.getDate(), (theAppointment.isTimeNull()? WPDate.DateFormatType.DATE : WPDate.DateFormatType.DATETIME))
        );
        WPUtil.showIfPresent((TextView)findViewById(R.id.PastAppointment_DepartmentName), theAppointment.getProvider().getDepartmentName());

        // With the feature off, the summary area is removed entirely.
        if (WPUtil.isFeatureEnabled("VISITSUMMARY")) {
            // Surgeries point the user to the website instead
            if (theAppointment.isSurgery()) {
                ((LinearLayout) findViewById(R.id.PastAppointment_VisitSummary)).setVisibility(View.GONE);
                findViewById(R.id.PastAppointment_SeeWebsite).setVisibility(View.VISIBLE);
            } else {

                // Inflate and get the parent layout
                LayoutInflater layoutInflater = getLayoutInflater();
                ViewGroup parent = (ViewGroup) findViewById(R.id.PastAppointment_VisitSummary);

                // Summary sections read data found only on PastAppointment.
                PastAppointment appt = (PastAppointment) theAppointment;
                boolean first = true;
                // The server's order decides the section order. A separator is inflated only
                // between sections, never before the first.
                for (PastAppointment.SectionType sectionType : ((PastAppointment) theAppointment).getAvsOrder()) {
                    if (!first) {
                        layoutInflater.inflate(R.layout.pastappointmentsectionseparator, parent);
                    }
                    switch (sectionType) {
                        case ReasonForVisit:
                            displaySection(layoutInflater, parent, R.string.pastappointment_reasons, appt.getReasonsForVisit(), ", ");
                            break;
                        case Diagnosis:
                            displaySection(layoutInflater, parent, R.string.pastappointment_diagnosis, appt.getDiagnoses(), ", ");
                            break;
                        case PatientInstructions:
                            displaySection(layoutInflater, parent, R.string.pastappointment_patientinstructions, appt.getPatientInstruction());
                            break;
                        case FollowUp:
                            displaySection(layoutInflater, parent, R.string.pastappointment_followupinstructions, appt.getFollowUpInstructions());
                            break;
                        case Medications:
                            displaySection(layoutInflater, parent, R.string.pastappointment_medications, appt.getMedications(), "\n");
                            break;
                        case Vitals:
                            displayVitals(layoutInflater, parent);
                            break;
                        // Types without a case add nothing, but still count as shown, so the next
                        // section gets a separator.
                        default:
                            break;
                    }
                    first = false;
                }

            }
        } else {
            // Otherwise we remove it from the layout. This will prevent a space from being created above the parent layout
            ((LinearLayout) findViewById(R.id.PastAppointment_VisitSummary)).setVisibility(View.GONE);
        }

        // Hide the loading dialog and display the header
        loader.setVisibility(View.GONE);
        // The content is revealed only after every section is built, so partial layouts are never
        // visible.
        findViewById(R.id.PastAppointment_Parent).setVisibility(View.VISIBLE);

        isDataDisplayed = true;
    }

    //If the appointment is not a surgery then we have "view appointment details" button
    private void setVisitSummaryButton() {
        // Surgeries get no details button. INVISIBLE hides the divider but keeps its space in the
        // layout.
        if (!theAppointment.isSurgery()) {
            setupBottomNavigationButton(R.id.navLayout, this.getString(R.string.view_appointment_details));
        } else {
            findViewById(R.id.dividerView).setVisibility(View.INVISIBLE);
        }
    }
}
