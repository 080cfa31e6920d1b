package epic.mychart.telemedicine.mibevo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.mibevo.MibevoClient.Connector.Connector;
import com.mibevo.MibevoClient.Connector.ConnectorPkg;
import com.mibevo.MibevoClient.Device.Device;
import com.mibevo.MibevoClient.Device.LocalCamera;
import com.mibevo.MibevoClient.Device.LocalMicrophone;
import com.mibevo.MibevoClient.Device.LocalSpeaker;
import com.mibevo.MibevoClient.Device.RemoteWindowShare;
import com.mibevo.MibevoClient.Endpoint.ChatMessage;
import com.mibevo.MibevoClient.Endpoint.LogRecord;
import com.mibevo.MibevoClient.Endpoint.Participant;
import com.mibevo.MibevoClient.Endpoint.Room;
import com.mibevo.MibevoClient.NetworkInterface;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.telemedicine.InitVideoResponse;
import epic.mychart.telemedicine.OkResponse;
import epic.mychart.telemedicine.StayLoggedInService;
import epic.mychart.telemedicine.VideoRoom;
import epic.mychart.telemedicine.VideoUser;
import epic.mychart.telemedicine.WPTelemedicineUtils;
import epic.mychart.telemedicine.mibevo.model.ParticipantModel;
import epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCHttpUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.OrionProxy;

/**
 * Displays a Mibevo conference.
 * Depending on the {@link VideoVisitViewModel}, fragments are displayed in the fragment holder.
 * For instance, {@link VideoFrameFragment} provides the hangup button, {@link GroupChatFragment} provides the chat panel.
 * These fragments are the view, and the {@code VideoVisitViewModel} carries the messages between them and this activity.
 */
