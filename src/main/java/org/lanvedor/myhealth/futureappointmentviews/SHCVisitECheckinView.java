/*
 * Draws the eCheck-in card for one future appointment: a header, a check-in button and a
 * three-step tracker (scheduled, eCheck-in, arrival) drawn by SHCTrackerView with a matching
 * SHCShadowTrackerView. setupLayout is the entry point; it takes a panel path for composite
 * appointments and otherwise builds descriptors at positions 0, 1 and 2 from the eCheck-in status,
 * the visit type and the device state. Later calls to updateECheckinStatus and
 * updateArrivalDescriptor edit the descriptors at positions 1 and 2 in place and push them back to
 * the tracker, so they only act after setupLayout has built the list. Bluetooth, location,
 * permission and notification flags are cached in fields and refreshed before each read. Button
 * clicks and tracker step touches go to a single CheckinViewListener.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.utilities.WPDeviceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.model.SHCWorkflowStepDescriptor;
import org.lanvedor.myhealth.permissions.PermissionsUtility;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

/**
 * Implements the tracker's step-button callback so that a touch on a tracker step is turned into a
 * descriptor lookup and passed on to CheckinViewListener.
 */
public class SHCVisitECheckinView extends LinearLayout implements SHCTrackerView.OnStepButtonTouchedListener {

    /**
     * May be null; every call site checks it before calling, so clicks before setListener are
     * ignored.
     */
    CheckinViewListener mListener;
    Button mCheckinBtn;
    TextView mHeaderTextView;
    LinearLayout mLayout;
    SHCTrackerView mTrackerView;
    SHCShadowTrackerView mShadowTrackerView;
    /**
     * Status string, compared against the geteCheckinStatus values. It is set by setupLayout, by
     * the panel setup and by updateECheckinStatus. updateArrivalStepWithSettings reads it to
     * choose the arrival message.
     */
    String mCurrentECheckinStatus;
    /**
     * Cached device state, filled in by updateDeviceReadyStatus. Each method that reads these
     * flags refreshes them first, because the user can change settings while the view is alive.
     */
    private boolean isBluetoothEnabled;
    private boolean isLocationEnabled;
    private boolean isLocationGranted;
    private boolean isNearbyDevicesGranted;
    private boolean isNotificationAllowed;
    private boolean isDeviceReady;

    /**
     * Computed once in init and not refreshed. Step 2 of configureStepDescriptor works out its own
     * local copies instead.
     */
    private boolean isFrontCameraAvailable;
    private boolean isMicrophoneAvailable;

    /**
     * Read while the arrival step is built, so it must be assigned before configureStepDescriptor
     * or the panel descriptor setup runs.
     */
    boolean mShouldShowAutoArrival;

    /**
     * List position equals stepIndex: 0 is scheduled, 1 is eCheck-in and 2 is arrival. The update
     * methods and onButtonTouched fetch entries by these positions. The list stays null until a
     * setup path builds it.
     */
    ArrayList<SHCWorkflowStepDescriptor> descriptors;

    /**
     * The descriptor whose step button was last touched while a listener was set.
     */
    private SHCWorkflowStepDescriptor mCurrentDescriptor;

