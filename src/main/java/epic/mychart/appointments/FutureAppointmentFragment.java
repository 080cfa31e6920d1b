/*
 * Shows one future appointment and runs the actions a patient can take on it. The fragment gets a
 * CSN from its navigation arguments and asks FutureAppointmentViewModel to load it. Two LiveData
 * observers react: the Orion observer fills status, instructions, department and arrival settings
 * and then calls setupLayout to build every sub view, while the appointment observer handles
 * reloads after eCheckin or questionnaires. The bottom button runs one of two contactless flows
 * chosen by mCurrentContactlessMode: a geofence wait followed by signInWithTicket, or an
 * arrival-window check, a beacon search and arriveLoggedIn. Offer, wait-list and confirmation
 * requests go out as XML through WPAsyncTask, and addResult collects reportable changes into the
 * host activity's result; the three receivers registered in onViewCreated must be unregistered in
 * onDestroyView.
 */
package epic.mychart.appointments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.billing.BillPaymentActivity;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.geofence.SHCGeofencingManager;
import epic.mychart.messages.HistoryQuestionnaire;
import epic.mychart.sharedmodel.Questionnaire;
import epic.mychart.sharedmodel.WPDepartment;
import epic.mychart.telemedicine.VideoVisitManager;
import epic.mychart.utilities.SHCUtil;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.pelretro.stanford.blescan.BLEScanner;
import org.pelretro.stanford.blescan.Beacon;
import org.pelretro.stanford.blescan.BeaconManager;
import org.pelretro.stanford.blescan.BeaconUtils;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.activities.DebugControllerActivity;
import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.customviews.DisclosuresView;
import org.lanvedor.myhealth.echeckin.ECheckinActivity;
import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.lanvedor.myhealth.futureappointmentviews.SHCFastPassOfferView;
import org.lanvedor.myhealth.futureappointmentviews.SHCInstructionsView;
import org.lanvedor.myhealth.futureappointmentviews.SHCPanelView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitCalendarView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitCopayView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitDescriptionView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitECheckinView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitProviderView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitQuestionnaireView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitReminderView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitVideoView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitWaitlistView;
import org.lanvedor.myhealth.futureappointmentviews.SHProcedureDetailsLinkView;
import org.lanvedor.myhealth.futureappointmentviews.listeners.CalendarViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.CheckinViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.CopayViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.DescriptionViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.FastPassOfferViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.ProcedurePlanViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.ProviderViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.QuestionnaireViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.ReminderViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.VideoViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.WaitlistListener;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;
import org.lanvedor.myhealth.model.DepartmentData;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.model.SHCWorkflowStepDescriptor;
import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;
import org.lanvedor.myhealth.notification.NotificationStore;
import org.lanvedor.myhealth.permissions.PermissionsUtility;
import org.lanvedor.myhealth.procedures.ProcedureDetailsActivity;
import org.lanvedor.myhealth.procedures.ProcedureMultiFragmentHostActivity;
import org.lanvedor.myhealth.scheduling.InsuranceProviderNetworkView;
import org.lanvedor.myhealth.scheduling.ScheduleAppointmentActivity;
import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.ConnectionError;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentStatus;
import org.taltara.myhealth.orionapi.model.OrionCopay;
import org.taltara.myhealth.orionapi.model.OrionDisclosure;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointment;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionProvidersNetworkStatus;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;
import org.taltara.myhealth.orionapi.model.presence.OrionGPSSignIn;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedureCaseData;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedures;

/**
 * Shows all of the details for a particular appointment.
 */
