/*
 * Shows one surgical case received in the intent, with one of three layouts chosen by a mode
 * extra: before the procedure, while it is in progress, and after it. The pre-procedure path
 * chains asynchronous loads: appointment details for the admission CSN, then for the surgery CSN,
 * optionally the future appointment list, then education encounters, then signature documents.
 * Each stage writes shared fields that populatePreProcedureLayout turns into to-do and completed
 * task rows. The in-progress path fetches today's surgery status events, and the post-procedure
 * path lists linked follow-up appointments. A two-segment control switches between tasks and
 * helpful resources. After the user returns from an opened task, onResume reloads only the data
 * that task affects.
 */
package org.lanvedor.myhealth.procedures;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.AppointmentListResult;
import epic.mychart.appointments.AppointmentService;
import epic.mychart.appointments.WebAppointmentQuestionnairesActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.SHSegmentedControl;
import epic.mychart.messages.HistoryQuestionnaire;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.sharedmodel.Questionnaire;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.patienteducation.PatientEducationOrionMgr;
import org.lanvedor.myhealth.patienteducation.pe_model.PatientEducationEncounterTitle;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocuments;
import org.taltara.myhealth.orionapi.model.patienteducation.PatientEducationEnums;
import org.taltara.myhealth.orionapi.model.procedures.OrionCsnSurgeryData;
import org.taltara.myhealth.orionapi.model.procedures.OrionEpicSurgeryStatusResponse;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedureCaseData;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedureNameProvider;
import org.taltara.myhealth.orionapi.model.procedures.OrionSurgeryStatusEvent;

/**
 * Acts as its own listener for two callbacks: segment changes from the segmented control and the
 * encounter results from PatientEducationOrionMgr. Most state lives in fields because the
 * asynchronous callbacks of one load stage feed the next stage and the layout builders.
 */
public class ProcedureDetailsActivity extends TitledMyChartActivity implements SHSegmentedControl.SHSegmentedControlListener, PatientEducationOrionMgr.GetEncountersListener {
    /**
     * Selects which layout setupLayout builds. The constant arrives as the serializable
     * "ProcedureDetailsMode" extra, and each constant carries an integer code, with Unknown at -1.
     */
    public enum ProcedureDetailsMode {
        PreProcedure(0),
        InProgress(1),
        PostProcedure(2),
        Unknown(-1);

        /**
         * The integer code is fixed per constant at declaration and is exposed through getValue.
         */
        private final Integer value;

        ProcedureDetailsMode(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Maps a code back to a constant: 0, 1 and 2 give the three known modes, and any other
         * number, for example 7 or -1, gives Unknown. It is an instance method, so it is called
         * through an existing constant.
         */
        public ProcedureDetailsMode valueOf(int value) {
            switch (value) {
                case 0:
                    return PreProcedure;
                case 1:
                    return InProgress;
                case 2:
                    return PostProcedure;
                default:
                    return Unknown;
            }
        }
    }

    // General
    ProcedureDetailsMode mode;
    /**
     * Hidden by default. It is filled with one SubProcedureView per procedure when the case has
     * more than one, and the show/hide button toggles it.
     */
    ViewGroup multipleProceduresInfoContainer;
    TextView multipleProceduresButtonView, procedureName, procedureDate, procedureProvider;
    /**
     * Holds two segments. Index 0 is the task list, or the tracker in the in-progress mode, and
     * index 1 is the helpful resources.
     */
    SHSegmentedControl segmentedControl;
    /**
     * Tracks whether the included-procedures list is expanded. It is written by the toggle button
     * and saved and restored through the instance state methods.
     */
    boolean multipleProceduresDisplayed = false;
    /**
     * Index of the selected segment. It is restored by unpackInstanceState, passed to the
     * segmented control as its starting selection, and read by every layout builder to decide
     * which containers to show.
     */
    private int savedSelection = 0;
    private ViewGroup todoTasksContainer, completedTasksContainer, resourcesContainer;

    // Desired info from Orion
    OrionProcedureCaseData procedureCaseData;

    // Tasks and resources reference and layout
    ArrayList<ProcedureDetailTaskInfoItem> progressListItems, todoTaskItems, completedTaskItems;
    /**
     * Rebuilt from the resources map each time populateHelpfulResources runs.
     */
    ArrayList<ProcedureDetailResourceItem> resourceItems;
    boolean todoTasksExist = false, completedtasksExist = false, shouldShowQNRTask = false, shouldShowEducationTask = false,
            documentsTaskClicked = false, tasksUpdateOnly = false, educationTaskClicked = false, qnrTaskClicked = false;
    /**
     * Signature documents for the admission appointment. The field is null until
     * getProcedureDocuments succeeds, and a non-empty array produces the documents task.
     */
    private OrionESignatureDocument[] mDocuments;
    /**
     * When true, opening appointment details for the admission CSN finishes this activity instead
     * of starting a new details screen.
     */
    private Boolean isParentFutureAppointmentFragment;

    // Appointment info, linked appointments and education title
    Appointment procedureAppointmentByAdmissionCSN, procedureAppointmentBySurgeryCSN;
    /**
     * Appointments whose CSNs appear in the case's pre- or post-procedure CSN lists. The list is
     * appended to by populateAllLinkedAppointments and edited by the appointment-details result
     * callback, and it is never rebuilt from scratch.
     */
    ArrayList<Appointment> linkedAppointments = new ArrayList<>();
    /**
     * Education titles for the surgery encounter that are not read-only. The list is refilled in
     * onGetEncountersResult and drives the education task.
     */
    ArrayList<PatientEducationEncounterTitle> surgeryEducationTitles = new ArrayList<>();
    /**
     * Shown only in the pre-procedure mode. It is hidden again when the admission appointment
     * cannot be loaded or parsed.
     */
    ViewGroup appt_button_layout;

    // Helpful resources link
    private final String medicationResourceUrl = "https://healthed.healthsystem.example/content/HEEP/en/medication-education-toolkit.html";
    private final String caregiverResourceUrl = "https://healthed.healthsystem.example/content/HEEP/en/myhealth/are-you-a-caregiver.html";
    private final String interpreterResourceUrl = "https://healthsystem.example/for-patients-visitors/interpreter-services.html";
    private final String interpreterResourceUrlTriValley = "https://healthsystem.example/tri-valley/patients-and-visitors/interpreter-services.html";
    private final String locationParkingResourceUrl = "https://healthsystem.example/for-patients-visitors/locations-and-parking.html";
    private final String locationParkingResourceUrlTriValley = "https://healthsystem.example/tri-valley/patients-and-visitors/locations.html";
    private final String wakingUpAfterSurgeryResourceUrl = "https://healthed.healthsystem.example/content/HEEP/en/myhealth/waking-up-after-your-surgery-or-procedure.html";

    /**
     * Holds the concatenated per-procedure instruction text built by
     * retrieveProcedureInstructions. launchInstructions prefers it over the URL fallback.
     */
    private String procedureInstructions = "";
    /**
     * URL fallback for the instructions screen, built once from OrionApi.getAemHost() when the
     * field is initialised. It is used only when procedureInstructions is empty.
     */
    private String procedureInstructionsAEM = " https://" + OrionApi.getAemHost() + "/content/myhealth/periop/geninstructions.html";

    /**
     * Registered as a field initialiser, so registration happens before the activity is started,
     * as registerForActivityResult requires. launchAppointmentDetails uses this launcher, which
     * lets cancellations and reschedules made on the details screen update linkedAppointments
     * here.
     */
    private ActivityResultLauncher<Intent> appointmentDetailsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only a RESULT_OK result with data is handled. A cancellation is checked first, so a
            // result that reports both a cancellation and a reschedule is treated as a
            // cancellation.
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    boolean isAppointmentCanceled = data.getBooleanExtra("LinkedAppointmentCanceled", false);
                    boolean isAppointmentRescheduled = data.getBooleanExtra("LinkedAppointmentRescheduled", false);

