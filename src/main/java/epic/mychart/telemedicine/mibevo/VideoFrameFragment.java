package epic.mychart.telemedicine.mibevo;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.PortraitBitmapDrawable;
import epic.mychart.customviews.ToolbarImageButton;
import epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.ProviderImageCache;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;

import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.CAMERA_OFF;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.CAMERA_ON;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.CLOSED_CAPTION_START;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.CLOSED_CAPTION_STOP;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.HANG_UP;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.MIC_OFF;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.MIC_ON;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.OPEN_CHAT;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.OPEN_PARTICIPANTS_LIST;
import static epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType.SWITCH_CAMERA;

/**
 * This fragment shows the video frame, the main and overflow toolbars, the waiting room and
 * captions. It exchanges state with the activity only through VideoVisitViewModel.
 */
public class VideoFrameFragment extends Fragment implements Handler.Callback, VideoFrameLayout.IVideoFrameListener {
    private static final String PROVIDER_NAME = "provider_name";
    private static final String PROVIDER_LOCAL_PHOTO_URL = "provider_local_photo_url";
    private static final String TAG = "VideoFrameFragment";

    /**
     * This is the only message code the handler uses. It hides both toolbars.
     */
    private static final int HIDE_TOOLBAR_MSG = 1;
    private static final long HIDE_TOOLBAR_MS_DELAY = 5000;
    private static final float SHADER_ALPHA_VALUE = 0.95f;

    private boolean mIsMicrophoneOn = true;
    private boolean mIsCameraOn = true;
    private boolean mClosedCaptionOn = false;

    private boolean mHangupStarted = false;
    private boolean mIsChatEnabled;
    private int mOrientationState = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

    private ClosedCaptionView mClosedCaptionView;
    private ViewGroup mWaitingRoomBackground;
    private ViewGroup mWaitingRoomContainer;
    private TextView mWaitingRoomMessage;
    private VideoFrameLayout mVideoFrame;
    private ImageButton mHangupButton;
    private ImageButton mOpenParticipantsViewButton;
    private ImageButton mOpenChatViewButton;
    private ImageButton mOverflowButton;
    private SHCMessageDialog mHangupDialog;

    private ToolbarImageButton mMicrophoneButton;
    private ToolbarImageButton mCameraSwitchButton;
    private ToolbarImageButton mCameraButton;
    private ToolbarImageButton mClosedCaptionButton;

    private TextView mCameraButtonText;
    private TextView mClosedCaptionText;
    private TextView mParticipantsCountView;
    private TextView mUnreadMessagesCountView;

    private LinearLayout mToolbar;
    private LinearLayout mOverflowToolbar;

    //View Model which communicates with the Activity and the Fragments
    private VideoVisitViewModel mViewModel;

    private Animation mToolbarFadeOut;
    private Animation mToolbarFadeIn;
    private Animation mWaitingIndicatorAnimation;

    private Toast mToast;
    private String mProviderName;
    private String mProviderLocalPhotoUrl;
    private Handler mUiHandler;

