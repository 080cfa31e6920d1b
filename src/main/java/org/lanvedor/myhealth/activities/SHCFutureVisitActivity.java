/*
 * Shows the detail screen for one future appointment and carries out the actions a patient can
 * start from it. onCreate takes the Appointment from the launching intent. When the auto-waitlist
 * feature is available, doLoad refreshes the appointment and chains several OrionApi calls,
 * storing check-in status, arrival, department auto-arrival and location instructions in fields
 * before displayData builds the sub-views. The sub-views' listeners call public methods here for
 * the wait list, reminder opt-out, offers, check-in and settings, and onActivityResult reloads or
 * patches the appointment when a launched screen returns. Changes the caller must learn of are
 * recorded through addResult, which packs them into one bitmask result code plus parallel key and
 * payload lists.
 */
package org.lanvedor.myhealth.activities;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.AppointmentService;
import epic.mychart.appointments.AutoWaitListResponse;
import epic.mychart.appointments.Offer;
import epic.mychart.appointments.OfferUpdate;
import epic.mychart.appointments.RespondToOfferResponse;
import epic.mychart.appointments.WPOfferDisplayManager;
import epic.mychart.appointments.WaitListEntry;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.SHCInstructionsTextView;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.SHCUtil;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.futureappointmentviews.SHCFastPassOfferView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitCopayView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitDescriptionView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitECheckinView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitProviderView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitQuestionnaireView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitReminderView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitVideoView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitWaitlistView;
import org.lanvedor.myhealth.futureappointmentviews.listeners.CheckinViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.CopayViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.DescriptionViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.FastPassOfferViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.ProviderViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.QuestionnaireViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.ReminderViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.VideoViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.WaitlistListener;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentStatus;
import org.taltara.myhealth.orionapi.model.arrival.OrionCampaign;
import org.taltara.myhealth.orionapi.model.arrival.OrionCampaigns;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatusResponse;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointments;
import org.lanvedor.myhealth.model.SHCWorkflowStepDescriptor;
import org.lanvedor.myhealth.utilities.CheckinEngine;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps theAppointment as the model every sub-view is drawn from. initializeLayout rebuilds the
 * views from it, while the receivers, onResume and the settings return only refresh the check-in
 * view's arrival descriptor.
 */
public class SHCFutureVisitActivity extends TitledMyChartActivity {

    /**
     * Values written as the AddRemove tag of the wait-list request: makeWaitListCall sends Remove
     * (2) when the appointment is already on the list and Add (1) otherwise.
     */
    public enum WaitListTagValue {
        Unknown(-1),
        Add(1),
        Remove(2);
        private final Integer value;

        WaitListTagValue(Integer v){
            value = v;
        }

        /**
         * Maps a wire number back to a constant; any number other than 1 or 2, including -1,
         * yields Unknown. This overloads the enum's built-in valueOf(String), which looks
         * constants up by name instead.
         */
        public static WaitListTagValue valueOf(int value){
            switch (value){
                case 1:
                    return Add;
                case 2:
                    return Remove;
            }
            return Unknown;
        }

        public Integer getValue(){
            return value;
        }
    }

    /**
     * Kinds of change this screen reports to its caller. Each has a distinct power-of-two result
     * code and its own extras key, so several kinds can travel together in a single result code.
     */
    public enum ResultType {
        CancelAppt, ConfirmAppt, Copay,OfferUpdate,CheckInOnlineUpdate;

        private int getResultCode() {
            switch (this) {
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

        private String getDataKey() {
            switch (this) {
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
         * Decodes a result code built by addResult back into its set of kinds. addResult adds 1 to
         * the sum of the codes, so the decrement removes that offset before each bit is masked.
         * Example: CancelAppt and Copay give 1 + 1 + 4 = 6; here 6 becomes 5 (binary 101), which
         * matches only the CancelAppt (1) and Copay (4) bits.
         */
        public static HashSet<ResultType> getResultTypes(int resultCode){

            HashSet<ResultType> resultTypes = new HashSet<ResultType>(3);
            resultCode--;

            if ((ResultType.CancelAppt.getResultCode() & resultCode) == ResultType.CancelAppt.getResultCode()) {
                resultTypes.add(ResultType.CancelAppt);
            }
            if ((ResultType.Copay.getResultCode() & resultCode) == ResultType.Copay.getResultCode() ){
                resultTypes.add(ResultType.Copay);
            }
            if ((ResultType.OfferUpdate.getResultCode() & resultCode )==ResultType.OfferUpdate.getResultCode()){

                resultTypes.add(ResultType.OfferUpdate);
            }
            if ((ResultType.ConfirmAppt.getResultCode() & resultCode) == ResultType.ConfirmAppt.getResultCode()){

                resultTypes.add(ResultType.ConfirmAppt);
            }
            if ((ResultType.CheckInOnlineUpdate.getResultCode() & resultCode) == ResultType.CheckInOnlineUpdate.getResultCode()){
                resultTypes.add(ResultType.CheckInOnlineUpdate);
            }
            return resultTypes;
        }

        /**
         * Each code is a separate bit, which lets addResult sum them and getResultTypes test them
         * with a mask; a further kind would need the next free bit (32) and a case in both
         * switches above.
         */
        private static final int RESULT_CODE_CANCELAPPT = 1;
        private static final int RESULT_CODE_CONFIRMAPPT = 2;
        private static final int RESULT_CODE_COPAY = 4;
        private static final int RESULT_CODE_OFFERUPDATE = 8;
        private static final int RESULT_CODE_CHECKINONLINEUPDATE = 16;
        private static final String RESULT_CANCELAPPT_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_cancelappt";
        private static final String RESULT_CONFIRMAPPT_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_confirmappt";
        private static final String RESULT_COPAY_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_copay";
        private static final String RESULT_OFFERUPDATE_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_offerupdate";
        private static final String RESULT_CHECKINONLINEUPDATE_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_checkinonlineupdate";
    }

    /**
     * Extras key read by onCreate when the passed appointment has no CSN.
     */
    private static final String EXTRAS_CSN = "CSN";
    /**
     * Element names and service path of the XML request body built by makeWaitListCall.
     */
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST = "AddAppointmentToWaitListRequest";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG = "AddRemove";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_CSN_TAG = "CSN";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_NAME = "Visits/AddAppointmentToWaitList";
    /**
     * Set once the appointment is loaded or restored; isDataReady() reports it to the base class.
     */
    private boolean isDataReady = false;

    private boolean isDataDisplayed;

    /**
     * Read once per instance; decides whether doLoad fetches details and queries the OrionApi
     * before display, or shows the passed appointment at once.
     */
    private final boolean isAutoWaitListAvailable = WPUtil.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.AutoWaitList);

    View mLoadingMessageView;

    /**
     * Check-in status from getECheckinStatus; while it is null, initializeLayout treats check-in
     * as Unknown, which hides it.
     */
    OrionECheckinStatus mECheckinCurrentStatus;
    View mNoDataOverlay;
    SHCVisitDescriptionView mDescriptionView;
    SHCVisitVideoView mVideoView;
    SHCVisitECheckinView mECheckInView;
    SHCVisitProviderView mProviderView;
    SHCFastPassOfferView mOfferView;
    SHCVisitWaitlistView mWaitlistView;
    SHCVisitReminderView mReminderView;
    SHCVisitCopayView mCopayView;
    SHCVisitQuestionnaireView mQuestView;
    SHCInstructionsTextView mInstructionsView;
    ScrollView mScrollView;
    /**
     * isArrived, depAutoArrivalEnabled and locationInstructions are filled by successive steps of
     * doLoad, and initializeLayout reads all three, so they must be set before displayData runs.
     */
    boolean isArrived = false;
    boolean depAutoArrivalEnabled = false;
    /**
     * Set by onPause so the next onResume refreshes the arrival descriptor, picking up any change
     * made while the screen was hidden.
     */
    boolean updateDescriptorAfterPause = false;
    /** The appointment. */
    private Appointment theAppointment;
    public String locationInstructions = "";
    ArrayList<SHCWorkflowStepDescriptor> descriptors;
    SHCMessageDialog msgDialog;
    boolean mAppointmentConfirmed = false;
    /**
     * Parallel result records: resultCodes holds each reported kind's bit once, while
     * resultDataKeys and resultDataValues keep the matching key and payload at the same index, in
     * the order kinds were first reported.
     */
    private HashSet<Integer> resultCodes;
    private ArrayList<String> resultDataKeys;
    private ArrayList<Parcelable> resultDataValues;
    /**
     * Request codes used only by this screen; onActivityResult compares them alongside the shared
     * codes in Constants.
     */
    private static final int REQUEST_CODE_VIDEO_CONFERENCE = 12;

    private static final int REQUEST_CODE_SETTINGS_UPDATE = 124;

    private static final String RESULT_DATA_KEYS = "result_data_keys";
    private static final String RESULT_DATA_VALUES = "result_data_values";

    /**
     * Refreshes the check-in view's arrival descriptor when the set of location providers changes,
     * for example when location services are switched on or off.
     */
    private final BroadcastReceiver mGPSStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // The receiver is registered with a filter for this action alone, so the check only
            // guards against other intents.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION))
            {
                Log.d(getClass().getName(), "in OnReceive(): got PROVIDERS_CHANGED_ACTION for GPSLocation");
                mECheckInView.updateArrivalDescriptor(theAppointment);
            }

        };
    };