    /**
     * Inflates the layout into this view before the child lookups, because findViewById only
     * searches views already attached under this one. init runs last so the device flags are
     * filled before any setup call.
     */
    public SHCVisitECheckinView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.shc_visit_echeckin_view,this);
        mTrackerView = (SHCTrackerView) findViewById(R.id.workflow_steps_view);
        mShadowTrackerView = (SHCShadowTrackerView) findViewById(R.id.workflow_steps_shadow_view);
        mCheckinBtn = (Button) findViewById(R.id.start_checkin_button);
        mHeaderTextView = (TextView)findViewById(R.id.workflow_header_textview);
        mLayout = (LinearLayout)findViewById(R.id.echeckin_layout);
        init();
    }

    public SHCVisitECheckinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.shc_visit_echeckin_view,this);
        mTrackerView = (SHCTrackerView)findViewById(R.id.workflow_steps_view);
        mShadowTrackerView = (SHCShadowTrackerView) findViewById(R.id.workflow_steps_shadow_view);
        mCheckinBtn = (Button)findViewById(R.id.start_checkin_button);
        mHeaderTextView = (TextView)findViewById(R.id.workflow_header_textview);
        mLayout = (LinearLayout)findViewById(R.id.echeckin_layout);
        init();
    }

    public SHCVisitECheckinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.shc_visit_echeckin_view,this);
        mShadowTrackerView = (SHCShadowTrackerView) findViewById(R.id.workflow_steps_shadow_view);
        mTrackerView = (SHCTrackerView)findViewById(R.id.workflow_steps_view);
        mCheckinBtn = (Button)findViewById(R.id.start_checkin_button);
        mHeaderTextView = (TextView)findViewById(R.id.workflow_header_textview);
        mLayout = (LinearLayout)findViewById(R.id.echeckin_layout);
        init();
    }

    /**
     * Fills the settings flags and the video capability flags. Video needs a front camera and the
     * application's video support flag.
     */
    private void init() {
        updateDeviceReadyStatus();
        isFrontCameraAvailable = WPDeviceUtil.hasFrontFacingCamera(getContext()) && WPApplication.isVideoSupported();
        isMicrophoneAvailable = WPDeviceUtil.hasMicrophone(getContext());
    }

    /**
     * Composite appointments go to the panel setup whatever isLoad is. For a single appointment,
     * nothing happens when isLoad is false, and the previous layout and descriptors stay as they
     * are.
     */
    public void setupLayout(Appointment appointment, OrionAppointment orionAppointment, boolean isLoad, boolean active, OrionECheckinStatus orionECheckinStatus, boolean isArrived, boolean shouldShowAutoArrival) {
        if(appointment.isCompositeAppointment()){
            setupLayoutForPanelAppointment(appointment, orionAppointment, orionECheckinStatus, isArrived, shouldShowAutoArrival);
        } else {
            if (isLoad) {
                /**
                 * Configure the trackerview header, button, etc based on the eCheckin status
                 */
                mCurrentECheckinStatus = orionECheckinStatus.getEcheckinStatus();
                // Stored before the descriptors are built, because step 2 reads it to choose
                // between self-arrival and front-desk text.
                this.mShouldShowAutoArrival = shouldShowAutoArrival;
                descriptors = new ArrayList<>();
                // Descriptors are created and added in index order, so each list position matches
                // the descriptor's stepIndex that configureStepDescriptor switches on.
                SHCWorkflowStepDescriptor scheduledDescriptor = new SHCWorkflowStepDescriptor(0);
                configureStepDescriptor(scheduledDescriptor, appointment, orionAppointment, orionECheckinStatus, isArrived);
                descriptors.add(scheduledDescriptor);
                SHCWorkflowStepDescriptor eCheckinDescriptor = new SHCWorkflowStepDescriptor(1);
                configureStepDescriptor(eCheckinDescriptor, appointment, orionAppointment, orionECheckinStatus, isArrived);
                descriptors.add(eCheckinDescriptor);
                SHCWorkflowStepDescriptor arrivalDescriptor = new SHCWorkflowStepDescriptor(2);
                configureStepDescriptor(arrivalDescriptor, appointment, orionAppointment, orionECheckinStatus, isArrived);
                descriptors.add(arrivalDescriptor);
                //Set the total number of steps on the shadow view
                mShadowTrackerView.setNumOfSteps(descriptors.size());
                mTrackerView.renderWorkflowSteps(descriptors);
                // Registering this view as the listener routes tracker step touches through
                // onButtonTouched to mListener.
                mTrackerView.setListener(this);
                setupCheckinHeader(appointment, orionECheckinStatus, isArrived);
                // The header is set before the button. When active is false the button is hidden,
                // and nothing in this class makes it visible again.
                setupCheckinButton(active, orionECheckinStatus);

                mLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The layout is made visible only for the not-started, in-progress and completed statuses. For
     * any other status the card is left unchanged.
     */
    private void setupLayoutForPanelAppointment(Appointment appointment, OrionAppointment orionAppointment, OrionECheckinStatus orionECheckinStatus, boolean isArrived, boolean shouldShowAutoArrival) {

        mCurrentECheckinStatus = orionECheckinStatus.getEcheckinStatus();
        this.mShouldShowAutoArrival =  shouldShowAutoArrival;


        if(mCurrentECheckinStatus.equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus())
                || mCurrentECheckinStatus.equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus())
                || mCurrentECheckinStatus.equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus()) ){

            setupTitleAndButtonForPanelAppointment(appointment, isArrived);

            mCheckinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null) {
                        mListener.onCheckinButtonClicked();
                    }
                }
            });
                mLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateLayoutForPanelAppointment(Appointment appointment){
        setupTitleAndButtonForPanelAppointment(appointment, false);
    }


    /**
     * Counts component appointments. Completed ones add to the checked-in count. NotNeeded,
     * NotOffered, NotYetAvailable and Unknown are taken off the to-do count. Any other status
     * stays in the to-do count. Example: components Completed, NotNeeded, NotStarted and
     * NotStarted give to-do 3 and checked-in 1, which falls to the final "continue" branch. If
     * every component is NotNeeded, both counts are 0, so the completed branch is taken.
     */
    private void setupTitleAndButtonForPanelAppointment(Appointment appointment, boolean isArrived){
        ArrayList<Appointment> componentAppointmentArrayList = new ArrayList<>(appointment.getComponentAppointments());
        int numOfComponentAppointmentsToBeCheckedIn = componentAppointmentArrayList.size();
        int numOfComponentAppointmentsCheckedIn = 0;
        int numInProgress = 0;

        for (Appointment componentAppointment : componentAppointmentArrayList) {
            if (componentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                numOfComponentAppointmentsCheckedIn++;
            } else if (componentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.NotNeeded ||
                    componentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.NotOffered ||
                    componentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.NotYetAvailable ||
                    componentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.Unknown) {
                numOfComponentAppointmentsToBeCheckedIn--;
            }
        }

        //Update the styling of the orion Button
        Typeface typeface = SHCCustomFont.fromString("sanspro_regular", getContext());
        mCheckinBtn.setTypeface(typeface);

        // Begin branch: nothing is checked in yet and at least one component still needs
        // eCheck-in.
        if (numOfComponentAppointmentsCheckedIn == 0 && numOfComponentAppointmentsToBeCheckedIn > 0) {
            /**
             * Begin eCheckin
             */

            for (Appointment componentAppointment : componentAppointmentArrayList) {
                if (componentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.InProgress) {
                    numInProgress++;
                }
            }

            // In-progress components are counted only here. One of them is enough to switch the
            // label from begin to continue.
            if (numInProgress == 0) {
                mCheckinBtn.setText(R.string.begin_checkin_title);
            } else {
                mCheckinBtn.setText(R.string.continue_checkin_title);
            }

            mHeaderTextView.setText(getContext().getString(R.string.futureappointment_echeckin_panel_title));

        } else if (numOfComponentAppointmentsCheckedIn == numOfComponentAppointmentsToBeCheckedIn){
            /*
               *Initialize the descriptors array list to be rendered by trackerview
             */
            // Store current eCheckin Status
            OrionECheckinStatus status = new OrionECheckinStatus();
            status.seteCheckinStatus(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted);
            mCurrentECheckinStatus = status.getEcheckinStatus();

            mCheckinBtn.setVisibility(View.GONE);

            // Set header to ready for appointment
            setHeaderForCompletedECheckin(appointment);

            // A fresh list is made each time, so repeated updates replace the steps instead of
            // appending three more.
            descriptors = new ArrayList<>();

            // Adds into descriptors, so the list must exist first. The shadow view then gets its
            // count of 3.
            configureStepDescriptorsForPanelAppointment(appointment,isArrived);

            //Set the total number of steps on the shadow view
            mShadowTrackerView.setNumOfSteps(descriptors.size());
            mTrackerView.renderWorkflowSteps(descriptors);
            mTrackerView.setListener(this);
        } else {

            //Update button text
            mCheckinBtn.setText(R.string.continue_checkin_title);

            mHeaderTextView.setText(getContext().getString(R.string.futureappointment_echeckin_panel_title));
        }
    }

    /**
     * When active, the button label depends only on whether the status is in progress. Every other
     * status, completed included, shows the begin label.
     */
    private void setupCheckinButton(boolean active, OrionECheckinStatus orionECheckinStatus) {
        if (active) {
            //Update the styling of the orion Button
            Typeface typeface = SHCCustomFont.fromString("sanspro_regular", getContext());
            mCheckinBtn.setTypeface(typeface);
            if (orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus())) {
                mCheckinBtn.setText(R.string.continue_checkin_title);
            } else {
                mCheckinBtn.setText(R.string.begin_checkin_title);
            }

            mCheckinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCheckinButtonClicked();
                    }
                }
            });
        } else {
            /**
             * Hide the eCheckin button if active is false
             */
            mCheckinBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Header priority: arrived first, then completed eCheck-in, then a video visit blocked by
     * required eCheck-in that is not started or in progress, and the generic eCheck-in header
     * last.
     */
    private void setupCheckinHeader(Appointment appointment, OrionECheckinStatus orionECheckinStatus, boolean isArrived) {
        if (isArrived) {
            // Update the header text to display the arrived text
            mHeaderTextView.setText(R.string.arrived_title);
        } else if(orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus())) {
            setHeaderForCompletedECheckin(appointment);
        } else if(SHCMiscUtilities.isVideoAppointment(appointment.getPatientInstruction(), appointment.isTelemedicine())
                && appointment.getCannotJoinReason() == Appointment.CannotJoinVideoReason.ECheckinRequired
                && (orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus())
                || orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus()))) {
            mHeaderTextView.setText(getContext().getResources().getString(R.string.echeck_in_videovisit_header_text));

        } else {
            mHeaderTextView.setText(getContext().getResources().getString(R.string.echeck_in_header_text));
        }
    }

    /**
     * Refreshes the settings flags first. Video visits use the camera and microphone flags cached
     * in init. For in-person visits with auto-arrival, any one of the five settings flags being
     * false replaces the ready text with the not-configured text.
     */
    public void setHeaderForCompletedECheckin(Appointment appointment){
        updateDeviceReadyStatus();

        if(SHCMiscUtilities.isVideoAppointment(appointment.getPatientInstruction(), appointment.isTelemedicine())) {
            if (isFrontCameraAvailable && isMicrophoneAvailable) {
                //Ready for video visit
                mHeaderTextView.setText(R.string.ready_for_video_visit_text);
            }
            else {
                //Video visit not supported on this device
                mHeaderTextView.setText(R.string.video_not_supported_text);
            }
        } else if (SHCMiscUtilities.isPhoneAppointment(appointment.getPatientInstruction())) {
            mHeaderTextView.setText(R.string.ready_for_phone_text);
        } else {
            mHeaderTextView.setText(R.string.ready_for_apmt_text);

            if (mShouldShowAutoArrival){
                if(!isBluetoothEnabled || !isLocationEnabled || !isLocationGranted || !isNearbyDevicesGranted || !isNotificationAllowed){
                    mHeaderTextView.setText(R.string.not_configured_for_earrival_text);
                }
            }
        }
    }

    /**
     * For panel appointments the scheduled and eCheck-in steps are always set to status 2 (done),
     * because this is reached only once all required components are checked in. Only the arrival
     * step depends on the inputs.
     */
    private void configureStepDescriptorsForPanelAppointment(Appointment appointment, boolean isArrived){
        //Configure the scheduled step
        SHCWorkflowStepDescriptor scheduledDescriptor = new SHCWorkflowStepDescriptor(0);
        scheduledDescriptor.iconId = R.drawable.ic_apt_on;
        scheduledDescriptor.stepStatusIconId = R.drawable.ic_check;
        scheduledDescriptor.stepStatus = 2;
        scheduledDescriptor.title = "Scheduled";
        scheduledDescriptor.message = "Your appointment has been scheduled.";
        descriptors.add(scheduledDescriptor);

        //Configure eCheckin step
        SHCWorkflowStepDescriptor eCheckinDescriptor = new SHCWorkflowStepDescriptor(1);
        eCheckinDescriptor.iconId = R.drawable.ic_echk;
        eCheckinDescriptor.stepStatusIconId = R.drawable.ic_check;
        eCheckinDescriptor.title = "eCheck-in";
        eCheckinDescriptor.stepStatus = 2;
        eCheckinDescriptor.message = "Thank you for completing eCheck-in";
        descriptors.add(eCheckinDescriptor);

        //Configure the arrival step based on whether the user is arrived or not
        SHCWorkflowStepDescriptor arrivalDescriptor = new SHCWorkflowStepDescriptor(2);
        arrivalDescriptor.stepStatusIconId = R.drawable.ic_check;
        arrivalDescriptor.iconId = R.drawable.ic_hosp;
        if (isArrived) {
            arrivalDescriptor.stepStatus = 2;
            arrivalDescriptor.title = getResources().getString(R.string.arrived_title);
            arrivalDescriptor.message = getResources().getString(R.string.arrived_msg);
        } else {
            // In the self-arrival case, updateArrivalStepWithSettings sets the message, icon and
            // action button. In the front-desk case, stepStatus keeps the descriptor's own
            // default.
            if (mShouldShowAutoArrival) {
                arrivalDescriptor.title = getResources().getString(R.string.shc_self_arrival_title);
                updateArrivalStepWithSettings(appointment, arrivalDescriptor);
            } else {
                arrivalDescriptor.title = getResources().getString(R.string.frontdesk_title);
                arrivalDescriptor.message = getResources().getString(R.string.frontdesk_arrival_msg);
            }

        }

        descriptors.add(arrivalDescriptor);
    }

    /**
     * Fills a descriptor according to its stepIndex. In this class stepStatus 2 marks a finished
     * step, 1 one in progress and 0 one not started. An index outside 0 to 2 leaves the descriptor
     * untouched.
     */
    private void configureStepDescriptor(SHCWorkflowStepDescriptor workflowStep, Appointment appointment, OrionAppointment orionAppointment, OrionECheckinStatus orionECheckinStatus, boolean isArrived) {
        int stepIndex = workflowStep.stepIndex;
        switch (stepIndex) {
            case 0:
                workflowStep.iconId = R.drawable.ic_apt_on;
                workflowStep.stepStatusIconId = R.drawable.ic_check;
                workflowStep.stepStatus = 2;
                workflowStep.title = "Scheduled";
                workflowStep.message = "Your appointment has been scheduled,\nready to eCheck-in.";
                break;
            case 1:
                workflowStep.iconId = R.drawable.ic_echk;
                workflowStep.stepStatusIconId = R.drawable.ic_check;
                workflowStep.title = "eCheck-in";
                // Being arrived counts as a finished eCheck-in even if the reported status is not
                // completed.
                if (orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus()) || isArrived) {
                    workflowStep.stepStatus = 2;
                    workflowStep.message = "Thank you for completing eCheck-in";
                } else {
                    if (orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus())) {
                        workflowStep.stepStatus = 1;
                        workflowStep.message = "Please eCheck-in for your appointment.";
                    } else {
                        workflowStep.stepStatus = 0;
                        workflowStep.message = "Please eCheck-in for your appointment.";
                    }
                }
                break;
            case 2:
                workflowStep.stepStatusIconId = R.drawable.ic_check;
                if (SHCMiscUtilities.isVideoAppointment(appointment.getPatientInstruction(),appointment.isTelemedicine())) {
                    workflowStep.iconId = R.drawable.ic_video;
                    // Camera and microphone are checked again here rather than read from the
                    // fields set in init.
                    boolean hasFrontCamera = WPDeviceUtil.hasFrontFacingCamera(getContext()) && WPApplication.isVideoSupported();
                    boolean hasMic = WPDeviceUtil.hasMicrophone(getContext());
                    if (isArrived) {
                        workflowStep.title = getResources().getString(R.string.visit_complete_title);
                        workflowStep.message = getResources().getString(R.string.video_visit_complete_msg);
                        workflowStep.stepStatus = 2;
                    } else {
                        // The exclamation icon is the default for a video visit that has not been
                        // arrived at. Only the branch with both camera and microphone resets it to
                        // the check icon, so the three "sorry" branches keep the exclamation.
                        workflowStep.stepStatusIconId = R.drawable.ic_exclamation;
                        if (hasFrontCamera && hasMic) {
                            workflowStep.title = getResources().getString(R.string.futureappointment_videochecktitle);
                            workflowStep.message = getResources().getString(R.string.futureappointment_videocheckok_short);
                            workflowStep.stepStatus = 0;
                            workflowStep.stepStatusIconId = R.drawable.ic_check;
                            if(orionECheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus())) {
                                // Example: an appointment 45 minutes away with an early start
                                // duration of 30 counts as before the window, so the early or
                                // questionnaire text replaces the ready text.
                                if (isBeforeVideoVisitWindow(appointment, orionAppointment)) {
                                    // The view must sit inside a FutureAppointmentFragment.
                                    // FragmentManager.findFragment throws IllegalStateException
                                    // when no fragment hosts the view, and the cast fails for any
                                    // other fragment type.
                                    FutureAppointmentFragment futureAppointmentFragment = (FutureAppointmentFragment)FragmentManager.findFragment(this);
                                    if (futureAppointmentFragment.hasUnfilledQuestionnaires(appointment)) {
                                        workflowStep.title = getContext().getString(R.string.futureappointment_video_tracker_complete_questionnaires_popup_title);
                                        workflowStep.message = getContext().getString(R.string.futureappointment_video_tracker_complete_questionnaires_popup_message);
                                    } else {
                                        workflowStep.title = getResources().getString(R.string.futureappointment_video_tracker_early_popup_title);
                                        // The format string gets the early start duration as its
                                        // argument.
                                        workflowStep.message = String.format(getContext().getString(R.string.futureappointment_video_tracker_early_popup_message), appointment.getEarlyStartDuration());
                                    }
                                }
                            } else {
                                workflowStep.title = getContext().getString(R.string.futureappointment_video_tracker_echeckin_required_popup_title);
                                workflowStep.message = getContext().getString(R.string.futureappointment_video_tracker_echeckin_required_popup_message);
                            }
                        } else if (!hasFrontCamera && !hasMic) {
                            //Neither camera nor microphone is available
                            workflowStep.title = getResources().getString(R.string.dialog_title_we_are_sorry);
                            workflowStep.message = getResources().getString(R.string.futureappointment_novideomsg);
                            workflowStep.stepStatus = 0;
                        } else if (!hasFrontCamera) {
                            //No front camera
                            workflowStep.title = getResources().getString(R.string.dialog_title_we_are_sorry);
                            workflowStep.message = getResources().getString(R.string.futureappointment_nofrontcamera);
                            workflowStep.stepStatus = 0;
                        } else if (!hasMic) {
                            //No microphone
                            workflowStep.title = getResources().getString(R.string.dialog_title_we_are_sorry);
                            workflowStep.message = getResources().getString(R.string.futureappointment_nomicrophonemsg);
                            workflowStep.stepStatus = 0;
                        }
                    }
                } else if(SHCMiscUtilities.isPhoneAppointment(appointment.getPatientInstruction())) {
                    workflowStep.iconId = R.drawable.ic_call;
                    if (isArrived) {
                        workflowStep.title = getResources().getString(R.string.visit_complete_title);
                        workflowStep.message = getResources().getString(R.string.phone_visit_complete_msg);
                        workflowStep.stepStatus = 2;
                    } else {
                        workflowStep.title = getResources().getString(R.string.phone_visit_title);
                        workflowStep.message = getResources().getString(R.string.phone_visit_msg);
                        workflowStep.stepStatus = 0;
                    }
                } else {
                    workflowStep.iconId = R.drawable.ic_hosp;
                    if (isArrived) {
                        workflowStep.stepStatus = 2;
                        workflowStep.title = getResources().getString(R.string.arrived_title);
                        workflowStep.message = getResources().getString(R.string.arrived_msg);
                    } else {
                        // Only the title is set here. The message and action button come from
                        // updateArrivalStepWithSettings.
                        if (mShouldShowAutoArrival) {
                            workflowStep.title = getResources().getString(R.string.shc_self_arrival_title);
                            updateArrivalStepWithSettings(appointment, workflowStep);
                        } else {
                            workflowStep.title = getResources().getString(R.string.frontdesk_title);
                            workflowStep.message = getResources().getString(R.string.frontdesk_arrival_msg);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Composite appointments only recompute the title and button, with isArrived false. For a
     * single appointment, step 1 is updated only for Completed or InProgress. The arrival step is
     * refreshed for every status.
     */
    public void updateECheckinStatus(Appointment appointment, OrionAppointment orionAppointment) {

        if (appointment.isCompositeAppointment()){
            updateLayoutForPanelAppointment(appointment);

        } else {
            // descriptors stays null until setupLayout runs with isLoad, so an early status update
            // is dropped.
            if (descriptors == null) return;

            /**
             * Fetch descriptor from tracker view and update status and message
             */
            SHCWorkflowStepDescriptor descriptor = descriptors.get(1);
            if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                descriptor.stepStatus = 2;
                descriptor.message = getResources().getString(R.string.checkin_completed_msg);
                mTrackerView.updateWorkflowStep(descriptor);
                //Hide eCheckin button
                mCheckinBtn.setVisibility(GONE);
                // The status string must change before updateArrivalDescriptor at the end.
                // updateArrivalStepWithSettings reads it to pick the arrival-ready message instead
                // of the not-complete message.
                mCurrentECheckinStatus = OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus();
                setHeaderForCompletedECheckin(appointment);
            } else if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.InProgress) {
                descriptor.stepStatus = 1;
                mTrackerView.updateWorkflowStep(descriptor);
                mCheckinBtn.setText(R.string.continue_checkin_title);
                mCurrentECheckinStatus = OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus();
            }
            updateArrivalDescriptor(appointment,orionAppointment);
        }
    }

    /**
     * The size check guards the position-2 lookup. Video visits get the window-based text. Phone
     * visits keep their descriptor as it is but are still pushed to the tracker. Every other visit
     * goes through the settings check.
     */
    public void updateArrivalDescriptor(Appointment appointment, OrionAppointment orionAppointment) {
        if (descriptors != null && descriptors.size() > 2) {
            SHCWorkflowStepDescriptor arrivalDecriptor = descriptors.get(2);
            if(SHCMiscUtilities.isVideoAppointment(appointment.getPatientInstruction(), appointment.isTelemedicine())){
                updateArrivalStepForVideoVisits(appointment,orionAppointment,arrivalDecriptor);
            }
            else if (!SHCMiscUtilities.isPhoneAppointment(appointment.getPatientInstruction())) {
                updateArrivalStepWithSettings(appointment, arrivalDecriptor);
            }

            mTrackerView.updateWorkflowStep(arrivalDecriptor);
        }
    }

    /**
     * Returns null until a setup path has built all three steps.
     */
    public SHCWorkflowStepDescriptor getArrivalDescriptor() {
        if (descriptors != null && descriptors.size() > 2) {
            return descriptors.get(2);
        }
        return null;
    }

    /**
     * Changes the step only when eCheck-in is completed and the camera and microphone cached in
     * init are both present. Otherwise the descriptor is left as it was.
     */
    private void updateArrivalStepForVideoVisits(Appointment appointment, OrionAppointment orionAppointment, SHCWorkflowStepDescriptor arrivalDecriptor) {
        if(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed && isFrontCameraAvailable && isMicrophoneAvailable){
            if (isBeforeVideoVisitWindow(appointment, orionAppointment)) {
                arrivalDecriptor.title = getContext().getString(R.string.futureappointment_video_tracker_early_popup_title);
                arrivalDecriptor.message = "Your device is ready. To begin your visit, tap on the Begin Visit button within "+appointment.getEarlyStartDuration()+" mins of your appointment start time.";
            } else {
                arrivalDecriptor.title = getContext().getString(R.string.futureappointment_videochecktitle);
                arrivalDecriptor.message = getContext().getString(R.string.futureappointment_videocheckok_short);
            }
        }
    }

    /**
     * Refreshes the flags and then returns without changes when auto-arrival is off. If the device
     * is not ready, the message becomes a bold markup string listing each missing setting.
     * Example: with Bluetooth and notifications off it reads "<b>", the Bluetooth text, "<br>",
     * the notification text, "<br></b>", and an update-settings action button is shown.
     */
    public void updateArrivalStepWithSettings(Appointment appointment, SHCWorkflowStepDescriptor descriptor){
        updateDeviceReadyStatus();

        if(!mShouldShowAutoArrival){
            return;
        }

        if(!isDeviceReady){
            descriptor.stepStatusIconId = R.drawable.ic_exclamation;
            StringBuilder actionMessage = new StringBuilder("<b>");
            if (!isBluetoothEnabled){
                actionMessage.append(getContext().getResources().getString(R.string.shc_echeckinEnableBluetoothMessage));
                actionMessage.append("<br>");
            }

            if (!isLocationEnabled){
                actionMessage.append(getContext().getResources().getString(R.string.shc_echeckinEnableLocationMessage));
                actionMessage.append("<br>");
            }
            if (!isNotificationAllowed){
                actionMessage.append(getContext().getResources().getString(R.string.shc_echeckinEnableNotificationMessage));
                actionMessage.append("<br>");
            }
            if(!isLocationGranted) {
                // From Android 12 a separate permission message is used. On older versions, the
                // location message is added only when location services are on. When they are off,
                // the same message was already added above, so it is not repeated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    actionMessage.append(getResources().getString(R.string.shc_echeckinEnableLocationPermissionMessage));
                    actionMessage.append("<br>");
                } else {
                    if (isLocationEnabled){
                        actionMessage.append(getResources().getString(R.string.shc_echeckinEnableLocationMessage));
                        actionMessage.append("<br>");
                    }
                }
            }

            // Added last and without a trailing break. Before Android 12 this flag is always true,
            // so the line never appears there.
            if (!isNearbyDevicesGranted){
                actionMessage.append(getContext().getResources().getString(R.string.shc_echeckinEnableNearbyDevicesMessage));
            }
            actionMessage.append("</b>");
            descriptor.message = actionMessage.toString();
            descriptor.showActionButton = true;
            descriptor.actionButtonTitle = getResources().getString(R.string.update_settings_button_title);
        } else {
            // Device ready: a completed eCheck-in shows the copay-at-front-desk text when payment
            // is enabled but not authorized, and the arrival-ready text otherwise. A check-in that
            // is not complete gets its own message. The action button is hidden in each case.
            if(mCurrentECheckinStatus.equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus())) {
                if (appointment.getCopay() != null &&
                        appointment.getCopay().isEnablePayment() &&
                        !appointment.getCopay().isAuthorized()) {
                    descriptor.message = getContext().getResources().getString(R.string.shc_echeckinCopayAtFrontDeskMessage);

                } else {
                    descriptor.message = getContext().getResources().getString(R.string.shc_echeckinArrivalReadyMessage);
                }
            } else {
                descriptor.message = getContext().getResources().getString(R.string.shc_echeckinNotCompleteArrivalMessage);
            }
            descriptor.stepStatusIconId = R.drawable.ic_check;
            descriptor.showActionButton = false;
        }
    }

    /**
     * BLUETOOTH_SCAN is a runtime permission only from Android 12 (S), so on earlier versions the
     * nearby-devices permission counts as granted. isDeviceReady is true only when all five flags
     * are true.
     */
    private void updateDeviceReadyStatus(){
        isBluetoothEnabled = SHCMiscUtilities.isBluetoothEnabledOnDevice();
        isLocationEnabled = SHCMiscUtilities.isLocationServicesEnabled(getContext());
        isLocationGranted = PermissionsUtility.isPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        isNearbyDevicesGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionsUtility.isPermissionGranted(getContext(), Manifest.permission.BLUETOOTH_SCAN);
        isNotificationAllowed = SHCMiscUtilities.isNotificationAllowed(getContext());
        isDeviceReady = isBluetoothEnabled && isLocationEnabled && isLocationGranted && isNearbyDevicesGranted && isNotificationAllowed;
    }

    /**
     * descriptorIndex is used directly as a list position, which works because positions match
     * step indices. The current descriptor is recorded only when a listener is set.
     */
    @Override
    public void onButtonTouched(int descriptorIndex, View v) {
        if (mListener != null) {
            SHCWorkflowStepDescriptor workflowStepDescriptor = descriptors.get(descriptorIndex);
            mCurrentDescriptor = workflowStepDescriptor;
            mListener.onStepButtonTouched(workflowStepDescriptor, v);
        }
    }

    /**
     * Parses the appointment time as epoch milliseconds; Long.parseLong throws
     * NumberFormatException on non-numeric text. toMinutes truncates toward zero, so 29.9 minutes
     * away counts as 29. With an early start of 30 that is already inside the window. Past
     * appointments give a negative difference and therefore false.
     */
    private boolean isBeforeVideoVisitWindow(Appointment appt, OrionAppointment orionAppointment) {
        long apptDateTime = Long.parseLong(orionAppointment.getAppointmentDateTime());
        long dateDiffInMill = apptDateTime - new Date().getTime();
        long dateDiffInMin = TimeUnit.MILLISECONDS.toMinutes(dateDiffInMill);
        return dateDiffInMin >= appt.getEarlyStartDuration();
    }

    public void updateArrivalStatus() {
    }

    /**
     * Null until a tracker step button has been touched while a listener was set.
     */
    public SHCWorkflowStepDescriptor getCurrentDescriptor(){
        return mCurrentDescriptor;
    }

    public void setListener(CheckinViewListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks for the check-in button and for tracker step buttons. The step callback also
     * receives the touched view.
     */
    public interface CheckinViewListener{
        void onCheckinButtonClicked();
        void onStepButtonTouched(SHCWorkflowStepDescriptor workflowStepDescriptor, View view);
    }

}
