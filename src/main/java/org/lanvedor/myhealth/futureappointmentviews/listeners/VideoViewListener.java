/*
 * Handles the video visit section of a future appointment: it explains device errors and decides
 * what happens when the user taps Begin Visit. onStartVideoVisitClick saves the eCheckin status
 * and asks VideoVisitManager for permissions. Once they are granted, checkVideoVisitJoinable
 * either starts the call at once or walks through the eCheckin, early-arrival and questionnaire
 * rules, asking the server as a last resort. tryStartVideoCall prepares the connection info, and
 * doStartVideoVisit launches the visit and picks an error message if it fails. The failure paths
 * reset the fragment's spinner and buttons before showing their alert.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.AppointmentService;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.telemedicine.InitVideoResponse;
import epic.mychart.telemedicine.VideoError;
import epic.mychart.telemedicine.VideoVisitManager;
import epic.mychart.utilities.WPXML;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.lanvedor.myhealth.futureappointmentviews.SHCVisitVideoView;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.SHCVideoErrorType;
import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

/**
 * Listener class for video visit
 */
public class VideoViewListener implements SHCVisitVideoView.VideoViewButtonClickedListener {
    private FutureAppointmentFragment mFutureAppointmentFragment;
    private Appointment mAppointment;
    /**
     * Shared by all steps: it checks permissions, prepares and starts the visit, logs events and
     * holds the last InitVideoResponse, which is read after a failed start.
     */
    private VideoVisitManager mVideoVisitManager;
    /**
     * May be null; when present, its appointment time string is used instead of the Appointment
     * date for the early-start check.
     */
    private OrionAppointment orionAppointment;
    /**
     * Kept in a field because the permission check answers in a callback, after
     * onStartVideoVisitClick has returned.
     */
    private String mCurrentECheckinStatus;

    /**
     * Blocks a second server joinability request while one is pending; it is set before the
     * request and cleared on each completion and exception path.
     */
    private boolean loadFutureAppointmentDetaisInProgress;

    public VideoViewListener(FutureAppointmentFragment fragment, Appointment appointment, OrionAppointment orionAppt, VideoVisitManager videoVisitManager) {
        mFutureAppointmentFragment = fragment;
        mAppointment = appointment;
        mVideoVisitManager = videoVisitManager;
        orionAppointment = orionAppt;
    }

    /**
     * Callback when the video error message is clicked
     *
     * @param v       video error box
     * @param errorId error type
     */
    @Override
    public void onVideoErrorClick(View v, SHCVideoErrorType errorId) {
        Resources res = mFutureAppointmentFragment.getResources();
        String message;
        // Type codes 0, 1 and 2 map to the no-front-camera, no-microphone and no-video texts; any
        // other code leaves the message empty, but the dialog is still shown.
        switch (errorId.getType()) {
            case 0: // no front camera
                message = res.getString(R.string.futureappointment_nofrontcamera);
                break;
            case 1: // no microphone
                message = res.getString(R.string.futureappointment_nomicrophonemsg);
                break;
            case 2: // no video
                message = res.getString(R.string.futureappointment_novideomsg);
                break;
            default:
                message = "";
        }

        SHCMessageDialog dialog = new SHCMessageDialog.Builder(mFutureAppointmentFragment.requireContext())
                .setTitle(res.getString(R.string.dialog_title_we_are_sorry))
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                .create();

        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayPopupMessage(dialog, false);
    }

    /**
     * Callback when the Begin Visit button is clicked
     *
     * @param v             Begin visit button
     * @param eCheckinStatus current eCheckin status
     */
    @Override
    public void onStartVideoVisitClick(View v, String eCheckinStatus) {
        mCurrentECheckinStatus = eCheckinStatus;
        // Nothing happens when permissions are refused; the flow continues only on a true result.
        mVideoVisitManager.checkPermissions((AppCompatActivity) mFutureAppointmentFragment.requireActivity(), (hasPermissions) -> {
            if (hasPermissions) {
                checkVideoVisitJoinable();
            }
        });
    }

