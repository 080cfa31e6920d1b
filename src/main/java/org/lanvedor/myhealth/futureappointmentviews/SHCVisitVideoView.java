/*
 * Renders the video-visit entry of an upcoming appointment card, or hides it when the appointment
 * is not a video visit. At construction the view records whether a front camera (with app video
 * support) and a microphone are present. setupLayout picks either a gray error state naming the
 * missing hardware or a "begin video" state, and installs the matching click handler. Clicks go to
 * the VideoViewButtonClickedListener from setListener, which is read only at click time: error
 * clicks carry the error type, begin clicks carry the stored e-check-in status string.
 * updateECheckinStatusAndBeginVisitButton later refreshes that string and, once check-in is
 * completed on a capable device, fills the button teal.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.utilities.WPDeviceUtil;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.model.SHCVideoErrorType;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

public class SHCVisitVideoView extends LinearLayout {

    /**
     * True only when the device has a front-facing camera and the app also reports video support;
     * set once in init.
     */
    private boolean isFrontCameraAvailable;
    private boolean isMicrophoneAvailable;
    /**
     * Status string handed to the listener on begin-video clicks; first taken from the Orion
     * status in setupLayout, then overwritten by updateECheckinStatusAndBeginVisitButton.
     */
    String mCurrentEcheckinStatus;

    RelativeLayout mContentContainer;

    TextView mTextView;

    ImageView mImageView;

    LinearLayout mLayoutContainer;

    VideoViewButtonClickedListener mListener;

    public SHCVisitVideoView(Context context) {
        super(context);
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById lookups below search inside it.
        LayoutInflater.from(context).inflate(R.layout.shc_visit_video_view, this);
        mContentContainer = (RelativeLayout)findViewById(R.id.video_layout);
        mLayoutContainer = findViewById(R.id.video_container_layout);
        mTextView = (TextView)findViewById(R.id.video_text);
        mImageView = (ImageView)findViewById(R.id.camera_image);
        init();
    }

    public SHCVisitVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shc_visit_video_view, this);
        mContentContainer = (RelativeLayout)findViewById(R.id.video_layout);
        mLayoutContainer = findViewById(R.id.video_container_layout);
        mTextView = (TextView)findViewById(R.id.video_text);
        mImageView = (ImageView)findViewById(R.id.camera_image);
        init();
    }


    public SHCVisitVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.shc_visit_video_view, this);
        mContentContainer = (RelativeLayout)findViewById(R.id.video_layout);
        mLayoutContainer = findViewById(R.id.video_container_layout);
        mTextView = (TextView)findViewById(R.id.video_text);
        mImageView = (ImageView)findViewById(R.id.camera_image);
        init();
    }

    /**
     * Hardware is checked once per instance, so later capability changes are not seen by
     * setupLayout or updateECheckinStatusAndBeginVisitButton.
     */
    private void init() {
        isFrontCameraAvailable = WPDeviceUtil.hasFrontFacingCamera(getContext()) && WPApplication.isVideoSupported();
        isMicrophoneAvailable = WPDeviceUtil.hasMicrophone(getContext());
    }

    public void setupLayout(Appointment appointment, boolean isAppointmentOpen, final OrionECheckinStatus orionEcheckinStatus) {
        // Non-video appointments hide the whole container and return early, so no status is stored
        // and no click handler is installed by this call.
        if(!SHCMiscUtilities.isVideoAppointment(appointment.getPatientInstruction(), appointment.isTelemedicine())) {
            mContentContainer.setClickable(false);
            mContentContainer.setFocusable(false);
            mLayoutContainer.setVisibility(View.GONE);
            return;
        }

        // orionEcheckinStatus is dereferenced only on the video path, after the early return.
        mCurrentEcheckinStatus = orionEcheckinStatus.getEcheckinStatus();

        Typeface semibold = SHCCustomFont.fromString("sanspro_semibold", getContext());
        mTextView.setTypeface(semibold);
        final SHCVideoErrorType error;

        // The combined case is tested first so it wins over the single-device messages; for
        // example, with no camera but a working microphone, the second branch shows "No Camera"
        // with error code 0.
        if(!isFrontCameraAvailable && !isMicrophoneAvailable) {
            error = new SHCVideoErrorType(2);
            setupViewIfError("No Camera or Microphone", error);
        } else if(!isFrontCameraAvailable) {
            error = new SHCVideoErrorType(0);
            setupViewIfError("No Camera", error);
        } else if(!isMicrophoneAvailable) {
            error = new SHCVideoErrorType(1);
            setupViewIfError("No Microphone", error);
        } else {
            setupViewIfSuccess(appointment, isAppointmentOpen);
        }


        // Reached after both error and success setup, so the error state stays tappable and its
        // taps reach onVideoErrorClick.
        mContentContainer.setClickable(true);
        mContentContainer.setFocusable(true);
        mLayoutContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Paints the gray error look (text, border layer and camera icon) and binds taps to the given
     * error type.
     */
    private void setupViewIfError(String errorMessage, final SHCVideoErrorType error) {
        mTextView.setText(errorMessage);
        mContentContainer.setBackgroundColor(getResources().getColor(R.color.Transparent));
        mTextView.setTextColor(getResources().getColor(R.color.shcPrimaryGray));
        LayerDrawable layerDrawable = (LayerDrawable)getContext().getResources().getDrawable(R.drawable.shc_border_foursides_no_rounding);
        // Casts the layer with id shape_border to GradientDrawable; a different layer type in that
        // drawable resource would throw ClassCastException here.
        GradientDrawable borderDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.shape_border);
        borderDrawable.setColor(getContext().getResources().getColor(R.color.shcPrimaryGray));
        mContentContainer.setBackground(layerDrawable);
        SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcPrimaryGray), mImageView.getDrawable());
        // The error is captured as a final value, while mListener is read at tap time, so
        // setListener may be called after setupLayout.
        mContentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onVideoErrorClick(mContentContainer, error);
                }
            }
        });
    }

    private void setupViewIfSuccess(Appointment appointment, boolean isAppointmentOpen) {
        mTextView.setText(R.string.futureappointment_beginvideo);
        // An open appointment gets a teal outlined button; otherwise only the icon is tinted white
        // and the text and background keep the layout's values.
        if(isAppointmentOpen) {
            mContentContainer.setBackgroundColor(getResources().getColor(R.color.Transparent));
            mTextView.setTextColor(getResources().getColor(R.color.shcTeal));
            LayerDrawable layerDrawable = (LayerDrawable)getContext().getResources().getDrawable(R.drawable.shc_border_foursides_no_rounding);
            GradientDrawable borderDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.shape_border);
            // mutate gives this drawable its own state, so recoloring it does not change other
            // drawables loaded from the same resource.
            borderDrawable.mutate();
            borderDrawable.setColor(getContext().getResources().getColor(R.color.shcTeal));
            mContentContainer.setBackground(layerDrawable);
        } else {
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcWhite), mImageView.getDrawable());
        }
        mContentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // The status is read at tap time, so an update from
                    // updateECheckinStatusAndBeginVisitButton after setup is what the listener
                    // receives.
                    mListener.onStartVideoVisitClick(v,mCurrentEcheckinStatus);
                }
            }
        });
    }

    /**
     * Completed stores the completed status string and, only when both camera and microphone are
     * present, replaces the background with solid teal and whitens the text and icon. InProgress
     * only stores its string. Any other status leaves the stored string unchanged.
     */
    public void updateECheckinStatusAndBeginVisitButton(Appointment apppointment){
        if(apppointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed){
            mCurrentEcheckinStatus = OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus();
            if(isFrontCameraAvailable && isMicrophoneAvailable) {
                mContentContainer.setBackgroundColor(getContext().getResources().getColor(R.color.shcTeal));
                mTextView.setTextColor(getResources().getColor(R.color.shcWhite));
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcWhite), mImageView.getDrawable());
            }
        } else if(apppointment.getECheckInStatus() == Appointment.ECheckInStatus.InProgress){
            mCurrentEcheckinStatus = OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus();
        }
    }



    public void setListener(VideoViewButtonClickedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives taps from both states; only one of its methods fires per setupLayout outcome.
     */
    public interface VideoViewButtonClickedListener {
        void onStartVideoVisitClick(View v, String echeckinStatus);

        void onVideoErrorClick(View v, SHCVideoErrorType type);
    }
}