    /**
     * The names go into the arguments bundle so they survive fragment recreation. Either value may
     * be null.
     */
    public static VideoFrameFragment newInstance(String providerName, String providerLocalPhotoUrl) {
        VideoFrameFragment videoFrameFragment = new VideoFrameFragment();
        Bundle b = new Bundle();
        b.putString(PROVIDER_NAME, providerName);
        b.putString(PROVIDER_LOCAL_PHOTO_URL, providerLocalPhotoUrl);
        videoFrameFragment.setArguments(b);
        return videoFrameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate reads the arguments set by newInstance, so getArguments() is only non-null when
        // the fragment was built through newInstance.
        mProviderName = getArguments().getString(PROVIDER_NAME);
        mProviderLocalPhotoUrl =getArguments().getString(PROVIDER_LOCAL_PHOTO_URL);
        // The chat flag is read once per fragment creation and is not re-read afterwards.
        mIsChatEnabled = SHCVersionUtil.getInstance().getMobileConfig().isMibevoChatEnabled();

        // The handler runs on the main looper with this fragment as its callback, so handleMessage
        // runs on the UI thread, where the toolbars can be touched directly.
        mUiHandler = new Handler(Looper.getMainLooper(), this);

        //Obtain the VideoVisitViewModel from the Activity
        mViewModel = new ViewModelProvider(requireActivity()).get(VideoVisitViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_video_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupBasicLayout(view);
        registerBackButtonClick();

        //Observable to receive status updates from the Activity
        mViewModel.getVideoFrameFragmentLiveData().observe(getViewLifecycleOwner(), new Observer<VideoVisitViewModel.ViewModelMessageType>() {
            @Override
            public void onChanged(VideoVisitViewModel.ViewModelMessageType messageType) {

                if (messageType != null) {
                    //Handle the messages from the Activity
                    handleMessagesFromActivity(messageType);
                }
            }
        });

        //Observable to receive updates when Closed Caption messages arrive
        mViewModel.getClosedCaptionLiveData().observe(getViewLifecycleOwner(), new Observer<MibevoStompUtil.StompFrameCC>() {
            @Override
            public void onChanged(MibevoStompUtil.StompFrameCC stompFrameCC) {

                // Null frames and frames with empty text are ignored, so the caption view only
                // receives real text.
                if (stompFrameCC != null && !stompFrameCC.isEmptyText()) {
                    mClosedCaptionView.updateClosedCaptionMessage(stompFrameCC, mViewModel.getParticipants());
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This reapplies the stored orientation. It is NOSENSOR while the waiting room is up and
        // UNSPECIFIED after a participant joins.
        if (!hidden) {
            //This Fragment is active, so reapply the stored orientation
            requireActivity().setRequestedOrientation(mOrientationState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        RelativeLayout.LayoutParams lp = null;
        int margin;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Landscape: Display Toolbar in vertical mode on the Right
            mToolbar.setOrientation(LinearLayout.VERTICAL);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // Passing 0 to addRule clears that rule. MATCH_PARENT is -1, the same value as
            // RelativeLayout.TRUE, so passing it sets the rule.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.MATCH_PARENT);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //Portrait: Display Toolbar in horizontal mode on the Bottom
            mToolbar.setOrientation(LinearLayout.HORIZONTAL);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            //Add bottom margin to the Portrait Layout
            margin = getResources().getDimensionPixelSize(R.dimen.toolbar_bottom_margin);
            lp.bottomMargin = margin;
        }
        mToolbar.setLayoutParams(lp);
        hideOverflowToolbar();

        //Each button inside Overflow Toolbar gets its width
        margin = (int)getResources().getDimension(R.dimen.overflow_buttons_width);
        LinearLayout.LayoutParams params;
        //Set the width for each item
        for (int i = 0; i < mOverflowToolbar.getChildCount(); i++) {
            // Fresh params replace whatever layout params the layout file gave each child, keeping
            // only this width and WRAP_CONTENT height.
            params = new LinearLayout.LayoutParams(margin, LinearLayout.LayoutParams.WRAP_CONTENT);
            mOverflowToolbar.getChildAt(i).setLayoutParams(params);
        }

        //Update Closed Caption to reflect the Screen Orientation changes
        mClosedCaptionView.onOrientationChanged(newConfig.orientation);


        //Recreate the Hang up Dialog for the new configuration
        if (mHangupDialog != null) {

            if (mHangupDialog.isShowing()) {
                //Dismiss the Dialog and build it again
                mHangupDialog.dismiss();
                mHangupDialog = null;
                //Since the Dialog was displayed, show it again
                displayHangupDialog();
            } else  {
                mHangupDialog = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed here so its window does not outlive the fragment.
        if (mHangupDialog != null && mHangupDialog.isShowing()) {
            mHangupDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onVideoFrameClicked() {

        // A tap while the overflow row is visible hides it right away. Any other tap shows the
        // main toolbar. If the main toolbar is already visible, the tap only restarts the hide
        // timer.
        if (mOverflowToolbar.getVisibility() == View.VISIBLE) {
            //Remove the pending message queue
            mUiHandler.removeMessages(HIDE_TOOLBAR_MSG);
            //Hide the Toolbar now
            hideOverflowToolbar();
        } else {
            //Show the toolbar
            showToolbar();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // The handler may still deliver a delayed hide message after the fragment starts being
        // removed. Returning true consumes it without touching views that may already be gone.
        if(isRemoving()){
            //If the Fragment is about to removed (or has been removed), then return true so we don't process this msg
            return true;
        }

        //Message from Handler that it's time to hide the Toolbar
        hideToolbar();
        hideOverflowToolbar();
        return true;
    }

    private void handleMessagesFromActivity(VideoVisitViewModel.ViewModelMessageType messageType) {

        SHCLog.d(TAG, "handleMessagesFromActivity(), type: " + messageType);

        switch (messageType) {

            // The overflow row is opened so the unread chat badge shows, but only when chat is
            // enabled in the mobile config.
            case CHAT_MSG_RECEIVED:
                if (mIsChatEnabled) {
                    showOverflowToolbar();
                }
                break;

            // Incoming requests go through the same setters as the buttons. That means the state
            // is echoed back to the activity through setActivityData and a toast is shown.
            case CAMERA_OFF:
                //Request to turn off the Camera
                mIsCameraOn = false;
                setCameraOn(false);
                break;

            case MIC_OFF:
                //Request to turn off the Microphone
                mIsMicrophoneOn = false;
                setMicrophoneOn(false);
                break;

            // While the waiting room is displayed, the orientation is locked and the indicator
            // animation restarts.
            case SHOW_WAITING_ROOM:

                //Participants count may have changed
                updateParticipantsCount();

                //Lock the orientation again while the Waiting Room is displayed
                mOrientationState = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                requireActivity().setRequestedOrientation(mOrientationState);
                //Display the Waiting Room, mandatory Animation
                showWaitingRoom(true);
                break;

            // A participant joining ends the waiting state. The toolbar appears with its 5 s hide
            // timer, and rotation is unlocked.
            case PARTICIPANT_JOINED:
                //Hide the Waiting Room
                hideWaitingRoom();
                showToolbar();

                //Update participant's count
                updateParticipantsCount();

                //Unblock the Orientation so user can Rotate the Screen
                mOrientationState = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                requireActivity().setRequestedOrientation(mOrientationState);
                break;

            case PATIENT_SCREEN_CAP:
                showScreenCapturedToast(mViewModel.getPatientScreenCapturedByName());
                break;

            // The closed caption entry in the overflow row is made visible only once this message
            // arrives.
            case CLOSED_CAPTION_READY:
                //The CC Layout inside the Overflow Toolbar can be displayed at this moment
                ((ViewGroup)mOverflowToolbar.findViewById(R.id.closed_caption_layout)).setVisibility(View.VISIBLE);
                break;

            // The button was disabled when it was tapped, so it must be re-enabled here.
            // setClosedCaptionOn(false) also clears the captions, hides their view and shows the
            // captions-off toast.
            case CLOSED_CAPTION_FAILURE:
                //Received a failure when trying to start the CC service.. Rollback button to the initial state
                mClosedCaptionOn = false;
                setClosedCaptionOn(false);
                mClosedCaptionButton.setEnabled(true);
                break;

            case CLOSED_CAPTION_STARTED:
            case CLOSED_CAPTION_STOPPED:
                //Received the Confirmation about CC Start/Stop, so re-enable the button
                mClosedCaptionButton.setEnabled(true);
                break;

            // After video connects, the waiting room background becomes 95% opaque, letting a
            // little of the video show through.
            case VIDEO_CONNECTED:

                //Make the Waiting Room background shader slightly transparent
                mWaitingRoomBackground.setAlpha(SHADER_ALPHA_VALUE);
                break;

            case PARTICIPANT_LEFT:
                //One of the participants left, so participants count changed
                updateParticipantsCount();
                break;

            case PROVIDER_LATE:
                //Provider is a few minutes late. Change the message from Waiting Room
                mWaitingRoomMessage.setText(getResources().getString(R.string.video_visit_waiting_for_late));
                break;

            case PROVIDER_VERY_LATE:
                //Provider is very late (several minutes late)
                mWaitingRoomMessage.setText(getResources().getString(R.string.video_visit_waiting_for_very_late, mProviderName));
                break;

            default:
                break;
        }
    }

    /**
     * The callback is tied to the view lifecycle, so it is removed when the view is destroyed. It
     * is created enabled, so Back always opens the hang-up dialog instead of the default back
     * behavior.
     */
    private void registerBackButtonClick() {
        //Register the Back button click
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        //This is the behavior for the Back button
                        displayHangupDialog();
                    }
                });
    }

    /**
     * The views are cached before setupToolbar runs, because it uses the toolbar buttons. The
     * waiting animation is loaded before showWaitingRoom(true) starts it.
     */
    private void setupBasicLayout(@NonNull View view) {

        //This message is the Title of the Waiting Room View
        mWaitingRoomMessage = view.findViewById(R.id.video_subtitle);
        //Use the provider name to customize the message
        mWaitingRoomMessage.setText(getResources().getString(R.string.video_visit_waiting_for, mProviderName));

        //Cache views
        mWaitingRoomBackground = view.findViewById(R.id.waiting_room_background);
        mWaitingRoomContainer = view.findViewById(R.id.waiting_room_container);
        mVideoFrame = view.findViewById(R.id.video_frame);
        mToolbar = view.findViewById(R.id.video_toolbar);

        //Video Header Camera Icon
        ImageView cameraIcon = view.findViewById(R.id.camera_icon);
        //Colorify this Icon with the white color
        SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcWhite),
                cameraIcon.getDrawable());

        mHangupButton = mToolbar.findViewById(R.id.video_hangup_button);
        mOverflowButton = mToolbar.findViewById(R.id.overflow_button);

        mCameraSwitchButton = mToolbar.findViewById(R.id.camera_switch_button);
        mMicrophoneButton = mToolbar.findViewById(R.id.microphone_button);

        //Setup the Drawables & content descriptions for this button
        mMicrophoneButton.setDrawableOff(R.drawable.muted_icn);
        mMicrophoneButton.setContentDescriptionOn(getString(R.string.video_visit_microphone_on_description));
        mMicrophoneButton.setContentDescriptionOff(getString(R.string.video_visit_microphone_off_description));

        //Overflow Toolbar
        mOverflowToolbar = view.findViewById(R.id.video_overflow_toolbar);
        mCameraButton = mOverflowToolbar.findViewById(R.id.camera_button);
        mCameraButton.setDrawableOff(R.drawable.video_off_icn);

        mCameraButtonText = mOverflowToolbar.findViewById(R.id.camera_button_text);

        mClosedCaptionButton = mOverflowToolbar.findViewById(R.id.closed_caption_button);
        mClosedCaptionButton.setDrawableOn(R.drawable.closed_caption_on_icn);

        //Important: Call this statement AFTER the setDrawableOn()
        mClosedCaptionButton.setOn(false);
        mClosedCaptionText = mOverflowToolbar.findViewById(R.id.closed_caption_text);

        //Cache the Closed Caption view
        mClosedCaptionView = view.findViewById(R.id.caption_layout);

        //Participants button
        mOpenParticipantsViewButton = mOverflowToolbar.findViewById(R.id.open_participants_view_button);
        mParticipantsCountView = mOverflowToolbar.findViewById(R.id.participants_count);

        //Chat button
        mOpenChatViewButton = mOverflowToolbar.findViewById(R.id.open_chat_view_button);
        mUnreadMessagesCountView = mOverflowToolbar.findViewById(R.id.unread_chat_count);

        // The chat entry is shown only when chat is enabled. Otherwise it keeps its visibility
        // from the layout.
        if (mIsChatEnabled) {
            ((ViewGroup)mOverflowToolbar.findViewById(R.id.open_chat_layout)).setVisibility(View.VISIBLE);
        }

        setupDoctorIcon(view);

        //Load Toolbar animations
        setupToolbar();

        //Register for Frame/Surface tap event
        mVideoFrame.Register(this);

        //Set the waiting room animation
        mWaitingIndicatorAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scaleup_fade);
        // Every new view starts in the waiting room with its animation running.
        showWaitingRoom(true);

        //Register for user taps on the Waiting Room so Toolbar becomes visible
        mWaitingRoomBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVideoFrameClicked();
            }
        });
    }

    private void showWaitingRoom(boolean startAnimation) {
        //Show the Provider icon animation
        mWaitingRoomBackground.setVisibility(View.VISIBLE);
        mWaitingRoomContainer.setVisibility(View.VISIBLE);

        if (startAnimation) {
            getView().findViewById(R.id.circle_view).startAnimation(mWaitingIndicatorAnimation);
        }
    }

    private void hideWaitingRoom() {
        // Cancel and reset put the shared animation back at its start, so showWaitingRoom(true)
        // can replay it later.
        getView().findViewById(R.id.circle_view).clearAnimation();
        mWaitingIndicatorAnimation.cancel();
        mWaitingIndicatorAnimation.reset();
        // INVISIBLE rather than GONE keeps the waiting room's layout space. showWaitingRoom only
        // has to flip visibility back.
        mWaitingRoomContainer.setVisibility(View.INVISIBLE);

        mWaitingRoomBackground.setVisibility(View.INVISIBLE);

    }

    /**
     * The icon side is a third of the shorter screen side. For example, on a 1080 x 2340 screen
     * the icon is 1080 / 3 = 360 px square.
     */
    private void setupDoctorIcon(@NonNull View view) {
        //Doctor's icon size: a third of the shortest screen side
        Point point = new Point();
        WPAndroidAPI.getSize(requireActivity().getWindowManager().getDefaultDisplay(), point);
        int min  = Math.min(point.x, point.y);
        int iconSize = min / 3;

        //Doctor Icon
        final ImageView doctor = view.findViewById(R.id.provider_icon);
        final int backgroundColor = ContextCompat.getColor(getContext(), R.color.wp_Video_Doctor_Background);
        final int doctorColor = ContextCompat.getColor(getContext(), R.color.wp_Video_Doctor);

        //Default drawable
        final PortraitBitmapDrawable doctorDrawable = new PortraitBitmapDrawable(backgroundColor, doctorColor);

        //Set the Image Drawable with the Portrait View
        ViewGroup.LayoutParams params = doctor.getLayoutParams();
        params.height = iconSize;
        params.width = iconSize;

        doctor.setLayoutParams(params);

        //Check if an Image was stored in the ProviderImageCache Cache
        Bitmap bitmap = null;
        final String localPhotoFullPath;

        // A null path is turned into an empty string so the check below only has to handle one
        // empty case.
        if (!WPString.isNullOrEmpty(mProviderLocalPhotoUrl)){
            localPhotoFullPath = mProviderLocalPhotoUrl;
        } else {
            localPhotoFullPath = "";
        }
        // The cache is keyed by provider name, and a cache hit takes precedence over the local
        // photo path.
        bitmap = ProviderImageCache.getInstance().getImage(mProviderName);

        if (bitmap != null) {
            //Found in cache
            doctorDrawable.setBitmap(bitmap);
            doctor.invalidateDrawable(doctorDrawable);
            doctor.setImageDrawable(doctorDrawable);

        } else if (!WPString.isNullOrEmpty(localPhotoFullPath)) {
            //Not found in cache. Retrieve the Photo from the Filesystem and set it when available
            Storage.getBitmapFromTemporaryStorage(getContext(),
                    localPhotoFullPath,
                    new Storage.OnImageRetrievedListener() {
                        @Override
                        public void onImageRetrieved(Bitmap bitmap) {
                            doctorDrawable.setBitmap(bitmap);
                            doctor.invalidateDrawable(doctorDrawable);
                            doctor.setImageDrawable(doctorDrawable);
                        }
                    });
        }
    }

    private void setupToolbar()
    {
        mToolbarFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.myc_disappear);
        mToolbarFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.myc_appear);

        // The same fade-out animation serves both toolbars. Whichever one it ran on, both end up
        // GONE when it finishes.
        mToolbarFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                mToolbar.setVisibility(View.GONE);
                mOverflowToolbar.setVisibility(View.GONE);
            }
            @Override public void onAnimationRepeat(Animation animation) { }
        });

        // During the fade-in the toolbar is only INVISIBLE, which gives the animation a laid-out
        // view to run on. It becomes VISIBLE only when the fade-in ends, so showToolbar and
        // hideToolbar treat it as hidden until then.
        mToolbarFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                mToolbar.setVisibility(View.INVISIBLE);
            }
            @Override public void onAnimationEnd(Animation animation) {
                mToolbar.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) { }
        });

        // Remove Camera specific functions if we do not have a camera.
        if (!WPDeviceUtil.hasCamera(getContext())) {
            mCameraButton.setVisibility(View.GONE);
            mCameraButtonText.setVisibility(View.GONE);
            mCameraSwitchButton.setVisibility(View.GONE);
            // This also hides the toolbar child placed right after the camera switch button. It
            // depends on the layout order and requires such a child to exist.
            mToolbar.getChildAt(mToolbar.indexOfChild(mCameraSwitchButton) + 1).setVisibility(View.GONE);
        }

        setupListeners();
    }

    private void setupListeners()
    {
        mCameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Reset the timer so the Toolbar is visible a few seconds more
                resetToolbarHideTime();
                //Send message to Activity to Switch the Camera
                mViewModel.setActivityData(SWITCH_CAMERA);
            }
        });

        mMicrophoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolbarHideTime();
                mIsMicrophoneOn = !mIsMicrophoneOn;
                setMicrophoneOn(mIsMicrophoneOn);
            }
        });

        mHangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolbarHideTime();
                //Display ACCEPT/CANCEL to the user
                displayHangupDialog();
            }
        });

        // showOverflowToolbar restarts the hide timer itself, so this listener does not call
        // resetToolbarHideTime.
        mOverflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Show the second row
                showOverflowToolbar();
            }
        });

        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolbarHideTime();
                mIsCameraOn = !mIsCameraOn;
                setCameraOn(mIsCameraOn);
            }
        });

        mClosedCaptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolbarHideTime();
                // The button stays disabled until CLOSED_CAPTION_STARTED, CLOSED_CAPTION_STOPPED
                // or CLOSED_CAPTION_FAILURE arrives. This stops a second toggle from being sent
                // while the first is pending.
                mClosedCaptionButton.setEnabled(false);
                // The state is flipped before any confirmation arrives. CLOSED_CAPTION_FAILURE
                // rolls it back to off.
                mClosedCaptionOn = !mClosedCaptionOn;

                //Send the Message to Start/Stop the Closed Caption
                mViewModel.setActivityData(mClosedCaptionOn ? CLOSED_CAPTION_START : CLOSED_CAPTION_STOP);

                //Set the new Closed Caption state. The button stays disabled until the confirmation arrives
                setClosedCaptionOn(mClosedCaptionOn);
            }
        });

        //Open Participants UI
        mOpenParticipantsViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open the Participants UI
                mViewModel.setActivityData(OPEN_PARTICIPANTS_LIST);
            }
        });

        //Open Chat UI
        mOpenChatViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge is hidden locally on open. The next time the overflow row appears, it
                // is shown again from the view model's message count.
                mUnreadMessagesCountView.setVisibility(View.INVISIBLE);
                //Open the Chat View
                mViewModel.setActivityData(OPEN_CHAT);
            }
        });
    }

    /**
     * This serves both the button and the activity's MIC_OFF request. It always notifies the
     * activity and always shows a toast.
     */
    private void setMicrophoneOn(boolean isOn) {
        mMicrophoneButton.setOn(isOn);
        //Notify the Activity about this change
        mViewModel.setActivityData(isOn ? MIC_ON : MIC_OFF);
        //Send a Toast
        showToast(getString(isOn ? R.string.video_visit_microphone_on : R.string.video_visit_microphone_off));
    }

    private void setCameraOn(boolean isOn) {
        mCameraButton.setOn(isOn);
        // The label names the action the button will take next. While the camera is on it reads
        // "stop video".
        int textId = isOn ? R.string.video_visit_stop_video : R.string.video_visit_start_video;
        mCameraButtonText.setText(getString(textId));

        //Notify the Activity about this change
        mViewModel.setActivityData(isOn? CAMERA_ON : CAMERA_OFF);
        //Send a Toast
        showToast(getString(isOn ? R.string.video_visit_camera_on : R.string.video_visit_camera_off));
    }

    private void setClosedCaptionOn(boolean isOn) {
        //This statement depends on the Closed Caption State
        if (isOn) {
            mClosedCaptionView.setVisibility(View.VISIBLE);
        } else {
            mClosedCaptionView.clearAll();
            mClosedCaptionView.setVisibility(View.GONE);
        }

        mClosedCaptionButton.setOn(isOn);
        // As with the camera, the label names the next action: "captions off" while captions are
        // on.
        int textId = isOn ? R.string.video_visit_captions_off : R.string.video_visit_captions_on;
        mClosedCaptionText.setText(getString(textId));
        //Display a Toast
        showToast(getString(isOn ? R.string.video_visit_cc_on : R.string.video_visit_cc_off));
    }

    private void showScreenCapturedToast(String name) {
        String toastText = getString(R.string.video_visit_snapshot_message, name);
        showToast(toastText);
    }

    private void displayHangupDialog() {

        // The dialog is built lazily and then reused. It is set back to null only on a
        // configuration change.
        if (mHangupDialog == null) {
            //Create this dialog just once
            mHangupDialog = new SHCMessageDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.video_visit_hang_up_title))
                    .setMessage(getResources().getString(R.string.video_visit_hang_up_message_body))
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .create();

            MessageDlgButtonDescriptor descriptor = new MessageDlgButtonDescriptor();

            descriptor.title = getResources().getString(R.string.video_visit_hang_up_confirm);
            descriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            descriptor.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Cancel the Hide Toolbar message in case it's pending
                    mUiHandler.removeMessages(HIDE_TOOLBAR_MSG);

                    // The flag is set before HANG_UP is sent and is never cleared in this class.
                    // Once set, displayHangupDialog no longer shows the dialog, even from the Back
                    // button.
                    mHangupStarted = true;
                    //Display the Waiting Room without the Animation
                    showWaitingRoom(false);

                    //Send the Hang Up message to the Activity
                    mViewModel.setActivityData(HANG_UP);
                }
            };

            //Cancel Option
            MessageDlgButtonDescriptor cancelDescriptor = new MessageDlgButtonDescriptor();
            cancelDescriptor.title = getResources().getString(R.string.video_visit_hang_up_cancel);
            cancelDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
            cancelDescriptor.listener = new View.OnClickListener() {
                @Override public void onClick(View view) { }
            };

            List<MessageDlgButtonDescriptor> buttonDescriptorList = new ArrayList<MessageDlgButtonDescriptor>();
            //Confirm button
            buttonDescriptorList.add(descriptor);
            //Cancel button
            buttonDescriptorList.add(cancelDescriptor);

            PopupButtonListAdapter buttonAdapter = new PopupButtonListAdapter(getContext(), mHangupDialog, buttonDescriptorList);
            mHangupDialog.getButtonListView().setAdapter(buttonAdapter);
        }

        // After a hang-up has started, both the Back button and the hang-up button only reach this
        // check and show nothing.
        if (!mHangupStarted) {
            //Show the Dialog
            mHangupDialog.showWindow(requireActivity().getWindow().getDecorView());
        }

    }

    private void showToolbar()
    {
        resetToolbarHideTime();

        //Fade in the Toolbar only when neither toolbar is visible
        if (mToolbar.getVisibility() != View.VISIBLE && mOverflowToolbar.getVisibility() != View.VISIBLE)
        {
            mToolbar.clearAnimation();
            mToolbar.startAnimation(mToolbarFadeIn);
        }
    }

    private void hideToolbar()
    {
        if ( mToolbar.getVisibility() == View.VISIBLE)
        {
            mToolbar.clearAnimation();
            mToolbar.startAnimation(mToolbarFadeOut);
        }
    }

    /**
     * The switch to the overflow row is immediate, with no animation. The counts are refreshed
     * here because they are only updated while this row is visible.
     */
    private void showOverflowToolbar() {
        resetToolbarHideTime();

        //Hide Toolbar/Show Overflow Toolbar
        mToolbar.clearAnimation();
        mToolbar.setVisibility(View.GONE);

        mOverflowToolbar.setVisibility(View.VISIBLE);

        //Update Participants Count
        updateParticipantsCount();
        updateUnreadMessagesCount();
    }

    private void hideOverflowToolbar() {

        if ( mOverflowToolbar.getVisibility() == View.VISIBLE)
        {
            mOverflowToolbar.clearAnimation();
            mOverflowToolbar.startAnimation(mToolbarFadeOut);
        }
    }

    private void updateParticipantsCount()
    {
        // Counts are only written while the overflow row is visible. showOverflowToolbar refreshes
        // them each time the row appears.
        if (mOverflowToolbar.getVisibility() == View.VISIBLE) {

            int participants = mViewModel.getParticipants().size();
            mParticipantsCountView.setText(String.valueOf(participants));
            // A count of zero leaves the badge INVISIBLE, so the space it takes stays reserved.
            mParticipantsCountView.setVisibility(participants > 0 ? View.VISIBLE: View.INVISIBLE);
        }
    }

    private void updateUnreadMessagesCount() {
        if (mOverflowToolbar.getVisibility() == View.VISIBLE) {

            int messages = mViewModel.getMessageCount();
            if (messages > 0) {
                mUnreadMessagesCountView.setText(String.valueOf(messages));
                mUnreadMessagesCountView.setVisibility(View.VISIBLE);
            } else {
                mUnreadMessagesCountView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clearing any pending hide message first keeps at most one queued. Each interaction therefore
     * restarts the full 5000 ms countdown instead of stacking several hides.
     */
    private void resetToolbarHideTime() {
        //Remove all the messages before adding another one
        mUiHandler.removeMessages(HIDE_TOOLBAR_MSG);
        Message m = new Message();
        m.what = HIDE_TOOLBAR_MSG;
        mUiHandler.sendMessageDelayed(m, HIDE_TOOLBAR_MS_DELAY);
    }

    private void showToast(String displayText) {
        // Any earlier toast is cancelled, so rapid toggles replace the message instead of queueing
        // several.
        if (mToast != null) {
            mToast.cancel();
        }

        View v = getLayoutInflater().inflate(R.layout.shc_custom_toast_view, (ViewGroup) requireActivity().findViewById(R.id.root_container));
        TextView textView = (TextView)v.findViewById(R.id.message_text);
        textView.setText(displayText);

        mToast = new Toast(getContext());
        // The offset is 200 raw pixels above the bottom edge, not density-independent pixels.
        mToast.setGravity(Gravity.BOTTOM, 0, 200);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(v);
        mToast.show();
    }
}
