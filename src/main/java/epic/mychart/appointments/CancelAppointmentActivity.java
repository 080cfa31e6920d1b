/*
 * Lets the patient cancel the appointment passed in the intent extras, either directly or by
 * sending a cancellation request. The mode comes from feature flags and the isDirCancel extra.
 * Overridden hooks split the work: doLoad fetches linked-appointment details in direct mode,
 * setupBasicLayout binds the views, and displayData fills in reasons and linked appointments once
 * isDataReady is true. The cancel button checks the comment and the reason, and a yes/no prompt
 * then reaches doCancelTask, which posts the XML from buildCancelXml. On success,
 * finalizeCancellation hands the cancelled Dats back to the caller and finishes; failures go to
 * handleFailedTask or an alert.
 */
package epic.mychart.appointments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.customviews.NoDefaultDropdown;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.WPLog;
import epic.mychart.messages.ToastingLengthFilter;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXMLSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * The view to handle canceling appointments.
 */
@SuppressWarnings("WeakerAccess")
public class CancelAppointmentActivity extends TitledMyChartActivity
{
    //region Constants

    // Stored Instance State
    private final static String PARCEL_SELECTEDREASON = "PARCEL_SELECTEDREASON";

    /**
     * Upper bound on comment characters. The ToastingLengthFilter in setupLayout enforces it, and
     * it is also formatted into that filter's warning text.
     */
    private static final int MAX_COMMENT_LENGTH = 1000;

    //endregion

    //region Fields

    private boolean isDirect;

    // Controls
    private NoDefaultDropdown reasonsDropDown;
    /**
     * setupLayout may prefill this box with the stored signature. Whether the box is visible
     * decides if the cancel button demands non-blank text.
     */
    private EditText txtComments;
    /**
     * Its enabled state is switched through setCancelButtonEnabled, which pairs the state with an
     * enabled or disabled drawable.
     */
    private Button cancelButton;

    // Data
    ArrayList<String> cancelledDats;

    // Saved
    private LinkedAppointments cancellationDetails;
    /**
     * Read from the "appointment" extra. Its Dat keys the linked-appointment request and is always
     * the first entry in cancelledDats.
     */
    private Appointment appointmentDetails;
    /**
     * Reasons backing the dropdown, after an unnamed first entry is dropped. doCancelTask uses the
     * dropdown's selected index directly as an index into this list.
     */
    private List<CancelReason> reasons;
    /**
     * Dropdown index to restore; -1 means no reason is chosen.
     */
    private int selectedReason = -1;

    // Their state on orientation changes
    private boolean isDataDisplayed;
    /**
     * Set only after the linked-appointment fetch completes in loadCancellationDetails.
     */
    private boolean isDataLoaded;
    /**
     * Set once unpackInstanceState runs; in request mode this alone makes isDataReady true.
     */
    private boolean isInstanceStateRestored;
    /**
     * Set only when a non-null retained LinkedAppointments arrives, so direct mode can skip the
     * network fetch.
     */
    private boolean isNonConfigStateRestored;

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Determine the context.
        this.isDirect = WPUtil.isFeatureEnabled("APPTDIRCANCEL")
                && getIntent().getExtras().getBoolean("isDirCancel");

        // By this point the mode is fixed: direct cancellation needs both the APPTDIRCANCEL flag
        // and a true isDirCancel extra.
        super.onCreate(savedInstanceState);

        // If neither type of cancellation is enabled, finish;
        if (!WPUtil.isFeatureEnabled("APPTCANCEL") &&
                !WPUtil.isFeatureEnabled("APPTDIRCANCEL"))
        {
            // With neither flag enabled there is nothing to offer; the return skips reading the
            // appointment extra.
            finish();
            return;
        }

        appointmentDetails = (Appointment)getIntent().getExtras().getParcelable("appointment");