                    if (isAppointmentCanceled) {
                        // Only the first entry of the "DATS" list is used by
                        // removeCanceledLinkedAppointments.
                        ArrayList<String> cancelledAppointmentDAT = data.getStringArrayListExtra("DATS");
                        if (!cancelledAppointmentDAT.isEmpty()) {
                            removeCanceledLinkedAppointments(cancelledAppointmentDAT);
                        }
                    } else if (isAppointmentRescheduled) {
                        String oldCsn = data.getStringExtra("PreviousCSN");
                        String newCsn = data.getStringExtra("NewCSN");
                        // A reschedule is applied only when both CSNs are present. The old
                        // appointment is dropped first, and then the full list is fetched to pick
                        // up the new one and rebuild the tasks.
                        if (!TextUtils.isEmpty(oldCsn) && !TextUtils.isEmpty(newCsn)) {
                            removeRescheduledLinkedAppointment(oldCsn);
                            fetchNewLinkedAppointmentAndRefresh(newCsn);
                        }
                    }
                }
            }
        }
    });

    /**
     * Reads every intent extra before setupLayout runs, because the layout builders read mode, the
     * task flags and procedureCaseData as soon as they start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mode = (ProcedureDetailsMode) getIntent().getSerializableExtra("ProcedureDetailsMode");
        todoTasksExist = getIntent().getBooleanExtra("Tasks", false);
        completedtasksExist = getIntent().getBooleanExtra("Completed", false);
        isParentFutureAppointmentFragment = getIntent().getBooleanExtra("IsParentAppointmentDetails", false);

        // The case data is required by every method below. The procedure list, the CSNs and the
        // date all come from it.
        procedureCaseData =  (OrionProcedureCaseData) getIntent().getExtras().getSerializable("SurgeryData");
        setupLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mode == ProcedureDetailsMode.PreProcedure && todoTaskItems != null) {
            updatePreProcedureTasks();
        }
    }

    /**
     * Order matters. The views are bound first because setDescriptionText, the button setup and
     * the mode-specific builders all write to them. The analytics event is sent last, once per
     * creation.
     */
    private void setupLayout() {
        procedureName = findViewById(R.id.procedure_title);
        procedureProvider = findViewById(R.id.procedure_provider);
        procedureDate = findViewById(R.id.procedure_date);
        multipleProceduresInfoContainer = findViewById(R.id.multiple_procedures_container);
        multipleProceduresButtonView = findViewById(R.id.multipleProceduresButton);
        todoTasksContainer = findViewById(R.id.tasks_todo_container);
        completedTasksContainer = findViewById(R.id.tasks_completed_container);
        resourcesContainer = findViewById(R.id.resources_container);

        setDescriptionText();

        // Show, Hide Multiple Procedures button
        final SpannableString showButtonString = new SpannableString("Show Included Procedures    ");
        // The ImageSpan replaces the last two of the four trailing spaces with a caret drawable.
        // "Show Included Procedures" is 24 characters, so with the spaces the string is 28 long
        // and the span covers positions 26 to 28. The hide string has the same length.
        showButtonString.setSpan(new ImageSpan(this, R.drawable.down_caret, ImageSpan.ALIGN_CENTER),showButtonString.length()-2 , showButtonString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        multipleProceduresButtonView.setText(showButtonString);

        final SpannableString hideButtonString = new SpannableString("Hide Included Procedures    ");
        hideButtonString.setSpan(new ImageSpan(this, R.drawable.up_caret, ImageSpan.ALIGN_CENTER),hideButtonString.length()-2 , hideButtonString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Swaps the label between the two prepared strings and shows or hides the sub-procedure
        // container, keeping multipleProceduresDisplayed in step so it can be saved.
        multipleProceduresButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!multipleProceduresDisplayed) {
                    multipleProceduresButtonView.setText(hideButtonString);
                    multipleProceduresInfoContainer.setVisibility(View.VISIBLE);
                    multipleProceduresDisplayed = true;
                } else {
                    multipleProceduresButtonView.setText(showButtonString);
                    multipleProceduresInfoContainer.setVisibility(View.GONE);
                    multipleProceduresDisplayed = false;
                }
            }
        });

        // Description buttons
        setupDescriptionButtons();

        // Segmented control
        setupSegmentedControl();

        // Only the three known modes build a content layout. For Unknown the task and resource
        // containers stay unfilled.
        if (mode == ProcedureDetailsMode.PreProcedure) {
            setupPreProcedureLayout();
        } else if (mode == ProcedureDetailsMode.InProgress) {
            setupInProgressProcedureLayout();
        } else if (mode == ProcedureDetailsMode.PostProcedure) {
            setupPostProcedureLayout();
        }

        Button careResourcesButton = findViewById(R.id.careResourcesButton);
        careResourcesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchGeneralEducation();
            }
        });

        // The action text depends on the mode. For Unknown the event is logged with an empty
        // action.
        String analyticsAction = "";
        switch (mode) {
            case PreProcedure:
                analyticsAction = "Future procedure clicked";
                break;
            case InProgress:
                analyticsAction = "Happening Now procedure clicked";
                break;
            case PostProcedure:
                analyticsAction = "Completed procedure clicked";
                break;
            default:
                break;
        }
        HashMap<String, Object> logEventParameterMap = new HashMap<>();
        logEventParameterMap.put("action", analyticsAction);
        logEventParameterMap.put("caseID", procedureCaseData.getCaseID());
        logEventParameterMap.put("admissionCSN", procedureCaseData.getAdmissionCsn());
        logEventParameterMap.put("surgeryCSN", procedureCaseData.getSurgCsn());
        // Counts every procedure in the case, including entries that share a provider.
        logEventParameterMap.put("includedProceduresNumber", procedureCaseData.getProceduresList().length);
        logEventParameterMap.put("isProxy", WPUtil.inProxyContext());

        OrionApi.logEvent(OrionLogEventType.PERIOP, logEventParameterMap, null);
    }

    private void setDescriptionText() {
        // Name and provider
        if (procedureCaseData.getProceduresList().length == 1) {
            // With a single procedure, its name and provider are shown directly and the
            // include-list button is hidden.
            procedureName.setText(procedureCaseData.getProceduresList()[0].getProcedureName());
            procedureProvider.setText("with " + procedureCaseData.getProceduresList()[0].getProviderName());
            multipleProceduresButtonView.setVisibility(View.GONE);
        } else {
            procedureName.setText("Multiple Procedures (" + procedureCaseData.getProceduresList().length + ")");

            // Providers are de-duplicated in first-seen order, so procedures by A, B and A give
            // the list [A, B].
            ArrayList<String> providersList = new ArrayList<>();
            for (OrionProcedureNameProvider mProcedure : procedureCaseData.getProceduresList()) {
                if (!providersList.contains(mProcedure.getProviderName())) {
                    providersList.add(mProcedure.getProviderName());
                }
            }

            // Joins the providers with " & " and a line break between them, with nothing after the
            // last one. For [A, B] the text becomes "with A & ", a new line, then "B".
            String providerNames = "";
            int i = 0;
            for (String provider : providersList) {
                providerNames += provider;
                if (i < providersList.size() - 1) {
                    providerNames += " & " + "\n";
                }
                i++;
            }

            procedureProvider.setText("with " + providerNames);
            multipleProceduresButtonView.setVisibility(View.VISIBLE);

            // populate sub-procedures info
            for (OrionProcedureNameProvider mSubProcedure : procedureCaseData.getProceduresList()) {
                // One row is added per procedure, even when several rows name the same provider.
                SubProcedureView subProcedureView = new SubProcedureView(this);
                subProcedureView.setupView(mSubProcedure.getProcedureName(), mSubProcedure.getProviderName());
                multipleProceduresInfoContainer.addView(subProcedureView);
            }
        }

        // Date text
        if (mode == ProcedureDetailsMode.PreProcedure) {
            // Only in the pre-procedure mode is the date row clickable, and tapping it shows the
            // check-in info dialog.
            procedureDate.setText("Scheduled for " + procedureCaseData.getDate());
            ((TextView) findViewById(R.id.info_icon)).setText("t");
            // The date_layout listener set here is the only one, and the other two modes turn
            // clicking off for this row.
            findViewById(R.id.date_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoMessage(getResources().getString(R.string.periop_checkin_info_title), getString(R.string.periop_checkin_info_message));
                }
            });
        }
        // In the in-progress mode the date text still says "Scheduled for", the info icon is
        // removed and the progress illustration is shown.
        if (mode == ProcedureDetailsMode.InProgress) {
            procedureDate.setText("Scheduled for " + procedureCaseData.getDate());
            findViewById(R.id.date_layout).setClickable(false);
            findViewById(R.id.info_icon).setVisibility(View.GONE);
            findViewById(R.id.in_progress_illustration).setVisibility(View.VISIBLE);
        } else if (mode == ProcedureDetailsMode.PostProcedure) {
            procedureDate.setText("Completed on " + procedureCaseData.getDate());
            findViewById(R.id.date_layout).setClickable(false);
            findViewById(R.id.info_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Builds an info-type dialog with a title image, and hands it to displayPopupMessage from the
     * base class with false as its second argument.
     */
    private void showInfoMessage(String title, String message) {
        SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(this);
        SHCMessageDialog messageDialog = builder.setTitle(title).showTitleImage(true)
                .setDialogType(SHCMessageDialog.DialogType.InfoDialog).setMessage(message).create();

        displayPopupMessage(messageDialog, false);
    }

    /**
     * The instructions button serves two modes: pre-procedure opens the procedure instructions,
     * and post-procedure opens the after-visit summary. In the in-progress mode the button is
     * hidden. The appointment-details button exists only before the procedure.
     */
    private void setupDescriptionButtons() {
        ViewGroup button_layout = findViewById(R.id.instructions_button_layout);
        if (mode == ProcedureDetailsMode.PreProcedure) {
            ((TextView) findViewById(R.id.instructions_text)).setText("Procedure Instructions");
            ((TextView) findViewById(R.id.instructions_button_icon)).setText(String.valueOf('\u00ac'));
        } else if (mode == ProcedureDetailsMode.PostProcedure) {
            ((TextView) findViewById(R.id.instructions_text)).setText("After Visit Summary");
            ((TextView) findViewById(R.id.instructions_button_icon)).setText(String.valueOf('\u00aa'));
        } else {
            button_layout.setVisibility(View.GONE);
        }

        // The listener is attached in every mode but acts only in the two modes where the button
        // is visible. Each branch logs an analytics event before opening its screen.
        button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == ProcedureDetailsMode.PreProcedure) {
                    HashMap<String, Object> logEventParameterMap = new HashMap<>();
                    logEventParameterMap.put("action", "Procedure Instructions button clicked");
                    logEventParameterMap.put("caseID", procedureCaseData.getCaseID());
                    logEventParameterMap.put("admissionCSN", procedureCaseData.getAdmissionCsn());
                    logEventParameterMap.put("surgeryCSN", procedureCaseData.getSurgCsn());
                    logEventParameterMap.put("isProxy", WPUtil.inProxyContext());

                    OrionApi.logEvent(OrionLogEventType.PERIOP, logEventParameterMap, null);
                    launchInstructions();
                } else if (mode == ProcedureDetailsMode.PostProcedure) {
                    HashMap<String, Object> logEventParameterMap = new HashMap<>();
                    logEventParameterMap.put("action", "AfterVisitSummary button clicked");
                    logEventParameterMap.put("caseID", procedureCaseData.getCaseID());
                    logEventParameterMap.put("admissionCSN", procedureCaseData.getAdmissionCsn());
                    logEventParameterMap.put("surgeryCSN", procedureCaseData.getSurgCsn());
                    logEventParameterMap.put("isProxy", WPUtil.inProxyContext());

                    OrionApi.logEvent(OrionLogEventType.PERIOP, logEventParameterMap, null);
                    showAfterVisitSummary();
                }
            }
        });

        // The appointment button opens the admission appointment. setupPreProcedureLayout may hide
        // it again if that appointment fails to load.
        appt_button_layout = findViewById(R.id.appt_button_layout);
        if (mode == ProcedureDetailsMode.PreProcedure) {
            ((TextView) findViewById(R.id.button_icon)).setText(String.valueOf('o'));
            appt_button_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> logEventParameterMap = new HashMap<>();
                    logEventParameterMap.put("action", "Appointment Details button clicked");
                    logEventParameterMap.put("caseID", procedureCaseData.getCaseID());
                    logEventParameterMap.put("admissionCSN", procedureCaseData.getAdmissionCsn());
                    logEventParameterMap.put("surgeryCSN", procedureCaseData.getSurgCsn());
                    logEventParameterMap.put("isProxy", WPUtil.inProxyContext());

                    OrionApi.logEvent(OrionLogEventType.PERIOP, logEventParameterMap, null);
                    launchAppointmentDetails(procedureCaseData.getAdmissionCsn());
                }
            });
        } else {
            appt_button_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches build two segments that share the resources label. Only the first label
     * differs, reading tasks or tracker. savedSelection restores the segment that was selected
     * before a recreation.
     */
    private void setupSegmentedControl() {
        segmentedControl = findViewById(R.id.segmented_control);

        if (mode == ProcedureDetailsMode.PreProcedure || mode == ProcedureDetailsMode.PostProcedure) {
            ArrayList<String> segments = new ArrayList<>(Arrays.asList(getString(R.string.periop_procedure_tasks_title), getString(R.string.periop_procedure_resource_title)));
            segmentedControl.initializeSegmentedControl(segments, R.color.shcRed, savedSelection, this);
        } else if (mode == ProcedureDetailsMode.InProgress) {
            ArrayList<String> segments = new ArrayList<>(Arrays.asList(getString(R.string.periop_procedure_tracker_title), getString(R.string.periop_procedure_resource_title)));
            segmentedControl.initializeSegmentedControl(segments, R.color.shcRed, savedSelection, this);
        }
    }

    /**
     * Runs the pre-procedure load chain under a loading dialog. The chain is the admission
     * appointment, then the surgery appointment, then the linked appointments when the case lists
     * any, then education encounters and finally documents. Each failure branch cuts the chain
     * short but still reaches populatePreProcedureLayout.
     */
    private void setupPreProcedureLayout() {
        // The instruction text is collected synchronously from the case data before any network
        // call, so it is ready when the instructions button is tapped.
        retrieveProcedureInstructions();
        // The dialog is dismissed either where the chain ends early or in the encounter callbacks.
        showLoadingDialog();
        // The admission appointment supplies the e-check-in status and the CSN used for documents.
        AppointmentService.loadFutureAppointmentDetails(procedureCaseData.getAdmissionCsn(), false, new OrganizationInfo(),
                new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
            @Override
            public void onFutureAppointmentDetailsLoaded(String xmlReply) {
                try {
                    procedureAppointmentByAdmissionCSN = new Appointment();
                    procedureAppointmentByAdmissionCSN.parse(WPXML.getParser(xmlReply),"Appointment");

                    // Check if csn is properly parsed
                    if (TextUtils.isEmpty(procedureAppointmentByAdmissionCSN.getCSN())) {
                        // An empty parsed CSN hides the appointment button, but the Appointment
                        // object stays non-null, so the chain continues as if it had loaded.
                        appt_button_layout.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    // On a parse error the appointment is dropped and the button hidden. The
                    // surgery appointment is still requested below.
                    procedureAppointmentByAdmissionCSN = null;
                    appt_button_layout.setVisibility(View.GONE);
                }

                // The surgery appointment is loaded second, whatever became of the admission
                // appointment. It supplies the questionnaires for the QNR task.
                AppointmentService.loadFutureAppointmentDetails(procedureCaseData.getSurgCsn(), false, new OrganizationInfo(), new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                    @Override
                    public void onFutureAppointmentDetailsLoaded(String xmlReply) {
                        try {
                            procedureAppointmentBySurgeryCSN = new Appointment();
                            procedureAppointmentBySurgeryCSN.parse(WPXML.getParser(xmlReply), "Appointment");
                            // The shouldShowQNRTask field records the questionnaire check here.
                            // populatePreProcedureLayout makes the same check itself from
                            // procedureAppointmentBySurgeryCSN.
                            shouldShowQNRTask = shouldShowQuestionnaireTask(); // Called to set shouldShowQnRTask boolean
                        } catch (Exception ex) {
                            procedureAppointmentBySurgeryCSN = null;
                            shouldShowQNRTask = false;
                        }

                        // We should fetch the future appointments list here
                        if (procedureAppointmentByAdmissionCSN != null) {
                            // The future appointment list is fetched only when the case names at
                            // least one pre- or post-procedure CSN. In both cases the chain goes
                            // on to the education encounters.
                            if ((procedureCaseData.getPreProcedureCsnList() != null && procedureCaseData.getPreProcedureCsnList().length > 0) || (procedureCaseData.getPostProcedureCsnList() != null && procedureCaseData.getPostProcedureCsnList().length > 0)) {
                                AppointmentService.loadFutureAppointments(new AppointmentService.OnFutureAppointmentsLoadListener() {
                                    @Override
                                    public void onFutureAppointmentsNotLoaded(WPCallInformation callInformation) {
                                        // A failed list load still continues to education, just
                                        // without any linked appointments.
                                        PatientEducationOrionMgr.getInstance().getAllEncountersAndTitlesFromOrion(ProcedureDetailsActivity.this);
                                    }

                                    @Override
                                    public void onFutureAppointmentsLoaded(AppointmentListResult appointmentListResult) {
                                        // Only a non-empty list is matched against the case's CSN
                                        // lists. Both the pre- and post-procedure lists are used
                                        // here.
                                        if (appointmentListResult.getAppointments() != null && appointmentListResult.getAppointments().size() > 0) {
                                            populateAllLinkedAppointments(appointmentListResult.getAppointments(), false);
                                        }
                                        PatientEducationOrionMgr.getInstance().getAllEncountersAndTitlesFromOrion(ProcedureDetailsActivity.this);
                                    }
                                });
                            } else {
                                PatientEducationOrionMgr.getInstance().getAllEncountersAndTitlesFromOrion(ProcedureDetailsActivity.this);
                            }
                        } else {
                            // Without an admission appointment, the education and documents stages
                            // are skipped and the tasks are built from whatever loaded.
                            dismissDialog();
                            populatePreProcedureLayout();
                        }
                    }

                    // A failed surgery-appointment load still continues to education, whether or
                    // not the admission appointment loaded.
                    @Override
                    public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInformation) {
                        procedureAppointmentBySurgeryCSN = null;
                        PatientEducationOrionMgr.getInstance().getAllEncountersAndTitlesFromOrion(ProcedureDetailsActivity.this);
                    }
                });
            }

            // A failed admission load ends the chain at once. The surgery appointment is never
            // requested, so no questionnaire task can appear.
            @Override
            public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInformation) {
                dismissDialog();
                appt_button_layout.setVisibility(View.GONE);
                populatePreProcedureLayout();
            }
        });
    }

    // Customized callback to get all linked encounters
    @Override
    public void onGetEncountersResult(boolean areEncountersAvailable) {
        // Ends the loading dialog that setupPreProcedureLayout or updatePreProcedureTasks started,
        // then filters the manager's titles down to the surgery encounter.
        dismissDialog();

        if (areEncountersAvailable) {
            ArrayList<PatientEducationEncounterTitle> educationEncounterTitles = PatientEducationOrionMgr.getInstance().getAllTitles();
            // When the manager returns no titles, surgeryEducationTitles is left as it was.
            if (educationEncounterTitles.isEmpty()) {
                shouldShowEducationTask = false;
            } else {
                // The list is cleared before refilling, so repeated refreshes do not add duplicate
                // titles.
                if (!surgeryEducationTitles.isEmpty()) {
                    surgeryEducationTitles.clear();
                }
                // A title is kept only when its encounter number equals the surgery CSN and the
                // title is not read-only. For example, titles for the surgery CSN and for another
                // CSN leave only the first.
                for (PatientEducationEncounterTitle educationEncounter : educationEncounterTitles) {
                    if (educationEncounter.getEncounterInfo().getEncounterNumber().equals(procedureCaseData.getSurgCsn()) &&
                            !educationEncounter.getEncounterTitle().isReadOnly()) {
                        surgeryEducationTitles.add(educationEncounter);
                    }
                }
            }
        } else {
            shouldShowEducationTask = false;
        }
        // On the first pass the chain goes on to documents. On a task refresh the tasks are
        // rebuilt at once with the mDocuments already held.
        if (!tasksUpdateOnly) {
            getProcedureDocuments();
        } else {
            populatePreProcedureLayout();
        }
    }

    /**
     * Unlike onGetEncountersResult, this callback rebuilds nothing when tasksUpdateOnly is set, so
     * the current task rows stay on screen. On the first pass it continues to documents.
     */
    @Override
    public void onGetEncountersNoData() {
        dismissDialog();

        shouldShowEducationTask = false;
        if (!tasksUpdateOnly) {
            getProcedureDocuments();
        }
    }

    private void getProcedureDocuments() {
        // Without procedureAppointmentByAdmissionCSN the layout is built straight away. Every outcome, including
        // connection and JSON errors, ends in populatePreProcedureLayout. On an error mDocuments
        // keeps its previous value.
        if (procedureAppointmentByAdmissionCSN == null) {
            populatePreProcedureLayout();
            return;
        }
        // Requests documents for the current user's relationship id and the admission
        // appointment's CSN. The booleans are passed as they stand.
        OrionApi.getDocuments(SHCMiscUtilities.getCurrentUserRelationshipId(), procedureAppointmentByAdmissionCSN.getCSN(), false, true, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if (orionAPIResult.getConnectionError() == null) {
                    try {
                        // The documents are read from the "response" object of the reply, and the
                        // parsed array replaces mDocuments.
                        JSONObject jsonResponse = orionAPIResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                        OrionESignatureDocuments orionESignatureDocuments = new OrionESignatureDocuments();
                        orionESignatureDocuments.setJSONObject(jsonResponse);
                        mDocuments = orionESignatureDocuments.getDocuments();
                        populatePreProcedureLayout();
                    } catch (JSONException e) {
                        populatePreProcedureLayout();
                    }
                } else {
                    populatePreProcedureLayout();
                }
            }
        });
    }

    /**
     * Appends to procedureInstructions rather than replacing it, so it is meant to run once per
     * activity instance, from setupPreProcedureLayout.
     */
    private void retrieveProcedureInstructions() {
        // Each non-empty instruction is appended to the previous ones. With three procedures
        // where the second and third have text, the second's and third's text, each followed by
        // a newline, are kept.
        for (OrionProcedureNameProvider mProcedure : procedureCaseData.getProceduresList()) {
            String instructions = mProcedure.getProcedureInstruction();

            // Null and empty instructions are both skipped, so they add no blank lines.
            if (instructions != null) {
                if (!instructions.isEmpty()) {
                    procedureInstructions += instructions  + "\n";
                }
            }
        }
    }

    private void populateAllLinkedAppointments(ArrayList<Appointment> allAppointments, boolean wasCalledFromPostProcedure) {
        // A null CSN list from the case becomes an empty list, so the matching loops below need no
        // null checks.
        ArrayList<String> preProcedureList = procedureCaseData.getPreProcedureCsnList() != null ? new ArrayList<>(Arrays.asList(procedureCaseData.getPreProcedureCsnList())) : new ArrayList<>();
        ArrayList<String> postProcedureList = procedureCaseData.getPostProcedureCsnList() != null ? new ArrayList<>(Arrays.asList(procedureCaseData.getPostProcedureCsnList())) : new ArrayList<>();

        // The post-procedure layout passes true to skip the pre-procedure CSNs, so only follow-up
        // appointments are linked there.
        if (!wasCalledFromPostProcedure) {
            // Add Pre-Procedure list appointments
            if (!preProcedureList.isEmpty()) {
                // Matches are appended in the order of allAppointments, not the order of the CSN
                // list. For pre list [C1] and appointments [C3, C1], only C1 is added. The break
                // stops matching one appointment against further CSNs.
                for (Appointment mAppointment : allAppointments) {
                    for (String preProcedureCSN : preProcedureList) {
                        if (preProcedureCSN.equals(mAppointment.getCSN())) {
                            linkedAppointments.add(mAppointment);
                            break;
                        }
                    }
                }
            }
        }

        // Add Post-Procedure list appointments
        if (!postProcedureList.isEmpty()) {
            // Runs after the pre-procedure pass. An appointment whose CSN is in both lists is
            // appended once by each pass. Nothing is cleared first, so any earlier entries stay.
            for (Appointment mAppointment : allAppointments) {
                for (String postProcedureCSN : postProcedureList) {
                    if (postProcedureCSN.equals(mAppointment.getCSN())) {
                        linkedAppointments.add(mAppointment);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs from onResume to reload only what the last opened task could have changed. It scans the
     * current to-do rows, then runs at most one reload, in priority order: education, documents,
     * questionnaires, check-in. Completed rows are not scanned.
     */
    private void updatePreProcedureTasks() {
        boolean checkInTaskExists = false;
        boolean qnrTaskExists = false;
        boolean educationTaskExists = false;
        boolean documentTaskExists = false;

        // Check if an existing ToDo task is ...
        if (!todoTaskItems.isEmpty()) {
            // Only to-do rows count. A task already in the completed list never triggers a reload
            // here.
            for (ProcedureDetailTaskInfoItem task : todoTaskItems) {
                if (task.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.ECHECK_IN) {
                    checkInTaskExists = true;
                }
                if (task.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.QNRS) {
                    qnrTaskExists = true;
                }
                if (task.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.PATIENT_EDUCATION) {
                    // The education flag is consumed during the scan, so returning from education
                    // reloads once. Later resumes fall through to the other checks.
                    if (educationTaskClicked) {
                        educationTaskClicked = false;
                        educationTaskExists = true;
                    }
                }
                if (task.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.DOCUMENTS) {
                    documentTaskExists = true;
                }
            }
        }

        // ... and call relevant endpoint to update the data
        if (educationTaskExists) {
            // Each reload sets tasksUpdateOnly so the rebuild clears the old task rows and skips
            // re-adding the resources. The return makes sure that only one reload runs per resume.
            tasksUpdateOnly = true;
            showLoadingDialog();
            PatientEducationOrionMgr.getInstance().getAllEncountersAndTitlesFromOrion(ProcedureDetailsActivity.this);

            return;
        }
        // The documents reload needs both a documents to-do row and a click on it, and it shows no
        // loading dialog.
        if (documentTaskExists && documentsTaskClicked) {
            documentsTaskClicked = false;
            tasksUpdateOnly = true;
            getProcedureDocuments();
            return;
        }
        // The questionnaire reload reloads only the surgery appointment and then rebuilds the
        // tasks directly.
        if (qnrTaskExists && qnrTaskClicked) {
            tasksUpdateOnly = true;
            qnrTaskClicked = false;
            showLoadingDialog();
            AppointmentService.loadFutureAppointmentDetails(procedureCaseData.getSurgCsn(), false, new OrganizationInfo(), new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                @Override
                public void onFutureAppointmentDetailsLoaded(String xmlReply) {
                    dismissDialog();
                    try {
                        procedureAppointmentBySurgeryCSN = new Appointment();
                        procedureAppointmentBySurgeryCSN.parse(WPXML.getParser(xmlReply), "Appointment");
                        // If parsing fails, the appointment is set to null, so the rebuilt list
                        // has no questionnaire task at all.
                        shouldShowQNRTask = shouldShowQuestionnaireTask(); // Called to set shouldShowQnRTask boolean
                    } catch (Exception ex) {
                        procedureAppointmentBySurgeryCSN = null;
                    }
                    populatePreProcedureLayout();
                }

                @Override
                public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInformation) {
                    dismissDialog();
                    shouldShowQNRTask = false;
                    populatePreProcedureLayout();
                }
            });

            return;
        }
        // This branch needs no click flag. While an e-check-in to-do row exists, every resume that
        // reaches it reloads both appointments.
        if (checkInTaskExists) {
            tasksUpdateOnly = true;
            showLoadingDialog();
            AppointmentService.loadFutureAppointmentDetails(procedureCaseData.getAdmissionCsn(), false, new OrganizationInfo(),
                    new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                        @Override
                        public void onFutureAppointmentDetailsLoaded(String xmlReply) {
                            try {
                                procedureAppointmentByAdmissionCSN = new Appointment();
                                procedureAppointmentByAdmissionCSN.parse(WPXML.getParser(xmlReply),"Appointment");

                                // The surgery reload is nested in the same try block, so an
                                // admission parse failure skips it and keeps the previous surgery
                                // appointment.
                                AppointmentService.loadFutureAppointmentDetails(procedureCaseData.getSurgCsn(), false, new OrganizationInfo(), new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                                    @Override
                                    public void onFutureAppointmentDetailsLoaded(String xmlReply) {
                                        dismissDialog();

                                        try {
                                            procedureAppointmentBySurgeryCSN = new Appointment();
                                            procedureAppointmentBySurgeryCSN.parse(WPXML.getParser(xmlReply), "Appointment");
                                            shouldShowQNRTask = shouldShowQuestionnaireTask(); // Called to set shouldShowQnRTask boolean
                                        } catch (Exception ex) {
                                            procedureAppointmentBySurgeryCSN = null;
                                        }
                                        // Documents are re-requested only when an earlier request
                                        // returned some. Otherwise the tasks are rebuilt at once.
                                        // The same rule follows each failure below.
                                        if (mDocuments != null && mDocuments.length > 0) {
                                            getProcedureDocuments();
                                        } else {
                                            populatePreProcedureLayout();
                                        }
                                    }

                                    @Override
                                    public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInformation) {
                                        dismissDialog();
                                        shouldShowQNRTask = false;
                                        if (mDocuments != null && mDocuments.length > 0) {
                                            getProcedureDocuments();
                                        } else {
                                            populatePreProcedureLayout();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                dismissDialog();
                                procedureAppointmentByAdmissionCSN = null;
                                shouldShowQNRTask = false;
                                if (mDocuments != null && mDocuments.length > 0) {
                                    getProcedureDocuments();
                                } else {
                                    populatePreProcedureLayout();
                                }
                            }
                        }

                        @Override
                        public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInformation) {
                            dismissDialog();
                            shouldShowQNRTask = false;
                            if (mDocuments != null && mDocuments.length > 0) {
                                getProcedureDocuments();
                            } else {
                                populatePreProcedureLayout();
                            }
                        }
                    });
        }
    }

    /**
     * Removes the first linked appointment whose DAT equals the first DAT in the list, then
     * rebuilds the tasks only if something was removed.
     */
    private void removeCanceledLinkedAppointments(ArrayList<String> cancelledAppointmentsDATList) {
        boolean appointmentWasRemoved = false;
        // The caller passes only non-empty lists, so reading index 0 does not go past the end.
        String cancelledDAT = cancelledAppointmentsDATList.get(0);

        for (Appointment appt : linkedAppointments) {
            if (appt.getDat().equals(cancelledDAT)) {
                // The loop breaks right after the removal. Continuing an enhanced for over an
                // ArrayList after remove would throw ConcurrentModificationException.
                linkedAppointments.remove(appt);
                appointmentWasRemoved = true;
                break;
            }
        }

        if (appointmentWasRemoved) {
            tasksUpdateOnly = true;
            populatePreProcedureLayout();
        }
    }

    /**
     * Drops the first linked appointment with the old CSN without rebuilding.
     * fetchNewLinkedAppointmentAndRefresh, called right after it, does the rebuild.
     */
    private void removeRescheduledLinkedAppointment(String oldCsn) {
        for (Appointment appt : linkedAppointments) {
            if (appt.getCSN().equals(oldCsn)) {
                // As with cancellations, the break right after the removal ends iteration before
                // the list is read again.
                linkedAppointments.remove(appt);
                break;
            }
        }
    }

    /**
     * Loads the whole future appointment list to find the rescheduled appointment by its new CSN.
     * Both outcomes rebuild the tasks in update mode, and on failure the tasks are rebuilt without
     * the new appointment.
     */
    private void fetchNewLinkedAppointmentAndRefresh(String newCsn) {
        // We should fetch the appointments list here
        AppointmentService.loadFutureAppointments(new AppointmentService.OnFutureAppointmentsLoadListener() {
            @Override
            public void onFutureAppointmentsNotLoaded(WPCallInformation callInformation) {
                tasksUpdateOnly = true;
                ProcedureDetailsActivity.this.populatePreProcedureLayout();
            }

            @Override
            public void onFutureAppointmentsLoaded(AppointmentListResult appointmentListResult) {
                // Only the first appointment with a matching CSN is added.
                if (appointmentListResult.getAppointments() != null && appointmentListResult.getAppointments().size() > 0) {
                    for (Appointment mAppointment : appointmentListResult.getAppointments()) {
                        if (mAppointment.getCSN().equals(newCsn)) {
                            linkedAppointments.add(mAppointment);
                            break;
                        }
                    }
                }
                tasksUpdateOnly = true;
                ProcedureDetailsActivity.this.populatePreProcedureLayout();
            }
        });
    }

    /**
     * True when the surgery appointment carries at least one questionnaire or history
     * questionnaire. It is false when that appointment is null.
     */
    private boolean shouldShowQuestionnaireTask() {
        if (procedureAppointmentBySurgeryCSN != null) {
            List<Questionnaire> questionnaires = procedureAppointmentBySurgeryCSN.getQuestionnaires();
            List<HistoryQuestionnaire> zephyrList = procedureAppointmentBySurgeryCSN.getHistoryQuests();

            return !questionnaires.isEmpty() || !zephyrList.isEmpty();
        }
        return false;
    }

    /**
     * Turns the loaded fields into rows, appending to-do and completed items in a fixed order:
     * e-check-in, questionnaires, education, linked appointments, then documents. The rows are
     * then rendered, and resources are added on the first build only.
     */
    private void populatePreProcedureLayout() {
        this.todoTaskItems = new ArrayList<>();
        this.completedTaskItems = new ArrayList<>();

        // On the first build the containers are still empty. Update builds remove the old rows
        // first.
        if (tasksUpdateOnly) {
            if (todoTasksContainer.getChildCount() > 0) {
                todoTasksContainer.removeAllViews();
            }
        }
        if (tasksUpdateOnly) {
            if (completedTasksContainer.getChildCount() > 0) {
                completedTasksContainer.removeAllViews();
            }
        }

        // E-Check-in task - Check eCheckin status
        if (procedureAppointmentByAdmissionCSN != null) {
            // The e-check-in task is completed for Completed and a to-do for NotStarted or
            // InProgress. Any other status adds no check-in row.
            if (procedureAppointmentByAdmissionCSN.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                completedTaskItems.add(new ProcedureDetailTaskInfoItem(R.drawable.proc_completed,
                        getString(R.string.periop_procedure_echeckin_task_title),
                        getString(R.string.periop_procedure_task_status_completed),
                        ProcedureDetailTaskInfoItem.TaskType.ECHECK_IN, ProcedureDetailTaskInfoItem.TaskStatus.COMPLETED));
            } else {
                if (procedureAppointmentByAdmissionCSN.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted
                        || procedureAppointmentByAdmissionCSN.getECheckInStatus() == Appointment.ECheckInStatus.InProgress) {
                    todoTaskItems.add(new ProcedureDetailTaskInfoItem(R.drawable.proc_appt_details,
                            getString(R.string.periop_procedure_echeckin_task_title),
                            getString(R.string.periop_procedure_task_date_complete_by, procedureCaseData.getDate()),
                            ProcedureDetailTaskInfoItem.TaskType.ECHECK_IN, ProcedureDetailTaskInfoItem.TaskStatus.TO_DO));
                }
            }
        }

        // Questions and Zephyr to check
        if (shouldShowQuestionnaireTask()) {
            // Reached only when shouldShowQuestionnaireTask is true, so the surgery appointment is
            // non-null here.
            List<Questionnaire> questionnaires = procedureAppointmentBySurgeryCSN.getQuestionnaires();
            List<HistoryQuestionnaire> zephyrList = procedureAppointmentBySurgeryCSN.getHistoryQuests();
            boolean qnrFilled = true;
            boolean zephyrFilled = true;

            for (Questionnaire mQuestionnaire : questionnaires) {
                if (!mQuestionnaire.isBeenFilled()) {
                    qnrFilled = false;
                    break;
                }
            }
            // History questionnaires are checked once all questionnaires, if any, are filled
            if (qnrFilled && !zephyrList.isEmpty()) {
                for (HistoryQuestionnaire zephyrQuest : zephyrList) {
                    if (!zephyrQuest.isFilled()) {
                        zephyrFilled = false;
                        break;
                    }
                }
            }

            // For example, three filled questionnaires plus one unfilled history questionnaire
            // give a to-do, and so does one unfilled history questionnaire with no questionnaires.
            if (qnrFilled && zephyrFilled) { // QNRS
                completedTaskItems.add(new ProcedureDetailTaskInfoItem(R.drawable.proc_completed,
                        getString(R.string.periop_procedure_qnr_task_title),
                        getString(R.string.periop_procedure_task_status_completed),
                        ProcedureDetailTaskInfoItem.TaskType.QNRS, ProcedureDetailTaskInfoItem.TaskStatus.COMPLETED));
            } else {
                todoTaskItems.add(new ProcedureDetailTaskInfoItem(R.drawable.proc_qnrs,
                        getString(R.string.periop_procedure_qnr_task_title),
                        getString(R.string.periop_procedure_task_date_complete_by, procedureCaseData.getDate()),
                        ProcedureDetailTaskInfoItem.TaskType.QNRS, ProcedureDetailTaskInfoItem.TaskStatus.TO_DO));
            }
        }

        // Education to check
        if (!surgeryEducationTitles.isEmpty()) {
            // One education row stands for all of the surgery's titles.
            boolean readyTaskExists = false;

            for (PatientEducationEncounterTitle educationTitle : surgeryEducationTitles) {
                // Any title whose status is not COMPLETE makes the row a to-do. For example, one
                // COMPLETE title and one still open give a to-do, while two COMPLETE titles give a
                // completed row.
                if (educationTitle.getEncounterTitle().getStatus() != PatientEducationEnums.PatientEducationStatus.COMPLETE) {
                    readyTaskExists = true;
                    break;
                }
            }
            if (readyTaskExists) {
                todoTaskItems.add(new ProcedureDetailTaskInfoItem(R.drawable.proc_education,
                        getString(R.string.periop_procedure_education_task_title),
                        getString(R.string.periop_procedure_task_date_complete_by, procedureCaseData.getDate()),
                        ProcedureDetailTaskInfoItem.TaskType.PATIENT_EDUCATION, ProcedureDetailTaskInfoItem.TaskStatus.TO_DO));
            } else {
                // Completed education and document rows pass -1 as their icon id, while to-do rows
                // name a drawable.
                completedTaskItems.add(new ProcedureDetailTaskInfoItem(-1,
                        getString(R.string.periop_procedure_education_task_title),
                        getString(R.string.periop_procedure_task_status_completed),
                        ProcedureDetailTaskInfoItem.TaskType.PATIENT_EDUCATION, ProcedureDetailTaskInfoItem.TaskStatus.COMPLETED));
            }
        }

        // Linked appointments to add
        if (!linkedAppointments.isEmpty()) {
            // Sorting in place also reorders linkedAppointments, and the order persists for later
            // rebuilds and removals.
            if (linkedAppointments.size() > 1) {
                sortLinkedAppointmentsByScheduledDate();
            }

            for (Appointment mAppointment : linkedAppointments) {
                // Each date is formatted in the appointment's own time zone with the short DATE
                // format. The post-procedure layout uses the full-year format.
                String date = WPDate.DateToString(this, mAppointment.getDate(), WPDate.DateFormatType.DATE, mAppointment.getTimeZone());
                ProcedureDetailTaskInfoItem taskInfoItem = new ProcedureDetailTaskInfoItem(R.drawable.proc_appt_details,
                        getString(R.string.periop_procedure_linked_appt_task_title, mAppointment.getVisitTypeName()),
                        getString(R.string.periop_procedure_task_date_scheduled_for, date),
                        ProcedureDetailTaskInfoItem.TaskType.LINKED_APPOINTMENT, ProcedureDetailTaskInfoItem.TaskStatus.TO_DO);
                // The row keeps the Appointment so the click handler can open details for that
                // exact CSN.
                taskInfoItem.setLinkedObject(mAppointment);

                todoTaskItems.add(taskInfoItem);
            }
        }

        // Preop Documents to check
        if (mDocuments != null && mDocuments.length > 0) {
            // One row stands for all documents. It is a to-do while any document is unsigned and
            // completed when every one is signed.
            boolean signaturesNeeded = false;

            for (OrionESignatureDocument document : mDocuments) {
                if (!document.isSigned()) {
                    signaturesNeeded = true;
                    break;
                }
            }

            if (signaturesNeeded) {
                todoTaskItems.add(new ProcedureDetailTaskInfoItem(R.drawable.icn_proc_docs,
                        getString(R.string.periop_procedure_documents_task_title),
                        getString(R.string.periop_procedure_task_date_complete_by, procedureCaseData.getDate()),
                        ProcedureDetailTaskInfoItem.TaskType.DOCUMENTS, ProcedureDetailTaskInfoItem.TaskStatus.TO_DO));
            } else {
                completedTaskItems.add(new ProcedureDetailTaskInfoItem(-1,
                        getString(R.string.periop_procedure_documents_task_title),
                        getString(R.string.periop_procedure_task_status_completed),
                        ProcedureDetailTaskInfoItem.TaskType.DOCUMENTS, ProcedureDetailTaskInfoItem.TaskStatus.COMPLETED));
            }
        }

        // Populate lists
        populateTasks();
        // Resources are added only on the first build, because populateHelpfulResources appends to
        // resourcesContainer without clearing it.
        if (!tasksUpdateOnly) {
            populateHelpfulResources(getHelpfulResourcesMap());
        }

        // populateTasks has just made the to-do container visible. When the resources segment is
        // selected, this block hides the task containers again.
        if (savedSelection == 0) {
            if (todoTasksExist) {
                todoTasksContainer.setVisibility(View.VISIBLE);
            }
            if (completedtasksExist) {
                completedTasksContainer.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.helpful_resources_layout).setVisibility(View.GONE);
        } else {
            todoTasksContainer.setVisibility(View.GONE);
            completedTasksContainer.setVisibility(View.GONE);
            findViewById(R.id.tasks_completed_title).setVisibility(View.GONE);
            findViewById(R.id.helpful_resources_layout).setVisibility(View.VISIBLE);
        }
    }

    private void populateTasks() {
        // Clearing here means each call shows only the current to-do rows, even on a first build.
        if (todoTasksContainer.getChildCount() > 0) {
            todoTasksContainer.removeAllViews();
        }

        // Writing To do tasks, if any
        if (!todoTaskItems.isEmpty()) {
            // The counter finds the last row, whose divider is hidden. With three tasks, the row
            // at index 2 has no divider.
            int i = 0;
            for (ProcedureDetailTaskInfoItem task : todoTaskItems) {
                ProcedureTaskResourceView taskView = new ProcedureTaskResourceView(this);
                taskView.setupLayoutForToDoTaskOrInfo(task);
                if (i == todoTaskItems.size() - 1) {
                    taskView.hideDivider();
                }
                i++;

                // The handler reads the task from the clicked view rather than from the loop
                // variable, so the same code serves every row.
                taskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each opening task sets the matching *Clicked flag, or for check-in
                        // relies on the row's presence, so that onResume reloads the right data
                        // afterwards.
                        ProcedureDetailTaskInfoItem taskInfoClicked = ((ProcedureTaskResourceView) v).getTaskInfoItem();
                        HashMap<String, Object> logEventParameterMap = new HashMap<>();
                        switch (taskInfoClicked.getTaskType()) {
                            case ECHECK_IN:
                                logEventParameterMap.put("action", "ECheck-in task clicked");
                                logEventParameterMap.put("caseID", procedureCaseData.getCaseID());
                                logEventParameterMap.put("admissionCSN", procedureCaseData.getAdmissionCsn());
                                logEventParameterMap.put("surgeryCSN", procedureCaseData.getSurgCsn());
                                logEventParameterMap.put("isProxy", WPUtil.inProxyContext());

                                OrionApi.logEvent(OrionLogEventType.PERIOP, logEventParameterMap, null);
                                launchAppointmentDetails(procedureCaseData.getAdmissionCsn());
                                break;
                            case QNRS:
                                // The flag is set before the null check on the intent, so the next
                                // onResume reloads the surgery appointment even if no screen was
                                // opened.
                                qnrTaskClicked = true;
                                Intent qnrIntent = WebAppointmentQuestionnairesActivity.makeAppointmentQuestionnairesIntent(ProcedureDetailsActivity.this, procedureCaseData.getSurgCsn());
                                if (qnrIntent != null) {
                                    logEventParameterMap.put("action", "Questionnaire task clicked");
                                    logEventParameterMap.put("caseID", procedureCaseData.getCaseID());
                                    logEventParameterMap.put("admissionCSN", procedureCaseData.getAdmissionCsn());
                                    logEventParameterMap.put("surgeryCSN", procedureCaseData.getSurgCsn());
                                    logEventParameterMap.put("isProxy", WPUtil.inProxyContext());

                                    OrionApi.logEvent(OrionLogEventType.PERIOP, logEventParameterMap, null);
                                    startActivity(qnrIntent);
                                }
                                break;
                            case PATIENT_EDUCATION:
                                educationTaskClicked = true;
                                launchProcedureEducation();
                                break;
                            case DOCUMENTS:
                                // Marks the documents task so onResume re-requests the documents.
                                documentsTaskClicked = true;
                                launchDocuments();
                                break;
                            case LINKED_APPOINTMENT:
                                // The linked object is the Appointment stored by setLinkedObject
                                // when the row was built.
                                Appointment linkedAppointmentClicked = (Appointment) taskInfoClicked.getTaskLinkedObject();
                                if (linkedAppointmentClicked != null) {
                                    logEventParameterMap.put("action", "Linked Appointment task clicked");
                                    logEventParameterMap.put("caseID", procedureCaseData.getCaseID());
                                    logEventParameterMap.put("admissionCSN", procedureCaseData.getAdmissionCsn());
                                    logEventParameterMap.put("surgeryCSN", procedureCaseData.getSurgCsn());
                                    logEventParameterMap.put("isProxy", WPUtil.inProxyContext());

                                    OrionApi.logEvent(OrionLogEventType.PERIOP, logEventParameterMap, null);
                                    launchAppointmentDetails(linkedAppointmentClicked.getCSN());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                todoTasksContainer.addView(taskView);
            }
            // Both branches mark to-do content as existing, so onSegmentSelectionChanged shows the
            // container when the tasks segment is picked.
            todoTasksContainer.setVisibility(View.VISIBLE);
            todoTasksExist = true;
        } else {
            // With no to-do items, a single placeholder row, built from a null task, is shown.
            ProcedureTaskResourceView taskView = new ProcedureTaskResourceView(this);
            taskView.setupLayoutForToDoTaskOrInfo(null);
            todoTasksContainer.addView(taskView);
            // The icon is looked up inside the container, so it comes from the placeholder row
            // just added.
            todoTasksContainer.setVisibility(View.VISIBLE);
            ((TextView) todoTasksContainer.findViewById(R.id.completed_icon)).setText(String.valueOf('\u00ab'));
            todoTasksExist = true;
        }

        // Writing completed tasks, if any
        if (!completedTaskItems.isEmpty()) {
            // The completed container is cleared only when there are new completed rows. When
            // there are none, the whole container and its title are hidden instead.
            if (completedTasksContainer.getChildCount() > 0) {
                completedTasksContainer.removeAllViews();
            }
            // Once set, completedtasksExist stays true for later rebuilds, and
            // onSegmentSelectionChanged relies on it.
            completedtasksExist = true;

            int i = 0;
            for (ProcedureDetailTaskInfoItem task : completedTaskItems) {
                ProcedureTaskResourceView taskView = new ProcedureTaskResourceView(this);
                taskView.setupLayoutForCompletedTask(task);
                if (i == completedTaskItems.size() - 1) {
                    taskView.hideDivider();
                }
                i++;

                // Completed rows open only the education and documents screens. They set no
                // *Clicked flag, so returning from them triggers no reload.
                taskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProcedureDetailTaskInfoItem taskInfoClicked = ((ProcedureTaskResourceView) v).getTaskInfoItem();
                        switch (taskInfoClicked.getTaskType()) {
                            case PATIENT_EDUCATION:
                                launchProcedureEducation();
                                break;
                            case DOCUMENTS:
                                launchDocuments();
                                break;
                            default:
                                break;
                        }
                    }
                });
                completedTasksContainer.addView(taskView);
            }
            completedTasksContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.tasks_completed_title).setVisibility(View.VISIBLE);
        } else {
            // An empty completed list hides both the container and its title.
            completedTasksContainer.setVisibility(View.GONE);
            findViewById(R.id.tasks_completed_title).setVisibility(View.GONE);
        }
    }

    /**
     * Turns the resources map into rows in its insertion order and appends them to
     * resourcesContainer. The container is not cleared, so each call adds another full set of
     * rows.
     */
    private void populateHelpfulResources(LinkedHashMap<String, ProcedureDetailResourceItem.HelpfulResourceType> resourcesMap) {
        resourceItems = new ArrayList<>();
        for (Map.Entry<String, ProcedureDetailResourceItem.HelpfulResourceType> entry : resourcesMap.entrySet()) {
            resourceItems.add(new ProcedureDetailResourceItem(entry.getKey(), entry.getValue()));
        }

        // As with tasks, the last row's divider is hidden.
        int iteration = 0;
        for (ProcedureDetailResourceItem resource : resourceItems) {
            ProcedureTaskResourceView resourceView = new ProcedureTaskResourceView(this);
            resourceView.setupLayoutForResource(resource);
            if (iteration == resourceItems.size() - 1) {
                resourceView.hideDivider();
            }
            iteration++;

            // The handler reads the resource item from the clicked view. External links open
            // through ACTION_VIEW intents, and in-app content opens in the fragment host
            // activities.
            resourceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProcedureDetailResourceItem resource = ((ProcedureTaskResourceView) v).getResourceItem();
                    switch (resource.getResourceType()) {
                        case SurgeryVideo:
                            launchSurgeryVideo();
                            break;
                        case InterpreterServices:
                            Uri interpreterUri;
                            // The surgery location code "VC" selects the second URL of each pair.
                            // Any other code selects the first.
                            if (procedureCaseData.getSurgeryLocation().getLocation().equals("VC")) {
                                interpreterUri = Uri.parse(interpreterResourceUrlTriValley);
                            } else {
                                interpreterUri = Uri.parse(interpreterResourceUrl);
                            }
                            Intent interpreterIntent = new Intent(Intent.ACTION_VIEW, interpreterUri);
                            startActivity(interpreterIntent);
                            break;
                        case LocationParking:
                            Uri locationParkingUri;
                            if (procedureCaseData.getSurgeryLocation().getLocation().equals("VC")) {
                                locationParkingUri = Uri.parse(locationParkingResourceUrlTriValley);
                            } else {
                                locationParkingUri = Uri.parse(locationParkingResourceUrl);
                            }
                            Intent locationParkingIntent = new Intent(Intent.ACTION_VIEW, locationParkingUri);
                            startActivity(locationParkingIntent);
                            break;
                        case CaregiverResources:
                            launchAEMContent(getString(R.string.periop_procedure_resource_title), caregiverResourceUrl);
                            break;
                        case MedicationsToolkit:
                            launchAEMContent(getString(R.string.periop_procedure_resource_title), medicationResourceUrl);
                            break;
                        case WakingUpAfterSurgery:
                            launchAEMContent(getString(R.string.periop_procedure_resource_title), wakingUpAfterSurgeryResourceUrl);
                            break;
                        case Wayfinding:
                            // The wayfinding host receives the enum's ordinal, while the
                            // share-access host receives the enum constant itself as a
                            // serializable extra.
                            Intent wayfindingIntent = new Intent(ProcedureDetailsActivity.this,  ProcedureMultiFragmentHostActivity.class);
                            wayfindingIntent.putExtra("FragmentType", ProcedureMultiFragmentHostActivity.FragmentsType.WayfindingFragments.ordinal());
                            startActivity(wayfindingIntent);
                            break;
                        case ShareAccess:
                            Intent proxyIntent = new Intent(ProcedureDetailsActivity.this, ProcedureFragmentHostActivity.class);
                            proxyIntent.putExtra("FragmentType", ProcedureFragmentHostActivity.FragmentToHostType.ShareAccessFragment);
                            startActivity(proxyIntent);
                            break;
                        case AboutProcedure:
                            // Takes the text after the first colon of the row title and trims it.
                            // For a title "X: Knee Repair" this gives "Knee Repair", and a name
                            // containing its own colon is cut at that colon.
                            String procedureName = resource.getResourceTitle().split(":")[1].trim();
                            // The procedure name is encoded with Uri.encode and placed in the
                            // search query. The rest of the query string is fixed.
                            String modifiedUrl = "https://www.healthwise.net/exampleclinic/find/search.aspx?mainSearchCriteria.v.cs=2%2E16%2E840%2E1%2E113883%2E6%2E69&mainSearchCriteria.v.c=0093-2267-01&mainSearchCriteria.v.ot0=" + Uri.encode(procedureName) + "&taskcontext.c.cs=HL7-TaskContext&informationRecipient.languageCode.c=en";
                            Uri aboutProcedureUri = Uri.parse(modifiedUrl);
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, aboutProcedureUri);
                            startActivity(webIntent);
                            break;
                        default:
                            break;
                    }
                }
            });

            resourcesContainer.addView(resourceView);
        }
    }

    /**
     * Loads the future appointments only when the case names post-procedure CSNs. Every outcome,
     * including a failed or empty load, ends in populatePostProcedureLayout.
     */
    private void setupPostProcedureLayout() {
        // A null or empty post-procedure list builds the layout with no linked appointments.
        if (procedureCaseData.getPostProcedureCsnList() != null && procedureCaseData.getPostProcedureCsnList().length > 0) {
            AppointmentService.loadFutureAppointments(new AppointmentService.OnFutureAppointmentsLoadListener() {
                @Override
                public void onFutureAppointmentsNotLoaded(WPCallInformation callInformation) {
                    populatePostProcedureLayout();
                }

                @Override
                public void onFutureAppointmentsLoaded(AppointmentListResult appointmentListResult) {
                    if (appointmentListResult.getAppointments() != null && appointmentListResult.getAppointments().size() > 0) {
                        populateAllLinkedAppointments(appointmentListResult.getAppointments(), true);
                        populatePostProcedureLayout();
                    } else {
                        populatePostProcedureLayout();
                    }
                }
            });
        } else {
            populatePostProcedureLayout();
        }
    }

    /**
     * Builds the post-procedure view, where the only tasks are linked follow-up appointments. With
     * no completed items, populateTasks hides the completed container and its title.
     */
    private void populatePostProcedureLayout() {
        this.todoTaskItems = new ArrayList<>();
        this.completedTaskItems = new ArrayList<>();

        // Linked appointments to add
        if (!linkedAppointments.isEmpty()) {
            // Sorting by date happens before the rows are built, as in the pre-procedure layout.
            if (linkedAppointments.size() > 1) {
                sortLinkedAppointmentsByScheduledDate();
            }

            for (Appointment mAppointment : linkedAppointments) {
                // Dates here use the full-year format, in each appointment's own time zone.
                String date = WPDate.DateToString(this, mAppointment.getDate(), WPDate.DateFormatType.DATE_FULL_YEAR, mAppointment.getTimeZone());
                ProcedureDetailTaskInfoItem taskInfoItem = new ProcedureDetailTaskInfoItem(R.drawable.proc_appt_details,
                        getString(R.string.periop_procedure_linked_appt_task_title, mAppointment.getVisitTypeName()),
                        getString(R.string.periop_procedure_task_date_scheduled_for, date),
                        ProcedureDetailTaskInfoItem.TaskType.LINKED_APPOINTMENT, ProcedureDetailTaskInfoItem.TaskStatus.TO_DO);
                taskInfoItem.setLinkedObject(mAppointment);
                todoTaskItems.add(taskInfoItem);
            }
        }

        // Populate lists
        populateTasks();
        // Resources are added on each call. This method runs once from the load in
        // setupPostProcedureLayout, so one set is added.
        populateHelpfulResources(getHelpfulResourcesMap());
        // On the tasks segment, the to-do container is shown even when it holds only the
        // placeholder row.
        if (savedSelection == 0) {
            todoTasksContainer.setVisibility(View.VISIBLE);
            if (completedtasksExist) {
                completedTasksContainer.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.helpful_resources_layout).setVisibility(View.GONE);
        } else {
            todoTasksContainer.setVisibility(View.GONE);
            completedTasksContainer.setVisibility(View.GONE);
            findViewById(R.id.helpful_resources_layout).setVisibility(View.VISIBLE);
        }
    }

    private void setupInProgressProcedureLayout() {
        // The tracker is built only when there is no connection error and the response status
        // equals "OK", ignoring case, with at least one surgery status entry. In any other case,
        // including a JSON error, the tracker stays empty.
        OrionApi.getTodaysSurgeriesStatusData(SHCMiscUtilities.getCurrentUserRelationshipId(), procedureCaseData.getSurgCsn(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                // On a connection error nothing is built, so the tracker and the resources both
                // stay empty in this mode.
                if (orionAPIResult.getConnectionError() == null) {
                    OrionEpicSurgeryStatusResponse surgeryStatusResponse = new OrionEpicSurgeryStatusResponse();
                    try {
                        JSONObject jsonEpicSurgeryStatusResponse = orionAPIResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("epicSurgeryStatusResponse");
                        if (jsonEpicSurgeryStatusResponse != null) {
                            surgeryStatusResponse.setJSONObject(jsonEpicSurgeryStatusResponse);

                            if (surgeryStatusResponse.getStatus().equalsIgnoreCase("OK")) {
                                // Only the first surgery entry is examined, and its first status
                                // entry must exist before the tracker is built.
                                OrionCsnSurgeryData[] surgeries = surgeryStatusResponse.getSurgeriesStatusData();

                                if (surgeries != null && surgeries.length > 0 && surgeries[0].getSurgeryStatusData() != null
                                        && surgeries[0].getSurgeryStatusData().length > 0) {
                                    populateInProgressProcedureLayout(surgeries);
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Builds the tracker from the first surgery's first status entry only, and then adds the
     * resources. In the in-progress mode the resources appear only after this method runs.
     */
    private void populateInProgressProcedureLayout(OrionCsnSurgeryData[] surgeries) {
        OrionSurgeryStatusEvent[] events = surgeries[0].getSurgeryStatusData()[0].getSurgeryStatusEvents();
        progressListItems = new ArrayList<>();

        for (OrionSurgeryStatusEvent mEvent : events) {
            // getTimeIn is used as milliseconds since the epoch and formatted as a time in the
            // device's default time zone.
            String eventTime =  WPDate.DateToString(this, new Date(mEvent.getTimeIn()), WPDate.DateFormatType.TIME, TimeZone.getDefault());
            progressListItems.add(new ProcedureDetailTaskInfoItem(R.drawable.proc_progress_tracker, mEvent.getEventName(), "Updated at " + eventTime, ProcedureDetailTaskInfoItem.TaskType.UNKNOWN, ProcedureDetailTaskInfoItem.TaskStatus.UNKNOWN));
        }

        // Reversing the list puts the last event received at the top of the tracker.
        Collections.reverse(progressListItems);

        // The tracker rows go into the to-do container, whose title is hidden because the tracker
        // has no heading of its own.
        findViewById(R.id.tasks_todo_title).setVisibility(View.GONE);
        for (ProcedureDetailTaskInfoItem task : progressListItems) {
            ProcedureTaskResourceView taskView = new ProcedureTaskResourceView(this);
            taskView.setupLayoutForProgressTrackerItem(task);
            todoTasksContainer.addView(taskView);
        }
        // Resources are added here, so in the in-progress mode they appear only after a successful
        // status response.
        populateHelpfulResources(getHelpfulResourcesMap());

        // The visibility follows the saved segment, since this runs after an asynchronous call
        // that may finish after a segment change.
        if (savedSelection == 0) {
            todoTasksContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.helpful_resources_layout).setVisibility(View.GONE);
        } else {
            todoTasksContainer.setVisibility(View.GONE);
            findViewById(R.id.helpful_resources_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the resources list in display order. The keys are the visible titles and the values
     * the resource types the click handler switches on. LinkedHashMap keeps insertion order, so
     * the rows appear in the order of the put calls.
     */
    private LinkedHashMap<String, ProcedureDetailResourceItem.HelpfulResourceType> getHelpfulResourcesMap() {
        LinkedHashMap<String, ProcedureDetailResourceItem.HelpfulResourceType> resourcesMap = new LinkedHashMap<>();

        resourcesMap.put(getString(R.string.periop_procedure_resource_video), ProcedureDetailResourceItem.HelpfulResourceType.SurgeryVideo);
        // Adds one "about" row per procedure name. Equal names share one key, so procedures named
        // A, A and B give two rows, with the second put for A replacing the first in place.
        for (OrionProcedureNameProvider mProcedure : procedureCaseData.getProceduresList()) {
            resourcesMap.put(getString(R.string.periop_procedure_resource_about_info) + " " + mProcedure.getProcedureName(), ProcedureDetailResourceItem.HelpfulResourceType.AboutProcedure);
        }
        // The share-access row is left out when the app runs in a proxy context.
        if (!WPUtil.inProxyContext()) {
            resourcesMap.put(getString(R.string.periop_procedure_resource_share_access), ProcedureDetailResourceItem.HelpfulResourceType.ShareAccess);
        }
        resourcesMap.put(getString(R.string.periop_procedure_resource_medications), ProcedureDetailResourceItem.HelpfulResourceType.MedicationsToolkit);
        resourcesMap.put(getString(R.string.periop_procedure_resource_wakingup_after_surgery), ProcedureDetailResourceItem.HelpfulResourceType.WakingUpAfterSurgery);
        resourcesMap.put(getString(R.string.periop_procedure_resource_caregiver), ProcedureDetailResourceItem.HelpfulResourceType.CaregiverResources);
        resourcesMap.put(getString(R.string.periop_procedure_resource_interpreter_services), ProcedureDetailResourceItem.HelpfulResourceType.InterpreterServices);
        resourcesMap.put(getString(R.string.periop_procedure_resource_locations), ProcedureDetailResourceItem.HelpfulResourceType.LocationParking);
        resourcesMap.put(getString(R.string.periop_procedure_resource_wayfinding), ProcedureDetailResourceItem.HelpfulResourceType.Wayfinding);

        return resourcesMap;
    }

    // Custom tools
    private void sortLinkedAppointmentsByScheduledDate() {
        // Collections.sort is stable, so appointments on the same date keep their existing
        // relative order.
        if (!linkedAppointments.isEmpty()) {
            Collections.sort(linkedAppointments, (lhs, rhs) -> {
                // Ascending by scheduled date
                return lhs.getDate().compareTo(rhs.getDate());
            });
        }
    }

    // Segmented click listeners to show proper tasks and resources
    @Override
    public void onSegmentSelectionChanged(int selectionChanged) {
        // Segment 0 shows the task or tracker rows and hides the resources, and any other index
        // does the reverse. The index is stored last so that later rebuilds and saved state use
        // it.
        if (selectionChanged == 0) {
            if (mode == ProcedureDetailsMode.PreProcedure || mode == ProcedureDetailsMode.PostProcedure) {
                if (todoTasksExist) {
                    todoTasksContainer.setVisibility(View.VISIBLE);
                    findViewById(R.id.tasks_todo_title).setVisibility(View.VISIBLE);
                }
                if (completedtasksExist) {
                    completedTasksContainer.setVisibility(View.VISIBLE);
                    findViewById(R.id.tasks_completed_title).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.helpful_resources_layout).setVisibility(View.GONE);
            } else if (mode == ProcedureDetailsMode.InProgress) {
                todoTasksContainer.setVisibility(View.VISIBLE);
                findViewById(R.id.tasks_todo_title).setVisibility(View.GONE);
                findViewById(R.id.helpful_resources_layout).setVisibility(View.GONE);
            }
        } else {
            // On the resources segment both task titles are hidden, which also covers the
            // in-progress mode, where the completed container is never used.
            if (mode == ProcedureDetailsMode.PreProcedure || mode == ProcedureDetailsMode.PostProcedure) {
                todoTasksContainer.setVisibility(View.GONE);
                completedTasksContainer.setVisibility(View.GONE);
            } else if (mode == ProcedureDetailsMode.InProgress) {
                todoTasksContainer.setVisibility(View.GONE);
            }
            findViewById(R.id.tasks_todo_title).setVisibility(View.GONE);
            findViewById(R.id.tasks_completed_title).setVisibility(View.GONE);
            findViewById(R.id.helpful_resources_layout).setVisibility(View.VISIBLE);
        }

        // The layout builders read savedSelection when deciding visibility, and packInstanceState
        // saves it.
        savedSelection = selectionChanged;
    }

    // Resources click handlers
    private void launchAppointmentDetails(String csn) {
        // When this screen was opened from appointment details and the CSN is the admission CSN,
        // the activity finishes instead of opening a second details screen. For a linked
        // appointment's CSN, details open normally.
        if (isParentFutureAppointmentFragment && csn.equals(procedureCaseData.getAdmissionCsn())) {
            finish();
            return;
        }

        // The host receives the fragment-type ordinal and the CSN.
        Intent intent = new Intent(this, ProcedureMultiFragmentHostActivity.class);
        intent.putExtra("FragmentType", ProcedureMultiFragmentHostActivity.FragmentsType.AppointmentFragments.ordinal());
        intent.putExtra("CSN", csn);

        // Starting through the launcher, rather than startActivity, lets a cancel or reschedule
        // result reach the callback at the top of the class.
        appointmentDetailsLauncher.launch(intent);
    }

    /**
     * Opens the documents screen for the admission CSN. It uses startActivity, so no result comes
     * back, and a refresh relies on documentsTaskClicked and onResume.
     */
    private void launchDocuments() {
        Intent intent = new Intent(this, ProcedureFragmentHostActivity.class);
        intent.putExtra("FragmentType", ProcedureFragmentHostActivity.FragmentToHostType.DocumentsFragment);
        intent.putExtra("CSN", procedureCaseData.getAdmissionCsn());
        startActivity(intent);
    }

    /**
     * Logs the education click and opens the education fragments for the surgery CSN, the same
     * encounter whose titles fill surgeryEducationTitles.
     */
    private void launchProcedureEducation() {
        HashMap<String, Object> logEventParameterMap = new HashMap<>();
        logEventParameterMap.put("action", "Education task clicked");
        logEventParameterMap.put("caseID", procedureCaseData.getCaseID());
        logEventParameterMap.put("admissionCSN", procedureCaseData.getAdmissionCsn());
        logEventParameterMap.put("surgeryCSN", procedureCaseData.getSurgCsn());
        logEventParameterMap.put("isProxy", WPUtil.inProxyContext());
        OrionApi.logEvent(OrionLogEventType.PERIOP, logEventParameterMap, null);

        Intent intent = new Intent(this, ProcedureMultiFragmentHostActivity.class);
        intent.putExtra("FragmentType", ProcedureMultiFragmentHostActivity.FragmentsType.EducationFragments.ordinal());
        intent.putExtra("CSN", procedureCaseData.getSurgCsn());

        startActivity(intent);
    }

    /**
     * Opens the same education host without a CSN.
     */
    private void launchGeneralEducation() {
        Intent intent = new Intent(this, ProcedureMultiFragmentHostActivity.class);
        intent.putExtra("FragmentType", ProcedureMultiFragmentHostActivity.FragmentsType.EducationFragments.ordinal());

        startActivity(intent);
    }

    /**
     * Opens the after-visit summary for the admission CSN with a PDF file name built from the
     * case.
     */
    private void showAfterVisitSummary() {
        Intent intent = new Intent(this, ProcedureFragmentHostActivity.class);
        intent.putExtra("FragmentType", ProcedureFragmentHostActivity.FragmentToHostType.AVSFragment);
        intent.putExtra("CSN", procedureCaseData.getAdmissionCsn());
        // A single procedure gives "name (provider)", for example "Knee Repair (Provider A)".
        // Three procedures give "Multiple Procedures (3)".
        intent.putExtra("PDF_Filename", procedureCaseData.getProceduresList().length == 1 ?
                procedureCaseData.getProceduresList()[0].getProcedureName() + " (" + procedureCaseData.getProceduresList()[0].getProviderName() + ")"
                : "Multiple Procedures (" + procedureCaseData.getProceduresList().length + ")");

        startActivity(intent);
    }

    /**
     * Opens the procedure video fragment, which takes no case data.
     */
    private void launchSurgeryVideo() {
        Intent intent = new Intent(this, ProcedureFragmentHostActivity.class);
        intent.putExtra("FragmentType", ProcedureFragmentHostActivity.FragmentToHostType.ProcedureVideoFragment);
        startActivity(intent);
    }

    /**
     * Opens the instructions screen with either text or a URL, never both. The collected
     * per-procedure text wins, and the URL is used only when no procedure supplied instructions.
     */
    private void launchInstructions() {
        // procedureInstructionsAEM is set when the field is initialised, so this check passes
        // whenever that string is non-empty.
        if (!TextUtils.isEmpty(procedureInstructions) || !TextUtils.isEmpty(procedureInstructionsAEM)) {
            Intent intent = new Intent(this, ProcedureFragmentHostActivity.class);
            intent.putExtra("FragmentType", ProcedureFragmentHostActivity.FragmentToHostType.AEMContent);
            intent.putExtra("title", "Procedure Instructions");

            // The unused extra is passed as an empty string, so the receiving screen gets both the
            // "content" and "url" keys.
            if (!TextUtils.isEmpty(procedureInstructions)) {
                intent.putExtra("content", procedureInstructions);
                intent.putExtra("url", "");
            } else {
                intent.putExtra("content", "");
                intent.putExtra("url", procedureInstructionsAEM);
            }
            startActivity(intent);
        }
    }

    /**
     * Opens web content in the fragment host by URL, with empty content text.
     */
    private void launchAEMContent(String title, String url) {
        Intent intent = new Intent(this, ProcedureFragmentHostActivity.class);
        intent.putExtra("FragmentType", ProcedureFragmentHostActivity.FragmentToHostType.AEMContent);
        intent.putExtra("title", title);
        intent.putExtra("content", "");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // Essential methods
    @Override
    protected void setupBasicLayout() {
        // Sets the toolbar title and enables the home action that onOptionsItemSelected handles.
        setTitle("Procedure Plan");
        shc_enableHome();
    }

    /**
     * Supplies the layout that the base class inflates. Its view ids are looked up in setupLayout
     * and the builders.
     */
    @Override
    protected int layoutID() {
        return R.layout.procedure_details_activity_layout;
    }

    /**
     * Restores the include-list toggle and the selected segment. getInt gives 0, the tasks
     * segment, when the key is absent.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        // This restores only the flag. The container's visibility comes from the layout default.
        multipleProceduresDisplayed = savedInstanceState.getBoolean("ProceduresInfoDisplayed", false);
        savedSelection = savedInstanceState.getInt("SegmentSelected");
    }

    /**
     * Saves the two values that unpackInstanceState reads back.
     */
    @Override
    protected void packInstanceState(Bundle outState) {
        outState.putBoolean("ProceduresInfoDisplayed", multipleProceduresDisplayed);
        outState.putInt("SegmentSelected", savedSelection);
    }

    /**
     * No object is kept across configuration changes, so a recreation runs the whole load chain
     * again from setupLayout.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    /**
     * The base class load cycle is left empty. All loading starts from setupLayout and its
     * asynchronous callbacks.
     */
    @Override
    protected void doLoad() {

    }

    /**
     * These hooks report no data ready and nothing displayed, since the content is built by this
     * activity's own callbacks.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    /**
     * The home arrow finishes the activity, and every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