    /**
     * Refreshes the arrival descriptor whenever the Bluetooth adapter's state changes.
     */
    private final BroadcastReceiver mbluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            if (intent.getAction().equals(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                Log.d(getClass().getName(), "in OnReceive(): got ACTION_STATE_CHANGED for Bluetooth");
                mECheckInView.updateArrivalDescriptor(theAppointment);
            }

        };
    };

    /**
     * Shared by the whole doLoad callback chain: once any OrionApi step reports a connection
     * error, each later step is skipped and showErrorDialog is shown instead of the screen.
     */
    boolean mServerError = false;
    /**
     * Set when workflowStepButtonTouched starts a scroll animation so the callout is delayed until
     * the scroll ends; cleared again once the delay is scheduled.
     */
    boolean mScrolled = false;


    @Override
    protected int layoutID() {
        return R.layout.shc_activity_future_visit;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only when no appointment is held yet does this read the intent and register the
        // receivers.
        if (theAppointment == null)
        {

            Appointment appt = (Appointment) getIntent().getExtras().getParcelable("appointment");

            // The intent's "appointment" extra is used when present; otherwise an empty
            // Appointment is created, and its CSN is then taken from the "CSN" extra so doLoad can
            // request the details by CSN.
            theAppointment = (appt != null) ? appt : new Appointment();

            // A passed appointment whose CSN is blank also takes the CSN from the extra.
            if (WPString.isNullOrWhiteSpace(theAppointment.getCSN()))
            {
                theAppointment.setCSN(getIntent().getExtras().getString(EXTRAS_CSN));
            }

            mNoDataOverlay =  findViewById(R.id.no_data_overlay);

            // Both receivers are unregistered in onDestroy; what they trigger dereferences
            // mECheckInView, which setupBasicLayout assigns.
            registerReceiver(mbluetoothStateReceiver, new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED));
            Log.d(getClass().getName(), "Registered Bluetooth reciever");
            registerReceiver(mGPSStateReceiver, new IntentFilter(
                    LocationManager.PROVIDERS_CHANGED_ACTION));
            Log.d(getClass().getName(), "Registered GPSLocation reciever");
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The flag starts false, so the first resume after creation does not refresh; each resume
        // that follows a pause does.
        if (updateDescriptorAfterPause)
        {
            updateDescriptorAfterPause = false;
            mECheckInView.updateArrivalDescriptor(theAppointment);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        updateDescriptorAfterPause = true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Any exception from unregistering is caught and logged, so destruction carries on.
        try{
            if (mbluetoothStateReceiver != null)
            {
                unregisterReceiver(mbluetoothStateReceiver);
                Log.d(getClass().getName(), "Unregistered Bluetooth reciever");
            }
            if (mGPSStateReceiver != null)
            {
                unregisterReceiver(mGPSStateReceiver);
                Log.d(getClass().getName(), "Unregistered GPSLocation reciever");
            }
        }catch(Exception e){
            Log.d(getClass().getName(), "Failed to unregister broadcast recievers");
        }
    }

    /**
     * Hands the appointment across a configuration change so it does not have to be fetched again.
     */
    @Override
    protected Object packNonConfigurationInstance()
    {
        return theAppointment;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object instance)
    {
        // A restored appointment counts as loaded, so isDataReady() returns true; with no
        // instance, readiness keeps whatever value the field already had.
        if (instance != null)
        {
            theAppointment = (Appointment) instance;
            isDataReady = true;
        }

        return isDataReady();
    }

    /**
     * Nothing is written to the Bundle; only the non-configuration instance carries the
     * appointment across recreation.
     */
    @Override
    protected void packInstanceState(Bundle outState) {}

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {}

    /**
     * Without the feature, the appointment handed in is displayed as is. With it, each step starts
     * only from the previous step's callback, in this order: details XML, check-in status, arrival
     * status, department campaign, and for in-person visits the future-appointments list.
     * displayData runs at the end of the chain, and a step that fails ends it with showErrorDialog
     * or handleFailedTask.
     */
    @Override
    public void doLoad()
    {
        // With automatic waitlist, load the appointment details and the Orion statuses before displaying.
        if (isAutoWaitListAvailable)
        {
            try
            {
                AppointmentService.loadFutureAppointmentDetails(theAppointment.getCSN(), new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                    @Override
                    public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInfo)
                    {
                        handleFailedTask(callInfo, true);
                    }

                    @Override
                    public void onFutureAppointmentDetailsLoaded(final String appointmentDetailsXml)
                    {
                        try{
                            // Parsing fills theAppointment in place from the returned XML; any
                            // exception from here up to the OrionApi call is sent to
                            // handleFailedTask with closeOnFailure set.
                            theAppointment.parse(WPXML.getParser(appointmentDetailsXml), "Appointment");

                            WaitListEntry entry = theAppointment.getWaitListEntry();
                            if (entry != null) {
                                // Links each offer back to its wait-list entry after parsing.
                                for(Offer offer: entry.getOffers()){
                                    offer.setParent(entry);
                                }
                            }
                            // The same relationship id is sent as the user id to both
                            // getECheckinStatus and getAppointmentStatus.
                            String uid = SHCMiscUtilities.getCurrentUserRelationshipId();
                            OrionApi.getECheckinStatus(theAppointment.getCSN(), "CSN", uid, new OrionCompletionHandler() {
                                @Override
                                public void onOrionCallCompleted(OrionAPIResult eCheckinResult) {


                                    if (eCheckinResult.getConnectionError() == null){

                                        // A status already held is kept; only a null one is filled
                                        // from the response.
                                        if (mECheckinCurrentStatus == null){
                                            OrionECheckinStatusResponse eCheckinStatusResponse = eCheckinResult.responseObject.getResponse(new OrionECheckinStatusResponse());
                                            Log.d(SHCFutureVisitActivity.class.getName(), "Got Orion Response for getECheckinStatus with status: " + eCheckinStatusResponse.getOrionECheckinStatus().getEcheckinStatus());
                                            mECheckinCurrentStatus = eCheckinStatusResponse.getOrionECheckinStatus();
                                        }
                                    } else{
                                        mServerError = true;
                                    }

                                    if (!mServerError){
                                        OrionApi.getAppointmentStatus(uid, theAppointment.getCSN(), new OrionCompletionHandler() {
                                            @Override
                                            public void onOrionCallCompleted(OrionAPIResult result) {
                                                if (result.getConnectionError() == null){
                                                    OrionAppointmentStatus getAppointmentStatusResponse = result.getResponseObject().getResponse(new OrionAppointmentStatus());
                                                    SHCFutureVisitActivity.this.isArrived = getAppointmentStatusResponse.isArrived();
                                                }else {
                                                    mServerError = true;
                                                }
                                                if (!mServerError){

                                                    // Calling the Orion API to get Auto Arrival enabling status from thw backend
                                                    String deptId = theAppointment.getProvider().getDepartment().getID();
                                                    // The campaign lookup is keyed by the department of
                                                    // the appointment's provider.
                                                    Log.d(getClass().getName(), "getAutoArrivalEnabled: calling Orion API lookUpCampaignByDepartmentID()");
                                                    OrionApi.lookUpCampaignByDepartmentID(deptId, new OrionCompletionHandler() {
                                                        @Override
                                                        public void onOrionCallCompleted(OrionAPIResult campaignResult) {
                                                            if (campaignResult.getConnectionError() == null) {
                                                                Log.d(getClass().getName(), "getAutoArrivalEnabled: got Orion response for lookUpCampaignByDepartmentID");
                                                                OrionCampaigns lookUpResponse = campaignResult.getResponseObject().getResponse(new OrionCampaigns());
                                                                if (lookUpResponse != null) {
                                                                    OrionCampaign[] campaigns = lookUpResponse.getOrionCampaigns();
                                                                    // Only the first campaign is read; a missing
                                                                    // response or an empty list leaves
                                                                    // depAutoArrivalEnabled false, which hides auto
                                                                    // arrival in shouldShowAutoArrival.
                                                                    if (campaigns != null && campaigns.length > 0) {
                                                                        OrionCampaign campaign = campaigns[0];
                                                                        depAutoArrivalEnabled = campaign.getProximityEnabled();
                                                                        Log.d("doLoad(): ", "depAutoArrivalEnabled = " + String.valueOf(depAutoArrivalEnabled));

                                                                    }
                                                                }
                                                            } else {
                                                                mServerError = true;
                                                            }

                                                            if (!mServerError) {
                                                                // Visits that are not in person skip the
                                                                // future-appointments call and display now;
                                                                // in-person visits first look for location
                                                                // instructions.
                                                                if (theAppointment.getVisitCategory()!= Appointment.VisitCategory.INPERSON) {
                                                                    isDataReady = true;
                                                                    displayData();
                                                                }else {
                                                                    OrionApi.futureAppointments(new OrionCompletionHandler() {
                                                                        @Override
                                                                        public void onOrionCallCompleted(OrionAPIResult result) {
                                                                            if (result.getConnectionError() == null) {
                                                                                OrionFutureAppointments futureAppointmentResponse = result.getResponseObject().getResponse(new OrionFutureAppointments());
                                                                                OrionAppointment[] orionAppointments = futureAppointmentResponse.getFutureAppointments();
                                                                                // Scans the list for the entry with the same CSN and
                                                                                // stops at the first match; with no match,
                                                                                // locationInstructions keeps its previous value.
                                                                                for (OrionAppointment orionAppointment : orionAppointments) {
                                                                                    if (theAppointment.getCSN().equals(orionAppointment.getCsn())) {

                                                                                        String instructionString = "";
                                                                                        // Instructions come from the first provider
                                                                                        // department of the matching appointment only.
                                                                                        OrionAppointmentDepartment orionAppointmentDepartment = orionAppointment.getOrionProviderDepartments()[0].getOrionAppointmentDepartment();
                                                                                        String[] locationInstructions = orionAppointmentDepartment.getLocationInstructions();
                                                                                        // Joins the trimmed lines, each followed by one
                                                                                        // space, e.g. [" Use door B ", "Lift 2"] gives "Use
                                                                                        // door B Lift 2 ", and the trailing space is trimmed
                                                                                        // before cleaning.
                                                                                        for (String instruction : locationInstructions) {
                                                                                            instructionString += instruction.trim() + " ";
                                                                                        }
                                                                                        // Removes the div pattern through
                                                                                        // SHCUtil.removePattern; a result that is empty
                                                                                        // afterwards leaves locationInstructions at its
                                                                                        // previous value.
                                                                                        String cleanedInstructionString = SHCUtil.removePattern(instructionString.trim(), "div", "class='openscheduling'");
                                                                                        if (!cleanedInstructionString.isEmpty()) {
                                                                                            SHCFutureVisitActivity.this.locationInstructions = cleanedInstructionString;
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                mServerError = true;
                                                                            }
                                                                            if (!mServerError) {
                                                                                isDataReady = true;
                                                                                displayData();
                                                                            } else {
                                                                                showErrorDialog();
                                                                            }
                                                                        }
                                                                    });

                                                                }
                                                            } else {
                                                                showErrorDialog();
                                                            }


                                                        }
                                                    });


                                                } else {
                                                    showErrorDialog();
                                                }
                                            }
                                        });
                                    }else{
                                        showErrorDialog();
                                    }
                                }
                            });
                        }catch (Exception e){
                            WPCallInformation info = new WPCallInformation();
                            info.setException(e);
                            handleFailedTask(info, true);
                        }
                    }
                });
                // The details arrive through the listener, so returning here leaves the display to
                // the end of the callback chain.
                return;
            }
            catch (IOException e)
            {
                // An IOException thrown while starting the request goes to handleFailedTask with
                // closeOnFailure set.
                WPCallInformation info = new WPCallInformation();
                info.setException(e);
                handleFailedTask(info, true);
            }
        }
        else
        {
            isDataReady = true;
            displayData();
        }
    }


    /**
     * Shows the no-data overlay and an error message; every failing OrionApi step of doLoad ends
     * here.
     */
    private void showErrorDialog(){
        mNoDataOverlay.setVisibility(View.VISIBLE);
        displayErrorMessage(getResources().getString(R.string.visit_data_not_available),getResources().getString(R.string.error_dialog_title),true);
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return isDataDisplayed;
    }

    @Override
    protected boolean isDataReady()
    {
        return isDataReady;
    }

    /**
     * Binds the sub-view fields. initializeLayout, the receivers, onResume and onActivityResult
     * all dereference them, so they must be bound before any of those run.
     */
    @Override
    protected void setupBasicLayout()
    {
        setTitle(CustomStrings.get(this, CustomStrings.StringType.AppointmentDetails));
        mDescriptionView = (SHCVisitDescriptionView) findViewById(R.id.description_view);
        mVideoView = (SHCVisitVideoView) findViewById(R.id.video_view);
        mECheckInView = (SHCVisitECheckinView) findViewById(R.id.echeckin_view);
        mProviderView = (SHCVisitProviderView) findViewById(R.id.provider_view);
        mLoadingMessageView = findViewById(R.id.futureappointment_connecting);
        mInstructionsView = (SHCInstructionsTextView) findViewById(R.id.instructions_textview);
        mWaitlistView = (SHCVisitWaitlistView) findViewById(R.id.waitlist_view);
        mReminderView = (SHCVisitReminderView) findViewById(R.id.optout_view);
        mCopayView = (SHCVisitCopayView) findViewById(R.id.copay_view);
        mQuestView = (SHCVisitQuestionnaireView) findViewById(R.id.quest_view);
        mOfferView = (SHCFastPassOfferView) findViewById(R.id.offer_view);
        mScrollView = (ScrollView)findViewById(R.id.futureappt_scrollview);
    }
    /**
     * Marks the screen displayed only after initializeLayout finishes; updateEverything clears the
     * flag and calls this again to rebuild the views.
     */
    @Override
    protected void displayData()
    {
        initializeLayout();

        isDataDisplayed = true;
    }

    /**
     * Sets up each sub-view from theAppointment and gives it a listener bound to this activity and
     * that same appointment object, so listeners reach back into the public action methods below.
     */
    private void initializeLayout() {

        mOfferView.setupLayout(theAppointment);
        // The offer view and its divider are made visible only when setupLayout found an offer;
        // this method never hides them, and the offer handlers hide the view themselves.
        if (mOfferView.offerExists) {
            mOfferView.setVisibility(View.VISIBLE);
            findViewById(R.id.fast_offer_divider).setVisibility(View.VISIBLE);
            mOfferView.setClickListener(new FastPassOfferViewListener(SHCFutureVisitActivity.this, theAppointment));
        }
        mDescriptionView.setupLayout(theAppointment);
        mDescriptionView.setClickListener(new DescriptionViewListener(SHCFutureVisitActivity.this, theAppointment));
        mProviderView.setupLayout(theAppointment, depAutoArrivalEnabled);
        mProviderView.setListener(new ProviderViewListener(SHCFutureVisitActivity.this, theAppointment));

        mVideoView.setListener(new VideoViewListener(SHCFutureVisitActivity.this, theAppointment));
        mVideoView.setupLayout(theAppointment);

        // When mECheckinCurrentStatus has not been loaded, the check-in status is treated as
        // unknown.
        CheckinEngine.SHCECheckinStatus eCheckinStatus = (mECheckinCurrentStatus != null) ? translateECheckinStatus(mECheckinCurrentStatus) : CheckinEngine.SHCECheckinStatus.SHCECheckInStatusUnknown;
        // One derived status feeds four decisions passed to the check-in view: tracker, check-in
        // button, the status itself and auto-arrival visibility.
        mECheckInView.setupLayout(theAppointment, shouldShowWorkflowTracker(eCheckinStatus), shouldShowCheckinButton(eCheckinStatus), eCheckinStatus, isArrived, shouldShowAutoArrival(eCheckinStatus));
        mECheckInView.setListener(new CheckinViewListener(SHCFutureVisitActivity.this, theAppointment));

        mWaitlistView.setupLayout(theAppointment);
        mWaitlistView.setListener(new WaitlistListener(SHCFutureVisitActivity.this, theAppointment));

        mReminderView.setupLayout(theAppointment);
        mReminderView.setListener(new ReminderViewListener(SHCFutureVisitActivity.this, theAppointment));

        // The copay view is set up only when check-in is hidden or already completed. Example:
        // status InProgress with both features on gives isCheckinShown true and isCheckedin false,
        // so copay is skipped; status Completed sets it up with both flags true.
        boolean isCheckinShown = isCheckinShown(eCheckinStatus);
        boolean isCheckedin = eCheckinStatus == CheckinEngine.SHCECheckinStatus.SHCECheckInStatusCompleted;
        if (!isCheckinShown || isCheckedin){
            mCopayView.setupLayout(theAppointment, isCheckinShown, isCheckedin);
            mCopayView.setListener(new CopayViewListener(SHCFutureVisitActivity.this, theAppointment));
        }

        // The questionnaire view needs the same mobile-optimized feature that isCheckinShown
        // requires.
        if (JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable()){
            mQuestView.setupLayout(theAppointment);
            mQuestView.setListener(new QuestionnaireViewListener(SHCFutureVisitActivity.this, theAppointment));
        }

        setupInstructionsView();




    }

    /**
     * Combines the stored location instructions with the patient instructions, with a newline
     * between them only when both are non-empty. Example: "Use door B" and "Arrive early" give
     * "Use door B\nArrive early"; an empty location gives just "Arrive early". When the result is
     * blank the view's text is left unchanged.
     */
    private void setupInstructionsView() {

        String location = "";
        String patient = "";
        String fullInstructions;
        if (!locationInstructions.isEmpty()){
            location = locationInstructions;
        }

        // Surgery visits replace the appointment's own patient instruction with a fixed string
        // resource.
        if(theAppointment.isSurgery()) {

            patient = getString(R.string.futureappointment_surgeryinstructions);
        }
        else {
            patient = formatAndSetPatientInstructions(theAppointment.getPatientInstruction());
        }
        String conj = (!location.isEmpty()) && !patient.isEmpty() ? "\n" : "";
        fullInstructions = location + conj + patient;
        if (WPString.isNullOrWhiteSpace(fullInstructions)){
            return;
        } else{
            mInstructionsView.setText(fullInstructions);
        }
    }

    /**
     * Strips markers from instruction text with replaceAll, so each pattern is a regular
     * expression and the asterisks and pipes are escaped. The two longer hyperlink patterns run
     * before the bare "***Hyperlink_" one; in the reverse order the bare removal would leave
     * "Click here" and "Parking Info_" in the text. Example: "See ***Hyperlink_Click here for
     * maps" becomes "See  for maps".
     */
    private String formatAndSetPatientInstructions(String patientInstruction) {

        patientInstruction = patientInstruction.replaceAll("\\*\\*\\*Hyperlink_Click here", "");
        patientInstruction = patientInstruction.replaceAll("%%%","");
        patientInstruction = patientInstruction.replaceAll("\\*\\*\\*Hyperlink_Parking Info_","");
        patientInstruction = patientInstruction.replaceAll("\\*\\*\\*Hyperlink_","");
        patientInstruction = patientInstruction.replaceAll("#\\|P\\|#","");
        patientInstruction = patientInstruction.replaceAll("#\\|V\\|#","");
        patientInstruction = patientInstruction.replaceAll("#\\|G\\|#","");
        return patientInstruction;
    }

    /**
     * Delegates with apptDataMissing set to false.
     */
    @Override
    public void handleFailedTask(WPCallInformation info, boolean closeOnFailure)
    {
        handleFailedTask(info, closeOnFailure, false);
    }

    /**
     * Chooses an alert from the failure. With an exception: security exceptions first, then cast,
     * runtime, XML parse and VM errors as device errors, other IOExceptions as HTTP errors,
     * anything else as unknown. Without one the status code decides: 400 device, 401 security, 402
     * to 499 HTTP, 500 to 599 server, and below 400 or from 600 up unknown. Example: 404 gives the
     * HTTP alert, 503 the server alert, 302 the unknown alert.
     */
    @Override
    public void handleFailedTask(WPCallInformation info, boolean closeOnFailure, boolean apptDataMissing)
    {
        if (info.isException())
        {
            if (info.isSecurityException())
            {
                displayBadSecurityAlert(closeOnFailure, info);
            }
            else if (info.getException() instanceof ClassCastException ||
                    info.getException() instanceof RuntimeException ||
                    info.getException() instanceof XmlPullParserException ||
                    info.getException() instanceof VirtualMachineError)
            {
                // ClassCastException is itself a RuntimeException, so the runtime test already
                // covers it; IOException is not a RuntimeException and reaches the next branch.
                displayDeviceErrorAlert(closeOnFailure, info);
            }
            else if (info.getException() instanceof IOException)
            {
                displayHttpErrorAlert(closeOnFailure, info, apptDataMissing);
            }
            else
            {
                displayUnknownErrorAlert(closeOnFailure, info, apptDataMissing);
            }
        }
        else
        {
            int status = info.getStatusCode();

            if (status < 400 || status >= 600)
            {
                displayUnknownErrorAlert(closeOnFailure, info, apptDataMissing);
            }
            else
            {
                if (status == 400)
                {
                    displayDeviceErrorAlert(closeOnFailure, info);
                }
                else if (status == 401)
                {
                    displayBadSecurityAlert(closeOnFailure, info);
                }
                else if (status >= 402 && status < 500)
                {
                    displayHttpErrorAlert(closeOnFailure, info, apptDataMissing);
                }
                else if (status >= 500 && status < 600)
                {
                    displayServerErrorAlert(closeOnFailure, info);
                }
            }
        }
    }

    /**
     * True only when the ECHECKIN feature is enabled, the mobile-optimized feature is available,
     * and the status is NotStarted, InProgress or Completed. Unknown, NotOffered, NotYetAvailable
     * and NotNeeded all hide check-in, as does a status that was never loaded, which
     * initializeLayout passes as Unknown.
     */
    private boolean isCheckinShown(CheckinEngine.SHCECheckinStatus eCheckinStatus)
    {
        final boolean eCheckInEnabled = WPUtil.isFeatureEnabled("ECHECKIN"); //ECHECKIN feature should be ENABLED
        final boolean canShoweCheckin = JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable(); // Prerequisite for showing check-in
        Log.d(SHCFutureVisitActivity.class.getName(),"isCheckinShown(): current eCheckin status is " + eCheckinStatus);
        // Written as a negated test: any status other than the three listed yields false.
        final boolean checkinStatusOkay = (eCheckinStatus != CheckinEngine.SHCECheckinStatus.SHCECheckInStatusCompleted && eCheckinStatus != CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress && eCheckinStatus != CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotStarted) ? false : true;
        return eCheckInEnabled && canShoweCheckin && checkinStatusOkay;
    }

    /**
     * The tracker follows check-in visibility but is also hidden in proxy context.
     */
    private boolean shouldShowWorkflowTracker(CheckinEngine.SHCECheckinStatus eCheckinStatus)
    {
        return isCheckinShown(eCheckinStatus) && !WPUtil.inProxyContext();
    }

    /**
     * The button needs check-in shown, no arrival yet, a status still open (NotStarted or
     * InProgress) and no proxy context; Completed shows the tracker but not the button.
     */
    private boolean shouldShowCheckinButton(CheckinEngine.SHCECheckinStatus eCheckinStatus)
    {
        Log.d(SHCFutureVisitActivity.class.getName(),"shouldShowCheckinButton(): current eCheckin status is " + eCheckinStatus);
        return isCheckinShown(eCheckinStatus) && !isArrived && (eCheckinStatus == CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotStarted || eCheckinStatus == CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress) && !WPUtil.inProxyContext();
    }

    /**
     * Auto arrival also requires a visit that is not telemedicine, no proxy context and the
     * department flag from the campaign lookup in doLoad.
     */
    private boolean shouldShowAutoArrival(CheckinEngine.SHCECheckinStatus eCheckinStatus){
        Log.d("shouldShowAutoArrival ", "depAutoArrivalEnabled = " + String.valueOf(depAutoArrivalEnabled));
        return isCheckinShown(eCheckinStatus) && !theAppointment.isTelemedicine() && !WPUtil.inProxyContext() && depAutoArrivalEnabled;
    }

    /**
     * Maps the server's string status code to the engine enum; any string outside "0" to "6" maps
     * to Unknown.
     */
    public CheckinEngine.SHCECheckinStatus translateECheckinStatus(OrionECheckinStatus status){
        switch(status.getEcheckinStatus()){
            case "0": // UNKNOWN
                return CheckinEngine.SHCECheckinStatus.SHCECheckInStatusUnknown;
            case "1": // NOTOFFERED
                return CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotOffered;
            case "2": // NOTYETAVAIL
                return CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotYetAvailable;
            case "3": // NOT STARTED
                return CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotStarted;
            case "4": // IN PROGRESS
                return CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress;
            case "5": // COMPLETED
                return CheckinEngine.SHCECheckinStatus.SHCECheckInStatusCompleted;
            case "6": // NOTNEEDED
                return CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotNeeded;
            default:
                return CheckinEngine.SHCECheckinStatus.SHCECheckInStatusUnknown;
        }
    }

    /**
     * Before showing a tapped workflow step's callout, scrolls when the step's vertical centre
     * (its top on screen plus half its height) lies strictly within 50 pixels of the display's
     * middle; the scroll view then animates to the step's top minus 100 over 500 ms. Example:
     * display height 2000, step top 960, step height 60 give centre 990, inside 950 to 1050, so
     * scrollY animates to 860.
     */
    public void workflowStepButtonTouched(SHCWorkflowStepDescriptor descriptor, View desView){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int[] location = new int[2];
        desView.getLocationOnScreen(location);
        int height = desView.getHeight()/2;
        if ((location[1]+ (height) > (displayHeight/2)-50) &&
                location[1]+(height) < (displayHeight/2)+50) {
            ObjectAnimator animation = ObjectAnimator.ofInt(mScrollView, "scrollY", location[1] - 100);
            animation.setDuration(500);
            animation.start();
            mScrolled = true;
        }
        SHCMessageDialog dlg;
        // Steps with an action button get one primary button whose click calls
        // onActionButtonTouched; other steps get a dialog with title and message only.
        if (descriptor.showActionButton){

            dlg = new SHCMessageDialog.Builder(this)
                    .setTitle(descriptor.title)
                    .setMessage(descriptor.message)
                    .showTitleImage(false)
                    .create();
            MessageDlgButtonDescriptor buttonDescriptor = new MessageDlgButtonDescriptor();
            buttonDescriptor.title = descriptor.actionButtonTitle;
            buttonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            buttonDescriptor.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionButtonTouched();
                }
            };
            ArrayList<MessageDlgButtonDescriptor> buttonDescriptorList = new ArrayList<>();
            buttonDescriptorList.add(buttonDescriptor);
            PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(this, dlg, buttonDescriptorList);
            dlg.getButtonListView().setAdapter(buttonListAdapter);
        } else {
            dlg = new SHCMessageDialog.Builder(this)
                    .setTitle(descriptor.title)
                    .setMessage(descriptor.message)
                    .showTitleImage(false)
                    .create();
        }
        // After a scroll the callout waits 600 ms, just past the 500 ms animation, so it is placed
        // against the step's new position; the flag is cleared for the next tap.
        if (mScrolled) {
            final SHCMessageDialog calloutDialog = dlg;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    displayPopupMessageCallout(desView, calloutDialog);
                }
            }, 600);
            mScrolled = false;
        } else {
            displayPopupMessageCallout(desView, dlg);
        }
    }

    /**
     * Acts only for the step at index 2. With notifications allowed, it opens Bluetooth settings
     * when only Bluetooth is off and location settings when only location is off; every other
     * combination, including both off or notifications blocked, opens the main settings screen.
     * All three return with REQUEST_CODE_SETTINGS_UPDATE, which refreshes the arrival descriptor.
     * Exceptions from the checks or the launch are ignored.
     */
    public void onActionButtonTouched(){
        if (mECheckInView.getCurrentDescriptor().stepIndex == 2){
            try{
                boolean bluetoothEnabled = SHCMiscUtilities.isBluetoothEnabledOnDevice();
                boolean locSetEnabled = SHCMiscUtilities.isLocationServicesEnabled(this);
                boolean notifAllowed = SHCMiscUtilities.isNotificationAllowed(this);
                if (!bluetoothEnabled && locSetEnabled && notifAllowed){
                    startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), REQUEST_CODE_SETTINGS_UPDATE);
                } else if(bluetoothEnabled && !locSetEnabled && notifAllowed){
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_SETTINGS_UPDATE);
                } else{
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_CODE_SETTINGS_UPDATE);
                }

            }catch(Exception e ){

            }

        }
    }

    public void beginECheckinProcess(){
        // The engine must be launched for this CSN before the landing activity starts.
        // REQUEST_CODE_E_CHECK_IN later makes onActivityResult clear the engine and reload the
        // appointment.
        CheckinEngine.launchEngineForCSN(theAppointment.getCSN(), CheckinEngine.CheckinLaunchType.UI, null, theAppointment);
        startActivityForResult(new Intent(this, SHCEcheckinLandingActivity.class), Constants.REQUEST_CODE_E_CHECK_IN);
    }

    /**
     * Dispatches on requestCode; a code not listed here is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // REQUEST_CODE_APPT_CONFIRMCANCEL with RESULT_CODE_CANCELAPPT records the cancellation and
        // finishes this screen, so the cancellation reaches the caller.
        if (requestCode == Constants.REQUEST_CODE_APPT_CONFIRMCANCEL)
        {
            if (resultCode == Constants.RESULT_CODE_CANCELAPPT)
            {
                // getExtras is called on data directly, so this branch expects the returned intent
                // to be present; its extras are stored as the CancelAppt payload.
                addResult(ResultType.CancelAppt, data.getExtras());
                finish();
            }
        }
        else if (requestCode == Constants.REQUEST_CODE_COPAY_PAYMENT)
        {
            // Only an explicit CopayPaymentMade true marks the copay authorized and redraws the
            // copay view; a missing intent, extras or flag changes nothing.
            if (data != null){
                Bundle results = data.getExtras();
                if (results != null){
                    if (results.getBoolean("CopayPaymentMade")){
                        theAppointment.getCopay().setAuthorized(true);
                        mCopayView.updateLayout(theAppointment);
                    }
                }
            }
        }
        else if (requestCode == REQUEST_CODE_VIDEO_CONFERENCE)
        {
            // The video call screen's return re-enables the video tile and hides the loading view
            // whatever the outcome.
            resetSpinnerAndButtons();
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    // Only a present error key raises an alert; the two known values get their own
                    // messages, and any other value gets the generic video error.
                    String error = bundle.getString("mibevo_result_error_key");
                    if (error != null)
                    {
                        if (error.equals("mibevo_error_kicked_out"))
                        {
                            displayOkAlert(R.string.videovisit_kickedoutmsg, R.string.videovisit_errortitle, false);
                        }
                        else if (error.equals("mibevo_error_lost_internet"))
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
        }
        else if (requestCode == Constants.REQUEST_CODE_QUESTIONNAIRES)
        {
            // Hides the content behind the loading view while the details are fetched again to
            // pick up the answered questionnaires; both listener callbacks call doneLoading.
            startLoading();

            // Load the questionnaire answers we've set on the server
            try
            {
                AppointmentService.loadFutureAppointmentDetails(theAppointment.getCSN(), new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                    @Override
                    public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInfo)
                    {
                        doneLoading();
                        handleFailedTask(callInfo, true);
                    }

                    @Override
                    public void onFutureAppointmentDetailsLoaded(final String appointmentDetailsXml)
                    {
                        doneLoading();
                        try
                        {
                            theAppointment.parse(WPXML.getParser(appointmentDetailsXml), "Appointment");
                            // The refreshed appointment is recorded for the caller under
                            // CheckInOnlineUpdate, replacing any earlier payload of that kind.
                            addResult(ResultType.CheckInOnlineUpdate, theAppointment);

                            mQuestView.setupLayout(theAppointment);
                        }
                        catch (Exception e)
                        {
                            WPCallInformation info = new WPCallInformation();
                            info.setException(e);
                            handleFailedTask(info, true);
                        }
                    }
                });
                return;
            }
            catch (IOException e)
            {
                doneLoading();
                WPCallInformation info = new WPCallInformation();
                info.setException(e);
                handleFailedTask(info, true);
            }
        }
        else if (requestCode == Constants.REQUEST_CODE_E_CHECK_IN){

            // Clears the engine launched by beginECheckinProcess before the appointment is
            // reloaded.
            CheckinEngine.clearECheckinEngine();
            startLoading();
            try
            {
                AppointmentService.loadFutureAppointmentDetails(theAppointment.getCSN(), new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                    @Override
                    public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInfo)
                    {
                        doneLoading();
                        handleFailedTask(callInfo, true);
                    }

                    @Override
                    public void onFutureAppointmentDetailsLoaded(final String appointmentDetailsXml)
                    {
                        try
                        {
                            // The check-in view gets the refreshed status first, and the loading
                            // view is removed only after that update.
                            theAppointment.parse(WPXML.getParser(appointmentDetailsXml), "Appointment");
                            addResult(ResultType.CheckInOnlineUpdate, theAppointment);
                            mECheckInView.updateECheckinStatus(theAppointment);
                            doneLoading();
                        }
                        catch (Exception e)
                        {
                            WPCallInformation info = new WPCallInformation();
                            info.setException(e);
                            handleFailedTask(info, true);
                        }
                    }
                });
            }
            catch (IOException e)
            {
                WPCallInformation info = new WPCallInformation();
                info.setException(e);
                doneLoading();
                handleFailedTask(info, true);
            }

        } else if (requestCode == REQUEST_CODE_SETTINGS_UPDATE){
            // Returning from any settings screen opened by onActionButtonTouched re-evaluates the
            // arrival descriptor.
            mECheckInView.updateArrivalDescriptor(theAppointment);
        }
    }

    /**
     * Gives callers the same arrival-descriptor refresh that the location receiver performs.
     */
    public void onGPSChangeReceived(){
        mECheckInView.updateArrivalDescriptor(theAppointment);
    }

    /**
     * Undoes the in-progress state of the video tile: clickable again, tag cleared, loading view
     * hidden.
     */
    public void resetSpinnerAndButtons()
    {
        View videoView = findViewById(R.id.video_layout);
        videoView.setClickable(true);
        videoView.setTag(null);
        mLoadingMessageView.setVisibility(View.GONE);
    }

    /**
     * startLoading and doneLoading swap the loading view and the scroll view; a startLoading
     * without a matching doneLoading leaves the content hidden.
     */
    private void startLoading()
    {
        ScrollView scrollView = (ScrollView) findViewById(R.id.futureappt_scrollview);

        mLoadingMessageView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

    }

    private void doneLoading()
    {
        ScrollView scrollView = (ScrollView) findViewById(R.id.futureappt_scrollview);
        mLoadingMessageView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

    }

    /**
     * No action is taken here when a callout is dismissed.
     */
    protected void popupCalloutDismissed(){

    }

    /**
     * Records one kind of change and rebuilds the whole activity result each time, so the latest
     * call sets the full set. A kind seen before replaces its payload at the index of its key; a
     * new kind appends key and payload. The code is 1 plus the sum of the bits, e.g. Copay then
     * OfferUpdate gives 1 + 4 + 8 = 13, and getResultTypes(13) yields exactly those two. Starting
     * at 1 keeps the code at or above RESULT_FIRST_USER, apart from RESULT_CANCELED (0) and
     * RESULT_OK (-1).
     */
    public void addResult(ResultType resultType, Parcelable data)
    {
        if (resultCodes == null)
            resultCodes = new HashSet<Integer>(3);

        // The two lists are created together, which keeps them the same length as entries are
        // added.
        if (resultDataKeys == null) {
            resultDataKeys = new ArrayList<String>(3);
            resultDataValues = new ArrayList<Parcelable>(3);
        }

        if (resultCodes.contains(resultType.getResultCode())) {
            int i = resultDataKeys.indexOf(resultType.getDataKey());
            resultDataValues.set(i, data);
        }
        else {
            resultCodes.add(resultType.getResultCode());
            resultDataKeys.add(resultType.getDataKey());
            resultDataValues.add(data);
        }

        int resultCode = 1;
        for(int r: resultCodes){
            resultCode += r;
        }

        Intent resultData = new Intent();
        resultData.putExtra(RESULT_DATA_KEYS, resultDataKeys);
        resultData.putExtra(RESULT_DATA_VALUES, resultDataValues);

        setResult(resultCode, resultData);
    }

    /**
     * Parsed response of the latest wait-list call.
     */
    private AutoWaitListResponse autoWaitListResponse;
    /**
     * Toggles the appointment's wait-list membership on the server. Membership is captured before
     * the request, so the AddRemove tag and any error message match the state at send time; only a
     * success flips the local flag and redraws the wait-list view. Example: an appointment already
     * on the list sends its CSN with AddRemove 2.
     */
    public void makeWaitListCall()
    {
        final boolean isOnWaitList = theAppointment.isOnWaitList();
        WPAsyncTask<String> asyncTask = new WPAsyncTask<String>(this, new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) throws Throwable {
                autoWaitListResponse = new AutoWaitListResponse();
                autoWaitListResponse.parse(WPXML.getParser(result), "AddAppointmentToWaitListResponse");

                if (!autoWaitListResponse.isSuccess()){
                        if(isOnWaitList){
                            displayOkAlert(R.string.wp_futureappointment_waitlist_remove_errortext,R.string.shc_we_are_sorry);
                        }
                        else{
                            displayOkAlert(R.string.wp_futureappointment_waitlist_add_errortext,R.string.shc_we_are_sorry);

                        }
                }else{
                    //Update Waitlist View Here
                    theAppointment.setIsOnWaitList(!theAppointment.isOnWaitList());
                    mWaitlistView.updateLayout(theAppointment);

                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo) throws Throwable {
                handleFailedTask(callInfo, false);
            }
        });
        // Posts without a progress dialog, under the 2014 service namespace that the serializer
        // also uses.
        asyncTask.setShowDialog(false);
        asyncTask.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);

        try
        {
            WPXMLSerializer s = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2014_Service);
            s.startDocument();
            s.startTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST);

            s.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_CSN_TAG, theAppointment.getCSN());

            if(isOnWaitList){
                s.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG,WaitListTagValue.Remove.value.toString());
            }
            else{
                s.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG,WaitListTagValue.Add.value.toString());
            }

            s.endTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST);
            s.endDocument();

            asyncTask.post(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_NAME, s.toString(), true);
        }
        catch (IOException e)
        {
            // An IOException while building the XML shows the add or remove error, titled to match
            // the action.
            if(isOnWaitList){
                displayOkAlert(R.string.wp_futureappointment_waitlist_remove_errortext, R.string.shc_remove);
            }
            else{
                displayOkAlert(R.string.wp_futureappointment_waitlist_add_errortext, R.string.shc_add);
            }
        }

    }
    public void makeOptOutCall(){
        buildAlertAndShow();
    }
    /**
     * Builds the reminder-call dialog with two buttons. The opt-out button calls
     * confirmAppointment with the appointment's getDat() value; success sets
     * mAppointmentConfirmed, marks the appointment Confirmed and redraws the reminder view. The
     * keep button does nothing on click.
     */
    private void buildAlertAndShow(){
        SHCMessageDialog dlg = new SHCMessageDialog.Builder(this)
                .setTitle("Reminder Call")
                .setMessage("If you do not wish to receive a call or text for this appointment, opt out.")
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .showCloseButton(false)
                .create();
        MessageDlgButtonDescriptor buttonDescriptor1 = new MessageDlgButtonDescriptor();
        buttonDescriptor1.title = "Opt Out";
        buttonDescriptor1.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        buttonDescriptor1.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Call confirm appointment API
                String[] ReqVars = new String[1];
                ReqVars[0] = theAppointment.getDat();

                WPAsyncListener<String> listener = new WPAsyncListener<String>() {
                    public void onTaskCompleted(String result)
                    {
                        mAppointmentConfirmed = true;
                        theAppointment.setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
                        mReminderView.updateLayout(theAppointment);
                    }

                    // On failure the same request is sent once more with a listener that, on
                    // success, applies the same update and, on a second failure, reports it; the
                    // first failure is also reported right away without closing the screen.
                    @Override
                    public void onTaskFailed(WPCallInformation callInfo)
                    {
                        // Retry once on failure
                        String[] ReqVars = new String[1];
                        ReqVars[0] = theAppointment.getDat();

                        WPAsyncListener<String> listener = new WPAsyncListener<String>() {
                            public void onTaskCompleted(String result)
                            {
                                mAppointmentConfirmed = true;
                                theAppointment.setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
                                mReminderView.updateLayout(theAppointment);
                            }

                            @Override
                            public void onTaskFailed(WPCallInformation callInfo)
                            {
                                handleFailedTask(callInfo, false);
                            }
                        };

                        new WPAsyncTask<String>(SHCFutureVisitActivity.this, listener).get("confirmAppointment", ReqVars);
                        handleFailedTask(callInfo, false);
                    }
                };

                new WPAsyncTask<String>(SHCFutureVisitActivity.this, listener).get("confirmAppointment", ReqVars);
            }
        };

        MessageDlgButtonDescriptor buttonDescriptor2 = new MessageDlgButtonDescriptor();
        buttonDescriptor2.title = "Keep Reminder Call";
        buttonDescriptor2.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        buttonDescriptor2.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Do nothing.
            }
        };
        ArrayList<MessageDlgButtonDescriptor> buttonList = new ArrayList<>();
        buttonList.add(buttonDescriptor1);
        buttonList.add(buttonDescriptor2);
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(this, dlg, buttonList);
        dlg.getButtonListView().setAdapter(adapter);
        displayPopupMessage(dlg, false);
    }

    /**
     * Accepts a wait-list offer and applies the server's answer. Success swaps in the appointment
     * from the response, shows the new date and time, rebuilds every view and records an
     * OfferUpdate; Pending marks the offer pending and records it; Failure and any other status go
     * to handleAcceptFailure. Once a response arrives, the offer's request-pending flag is cleared
     * before the switch.
     */
    public void offerAcceptConfirmed(final Offer offer)
    {
        startLoading();

        WPAsyncTask<String> task = new WPAsyncTask<String>(new WPAsyncListener<String>() {
            public void onTaskCompleted(final String result) throws Throwable {
                doneLoading();
                offer.setIsRequestPending(false);
                RespondToOfferResponse acceptResponse = WPXML.parseObject(result, "RespondToOfferResponse", RespondToOfferResponse.class);
                // oldCSN is read before the switch, so it holds the CSN of the appointment the
                // offer was made for, even after Success replaces theAppointment.
                OfferUpdate offerUpdate = new OfferUpdate();
                offerUpdate.oldCSN = theAppointment.getCSN();
                offerUpdate.updatedOffer = offer;
                offerUpdate.response = acceptResponse;

                switch (acceptResponse.getStatus()) {
                    case Success:
                        theAppointment = acceptResponse.getAppointment();
                        offer.setStatus(Offer.OfferStatus.Accepted);
                        String date = WPDate.DateToString(SHCFutureVisitActivity.this, offer.getOfferedAppointment().getDateTime(), WPDate.DateFormatType.RELATIVE, offer.getOfferedAppointment().getTimeZone());
                        String time = WPDate.DateToString(SHCFutureVisitActivity.this, offer.getOfferedAppointment().getDateTime(), WPDate.DateFormatType.TIME, offer.getOfferedAppointment().getTimeZone());
                        String alertTitle = getString(R.string.wp_futureappointment_alert_offersuccess_title);
                        String alertMessage = getString(R.string.wp_futureappointment_alert_offersuccess,date,time);
                        SHCMessageDialog alertDlg = new SHCMessageDialog.Builder(SHCFutureVisitActivity.this).setTitle(alertTitle).setMessage(alertMessage).create();
                        displayPopupMessage(alertDlg, false);
                        // updateEverything runs after theAppointment is replaced, so the views are
                        // rebuilt from the new appointment.
                        updateEverything();
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        mOfferView.setVisibility(View.GONE);
                        break;
                    case Pending:
                        String title = getString(R.string.wp_futureappointment_alert_respondpending_accept_title);
                        String message = getString(R.string.wp_futureappointment_alert_respondpending_accept);
                        SHCMessageDialog pendingDlg = new SHCMessageDialog.Builder(SHCFutureVisitActivity.this).setTitle(title).setMessage(message).create();
                        displayPopupMessage(pendingDlg, false);
                        offer.setIsPending(true);
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        mOfferView.setVisibility(View.GONE);
                        break;
                    case Failure:
                    default:
                        handleAcceptFailure(offer, acceptResponse);
                        break;
                }
            }

            // Acts on the offer status reported after a failed accept: Active asks the user to
            // retry and records nothing; Accepted is handled like a success, without the alert;
            // Declined records the change and says so; any other status is copied onto the offer
            // and shown as unavailable.
            private void handleAcceptFailure(Offer offer, RespondToOfferResponse acceptResponse) {
                final OfferUpdate offerUpdate = new OfferUpdate();
                offerUpdate.oldCSN = theAppointment.getCSN();
                offerUpdate.updatedOffer = offer;
                offerUpdate.response = acceptResponse;

                switch (acceptResponse.getOfferStatus()) {
                    case Active:
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    case Accepted:
                        theAppointment = acceptResponse.getAppointment();
                        mOfferView.setVisibility(View.GONE);
                        offer.setStatus(Offer.OfferStatus.Accepted);
                        updateEverything();
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        break;
                    case Declined:
                        offer.setStatus(Offer.OfferStatus.Declined);
                        mOfferView.setVisibility(View.GONE);
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_alreadydeclined, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    default:
                        offer.setStatus(acceptResponse.getOfferStatus());
                        mOfferView.setVisibility(View.GONE);
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_unavailable, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                }
            }

            // A failed request removes the loading view, hides the offer view and asks the user to
            // try again.
            @Override
            public void onTaskFailed(WPCallInformation callInfo) throws Throwable {
                doneLoading();
                mOfferView.setVisibility(View.GONE);
                displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.wp_futureappointment_alert_respondfail_title, false);
            }
        });
        task.setShowDialog(true);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);

        // The body is built by WPOfferDisplayManager with true for accept; when it is null or
        // empty, nothing is posted.
        String content = WPOfferDisplayManager.respondToOfferXML(true, offer);
        if (!WPString.isNullOrEmpty(content)) {
            task.post("Visits/RespondToOffer", content, true);
        }
    }

    /**
     * Declines an offer, without the loading view that accepts use. Success swaps in the returned
     * appointment, records the change and redraws the wait-list view; Pending shows a notice and
     * records it; Failure goes to handleDeclineFailure; any other status does nothing beyond
     * clearing the request-pending flag.
     */
    public void offerDeclineConfirmed(final Offer offer)
    {

        WPAsyncTask<String> task = new WPAsyncTask<String>(new WPAsyncListener<String>() {
            public void onTaskCompleted(final String result) throws Throwable {
                offer.setIsRequestPending(false);
                RespondToOfferResponse declineResponse = WPXML.parseObject(result, "RespondToOfferResponse", RespondToOfferResponse.class);
                OfferUpdate offerUpdate = new OfferUpdate();
                offerUpdate.oldCSN = theAppointment.getCSN();
                offerUpdate.updatedOffer = offer;
                offerUpdate.response = declineResponse;

                switch (declineResponse.getStatus()) {
                    case Success:
                        theAppointment = declineResponse.getAppointment();
                        offer.setStatus(Offer.OfferStatus.Declined);
                        mOfferView.setVisibility(View.GONE);
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        mWaitlistView.updateLayout(theAppointment);
                        break;
                    case Pending:
                        displayOkAlert(R.string.wp_futureappointment_alert_respondpending_decline, R.string.wp_futureappointment_alert_respondpending_decline_title, false);
                        offer.setIsPending(true);
                        mOfferView.setVisibility(View.GONE);
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        break;
                    case Failure:
                        handleDeclineFailure(declineResponse, offerUpdate);
                        break;
                    default:
                        break;
                }
            }

            // The offer first takes the server's reported status and the offer view is hidden.
            // Active asks for a retry, Accepted says the offer was already accepted, and any other
            // status is recorded for the caller; Active and Accepted are not recorded.
            private void handleDeclineFailure(RespondToOfferResponse declineResponse, OfferUpdate offerUpdate) {
                offer.setStatus(declineResponse.getOfferStatus());
                mOfferView.setVisibility(View.GONE);

                switch (declineResponse.getOfferStatus()) {
                    case Active:
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.shc_we_are_sorry);
                        break;
                    case Accepted:
                        offer.setStatus(Offer.OfferStatus.Accepted);
                        displayOkAlert(R.string.wp_futureappointment_alert_respondfail_accepted, R.string.wp_futureappointment_alert_respondfail_accepted_title, false);
                        break;
                    default:
                        offer.setStatus(declineResponse.getOfferStatus());
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        break;
                }
            }

            // Reports the failure without closing the screen, then clears the offer's
            // request-pending flag.
            @Override
            public void onTaskFailed(WPCallInformation callInfo) throws Throwable {
                handleFailedTask(callInfo, false);
                offer.setIsRequestPending(false);
            }
        });
        task.setShowDialog(true);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);

        String content = WPOfferDisplayManager.respondToOfferXML(false, offer);
        if (!WPString.isNullOrEmpty(content))
        {
            task.post("Visits/RespondToOffer", content, true);
        }
    }

    /**
     * Clearing isDataDisplayed before displayData lets the full layout run again from the current
     * theAppointment and the statuses already loaded.
     */
    private void updateEverything()
    {
        isDataDisplayed = false;
        displayData();
    }
}