public class FutureAppointmentFragment
        extends MyChartFragment
        implements ECheckinEngine.ECheckinEngineListener, ArrivalManager.AutoArrivalStatusListener {

    /**
     * Tag for every Log call in this fragment, including the broadcast receivers and the eCheckin
     * status checks.
     */
    private static final String TAG = "FutureAppointmentFragment";

    //region Loading and error views
    private View mLoadingView;
    /**
     * startLoading and doneLoading swap mLoadingView with mScrollView. showErrorMessage hides the
     * loading view and shows this error view without revealing the scroll view.
     */
    private View mErrorView;
    //endregion

    //region Sub views
    private SHCVisitDescriptionView mDescriptionView;
    private SHCVisitProviderView mProviderView;
    private SHCVisitVideoView mVideoView;
    private SHCVisitECheckinView mECheckInView;
    private View mDividerView;
    /**
     * Shown only when the appointment is composite and has at least one component; in that case it
     * takes over the questionnaire and copay rows that the single-appointment views handle
     * otherwise.
     */
    private SHCPanelView mPanelView;
    private InsuranceProviderNetworkView mInsuranceProviderNetworkView;
    private DisclosuresView mDisclosuresView;
    /**
     * Parent container for the network status and disclosures. setupLayout makes it visible only
     * when the security profile has the INSNETWORKCHECK point; otherwise it keeps its inflated
     * visibility.
     */
    private ViewGroup mNetworkStatusAndDisclosuresLayout;
    private SHCInstructionsView mInstructionsView;
    private SHCVisitWaitlistView mWaitlistView;
    private SHCVisitReminderView mReminderView;
    private SHCVisitCopayView mCopayView;
    private SHCVisitQuestionnaireView mQuestView;
    private SHCFastPassOfferView mOfferView;
    private View mOfferDividerView;
    private SHCVisitCalendarView mCalendarView;
    /**
     * The video launch area; resetSpinnerAndButtons makes it clickable again and clears its tag
     * when a video visit returns.
     */
    private View mVideoButton;
    /**
     * One button serves both contactless steps. showUserPresentButton or showSelfArriveButton sets
     * its text, and its click handler reads mCurrentContactlessMode to decide what a tap does.
     */
    private Button mBottomButton;
    /**
     * Hidden while loading and shown again by doneLoading; workflowStepButtonTouched also animates
     * its scrollY.
     */
    private View mScrollView;
    private SHProcedureDetailsLinkView procedureView;
    //endregion

    //region Objects
    private Appointment mEpicAppointment;
    /**
     * Passed to VideoViewListener each time setupLayout runs; one instance lives as long as the
     * fragment.
     */
    private final VideoVisitManager mVideoVisitManager = new VideoVisitManager();
    /**
     * Starts empty so setupInstructionsView never gets null from this field. The Orion observer
     * replaces it only with non-empty cleaned text for in-person visits and clears it for other
     * visit kinds.
     */
    private String mLocationInstructions = "";
    private String mDisclaimer;
    /**
     * The disclaimer and disclosures come from the Orion future appointment and are handed to
     * mDisclosuresView; they stay null if the Orion response has no future appointment.
     */
    private OrionDisclosure[] mDisclosures;
    /**
     * Set to Unknown in onViewCreated and later replaced by the Orion status. isCheckinShown
     * returns false for Unknown, so no eCheckin UI appears until a real status arrives.
     */
    private OrionECheckinStatus mECheckinCurrentStatus;
    /**
     * Cached by navigateToProcedureDetails after the first match, so later taps open the details
     * screen without another getAllSurgeries call.
     */
    private OrionProcedureCaseData procedureCaseData = null;
    //endregion

    //region Fields
    private boolean mUpdateDescriptorAfterPause = false;
    /**
     * Copied from the eCheckin engine when ECheckinActivity returns, before the engine is cleared;
     * updateViewsAfterEcheckinCompleted reads this flag and the next one after the reload.
     */
    private boolean questionnairesCompletedInEcheckin = false;
    private boolean isCopayPaidDuringEcheckin = false;
    /**
     * From DepartmentData.isProximityEnabled. It gates the self-arrival button, auto arrival and
     * the provider view's arrival display, and stays false when ArrivalManager does not know the
     * department.
     */
    private boolean mDepAutoArrivalEnabled = false;
    /**
     * True from the moment workflowStepButtonTouched starts scrolling until the delayed callout is
     * shown. While it is true, further taps on workflow step buttons return at once.
     */
    private boolean mScrolled = false;
    /**
     * Set when processSelfArrival starts a beacon scan and cleared when the timer finds a
     * department beacon or runs out, so taps during the scan do not start a second scan.
     */
    private boolean searchBeaconInProgress = false; // flag is to lock the self arrival button in search beacon progress
    private boolean mUserSignedIn = false;
    /**
     * Set true only by mUserPresentReceiver on a geofence enter or dwell event.
     * processUserPresent's timer polls it and signs in as soon as it turns true.
     */
    private boolean mUserPresent = false;
    /**
     * From DepartmentData.isSignInEnabled; shouldShowUserPresentButton requires it.
     */
    private boolean mDeptGeoPresenceEnabled = false;
    /**
     * From OrionAppointmentStatus.isArrived, or set by onAutoArrivalSuccess. Once it is true, the
     * receivers and onResume stop refreshing the arrival descriptor and both contactless buttons
     * are suppressed.
     */
    private boolean mArrived = false;
    //endregion

    //region Orion models new API
    private OrionProvidersNetworkStatus mOrionProvidersNetworkStatus;
    /**
     * May stay null when the Orion response lacks a future appointment; most readers below check
     * for null before using it.
     */
    private OrionAppointment mOrionAppointment;
    /**
     * shouldShowCheckinButton treats null as not completed.
     */
    private OrionAppointmentStatus mAppointmentStatus;
    //endregion

    //region ActivityResultLaunchers
    /** Calls the copay/bill payment activity. */
    private final ActivityResultLauncher<Intent> mCopayResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // When the payment screen returns without a result intent or extras, nothing on the
            // page changes.
            Intent data = result.getData();
            if(data != null) {
                Bundle b = data.getExtras();
                if(b != null) {
                    boolean copayPaymentMade = b.getBoolean("CopayPaymentMade");
                    // Equivalent to getBoolean with a false default. A missing IsPanelAppointment
                    // key means the payment was for the single appointment shown here.
                    boolean isPanelAppointment = b.containsKey("IsPanelAppointment") ?
                            b.getBoolean("IsPanelAppointment", false) : false;
                    // Only a completed payment updates the UI; CopayPaidByCreditCard is forwarded
                    // to the view that shows the paid state.
                    if ( copayPaymentMade ) {
                        if (!isPanelAppointment)
                        {
                            mCopayView.updateLayout(b.getBoolean("CopayPaidByCreditCard"));
                        }
                        else{
                            // For a panel, the CSN extra picks which component row to update; it
                            // falls back to an empty string when the extra is absent.
                            mPanelView.updateLayoutWithPaidCopay(b.getString("CSN", ""),
                                    b.getBoolean("CopayPaidByCreditCard"));
                        }
                    }
                }
            }
        }
    });

    /** Calls mibevo activity for video visits. */
    private final ActivityResultLauncher<Intent> mVideoVisitResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            //Hide spinner
            resetSpinnerAndButtons();
            // The spinner and video button are reset on every return, before any error is
            // examined. An alert is shown only when mibevo_result_error_key is present in the
            // extras.
            Intent data = result.getData();
            if(data != null) {
                Bundle b = data.getExtras();
                if(b != null) {
                    String mibevoError = b.getString("mibevo_result_error_key");
                    if(mibevoError != null) {
                        // Two known error keys get their own message; any other non-null error
                        // value falls through to the generic video visit error.
                        if(mibevoError.equals("mibevo_error_kicked_out")) {
                            ((MyChartActivity) requireActivity()).displayOkAlert(R.string.video_visit_error_kicked_out, R.string.dialog_title_oops, false);
                        } else if(mibevoError.equals("mibevo_error_lost_internet")) {
                            ((MyChartActivity) requireActivity()).displayOkAlert(R.string.video_visit_error_connection_lost, R.string.dialog_title_oops, false);
                        } else {
                            ((MyChartActivity) requireActivity()).displayOkAlert(R.string.video_visit_error_msg, R.string.dialog_title_oops, false);
                        }
                    }
                }
            }
        }
    });
    //endregion

    //region Broadcast Receivers
    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs only for Bluetooth on/off changes; once mArrived is true the arrival descriptor
            // is left untouched.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.d(TAG,"in OnReceive(): got ACTION_STATE_CHANGED for Bluetooth");
                if(!mArrived) {
                    // The arrival descriptor depends on device settings such as Bluetooth, so it
                    // is rebuilt on each change. For a Completed eCheckin the header is set again
                    // after the descriptor changes.
                    mECheckInView.updateArrivalDescriptor(mEpicAppointment, mOrionAppointment);
                    if (mEpicAppointment.getECheckInStatus()
                            == Appointment.ECheckInStatus.Completed) {
                        mECheckInView.setHeaderForCompletedECheckin(mEpicAppointment);
                    }
                }
            }
        }
    };

    private final BroadcastReceiver mGPSStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same refresh as the Bluetooth receiver, triggered when location providers are
            // switched on or off.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                Log.d(TAG,"in OnReceive(): got PROVIDERS_CHANGED_ACTION for GPSLocation");
                if (!mArrived) {
                    mECheckInView.updateArrivalDescriptor(mEpicAppointment, mOrionAppointment);
                    if (mEpicAppointment.getECheckInStatus()
                            == Appointment.ECheckInStatus.Completed) {
                        mECheckInView.setHeaderForCompletedECheckin(mEpicAppointment);
                    }
                }
            }
        }
    };
    //endregion

    //region Contactless Properties
    private final ArrivalManager mArrivalManager = ArrivalManager.getInstance();
    /**
     * Department used for arrival, sign-in and event logging. The Orion observer chooses it, and
     * it stays null until a department is found.
     */
    private String mDepartmentId;
    /**
     * Decides what a bottom-button tap does. setupLayout, onSignInSuccess and
     * updateViewsAfterEcheckinCompleted set it right before they change the button text.
     */
    private ContactlessMode mCurrentContactlessMode = ContactlessMode.USER_PRESENT;
    /**
     * Minutes after the appointment time during which self arrival is still allowed. It is 0 when
     * the department is unknown, which rejects self arrival once a full minute has passed after
     * the appointment time.
     */
    private int mLateWindow = 0;

    private enum ContactlessMode {
        USER_PRESENT, SELF_ARRIVAL
    }
    //endregion

    //region View Model
    private FutureAppointmentViewModel mViewModel;
    //endregion

    //region Arguments
    private FutureAppointmentFragmentArgs mArgs;
    /**
     * Copied onto each appointment object the view model delivers, because every delivery replaces
     * mEpicAppointment.
     */
    private boolean mShowExpiredOffersMessage = false;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mArgs = FutureAppointmentFragmentArgs.fromBundle(requireArguments());
        // Placeholder that holds only the CSN, so onViewCreated can start loading before real data
        // exists; the appointment observer replaces it with the loaded appointment.
        mEpicAppointment = new Appointment();
        mEpicAppointment.setCSN(mArgs.getCSN());
        mShowExpiredOffersMessage = mArgs.getShowExpiredMessage();

        //init view model
        mViewModel = new ViewModelProvider(this).get(FutureAppointmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.future_appointment_fragment, container, false);
    }

    /**
     * Finds every sub view, registers the three receivers and both observers, then starts the
     * load. The receivers registered here are unregistered in onDestroyView, so the two methods
     * must stay paired.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Grab views.
        mLoadingView = view.findViewById(R.id.Appointments_Loading);
        // Shown by showErrorMessage when the view model delivers a null appointment.
        mErrorView = view.findViewById(R.id.error_textview);

        // Divider above the bottom button; it is shown and hidden together with the button.
        mDividerView = view.findViewById(R.id.divider_view);

        mScrollView = view.findViewById(R.id.futureappt_scrollview);
        mDescriptionView = (SHCVisitDescriptionView) view.findViewById(R.id.description_view);
        mProviderView = (SHCVisitProviderView) view.findViewById(R.id.provider_view);
        mVideoView = (SHCVisitVideoView) view.findViewById(R.id.video_view);
        mECheckInView = (SHCVisitECheckinView) view.findViewById(R.id.echeckin_view);
        mPanelView = (SHCPanelView) view.findViewById(R.id.panel_view);
        mNetworkStatusAndDisclosuresLayout = view.findViewById(R.id.network_status_and_disclosures_layout);
        mDisclosuresView = view.findViewById(R.id.disclosures_view);
        mInsuranceProviderNetworkView = view.findViewById(R.id.network_status_layout);
        mInstructionsView = (SHCInstructionsView) view.findViewById(R.id.instructions_view);
        mWaitlistView = (SHCVisitWaitlistView)view.findViewById(R.id.waitlist_view);
        mReminderView = (SHCVisitReminderView) view.findViewById(R.id.optout_view);
        mCopayView = (SHCVisitCopayView) view.findViewById(R.id.copay_view);
        mQuestView = (SHCVisitQuestionnaireView) view.findViewById(R.id.quest_view);
        mOfferView = (SHCFastPassOfferView) view.findViewById(R.id.offer_view);
        mOfferDividerView = view.findViewById(R.id.fast_offer_divider);
        mCalendarView = (SHCVisitCalendarView) view.findViewById(R.id.calendar_view);
        mVideoButton = view.findViewById(R.id.video_layout);
        mBottomButton = view.findViewById(R.id.bottom_button);
        procedureView = view.findViewById(R.id.procedure_details_view);

        // Listener to know if the bluetooth state changes
        requireActivity().registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        Log.d(TAG, "Registered Bluetooth receiver");

        // Listener to know if the GPSLocation state changes
        requireActivity().registerReceiver(mGPSStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        Log.d(TAG, "Registered GPSLocation receiver");

        // The flag overload is used from API 33 on, where RECEIVER_NOT_EXPORTED limits this custom
        // action to broadcasts from inside the app; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(mUserPresentReceiver, new IntentFilter("epic.mychart.geofence.UPDATE_USER_PRESENT"), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            requireActivity().registerReceiver(mUserPresentReceiver, new IntentFilter("epic.mychart.geofence.UPDATE_USER_PRESENT"));
        }
        Log.d(TAG, "Registered User Present receiver");

        // Starts as Unknown so isCheckinShown and shouldShowCheckinButton have a non-null status
        // before the Orion response arrives.
        OrionECheckinStatus eCheckinStatus = new OrionECheckinStatus();
        eCheckinStatus.seteCheckinStatus(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusUnknown);
        mECheckinCurrentStatus = eCheckinStatus;

        // A null delivery means the load failed and shows the error view. The rest of this
        // observer acts only after eCheckin or questionnaires; the Orion observer lays out the
        // first load.
        mViewModel.getEpicAppointmentLiveData().observe(getViewLifecycleOwner(), appointment -> {
            if (appointment == null) {
                showErrorMessage();
                return;
            }

            mEpicAppointment = appointment;
            // Reapplied because each delivery is a new appointment object.
            mEpicAppointment.setShowExpiredOfferMessage(mShowExpiredOffersMessage);

            // In ticket-scheduling mode, the parent fragment receives the loaded appointment under
            // the TICKET_SCHEDULING result key.
            if(mArgs.getTicketScheduling()) {
                Bundle result = new Bundle();
                result.putParcelable("APPOINTMENT", mEpicAppointment);
                getParentFragmentManager().setFragmentResult("TICKET_SCHEDULING", result);
            }

            // The result launchers set these view-model flags just before reloading, so the flags
            // identify which flow returned. Each flag is cleared here so a later delivery does not
            // repeat the update, and questionnaires are checked first.
            if (mViewModel.isQuestionnairesInProgress()) {
                mViewModel.setQuestionnairesInProgress(false);
                // Reports the changed check-in state to the caller through the activity result.
                addResult(ResultType.CheckInOnlineUpdate, mEpicAppointment);
                if (mEpicAppointment.isCompositeAppointment()) {
                    mPanelView.setupLayout(mEpicAppointment, mOrionProvidersNetworkStatus, FutureAppointmentFragment.this);
                }
                else {
                    mQuestView.setupLayout(mEpicAppointment, false);
                }
                updateViewsAfterEcheckinCompleted();
                doneLoading();
            }
            else if (mViewModel.isECheckinInProgress()) {
                mViewModel.setECheckinInProgress(false);
                addResult(ResultType.CheckInOnlineUpdate, mEpicAppointment);
                updateViewsAfterEcheckinCompleted();
                doneLoading();
            }
        });

        // Builds the page from the Orion objects: eCheckin status, location instructions,
        // disclaimer, arrival flags and department. It then shows the content and calls
        // setupLayout, and it runs again on every reload, rebuilding all views.
        mViewModel.getOrionAppointmentObjectsLiveData().observe(getViewLifecycleOwner(), orionAppointmentObjects -> {
            OrionFutureAppointment orionFutureAppointment = orionAppointmentObjects.getOrionFutureAppointment();
            if(orionFutureAppointment != null) {
                mOrionAppointment = orionFutureAppointment.getOrionAppointment();
                if(mOrionAppointment != null) {
                    // An empty status string falls back to Unknown, which hides the eCheckin UI.
                    String eCheckinStatusValue = mOrionAppointment.getEcheckInStatus();
                    if (!TextUtils.isEmpty(eCheckinStatusValue)) {
                        OrionECheckinStatus eCheckinServiceStatus = new OrionECheckinStatus();
                        eCheckinServiceStatus.seteCheckinStatus(eCheckinStatusValue);
                        Log.d(TAG, "Got Orion Response for getECheckinStatus with status: " + eCheckinStatusValue);
                        mECheckinCurrentStatus = eCheckinServiceStatus;
                    } else {
                        // No status returned, so fall back to the 'Unknown' status.
                        OrionECheckinStatus eCheckinServiceStatus = new OrionECheckinStatus();
                        eCheckinServiceStatus.seteCheckinStatus(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusUnknown);
                        mECheckinCurrentStatus = eCheckinServiceStatus;
                    }
                    // In-person location instructions come from the first provider department.
                    // Each line is trimmed, the lines are joined with single spaces, and the
                    // result passes through SHCUtil.removePattern with the div tag and the
                    // openscheduling class. For [" Park in lot B ", "Use door 2"] the text is
                    // "Park in lot B Use door 2". Empty cleaned text keeps the earlier value.
                    if (mEpicAppointment.getVisitKind() == Appointment.VisitKind.INPERSON) {
                        OrionAppointmentDepartment orionAppointmentDepartment = mOrionAppointment.getOrionProviderDepartments()[0].getOrionAppointmentDepartment();

                        StringBuilder locationInstructions = new StringBuilder();
                        for (String instruction : orionAppointmentDepartment.getLocationInstructions()) {
                            locationInstructions.append(instruction.trim()).append(" ");
                        }
                        String cleanInstructions = SHCUtil.removePattern(locationInstructions.toString().trim(), "div", "class='openscheduling'");
                        if (!cleanInstructions.isEmpty()) {
                            mLocationInstructions = cleanInstructions;
                        }
                    } else {
                        mLocationInstructions = "";
                    }
                }
                mDisclaimer = orionFutureAppointment.getDisclaimer();
                mDisclosures = orionFutureAppointment.getDisclosures();
            }
            // Stored even when null. mArrived and mUserSignedIn change only when a status is
            // present, so otherwise they keep their earlier values.
            OrionAppointmentStatus orionAppointmentStatus = orionAppointmentObjects.getOrionAppointmentStatus();
            mAppointmentStatus = orionAppointmentStatus;
            if(orionAppointmentStatus != null) {
                mArrived = orionAppointmentStatus.isArrived();
                mUserSignedIn = orionAppointmentStatus.isPresent();
            }
            // Set insurance network status property of the appointment
            mOrionProvidersNetworkStatus = orionAppointmentObjects.getProvidersNetworkStatus();

            // If no component qualifies, mDepartmentId keeps its earlier value. A single
            // appointment uses its provider's department, then the first provider in the list when
            // that ID is empty.
            if (mEpicAppointment.isCompositeAppointment())
            {
                for (Appointment appointment : mEpicAppointment.getComponentAppointments())
                {
                    // Use the first qualifying appointment as the parent appointment for the auto arrivals
                    // i.e., it must have a visit category that supports autoVisits
                    if (visitCategorySupportsUserPresentAndSelfArrival(appointment))
                    {
                        mDepartmentId = appointment.getPrimaryDepartment().getID();
                        break;
                    }
                }
            }
            else
                {
                mDepartmentId = mEpicAppointment.getProvider().getDepartment().getID();
                if (TextUtils.isEmpty(mDepartmentId) && !mEpicAppointment.getProviders().isEmpty())
                {
                    mDepartmentId = mEpicAppointment.getProviders().get(0).getDepartment().getID();
                }
            }
            // Update proximity monitor
            DepartmentData depData = mArrivalManager.getDepartmentById(mDepartmentId);
            // Without department data the three arrival settings keep their earlier values, which
            // are false and 0 on the first load.
            if (depData != null) {
                mDepAutoArrivalEnabled = depData.isProximityEnabled();
                mDeptGeoPresenceEnabled = depData.isSignInEnabled();
                mLateWindow = depData.getLateWindowAllowed();
            }
            Log.d(TAG, "depAutoArrivalEnabled = "+mDepAutoArrivalEnabled+", deptGeoPresenceEnabled = "+mDeptGeoPresenceEnabled);
            // Lets ArrivalManager call onAutoArrivalInProgress, onAutoArrivalSuccess and
            // onAutoArrivalError for this department.
            mArrivalManager.registerAutoArrivalStatusListener(mDepartmentId, FutureAppointmentFragment.this);

            // The content is made visible before setupLayout fills it.
            doneLoading();

            setupLayout();
        });

        // Starts the first load with the placeholder's CSN; results arrive through the two
        // observers above. The last argument is false here and true for some of the reloads below.
        mViewModel.loadAppointment(mEpicAppointment.getCSN(), mEpicAppointment.getOrganizationInfo(), false);
    }

    /**
     * Configures every sub view from the current appointment and Orion data, picks the contactless
     * mode and installs the bottom-button handler. It runs after each Orion delivery and after an
     * offer is accepted, so each step must tolerate running again on views that are already set
     * up.
     */
    private void setupLayout() {
        //Offer View
        mOfferView.setupLayout(mEpicAppointment);
        // offerExists is computed by mOfferView.setupLayout just above. This method only makes the
        // offer view visible; the accept and decline paths hide it again.
        if (mOfferView.offerExists) {
            mOfferView.setVisibility(View.VISIBLE);
            mOfferDividerView.setVisibility(View.VISIBLE);
            mOfferView.setClickListener(new FastPassOfferViewListener(this));
        }

        // Visit Description view.
        mDescriptionView.setupLayout(mEpicAppointment);
        mDescriptionView.setClickListener(new DescriptionViewListener(this, mEpicAppointment));

        // The provider view also needs the department's auto-arrival flag.
        mProviderView.setupLayout(mEpicAppointment, mOrionAppointment, mDepAutoArrivalEnabled);
        mProviderView.setListener(new ProviderViewListener((MyChartActivity) requireActivity(), mEpicAppointment));

        OrionSecurityProfile orionSecurityProfile = SHCApplication.getCurrentSecurityProfile();
        // The procedure link appears only for an upcoming admission or surgery, and only when the
        // security profile holds the PERIOP point; otherwise it is hidden.
        if((mEpicAppointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission
                || mEpicAppointment.getVisitCategory() == Appointment.VisitCategory.UpcomingSurgery)
                && orionSecurityProfile != null
                && orionSecurityProfile.hasSecurityPoints("PERIOP")) {
            procedureView.setupLayout(new ProcedurePlanViewListener(this));
            procedureView.setVisibility(View.VISIBLE);
        }else {
            procedureView.setVisibility(View.GONE);
        }

        //Insurance Provider Network Status
        if(orionSecurityProfile != null
                && orionSecurityProfile.hasSecurityPoints("INSNETWORKCHECK")
                && !mEpicAppointment.isCompositeAppointment() && mOrionAppointment != null
                && !TextUtils.isEmpty(mOrionAppointment.getProviderNetwork())) {
            // Full network status needs a single appointment with a non-empty provider network. A
            // composite appointment with INSNETWORKCHECK gets the disclosures only, with the
            // network view hidden.
            mNetworkStatusAndDisclosuresLayout.setVisibility(View.VISIBLE);
            mInsuranceProviderNetworkView.setupLayout(mOrionAppointment.getProviderNetwork(), mOrionAppointment.getInsurancePlanName());
            mDisclosuresView.setupLayout(mDisclaimer, mDisclosures);
        }
        else if( orionSecurityProfile != null
                && orionSecurityProfile.hasSecurityPoints("INSNETWORKCHECK")
                && mEpicAppointment.isCompositeAppointment()){
            mInsuranceProviderNetworkView.setVisibility(View.GONE);
            mDisclosuresView.setupLayout(mDisclaimer, mDisclosures);
            mNetworkStatusAndDisclosuresLayout.setVisibility(View.VISIBLE);
        }

        // Video view
        mVideoView.setListener(new VideoViewListener(this, mEpicAppointment, mOrionAppointment, mVideoVisitManager));
        // The video view gets the same check-in button decision as the eCheckin view.
        mVideoView.setupLayout(mEpicAppointment, shouldShowCheckinButton(mECheckinCurrentStatus), mECheckinCurrentStatus);

        // eCheckin layout
        boolean shouldShowWorkFlowTracker = !mEpicAppointment.isCompositeAppointment() ? shouldShowWorkflowTracker(mECheckinCurrentStatus) : false;
        // The workflow tracker is not shown for a composite appointment. The arrival state and the
        // auto-arrival decision are passed along with the check-in decisions.
        mECheckInView.setupLayout(mEpicAppointment, mOrionAppointment, shouldShowWorkFlowTracker, shouldShowCheckinButton(mECheckinCurrentStatus), mECheckinCurrentStatus,
                mArrived, shouldShowAutoArrival(mECheckinCurrentStatus));
        mECheckInView.setListener(new CheckinViewListener(this));

        //Panel view
        boolean isPanel = mEpicAppointment.isCompositeAppointment()
                && !mEpicAppointment.getComponentAppointments().isEmpty();

        // isPanel needs at least one component. A composite appointment with none falls into the
        // single-appointment branches for calendar, copay and questionnaires.
        if (isPanel) {
            mPanelView.setupLayout(mEpicAppointment, mOrionProvidersNetworkStatus, this);
            mPanelView.setVisibility(View.VISIBLE);
        } else {
            mPanelView.setVisibility(View.GONE);
        }

        //Calendar view
        if (!isPanel) {
            mCalendarView.setupLayout(mEpicAppointment, false);
            mCalendarView.setListener(new CalendarViewListener((MyChartActivity) requireActivity(), mEpicAppointment));
        }

        //Waitlist view
        mWaitlistView.setupLayout(mEpicAppointment);
        mWaitlistView.setListener(new WaitlistListener(this, mEpicAppointment));

        //Optoutview
        mReminderView.setupLayout(mEpicAppointment);
        mReminderView.setListener(new ReminderViewListener(this, mEpicAppointment));

        // Contactless Self Arrival and User Present
        if (shouldShowUserPresentButton()) {
            // User present takes priority over self arrival; when neither applies, the bottom
            // button keeps its current state.
            mCurrentContactlessMode = ContactlessMode.USER_PRESENT;
            showUserPresentButton();
        }
        else if (shouldShowSelfArrivalButton()) {
            mCurrentContactlessMode = ContactlessMode.SELF_ARRIVAL;
            showSelfArriveButton();
        }

        // Copay view
        if (!isPanel)
        {
            // When present, the Orion copay overrides the appointment copay: the amount when
            // non-empty, the ask-patient and enablement flags, and authorization when Orion
            // authorizes it or the copay is already paid. With Orion authorized false and a paid
            // copay, authorized is true. With no copay from either source the copay view is not
            // set up.
            Copay copay = mEpicAppointment.getCopay();
            if (mOrionAppointment != null && mOrionAppointment.getOrionCopay() != null) {
                OrionCopay orionCopay = mOrionAppointment.getOrionCopay();
                if (copay == null) {
                    copay = new Copay();
                }
                // The amount string is parsed as a BigDecimal, so "25.00" keeps its two decimal
                // places.
                if (!TextUtils.isEmpty(orionCopay.getAmount())) {
                    copay.setAmount(new BigDecimal(orionCopay.getAmount()));
                }
                copay.setAskPatient(orionCopay.getAskPatient());
                copay.setAuthorized(orionCopay.getAuthorized()
                        || copay.isPaid());
                copay.setEnablePayment(orionCopay.getEnabled());
            }
            if (copay != null) {
                mCopayView.setupLayout(mOrionAppointment, mEpicAppointment.isTelemedicine(), copay.isAuthorized(), copay.isPaid());
                mCopayView.setListener(new CopayViewListener(this, mEpicAppointment, mOrionAppointment));
            }
        }

        // Questionnaire view
        if (JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable() && !isPanel)
        {
            // Questionnaires are shown here only when mobile-optimized pages are available and the
            // appointment is not a panel.
            mQuestView.setupLayout(mEpicAppointment, false);
            mQuestView.setListener(new QuestionnaireViewListener(this, mEpicAppointment, false));
        }

        setupInstructionsView();

        // Replaced on each setupLayout call. In USER_PRESENT mode it checks location services and
        // permissions before processUserPresent; in SELF_ARRIVAL mode it checks the arrival
        // descriptor before processSelfArrival.
        mBottomButton.setOnClickListener(view -> {
            if (mCurrentContactlessMode == ContactlessMode.USER_PRESENT) {
                // Log an event.
                HashMap<String, Object> eventPropertiesMap = new HashMap<>();
                // The tap is logged before any check, so it is counted even when permissions block
                // the flow.
                eventPropertiesMap.put("csn", mEpicAppointment.getCSN());
                if (mOrionAppointment != null) {
                    eventPropertiesMap.put("apptTime", mOrionAppointment.getAppointmentDateTime());
                    eventPropertiesMap.put("deptName", mOrionAppointment.getDepartmentName());
                }
                eventPropertiesMap.put("deptId", mDepartmentId);
                eventPropertiesMap.put("geofencingStarted", false);
                eventPropertiesMap.put("event", "User tapped on I'm Nearby button");
                OrionApi.logEvent(OrionLogEventType.SIGN_IN, eventPropertiesMap, null);

                boolean isFineLocationPermissionGranted = PermissionsUtility.isPermissionGranted(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
                // From Android Q a separate background location permission exists, and it counts
                // only together with fine location.
                boolean isBackgroundLocationPermissionGranted = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    isBackgroundLocationPermissionGranted = PermissionsUtility.isPermissionGranted(requireContext(),
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) && isFineLocationPermissionGranted;
                }
                else {
                    // Pre-Android Q, the fine location permission also covers background location.
                    isBackgroundLocationPermissionGranted = isFineLocationPermissionGranted;
                }

                // Location services must be on and the permissions granted
                if (SHCMiscUtilities.isLocationServicesEnabled(requireContext()) && isBackgroundLocationPermissionGranted) {
                    processUserPresent();
                }
                else {
                    // Show the Request Permission Dialog Popup with options to open settings app
                    showRequestUserPresentPreciseLocationPermissionDialog(isFineLocationPermissionGranted, isBackgroundLocationPermissionGranted);

                    // log event
                    eventPropertiesMap.clear();
                    eventPropertiesMap.put("csn", mEpicAppointment.getCSN());
                    if (mOrionAppointment != null) {
                        eventPropertiesMap.put("apptTime", mOrionAppointment.getAppointmentDateTime());
                        eventPropertiesMap.put("deptName", mOrionAppointment.getDepartmentName());
                    }
                    eventPropertiesMap.put("deptId", mDepartmentId);
                    eventPropertiesMap.put("geofencingStarted", false);
                    eventPropertiesMap.put("event", "Update Settings");

                    // Each later put overwrites errorMessage, so the permission messages win over
                    // "Location Service OFF". On Q and later, background is checked before fine;
                    // with location off and background denied, the logged message is "Background
                    // location permission OFF".
                    if (!SHCMiscUtilities.isLocationServicesEnabled(requireContext())) {
                        eventPropertiesMap.put("errorMessage", "Location Service OFF");
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!PermissionsUtility.isPermissionGranted(requireContext(),
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            eventPropertiesMap.put("errorMessage",
                                    "Background location permission OFF");
                        }
                        else if (!PermissionsUtility.isPermissionGranted(requireContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            eventPropertiesMap.put("errorMessage",
                                    "Precise location permission OFF");
                        }
                    }
                    else {
                        if (!PermissionsUtility.isPermissionGranted(requireContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            eventPropertiesMap.put("errorMessage",
                                    "Precise location permission OFF");
                        }
                    }
                    OrionApi.logEvent(OrionLogEventType.SIGN_IN, eventPropertiesMap, null);

                }
            }
            else if (mCurrentContactlessMode == ContactlessMode.SELF_ARRIVAL) {
                // With no descriptor from the eCheckin view the tap does nothing.
                SHCWorkflowStepDescriptor ad = mECheckInView.getArrivalDescriptor();
                if (ad == null) return;
                if (ad.showActionButton) {
                    // Arrival Descriptor has an action button, so it must be in a state where we need permissions
                    showRequestSelfArrivalPermissionDialog(ad);

                    //log event
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("csn", mEpicAppointment.getCSN());
                    if(mOrionAppointment != null) {
                        map.put("apptTime", mOrionAppointment.getAppointmentDateTime());
                        map.put("deptName", mOrionAppointment.getDepartmentName());
                    }
                    map.put("deptId", mDepartmentId);
                    boolean isLocationOn = SHCMiscUtilities.isLocationServicesEnabled(requireContext());
                    boolean isBluetoothOn = SHCMiscUtilities.isBluetoothEnabledOnDevice();
                    map.put("isLocationOn", isLocationOn);
                    map.put("isBluetoothOn", isBluetoothOn);
                    map.put("outsideArrivalWindow", false);
                    map.put("beaconFound", false);
                    map.put("markArrived", false);
                    // Location off selects one of the first two messages; when location is on, the
                    // logged message is "Bluetooth OFF".
                    if(!isLocationOn && !isBluetoothOn)
                        map.put("errorMessage", "Location & Bluetooth OFF");
                    else if(!isLocationOn)
                        map.put("errorMessage", "Location OFF");
                    else
                        map.put("errorMessage", "Bluetooth OFF");
                    map.put("event", "Update Settings");

                    OrionApi.logEvent(OrionLogEventType.SELF_ARRIVAL, map, null);
                }
                else
                    processSelfArrival();
            }
        });
    }
    /**
     * Requested only on Android Q and later, either after fine location is granted or from the
     * background-permission dialog. A grant continues to processUserPresent. A denial logs an
     * event, then shows the app's explanation if the system allows a rationale, or else a dialog
     * that leads to settings.
     */
    private final ActivityResultLauncher<String> mUserPresentBackgroundLocationPermissionRequest =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted ->
            {
                if (granted) {
                    processUserPresent();
                }
                else {
                    HashMap<String, Object> eventPropertiesMap = new HashMap<>();
                    eventPropertiesMap.put("csn",
                            mEpicAppointment.getCSN());
                    if (mOrionAppointment != null) {
                        eventPropertiesMap.put("apptTime",
                                mOrionAppointment.getAppointmentDateTime());
                        eventPropertiesMap.put("deptName",
                                mOrionAppointment.getDepartmentName());
                    }
                    eventPropertiesMap.put("deptId", mDepartmentId);
                    eventPropertiesMap.put("geofencingStarted",
                            false);
                    eventPropertiesMap.put("event",
                            "Request Location Permission");
                    eventPropertiesMap.put("errorMessage",
                            "Background location permission not granted for user present");
                    OrionApi.logEvent(OrionLogEventType.SIGN_IN, eventPropertiesMap, null);

                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        //Display the Redirecting to Settings Error Dialog
                        showRequestUserPresentBackgroundLocationPermissionDialog();
                    }
                    else {
                        PermissionsUtility.getPermissionDeniedDialog((MyChartActivity) requireActivity(),
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION, true)
                                .showWindow(getView());
                    }
                }
            });


    /**
     * Lets the first fine-location refusal show the app's own dialog even when the system reports
     * no rationale; it is cleared the first time it is used.
     */
    private boolean shouldShowInitalRequestUserPresentPreciseLocationPermissionRationale = true;
    /**
     * Asks for fine and coarse location together, but only fine location decides the outcome.
     * getOrDefault gives false when the key is missing from the result map.
     */
    private final ActivityResultLauncher<String[]> mUserPresentPreciseLocationPermissionRequest =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    permissions -> {
                        //Check if permission is granted
                        Boolean isFineLocationPermissionGranted =
                                permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION,
                                        false);

                        if (isFineLocationPermissionGranted != null &&
                                isFineLocationPermissionGranted) {

                            // Background location is requested in a second step after fine
                            // location is granted, since recent Android versions require it to
                            // follow the foreground grant.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                mUserPresentBackgroundLocationPermissionRequest.launch(
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            }
                            else {
                                // For Pre-Android Q, Fine and Background Location permissions are all granted
                                // in the same grouping, no need to check for the Background permissions.
                                processUserPresent();
                            }
                        }
                        else {
                            // On a refusal, the app's dialog shows when this is the first refusal
                            // or the system allows a rationale; otherwise a denied dialog points
                            // to settings.
                            if (shouldShowInitalRequestUserPresentPreciseLocationPermissionRationale
                                    || ActivityCompat.shouldShowRequestPermissionRationale(
                                    requireActivity(),
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                                shouldShowInitalRequestUserPresentPreciseLocationPermissionRationale = false;
                                showRequestUserPresentPreciseLocationPermissionDialog(false,
                                        false);
                            }
                            else {
                                PermissionsUtility.getPermissionDeniedDialog(
                                        (MyChartActivity) requireActivity(),
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        true).showWindow(getView());
                            }
                        }
                    });

    /**
     * With location services off, the user goes to system location settings; otherwise the fine
     * and coarse permission request starts.
     */
    private void onUserPresentActionButtonTouched() {
        try {
            // check if Location is enabled
            if (!SHCMiscUtilities.isLocationServicesEnabled(requireContext())) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                // request permission
                mUserPresentPreciseLocationPermissionRequest.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        } catch (Exception e) {
            // shouldn't happen hence try / catch
        }
    }

    /**
     * Checks if the provided 'LatLng' has valid Latitude and Longitude
     */
    private boolean isValidCoordinates(LatLng latLng)
    {
        // Only (0, 0) is treated as missing coordinates.
        return latLng != null && (latLng.latitude != 0.0 || latLng.longitude != 0.0);
    }
    private void processUserPresent() {
        // Check if appointment is viewed on the day of visit
        if (DateUtils.isToday(mEpicAppointment.getDate().getTime())) {
            showLoadingDialog();
            // The debug preference lives in the preferences file named by
            // DebugControllerActivity.TAG; when it is true the geofence is skipped.
            SharedPreferences sharedPrefs = SHCApplication.getContext().getSharedPreferences(DebugControllerActivity.TAG, Context.MODE_PRIVATE);
            if (!mUserPresent && !sharedPrefs.getBoolean("debugUserPresent", false)) {
                //Time to start Geo fencing
                //Get Coords, check if valid
                WPDepartment dept = mEpicAppointment.getPrimaryDepartment();
                LatLng latLng = dept != null ? dept.getArrivalCoordinates() : null;
                // Missing or (0, 0) coordinates are replaced by geocoding the department's display
                // address and taking the first match. Any failure, including an empty result list,
                // shows an error, logs it and ends the flow.
                if (!isValidCoordinates(latLng)) {
                    //Since there are invalid coordinates coming from the api or null, geocode the department address
                    Geocoder coder =
                            new Geocoder(requireContext(), Locale.getDefault());
                    try {
                        // A blocking geocoder call that asks for at most one match; get(0) on an
                        // empty list throws and lands in the catch below.
                        Address location = coder.getFromLocationName(mEpicAppointment.getPrimaryDepartment().getDisplayAddress(), 1).get(0);
                        latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                        new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.dialog_title_we_are_sorry)).setMessage(getString(R.string.shc_user_present_get_coordinates_error_msg)).
                                setDialogType(SHCMessageDialog.DialogType.ErrorDialog).
                                    applySpan(false).
                                    showCloseButton(true).
                                    create().
                                    showWindow(getView());

                        HashMap<String, Object> eventPropertiesMap = new HashMap<>();
                        eventPropertiesMap.put("csn", mEpicAppointment.getCSN());
                        if (mOrionAppointment != null) {
                            eventPropertiesMap.put("apptTime", mOrionAppointment.getAppointmentDateTime());
                            eventPropertiesMap.put("deptName", mOrionAppointment.getDepartmentName());
                        }
                        eventPropertiesMap.put("deptId", mDepartmentId);
                        eventPropertiesMap.put("geofencingStarted", false);
                        eventPropertiesMap.put("errorMessage", "Department Coordinates and address are nil or invalid");
                        OrionApi.logEvent(OrionLogEventType.SIGN_IN, eventPropertiesMap, null);

                        return;
                    }
                }

                int radius;
                // A department radius of zero or less falls back to
                // SHCGeofencingManager.DEFAULT_RADIUS.
                if (mEpicAppointment.getPrimaryDepartment().getRadius() <= 0) {
                    radius = SHCGeofencingManager.DEFAULT_RADIUS;
                }
                else {
                    radius = mEpicAppointment.getPrimaryDepartment().getRadius();
                }
                // This listener reports only whether monitoring started. Presence itself is read
                // from mUserPresent, which mUserPresentReceiver sets.
                SHCGeofencingManager.getInstance(requireContext())
                        .startGeofence(mDepartmentId, latLng, radius, new SHCGeofencingManager.IAddGeofenceListener() {
                            @Override
                            public void onSuccess() {
                                // log event
                                HashMap<String, Object> eventPropertiesMap = new HashMap<>();
                                eventPropertiesMap.put("csn", mEpicAppointment.getCSN());
                                if (mOrionAppointment != null) {
                                    eventPropertiesMap.put("apptTime", mOrionAppointment.getAppointmentDateTime());
                                    eventPropertiesMap.put("deptName", mOrionAppointment.getDepartmentName());
                                }
                                eventPropertiesMap.put("deptId", mDepartmentId);
                                eventPropertiesMap.put("geofencingStarted", true);
                                eventPropertiesMap.put("event", "Geofence Monitoring Started");
                                OrionApi.logEvent(OrionLogEventType.SIGN_IN, eventPropertiesMap, null);

                                //Monitor is connected
                                //Timer it for 10 secs
                                //On Timer Tick, Check if "mUserPresent" is true. If it is, then shut off the timer and dismiss the loading dialog and sign in
                                //On Timer Finish, dismiss the loading dialog and show a timed out alert.
                                new CountDownTimer(10100, 2000)
                                {

                                    // Fires about every two seconds for roughly ten seconds. If
                                    // the patient has arrived meanwhile, it only closes the
                                    // spinner; presence without arrival triggers the sign-in.
                                    // cancel stops further ticks and the onFinish timeout.
                                    public void onTick(long millisUntilFinished) {
                                        Log.d(TAG, "Checking Geofence monitoring status. User Present is : " + mUserPresent);
                                        if (mUserPresent || mArrived) {
                                            dismissDialog();
                                            cancel();
                                            if(!mArrived) {
                                                //Immediately mark user present on Backend
                                                signInWithTicket();
                                            }
                                        }
                                    }

                                    // Runs only if no tick cancelled the timer; the activity check
                                    // skips the dialog when the fragment was detached during the
                                    // wait.
                                    public void onFinish() {
                                        if (getActivity() != null) {
                                            dismissDialog();
                                            onSignInError("Geofencing Timed Out", null, true);
                                        }
                                    }

                                }.start();
                            }

                            // Geofence registration failed: the manager's error is logged as
                            // errorDescription and a dialog tells the user.
                            @Override
                            public void onFailure(String error) {
                                dismissDialog();
                                //log event
                                HashMap<String, Object> eventPropertiesMap = new HashMap<>();
                                eventPropertiesMap.put("csn", mEpicAppointment.getCSN());
                                if (mOrionAppointment != null) {
                                    eventPropertiesMap.put("apptTime", mOrionAppointment.getAppointmentDateTime());
                                    eventPropertiesMap.put("deptName", mOrionAppointment.getDepartmentName());
                                }
                                eventPropertiesMap.put("deptId", mDepartmentId);
                                eventPropertiesMap.put("geofencingStarted", false);
                                eventPropertiesMap.put("errorMessage", "Geofence Monitoring Not Started");
                                eventPropertiesMap.put("errorDescription", error);
                                OrionApi.logEvent(OrionLogEventType.SIGN_IN, eventPropertiesMap, null);

                                //Error connecting Monitor
                                new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.dialog_title_we_are_sorry)).setMessage(getString(R.string.shc_user_present_start_geofence_error_msg)).
                                        setDialogType(SHCMessageDialog.DialogType.ErrorDialog).
                                        applySpan(false).
                                        create().
                                        showWindow(getView());
                            }
                        });

            } else {
                // Presence is already known or forced by the debug preference, so no geofence is
                // needed.
                dismissDialog();
                // Mark user signed in
                signInWithTicket();
            }
        }
        else {
            // Show warning that clinic cannot be marked present if appointment date is not the day of visit
            String contactlessMarkedPresentFutureBody;

            String contactlessMarkedPresent = "On the day of your visit, ";
            if(shouldShowSelfArrivalButton()){
                contactlessMarkedPresentFutureBody = contactlessMarkedPresent +
                        "tap \"I'm Nearby\" when you are near the clinic. You can then tap \"I've Arrived\" when you are near the front desk for contactless check-in.";
            } else {
                contactlessMarkedPresentFutureBody = contactlessMarkedPresent +
                        "tap \"I'm Nearby\" when you are near the clinic.";
            }

            new SHCMessageDialog.Builder(requireContext()).setTitle("Check-In").
                    setMessage(contactlessMarkedPresentFutureBody).setDialogType(SHCMessageDialog.DialogType.InfoDialog).applySpan(false).
                    create().showWindow(getView());
        }
    }

    private void processSelfArrival() {

        //log event
        HashMap<String,Object> map = new HashMap<>();
        map.put("csn", mEpicAppointment.getCSN());
        if(mOrionAppointment != null) {
            map.put("apptTime", mOrionAppointment.getAppointmentDateTime());
            map.put("deptName", mOrionAppointment.getDepartmentName());
        }
        map.put("deptId", mDepartmentId);
        // Device state is captured once at the start and reused in every event logged by this
        // call, including the one from the timer.
        boolean isLocationOn = SHCMiscUtilities.isLocationServicesEnabled(requireContext());
        boolean isBluetoothOn = SHCMiscUtilities.isBluetoothEnabledOnDevice();
        map.put("isLocationOn", isLocationOn);
        map.put("isBluetoothOn", isBluetoothOn);

        long apptTimeInMillis = mEpicAppointment.getDate().getTime();
        long now = new Date().getTime();
        long diff = apptTimeInMillis - now;
        // TimeUnit.convert truncates toward zero, so 30 minutes 59 seconds before the appointment
        // counts as 30 minutes.
        long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
        // diffMinutes is the time left until the appointment (negative once the appointment time has passed).
        // Arrival is allowed from eligibleArrivalWindow minutes before the appointment
        // until mLateWindow minutes after it.
        long eligibleArrivalWindow = SHCVersionUtil.getInstance().getMobileConfig().getArrivalWindowMinutes();
        // Example with a 30-minute window, mLateWindow 15 and a 10:00 appointment: at 9:20
        // diffMinutes is 40 and the too-early dialog shows; at 10:20 it is -20, below -15, so too
        // late; at 9:45 it is 15 and arrival proceeds.
        if (diffMinutes > eligibleArrivalWindow) {
            // The Orion appointment time is read as a long here and formatted from the
            // appointment's time zone into the device's default zone for the message.
            long apptTime = Long.parseLong(mOrionAppointment.getAppointmentDateTime());

            SHCMessageDialog.Builder dialogBuilder = new SHCMessageDialog.Builder(requireContext());
            dialogBuilder.setTitle(getString(R.string.shc_self_arrival_title));
            dialogBuilder.setDialogType(SHCMessageDialog.DialogType.InfoDialog);
            dialogBuilder.applySpan(false);
            // The too-early message also states the late window when the department allows one.
            if (mLateWindow > 0) {
                dialogBuilder.setMessage(String.format(getString(R.string.shc_self_arrival_too_early_with_latewindow_msg),
                        SHCDateUtils.formatApptTime(apptTime, mEpicAppointment.getTimeZone(), TimeZone.getDefault()),
                        (int)eligibleArrivalWindow,
                        mLateWindow));
            } else {
                dialogBuilder.setMessage(String.format(getString(R.string.shc_self_arrival_too_early_no_latewindow_msg),
                        SHCDateUtils.formatApptTime(apptTime, mEpicAppointment.getTimeZone(), TimeZone.getDefault()),
                        (int)eligibleArrivalWindow));
            }
            dialogBuilder.create().showWindow(getView());
            map.put("outsideArrivalWindow", true);
            map.put("beaconFound", false);
            map.put("markArrived", false);
            map.put("errorMessage", "Early To Arrive");
            OrionApi.logEvent(OrionLogEventType.SELF_ARRIVAL, map, null);

        } else if (diffMinutes < -mLateWindow) {
            new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.shc_self_arrival_title)).
                    setMessage(getString(R.string.shc_self_arrival_too_late_msg)).
                    setDialogType(SHCMessageDialog.DialogType.InfoDialog).applySpan(false).
                    create().showWindow(getView());

            map.put("outsideArrivalWindow", true);
            map.put("beaconFound", false);
            map.put("markArrived", false);
            map.put("errorMessage", "Late To Arrive");
            OrionApi.logEvent(OrionLogEventType.SELF_ARRIVAL, map, null);

        } else {
            // We can self-arrive, process it
            // Make sure we are within the department of the appointment
            if (departmentProximityBeaconTriggered()) {
                // A department beacon the scanner has already seen lets arrival proceed without a
                // new scan.
                arriveLoggedIn();
            }
            else if(!searchBeaconInProgress){
                // look for department beacon if it has not been triggered.
                // if found call arriveLoggedIn() otherwise show not found error
                showLoadingDialog();
                // Start Scan Service to get beacons without looking at auto-arival flag
                BLEScanner.getInstance().startScanService(true);
                // Cleared by the tick that finds a beacon, or by onFinish, which also clears it
                // when the fragment is detached.
                searchBeaconInProgress = true;
                // don't need to pass department beacon ids as we are going to check for them

                new CountDownTimer(10100, 2000)
                {

                    // Same polling pattern as the geofence wait: a matching beacon cancels the
                    // timer, so onFinish and its error log do not run.
                    public void onTick(long millisUntilFinished) {
                        // need to check for department proximity beacon here
                        if(departmentProximityBeaconTriggered()) {
                            dismissDialog();
                            cancel();
                            arriveLoggedIn();
                            searchBeaconInProgress = false;
                        }
                    }

                    public void onFinish() {
                        if (getActivity() != null) {
                            dismissDialog();

                            new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.dialog_title_we_are_sorry)).
                                    setMessage(getString(R.string.shc_self_arrival_no_presence_info_msg)).
                                    setDialogType(SHCMessageDialog.DialogType.InfoDialog).applySpan(false).
                                    showCloseButton(true).
                                    create().showWindow(getView());
                        }
                        // Cleared and logged even when the fragment has been detached; the dialog
                        // shows only while the activity still exists.
                        searchBeaconInProgress = false;

                        map.put("outsideArrivalWindow", false);
                        map.put("beaconFound", false);
                        map.put("markArrived", false);
                        map.put("errorMessage", "Beacon Not Found");
                        OrionApi.logEvent(OrionLogEventType.SELF_ARRIVAL, map, null);
                    }

                }.start();

            }

        }
    }

    /**
     * True if any active beacon other than a location beacon maps, through ArrivalManager, to the
     * department in mDepartmentId. Location beacons are recognised by their UUID and skipped. No
     * active beacons gives false.
     */
    private boolean departmentProximityBeaconTriggered(){
        // The values of the scanner's current active-beacon map are iterated.
        Collection<Beacon> beaconList = BeaconManager.getBeaconManager().getActiveBeacons().values();
        for(Beacon beacon : beaconList) {
            if (!BeaconUtils.isLocationBeacon(beacon.getUUID().toString())) {
                DepartmentData depData = mArrivalManager.getDepartmentFromBeaconId(beacon.identifier());
                if (depData != null && depData.getDepartmentId().equals(mDepartmentId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the patient present on the server with selfGPSSignIn. Some failure reasons count as
     * success: "already in present status" or "already in arrived status" in either branch, and
     * also any reason containing "success" when there was no connection error. Other reasons, or
     * "Orion Error" when the reason is empty, go to onSignInError.
     */
    private void signInWithTicket() {
        OrionApi.selfGPSSignIn(mEpicAppointment.getCSN(), mDepartmentId, result -> {
            // Default reason reported when the server gives none.
            String errorMessage = "Orion Error";
            ConnectionError connectionError = result.getConnectionError();
            if (connectionError == null) {
                OrionGPSSignIn orionResponse = result.getResponseObject().getResponse(new OrionGPSSignIn());
                if (orionResponse.isMarkedSignIn()) {
                    onSignInSuccess();
                } else {
                    if(result.getResponseObject() != null && result.getResponseObject().getOrionResponseJSONObject() != null) {
                        JSONObject response = result.getResponseObject().getOrionResponseJSONObject();
                        String signInFailedReason = response.optString("signInFailedReason");
                        // Substring checks on the lower-cased reason, so "Appointment is already
                        // in Present status" also matches.
                        if (!TextUtils.isEmpty(signInFailedReason)
                                && (signInFailedReason.toLowerCase().contains("appointment is already in present status")
                                    || signInFailedReason.toLowerCase().contains("appointment is already in arrived status")
                                    || signInFailedReason.toLowerCase().contains("success"))) {
                            mUserSignedIn = true;
                            onSignInSuccess();
                        }
                        else {
                            if(!TextUtils.isEmpty(signInFailedReason)) {
                                errorMessage = signInFailedReason;
                            }
                            onSignInError(errorMessage, response.toString(), false);
                        }
                    }
                }
            }
            else {
                // With a connection error, a JSON body can still explain the failure. Without a
                // JSON body, neither onSignInSuccess nor onSignInError is called.
                if(result.getResponseObject() != null && result.getResponseObject().getOrionResponseJSONObject() != null) {
                    JSONObject response = result.getResponseObject().getOrionResponseJSONObject();
                    String signInFailedReason = response.optString("signInFailedReason");
                    if(!TextUtils.isEmpty(signInFailedReason) && (signInFailedReason.toLowerCase().contains("appointment is already in present status") ||
                            signInFailedReason.toLowerCase().contains("appointment is already in arrived status"))) {
                        mUserSignedIn = true;
                        onSignInSuccess();
                    }
                    else {
                        if(!TextUtils.isEmpty(signInFailedReason)) {
                            errorMessage = signInFailedReason;
                        }
                        onSignInError(errorMessage, response.toString(), false);
                    }
                }
            }
        });
    }

    /**
     * Calls arriveLoggedIn on the server for the department. Self arrival and auto arrival for the
     * same department exclude each other: the check and the add happen under the ArrivalManager
     * lock, and the department is removed from the self-arrival list after the call returns.
     */
    private void arriveLoggedIn() {
        // Synchronize on ArrivalManager instance to ensure no concurrency issues with either self arrival or proximity
        synchronized (mArrivalManager) {
            // The check and the add must stay inside the lock together; otherwise an auto arrival
            // could start between the two steps.
            if (!mArrivalManager.isAutoArrivalInProgress(mDepartmentId)) {
                mArrivalManager.addSelfArrivalDepartment(mDepartmentId);
            }
            else
            {
                MyHealthDebugLog.getInstance().debugArrival("Auto arrive in progress for department: " + mDepartmentId + ", don't self arrive");
                return;
            }
        }
        // The loading dialog appears after the lock is released, so the network call does not hold
        // the lock.
        showLoadingDialog();
        // The callback dismisses the loading dialog before it decides the outcome.
        OrionApi.arriveLoggedIn(mEpicAppointment.getCSN(), mDepartmentId, result -> {
            dismissDialog();
            //log event
            HashMap<String,Object> map = new HashMap<>();
            map.put("csn", mEpicAppointment.getCSN());
            if(mOrionAppointment != null) {
                map.put("apptTime", mOrionAppointment.getAppointmentDateTime());
                map.put("deptName", mOrionAppointment.getDepartmentName());
            }
            map.put("deptId", mDepartmentId);
            map.put("outsideArrivalWindow", false);
            map.put("isLocationOn", true);
            map.put("isBluetoothOn", true);
            map.put("beaconFound", true);
            // On a connection error, the response JSON, when present, may carry
            // arrivalFailedReason.
            if(result.getConnectionError() != null) {
                map.put("markArrived", false);
                map.put("errorMessage", "Orion Error");

                // If the patient has already been marked arrived by another path, the error dialog
                // is skipped but the failure is still logged.
                if (!mArrived) {
                    String errorMessage = "We could not eArrive you for this appointment. Please go to the front desk to complete check-in.";
                    if (result.getResponseObject() != null && result.getResponseObject().getOrionResponseJSONObject() != null) {
                        JSONObject response = result.getResponseObject().getOrionResponseJSONObject();
                        String arrivalFailedReason = response.optString("arrivalFailedReason");
                        // The server saying the appointment is already arrived counts as success.
                        // This return skips the logging, notification removal and self-arrival
                        // list removal that follow.
                        if ("Appointment is already in arrived status".equalsIgnoreCase(arrivalFailedReason)) {
                            onAutoArrivalSuccess();
                            return;
                        }
                        // Known reason codes, compared in upper case, get specific messages and
                        // log their code as errorMessage; any other reason keeps the generic
                        // message and "Orion Error".
                        if (!TextUtils.isEmpty(arrivalFailedReason)) {
                            switch (arrivalFailedReason.toUpperCase()) {
                                case "REQ_DOCS_SIGN":
                                    map.put("errorMessage", "REQ_DOCS_SIGN");
                                    errorMessage = "You have additional documents to sign for this visit. Please go to the front desk to complete check-in.";
                                    break;
                                case "MSPQ_REQUIRED":
                                    map.put("errorMessage", "MSPQ_REQUIRED");
                                    errorMessage = "You need a Medicare questionnaire completed for this visit. Please go to the front desk to complete check-in.";
                                    break;
                                case "REQ_REFERRAL_AUTH":
                                    map.put("errorMessage", "REQ_REFERRAL_AUTH");
                                    errorMessage = "We could not eArrive you because you do not have an insurance authorization in our system for this visit. Please go to the front desk to complete check-in.";
                                    break;
                            }
                        }
                    }
                    new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.dialog_title_we_are_sorry)).
                            setMessage(errorMessage).
                            setDialogType(SHCMessageDialog.DialogType.ErrorDialog).applySpan(false).
                            create().showWindow(getView());
                }
                map.put("event", "Self-Arrivals API Error");
                OrionApi.logEvent(OrionLogEventType.SELF_ARRIVAL, map, null);
            }
            else {
                // The success dialog comes first, then onAutoArrivalSuccess hides the bottom
                // button and rebuilds the eCheckin view.
                new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.arrived_title)).
                        setMessage(getString(R.string.shc_self_arrival_success_msg)).
                        setDialogType(SHCMessageDialog.DialogType.Success).applySpan(false).
                        create().showWindow(getView());
                onAutoArrivalSuccess();
                map.put("markArrived", true);
                map.put("errorMessage", "");
                map.put("event", "Self-Arrivals API Success");
                OrionApi.logEvent(OrionLogEventType.SELF_ARRIVAL, map, null);
            }
            // Dismiss any FnA notification for this department.
            MyHealthAppointmentNotification mhApptNotif = NotificationStore.getInstance().getUpcomingAppointmentNotification(mDepartmentId);
            // Runs after both success and error.
            if (mhApptNotif != null) {
                mhApptNotif.remove();
            }
            //Remove from self arrival list of department IDs
            mArrivalManager.removeSelfArrivalDepartment(mDepartmentId);
        });
    }

    /**
     * After a sign-in, self arrival becomes the next step when the department supports it;
     * otherwise the button is hidden. shouldShowSelfArrivalButton does not look at mUserSignedIn,
     * so it can still be true here.
     */
    private void onSignInSuccess() {
        String messageStr;
        if(shouldShowSelfArrivalButton()) {
            messageStr = "Your care team has been notified that you are nearby. As you get closer to the front desk, Tap \"I've Arrived\".";
            mCurrentContactlessMode = ContactlessMode.SELF_ARRIVAL;
            showSelfArriveButton();
        }
        else {
            messageStr = "Your care team has been notified that you are nearby.";
            hideUserPresentOrSelfArrivalButton();
        }

        new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.shc_user_present_success_title)).
                setMessage(messageStr).
                setDialogType(SHCMessageDialog.DialogType.Success).applySpan(false).
                create().showWindow(getView());

        HashMap<String, Object> eventPropertiesMap = new HashMap<>();
        eventPropertiesMap.put("csn", mEpicAppointment.getCSN());
        if (mOrionAppointment != null) {
            eventPropertiesMap.put("apptTime", mOrionAppointment.getAppointmentDateTime());
            eventPropertiesMap.put("deptName", mOrionAppointment.getDepartmentName());
        }
        eventPropertiesMap.put("deptId", mDepartmentId);
        eventPropertiesMap.put("geofencingStarted", true);
        eventPropertiesMap.put("markSignedIn", true);
        OrionApi.logEvent(OrionLogEventType.SIGN_IN, eventPropertiesMap, null);
    }

    /**
     * A geofence timeout shows an information dialog and logs device details; other failures show
     * an error dialog. geofencingStarted is logged as the opposite of the timeout flag.
     */
    private void onSignInError(String error, String description, boolean isGeofenceTimeout) {

        if (isGeofenceTimeout) {
            new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.dialog_title_we_are_sorry)).
                    setMessage(getString(R.string.shc_user_present_timed_out_info_msg)).
                    setDialogType(SHCMessageDialog.DialogType.InfoDialog).applySpan(false).
                    showCloseButton(true).
                    create().showWindow(getView());
        }
        else {
            new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.dialog_title_we_are_sorry)).
                    setMessage(getString(R.string.shc_user_present_error_msg)).
                    setDialogType(SHCMessageDialog.DialogType.ErrorDialog).applySpan(false).
                    showCloseButton(true).
                    create().showWindow(getView());
        }

        //Log Error
        HashMap<String, Object> eventPropertiesMap = new HashMap<>();
        eventPropertiesMap.put("csn", mEpicAppointment.getCSN());
        if (mOrionAppointment != null) {
            eventPropertiesMap.put("apptTime", mOrionAppointment.getAppointmentDateTime());
            eventPropertiesMap.put("deptName", mOrionAppointment.getDepartmentName());
        }
        eventPropertiesMap.put("deptId", mDepartmentId);
        eventPropertiesMap.put("geofencingStarted", !isGeofenceTimeout);
        eventPropertiesMap.put("geofencingTimedOut", isGeofenceTimeout);
        eventPropertiesMap.put("markSignedIn", false);
        if (!TextUtils.isEmpty(error)) {
            eventPropertiesMap.put("errorMessage", error);
        }
        if (!TextUtils.isEmpty(description)) {
            eventPropertiesMap.put("errorDescription", description);
        }
        // Device details are attached only to timeouts.
        if(isGeofenceTimeout) {
            HashMap<String, Object> deviceMap = new HashMap<>();
            deviceMap.put("appVersion", SHCVersionUtil.shcAppVersion());
            deviceMap.put("appBuild", SHCVersionUtil.shcAppBuild());
            deviceMap.put("deviceId", ThisDevice.id());
            deviceMap.put("platform", "Android");
            deviceMap.put("osVersion", Build.VERSION.RELEASE);
            deviceMap.put("deviceModel", Build.MODEL);
            eventPropertiesMap.put("deviceInfo", deviceMap);
        }
        OrionApi.logEvent(OrionLogEventType.SIGN_IN, eventPropertiesMap, null);
    }

    /**
     * Single appointments use the HTML instruction when present and the plain one otherwise, with
     * no appointment instruction in an inpatient context. Panels use the same preference without
     * the inpatient check and also pass the component list.
     */
    private void setupInstructionsView() {
        // Set up instructions
        if (!mEpicAppointment.isCompositeAppointment()) {
            String mAppointmentInstructions = "";

            if(!mEpicAppointment.isInpatientContext()) {
                if (!TextUtils.isEmpty(mEpicAppointment.getHtmlPatientInstruction()))
                    mAppointmentInstructions = mEpicAppointment.getHtmlPatientInstruction();
                else
                    mAppointmentInstructions = mEpicAppointment.getPatientInstruction();
            }
            mInstructionsView.setupLayout(mAppointmentInstructions, mLocationInstructions);
        }
        else {
            // Prefer HtmlPatientInstruction, otherwise fall back to PatientInstruction.
            String visitInstructions;
            visitInstructions = !TextUtils.isEmpty(mEpicAppointment.getHtmlPatientInstruction())
                    ? mEpicAppointment.getHtmlPatientInstruction()
                    : mEpicAppointment.getPatientInstruction();
            mInstructionsView.setupLayoutForPanelAppointment(visitInstructions, mLocationInstructions, mEpicAppointment.getComponentAppointments());
        }
    }

    /**
     * Requires, for both shapes: no proxy context, not signed in, not arrived, sign-in enabled for
     * the department, completed eCheckin and a supported visit category. For a panel, every
     * component must be Completed and the first component's category decides.
     */
    private boolean shouldShowUserPresentButton() {
        // People viewing appointments in a proxy context should not see contactless options.
        if(!mEpicAppointment.isCompositeAppointment()) {
            return  !WPUtil.inProxyContext() && !mUserSignedIn && !mArrived && mDeptGeoPresenceEnabled && mEpicAppointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed && visitCategorySupportsUserPresentAndSelfArrival(mEpicAppointment);
        }else {
            //For PANEL: every component appointment must have completed eCheckin,
            //the first component appointment must have the appropriate visit category (not surgery, in person)
            //AND dep has user presence enabled
            //AND user has not signed in already AND has not already arrived
            boolean isECheckInCompleted = true;
            for (Appointment appointment : mEpicAppointment.getComponentAppointments()) {
                if (appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    isECheckInCompleted = false;
                    break;
                }
            }
            return !WPUtil.inProxyContext() && !mUserSignedIn && !mArrived && mDeptGeoPresenceEnabled && isECheckInCompleted && visitCategorySupportsUserPresentAndSelfArrival(mEpicAppointment.getComponentAppointments().get(0));
        }
    }

    /**
     * Auto arrival needs visible eCheckin, a visit that is not telemedicine, no proxy context and
     * proximity enabled for the department.
     */
    private boolean shouldShowAutoArrival(OrionECheckinStatus checkinStatus) {
        return isCheckinShown(checkinStatus) && !mEpicAppointment.isTelemedicine() && !WPUtil.inProxyContext() && mDepAutoArrivalEnabled;
    }

    /**
     * Unlike the user-present check, signed-in state is not part of this rule, so self arrival can
     * follow a completed sign-in.
     */
    private boolean shouldShowSelfArrivalButton() {
        return !WPUtil.inProxyContext() && !mArrived && mDepAutoArrivalEnabled && mEpicAppointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed && visitCategorySupportsUserPresentAndSelfArrival(mEpicAppointment);
    }

    /**
     * Only in-person visits that are not surgeries qualify.
     */
    private boolean visitCategorySupportsUserPresentAndSelfArrival(Appointment appt) {
        Appointment.VisitKind visitKind = appt.getVisitKind();
        return !appt.isSurgery() && visitKind == Appointment.VisitKind.INPERSON;
    }

    /**
     * The two show methods differ only in text. Callers set mCurrentContactlessMode first because
     * the click handler routes on it.
     */
    private void showUserPresentButton() {
        mBottomButton.setVisibility(View.VISIBLE);
        mBottomButton.setText(R.string.shc_user_present_title);
        setBottomButtonEnabled(true);
        mDividerView.setVisibility(View.VISIBLE);
    }

    private void showSelfArriveButton() {
        mBottomButton.setVisibility(View.VISIBLE);
        mBottomButton.setText(R.string.shc_self_arrival_button_title);
        setBottomButtonEnabled(true);
        mDividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Any open dialog is dismissed and the loading view hidden. The scroll view stays hidden,
     * leaving only the error text.
     */
    private void showErrorMessage() {
        dismissDialog();
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Device settings or permissions may change while the fragment is paused, for example during a
     * trip to system settings, so the arrival descriptor is rebuilt once on return unless the
     * patient has arrived.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Update the eCheckin descriptor if necessary.
        if (mUpdateDescriptorAfterPause) {
            mUpdateDescriptorAfterPause = false; // Reset
            if(!mArrived) {
                mECheckInView.updateArrivalDescriptor(mEpicAppointment, mOrionAppointment);
                if (mEpicAppointment.getECheckInStatus()
                        == Appointment.ECheckInStatus.Completed) {
                    mECheckInView.setHeaderForCompletedECheckin(mEpicAppointment);
                }
            }
        }
    }

    /**
     * Also closes the provider view's popup so it does not stay open after the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        mUpdateDescriptorAfterPause = true; // pick up any changes

        if (mProviderView != null) {
            mProviderView.dismissPopupWindow();     // dismiss popup if any
        }
    }

    /**
     * Each receiver registered in onViewCreated is unregistered here. Android throws
     * IllegalArgumentException for a receiver that is not registered, so the two lists must match.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregister for receivers
        requireActivity().unregisterReceiver(mBluetoothStateReceiver);
        Log.d(TAG, "Unregistered Bluetooth receiver");
        requireActivity().unregisterReceiver(mGPSStateReceiver);
        Log.d(TAG, "Unregistered GPSLocation receiver");
        requireActivity().unregisterReceiver(mUserPresentReceiver);
        Log.d(TAG, "Unregistered User Present receiver");
    }

    /**
     * A disabled button is drawn at half opacity.
     */
    private void setBottomButtonEnabled(boolean enabled) {
        mBottomButton.setEnabled(enabled);
        if (!enabled) {
            mBottomButton.setAlpha((float) 0.5);
        } else {
            mBottomButton.setAlpha((float) 1.0);
        }
    }

    @Override
    public void onAutoArrivalInProgress() {
        // This event occurs when our departmentId is in ArrivalManager.autoArriveInProgressList
        // and we have received an arrival beacon heartbeat event. It means we are in the process of auto arriving.
        mBottomButton.setText("Arriving");
        setBottomButtonEnabled(false);
    }

    /**
     * Called by ArrivalManager and by arriveLoggedIn. Setting mArrived first makes
     * shouldShowCheckinButton false when the eCheckin view is rebuilt, and the contactless button
     * is hidden.
     */
    @Override
    public void onAutoArrivalSuccess() {
        // UI updates happen
        mArrived = true;
        mECheckInView.setupLayout(mEpicAppointment, mOrionAppointment, shouldShowWorkflowTracker(mECheckinCurrentStatus), shouldShowCheckinButton(mECheckinCurrentStatus), mECheckinCurrentStatus, mArrived, shouldShowAutoArrival(mECheckinCurrentStatus));
        hideUserPresentOrSelfArrivalButton();
    }

    private boolean shouldShowCheckinButton(OrionECheckinStatus checkinStatus)
    {
        Log.d(TAG, "shouldShowCheckinButton(): current eCheckin status is "+ checkinStatus);

        // A missing mAppointmentStatus is treated as not completed. The button
        // shows only for NotStarted or InProgress eCheckin, before arrival, and while the
        // appointment is not completed.
        return isCheckinShown(checkinStatus) && !mArrived && (mAppointmentStatus == null || !mAppointmentStatus.isCompleted()) &&
                (checkinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus())
                        || checkinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus()));
    }

    private void hideUserPresentOrSelfArrivalButton() {
        mBottomButton.setVisibility(View.GONE);
        mDividerView.setVisibility(View.GONE);
    }

    /**
     * Restores the self-arrival title and re-enables the button that onAutoArrivalInProgress
     * disabled.
     */
    @Override
    public void onAutoArrivalError() {
        mBottomButton.setText(R.string.shc_self_arrival_button_title);
        setBottomButtonEnabled(true);
    }

    /**
     * Same rule as isCheckinShown; setupLayout adds the non-composite condition itself.
     */
    private boolean shouldShowWorkflowTracker(OrionECheckinStatus checkinStatus) {
        return isCheckinShown(checkinStatus);
    }

    /**
     * True only when the ECHECKIN feature is on, mobile-optimized pages are available, and the
     * status is NotStarted, InProgress or Completed. Unknown and any other value give false.
     */
    private boolean isCheckinShown(OrionECheckinStatus checkinStatus) {
        boolean mobileFeatureEnabled = WPUtil.isFeatureEnabled("ECHECKIN");
        boolean showECheckIn = false;
        boolean isMobileOptimizedAvailable = JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable();

        Log.d(TAG, "isCheckinShown(): current eCheckin status is " + checkinStatus);
        // Status strings are compared with the string value of each CheckinStatus constant.
        if (checkinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus())
                || checkinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus())
                || checkinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus())) {
            showECheckIn = true;
        }
        return mobileFeatureEnabled && isMobileOptimizedAvailable && showECheckIn;
    }

    /**
     * Posts an accept to Visits/RespondToOffer and handles the answer on the main thread. Success
     * and Pending report an OfferUpdate; handleAcceptFailure sorts failures by the offer's current
     * status. No request is posted when the XML is empty.
     */
    @AnyThread
    public void offerAcceptConfirmed(final Offer offer) {
        // make call to accept offer
        showLoadingDialog();
        WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>() {
            @MainThread
            @Override
            public void onTaskCompleted(String newXmlString) {
                dismissDialog();

                // The pending-request flag is cleared on any completed response, before the result
                // is read.
                offer.setIsRequestPending(false);

                RespondToOfferResponse response = WPXML.parseObject(newXmlString, "RespondToOfferResponse", RespondToOfferResponse.class);

                // oldCSN is taken before a Success or Accepted answer replaces mEpicAppointment,
                // so it still holds the CSN of the appointment shown when the offer was accepted.
                OfferUpdate offerUpdate = new OfferUpdate();
                offerUpdate.oldCSN = mEpicAppointment.getCSN();
                offerUpdate.updatedOffer = offer;
                offerUpdate.response = response;

                switch (response.getStatus()) {
                    case Success: {
                        // The server returns the rebooked appointment, which becomes the page's
                        // appointment.
                        mEpicAppointment = response.getAppointment();
                        offer.setStatus(Offer.OfferStatus.Accepted);

                        // Get formatted date strings and show them in the success message.
                        Object[] dateStrings = {
                                WPDate.DateToString(requireContext(),
                                        offer.getOfferedAppointment().getDateTime(),
                                        WPDate.DateFormatType.RELATIVE,
                                        offer.getOfferedAppointment().getTimeZone()),
                                WPDate.DateToString(requireContext(),
                                        offer.getOfferedAppointment().getDateTime(),
                                        WPDate.DateFormatType.TIME,
                                        offer.getOfferedAppointment().getTimeZone())};
                        // Dates are formatted in the offered appointment's time zone, one as a
                        // relative date and one as a time, and fill the success message's
                        // placeholders.
                        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext()).
                                setTitle(requireContext().getString(R.string.wp_futureappointment_alert_offersuccess_title)).
                                setMessage(requireContext().getString(R.string.wp_futureappointment_alert_offersuccess, dateStrings)).
                                setTopic(SHDialogTopic.CALENDAR).
                                create();
                        ((MyChartActivity) requireActivity()).displayPopupMessage(dialog, false);

                        // make sure appointment details show
                        setupLayout();

                        addResult(ResultType.OfferUpdate, offerUpdate);

                        // Hidden after setupLayout, which can make the offer view visible again
                        // while the offer still exists.
                        mOfferView.setVisibility(View.GONE);    //hide fast offer view
                        break;
                    }
                    // The server has not finished the change, so the offer is marked pending and
                    // reported.
                    case Pending: {

                        String waitlistErrorHeader = requireContext().getString(R.string.wp_futureappointment_alert_respondpending_accept_title);
                        String waitlistErrorMessage = requireContext().getString(R.string.wp_futureappointment_alert_respondpending_accept);
                        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext()).
                                setTitle(waitlistErrorHeader).
                                setMessage(waitlistErrorMessage).
                                setTopic(SHDialogTopic.CALENDAR).
                                create();
                        offer.setIsPending(true);
                        ((MyChartActivity) requireActivity()).displayPopupMessage(dialog, false);
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        mOfferView.setVisibility(View.GONE);    //hide fast offer view
                        break;
                    }
                    default: {
                        handleAcceptFailure(offer, response);
                        break;
                    }
                }
            }

            // Active means the accept can be retried, so only an alert shows and nothing is
            // reported. Accepted is handled like a success without a dialog. Declined and other
            // statuses update the offer, hide it and explain why.
            private void handleAcceptFailure(Offer offer, RespondToOfferResponse response) {
                OfferUpdate offerUpdate = new OfferUpdate();
                offerUpdate.oldCSN = mEpicAppointment.getCSN();
                offerUpdate.updatedOffer = offer;
                offerUpdate.response = response;

                switch (response.getOfferStatus()) {
                    case Active: {
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    }
                    case Accepted: {
                        mEpicAppointment = response.getAppointment();
                        mOfferView.setVisibility(View.GONE);    //hide fast offer view
                        offer.setStatus(Offer.OfferStatus.Accepted);
                        setupLayout();
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        break;
                    }
                    case Declined: {
                        offer.setStatus(Offer.OfferStatus.Declined);
                        mOfferView.setVisibility(View.GONE);    //hide fast offer view
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondfail_alreadydeclined, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    }
                    default: {
                        offer.setStatus(response.getOfferStatus());
                        mOfferView.setVisibility(View.GONE);    //hide fast offer view
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondfail_unavailable, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    }
                }
            }

            // A transport failure hides the offer and asks the user to try again.
            @MainThread
            @Override
            public void onTaskFailed(WPCallInformation wpCallInfo) {
                dismissDialog();
                mOfferView.setVisibility(View.GONE);    //hide fast offer view
                ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.wp_futureappointment_alert_respondfail_title, false);
            }
        });
        task.setShowDialog(true);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
        String requestXml = WPOfferDisplayManager.respondToOfferXML(true, offer);
        if (!WPString.isNullOrEmpty(requestXml)) {
            task.post("Visits/RespondToOffer", requestXml, true);
        }
    }

    /**
     * Posts a decline through the same endpoint. Success replaces the appointment and refreshes
     * the wait-list view; Pending reports the update with an alert; Failure goes to
     * handleDeclineFailure; any other status changes nothing.
     */
    @AnyThread
    public void offerDeclineConfirmed(final Offer offer) {
        // make call to decline offer
        WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>() {
            @MainThread
            @Override
            public void onTaskCompleted(String newXmlString) {
                offer.setIsRequestPending(false);

                RespondToOfferResponse response = WPXML.parseObject(newXmlString, "RespondToOfferResponse", RespondToOfferResponse.class);

                OfferUpdate offerUpdate = new OfferUpdate();
                offerUpdate.oldCSN = mEpicAppointment.getCSN();
                offerUpdate.updatedOffer = offer;
                offerUpdate.response = response;

                switch (response.getStatus()) {
                    case Success: {
                        // The appointment the server returns after the decline replaces the
                        // current one before the wait-list view is refreshed from it.
                        mEpicAppointment = response.getAppointment();
                        offer.setStatus(Offer.OfferStatus.Declined);
                        mOfferView.setVisibility(View.GONE);    //hide fast offer view
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        mWaitlistView.updateLayout(mEpicAppointment);
                        break;
                    }
                    case Pending: {
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondpending_decline, R.string.wp_futureappointment_alert_respondpending_decline_title, false);
                        offer.setIsPending(true);
                        mOfferView.setVisibility(View.GONE);//hide fast offer view
                        addResult(ResultType.OfferUpdate, offerUpdate);
                        break;
                    }
                    case Failure: {
                        handleDeclineFailure(response, offerUpdate);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            // The offer takes the server's status and is hidden. Active and Accepted only show an
            // alert; other statuses are reported through addResult without an alert.
            private void handleDeclineFailure(RespondToOfferResponse response, OfferUpdate offerUpdate) {
                offer.setStatus(response.getOfferStatus());
                mOfferView.setVisibility(View.GONE);//hide fast offer view
                switch (response.getOfferStatus()) {
                    case Active: {
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.dialog_title_we_are_sorry);
                        break;
                    }
                    case Accepted: {
                        offer.setStatus(Offer.OfferStatus.Accepted);
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondfail_accepted, R.string.wp_futureappointment_alert_respondfail_accepted_title, false);
                        break;
                    }
                    default: {
                        offer.setStatus(response.getOfferStatus());
                        addResult(ResultType.OfferUpdate, offerUpdate);
                    }
                }
            }

            @MainThread
            @Override
            public void onTaskFailed(WPCallInformation wpCallInfo) {
                ((MyChartActivity) requireActivity()).handleFailedTask(wpCallInfo, false);
                // remove pending status on failure, but not on success (that is covered elsewhere.)
                offer.setIsRequestPending(false);
            }
        });
        task.setShowDialog(true);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
        String requestXml = WPOfferDisplayManager.respondToOfferXML(false, offer);
        if (!WPString.isNullOrEmpty(requestXml)) {
            task.post("Visits/RespondToOffer", requestXml, true);
        }
    }

    /**
     * Kinds of change reported to the caller; each has a distinct power-of-two code and its own
     * extra key.
     */
    public enum ResultType {
        CancelAppt,
        ConfirmAppt,
        Copay,
        OfferUpdate,
        CheckInOnlineUpdate;

        private static final String RESULT_CANCELAPPT_DATAKEY    = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_cancelappt";
        private static final String RESULT_CONFIRMAPPT_DATAKEY   = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_confirmappt";
        private static final String RESULT_COPAY_DATAKEY         = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_copay";
        private static final String RESULT_OFFERUPDATE_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_offerupdate";
        private static final String RESULT_CHECKINONLINEUPDATE_DATAKEY = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_checkinonlineupdate";

        /**
         * The codes are single bits from 1 through 16, so a sum of distinct codes identifies which
         * kinds were added.
         */
        private static final int RESULT_CODE_CANCELAPPT             = 0x1;
        private static final int RESULT_CODE_CONFIRMAPPT            = 0x2;
        private static final int RESULT_CODE_COPAY                  = 0x4;
        private static final int RESULT_CODE_OFFERUPDATE            = 0x8;
        private static final int RESULT_CODE_CHECKINONLINEUPDATE    = 0x10;

        /**
         * All five constants have a case, so the fallback 0 is not reached for them.
         */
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
            }
            return 0;
        }

        /**
         * Same mapping for the data keys; the empty-string fallback is not reached for any
         * constant either.
         */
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
            }
            return "";
        }
    }

    /**
     * Extra names for the parallel key and value lists in the result intent.
     */
    private static final String RESULT_DATA_KEYS = "result_data_keys";
    private static final String RESULT_DATA_VALUES = "result_data_values";

    /**
     * Keys and values are parallel lists: the value at index i belongs to the key at index i. Each
     * result type appears once.
     */
    private HashSet<Integer> mResultCodes;    // ResultTypes for Activity Result
    private ArrayList<String> mResultDataKeys;  // Keys for data for Activity Result
    private ArrayList<Parcelable> mResultDataValues;   // Data for Activity Result

    /**
     * Records or replaces the data for one result type and rewrites the host activity's result on
     * each call, so the latest call carries every type added so far.
     */
    public void addResult(ResultType resultType, Parcelable data)
    {
        // Lazy initialization as we don't know at start if result is needed
        if (mResultCodes == null)
        {
            mResultCodes = new HashSet<>(3);
        }
        if (mResultDataKeys == null)
        {
            mResultDataKeys = new ArrayList<>(3);
            mResultDataValues = new ArrayList<>(3);
        }

        // A repeated type replaces its earlier data in place; the key's index locates the matching
        // value.
        if (mResultCodes.contains(resultType.getResultCode()))
        {
            // Only 1 data entry per type of data
            int dataPosition = mResultDataKeys.indexOf(resultType.getDataKey());
            mResultDataValues.set(dataPosition, data);
        }
        else
        {
            // Add new type of result and corresponding data
            mResultCodes.add(resultType.getResultCode());
            mResultDataKeys.add(resultType.getDataKey());
            mResultDataValues.add(data);
        }

        // Base result code plus the code of every result type added
        int resultCode = 1;
        // The result code is 1 plus the sum of the codes present; for OfferUpdate (8) and
        // CheckInOnlineUpdate (16) it is 25.
        for (Integer code : mResultCodes)
        {
            resultCode += code;
        }

        Intent intent = new Intent();
        intent.putExtra(RESULT_DATA_KEYS, mResultDataKeys);
        intent.putExtra(RESULT_DATA_VALUES, mResultDataValues);

        // Overwrites any earlier result this fragment set.
        requireActivity().setResult(resultCode, intent);
    }

    /**
     * Opens scheduling in reschedule mode for this CSN. When the host is
     * ProcedureMultiFragmentHostActivity, an extra marks the reschedule as procedure-linked.
     */
    public void beginAppointmentRescheduling()
    {
        Intent intent = new Intent(requireContext(), ScheduleAppointmentActivity.class);
        intent.putExtra("WORKFLOW_TITLE", "Reschedule Appointment");
        intent.putExtra("CSN", mEpicAppointment.getCSN());
        if(requireActivity() instanceof ProcedureMultiFragmentHostActivity) {
            intent.putExtra("ProcedureLinkedAppointmentReschedule", true);
        }
        startActivity(intent);
    }

    /**
     * Called when a video visit returns, before any error check.
     */
    public void resetSpinnerAndButtons() {
        // enable video button and clear tag
        mVideoButton.setClickable(true);
        mVideoButton.setTag(null);
        // stop progress dialog
        dismissDialog();
    }

    /**
     * btnTitle carries an eCheckin status string: NotStarted gives "Begin eCheck-in" and any other
     * value gives "Continue eCheck-in". The button starts beginECheckinProcess.
     */
    public void showEcheckinPromptForVideoVisit(String title, String message, String btnTitle) {
        // Show Prompt
        String positiveBtnTitle = btnTitle.equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus()) ? "Begin eCheck-in" : "Continue eCheck-in";
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext()).setTitle(title).setMessage(message).showCloseButton(true).
                setDialogType(SHCMessageDialog.DialogType.InfoDialog).
                create();

        //region Adding eCheckin Button
        ArrayList<MessageDlgButtonDescriptor> listButtons = new ArrayList<>();
        MessageDlgButtonDescriptor button = new MessageDlgButtonDescriptor();
        button.title = positiveBtnTitle;
        button.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        button.listener = view -> beginECheckinProcess();
        listButtons.add(button);

        PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(requireContext(), dialog, listButtons);
        dialog.getButtonListView().setAdapter(popupButtonListAdapter);

        ((MyChartActivity) requireActivity()).displayPopupMessage(dialog, false);
    }

    /**
     * Uses the cached case if one was found earlier. Otherwise it fetches all surgeries for the
     * current relationship and picks the case whose admission CSN matches this appointment and
     * whose surgical CSN matches the first case. No match, or a failed call, opens nothing.
     */
    public void navigateToProcedureDetails() {
        Log.d("FutureApptFragment", " ***** navigateToProcedureDetails() is called ******* ");
        if(procedureCaseData != null){
            launchProcedureDetails(procedureCaseData);
        }else{
            // Runs asynchronously; the result callback both matches the case and launches the
            // details screen.
            OrionApi.getAllSurgeries(SHCMiscUtilities.getCurrentUserRelationshipId(), result -> {
                if (result.getConnectionError() == null) {
                    OrionProcedures orionProcedures = result.getResponseObject().getResponse(new OrionProcedures());
                    if(orionProcedures != null && orionProcedures.getProcedures() != null && orionProcedures.getProcedures().length > 0){
                        List<OrionProcedureCaseData> procedureCaseDataList = (new ArrayList<>(Arrays.asList(orionProcedures.getProcedures())));
                        if(procedureCaseDataList.size() > 0) {
                            // The appointment must have at least one case here, because the first
                            // case's CSN is the surgical CSN to match.
                            String surgCsn = mEpicAppointment.getCases().get(0).getCsn();
                            String admissionCsn = mEpicAppointment.getCSN();
                            for (OrionProcedureCaseData procedureCaseData1 : procedureCaseDataList) {
                                if (procedureCaseData1.getAdmissionCsn().equals(admissionCsn) && procedureCaseData1.getSurgCsn().equals(surgCsn)) {
                                    procedureCaseData = procedureCaseData1;
                                    break;
                                }
                            }
                            if (procedureCaseData != null) {
                                launchProcedureDetails(procedureCaseData);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the details screen in pre-procedure mode, with the case data serialized into the
     * extras.
     */
    private void launchProcedureDetails(OrionProcedureCaseData procedureCaseData){
        Intent procedureDetailsIntent = new Intent(getContext(), ProcedureDetailsActivity.class);
        procedureDetailsIntent.putExtra("ProcedureDetailsMode", ProcedureDetailsActivity.ProcedureDetailsMode.PreProcedure);
        procedureDetailsIntent.putExtra("IsParentAppointmentDetails", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SurgeryData", procedureCaseData);
        procedureDetailsIntent.putExtras(bundle);
        startActivity(procedureDetailsIntent);
    }

    /**
     * Single appointments run the eCheckin engine, which reports back through onGetECheckinStatus.
     * Composite appointments open the panel eCheckin activity instead, and its return reloads the
     * appointment.
     */
    public void beginECheckinProcess() {
        if (!mEpicAppointment.isCompositeAppointment()) {
            showLoadingDialog();
            // An engine left from an earlier run is cleared, so the new run starts from fresh
            // state.
            if (ECheckinEngine.getCheckinEngineInstance() != null) {
                ECheckinEngine.clearECheckinEngine();
            }

            // When the appointment has cases, eCheckin runs against the first case's CSN and
            // isCase is set.
            boolean isCase = false;
            String csn = "";
            if (!mEpicAppointment.getCases().isEmpty()) {
                isCase = true;
                csn = mEpicAppointment.getCases().get(0).getCsn();
            } else {
                csn = mEpicAppointment.getCSN();
            }
            // isCase tells the engine whether csn is a case CSN; this fragment is the engine's
            // listener.
            ECheckinEngine.getCheckinEngineInstance().launchEngine(csn, ECheckinEngine.CheckinLaunchType.UI, mEpicAppointment, isCase, null, this);
        }
        else {
            // Check for eCheckin on the component appointments
            Intent eCheckinActivityLaunchIntent = new Intent(requireContext(), FuturePanelAppointmentECheckinActivity.class);
            eCheckinActivityLaunchIntent.putExtra("CSN", mEpicAppointment.getCSN()); // hold on to parent appointment CSN
            mPanelECheckinActivityResultLauncher.launch(eCheckinActivityLaunchIntent);
        }
    }

    /**
     * Shows the workflow step's explanation as a callout next to the tapped button, scrolling
     * first when the button sits near the middle of the screen. While a scroll is pending, taps
     * are ignored.
     */
    public void workflowStepButtonTouched(SHCWorkflowStepDescriptor ad, View workflowStepButton) {
        if(mScrolled)
            return;
        // Calculate visible height of screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)requireContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Full display height in pixels, used to find the vertical center.
        int deviceHeight = displayMetrics.heightPixels;

        // Calculate position of button in current window
        int[] buttonPosition = new int[2];
        workflowStepButton.getLocationOnScreen(buttonPosition);

        // Calculate buttons "y" location
        int y = buttonPosition[1] + (workflowStepButton.getHeight()/2);

        // Check if dialog will be cut off by the bottom of screen
        int deviceCenter = deviceHeight/2;
        // Example: on a 2000-pixel screen the center is 1000, so only a button whose center lies
        // strictly between 950 and 1050 triggers the scroll, which goes to the button's top minus
        // 100.
        if(y > (deviceCenter - 50)) {
            // Only scroll when the button center is near the middle of the screen
            if(y < (deviceCenter + 50)) {
                mScrolled = true;
                ObjectAnimator animator = ObjectAnimator.ofInt(mScrollView, "scrollY", buttonPosition[1] - 100);
                animator.setDuration(500);
                animator.start();
            }
        }

        SHCMessageDialog dialog;
        // Steps that need a settings change get a primary button that runs
        // onSelfArrivalActionButtonTouched, and the enable-settings text is placed before the
        // step's message.
        if (ad.showActionButton) {
            dialog = new SHCMessageDialog.Builder(requireContext()).setTitle(ad.title).setMessage(getString(R.string.shc_echeckinEnableSettingsMessage) + "<br><br>" + ad.message).
                    showTitleImage(false).
                    create();

            MessageDlgButtonDescriptor accept = new MessageDlgButtonDescriptor();
            accept.title = ad.actionButtonTitle;
            accept.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            accept.listener = (view) -> {
                onSelfArrivalActionButtonTouched();
            };

            ArrayList<MessageDlgButtonDescriptor> listButtons = new ArrayList<>();

            listButtons.add(accept);
            PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(requireContext(), dialog, listButtons);
            dialog.getButtonListView().setAdapter(popupButtonListAdapter);

        }
        else {
            dialog = new SHCMessageDialog.Builder(requireContext()).setTitle(ad.title).setMessage(ad.message).
                    showTitleImage(false).
                    create();
        }

        if(mScrolled) {
            // Waits 600 ms, longer than the 500 ms scroll, so the callout is placed at the
            // button's final position; mScrolled is cleared only then.
            new Handler().postDelayed(() -> {
                ((MyChartActivity) requireActivity()).displayPopupMessageCallout(workflowStepButton, dialog);
                mScrolled = false;
            }, 600);
        }else {
            ((MyChartActivity) requireActivity()).displayPopupMessageCallout(workflowStepButton, dialog);
        }
    }

    /**
     * Handles one prerequisite per tap, in order: Bluetooth settings, location settings, this
     * app's notification settings, then the runtime permission request. Exceptions are swallowed.
     */
    private void onSelfArrivalActionButtonTouched() {
        try {
            // check if Bluetooth is enabled
            boolean bluetoothEnabled = SHCMiscUtilities.isBluetoothEnabledOnDevice();
            boolean locationEnabled = SHCMiscUtilities.isLocationServicesEnabled(requireContext());
            boolean notificationsPermissionGranted = SHCMiscUtilities.isNotificationAllowed(requireContext());
            if (!bluetoothEnabled) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
            // check if Location is enabled
            else if (!locationEnabled) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            else if (!notificationsPermissionGranted) {
                // Opens this app's notification settings, with the package name as the required
                // extra and NEW_TASK added to the intent.
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName()));
            }
            else {
                // request permission
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Before Android S only the location permissions are runtime requests; from S
                    // on, the Bluetooth scan and connect permissions are requested too.
                    mSelfArrivalPermissionRequest.launch(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                }
                else {
                    mSelfArrivalPermissionRequest.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
                }
            }
        }
        catch (Exception e) {
            // shouldn't happen hence try / catch
        }
    }

    /**
     * Latest parsed wait-list response; only makeWaitListCall reads it.
     */
    private AutoWaitListResponse mAutoWaitListResponse;

    /**
     * Toggles wait-list membership with a POST to Visits/AddAppointmentToWaitList: Remove (2) when
     * the appointment is on the list, Add (1) otherwise. A successful answer flips the local flag
     * and refreshes the wait-list view.
     */
    @MainThread
    public void makeWaitListCall() {
        // Captured before the request, so the error text matches the action that was sent even if
        // the flag changes meanwhile.
        final boolean isOnWaitList = mEpicAppointment.isOnWaitList();
        WPAsyncTask<String> task = new WPAsyncTask<>((MyChartActivity) requireActivity(), new WPAsyncListener<String>() {
            @MainThread
            @Override
            public void onTaskCompleted(String responseXML) throws Throwable {
                mAutoWaitListResponse = new AutoWaitListResponse();
                mAutoWaitListResponse.parse(WPXML.getParser(responseXML), "AddAppointmentToWaitListResponse");
                if (!mAutoWaitListResponse.isSuccess()) {
                    if (isOnWaitList) {
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_waitlist_remove_errortext, R.string.dialog_title_we_are_sorry);
                    } else {
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_waitlist_add_errortext, R.string.dialog_title_we_are_sorry);
                    }
                } else {
                    // Flips the local flag instead of reloading, so the view reflects the request
                    // just made.
                    mEpicAppointment.setIsOnWaitList(!mEpicAppointment.isOnWaitList());
                    mWaitlistView.updateLayout(mEpicAppointment);
                }
            }

            @MainThread
            @Override
            public void onTaskFailed(WPCallInformation wpCallInfo) {
                ((MyChartActivity) requireActivity()).handleFailedTask(wpCallInfo, false);
            }
        });
        task.setShowDialog(false);

        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
        // The request body uses the 2014 service namespace, matching the task's namespace.
        try {
            WPXMLSerializer mXmlSerializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2014_Service);
            mXmlSerializer.startDocument();
            mXmlSerializer.startTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST);
            mXmlSerializer.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_CSN_TAG, mEpicAppointment.getCSN());
            // getValue returns an Integer, written as "1" or "2".
            if (isOnWaitList) {
                mXmlSerializer.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG, WaitListTagValue.Remove.getValue().toString());
            } else {
                mXmlSerializer.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG, WaitListTagValue.Add.getValue().toString());
            }
            mXmlSerializer.endTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST);
            mXmlSerializer.endDocument();
            // POST to Visits/AddAppointmentToWaitList
            task.post(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_NAME, mXmlSerializer.toString(), true);
        } catch (IOException e) {
            // Building the request failed, so nothing is posted; the alert uses the generic add or
            // remove text as its title.
            if (isOnWaitList) {
                ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_waitlist_remove_errortext, R.string.generic_remove);
            } else {
                ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_waitlist_add_errortext, R.string.generic_add);
            }
            return;
        }
    }

    /**
     * Composite appointments confirm through the 2019 service with related appointments included;
     * others use the 2010 GET with the appointment's Dat.
     */
    public void makeOptOutCall() {

        if (mEpicAppointment.isCompositeAppointment())
        {
            makeOptOutCall_Service2019();
        }
        else
        {
            makeOptOutCall_Service2010();
        }
    }

    /**
     * On a failure, one retry is made with the same Dat, and the first failure is also passed to
     * handleFailedTask right after the retry starts. Success marks the appointment Confirmed and
     * refreshes the reminder view.
     */
    private void makeOptOutCall_Service2010()
    {
        String[] params = new String[1];
        params[0] = mEpicAppointment.getDat();
        WPAsyncTask<String> task = new WPAsyncTask<>((MyChartActivity) requireActivity(), new WPAsyncListener<String>() {

            @MainThread
            @Override
            public void onTaskCompleted(String resultValue) {
                mEpicAppointment
                        .setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
                mReminderView.updateLayout(mEpicAppointment);
            }

            @MainThread
            @Override
            public void onTaskFailed(WPCallInformation wpCallInfo) {
                // Retry "confirmAppointment" once after a failure

                String[] params = new String[1];
                params[0] = mEpicAppointment.getDat();
                WPAsyncTask<String> task = new WPAsyncTask<>((MyChartActivity) requireActivity(), new WPAsyncListener<String>() {

                    @MainThread
                    @Override
                    public void onTaskCompleted(String resultValue) {
                        mEpicAppointment
                                .setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
                        mReminderView.updateLayout(mEpicAppointment);
                    }

                    @MainThread
                    @Override
                    public void onTaskFailed(WPCallInformation wpCallInfo) {
                        ((MyChartActivity) requireActivity()).handleFailedTask(wpCallInfo, false);
                    }
                });

                // MyChart 2010 confirmAppointment(String dat)
                String task_name = "confirmAppointment";
                // The retry has its own listener; a second failure is reported only through
                // handleFailedTask.
                task.get(task_name, params);

                ((MyChartActivity) requireActivity()).handleFailedTask(wpCallInfo, false);
            }
        });

        // MyChart 2010 confirmAppointment(String dat)
        String task_name = "confirmAppointment";
        task.get(task_name, params);
    }

    /**
     * Posts only when the request XML is non-empty, which is also how a serialization failure in
     * xmlFor2019ConfirmAppointmentRequest stops the call.
     */
    private void makeOptOutCall_Service2019()
    {
        WPAsyncTask<String> task = new WPAsyncTask<>((MyChartActivity) requireActivity(), new WPAsyncListener<String>() {

            @MainThread
            @Override
            public void onTaskCompleted(String resultValue) {
                mEpicAppointment
                        .setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
                mReminderView.updateLayout(mEpicAppointment);
            }

            @MainThread
            @Override
            public void onTaskFailed(WPCallInformation wpCallInfo) {
                ((MyChartActivity) requireActivity()).handleFailedTask(wpCallInfo, false);
            }
        });

        // MyChart 2019 confirmAppointment
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2019_Service);
        String task_name = "confirmAppointment";
        String confirmAppointmentBodyXmlString = xmlFor2019ConfirmAppointmentRequest();
        if (!TextUtils.isEmpty(confirmAppointmentBodyXmlString))
        {
            task.post(task_name, confirmAppointmentBodyXmlString, Session.getPatientIndex());
        }
    }

    /**
     * Csn and Dat are written only when non-empty; ShouldConfirmRelatedAppointments is true and
     * OrgID is written in every case. Returns the empty string when serialization throws.
     */
    private String xmlFor2019ConfirmAppointmentRequest()
    {
        String confirmAppointmentBodyXmlString = "";

        try
        {
            WPXMLSerializer mXmlSerializerCancelTime = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2019_Service);
            mXmlSerializerCancelTime.startDocument();
            mXmlSerializerCancelTime.startTag("ConfirmAppointmentRequest");
            if (!TextUtils.isEmpty(mEpicAppointment.getCSN()))
            {
                mXmlSerializerCancelTime.writeTag("Csn", mEpicAppointment.getCSN());
            }
            // Asks the server to confirm related appointments along with this one.
            mXmlSerializerCancelTime.writeTag("ShouldConfirmRelatedAppointments", Boolean.toString(true));
            mXmlSerializerCancelTime.writeTag("OrgID", mEpicAppointment.getOrganizationInfo().getOrganizationID());
            if (!TextUtils.isEmpty(mEpicAppointment.getDat()))
            {
                mXmlSerializerCancelTime.writeTag("Dat", mEpicAppointment.getDat());
            }
            mXmlSerializerCancelTime.endTag("ConfirmAppointmentRequest");
            mXmlSerializerCancelTime.endDocument();
            confirmAppointmentBodyXmlString = mXmlSerializerCancelTime.toString();
        }
        catch (IOException e) {}

        return confirmAppointmentBodyXmlString;
    }

    /**
     * Request root, endpoint path and tag names for the wait-list call.
     */
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST = "AddAppointmentToWaitListRequest";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_NAME = "Visits/AddAppointmentToWaitList";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG = "AddRemove";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_CSN_TAG = "CSN";

    /**
     * Values written into the AddRemove tag; makeWaitListCall sends only Add or Remove.
     */
    public enum WaitListTagValue {
        Unknown(-1),
        Add(1),
        Remove(2);

        private final Integer value;

        WaitListTagValue(Integer value) {
            this.value = value;
        }

        /**
         * Maps 1 and 2 back to Add and Remove and any other number to Unknown; it sits beside the
         * enum's built-in valueOf(String).
         */
        public static WaitListTagValue valueOf(int value) {
            switch (value) {
                case 1:
                    return Add;
                case 2:
                    return Remove;
            }
            return Unknown;
        }

        public Integer getValue() {
            return this.value;
        }
    }

    /**
     * Engine callback after the engine fetches the eCheckin status. A NotStarted or InProgress
     * status opens ECheckinActivity and keeps the engine for the result launcher; other statuses
     * do nothing more, and a failed fetch clears the engine.
     */
    @Override
    public void onGetECheckinStatus(boolean success) {
        //stop progress
        dismissDialog();
        if(success) {
            OrionECheckinStatus orionECheckinStatus = ECheckinEngine.getCheckinEngineInstance().getCurrentECheckinStatus();
            // Check status from returned status
            if (orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus())
                    || orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus())) {
                Intent eCheckinActivityLaunchIntent = new Intent(requireContext(), ECheckinActivity.class);
                eCheckinActivityLaunchIntent.putExtra("WORKFLOW_TITLE", "Check In");
                mECheckinActivityResultLauncher.launch(eCheckinActivityLaunchIntent);
            }
        }
        else
        {
            ECheckinEngine.clearECheckinEngine();
        }
    }

    /**
     * The copay and questionnaire flags are read from the engine before it is cleared, since
     * clearing discards the instance they come from. The reload then runs with the eCheckin flag
     * set, so the appointment observer refreshes the views. This runs whatever result code the
     * activity returned.
     */
    private final ActivityResultLauncher<Intent> mECheckinActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult o) {
                isCopayPaidDuringEcheckin = ECheckinEngine.getCheckinEngineInstance().isCopayPaid();
                questionnairesCompletedInEcheckin = ECheckinEngine.getCheckinEngineInstance().areQuestionnairesCompleted();
                ECheckinEngine.clearECheckinEngine();
                startLoading();
                // Set before loadAppointment so the observer sees the flag when the new
                // appointment arrives.
                mViewModel.setECheckinInProgress(true);
                // Composite and single reloads differ only in the last loadAppointment argument.
                if (mEpicAppointment.isCompositeAppointment()) {
                    mViewModel.loadAppointment(mEpicAppointment.getCSN(), mEpicAppointment.getOrganizationInfo(), false);
                }
                else
                {
                    mViewModel.loadAppointment(mEpicAppointment.getCSN(), mEpicAppointment.getOrganizationInfo(), true);
                }
        }
    });

    /**
     * Panel eCheckin returns go straight to a reload with the eCheckin flag set; no engine flags
     * are read.
     */
    private final ActivityResultLauncher<Intent> mPanelECheckinActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            startLoading();
            mViewModel.setECheckinInProgress(true);
            mViewModel.loadAppointment(mEpicAppointment.getCSN(), mEpicAppointment.getOrganizationInfo(), false);
        }
    });

    /**
     * Checks history questionnaires and then general ones, each only when its feature is enabled;
     * the first unfilled one ends the search. Empty lists give false.
     */
    public boolean hasUnfilledQuestionnaires(Appointment appt) {
        // A visit can have 2 types of questionnaires (history and general questionnaires).
        // Check both and see if any are unfilled.

        boolean hasUnfilledQuestionnairesFlag = false;
        if(WPUtil.isFeatureEnabled("HISTORYQUESTIONNAIRE"))
        {
            for (HistoryQuestionnaire historyQuest : appt.getHistoryQuests())
            {
                if(!historyQuest.isFilled())
                {
                    hasUnfilledQuestionnairesFlag = true;
                    break;
                }
            }
        }

        if ( !hasUnfilledQuestionnairesFlag && WPUtil.isFeatureEnabled("GENERALQUESTIONNAIRE"))
        {
            for(Questionnaire quest : appt.getQuestionnaires())
            {
                if(!quest.isBeenFilled())
                {
                    hasUnfilledQuestionnairesFlag = true;
                    break;
                }
            }
        }

        return hasUnfilledQuestionnairesFlag;
    }

    /**
     * Offers a single button that starts beginCompleteQuestionnairesProcess.
     */
    public void showCompleteQuestionnairesForVideoVisit() {

        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext()).
                setTitle(getString(R.string.futureappointment_begin_visit_complete_questionnaires_dialog_title)).
                setMessage(getString(R.string.futureappointment_begin_visit_complete_questionnaires_dialog_message)).
                setDialogType(SHCMessageDialog.DialogType.InfoDialog).
                showCloseButton(true).
                create();

        // Build the button to complete the questionnaires
        ArrayList<MessageDlgButtonDescriptor> listButtons = new ArrayList<>();
        MessageDlgButtonDescriptor button = new MessageDlgButtonDescriptor();

        button.title = getString(R.string.futureappointment_begin_visit_complete_questionnaires_popup_button_title);
        button.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        button.listener = (view) -> beginCompleteQuestionnairesProcess();
        listButtons.add(button);

        PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(requireContext(), dialog, listButtons);
        dialog.getButtonListView().setAdapter(popupButtonListAdapter);

        // Show the dialog popup
        ((MyChartActivity) requireActivity()).displayPopupMessage(dialog, false);
    }

    /**
     * Sets the questionnaire flag so the appointment observer re-sets the questionnaire or panel
     * view after the reload. The parent appointment's CSN is reloaded even when a panel
     * component's questionnaires were filled.
     */
    private final ActivityResultLauncher<Intent> mQuestionnairesActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // load appointment with observed variable set.
            startLoading();
            mViewModel.setQuestionnairesInProgress(true);
            mViewModel.loadAppointment(mEpicAppointment.getCSN(), mEpicAppointment.getOrganizationInfo(), true);
        }
    });

    /**
     * A null intent opens nothing.
     */
    public void beginCompleteQuestionnairesProcess()
    {
        Intent intent = WebAppointmentQuestionnairesActivity.makeAppointmentQuestionnairesIntent(requireContext(), mEpicAppointment.getCSN());
        if(intent != null)
        {
            mQuestionnairesActivityLauncher.launch(intent);
        }
    }

    /**
     * Same as beginCompleteQuestionnairesProcess for one component, with the IsPanelAppointment
     * extra added.
     */
    public void beginCompleteQuestionnairesForPanel(Appointment appointment) {
        Intent intent = WebAppointmentQuestionnairesActivity.makeAppointmentQuestionnairesIntent(requireContext(), appointment.getCSN());
        if (intent != null)
        {
            intent.putExtra("IsPanelAppointment", true);
            mQuestionnairesActivityLauncher.launch(intent);
        }
    }
    public void navigateToCancelAppointmentFragment() {
        NavController navController = NavHostFragment.findNavController(this);
        // Passes the appointment, and whether direct cancellation is allowed, to the cancel dialog
        // destination.
        navController.navigate(FutureAppointmentFragmentDirections.actionFutureAppointmentFragmentToCancelAppointmentDialogFragment(mEpicAppointment, mEpicAppointment.isCancelDirectAllowed()));
    }

    /**
     * Starts the copay payment screen when the appointment has an Orion copay.
     */
    public void beginPayment()
    {
        Intent billPayIntent = new Intent(requireContext(), BillPaymentActivity.class);
        billPayIntent.putExtra("PaymentContext", BillPaymentActivity.PaymentContext.CopayPayment.ordinal());
        billPayIntent.putExtra("SelectedAppt", mEpicAppointment);
        // The amount goes as Orion's raw string; without an Orion copay the prepared intent is
        // dropped.
        if (mOrionAppointment != null && mOrionAppointment.getOrionCopay() != null) {
            billPayIntent.putExtra("CopayAmount", mOrionAppointment.getOrionCopay().getAmount());
            mCopayResultLauncher.launch(billPayIntent);
        }
    }

    /**
     * Starts the copay payment screen for a component appointment of a panel.
     */
    public void beginPaymentForPanelAppointment(Appointment panelAppointment)
    {
        Intent billPayIntent = new Intent(requireContext(), BillPaymentActivity.class);
        billPayIntent.putExtra("PaymentContext", BillPaymentActivity.PaymentContext.CopayPayment.ordinal());
        billPayIntent.putExtra("SelectedAppt", panelAppointment);
        // The amount is the BigDecimal's toString, so 25.00 becomes "25.00". IsPanelAppointment is
        // set because the copay result callback reads that extra to choose the panel update.
        if (panelAppointment != null && panelAppointment.getCopay() != null)
        {
            billPayIntent.putExtra("CopayAmount", panelAppointment.getCopay().getAmount().toString());
            billPayIntent.putExtra("IsPanelAppointment", true);
            mCopayResultLauncher.launch(billPayIntent);
        }
    }



    /**
     * The result returns to mVideoVisitResultLauncher, which resets the video button and shows any
     * error.
     */
    public void startVideoVisit(Intent intent) {
        mVideoVisitResultLauncher.launch(intent);
    }

    private void startLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
    }

    private void doneLoading() {
        mLoadingView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes views after an eCheckin or questionnaire reload. Composite appointments only
     * refresh the eCheckin status. Single appointments also update the copay and questionnaire
     * rows from the flags the eCheckin launcher saved, refresh video visits, and recompute the
     * contactless button, since a completed eCheckin can make it available.
     */
    private void updateViewsAfterEcheckinCompleted() {
        if (mEpicAppointment.isCompositeAppointment()) {
            mECheckInView.updateECheckinStatus(mEpicAppointment, mOrionAppointment);
        }
        else {
            mECheckInView.updateECheckinStatus(mEpicAppointment, mOrionAppointment);
            // Relies on the reloaded appointment carrying a copay when the engine reported one as
            // paid.
            if (isCopayPaidDuringEcheckin) {
                mCopayView.updateLayout(mEpicAppointment.getCopay().isAuthorized());
            }
            // Questionnaires completed during eCheckin hide the questionnaire row instead of
            // setting it up again.
            if (questionnairesCompletedInEcheckin) {
                mQuestView.setVisibility(View.GONE);
            }
            if (SHCMiscUtilities.isVideoAppointment(mEpicAppointment.getPatientInstruction(), mEpicAppointment.isTelemedicine())) {
                mVideoView.updateECheckinStatusAndBeginVisitButton(mEpicAppointment);
            }
            // Same mode choice as in setupLayout.
            if (shouldShowUserPresentButton()) {
                mCurrentContactlessMode = ContactlessMode.USER_PRESENT;
                showUserPresentButton();
            }
            else if (shouldShowSelfArrivalButton()) {
                mCurrentContactlessMode = ContactlessMode.SELF_ARRIVAL;
                showSelfArriveButton();
            }
        }
    }

    /**
     * Receives geofence broadcasts for the custom UPDATE_USER_PRESENT action. Errors are only
     * logged. An enter or dwell transition logs an event and sets mUserPresent, which
     * processUserPresent's timer polls; other transitions are ignored.
     */
    private final BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // fromIntent returns null for an intent that carries no geofencing data.
            if (geofencingEvent != null)
            {
                Log.d(TAG, "GeofencingEvent: " + geofencingEvent.getTriggeringLocation());
                if (geofencingEvent.hasError())
                {
                    String errorMessage = GeofenceStatusCodes
                            .getStatusCodeString(geofencingEvent.getErrorCode());
                    Log.e(TAG, errorMessage);
                }
                else
                {
                    // Get the transition type.
                    int geofenceTransition = geofencingEvent.getGeofenceTransition();
                    Log.d(TAG,"GeofenceTransition: " + geofenceTransition);
                    // Test that the reported transition was of interest.
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                            || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
                    {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("csn", mEpicAppointment.getCSN());
                        if(mOrionAppointment != null)
                        {
                            map.put("apptTime", mOrionAppointment.getAppointmentDateTime());
                            map.put("deptName", mOrionAppointment.getDepartmentName());
                        }
                        map.put("deptId", mDepartmentId);
                        map.put("geofencingStarted", true);
                        map.put("event", "Enter or dwell in Geofence region");
                        OrionApi.logEvent(OrionLogEventType.SIGN_IN, map, null);

                        mUserPresent = true;
                        Log.d(TAG, "Enter or dwell in Geofence region");
                    }
                }
            }
        }
    };

    /**
     * Chooses the explanation by Android version and by which permission is missing: one text
     * before Q, separate fine and background texts for Q and R, and a different fine-location text
     * from S on. The nearby distance from the mobile config fills each text, and the primary
     * button runs onUserPresentActionButtonTouched.
     */
    private void showRequestUserPresentPreciseLocationPermissionDialog(boolean isFineLocationGranted, boolean isBackgroundLocationGranted) {
        String messageBody = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            messageBody = getString(R.string.shc_user_present_permission_request_dialog_msg_pre_q, SHCVersionUtil.getInstance().getMobileConfig().getAndroidNearbyDefaultDistance());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (!isFineLocationGranted) {
                messageBody = getString(R.string.shc_user_present_permission_request_dialog_msg_q_r, SHCVersionUtil.getInstance().getMobileConfig().getAndroidNearbyDefaultDistance());
            } else if (!isBackgroundLocationGranted) {
                messageBody = getString(R.string.shc_user_present_background_location_permission_request_dialog_msg, SHCVersionUtil.getInstance().getMobileConfig().getAndroidNearbyDefaultDistance());
            }

        } else {
            // Prompt user to turn on precise location error dialog
            if (!isFineLocationGranted) {
                messageBody = getString(R.string.shc_user_present_permission_request_dialog_msg , SHCVersionUtil.getInstance().getMobileConfig().getAndroidNearbyDefaultDistance());
            } else if (!isBackgroundLocationGranted) {
                messageBody = getString(R.string.shc_user_present_background_location_permission_request_dialog_msg, SHCVersionUtil.getInstance().getMobileConfig().getAndroidNearbyDefaultDistance());
            }
        }

        // Build the message dialog
        SHCMessageDialog dialog = new SHCMessageDialog
                .Builder(requireContext())
                .setTitle(getString(R.string.shc_user_present_title))
                .setMessage(messageBody)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .setTopic(SHDialogTopic.LOCATION)
                .showCloseButton(false)
                .create();

        // Add a Primary button with the "Update Settings" text
        MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
        primaryButton.title = getString(R.string.update_settings_button_title);
        primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        primaryButton.listener = (view) -> {
            onUserPresentActionButtonTouched();
        };

        // Add a secondary button with the "Not At This Time" text
        MessageDlgButtonDescriptor secondaryButton = new MessageDlgButtonDescriptor();
        secondaryButton.title = getString(R.string.not_at_this_time_button_title);
        secondaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        secondaryButton.listener = (view) -> {
            dialog.dismiss();
        };

        // Encompass the two buttons into a single MessageDlgButtonDescriptor array list
        ArrayList<MessageDlgButtonDescriptor> listButtons = new ArrayList<>();
        listButtons.add(primaryButton);
        listButtons.add(secondaryButton);

        // Create a PopupButtonListAdapter with the dialog and the list of two buttons
        PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(requireContext(),
                dialog, listButtons);

        // Set the adapter for the Popup Button List on the Message Dialog
        dialog.getButtonListView().setAdapter(popupButtonListAdapter);

        dialog.showWindow(getView());
    }

    /**
     * Shown after background location is refused while the system still allows a rationale; its
     * primary button asks for background location again directly.
     */
    private void showRequestUserPresentBackgroundLocationPermissionDialog() {
        String messageBody = getString(R.string.shc_user_present_background_location_permission_request_dialog_msg, SHCVersionUtil.getInstance().getMobileConfig().getAndroidNearbyDefaultDistance());

        // Build the message dialog
        SHCMessageDialog dialog = new SHCMessageDialog
                .Builder(requireContext())
                .setTitle(getString(R.string.shc_user_present_title))
                .setMessage(messageBody)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .setTopic(SHDialogTopic.LOCATION)
                .showCloseButton(false)
                .create();

        // Add a Primary button with the "Update Settings" text
        MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
        primaryButton.title = getString(R.string.update_settings_button_title);
        primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        primaryButton.listener = (view) -> {
            mUserPresentBackgroundLocationPermissionRequest.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        };

        // Add a secondary button with the "Not At This Time" text
        MessageDlgButtonDescriptor secondaryButton = new MessageDlgButtonDescriptor();
        secondaryButton.title = getString(R.string.not_at_this_time_button_title);
        secondaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        secondaryButton.listener = (view) -> {
            dialog.dismiss();
        };

        // Encompass the two buttons into a single MessageDlgButtonDescriptor array list
        ArrayList<MessageDlgButtonDescriptor> listButtons = new ArrayList<>();
        listButtons.add(primaryButton);
        listButtons.add(secondaryButton);

        // Create a PopupButtonListAdapter with the dialog and the list of two buttons
        PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(requireContext(),
                dialog, listButtons);

        // Set the adapter for the Popup Button List on the Message Dialog
        dialog.getButtonListView().setAdapter(popupButtonListAdapter);

        dialog.showWindow(getView());
    }

    /**
     * Makes the first self-arrival permission refusal show the app's dialog even when the system
     * reports no rationale; it is cleared on first use.
     */
    private boolean mShowInitialRequestSelfArrivalPermissionRationale = true;

    /**
     * Fine location is required, and from Android S BLUETOOTH_SCAN is required too;
     * BLUETOOTH_CONNECT is requested but not checked. With both granted, the beacon scan service
     * starts.
     */
    private final ActivityResultLauncher<String[]> mSelfArrivalPermissionRequest = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> {
                // Checks if permissions have been granted.
                Boolean isLocationFineGranted = permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
                Boolean isBluetoothGranted = true;
                //Below for bluetooth permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    isBluetoothGranted = permissions.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false);
                    // Records that the Bluetooth permission has now been requested once.
                    PermissionsUtility.setBluetoothPermissionFirstRequest(requireContext());
                }

                // The Boolean values from the map are checked for null before they are unboxed.
                if (isLocationFineGranted != null &&
                        isLocationFineGranted &&
                        isBluetoothGranted != null &&
                        isBluetoothGranted) {
                    // Starts scan service and saves state that it is enabled.
                    BLEScanner.getInstance().startScanService(true);
                } else {
                    // Checks if the permission is not granted for the first time.
                    if (mShowInitialRequestSelfArrivalPermissionRationale
                            || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // After the first refusal this flag stays false, so later refusals reach
                        // the settings dialog unless the system allows a rationale.
                        mShowInitialRequestSelfArrivalPermissionRationale = false;

                        // Shows a dialog until the user has either accept the permission or go to settings.
                        showRequestSelfArrivalPermissionDialog(mECheckInView.getArrivalDescriptor());
                    } else { // Show Permission Denied dialog popup that redirects to settings on second permission request rejection
                        // When both were refused, the location refusal is reported before
                        // Bluetooth.
                        if(isLocationFineGranted != null && !isLocationFineGranted)
                        {
                            PermissionsUtility.getPermissionDeniedDialog((MyChartActivity) requireActivity(),
                                    Manifest.permission.ACCESS_FINE_LOCATION, true)
                                    .showWindow(getView());
                        }
                        else if(isBluetoothGranted !=null && !isBluetoothGranted)
                        {
                            PermissionsUtility.getPermissionDeniedDialog((MyChartActivity) requireActivity(),
                                    Manifest.permission.BLUETOOTH_SCAN, true)
                                    .showWindow(getView());

                        }
                    }
                }
            });

    /**
     * Confirm dialog that combines the general self-arrival permission text with the descriptor's
     * own message. The descriptor must not be null, and its action button runs
     * onSelfArrivalActionButtonTouched.
     */
    private void showRequestSelfArrivalPermissionDialog(SHCWorkflowStepDescriptor shcDescriptor) {
        String messageBody = getString(R.string.shc_self_arrival_permission_request_dialog_msg) + "<br><br>" + shcDescriptor.message;

        // Build the message dialog
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext())
                .setTitle(getString(R.string.shc_self_arrival_button_title))
                .setMessage(messageBody)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .setTopic(SHDialogTopic.LOCATION)
                .showCloseButton(false)
                .create();

        // Add a Primary button with the descriptor's action button title
        MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
        primaryButton.title = shcDescriptor.actionButtonTitle;
        primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        primaryButton.listener = (view) -> {
            onSelfArrivalActionButtonTouched();
        };

        // Add a secondary button with the "Not At This Time" text
        MessageDlgButtonDescriptor secondaryButton = new MessageDlgButtonDescriptor();
        secondaryButton.title = getResources().getString(R.string.not_at_this_time_button_title);
        secondaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        secondaryButton.listener = (view) -> {
            dialog.dismiss();
        };

        // Encompass the two buttons into a single MessageDlgButtonDescriptor array list
        ArrayList<MessageDlgButtonDescriptor> listButtons = new ArrayList<>();
        listButtons.add(primaryButton);
        listButtons.add(secondaryButton);

        // Create a PopupButtonListAdapter with the dialog and the list of two buttons
        PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(requireContext(),
                dialog, listButtons);

        // Set the adapter for the Popup Button List on the Message Dialog
        dialog.getButtonListView().setAdapter(popupButtonListAdapter);

        dialog.showWindow(getView());
    }
}