public class MibevoVisitActivity extends TitledMyChartActivity implements Handler.Callback, Connector.IConnect,
        Connector.IRegisterLogEventListener, Connector.IRegisterLocalCameraEventListener,
        Connector.IRegisterLocalMicrophoneEventListener, Connector.IRegisterLocalSpeakerEventListener,
        Connector.IRegisterParticipantEventListener, Connector.IRegisterNetworkInterfaceEventListener,
        Connector.IRegisterRemoteWindowShareEventListener, Connector.IRegisterMessageEventListener,
        Connector.IRegisterModerationCommandEventListener, Connector.IRegisterTokenReceivedEventListener {

    /**
     * Set in onPause and cleared in onResume. Read before turning the camera on and when logging
     * appForeground.
     */
    private boolean mAppInBackground;

    // Display name of the closed caption participant
    private static final String USER_NAME_CC = "ClosedCaption";

    // Enables Mibevo debug logging and the log event listener
    private boolean mEnableMibevoDebug = false;

    // Fragment
    private static final String TAG = "MibevoVisitActivity";
    private static final String VIDEO_FRAME_FRAGMENT_TAG = "video frame fragment tag";
    private static final String GROUP_CHAT_FRAGMENT_TAG = "group chat fragment tag";
    private static final String PARTICIPANTS_LIST_FRAGMENT_TAG = "participants list fragment tag";

    // Mibevo result error values, to be consumed by the caller functions
    public static final String MIBEVO_RESULT_ERROR_KEY = "mibevo_result_error_key";
    public static final String MIBEVO_ERROR_SETUP_ISSUE = "mibevo_error_setup_issue";
    public static final String MIBEVO_ERROR_LOST_INTERNET = "mibevo_error_lost_internet";
    public static final String MIBEVO_ERROR_KICKED_OUT = "mibevo_error_kicked_out";

    // Parcelling keys
    public static final String EXTRAS_APPOINTMENT = "appointment";
    public static final String EXTRAS_VIDEORESPONSE = "initvideoresponse";
    public static final String EXTRAS_MYHEALTH_MIBEVO_CONNECTION_INFO = "myhealth_mibevo_connection_info";

    /**
     * Consolidated enum for the messages that can be sent to this Activity
     */
    private static enum MessageType {
        READY_TO_CONNECT(2),
        SETUP_FAILURE(3),
        CONNECTING(4),
        CONNECTED(5),
        DISCONNECTED(6),
        DISCONNECTED_MISC_ERROR(7),
        CONNECTION_FAILED(8),
        LOST_CONNECTION(9),
        ROOM_FULL(10),
        ROOM_LOCKED(11),
        BOOTED(12),
        PARTICIPANT_JOINED(15),
        PARTICIPANT_LEFT(16),
        CONFERENCE_STARTED(17),
        CHAT_MESSAGE_RECEIVED(20),
        MODERATOR_CMD_VIDEO_OFF(21),
        MODERATOR_CMD_MIC_OFF(22),
        PATIENT_SCREEN_CAPTURED(23),
        PROVIDER_LATE_TIMER_FIRED(30),
        NETWORK_INTERFACE_CHANGED(31),
        TOKEN_RECEIVED(32);

        // Lookup from message value to type
        private static final Map<Integer, MessageType> map = new HashMap<>();
        static {
            // Keys are the explicit values, not ordinals. Two constants with the same value would
            // leave only the later one in the map.
            for (MessageType messageType : MessageType.values()) {
                map.put(messageType.getValue(), messageType);
            }
        }

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        /**
         * Overloads Enum.valueOf(String) by parameter type. Returns null for a value that no
         * constant declares.
         */
        public static MessageType valueOf(int val) {
            return map.get(val);
        }

        public int getValue() {
            return value;
        }
    }

    private MyHealthMibevoConnectionInfo mMibevoConnectionInfo;
    private VideoFrameLayout mVideoFrame;
    private Appointment mAppointment;
    private InitVideoResponse mInitVideoResponse;

    private Handler mUiHandler;
    private boolean mConnected;
    private int mNumberParticipants;
    /**
     * Millisecond timestamps, used only for the connectionTime values in logEvent.
     */
    private long connectTimeStamp;
    private long connectedTimeStamp;
    private long conferenceStartedTimeStamp;

    private AsyncTask<Void, Void, String> mGetCertTask;

    /**
     * Get notified when layout is updated.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Mibevo connector instance.
     */
    private Connector mMibevoConnector;

    // Default front camera
    private LocalCamera mDefaultFrontCamera;
    private LocalCamera mCurSelectedCamera;
    private boolean mIsCameraOn = true;

    /**
     * Set at the end of doLoad, only when setup reached the certificate step.
     */
    private boolean mDataReady;

    private boolean mShowingErrorDialog;
    private SHCMessageDialog mErrorDialog;

    // Closed Caption
    private MibevoClosedCaptionClient mMibevoClosedCaptionClient;
    private String mLocalUserId;

    // Group chat
    private VideoVisitViewModel mViewModel;

    // Tracks whether the user tapped the hangup button, so that a BOOTED disconnect caused by the
    // user's own hangup doesn't show an error message.
    private boolean userTappedHangup;

    private Intent mStayLoggedInIntent;

    /**
     * A single background thread for the provider-late tasks, cancelled in onDestroy.
     */
    private final Timer mProviderLateTimer = new Timer();

    /**
     * Whether this is a contextual video visit, which connects as a guest using the Mibevo connection info,
     * rather than a legacy video visit using the init video response.
     */
    private boolean mIsContextual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up Handler for UI operations
        mUiHandler = new Handler(Looper.getMainLooper(), this);

        // hide status bar for video call
        SHCMiscUtilities.setStatusBarVisibility(this, false);

        // Parcelling
        Bundle bundle = getIntent().getExtras();
        // mIsContextual depends only on whether the connection-info extra is present. The
        // appointment and the init response are read either way.
        if (bundle != null) {
            mAppointment = bundle.getParcelable(EXTRAS_APPOINTMENT);
            mInitVideoResponse = bundle.getParcelable(EXTRAS_VIDEORESPONSE);
            mMibevoConnectionInfo = bundle.getParcelable(EXTRAS_MYHEALTH_MIBEVO_CONNECTION_INFO);
            //whether this is a contextual video visit
            mIsContextual = mMibevoConnectionInfo != null;
        } else {
            // With no extras the caller gets RESULT_CANCELED with MIBEVO_ERROR_SETUP_ISSUE.
            setResultForError(MIBEVO_ERROR_SETUP_ISSUE);
            finish();
        }

        // Initialize mibevo Connector Package
        try {
            MibevoConnectorManager.initConnectorPkg();
        } catch (Exception e) {
            setResultForError(MIBEVO_ERROR_SETUP_ISSUE);
            finish();
        }

        // configure UI
        setupFragment();

        // Setup listener for message events from video frame fragment
        mViewModel = new ViewModelProvider(this).get(VideoVisitViewModel.class);
        mViewModel.getActivityLiveData().observe(this, new Observer<VideoVisitViewModel.ViewModelMessageType>() {
            @Override
            public void onChanged(VideoVisitViewModel.ViewModelMessageType messageType) {
                handleMessagesFromVideoFrameFragment(messageType);
            }
        });

        // Listen for outgoing messages set on the VideoVisitViewModel
        mViewModel.getSendMessagesLiveData().observe(this, new Observer<VideoVisitViewModel.MessagePayload>() {
            @Override
            public void onChanged(VideoVisitViewModel.MessagePayload messagePayload) {
                // Outgoing chat is ignored once the activity is finishing or an error dialog is
                // up.
                if (!isFinishing() && !mShowingErrorDialog) {
                    mMibevoConnector.sendChatMessage(messagePayload.getMessage());
                }
            }
        });

        // Needs mAppointment's date and mUiHandler, both set above.
        setupProviderLateTimer();
    }

    /**
     * Dismisses the error dialog when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A dialog still open when the configuration changes is dismissed, not carried over.
        if (null != mErrorDialog) {
            mErrorDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by sendConnectionStatusJoined, so a joined reply arriving while backgrounded does
        // not turn the camera on.
        mAppInBackground = true;
        // When pausing on the way out nothing is logged or changed; onDestroy releases the
        // connector.
        if (!isFinishing()) {
            logEvent(LogState.APP_BACKGROUND, null, null, null);
            if (mMibevoConnector != null) {
                // turn off the camera and put the connector into background mode
                // while the app is backgrounded
                mMibevoConnector.setCameraPrivacy(true); // true = turn it off
                mMibevoConnector.setMode(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Background);
            }
        }
    }

    protected void onResume() {
        super.onResume();
        mAppInBackground = false;
        // Foreground is logged only while connected. The APP_BACKGROUND log in onPause has no such
        // check.
        if (mConnected) {
            logEvent(LogState.APP_FOREGROUND, null, null, null);
        }
        if (mMibevoConnector != null) {
            // mIsCameraOn holds the user's or moderator's choice, so a camera turned off before
            // backgrounding stays off on return.
            if (mIsCameraOn) {
                mMibevoConnector.setCameraPrivacy(false); // false = turn it on
            }
            mMibevoConnector.setMode(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Foreground);
        }
    }

    /**
     * Teardown order: the provider-late timer and the certificate task go first, so neither posts
     * to mUiHandler afterwards. Then listeners, devices, renderer and connector are released; the
     * stay-logged-in service stops just before super.
     */
    @Override
    public void onDestroy() {
        // Cleanup provider late notifications
        mProviderLateTimer.cancel();

        // Clean up callback and background thread
        if (null != mGetCertTask) {
            // If call is executing, it will be canceled.
            mGetCertTask.cancel(true);
        }

        // Unregister device and listener callbacks
        if (null != mMibevoConnector) {
            mMibevoConnector.unregisterParticipantEventListener();
            mMibevoConnector.unregisterLocalCameraEventListener();
            mMibevoConnector.unregisterLocalMicrophoneEventListener();
            mMibevoConnector.unregisterLocalSpeakerEventListener();
            mMibevoConnector.unregisterNetworkInterfaceEventListener();
            mMibevoConnector.unregisterRemoteWindowShareEventListener();
            mMibevoConnector.unregisterMessageEventListener();
            mMibevoConnector.unregisterModerationCommandEventListener();
            mMibevoConnector.unregisterTokenReceivedEventListener();
            // Matches doLoad, which registers the log listener only when this flag is set.
            if (mEnableMibevoDebug) {
                mMibevoConnector.unregisterLogEventListener();
            }

            // Clear any previous devices as a precaution
            mMibevoConnector.selectLocalCamera(null);
            mMibevoConnector.selectLocalMicrophone(null);
            mMibevoConnector.selectLocalSpeaker(null);
        }

        // Unregister video layout observer
        unRegisterVideoFrameLayoutListener();

        // hideView detaches the renderer from mVideoFrame before disable() releases the connector.
        if (mMibevoConnector != null) {
            // Detach renderer
            mMibevoConnector.hideView(mVideoFrame); // detach MibevoRenderer instance

            // Release the MibevoConnector instance
            mMibevoConnector.disable();
        }

        // Clear the application UI context of the connector package
        ConnectorPkg.setApplicationUIContext(null);

        // Dismiss the error dialog if it is still showing
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        // Cleanup no sleep window mode
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mStayLoggedInIntent != null) {
            // Set only when doLoad got past the layout-listener step, so the service is stopped
            // only if it was started.
            stopService(mStayLoggedInIntent);
        }

        super.onDestroy();
    }

    /* MyChartActivity Overrides */

    @Override
    protected int layoutID() {
        return R.layout.wp_mibevo_visit_activity;
    }

    /**
     * Find basic layout views.
     */
    @Override
    protected void setupBasicLayout() {
        mVideoFrame = findViewById(R.id.video_frame);
    }

    @Override
    protected void displayData() {
        // No data update for a Mibevo conference
    }

    @Override
    protected boolean isDataReady() {
        return mDataReady;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void doLoad() {
        // Create connector
        mMibevoConnector = createMibevoConnector();
        Log.d(TAG, "Using MibevoClient-AndroidSDK " + mMibevoConnector.getVersion());
        // The local participant is also reported through onParticipantJoined, so
        // mNumberParticipants counts this user.
        mMibevoConnector.reportLocalParticipantOnJoined(true);
        // Register for participant event message
        if (!mMibevoConnector.registerParticipantEventListener(this)) {
            Log.e(TAG, "registerParticipantEventListener() failed");
            showSetupErrorDialog();
        }

        // Register for camera device event message
        if (!mMibevoConnector.registerLocalCameraEventListener(this)) {
            Log.e(TAG, "registerLocalCameraEventListener() failed");
            showSetupErrorDialog();
        }

        // Register for microphone device event message
        if (!mMibevoConnector.registerLocalMicrophoneEventListener(this)) {
            Log.e(TAG, "registerLocalMicrophoneEventListener() failed");
            showSetupErrorDialog();
        }

        // Register for speaker device event message
        if (!mMibevoConnector.registerLocalSpeakerEventListener(this)) {
            Log.e(TAG, "registerLocalSpeakerEventListener() failed");
            showSetupErrorDialog();
        }

        if (!mMibevoConnector.registerNetworkInterfaceEventListener(this)) {
            Log.e(TAG, "registerNetworkInterfaceEventListener failed");
            showSetupErrorDialog();
        }

        // Optional. Remote window shares are only logged.
        if (!mMibevoConnector.registerRemoteWindowShareEventListener(this)) {
            Log.e(TAG, "registerRemoteWindowShareEventListener failed");
        }

        // Optional. Used for chat and snapshot messages.
        if (!mMibevoConnector.registerMessageEventListener(this)) {
            Log.e(TAG, "registerMessageEventListener failed");
        }

        // Register for moderation request response messages
        if (!mMibevoConnector.registerModerationCommandEventListener(this)) {
            Log.e(TAG, "registerModerationCommandEventListener() failed");
            showSetupErrorDialog();
        }

        // Register for Mibevo token message response
        if (!mMibevoConnector.registerTokenReceivedEventListener(this)) {
            Log.e(TAG, "registerTokenReceivedEventListener() failed");
            showSetupErrorDialog();
        }

        // The log listener is registered only under this flag, and onDestroy unregisters it under
        // the same flag.
        if (mEnableMibevoDebug) {
            // Increase log verbosity for debugging
            mMibevoConnector.enableDebug(7776, "warning debug@MibevoClient all@LmiPortalSession all@LmiPortalMembership info@LmiResourceManagerUpdates info@LmiPace info@LmiIce all@LmiSignaling");
            // Register for log event for debugging
            if (!mMibevoConnector.registerLogEventListener(this, "warning debug@MibevoClient all@LmiPortalSession all@LmiPortalMembership info@LmiResourceManagerUpdates info@LmiPace info@LmiIce all@LmiSignaling")) {
                Log.e(TAG, "registerLogEventListener() failed");
                showSetupErrorDialog();
            }
        } else {
            mMibevoConnector.disableDebug();
        }

        // Register video layout observer
        if (!registerVideoFrameLayoutListener()) {
            // Without the layout listener the video is never sized. The screen flag, the service
            // and the certificate step are then skipped, and mDataReady stays false.
            showSetupErrorDialog();
        } else {
            // App is ready to connect, keep screen from locking by adding FLAG_KEEP_SCREEN_ON flag screen paramaters
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // start the foreground service that keeps the session logged in during the visit
            mStayLoggedInIntent = new Intent(this, StayLoggedInService.class);
            startForegroundService(mStayLoggedInIntent);

            // The connection starts from READY_TO_CONNECT, posted once the certificate copy
            // finishes, not from here. mDataReady is set while the copy still runs.
            getCertificatePath();
            mDataReady = true;
        }
    }

    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    /**
     * Creates a Mibevo connector instance with the log settings from the mobile config.
     * @return A new Mibevo connector rendering into the video frame.
     */
    private Connector createMibevoConnector() {
        // The UI context is set before the Connector is built. onDestroy clears it again after
        // disable().
        ConnectorPkg.setApplicationUIContext(this);
        String vl = SHCVersionUtil.getInstance().getMobileConfig().getMibevoLogFilter();
        String vcp = SHCVersionUtil.getInstance().getMobileConfig().getMibevoLogPrefix();
        // Only the exact config value "debug" selects the verbose filter. Null or any other value
        // gets the info-level filter.
        String mibevoLogFilter = "debug".equals(vl) ? "warning debug@MibevoClient all@LmiPortalSession all@LmiPortalMembership info@LmiResourceManagerUpdates info@LmiPace info@LmiIce all@LmiSignaling" : "warning info@MibevoClient info@LmiPortalSession info@LmiPortalMembership info@LmiResourceManagerUpdates info@LmiPace info@LmiIce";
        // The log goes in the app's external files directory as <prefix>.log, e.g. a prefix of
        // "mibevo" gives "mibevo.log".
        File logFile = new File(getExternalFilesDir(null), vcp + ".log");

        return new Connector(mVideoFrame,
                Connector.ConnectorViewStyle.MIBEVO_CONNECTORVIEWSTYLE_Default,
                7,
                mibevoLogFilter,
                logFile.getAbsolutePath(),
                0);
    }

    // Listen for change messages from VideoFrameFragment
    private void handleMessagesFromVideoFrameFragment(VideoVisitViewModel.ViewModelMessageType messageType) {
        SHCLog.d(TAG, "handleMessagesFromVideoFrameFragment(), type: " + messageType);

        // Fragment requests are ignored while finishing or while an error dialog is showing.
        if (!isFinishing() && !mShowingErrorDialog) {
            switch (messageType) {
                case HANG_UP:
                    // Set user tapped hangup, so that we display a different message to the user
                    // if the call terminates with callState = BOOTED
                    userTappedHangup = true;
                    logEvent(LogState.USER_HANGUP, null, null, null);
                    // The flag must be set before disconnecting. onDisconnected and handleMessage
                    // read it to report a user disconnect instead of a lost connection or a booted
                    // error.
                    disconnectMibevo();
                    break;

                case CAMERA_ON:
                    // mIsCameraOn records the choice so onResume and sendConnectionStatusJoined
                    // respect it.
                    mIsCameraOn = true;
                    mMibevoConnector.setCameraPrivacy(false); // false = turn it on
                    break;

                case CAMERA_OFF:
                    mIsCameraOn = false;
                    mMibevoConnector.setCameraPrivacy(true); // true = turn it off
                    break;

                case SWITCH_CAMERA:
                    mMibevoConnector.cycleCamera();
                    break;

                case MIC_ON:
                    if (!mMibevoConnector.setMicrophonePrivacy(false)) {
                        Log.w(TAG, "Set microphone ON failed!");
                    }
                    break;

                case MIC_OFF:
                    if (!mMibevoConnector.setMicrophonePrivacy(true)) {
                        Log.w(TAG, "Set microphone OFF failed!");
                    }
                    break;
                case CLOSED_CAPTION_START:
                    // Null until a token list with a JWT has arrived. A start request before then
                    // does nothing and sends no reply to the fragment.
                    if (mMibevoClosedCaptionClient != null) {
                        mMibevoClosedCaptionClient.startClosedCaption(new SHCHttpUtil.CompletionListener() {
                            @Override
                            public void onSuccess(String response) {
                                mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.CLOSED_CAPTION_STARTED);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                // Caption frames arrive through this second onSuccess overload and
                                // go straight to the view model.
                                mViewModel.setClosedCaptionLiveData((MibevoStompUtil.StompFrameCC) o);
                            }

                            @Override
                            public void onFailure(String response) {
                                mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.CLOSED_CAPTION_FAILURE);
                                logEvent(LogState.CC_ERROR, response, null, null);
                            }
                        });
                        logEvent(LogState.CC_STARTED, null, null, null);
                    }
                    break;
                case CLOSED_CAPTION_STOP:
                    stopClosedCaption(new SHCHttpUtil.CompletionListener() {
                        @Override
                        public void onFailure(String s) {
                            logEvent(LogState.CC_ERROR, s, null, null);

                        }
                    });
                    logEvent(LogState.CC_STOPPED, null, null, null);
                    break;
                case OPEN_CHAT:
                    openFragment(GROUP_CHAT_FRAGMENT_TAG);
                    logEvent(LogState.CHAT_OPENED, null, null, null);
                    break;
                case CLOSE_CHAT:
                    closeFragment(GROUP_CHAT_FRAGMENT_TAG);
                    logEvent(LogState.CHAT_CLOSED, null, null, null);
                    break;
                case OPEN_PARTICIPANTS_LIST:
                    openFragment(PARTICIPANTS_LIST_FRAGMENT_TAG);
                    break;
                case CLOSE_PARTICIPANTS_LIST:
                    closeFragment(PARTICIPANTS_LIST_FRAGMENT_TAG);
                    break;
            }
        }
    }

    private void setupFragment() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        WPProvider provider = getProvider();
        VideoFrameFragment videoFragment = VideoFrameFragment.newInstance(provider.getName(), provider.getLocalPhotoURL());
        transaction.add(R.id.fragment_holder, videoFragment, VIDEO_FRAME_FRAGMENT_TAG).commit();
    }

    private WPProvider getProvider(){
        WPProvider provider;
        // Prefers the appointment's own provider if it has a name, then the first of
        // getProviders(), and otherwise falls back to the unnamed provider.
        if(!TextUtils.isEmpty(mAppointment.getProvider().getName())){
            provider = mAppointment.getProvider();
        } else if(!mAppointment.getProviders().isEmpty()){
            provider = mAppointment.getProviders().get(0);
        }else{
            provider  = mAppointment.getProvider();
        }
        return provider;
    }


    /**
     * Displays the chat or participants list fragment in place of the video frame.
     */
    private void openFragment(String tag){
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        Fragment videoFragment = getSupportFragmentManager().findFragmentByTag(VIDEO_FRAME_FRAGMENT_TAG);
        Fragment chatFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (chatFragment == null) {
            Fragment newChatFragment;
            if (GROUP_CHAT_FRAGMENT_TAG.equals(tag)) {
                newChatFragment = GroupChatFragment.newInstance(Session.getPatientName());
            } else {
                newChatFragment = ParticipantsListFragment.newInstance(Session.getPatientName());
            }
            // The video fragment is hidden, not removed, so it keeps its state while chat or the
            // participant list is shown.
            transaction.add(R.id.fragment_holder, newChatFragment, tag)
                    .hide(videoFragment)
                    .commit();
        } else {
            transaction.show(chatFragment)
                    .hide(videoFragment)
                    .commit();
        }
    }

    /**
     * Removes the given fragment, if visible, and shows the video frame.
     */
    private void closeFragment(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment videoFragment = getSupportFragmentManager().findFragmentByTag(VIDEO_FRAME_FRAGMENT_TAG);
        Fragment chatFragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Only a visible fragment is removed, so a later openFragment for this tag creates a new
        // instance.
        if (chatFragment != null && chatFragment.isVisible()) {
            transaction.remove(chatFragment)
                    .show(videoFragment)
                    .commit();
        }
    }

    /**
     * Selects the current camera, else the default front camera, else the connector's default camera.
     */
    private void restoreCamera() {
        if (null != mCurSelectedCamera) {
            mMibevoConnector.selectLocalCamera(mCurSelectedCamera);
        } else {
            if (null != mDefaultFrontCamera) {
                mMibevoConnector.selectLocalCamera(mDefaultFrontCamera);
            } else {
                mMibevoConnector.selectDefaultCamera();
            }
        }
    }

    private boolean registerVideoFrameLayoutListener() {
        ViewTreeObserver observer = mVideoFrame.getViewTreeObserver();
        if (observer.isAlive()) {
            // Runs on every layout pass, so the renderer is refitted whenever the frame changes
            // size, e.g. after rotation.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Fit the renderer to the video frame
                    mMibevoConnector.showViewAt(mVideoFrame, 0, 0, mVideoFrame.getWidth(), mVideoFrame.getHeight());
                    // The listener can name itself only inside the callback.
                    // mOnGlobalLayoutListener stays null until the first layout, and
                    // unRegisterVideoFrameLayoutListener does nothing before then.
                    mOnGlobalLayoutListener = this;
                }
            });
            return true;
        }
        Log.e(TAG, "registerVideoFrameLayoutListener() failed, video will not be rendered!");
        return false;
    }

    private void unRegisterVideoFrameLayoutListener() {
        if (null != mOnGlobalLayoutListener) {
            mVideoFrame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    private void showSetupErrorDialog() {
        // Show generic error for Setup failure
        Message message = new Message();
        message.what = MessageType.SETUP_FAILURE.getValue();
        mUiHandler.sendMessage(message);
    }

    /**
     * Logs a setup failure and sets RESULT_CANCELED with the given key under
     * MIBEVO_RESULT_ERROR_KEY. The caller still has to call finish().
     */
    private void setResultForError(String errorKey) {
        logEvent(LogState.SETUP_FAILURE, null, null, null);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(MIBEVO_RESULT_ERROR_KEY, errorKey);
        setResult(RESULT_CANCELED, returnIntent);
    }

    /**
     * Copies the CA certificates to a file in the background, then signals that the connection can start.
     */
    private void getCertificatePath() {
        mGetCertTask = new CertificatePathAsyncTask(this);
        mGetCertTask.execute();
    }

    private static class CertificatePathAsyncTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<MibevoVisitActivity> mibevoVisitActivityWeakReference;

        private CertificatePathAsyncTask(MibevoVisitActivity context) {
            mibevoVisitActivityWeakReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The task holds only a WeakReference, so a destroyed activity is not kept alive. If
            // the activity is gone, null is returned and onPostExecute posts nothing.
            if (mibevoVisitActivityWeakReference != null && mibevoVisitActivityWeakReference.get() != null) {
                return WPDeviceUtil.writeToFileAlways(
                        mibevoVisitActivityWeakReference.get().getResources().openRawResource(R.raw.ca_certificates),
                        "ca-certficates.crt",
                        mibevoVisitActivityWeakReference.get()
                );
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. A null path or a missing connector becomes SETUP_FAILURE
            // instead of READY_TO_CONNECT, so connectMibevo never runs without the CA file set.
            if (mibevoVisitActivityWeakReference != null && mibevoVisitActivityWeakReference.get() != null) {
                Connector vc = mibevoVisitActivityWeakReference.get().mMibevoConnector;
                Handler uiHandler = mibevoVisitActivityWeakReference.get().mUiHandler;

                Message message = new Message();

                if (result != null && vc != null) {
                    // Set Certificates for Mibevo SSL operations.
                    vc.setCertificateAuthorityFile(result);
                    message.what = MessageType.READY_TO_CONNECT.getValue();
                } else {
                    message.what = MessageType.SETUP_FAILURE.getValue();
                    Log.e(TAG, "getCertificatePath() copy cert failed!");
                }
                uiHandler.sendMessage(message);
            }
        }
    }

    private void connectMibevo() {
        // Start time for the connectionTime logged with CONNECTED.
        connectTimeStamp = System.currentTimeMillis();
        //connect to the room
        boolean success;
        // Contextual visits join as a guest, with the advanced options from the connection info
        // set first. Legacy visits sign in with the user name and password from the init response.
        if (mIsContextual) {
            SHCLog.d(TAG, "connectMibevo(), contextual link video");
            mMibevoConnector.setAdvancedOptions(mMibevoConnectionInfo.getAdvancedOptions());
            success = mMibevoConnector.connectToRoomAsGuest(
                    mMibevoConnectionInfo.getPortal(),
                    mMibevoConnectionInfo.getDisplayName(),
                    mMibevoConnectionInfo.getRoomKey(),
                    mMibevoConnectionInfo.getRoomPin(),
                    this
            );
        } else {
            SHCLog.d(TAG, "connectMibevo(), legacy hyperspace video");
            VideoUser user = mInitVideoResponse.getVendor().getUser();
            VideoRoom room = mInitVideoResponse.getVendor().getRoom();
            success = mMibevoConnector.connectToRoomWithId(
                    room.getPortalAddress(),
                    user.getUsername(),
                    user.getPassword(),
                    room.getRoomID(),
                    room.getRoomPin(),
                    this
            );
        }
        // False means the attempt did not start. Otherwise the outcome arrives later through
        // onSuccess, onFailure or onDisconnected.
        if (!success) {
            showSetupErrorDialog();
        }
    }

    private boolean connectMibevoDemoServer() {
        return mMibevoConnector.connect("prod.mibevo.io",
                "",
                "DemoUser",
                "DemoRoom",
                this);
    }

    private void disconnectMibevo() {
        // The hang-up dialog stays up until hangup() dismisses it, which happens when DISCONNECTED
        // or BOOTED reaches endConference.
        showDialog(getString(R.string.video_visit_hang_up), false, false);

        mMibevoConnector.disconnect();
    }

    private void stopClosedCaption(SHCHttpUtil.CompletionListener completionListener) {
        if (mMibevoClosedCaptionClient != null) {
            SHCLog.d(TAG, "stopClosedCaption()");
            // The failure and disconnect callbacks pass null as the listener.
            mMibevoClosedCaptionClient.disconnect(completionListener);
            // onFailure and onDisconnected call this from the connector's thread; the view model
            // takes values on the main thread only.
            runOnUiThread(() -> mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.CLOSED_CAPTION_STOPPED));
        }
    }

    /**
     * Runs the provider is late timer, and sets the VideoFrameFragment UI "Your provider is late" message
     * at appointment start time = provider late
     * 11 minutes past appointment start time = provider very late
     */
    private void setupProviderLateTimer() {

        // Worked example: appointment at 10:00, now 09:50. Neither threshold is reached, so
        // nothing is posted and a task is scheduled 600,000 ms later for 10:00. That run posts
        // arg1 = 1 (provider late) and schedules again for 10:11, 660,000 ms later. The 10:11 run
        // posts arg1 = 11 (provider very late) and schedules nothing more.
        long apptTS = mAppointment.getDate().getTime();
        long now = System.currentTimeMillis();

        long silentLateTS = apptTS + (11 * 60000); // appt time plus 11 minutes
        long showTimerLateTS = apptTS;
        if (now >= silentLateTS) {
            // display provider has not arrived, without the timer
            Message message = new Message();
            message.what = MessageType.PROVIDER_LATE_TIMER_FIRED.getValue();
            message.arg1 = 11; // magic number that encodes the elapsed time
            mUiHandler.sendMessage(message);

        } else if (now >= showTimerLateTS) {
            // display provider has not arrived, with the timer
            Message message = new Message();
            message.what = MessageType.PROVIDER_LATE_TIMER_FIRED.getValue();
            message.arg1 = 1; // magic number that encodes the elapsed time
            mUiHandler.sendMessage(message);

        }
        // Reschedule to run again at the next threshold
        if (now < showTimerLateTS) {
            // The task runs on the Timer's own thread. setupProviderLateTimer only posts Messages
            // to mUiHandler, so the UI change still happens on the main thread.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    setupProviderLateTimer();
                }
            };
            mProviderLateTimer.schedule(timerTask, showTimerLateTS - now);

        } else if (now < silentLateTS) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    setupProviderLateTimer();
                }
            };
            mProviderLateTimer.schedule(timerTask, silentLateTS - now);
        }
    }

    /**
     * Notifies the video frame that the conference has started.
     */
    public void conferenceStarted() {
        mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.PARTICIPANT_JOINED);
    }

    /**
     * Conference has concluded, hang up and finish the activity.
     */
    private void endConference() {
        // Skipped while an error dialog is up, so the activity is not finished underneath it.
        if (!mShowingErrorDialog) {
            // Finish the call
            hangup();
            // No setResult here, so after a normal end the caller receives no
            // MIBEVO_RESULT_ERROR_KEY.
            finish();
        }
    }

    /**
     * Notify the backend that we've joined. Turn on the video if both the app is in the foreground and the user has turned on the video.
     */
    private void sendConnectionStatusJoined() {
        // for contextual visit, skip the legacy connection status update and just turn on camera if needed
        if (mIsContextual) {
            // The background check matters because onPause forces camera privacy on. Turning the
            // camera on here would undo that while backgrounded.
            if (!mAppInBackground && mIsCameraOn) {
                mMibevoConnector.setCameraPrivacy(false); // false = turn it on
            }
        }
        else {
            WPTelemedicineUtils.sendJoinedRequest(this,
                    mInitVideoResponse.getVideoVisitKey(),
                    mAppointment.getDat(),
                    new WPAsyncListener<String>() {
                        @Override
                        public void onTaskCompleted(String result) {
                            OkResponse okResponse = WPXML.parseObject(result, "SetConnectionStatusResponse", OkResponse.class);
                            if (okResponse.getStatus() == OkResponse.Status.OK) {
                                // Login and join were successful; allow user to start the camera
                                if (mAppInBackground == false && mIsCameraOn) {
                                    mMibevoConnector.setCameraPrivacy(false); // false = turn it on
                                }
                            } else {
                                showSetupErrorDialog();
                            }
                        }

                        @Override
                        public void onTaskFailed(WPCallInformation task) {
                            showSetupErrorDialog();
                        }
                    });
        }
    }

    /**
     * Dismisses the dialog and, for legacy visits, sends the hangup request asynchronously.
     */
    private void hangup() {
        dismissDialog();

        // Contextual visits send no hangup request. The legacy request is fire-and-forget because
        // finish() follows right away.
        if (!mIsContextual) {
            WPTelemedicineUtils.sendHangupRequest(
                    this,
                    mInitVideoResponse.getVideoVisitKey(),
                    mAppointment.getDat(),
                    new WPAsyncListener<String>() {
                        @Override
                        public void onTaskCompleted(String result) {
                            SHCLog.d(TAG, "hangup() success! " + result);
                        }

                        @Override
                        public void onTaskFailed(WPCallInformation task) {
                            SHCLog.d(TAG, "hangup() task failed!");
                        }
                    });
        }
    }

    private void checkCloseCaptionAvailability(ArrayList<Connector.ConnectorTokenInfo> tokenList) {
        String jwtToken = null;
        String refreshToken = null;
        // If the list holds several tokens of one type, the last one wins. The refresh token may
        // stay null.
        for (Connector.ConnectorTokenInfo token : tokenList) {
            if (token.tokenType == Connector.ConnectorTokenType.MIBEVO_CONNECTORTOKENTYPE_JwtToken) {
                jwtToken = token.token;
            } else if (token.tokenType == Connector.ConnectorTokenType.MIBEVO_CONNECTORTOKENTYPE_RefreshToken) {
                refreshToken = token.token;
            }
        }

        // Without a JWT no client is created, so CLOSED_CAPTION_START in
        // handleMessagesFromVideoFrameFragment does nothing.
        if (!TextUtils.isEmpty(jwtToken)) {
            mMibevoClosedCaptionClient = new MibevoClosedCaptionClient(jwtToken, refreshToken);
            mMibevoClosedCaptionClient.fetchClosedCaptionServiceUrl(new SHCHttpUtil.CompletionListener() {
                @Override
                public void onSuccess(String o) {
                    mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.CLOSED_CAPTION_READY);
                    logEvent(LogState.CC_ENABLED, null, null, null);
                }

                @Override
                public void onFailure(String s) {
                    Log.e(TAG, s);
                    logEvent(LogState.CC_ERROR, s, null, null);
                }
            });
        } else {
            Log.e(TAG, "Invalid JWT token!");
            logEvent(LogState.CC_ERROR, "gatewayDiscoveryError", null, null);
        }
    }

    /**
     * MibevoVisitActivities have a lot of moving parts to react to.
     * This handler consolidates actions by responding to the MessageType enumeration.
     */
    public boolean handleMessage(Message msg) {
        // Always true, so every Message posted to mUiHandler counts as handled, including ones the
        // guard below drops.
        boolean result = true;

        MessageType type = MessageType.valueOf(msg.what);

        // Ignore events if we're eventually going to finish, or if an error dialog is showing
        if (!isFinishing() && !mShowingErrorDialog) {
            // Once displayErrorDialog sets mShowingErrorDialog, nothing in this class clears it.
            // Every later message, DISCONNECTED included, is then dropped here.
            SHCLog.d(TAG, "handleMessage(), type: " + type);
            switch (type) {
                case READY_TO_CONNECT:
                    connectMibevo();
                    break;
                case CONNECTED:
                    mConnected = true;
                    // The flag set while still connecting means the user already left.
                    // Disconnecting here is reported as a user disconnect because onDisconnected
                    // sees the flag.
                    if (userTappedHangup) {
                        // User pressed Hangup before Mibevo finished connecting to the room
                        SHCLog.d(TAG, "User already pressed hangup button, disconnect now!");
                        mMibevoConnector.disconnect();
                    }
                    else {
                        mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.VIDEO_CONNECTED);
                        // wait for connection success before sending connection state(JOINED) to the backend
                        if (mMibevoConnector != null) {
                            sendConnectionStatusJoined();
                        }
                    }
                    break;
                case DISCONNECTED:
                    mConnected = false;
                    endConference();
                    break;
                case SETUP_FAILURE:
                case CONNECTION_FAILED:
                case LOST_CONNECTION:
                    mConnected = false;
                    displayErrorDialog(R.string.video_visit_error_connection_lost);
                    break;
                case DISCONNECTED_MISC_ERROR:
                    mConnected = false;
                    // Contextual visits show "Connection lost", legacy visits show "You have been removed from the call".
                    int errorMsgId = mIsContextual ? R.string.video_visit_error_connection_lost : R.string.video_visit_error_kicked_out;
                    displayErrorDialog(errorMsgId);
                    break;
                case ROOM_FULL:
                case ROOM_LOCKED:
                    mConnected = false;
                    displayErrorDialog(R.string.video_visit_error_room_full_or_locked);
                    break;
                case BOOTED:
                    mConnected = false;
                    // After the user's own hangup a Booted disconnect shows no dialog and ends the
                    // call as DISCONNECTED does.
                    if (!userTappedHangup) {
                        displayErrorDialog(R.string.shc_disconnected, R.string.video_visit_error_booted);
                    }
                    else {
                        endConference();
                    }
                    break;
                case PARTICIPANT_JOINED:
                    mViewModel.setParticipantsListFragmentLiveData((ParticipantModel) msg.obj);
                    // mNumberParticipants includes the local participant
                    // (reportLocalParticipantOnJoined(true) in doLoad), so more than 1 means
                    // someone else is in the room. The count is read when the message is handled,
                    // after the increment made before posting.
                    if (mNumberParticipants > 1) {
                        conferenceStarted();
                    }
                    break;
                case PARTICIPANT_LEFT:
                    mViewModel.setParticipantsListFragmentLiveData((ParticipantModel) msg.obj);
                    // One or fewer means only the local user remains, so the waiting room is shown
                    // again.
                    if (mNumberParticipants <= 1) {
                        mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.SHOW_WAITING_ROOM);
                    }
                    else {
                        mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.PARTICIPANT_LEFT);
                    }
                    break;
                case NETWORK_INTERFACE_CHANGED:
                    if (mConnected) {
                        logEvent(LogState.NETWORK_INTERFACE_CHANGED, null, null, null);
                    }
                    break;
                case CHAT_MESSAGE_RECEIVED:
                    mViewModel.setReceivedMessagesLiveData((VideoVisitViewModel.MessagePayload) msg.obj);
                    mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.CHAT_MSG_RECEIVED);
                    break;
                case MODERATOR_CMD_VIDEO_OFF:
                    // Clearing mIsCameraOn stops onResume and sendConnectionStatusJoined from
                    // turning the camera back on after the moderator turned it off.
                    mIsCameraOn = false;
                    mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.CAMERA_OFF);
                    break;
                case MODERATOR_CMD_MIC_OFF:
                    mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.MIC_OFF);
                    break;
                case PATIENT_SCREEN_CAPTURED:
                    VideoVisitViewModel.MessagePayload deliveredMessage = (VideoVisitViewModel.MessagePayload) msg.obj;
                    mViewModel.setPatientScreenCapturedByName(deliveredMessage.getName());
                    mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.PATIENT_SCREEN_CAP);
                    break;
                case PROVIDER_LATE_TIMER_FIRED:
                    // Only the two arg1 values posted by setupProviderLateTimer arrive here. 11
                    // selects the very-late message; 1 or less selects the plain late message.
                    if (msg.arg1 > 1) { // 11 = silent timer fired
                        mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.PROVIDER_VERY_LATE);
                    } else { // 1 = timer fired
                        mViewModel.setVideoFrameFragmentData(VideoVisitViewModel.ViewModelMessageType.PROVIDER_LATE);
                    }
                    break;
                case TOKEN_RECEIVED:
                    boolean enabled = SHCVersionUtil.getInstance().getMobileConfig().isMibevoClosedCaptionEnabled();
                    if (enabled && !userTappedHangup) {
                        // check CC availability only if the feature is enabled remotely, and if the user hasn't pressed the hangup button
                        checkCloseCaptionAvailability((ArrayList<Connector.ConnectorTokenInfo>) msg.obj);
                    }
                    break;
            }
        }

        return result;
    }

    // Display a warning dialog with an OK button
    private void displayWarningDialog(int messageId) {
        // Unlike displayErrorDialog, this leaves mShowingErrorDialog unset, so messages keep being
        // handled.
        displayOkAlert(messageId, R.string.dialog_title_we_are_sorry, false);
    }

    private void displayErrorDialog(int messageId) {
        displayErrorDialog(R.string.dialog_title_we_are_sorry, messageId);
    }

    private void displayErrorDialog(int titleId, int messageId) {
        // Set before showing, so every message and fragment request after this is ignored.
        mShowingErrorDialog = true;
        displayOkAlert(messageId, titleId, true);
    }

    @Override
    public void displayOkAlert(int messageId, int titleId, boolean finishOnDismiss, Object... extras) {
        // Kept in mErrorDialog so onConfigurationChanged and onDestroy can dismiss it. Warnings
        // from displayWarningDialog are stored here too.
        mErrorDialog = new SHCMessageDialog.Builder(this)
                .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                .setTitle(getString(titleId))
                .setMessage(getString(messageId))
                .create();
        displayPopupMessage(mErrorDialog, finishOnDismiss);
    }

    /**
     * Given a string representing a Snapshot message, return the GUID of the participant
     * whose screen was captured.
     *
     * @param message the "snapshot|" chat message with a Base64 encoded JSON payload
     * @return  The GUID (UserId) of the user whose screen was sent, or null if it can't be decoded.
     */
    private String decodeSnapshotMessage(String message) {
        String result = "";
        // "snapshot|" is 9 characters, so substring(9) leaves only the Base64 payload. For
        // example, a payload that decodes to {"snapshotOf":"u1"} returns "u1".
        String base64String = message.substring(9);
        byte[] bytes;
        try {
            bytes = Base64.decode(base64String, Base64.DEFAULT);
            String jsonString = new String(bytes, StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(jsonString);
            // opt returns null when the key is absent, so valid JSON without snapshotOf also
            // yields null.
            result = (String) json.opt("snapshotOf");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            result = null;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            result = null;
        }
        return result;
    }

    /* Mibevo Connector Event Handlers Start */

    // Handler for Connector.OnConnect
    public void onSuccess() {
        connectedTimeStamp = System.currentTimeMillis();
        SHCLog.d(TAG, "onSuccess(), successfully connected.");
        Message message = new Message();
        message.what = MessageType.CONNECTED.getValue();
        mUiHandler.sendMessage(message);
        logEvent(LogState.CONNECTED, null, null, null);
    }

    // Handler for Connector.OnFailure
    public void onFailure(Connector.ConnectorFailReason reason) {
        SHCLog.d(TAG, "onFailure(), connection attempt failed: " + reason.toString());
        Message message = new Message();
        // Handled failures reasons
        if (reason == Connector.ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_ResourceFull) {
            message.what = MessageType.ROOM_FULL.getValue();
        } else if (reason == Connector.ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_RoomLocked) {
            message.what = MessageType.ROOM_LOCKED.getValue();
        } else {
            // Unknown failure, convey generic error
            message.what = MessageType.CONNECTION_FAILED.getValue();
        }

        mUiHandler.sendMessage(message);
        // close captioning would not work if the conference is down anyway
        stopClosedCaption(null);
        // MIBEVO_CONNECTORFAILREASON_RoomLocked is logged as "RoomLocked", which logEvent also
        // turns into exitReason "Failure_RoomLocked".
        logEvent(LogState.CONNECTION_FAILURE, reason.toString().replace("MIBEVO_CONNECTORFAILREASON_", ""), null, null);
    }

    // Handler for Connector.OnDisconnect
    public void onDisconnected(Connector.ConnectorDisconnectReason reason) {
        SHCLog.d(TAG, "onDisconnected(), reason: " + reason.toString());
        // Strips the enum prefix for logging, e.g. MIBEVO_CONNECTORDISCONNECTREASON_ConnectionLost
        // becomes "ConnectionLost".
        String disconnectText = reason.toString().replace("MIBEVO_CONNECTORDISCONNECTREASON_", "");
        Message message = new Message();
        switch (reason) {
            case MIBEVO_CONNECTORDISCONNECTREASON_Disconnected:
                // A plain Disconnected reason counts as a normal end only after the user tapped
                // hangup. Otherwise it is posted and logged as a lost connection.
                if (userTappedHangup) {
                    message.what = MessageType.DISCONNECTED.getValue();
                    logEvent(LogState.DISCONNECTED, null, disconnectText, null);
                }
                else {
                    message.what = MessageType.LOST_CONNECTION.getValue();
                    logEvent(LogState.DISCONNECTED_LOST_CONNECTION, null, disconnectText, null);
                }
                break;
            case MIBEVO_CONNECTORDISCONNECTREASON_ConnectionLost:          // fall-through
            case MIBEVO_CONNECTORDISCONNECTREASON_ConnectionTimeout:       // fall-through
            case MIBEVO_CONNECTORDISCONNECTREASON_NoResponse:
                message.what = MessageType.LOST_CONNECTION.getValue();
                logEvent(LogState.DISCONNECTED_LOST_CONNECTION, null, disconnectText, null);
                break;
            case MIBEVO_CONNECTORDISCONNECTREASON_MiscError:               // fall-through
            case MIBEVO_CONNECTORDISCONNECTREASON_MiscLocalError:          // fall-through
            case MIBEVO_CONNECTORDISCONNECTREASON_MiscRemoteError:
                message.what = MessageType.DISCONNECTED_MISC_ERROR.getValue();
                logEvent(LogState.DISCONNECTED_MISC_ERROR, null, disconnectText, null);
                break;
            // Booted is logged under DISCONNECTED_MISC_ERROR but posts its own BOOTED message.
            // After a user hangup handleMessage ends the call on it without an error dialog.
            case MIBEVO_CONNECTORDISCONNECTREASON_Booted:
                message.what = MessageType.BOOTED.getValue();
                logEvent(LogState.DISCONNECTED_MISC_ERROR, null, disconnectText, null);
                break;
            default:
                // Unknown failure, convey generic error
                message.what = MessageType.CONNECTION_FAILED.getValue();
                logEvent(LogState.DISCONNECTED_LOST_CONNECTION, null, disconnectText, null);
        }

        mUiHandler.sendMessage(message);
        // close captioning would not work if the conference is down anyway
        stopClosedCaption(null);
    }

    // Handler for when a participant joins the conference
    public void onParticipantJoined(Participant participant) {
        SHCLog.d(TAG, "onParticipantJoined(), id: " + participant.id + ", userId: " + participant.userId +
                ", name: " + participant.name + ", isLocal: " + participant.isLocal());

        // Don't track the ClosedCaption participant as a user
        if (USER_NAME_CC.equalsIgnoreCase(participant.name)) {
            return;
        }

        mNumberParticipants++;
        Message message = new Message();
        message.what = MessageType.PARTICIPANT_JOINED.getValue();
        ParticipantModel participantModel = new ParticipantModel(participant.name, participant.userId, true, participant.isLocal());
        message.obj = participantModel;
        mUiHandler.sendMessage(message);

        if (participant.isLocal()) {
            // Kept so snapshot messages in onChatMessageReceived can be matched against the local
            // participant.
            mLocalUserId = participant.userId;
            logEvent(LogState.PARTICIPANT_JOINED, null, null, null);
        } else {
            logEvent(LogState.PARTICIPANT_JOINED, null, null, participant.name);
        }
        // This runs on every join that leaves more than one participant, so a third joiner logs
        // CONFERENCE_STARTED again. Example: the local user joins (count 1), then the provider
        // joins (count 2), which is logged.
        if (mNumberParticipants > 1) {
            conferenceStartedTimeStamp = System.currentTimeMillis();
            logEvent(LogState.CONFERENCE_STARTED, null, null, null);
        }
    }

    // Handler for when a participant leaves the conference
    public void onParticipantLeft(Participant participant) {
        SHCLog.d(TAG, "onParticipantLeft(), id: " + participant.id + ", userId: " + participant.userId +
                ", name: " + participant.name + ", isLocal: " + participant.isLocal());

        // Don't track the ClosedCaption participant as a user
        if (USER_NAME_CC.equalsIgnoreCase(participant.name)) {
            return;
        }

        mNumberParticipants--;

        Message message = new Message();
        message.what = MessageType.PARTICIPANT_LEFT.getValue();
        ParticipantModel participantModel = new ParticipantModel(participant.name, participant.userId, false, participant.isLocal());
        message.obj = participantModel;
        mUiHandler.sendMessage(message);

        // After the user's own hangup, departures are no longer logged, though the count and the
        // UI message are still updated.
        if (!userTappedHangup) {
            if (participant.isLocal()) {
                logEvent(LogState.PARTICIPANT_LEFT, null, null, null);
            } else {
                // When the last remote participant leaves, connectedTimeStamp is reset. The next
                // CONFERENCE_STARTED then measures the wait from this point, not from the original
                // connect.
                if (mNumberParticipants <= 1) {
                    connectedTimeStamp = System.currentTimeMillis();
                }
                logEvent(LogState.PARTICIPANT_LEFT, null, null, participant.name);
            }
        }
    }

    // Handler for when a dynamic participant changes
    public void onDynamicParticipantChanged(ArrayList participants) {
        SHCLog.d(TAG, "onDynamicParticipantChanged(), participant.size: " + participants.size());
    }

    // Handler for when a participant starts/stops talking
    public void onLoudestParticipantChanged(Participant participant, boolean audioOnly) {
        SHCLog.d(TAG, "onLoudestParticipantChanged(), id: " + participant.id + ", userId: " + participant.userId +
                ", name: " + participant.name + ", audioOnly: " + audioOnly);
    }

    // Handler for when a camera is added, e.g. users connects an external camera
    public void onLocalCameraAdded(LocalCamera localCamera) {
        SHCLog.d(TAG, "onLocalCameraAdded(), id: " + localCamera.getId() + ", " + localCamera.getName() + ", position: " + localCamera.getPosition());

        // Initialize the default front camera only if one was not already set
        if (null == mDefaultFrontCamera && localCamera.getPosition() == LocalCamera.LocalCameraPosition.MIBEVO_LOCALCAMERAPOSITION_Front) {
            mDefaultFrontCamera = localCamera;

            if (null != mMibevoConnector) {
                mMibevoConnector.selectLocalCamera(localCamera);
            }
        }
    }

    // Handler for when a camera is removed, e.g. an external camera is unplugged
    public void onLocalCameraRemoved(LocalCamera localCamera) {
        SHCLog.d(TAG, "onLocalCameraRemoved(), id: " + localCamera.getId() + ", " + localCamera.getName() + ", position: " + localCamera.getPosition());

        // Forget the removed camera if it was the default front or the selected camera
        if (null != mDefaultFrontCamera && localCamera.getId().equals(mDefaultFrontCamera.getId())) {
            mDefaultFrontCamera = null;
        }

        if (null != mCurSelectedCamera && localCamera.getId().equals(mCurSelectedCamera.getId())) {
            mCurSelectedCamera = null;
        }
    }

    // Handler for when a camera is selected or deselected
    public void onLocalCameraSelected(LocalCamera localCamera) {
        // A null selection keeps the last selected camera in mCurSelectedCamera.
        if (null != localCamera) {
            mCurSelectedCamera = localCamera;
            SHCLog.d(TAG, "onLocalCameraSelected(), id: " + localCamera.getId() + ", " + localCamera.getName() + ", position: " + localCamera.getPosition());
        } else {
            SHCLog.d(TAG, "onLocalCameraSelected(), null");
        }
    }

    // Handler for when a camera state is updated
    public void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState state) {
        SHCLog.d(TAG, "onLocalCameraStateUpdated: name=" + localCamera.getName() + " state=" + state);
    }

    // Handler for when a microphone is added, e.g. headset is connected
    public void onLocalMicrophoneAdded(LocalMicrophone localMicrophone) {
        SHCLog.d(TAG, "onLocalMicrophoneAdded(), id: " + localMicrophone.getId() + ", " + localMicrophone.getName());
        if (null != mMibevoConnector) {
            // The newest microphone is always selected, so connecting a headset moves input to it.
            mMibevoConnector.selectLocalMicrophone(localMicrophone);
        }
    }

    // Handler for when a microphone is removed, e.g. headset is disconnected
    public void onLocalMicrophoneRemoved(LocalMicrophone localMicrophone) {
        SHCLog.d(TAG, "onLocalMicrophoneRemoved(), id: " + localMicrophone.getId() + ", " + localMicrophone.getName());
    }

    // Handler for when a microphone is selected or deselected
    public void onLocalMicrophoneSelected(LocalMicrophone localMicrophone) {
        if (null != localMicrophone) {
            SHCLog.d(TAG, "onLocalMicrophoneSelected(), id: " + localMicrophone.getId() + ", " + localMicrophone.getName());
        } else {
            SHCLog.d(TAG, "onLocalMicrophoneSelected(), null");
        }
    }

    // Handler for when a microphone state is updated
    public void onLocalMicrophoneStateUpdated(LocalMicrophone localMicrophone, Device.DeviceState state) {
        SHCLog.d(TAG, "onLocalMicrophoneStateUpdated(), id: " + localMicrophone.getId() + ", " + localMicrophone.getName() + ", state=" + state);
    }

    // Handler for when a speaker is added, e.g. user plugs in headset; the new speaker is selected
    public void onLocalSpeakerAdded(LocalSpeaker localSpeaker) {
        SHCLog.d(TAG, "onLocalSpeakerAdded(), id: " + localSpeaker.getId() + ", " + localSpeaker.getName() + ", volume: " + localSpeaker.getVolume());
        if (null != mMibevoConnector) {
            mMibevoConnector.selectLocalSpeaker(localSpeaker);
        }
    }

    // Handler for when a speaker is removed, e.g. user unplugs headset
    public void onLocalSpeakerRemoved(LocalSpeaker localSpeaker) {
        SHCLog.d(TAG, "onLocalSpeakerRemoved(), id: " + localSpeaker.getId() + ", " + localSpeaker.getName());
    }

    // Handler for when a speaker is selected or deselected
    public void onLocalSpeakerSelected(LocalSpeaker localSpeaker) {
        if (null != localSpeaker) {
            SHCLog.d(TAG, "onLocalSpeakerSelected(), id: " + localSpeaker.getId() + ", " + localSpeaker.getName());
        } else {
            SHCLog.d(TAG, "onLocalSpeakerSelected(), null");
        }
    }

    // Handler for when a speaker state is updated
    public void onLocalSpeakerStateUpdated(LocalSpeaker localSpeaker, Device.DeviceState state) {
        SHCLog.d(TAG, "onLocalSpeakerStateUpdated(), id: " + localSpeaker.getId() + ", " + localSpeaker.getName() + ", state=" + state);
    }

    // Handler events that are optional to handle network interface changes

    @Override
    public void onNetworkInterfaceAdded(NetworkInterface ni) {
        SHCLog.d(TAG, "onNetworkInterfaceAdded: name=" + ni.getName() + " address=" + ni.getAddress() + " type=" + ni.getType() + " family=" + ni.getFamily());
        // Posted even when not connected; handleMessage logs it only while mConnected.
        Message message = new Message();
        message.what = MessageType.NETWORK_INTERFACE_CHANGED.getValue();
        mUiHandler.sendMessage(message);
    }

    @Override
    public void onNetworkInterfaceRemoved(NetworkInterface ni) {
        SHCLog.d(TAG, "onNetworkInterfaceRemoved: name=" + ni.getName() + " address=" + ni.getAddress() + " type=" + ni.getType() + " family=" + ni.getFamily());
        Message message = new Message();
        message.what = MessageType.NETWORK_INTERFACE_CHANGED.getValue();
        mUiHandler.sendMessage(message);
    }

    @Override
    public void onNetworkInterfaceSelected(NetworkInterface ni, NetworkInterface.NetworkInterfaceTransportType type) {
        SHCLog.d(TAG, "onNetworkInterfaceSelected: name=" + ni.getName() + " address=" + ni.getAddress() + " type=" + ni.getType() + " family=" + ni.getFamily());
    }

    @Override
    public void onNetworkInterfaceStateUpdated(NetworkInterface ni, NetworkInterface.NetworkInterfaceState state) {
        SHCLog.d(TAG, "onNetworkInterfaceStateUpdated: name=" + ni.getName() + " address=" + ni.getAddress() + " type=" + ni.getType() + " family=" + ni.getFamily() + " state=" + state);
    }

    // Handler for Connector.OnLog
    public void onLog(LogRecord logRecord) {
    }

    @Override
    public void onRemoteWindowShareAdded(RemoteWindowShare share, Participant participant) {
        SHCLog.d(TAG, "onRemoteWindowShareAdded, userId: " + participant.userId + ", name: " + participant.name);
        logEvent(LogState.REMOTE_WINDOW_SHARE_ADDED, null, null, participant.name);
    }

    @Override
    public void onRemoteWindowShareRemoved(RemoteWindowShare share, Participant participant) {
        SHCLog.d(TAG, "onRemoteWindowShareRemoved, userId: " + participant.userId + ", name: " + participant.name);
        logEvent(LogState.REMOTE_WINDOW_SHARE_REMOVED, null, null, participant.name);
    }

    @Override
    public void onRemoteWindowShareStateUpdated(RemoteWindowShare share, Participant participant, Device.DeviceState state) {
        SHCLog.d(TAG, "onRemoteWindowShareStateUpdated");

    }

    // Handler for Connector's OnChatMessageReceived callbacks
    @Override
    public void onChatMessageReceived(Participant participant, ChatMessage chatMessage) {

        // We only handle chat and snapshot messages.  Whiteboard messages are ignored.
        int messageType = MessageType.CHAT_MESSAGE_RECEIVED.getValue();

        // A null body skips both filters and is delivered as a chat message.
        if (chatMessage.body != null) {
            // Filter out "whiteboard" messages, which we do not support.
            if (chatMessage.body.startsWith("whiteboard|")) {
                return;
            } else if (chatMessage.body.startsWith("snapshot|")) {
                // A "snapshot" message carries a Base64 encoded JSON payload naming the participant whose
                // screen was captured. If it is the local participant, the patient is notified; snapshots
                // of other participants are dropped.

                String snapshotUserId = decodeSnapshotMessage(chatMessage.body);

                // An empty or undecodable snapshot falls through and is delivered as an ordinary
                // chat message with its raw body.
                if (!TextUtils.isEmpty(snapshotUserId)) {
                    // mLocalUserId is set only once the local participant has joined. Before that
                    // no snapshot matches, and all are dropped.
                    if (snapshotUserId.equals(mLocalUserId)) {
                        messageType = MessageType.PATIENT_SCREEN_CAPTURED.getValue();
                    } else {
                        return;  // bail
                    }
                }
            }
        }

        // Emit the message to the UI handler
        VideoVisitViewModel.MessagePayload chatMessagePayload = new VideoVisitViewModel.MessagePayload(participant.getName(), chatMessage.body, chatMessage.timestamp, true);

        Message message = new Message();
        message.what = messageType;
        message.obj = chatMessagePayload;
        mUiHandler.sendMessage(message);
    }

    /**
     * Handler for Connector's OnModerationCommandReceived callbacks
     *
     * @param deviceType  MIBEVO_DEVICETYPE_LocalCamera or MIBEVO_DEVICETYPE_LocalMicrophone.
     * @param roomModerationType  Type of moderation.
     * @param doMute  If true, the camera or microphone is reported as turned off by the moderator.
     */
    @Override
    public void onModerationCommandReceived(Device.DeviceType deviceType, Room.RoomModerationType roomModerationType, boolean doMute) {
        SHCLog.d(TAG, "onModerationCommandReceived(), deviceType: " + deviceType + ", roomType: " + roomModerationType + ", doMute: " + doMute);

        Message message = new Message();
        // Only mute commands are acted on. doMute false, or any device other than camera or
        // microphone, posts nothing.
        if (doMute) {
            if (deviceType == Device.DeviceType.MIBEVO_DEVICETYPE_LocalCamera) {
                message.what = MessageType.MODERATOR_CMD_VIDEO_OFF.getValue();
                mUiHandler.sendMessage(message);
            }
            else if (deviceType == Device.DeviceType.MIBEVO_DEVICETYPE_LocalMicrophone) {
                message.what = MessageType.MODERATOR_CMD_MIC_OFF.getValue();
                mUiHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onTokenReceived(ArrayList<Connector.ConnectorTokenInfo> arrayList) {
        SHCLog.d(TAG, "onTokenReceived(), size: " + (arrayList != null ? arrayList.size() : 0));
        // A null or empty token list posts nothing, so closed captioning is never checked for it.
        if (arrayList != null && !arrayList.isEmpty()) {
            Message message = new Message();
            message.what = MessageType.TOKEN_RECEIVED.getValue();
            message.obj = arrayList;
            mUiHandler.sendMessage(message);
        }
    }
    /* Mibevo Connector Event Handlers End */

    private enum LogState {
        SETUP_FAILURE, CONNECTION_FAILURE, CONNECTED, PARTICIPANT_JOINED, PARTICIPANT_LEFT, CONFERENCE_STARTED,
        DISCONNECTED, DISCONNECTED_LOST_CONNECTION, DISCONNECTED_MISC_ERROR,
        NETWORK_INTERFACE_CHANGED, REMOTE_WINDOW_SHARE_ADDED, REMOTE_WINDOW_SHARE_REMOVED,
        APP_FOREGROUND, APP_BACKGROUND, USER_HANGUP,
        CHAT_OPENED, CHAT_CLOSED,
        CC_STARTED, CC_STOPPED, CC_ENABLED, CC_ERROR}

    private void logEvent(LogState state, String failureReason, String disconnectReason, String participantName) {
        HashMap<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("appVersion", SHCVersionUtil.shcAppVersion());
        deviceInfo.put("appBuild", SHCVersionUtil.shcAppBuild());
        deviceInfo.put("deviceId", ThisDevice.id());
        deviceInfo.put("platform", "Android");
        deviceInfo.put("osVersion", Build.VERSION.RELEASE);
        deviceInfo.put("deviceModel", Build.MODEL);
        deviceInfo.put("network", SHCMiscUtilities.getNetworkType(this));

        HashMap<String, Object> currentUser = new HashMap<>();
        boolean isSubject = WPUtil.inProxyContext();
        currentUser.put("isSubject", isSubject);
        // In proxy context the MRN comes from the proxy for the current WPRid, not from the
        // account itself.
        if (isSubject) {
            OrionProxy orionProxy = SHCApplication.getCurrentAccount().getOrionProxyByAccountId(WPUtil.getWPRid());
            currentUser.put("mrn", (orionProxy != null) ? orionProxy.getMRN() : "");
        } else {
            currentUser.put("mrn", SHCApplication.getCurrentAccount().getMrn());
        }

        HashMap<String, Object> apptInfo = new HashMap<>();
        if (mAppointment != null) {
            apptInfo.put("csn", mAppointment.getCSN());
            apptInfo.put("deptId", mAppointment.getProvider().getDepartment().getID());
            String deptName = mAppointment.getProvider().getDepartmentName();
            if (!TextUtils.isEmpty(deptName)) {
                apptInfo.put("deptName", deptName);
            }
            Date tempDate = mAppointment.getDate();
            if (null != tempDate) {
                apptInfo.put("apptDateTime", String.valueOf(tempDate.getTime()));
            }
        }
        apptInfo.put("isContextualVisit", mIsContextual);

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("deviceInfo", deviceInfo);
        payload.put("currentUser", currentUser);
        payload.put("apptInfo", apptInfo);
        if (mAppointment != null) {
            // Appointment fields are written both inside apptInfo and at the top level of the
            // payload.
            payload.put("csn", mAppointment.getCSN());
            payload.put("deptId", mAppointment.getProvider().getDepartment().getID());
            String deptName = mAppointment.getProvider().getDepartmentName();
            if (!TextUtils.isEmpty(deptName)) {
                payload.put("deptName", deptName);
            }
        }
        payload.put("isContextualVisit", mIsContextual);
        payload.put("appForeground", !mAppInBackground);

        HashMap<String, Object> conferenceDetails = new HashMap<>();
        conferenceDetails.put("conferenceStarted", mNumberParticipants > 1);
        payload.put("conference", conferenceDetails);

        // Exit reasons are recorded for failures, user disconnects, and other disconnect reasons.
        switch (state) {
            case SETUP_FAILURE:
                payload.put("callStatus", "Failure");
                payload.put("state", "Failure");
                payload.put("failureReason", "SetupFailure");
                conferenceDetails.put("exitReason", "Failure_SetupFailure");
                break;
            case CONNECTION_FAILURE:
                payload.put("callStatus", "Failure");
                payload.put("state", "Failure");
                payload.put("failureReason", failureReason);
                conferenceDetails.put("exitReason", "Failure_" + failureReason);
                break;
            case CC_ERROR:
                payload.put("state", "ClosedCaptionError");
                payload.put("failureReason", failureReason);
                break;
            case CONNECTED:
                payload.put("callStatus", "Connected");
                payload.put("state", "Connected");
                // toSeconds truncates: a connect that took 2,700 ms is logged as "2sec".
                payload.put("connectionTime", TimeUnit.MILLISECONDS.toSeconds(connectedTimeStamp - connectTimeStamp) + "sec");
                break;
            case PARTICIPANT_JOINED:
                payload.put("event", "ParticipantJoined");
                payload.put("state", "ParticipantJoined");
                payload.put("participantCount", mNumberParticipants);
                // An empty participantName marks the local participant.
                if (TextUtils.isEmpty(participantName)) {
                    payload.put("isLocalParticipant", true);
                } else {
                    payload.put("remoteParticipantName", participantName);
                }
                break;
            case CONFERENCE_STARTED:
                payload.put("callStatus", "ConferenceStarted");
                payload.put("state", "ConferenceStarted");
                // Measured from connectedTimeStamp, which onParticipantLeft resets when only the
                // local user remains.
                payload.put("connectionTime", TimeUnit.MILLISECONDS.toSeconds(conferenceStartedTimeStamp - connectedTimeStamp) + "sec");
                break;
            case PARTICIPANT_LEFT:
                payload.put("event", "ParticipantLeft");
                payload.put("state", "ParticipantLeft");
                payload.put("participantCount", mNumberParticipants);
                if (TextUtils.isEmpty(participantName)) {
                    payload.put("isLocalParticipant", true);
                } else {
                    payload.put("remoteParticipantName", participantName);
                }
                break;
            case DISCONNECTED:
                payload.put("callStatus", "UserDisconnected");
                payload.put("state", "UserDisconnected");
                payload.put("disconnectReason", disconnectReason);
                conferenceDetails.put("exitReason", "UserDisconnected");
                break;
            case DISCONNECTED_LOST_CONNECTION:
                payload.put("callStatus", "UnexpectedDisconnect");
                payload.put("state", "UnexpectedDisconnect");
                payload.put("disconnectReason", disconnectReason);
                conferenceDetails.put("exitReason", "Disconnect_" + disconnectReason);
                break;
            case DISCONNECTED_MISC_ERROR:
                // Contextual visits report a misc error as an unexpected disconnect and legacy
                // visits as a server kick-out, matching the dialog text chosen in handleMessage.
                if(mIsContextual){
                    payload.put("callStatus", "UnexpectedDisconnect");
                    payload.put("state", "UnexpectedDisconnect");
                } else {
                    payload.put("callStatus", "ServerKickOut");
                    payload.put("state", "ServerKickOut");
                }

                payload.put("disconnectReason", disconnectReason);
                conferenceDetails.put("exitReason", "Disconnect_" + disconnectReason);
                break;
            case NETWORK_INTERFACE_CHANGED:
                payload.put("event", "NetworkStatusChanged");
                payload.put("state", "NetworkStatusChanged");
                break;
            case REMOTE_WINDOW_SHARE_ADDED:
                payload.put("event", "RemoteWindowShareAdded");
                payload.put("state", "RemoteWindowShareAdded");
                payload.put("remoteParticipantName", participantName);
                break;
            case REMOTE_WINDOW_SHARE_REMOVED:
                payload.put("event", "RemoteWindowShareRemoved");
                payload.put("state", "RemoteWindowShareRemoved");
                payload.put("remoteParticipantName", participantName);
                break;
            case APP_FOREGROUND:
                payload.put("state", "AppForeground");
                break;
            case APP_BACKGROUND:
                payload.put("state", "AppBackground");
                break;
            case USER_HANGUP:
                payload.put("state", "UserHangup");
                break;
            case CHAT_OPENED:
                payload.put("state", "ChatOpened");
                break;
            case CHAT_CLOSED:
                payload.put("state", "ChatClosed");
                break;
            case CC_STARTED:
                payload.put("state", "ClosedCaptionStarted");
                break;
            case CC_STOPPED:
                payload.put("state", "ClosedCaptionStopped");
                break;
            case CC_ENABLED:
                payload.put("state", "ClosedCaptionEnabled");
                break;
        }
        payload.put("timestamp", String.valueOf(System.currentTimeMillis()));
        OrionApi.logEvent(OrionLogEventType.VIDEO_VISITS, payload, null);
    }

    /**
     * Nothing is saved or restored when the activity is recreated.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void packInstanceState(Bundle instanceState) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object instance) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }
}