        Intent intent = new Intent();
        // The default result is RESULT_CANCELED, so backing out or failing reports that nothing
        // was cancelled; finalizeCancellation replaces it only on success.
        setResult(RESULT_CANCELED, intent);
    }

    @Override
    protected int layoutID()
    {
        return R.layout.cancelappointment;
    }

    @Override
    protected void yesClicked() {
        // Reached through the confirmation shown by tryCancellation, so validation has already
        // passed.
        doCancelTask();
    }

    @Override
    protected void nothingClicked() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // A back press is audited under the direct-cancel log type in both modes.
            WPUtil.audit(new WPLog(WPLog.WPLogType.AppointmentDirCancel, WPLog.CommandActionType.Put, "did not cancel"));
        }
        return super.onKeyDown(keyCode, event);

    }
    //endregion

    //region Data

    @Override
    public void doLoad() {
        // Only direct mode needs server data; request mode shows just what the appointment extra
        // provides.
        if(isDirect) {
            loadCancellationDetails();
        }
    }

    @Override
    protected void packInstanceState(Bundle icicle){
        // Only the reason for cancellation needs packed.
        icicle.putInt(PARCEL_SELECTEDREASON, (reasonsDropDown != null ? reasonsDropDown.getSelected() : -1));
    }


    @Override
    protected void unpackInstanceState(Bundle icicle){
        // packInstanceState always writes this key, storing -1 if the dropdown had not been
        // created.
        selectedReason = icicle.getInt(PARCEL_SELECTEDREASON);
        isInstanceStateRestored = true;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Retains the fetched details across a configuration change so direct mode need not fetch
        // them again.
        return cancellationDetails;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object value) {
        if (value != null) {
            cancellationDetails = (LinkedAppointments) value;
            isNonConfigStateRestored = true;
        }

        // Returns true only when a retained value was supplied.
        return isNonConfigStateRestored;
    }


    @Override
    protected void setupBasicLayout() {
        // Get the pieces.
        reasonsDropDown = new NoDefaultDropdown((Button)findViewById(R.id.CancelAppt_Reasons), R.string.cancelappt_selectcancelreason);
        txtComments = findViewById(R.id.CancelAppt_MessageBody);
        // The activity registers itself as the text watcher for the comment box.
        txtComments.addTextChangedListener(this);
        cancelButton = findViewById(R.id.CancelAppt_CancelButton);

        // setupLayout reads appointmentDetails, so onCreate must have set it before this runs.
        setupLayout();
        setupListeners();
    }

    @Override
    protected void displayData() {
        if(isDirect){
            // Direct mode must have cancellationDetails set, either fetched or retained, before
            // this layout step.
            setupDirectCancellationLayout();
        }

        // Reapplies the restored selection; -1 leaves the dropdown with no choice.
        reasonsDropDown.setSelected(selectedReason);

        isDataDisplayed = true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return isDataDisplayed;
    }

    @Override
    protected boolean isDataReady()
    {
        // In direct mode, data is ready when the state was restored both ways after a rotation, or
        // after a fresh fetch; restored instance state alone lacks the details. In request mode
        // only restored instance state counts.
        return this.isDirect ? ((isNonConfigStateRestored && isInstanceStateRestored) || isDataLoaded) : isInstanceStateRestored;
    }

    /**
     * Builds the request body and, as a side effect, rebuilds cancelledDats, which
     * finalizeCancellation later returns to the caller. Any exception goes to handleFailedTask,
     * and the method then returns an empty string.
     */
    private String buildCancelXml(String reasonId, String comments){
        String xml = "";
        try{
            WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2010_Service);

            // If this is a linked appointment - cancel all children.
            cancelledDats = new ArrayList<>();

            // Add the primary appointment - used for both direct and request cancellation
            cancelledDats.add(appointmentDetails.getDat());

            // Add linked appointments if direct cancellation
            if(this.isDirect){
                // Linked appointments are added only in direct mode; a request cancels just the
                // primary appointment.
                if(cancellationDetails.getLinkedAppointments() != null && cancellationDetails.getLinkedAppointments().containsListObjects()){
                    for(Appointment cancelledAppointment : cancellationDetails.getLinkedAppointments().getObjectList()){
                        cancelledDats.add(cancelledAppointment.getDat());
                    }
                }
            }

            // Serialize the request.
            serializer.startDocument();
            // The XML shape is CancelAppointment, holding Appointments with one
            // AppointmentToRequestCancel per Dat, followed by Reason and Comment. For example, a
            // primary appointment with two linked ones yields three AppointmentToRequestCancel
            // elements.
            serializer.startTag("CancelAppointment");

            serializer.startTag("Appointments");

            // Iterate through the Dats of the Appointments to be canceled.
            for (String cancelledDat: cancelledDats) {
                serializer.startTag("AppointmentToRequestCancel");
                serializer.writeTag("Dat", cancelledDat);
                serializer.endTag("AppointmentToRequestCancel");
            }

            serializer.endTag("Appointments");

            // reasonId is an empty string in request mode or when no reason was picked.
            serializer.writeTag("Reason", reasonId);
            serializer.writeTag("Comment", comments);

            serializer.endTag("CancelAppointment");
            serializer.endDocument();

            xml = serializer.toString();
        }
        catch(Exception e){
            WPCallInformation callInfo = new WPCallInformation();
            callInfo.setException(e);

            // Passes false here, unlike the load failure in loadCancellationDetails, which passes
            // true.
            handleFailedTask(callInfo,false);
        }

        return xml;
    }

    //endregion

    //region Details

    private void setupLayout(){
        // Fills the header from the appointment extra, prepares the comment box and enables the
        // controls for request mode.
        setTitle(CustomStrings.get(this, CustomStrings.StringType.AppointmentsTitle));
        ((TextView)findViewById(R.id.CancelAppt_ApptTitle)).setText(appointmentDetails.getVisitTypeName());
        ((TextView)findViewById(R.id.CancelAppt_ProviderName)).setText(appointmentDetails.getProvider().getName());
        String dateText = String.format(getString(R.string.cancelappt_canceldatetime),
                WPDate.DateToString(this, appointmentDetails.getDate(), WPDate.DateFormatType.FULL),
                WPDate.DateToString(this, appointmentDetails.getDate(), WPDate.DateFormatType.TIME));
        ((TextView)findViewById(R.id.CancelAppt_DateTime)).setText(dateText);

        // Check if they have signatures in Preferences.
        String signatureText = Storage.getUserSettingString("Preference_Signature");
        // The two leading newlines put the signature below an empty area where the user types.
        if (signatureText.length() > 0) {
            txtComments.setText("\n\n" + signatureText);
        }


        // Limit the comment length and warn with a toast when it is reached.
        txtComments.setFilters(new InputFilter[]{new ToastingLengthFilter(
                this, MAX_COMMENT_LENGTH,
                String.format(getString(R.string.cancelappt_commentlengthwarning), MAX_COMMENT_LENGTH))});



        // Request mode enables the button and shows the comment box at once. Direct mode leaves
        // both to setupDirectCancellationLayout, which follows the server's settings.
        if (!isDirect){
            setCancelButtonEnabled(true);
            txtComments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the server's direct-cancel rules: whether comments are shown, whether a reason is
     * required, the linked appointments and the reason choices.
     */
    private void setupDirectCancellationLayout() {
        // Check for comments.
        if(cancellationDetails.allowComments() == true){
            txtComments.setVisibility(View.VISIBLE);
        }

        if (cancellationDetails.isCancelReasonRequired() == false) {
            setCancelButtonEnabled(true);
        }
        else{
            // When a reason is required, the button starts disabled and the prompt text says a
            // reason is required.
            reasonsDropDown.getButton().setText(R.string.cancelappt_selectcancelreasonrequired);
            setCancelButtonEnabled(false);
        }

        // Set up the linked appointments, if we have any.
        setupLinkedAppointmentList();

        // Set up the list of cancellation reasons, if we have any.
        if (cancellationDetails.getCancelReasons() != null) {
            reasons = cancellationDetails.getCancelReasons().getObjectList();
            if (reasons.size() > 0) {
                // Don't use the first item if it has no value.
                if (reasons.get(0).getName().length() == 0) {
                    // Dropping the unnamed first entry keeps the dropdown positions aligned
                    // one-to-one with the reasons list that doCancelTask indexes.
                    reasons.remove(0);
                }

                // Create a list of the reason names.
                List<String> reasonsText = new ArrayList<>(cancellationDetails.getCancelReasons().getObjectList().size());
                for (CancelReason reason : reasons) {
                    reasonsText.add(reason.getName());
                }

                // Set the reasons.
                reasonsDropDown.setItems(reasonsText);

                // Set up the click listeners.
                reasonsDropDown.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the button opens the dropdown's chooser.
                        reasonsDropDown.onClick(CancelAppointmentActivity.this, v);
                    }
                });

                reasonsDropDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a reason enables the cancel button, undoing the disabled start
                        // set for required reasons.
                        setCancelButtonEnabled(true);
                    }
                });


                // The dropdown is shown only when the server sent at least one reason.
                reasonsDropDown.getButton().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a one-group expandable list. The header reports the number of linked appointments,
     * and each child row shows one appointment.
     */
    private void setupLinkedAppointmentList() {
        WPList<Appointment> wpAppointments = cancellationDetails.getLinkedAppointments();
        if (wpAppointments == null || !wpAppointments.containsListObjects()) {
            return;
        }

        final ArrayList<Appointment> appointments = wpAppointments.getObjectList();

        // Set up the group fields.
        List<HashMap<String, Object>> groups = new ArrayList<>();
        HashMap<String, Object> headerGroup = new HashMap<>();
        final List<List<HashMap<String, Object>>> appointmentGroups = new ArrayList<>();
        List<HashMap<String, Object>> appointmentPieces = new ArrayList<>();

        // Build header group.
        headerGroup.put("name", String.format(
                getResources().getString(R.string.cancelappt_linkedapptsbtn), appointments.size()));

        groups.add(headerGroup);
        appointmentGroups.add(appointmentPieces);

        // Build appointment list.
        for (int x = 0; x < appointments.size(); x++) {
            HashMap<String, Object> apptPiece = new HashMap<>();
            apptPiece.put("name", appointments.get(x));
            appointmentPieces.add(apptPiece);
        }

        // Link to list.
        ExpandableListView linkedAppointmentsList = findViewById(R.id.CancelAppt_LinkedAppts);

        // The child layout is 0 and the child keys are null and empty, so the adapter binds
        // nothing in child rows; the two overrides below inflate and fill them.
        SimpleExpandableListAdapter listAdapter =
                new SimpleExpandableListAdapter(
                        this,
                        groups,
                        R.layout.listitemgroup,
                        new String[] { "name" },
                        new int[] { R.id.ListItem_Text },
                        appointmentGroups,
                        0, null, new int[0]) {

                    @Override
                    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

                        // super reuses convertView or calls newChildView; since it binds no child
                        // fields, the title, subtitle and date are set below.
                        View childView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);


                        TextView title = childView.findViewById(R.id.ListItem_Title);
                        TextView subtitle = childView.findViewById(R.id.ListItem_SubTitle);
                        TextView date = childView.findViewById(R.id.ListItem_Date);
                        // Each child map holds the Appointment object itself under "name".
                        HashMap<String, Object> item = (HashMap<String, Object>) getChild(groupPosition, childPosition);
                        Appointment appointment = (Appointment) item.get("name");

                        title.setVisibility(View.VISIBLE);
                        subtitle.setVisibility(View.VISIBLE);
                        date.setVisibility(View.VISIBLE);

                        title.setText(appointment.getVisitTypeName());
                        subtitle.setText(appointment.getProvider().getName());
                        // The linked date uses the RELATIVE format, unlike the FULL and TIME
                        // formats used in the header.
                        date.setText(WPDate.DateToString(childView.getContext(), appointment.getDate(), WPDate.DateFormatType.RELATIVE));

                        childView.setClickable(true);

                        return childView;
                    }

                    @Override
                    public View newChildView(boolean isLastChild, ViewGroup parent) {
                        LayoutInflater inflater = CancelAppointmentActivity.this.getLayoutInflater();
                        return inflater.inflate(R.layout.listitem, parent, false);
                    }
                };



        linkedAppointmentsList.setAdapter(listAdapter);

        linkedAppointmentsList.setVisibility(View.VISIBLE);
    }

    private void setCancelButtonEnabled(boolean enabled) {
        WPUI.enableButton(cancelButton,
                enabled,
                R.drawable.btn_green_selector,
                R.drawable.btn_disabled);
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "\S" matches any non-whitespace character, so a comment of only spaces or
                // newlines is rejected. This check runs in both modes whenever the comment box is
                // shown, before reason validation.
                final Pattern regex = Pattern.compile("\\S");
                final Matcher matcher =
                        regex.matcher(txtComments.getText());

                // A visible comment box must contain at least one non-whitespace character,
                // including any prefilled signature. A hidden box skips this check.
                if (txtComments.getVisibility() == View.VISIBLE &&
                        (txtComments.getText() == null ||
                        !matcher.find()) ) {
                    SHCMessageDialog popupAlert = new SHCMessageDialog.Builder(v.getContext())
                            .setTitle(getString(R.string.required_comments_title))
                            .setMessage(getString(R.string.required_comments_text))
                            .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                            .create();
                    // The error dialog only blocks; the cancellation is not attempted.
                    displayPopupMessage(popupAlert, false);
                } else {
                    tryCancellation();
                }
            }
        });

        // Re-enables the button directly whenever the dropdown is clicked.
        reasonsDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setEnabled(true);
            }
        });
    }

    private void tryCancellation() {
        // Reason validation applies only in direct mode, and only when the server requires a
        // reason.
        if (isDirect) {
            // This local variable shadows the selectedReason field and reads the live dropdown
            // selection.
            int selectedReason = reasonsDropDown.getSelected();
            // Check for the choosing of a reason, if applicable.
            if (cancellationDetails.isCancelReasonRequired() && selectedReason == -1) {
                displayOkAlert(R.string.cancelappt_reasonrequiredmsg);
                return;
            }
        }
        // If we pass the validation, show the confirmation prompt.
        displayYesNoAlert(R.string.cancelappt_yesnoalert, R.string.billing_confirmpaymentpopupcancel);
    }

    //endregion

    //region Load Cancellation Details

    private void loadCancellationDetails(){
        // The primary appointment's Dat is the only parameter to the linkedAppointments request.
        String dat = appointmentDetails.getDat();

        new WPAsyncTask<>(this, new WPAsyncListener<LinkedAppointments>() {

            public void onTaskCompleted(LinkedAppointments details) {
                // A successful fetch stores the details, marks the data as loaded and then
                // displays it.
                cancellationDetails = details;
                isDataLoaded = true;
                displayData();
            }

            public void onTaskFailed(WPCallInformation callInformation) {
                // Passes true, unlike the cancel-post failure in doCancelTask, which passes false.
                handleFailedTask(callInformation, true);
            }
        }).getObject(
                "linkedAppointments",
                new String[] { dat },
                LinkedAppointments.class,
                "LinkedAppointments");
    }

    /**
     * Collects the reason ID and comment, then posts to cancelAppointment in direct mode or to
     * cancelAppointmentRequest otherwise.
     */
    private void doCancelTask(){
        String reasonId = "";
        String comments = txtComments.getText().toString();

        if(this.isDirect){
            // Get the reason ID, if we have one selected.
            if( reasonsDropDown.getSelected() != -1){
                // Maps the dropdown index straight into reasons; this depends on the unnamed first
                // entry having been removed.
                reasonId = reasons.get(reasonsDropDown.getSelected()).getId();
            }

            // If we're not allowing comments, make sure none are set.
            if (cancellationDetails.allowComments() != true) {
                // Clears the comment when the server disallows comments, even if a signature was
                // prefilled.
                comments = "";
            }
        }

        new WPAsyncTask<>(this, getString(R.string.cancelappt_canceling), new WPAsyncListener<String>() {
            public void onTaskCompleted(String status) {
                finalizeCancellation(status);
            }

            public void onTaskFailed(WPCallInformation callInformation) {
                handleFailedTask(callInformation, false);
            }
        }).post(
                (this.isDirect ? "cancelAppointment" : "cancelAppointmentRequest"),
                buildCancelXml(reasonId, comments),
                true);
    }

    private void finalizeCancellation(String status){
        // A null status is treated as a failure: it is audited, an alert is shown, and the
        // activity finishes.
        if (status != null) {
            Intent intent = new Intent();
            // cancelledDats was filled by buildCancelXml during the post, so the primary Dat comes
            // first.
            intent.putExtra("extras_canceled_appts", cancelledDats);
            intent.putExtra("isDirCancel", this.isDirect);
            // The caller receives RESULT_CODE_CANCELAPPT, the cancelled Dats with the primary first, and
            // the mode.
            setResult(Constants.RESULT_CODE_CANCELAPPT, intent);

            if(this.isDirect){
                Toast.makeText(CancelAppointmentActivity.this, R.string.cancelappt_directcancelconfirm, Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(CancelAppointmentActivity.this, R.string.cancelappt_requestcancelconfirm, Toast.LENGTH_LONG).show();
            }

            finish();
        } else {
            WPUtil.audit(new WPLog(WPLog.WPLogType.AppointmentCancel, WPLog.CommandActionType.Put, "failed to cancel appointment"));
            displayOkAlertThenFinish(R.string.cancelappt_failure);
        }
    }

    //endregion

}