    private void checkVideoVisitJoinable() {
        // The local flag is checked first, so a joinable appointment skips every eCheckin and
        // timing check below.
        if (mAppointment.isVideoVisitJoinable()) {
            tryStartVideoCall();
        } else {
            mVideoVisitManager.logEvent("TestVideo", false, mFutureAppointmentFragment.requireActivity(), mAppointment);

            // The Orion time is read as a string of epoch milliseconds; a non-numeric value throws
            // NumberFormatException here.
            long apptMillis = orionAppointment != null ? Long.parseLong(orionAppointment.getAppointmentDateTime()) : mAppointment.getDate().getTime();
            long currentMillis = new Date().getTime();
            long diffMillis = apptMillis - currentMillis;
            // toMinutes truncates, so 14 minutes 59 seconds left counts as 14.
            long diffMin = TimeUnit.MILLISECONDS.toMinutes(diffMillis);
            long beforeApptTimeMin = mAppointment.getEarlyStartDuration();

            // Order matters: the not-yet-available eCheckin state is tested before the
            // required-eCheckin states, and both come before any timing rule, so a visit that
            // still needs eCheckin is never reported as merely early.
            if (mCurrentECheckinStatus.equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotYetAvailable.geteCheckinStatus())) {
                mFutureAppointmentFragment.resetSpinnerAndButtons();
                ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayOkAlert(
                        R.string.futureappointment_begin_visit_echeckin_not_yet_available_dialog_message,
                        R.string.futureappointment_begin_visit_echeckin_not_yet_available_dialog_title,
                        false);
            } else if (mCurrentECheckinStatus.equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus())
                    || mCurrentECheckinStatus.equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus())) {
                String title = mFutureAppointmentFragment.getString(R.string.futureappointment_begin_visit_echeckin_required_dialog_title);
                String message = mFutureAppointmentFragment.getString(R.string.futureappointment_begin_visit_echeckin_required_dialog_message);
                mFutureAppointmentFragment.showEcheckinPromptForVideoVisit(title, message, mCurrentECheckinStatus);
            } else if (diffMin >= beforeApptTimeMin) {
                if (mFutureAppointmentFragment.hasUnfilledQuestionnaires(mAppointment)) {
                    // Unfilled questionnaires are offered before the early-start alert, so the
                    // user can spend the wait completing them.
                    mFutureAppointmentFragment.showCompleteQuestionnairesForVideoVisit(); // 1. fill up questionnaires first
                } else {
                    mFutureAppointmentFragment.resetSpinnerAndButtons(); // 2. alert start time is early
                    // The earliest join time is the appointment time minus the window, formatted
                    // from the appointment's time zone into the device default zone.
                    long videoStartTime = apptMillis - TimeUnit.MINUTES.toMillis(beforeApptTimeMin);
                    String msg = String.format(mFutureAppointmentFragment.getString(R.string.futureappointment_begin_visit_early_dialog_message),
                            SHCDateUtils.formatVideoApptTime(videoStartTime, mAppointment.getTimeZone(), TimeZone.getDefault()));
                    ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayOkAlert(msg, mFutureAppointmentFragment.getString(R.string.futureappointment_begin_visit_early_dialog_title), false);
                }
            } else if (!loadFutureAppointmentDetaisInProgress) {
                // Reached only inside the window with no request pending; a tap while a request is
                // pending does nothing.
                loadFutureAppointmentDetaisInProgress = true;
                try {
                    // ask the server if joinable
                    AppointmentService.loadFutureAppointmentDetails(mAppointment.getCSN(), false, mAppointment.getOrganizationInfo(), new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                        @Override
                        public void onFutureAppointmentDetailsNotLoaded(WPCallInformation errorInformation) {
                            mFutureAppointmentFragment.resetSpinnerAndButtons();
                            ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).handleFailedTask(errorInformation, false);

                            loadFutureAppointmentDetaisInProgress = false;
                        }

                        @Override
                        public void onFutureAppointmentDetailsLoaded(String contents) {
                            try {
                                // The server XML is parsed into the same Appointment object, which
                                // updates its joinable flag before it is checked again.
                                mAppointment.parse(WPXML.getParser(contents), "Appointment");
                                if (mAppointment.isVideoVisitJoinable()) {
                                    tryStartVideoCall();
                                } else {
                                    mFutureAppointmentFragment.resetSpinnerAndButtons();
                                    ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayOkAlert(R.string.futureappointment_videocheckok, R.string.futureappointment_videochecktitle, false);
                                }
                            } catch (Exception ex) {
                                // Parse and start failures are wrapped in a WPCallInformation so
                                // they reach the same handleFailedTask path as a server failure.
                                WPCallInformation errorInformation = new WPCallInformation();
                                errorInformation.setException(ex);

                                mFutureAppointmentFragment.resetSpinnerAndButtons();
                                ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).handleFailedTask(errorInformation, false);
                            }

                            // Cleared after both the success path and the caught-exception path so
                            // a later tap can ask the server again.
                            loadFutureAppointmentDetaisInProgress = false;
                        }
                    });
                } catch (Exception ex) {
                    // Covers exceptions thrown while the request itself is being issued, before
                    // any callback runs.
                    WPCallInformation errorInformation = new WPCallInformation();
                    errorInformation.setException(ex);

                    mFutureAppointmentFragment.resetSpinnerAndButtons();
                    ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).handleFailedTask(errorInformation, false);

                    loadFutureAppointmentDetaisInProgress = false;
                }
            }
        }
    }

    private void tryStartVideoCall() {
        // Shown before the asynchronous prepare; onFailed and a failed start are the paths that
        // reset the spinner and buttons.
        mFutureAppointmentFragment.showLoadingDialog();
        mVideoVisitManager.prepare((MyChartActivity) mFutureAppointmentFragment.requireActivity(), mAppointment.getCSN(), mAppointment.getDat(), mAppointment.getFdiID(), new VideoVisitManager.GetConnectionInfoListener() {
            @Override
            public void onSucceeded() {
                doStartVideoVisit();
            }

            @Override
            public void onFailed(WPCallInformation errorInformation) {
                mFutureAppointmentFragment.resetSpinnerAndButtons();
                ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).handleFailedTask(errorInformation, false);

                //log failure
                mVideoVisitManager.logEvent("BeginVisit", false, mFutureAppointmentFragment.requireActivity(), mAppointment);
                // A failed prepare is logged as a failed BeginVisit event followed by a NotStarted
                // event.
                mVideoVisitManager.logEvent("NotStarted", true, mFutureAppointmentFragment.requireActivity(), mAppointment);
            }
        });
    }

    private void doStartVideoVisit() {
        // Only a false result from startVideoVisit is handled here; a started visit needs nothing
        // further.
        if (!mVideoVisitManager.startVideoVisit(mFutureAppointmentFragment, mAppointment)) {
            mFutureAppointmentFragment.resetSpinnerAndButtons();

            // Contextual video always gets the single generic sorry message; otherwise the message
            // depends on joinability and the saved InitVideoResponse.
            if (mVideoVisitManager.isContextualVideo()) {
                ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayErrorMessage(mFutureAppointmentFragment.getResources().getString(R.string.video_visit_error_msg), mFutureAppointmentFragment.getResources().getString(R.string.dialog_title_we_are_sorry), false);
            } else {
                InitVideoResponse response = mVideoVisitManager.getVideoResponse();
                if (mAppointment.isVideoVisitJoinable()) {
                    // A PatientAlreadyConnected error gets its own alert; any other error, or a
                    // missing response, gets the generic video error.
                    if (response != null && response.getError().getErrorID() == VideoError.VideoErrorID.PatientAlreadyConnected) {
                        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayOkAlert(R.string.video_visit_error_already_connected, R.string.dialog_title_oops, false);
                    } else {
                        ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayErrorMessage(mFutureAppointmentFragment.getResources().getString(R.string.video_visit_error_msg), mFutureAppointmentFragment.getResources().getString(R.string.dialog_title_oops), false);
                    }
                } else {
                    ((MyChartActivity) mFutureAppointmentFragment.requireActivity()).displayOkAlert(R.string.futureappointment_videocheckok, R.string.futureappointment_videochecktitle, false);
                }
            }
        }
    }
}
