/*
 * Shows the patient's appointment list as one sectioned RecyclerView and drives the actions
 * started from it. The sections are Offers, Invitations, In-Progress, Upcoming and Past.
 * AppointmentsListViewModel loads the data; LiveData observers registered in onViewCreated copy
 * each result into the fragment's lists, add or rebuild the matching section in mSectionAdapter,
 * set a per-source loaded flag, and call displayData, which hides the spinner once every allowed
 * source has reported. Clicks are mapped from flat adapter positions back to a section and item.
 * They lead to appointment details, after-visit summaries, ticket scheduling, waitlist offer
 * responses, or the e-check-in flow that an appointment or arrival notification can start from
 * onCreate.
 */
package epic.mychart.appointments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customadapters.SectionsAdapter;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.GrowableRecyclerView;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.open.WPBaseFeatureType;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.lanvedor.myhealth.activities.SHCAfterVisitSummaryActivity;
import org.lanvedor.myhealth.echeckin.ECheckinActivity;
import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;
import org.lanvedor.myhealth.notification.MyHealthArrivalNotification;
import org.lanvedor.myhealth.notification.MyHealthNotification;
import org.lanvedor.myhealth.scheduling.ScheduleAppointmentActivity;
import org.lanvedor.myhealth.scheduling.TicketSchedulingActivity;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionEncryptDecryptDataList;
import org.taltara.myhealth.orionapi.model.OrionFastPassOffer;
import org.taltara.myhealth.orionapi.model.OrionFastPassOffers;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

/** Fragment for appointments list activity */

public class AppointmentsListFragment extends MyChartFragment implements EntryClickListener, ECheckinEngine.ECheckinEngineListener
{

    /**
     * How the Upcoming list offers new scheduling; while the value is UNALLOWED, no NewAppointment
     * placeholder row is added.
     */
    private enum SchedulingType
    {
        UNALLOWED,
        NATIVE,
        WEB
    }

    /**
     * Section keys passed to SectionsAdapter; each add, update or remove call names a section by
     * one of these strings.
     */
    private static final String OFFERS_SECTION_TITLE = "Offers";
    private static final String INVITATIONS_SECTION_TITLE = "Invitations";
    private static final String IN_PROGRESS_SECTION_TITLE = "In-Progress";
    private static final String UPCOMING_SECTION_TITLE = "Upcoming";
    private static final String PAST_SECTION_TITLE = "Past";
    /**
     * Fixes the on-screen order of the sections: the comparator built in onViewCreated ranks a
     * title by its index here, so Past stays below Upcoming even when its data arrives first.
     */
    private static final List<String> SECTION_TITLES_LIST = Arrays.asList(OFFERS_SECTION_TITLE, INVITATIONS_SECTION_TITLE, IN_PROGRESS_SECTION_TITLE, UPCOMING_SECTION_TITLE, PAST_SECTION_TITLE);

    /**
     * Number of upcoming appointments shown before the list is expanded; the visible list gets one
     * extra slot for the LoadMore row.
     */
    private static final int FUTURE_APPT_NUMBER = 4;
    /**
     * Used only as the starting capacity of the past list.
     */
    private static final int LOAD_INCREMENT = 25;

    /**
     * Feature checks run once, when the fragment instance is built, so a change to a feature takes
     * effect only in a new instance; offer sections are added only when both of these are true.
     */
    private final boolean mAutoWaitlistAllowed = WPUtil.isFeatureEnabled("AUTOWAITLIST");
    private final boolean mAutoWaitListAvailable = WPUtil.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.AutoWaitList);
    /**
     * Final, so populateVisibleUpcomingList and processFutureAppointments never add the
     * NewAppointment row for this instance.
     */
    private final SchedulingType mSchedulingType = SchedulingType.UNALLOWED;

    private AppointmentsListViewModel mAppointmentsListViewModel;
    /**
     * Adapter for the Upcoming section; it is set to null whenever that section is removed, and
     * the click mapper treats a null adapter as a count of zero.
     */
    private AppointmentListAdapter mFutureAdapter;

    /**
     * Built once in onCreateView and returned again when the view is recreated, so view fields and
     * mSectionAdapter survive a back navigation.
     */
    private View mRootView;
    private View mLoadingView;
    private GrowableRecyclerView mGrowableAppointmentsRecyclerView;
    private SectionsAdapter mSectionAdapter;
    private Button mMakeAppointmentButton;

    /**
     * Holds at most one item: the invitations observer adds the single invitation row only while
     * this list is empty.
     */
    private final ArrayList<AppointmentsMessageItem> mInvitations = new ArrayList<>();
    /**
     * Appointments that are not e-visits or on-demand video visits, in result order; waitlist
     * entries and expired-offer flags are matched against this list by CSN.
     */
    private final ArrayList<Appointment> mFutureAppointments = new ArrayList<>();
    /**
     * What the Upcoming adapter shows: a prefix or all of mFutureAppointments, followed by any
     * placeholder rows.
     */
    private final ArrayList<Appointment> mVisibleUpcomingList = new ArrayList<>(FUTURE_APPT_NUMBER + 1);
    /**
     * Grows page by page as past results arrive; the observer replaces the last row and appends
     * the new tail rather than rebuilding the list.
     */
    private final ArrayList<Appointment> mPastAppointments = new ArrayList<>(LOAD_INCREMENT);
    private final ArrayList<Appointment> mInProgressAppointments = new ArrayList<>();
    /**
     * Holds at most one active offer per waitlist entry, sorted; the Offers section reads this
     * list, and accept or decline responses remove from it.
     */
    private final ArrayList<Offer> mActiveOffers = new ArrayList<>();

    // Members for Offers.
    private OffersAdapter mActiveOffersAdapter;
    /**
     * Single-message adapter telling the user an offer became unavailable; it is created at most
     * once and takes the Offers section only when there are no active offers.
     */
    private AppointmentsMessageAdapter mUnavailableOffersAdapter;
    /**
     * Set in onCreate from the launching intent's notification; an arrival notification unwraps to
     * its appointment notification and sets mArrivalNotification.
     */
    private MyHealthAppointmentNotification mAppointmentNotification;
    /**
     * Badge count read once in onCreate and passed to every Upcoming adapter built.
     */
    private int mBadgeNum;
    private boolean mArrivalNotification;

    private AppointmentListAdapter mPastAdapter;
    private AppointmentListAdapter mInProgressAdapter;
    private AppointmentsMessageAdapter mInvitationAdapter;

    // Loading flags.
    private boolean mInvitationsLoaded;
    /**
     * Each flag marks that one data source has reported, or is not allowed; displayData hides the
     * loading view only when all of them are set. The listeners clear them again before a refresh.
     */
    private boolean mFutureAppointmentsLoaded;
    private boolean mOffersLoaded;
    private boolean mPastAppointmentsLoaded;
    /**
     * Guards against a second encryption request while one for an after-visit summary is in
     * flight.
     */
    private boolean mAVSLoading;

    /**
     * Number of pending scheduling tickets reported by the invitations observer; decremented here
     * when a ticket is used or declined and written back to the view model.
     */
    private int mSchedulingTicketsCount;
    /**
     * Past appointments are shown if either of two features is on; future appointments and offers
     * depend on a single feature.
     */
    private final boolean mPastAllowed = WPUtil.isFeatureEnabled("RECENTAPPTS") || WPUtil.isFeatureEnabled("RECENTVISITS");
    private final boolean mFutureAllowed = WPUtil.isFeatureEnabled("APPTREVIEW");

    /**
     * Launched after e-check-in when the user goes on to questionnaires; the engine is cleared
     * only when that screen returns, so it stays alive through both steps.
     */
    private final ActivityResultLauncher<Intent> mQuestionnairesActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Releases the shared ECheckinEngine instance whatever the questionnaire
                    // result was.
                    ECheckinEngine.clearECheckinEngine();
                }
            });

    /**
     * Handles the return from ECheckinActivity, which was started by onGetECheckinStatus.
     */
    private final ActivityResultLauncher<Intent> mECheckinActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent resultIntent = result.getData();
                    // Result data may be null
                    if (resultIntent != null) {
                        // The e-check-in screen sets this extra to ask for questionnaires next;
                        // without it, nothing further happens and the engine is left as is.
                        boolean proceedToQuestionnaire = resultIntent.getBooleanExtra("ProceedToQuestionnaire", false);
                        if (proceedToQuestionnaire) {
                            //Fetch the appointment from ECheckInEngine instance.
                            Appointment myAppointment = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment();
                            // Reads the appointment from the engine singleton, which still holds
                            // the appointment that launchEngine was given.
                            Intent intent = WebAppointmentQuestionnairesActivity.makeAppointmentQuestionnairesIntent(
                                    requireContext(), myAppointment.getCSN());
                            if (intent != null) {
                                mQuestionnairesActivityLauncher.launch(intent);
                            }
                        }
                    }
                }
            });

    /**
     * Handles the return from TicketSchedulingActivity: a CSN extra means an appointment was
     * booked; otherwise lists are refreshed and a declined ticket lowers the invitation count.
     */
    private final ActivityResultLauncher<Intent> mTicketSchedulingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        String scheduledAppointmentCSN = intent.getStringExtra("CSN");
                        boolean ticketDeclined = intent.getBooleanExtra("TicketDeclined", false);
                        if (!TextUtils.isEmpty(scheduledAppointmentCSN)) {
                            // Handle the scenario, when the appointment was scheduled.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Opens the new appointment's details with the ticket-scheduling
                                // flag set; posting to the main looper defers the navigation until
                                // after the result callback returns.
                                navigateToFutureAppointmentFragment(scheduledAppointmentCSN, true);
                            });
                        } else {
                            // Handle the scenario when no appointment was scheduled from the ticket.
                            mAppointmentsListViewModel.loadFutureAppointments();
                            if (ticketDeclined) {
                                // The count drops only on a decline; when it reaches zero, the
                                // Invitations section is removed and the adapter reference is
                                // cleared so a later invitation result can add it again.
                                mSchedulingTicketsCount--;

                                mAppointmentsListViewModel.setSchedulingTicketsCount(mSchedulingTicketsCount);

                                if (mSchedulingTicketsCount == 0) {
                                    // Clean up the invitation section
                                    mInvitationAdapter = null;
                                    mSectionAdapter.removeSection(INVITATIONS_SECTION_TITLE);
                                }
                            }
                            // Refresh the invitations.
                            mAppointmentsListViewModel.loadInvitations();
                        }
                    }
                }
            });

    /**
     * Reads launch inputs before any view exists. These are the badge number, an optional
     * scheduled CSN from the fragment arguments, and an optional notification on the activity
     * intent. It may post an auto-navigation or start a details fetch, and it registers the
     * fragment-result listeners for ticket scheduling and cancellation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBadgeNum = getBadgeNum();

        // Scoped to this fragment, so loaded lists and flags such as the expanded state and the
        // auto-navigate permission outlive view recreation.
        mAppointmentsListViewModel = new ViewModelProvider(this).get(AppointmentsListViewModel.class);

        String scheduledAppointmentCSN = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            scheduledAppointmentCSN = bundle.getString("CSN");
        }

        // The notification rides on the activity's intent, not the fragment arguments, so each
        // fragment instance created under that activity sees it again.
        Intent myHealthIntent = requireActivity().getIntent();
        MyHealthNotification myHealthNotification = myHealthIntent.getParcelableExtra("MyHealthNotification");
        if (myHealthNotification instanceof MyHealthAppointmentNotification) {
            mAppointmentNotification = (MyHealthAppointmentNotification) myHealthNotification;
        } else if (myHealthNotification instanceof MyHealthArrivalNotification) {
            mAppointmentNotification = ((MyHealthArrivalNotification) myHealthNotification).getMyHealthAppointmentNotification();
            mArrivalNotification = true;
        } else {
            Log.d("AppointmentsListFragment", "Notification received is not appointmentNotification / localArrivalNotification");
        }

        // Auto-navigation to a just-scheduled appointment happens at most once per view model: the
        // permission is cleared before posting, so a recreated fragment with the same arguments
        // does not navigate again.
        if (!TextUtils.isEmpty(scheduledAppointmentCSN) && WPUtil.isFeatureEnabled("APPTDETAILS") && mFutureAllowed && mAppointmentsListViewModel.isAllowAutoNavigateToFutureFragment()) {
            mAppointmentsListViewModel.setAllowAutoNavigateToFutureFragment(false);
            String finalScheduledAppointmentCSN = scheduledAppointmentCSN;
            new Handler(Looper.getMainLooper()).post(() -> {
                navigateToFutureAppointmentFragment(finalScheduledAppointmentCSN);
            });
        }

        /**
         * Handle the Arrival Notification Flow and Appointment Notification flow
         */
        if (mAppointmentNotification != null) {
            // An appointment or arrival notification with a CSN fetches that appointment's
            // details; the result may open the e-check-in prompt through shcPushDialog.
            String notificationAppointmentCSN = mAppointmentNotification.getCSN();
            if (!TextUtils.isEmpty(notificationAppointmentCSN) && WPUtil.isFeatureEnabled("APPTDETAILS") && mFutureAllowed) {
                shcGetAppointmentDetails(notificationAppointmentCSN);
            }
        }

        // Result from a ticket-scheduling flow run inside this navigation graph; it is ignored
        // until future appointments are allowed and have loaded, because it rebuilds the Upcoming
        // section.
        getParentFragmentManager().setFragmentResultListener("TICKET_SCHEDULING", this, (requestKey, bundle1) -> {
            if (mFutureAllowed && mFutureAppointmentsLoaded) {
                showLoading();
                // Example: with 2 tickets the count becomes 1, so invitations are marked in
                // progress and reloaded; with 1 ticket it becomes 0 and the section is dropped
                // without a reload.
                mSchedulingTicketsCount--;

                mAppointmentsListViewModel.setSchedulingTicketsCount(mSchedulingTicketsCount);

                if (mSchedulingTicketsCount == 0) {
                    // Clean up the invitation section
                    mInvitationAdapter = null;
                    mSectionAdapter.removeSection(INVITATIONS_SECTION_TITLE);
                } else {
                    // Supports multiple Invitation case
                    mAppointmentsListViewModel.setRefreshInvitationsInProgress();
                    // Clearing the flag, with the in-progress mark set on the view model, keeps
                    // displayData from hiding the spinner until the invitations observer runs
                    // again.
                    mInvitationsLoaded = false;
                    mAppointmentsListViewModel.loadInvitations();
                }
                // The Upcoming section is dropped so the next getFutureAppointments result builds
                // it anew with the scheduled appointment included.
                mFutureAppointmentsLoaded = false;
                mFutureAdapter = null;
                mSectionAdapter.removeSection(UPCOMING_SECTION_TITLE);

                Appointment scheduledAppointment = bundle1.getParcelable("APPOINTMENT");
                mAppointmentsListViewModel.addFutureAppointment(scheduledAppointment);
            }
        });

        // Result from the cancel flow: both Invitations and Upcoming are torn down and reloaded,
        // with the loading view shown until displayData sees every flag set again.
        getParentFragmentManager().setFragmentResultListener("CANCEL_APPT", this, (requestKey, bundle12) -> {
            showLoading();
            mAppointmentsListViewModel.setRefreshInvitationsInProgress();
            mInvitationsLoaded = false;
            mInvitationAdapter = null;
            mSectionAdapter.removeSection(INVITATIONS_SECTION_TITLE);
            mAppointmentsListViewModel.loadInvitations();

            mFutureAppointmentsLoaded = false;
            mFutureAdapter = null;
            mSectionAdapter.removeSection(UPCOMING_SECTION_TITLE);

            // Remove the canceled appointments from the future list
            ArrayList<String> canceledAppointments = bundle12.getStringArrayList("DATS");
            // The bundle carries identifiers under the key DATS; the view model removes the future
            // appointments matching them.
            mAppointmentsListViewModel.removeFutureAppointmentByDats(canceledAppointments);
        });

    }

    /**
     * Set by the offers observer; true only when there are no active offers and
     * checkIfNeedToShowBanner finds a recent, unviewed expired offer.
     */
    private boolean mShowBellIconAndMessageForUnavailableOffers = false;
    /**
     * Fetches one future appointment by CSN and parses the XML reply into an Appointment. It
     * offers e-check-in only when the status is NotStarted or InProgress. An IOException thrown
     * while starting the request goes to handleFailedTask.
     */
    private void shcGetAppointmentDetails(String csn) {
        try {
            AppointmentService.loadFutureAppointmentDetails(csn, new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                @Override
                public void onFutureAppointmentDetailsLoaded(String result) {
                    try {
                        Appointment appointment = new Appointment();

                        // Parse to local object.
                        appointment.parse(WPXML.getParser(result), "Appointment");

                        // For a composite appointment the statuses of its components are checked,
                        // and the dialog is pushed once for each qualifying component, each time
                        // for the parent appointment.
                        if (appointment.isCompositeAppointment()) {
                            ArrayList<Appointment> compositeAppointments = new ArrayList<>(appointment.getComponentAppointments());

                            for (Appointment compositeAppointment : compositeAppointments) {
                                if (compositeAppointment.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted ||
                                        compositeAppointment.getECheckInStatus() == Appointment.ECheckInStatus.InProgress) {
                                    shcPushDialog(appointment);
                                }
                            }
                        } else {
                            if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted
                                    || appointment.getECheckInStatus() == Appointment.ECheckInStatus.InProgress) {
                                shcPushDialog(appointment);
                            }
                        }

                    } catch (Exception ex) {
                        new WPCallInformation().setException(ex);
                    }
                }

                @Override
                public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInfo) {

                }
            });
        } catch (IOException e) {
            WPCallInformation callInfo = new WPCallInformation();
            callInfo.setException(e);
            handleFailedTask(callInfo, true);
        }
    }

    /**
     * Builds the notification prompt text and shows it only while the fragment is attached and its
     * activity is not finishing, since the reply can arrive late.
     */
    private void shcPushDialog(Appointment appointment) {

        if (isAdded() && !requireActivity().isFinishing()) {

            // Telemedicine dates are shown in the device's zone; in-person dates use the
            // appointment's own zone.
            TimeZone defaultTimeZone = TimeZone.getDefault();
            if (!appointment.isTelemedicine()) {
                defaultTimeZone = appointment.getTimeZone();
            }

            String dialogTitle = "Appointment";
            // The message embeds line-break and bold markup between the provider name, the full
            // date and the time from getTimeText.
            String dialogMessage = getResources().getText(R.string.shc_push_message_one) + "<br>" +
                    "<b>with</b>" + "<br>" +
                    appointment.getProvider().getName() + "<br>" +
                    "<b>for</b>" + "<br>" +
                    WPDate.DateToString(requireContext(), appointment.getDate(), WPDate.DateFormatType.FULL, defaultTimeZone) + "<br>" +
                    "<b>at</b>" + "<br>" +
                    getTimeText(appointment);

            showPopup(dialogTitle, dialogMessage, appointment);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated once per fragment instance; later calls return the cached root,
        // so the view lookups and scheduling-button visibility are also set only once.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.appointments_list_fragment, container, false);
            mLoadingView = mRootView.findViewById(R.id.Appointments_Loading);
            mGrowableAppointmentsRecyclerView = (GrowableRecyclerView) mRootView.findViewById(R.id.appointments_recyclerview);
            mMakeAppointmentButton = (Button) mRootView.findViewById(R.id.make_appointment_button);

            // Without the scheduling feature, the button and the divider above it are hidden.
            if (!WPBaseFeatureType.ScheduleAppointment.isFeatureEnabled()) {
                mRootView.findViewById(R.id.divider_view).setVisibility(View.GONE);
                mMakeAppointmentButton.setVisibility(View.GONE);
            }
        }
        return mRootView;
    }

    /**
     * Refreshes the Past section when returning from a web after-visit summary.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This is to update the while waiting for processing display when
        // a note is clicked to view, but the processing isn't quite complete by the time
        // we show the AVS view.
        if (selectedPastAppointment != null && selectedPastAppointment.isAvsHasUnviewedNotes()) {
            selectedPastAppointment.setHasUnviewedNotes(false);
            mSectionAdapter.updateSection(PAST_SECTION_TITLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The section adapter, scroll listener and button listener are set up once per fragment
        // instance, because the root view is reused.
        if (mSectionAdapter == null) {
            // The click callback gets a flat position across all sections and subtracts each
            // section's rows in display order to find the tapped item. The code counts one header
            // row per section. Example, with no offers, invitations present, 2 in-progress and 3
            // upcoming: position 1 opens ticket scheduling, position 3 is in-progress item 0, and
            // position 6 is upcoming item 0.
            mSectionAdapter = new SectionsAdapter(requireContext(), true, Comparator.comparingInt(SECTION_TITLES_LIST::indexOf), (view13, position) -> {
                final int offerCount = mActiveOffersAdapter != null ? mActiveOffersAdapter.getCount() : 0;
                final int inProgressCount = mInProgressAdapter != null ? mInProgressAdapter.getCount() : 0;
                final int futureCount = mFutureAdapter != null ? mFutureAdapter.getCount() : 0;
                final int pastCount = mPastAdapter != null ? mPastAdapter.getCount() : 0;

                // Any offer adapter means the Offers header row comes first, so one row is taken
                // off; taps inside the Offers section come out negative and match no later range.
                boolean isOfferSection = mActiveOffersAdapter != null || mUnavailableOffersAdapter != null;
                int newPos = isOfferSection ? position - 1 : position;
                // check if position is an item in offer
                if (mActiveOffersAdapter != null) {
                    newPos -= offerCount;
                }

                // The unavailable-offer section holds one message row.
                if (mUnavailableOffersAdapter != null) {
                    newPos -= 1;
                }

                // check if position is an item in invitations
                if (mInvitationAdapter != null) {
                    // After the Invitations header is removed, a value of 0 means the single
                    // invitation row was tapped.
                    newPos = newPos - 1;
                    if (newPos == 0) {
                        navigateToTicketScheduling();
                        return;
                    }
                    // Skips the invitation row itself.
                    newPos -= 1;
                }

                // check if position is an item in List
                if (mInProgressAdapter != null) {
                    // Skips the In-Progress header; a value inside [0, inProgressCount) is an
                    // in-progress item.
                    newPos = newPos - 1;
                    if (0 <= newPos && newPos < inProgressCount) {
                        resolveOnInProgressItemClick(newPos);
                        return;
                    }
                    newPos -= inProgressCount;
                }

                // The Upcoming and Past headers are always counted, even when their adapters are
                // null.
                newPos = newPos - 1;
                if (0 <= newPos && newPos < futureCount) {
                    resolveOnFutureItemClick(newPos);
                    return;
                }
                newPos -= futureCount;
                // Past header row.
                newPos -= 1;
                if (0 <= newPos && newPos < pastCount) {
                    resolveOnPastItemClick(newPos);
                }
            });
            mGrowableAppointmentsRecyclerView.setAdapter(mSectionAdapter);

            // Reaching the bottom asks the view model for the next page of past appointments; the
            // observer then appends it.
            mGrowableAppointmentsRecyclerView.addOnScrollToTopBottomListener(new GrowableRecyclerView.IOnScrollToTopBottomListener() {

                @Override
                public void onScrollToBottom() {
                    if (mPastAllowed) {
                        mAppointmentsListViewModel.loadPastAppointments(false);
                        mSectionAdapter.updateSection(PAST_SECTION_TITLE);
                    }
                }

                @Override
                public void onTop() {
                }

                @Override
                public void notOnTop() {
                }
            });

            // Starts the general scheduling workflow as a plain activity; its result is not
            // observed here.
            mMakeAppointmentButton.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), ScheduleAppointmentActivity.class);
                intent.putExtra("WORKFLOW_TITLE", "Make Appointment");
                requireContext().startActivity(intent);
            });
        }

        // Registered on every view creation with the view's lifecycle, so observers from an old
        // view stop when it is destroyed. The emitted value is the number of scheduling tickets; a
        // positive count adds the Invitations section once.
        mAppointmentsListViewModel.getInvitations().observe(getViewLifecycleOwner(), (Integer count) -> {
            mSchedulingTicketsCount = count;
            if (mSchedulingTicketsCount > 0) {
                if (mInvitations.size() == 0) {
                    mInvitations.add(new AppointmentsMessageItem(R.drawable.icn_invitation, getString(R.string.appointment_message_invitation_title), ""));
                }
                if (mInvitationAdapter == null) {
                    mInvitationAdapter = new AppointmentsMessageAdapter(requireContext(), mInvitations, AppointmentsMessageAdapter.MessageType.Invitation);
                    mSectionAdapter.addSection(INVITATIONS_SECTION_TITLE, mInvitationAdapter);
                }
            }

            // Marked loaded even when the count is zero, so an empty result still lets the spinner
            // hide.
            mInvitationsLoaded = true;

            displayData();
        });

        // Without the future feature, the future and offer flags are set at once and neither
        // observer is registered.
        if (mFutureAllowed) {

            mAppointmentsListViewModel.getFutureAppointments().observe(getViewLifecycleOwner(), result -> {
                // A null result with call information is a failure; a null result without it is
                // treated as loaded with nothing to show, and it also marks offers loaded.
                if (result == null) {
                    WPCallInformation callInfo = mAppointmentsListViewModel.getFutureAppointmentsCallInfo();
                    if (callInfo != null) {
                        handleFailedTask(callInfo, true);
                    } else {
                        mFutureAppointmentsLoaded = true;
                        mOffersLoaded = true;

                        displayData();
                    }
                } else {
                    // Fills the future, in-progress, visible and offer lists before the Upcoming
                    // adapter is rebuilt from mVisibleUpcomingList.
                    processFutureAppointments(result);
                    mFutureAppointmentsLoaded = true;
                    // An existing Upcoming section is removed first, so each result replaces the
                    // section instead of adding a second one.
                    if (mFutureAdapter != null) {
                        // Clean up the future section
                        mFutureAdapter = null;
                        mSectionAdapter.removeSection(UPCOMING_SECTION_TITLE);
                    }

                    mFutureAdapter = new AppointmentListAdapter(requireContext(), R.layout.future_appointment_list_item, mVisibleUpcomingList, AppointmentListAdapter.AppointmentType.FUTURE, mBadgeNum);
                    mSectionAdapter.addSection(UPCOMING_SECTION_TITLE, getString(R.string.upcoming_appointment_header_description), mFutureAdapter);

                    displayData();
                }
            });

            // Applies fast-pass offers from the Orion API: these can set a banner for expired
            // offers and flag linked appointments. An Offers section is added when the two
            // waitlist features allow it, and the Upcoming section is made sure to exist.
            mAppointmentsListViewModel.getOrionFastPassOffers().observe(getViewLifecycleOwner(), (OrionFastPassOffers offersObject) -> {
                boolean needsUpdateView = false;

                if (offersObject != null && offersObject.getOffers() != null && offersObject.getOffers().length > 0) {
                    List<OrionFastPassOffer> list = Arrays.asList(offersObject.getOffers());
                    ArrayList<OrionFastPassOffer> offers = new ArrayList<>(list);

                    // Reads mActiveOffers, which processFutureAppointments fills; if this observer
                    // runs before any future result, the list is still empty and the banner check
                    // decides.
                    if (mActiveOffers.size() > 0) {
                        mShowBellIconAndMessageForUnavailableOffers = false;
                    } else {
                        mShowBellIconAndMessageForUnavailableOffers = checkIfNeedToShowBanner(offers);
                    }

                    // Expired offers are matched against mFutureAppointments by CSN, so there is
                    // nothing to flag while it is empty.
                    if (!mFutureAppointments.isEmpty())
                        needsUpdateView = setIfNeedToShowExpiredOfferMessage(offers);

                    // Active offers take precedence: the unavailable message is added only when
                    // there are no active offers and the banner condition holds, and each adapter
                    // is added at most once.
                    if (mAutoWaitlistAllowed && mAutoWaitListAvailable) {
                        // Add offers section
                        if (mActiveOffersAdapter == null && mActiveOffers.size() > 0) {
                            mActiveOffersAdapter = new OffersAdapter(requireContext(), mActiveOffers, AppointmentsListFragment.this);
                            mSectionAdapter.addSection(OFFERS_SECTION_TITLE, mActiveOffersAdapter);
                        } else if (mActiveOffers.size() == 0 && mShowBellIconAndMessageForUnavailableOffers) {
                            if (mUnavailableOffersAdapter == null) {
                                ArrayList<AppointmentsMessageItem> messages = new ArrayList<>();
                                messages.add(new AppointmentsMessageItem(R.drawable.icn_offer_expire, getString(R.string.appointment_message_offer_title), getString(R.string.appointment_message_offer_subtitle)));
                                mUnavailableOffersAdapter = new AppointmentsMessageAdapter(requireContext(), messages, AppointmentsMessageAdapter.MessageType.UnavailableOffer);
                                mSectionAdapter.addSection(OFFERS_SECTION_TITLE, mUnavailableOffersAdapter);
                            }
                        }

                        // Scrolls to the top so the Offers section, which sorts first, comes into
                        // view.
                        if (mActiveOffersAdapter != null || mUnavailableOffersAdapter != null) {
                            mGrowableAppointmentsRecyclerView.smoothScrollToPosition(0);
                        }

                    }
                }

                // Makes sure the Upcoming section exists even when no future result has built it;
                // the adapter is backed by mVisibleUpcomingList, whatever it holds at that time.
                if (mFutureAdapter == null) {
                    // User does not have any future appointments.
                    mFutureAdapter = new AppointmentListAdapter(requireContext(), R.layout.future_appointment_list_item, mVisibleUpcomingList, AppointmentListAdapter.AppointmentType.FUTURE, mBadgeNum);
                    mSectionAdapter.addSection(UPCOMING_SECTION_TITLE, getString(R.string.upcoming_appointment_header_description), mFutureAdapter);
                } else if (needsUpdateView) {
                    mSectionAdapter.updateSection(UPCOMING_SECTION_TITLE);
                }

                // Set whether or not any offers arrived, so an empty or null offers object still
                // releases the spinner.
                mOffersLoaded = true;
                displayData();
            });

        } else {
            // With future appointments not allowed, both dependent flags are satisfied here so
            // displayData can still finish.
            mFutureAppointmentsLoaded = true;
            mOffersLoaded = true;

            displayData();
        }

        if (mPastAllowed) {
            // Each emission is the full past list so far. The local list drops its last row and
            // appends the new tail, then reports the inserted range. Example: 26 local rows and 51
            // incoming give updatePos 25; the list is cut to 25, rows 25 to 50 are appended, and
            // 26 insertions at 25 are reported. The incoming list must be at least as long as the
            // trimmed local list.
            mAppointmentsListViewModel.getPastAppointments().observe(getViewLifecycleOwner(), (List<Appointment> pastAppointments) -> {
                if (pastAppointments != null) {
                    int updatePos = 0;
                    // The last row is dropped and re-added from the incoming list, so it is
                    // refreshed along with the new page.
                    if (mPastAppointments.size() >= 1) {
                        updatePos = mPastAppointments.size() - 1;
                        mPastAppointments.remove(mPastAppointments.size() - 1);
                    }
                    mPastAppointments.addAll(pastAppointments.subList(mPastAppointments.size(), pastAppointments.size()));

                    int updateCount = pastAppointments.size() - updatePos;

                    if (mPastAdapter == null) {
                        mPastAdapter = new AppointmentListAdapter(requireContext(), R.layout.past_appointment_list_item, mPastAppointments, AppointmentListAdapter.AppointmentType.PAST);
                        mSectionAdapter.addSection(PAST_SECTION_TITLE, getString(R.string.past_appointment_header_description), mPastAdapter);
                    }
                    // A load from the start skips the range notification; only appended pages are
                    // announced to the adapter.
                    if (!mAppointmentsListViewModel.isLoadPastAppointmentsFromStart()) {
                        mSectionAdapter.notifySectionItemRangeInserted(mPastAdapter, updatePos, updateCount, true);
                    }
                    // After a past appointment is tapped, its not-viewed state was changed, so the
                    // whole Past section is redrawn once on the next emission.
                    if (pastAppointmentClicked) {
                        pastAppointmentClicked = false;
                        mSectionAdapter.updateSection(PAST_SECTION_TITLE);
                    }
                }

                // Marked loaded even for a null emission, so a failed or empty past load does not
                // keep the spinner up.
                mPastAppointmentsLoaded = true;
                displayData();
            });
        } else {
            mPastAppointmentsLoaded = true;
            displayData();
        }
    }

    /**
     * Started for result so mTicketSchedulingActivityResultLauncher can refresh invitations and
     * upcoming appointments when it returns.
     */
    public void navigateToTicketScheduling() {
        Intent intent = new Intent(requireContext(), TicketSchedulingActivity.class);
        mTicketSchedulingActivityResultLauncher.launch(intent);
    }

    /**
     * The position is already relative to the In-Progress section, so it indexes
     * mInProgressAppointments directly.
     */
    private void resolveOnInProgressItemClick(int position) {
        navigateToFutureAppointmentFragment(mInProgressAppointments.get(position));
    }

    /**
     * Real appointments fill the front of mVisibleUpcomingList and any placeholder rows come after
     * them, so a non-placeholder position indexes mFutureAppointments directly.
     */
    private void resolveOnFutureItemClick(int position) {

        Object item = mVisibleUpcomingList.get(position);
        if (item instanceof DummyAppointment) {
            if (((DummyAppointment) mVisibleUpcomingList.get(position)).getType() == DummyAppointment.DummyType.LoadMore) {
                // The expanded state is stored on the view model, so it survives view recreation.
                // Example: with 10 appointments the list goes from 4 plus the LoadMore row to all
                // 10, and the range reported starts at 4 with a count of 6.
                mAppointmentsListViewModel.setFutureListExpanded(true);
                populateVisibleUpcomingList();
                mSectionAdapter.notifySectionItemRangeInserted(mFutureAdapter, FUTURE_APPT_NUMBER, mVisibleUpcomingList.size() - FUTURE_APPT_NUMBER, true);
            }
        } else {
            // Empty and other placeholder rows are not DummyAppointment LoadMore rows and fall
            // through this branch only when they are not placeholders; tapping an Empty
            // placeholder does nothing.
            navigateToFutureAppointmentFragment(mFutureAppointments.get(position));
        }
    }

    private void navigateToFutureAppointmentFragment(@NonNull String CSN) {
        navigateToFutureAppointmentFragment(CSN, false);
    }

    /**
     * Navigation happens only when the appointment-details feature is on; otherwise the call does
     * nothing, including for ticket results.
     */
    private void navigateToFutureAppointmentFragment(@NonNull String CSN, boolean isTicketScheduling) {
        if (WPUtil.isFeatureEnabled("APPTDETAILS")) {
            AppointmentsListFragmentDirections.ActionAppointmentsListFragmentToFutureAppointmentFragment action = AppointmentsListFragmentDirections.actionAppointmentsListFragmentToFutureAppointmentFragment(CSN);
            action.setCSN(CSN);
            action.setTicketScheduling(isTicketScheduling);
            NavHostFragment.findNavController(this)
                    .navigate(action);
        }
    }

    /**
     * Like the CSN overload, but it also passes whether this appointment should show the
     * expired-offer message that setIfNeedToShowExpiredOfferMessage may have set.
     */
    private void navigateToFutureAppointmentFragment(@NonNull Appointment appointment) {
        if (WPUtil.isFeatureEnabled("APPTDETAILS")) {
            AppointmentsListFragmentDirections.ActionAppointmentsListFragmentToFutureAppointmentFragment action = AppointmentsListFragmentDirections.actionAppointmentsListFragmentToFutureAppointmentFragment(appointment.getCSN());
            action.setCSN(appointment.getCSN());
            action.setShowExpiredMessage(appointment.getShowExpiredOfferMessage());
            NavHostFragment.findNavController(this)
                    .navigate(action);
        }
    }

    /**
     * Opens the in-app summary viewer with the visit category value, the CSN returned by the
     * encryption call, and a suggested PDF file name.
     */
    private void navigateToAvsWebViewFragment(@NonNull String avsContextValue, @NonNull String csn, @NonNull String defaultFilename) {
        AppointmentsListFragmentDirections.ActionAppointmentsListFragmentToAvsWebViewFragment action = AppointmentsListFragmentDirections.actionAppointmentsListFragmentToAvsWebViewFragment(avsContextValue, csn);
        action.setPdfFilename(defaultFilename);
        NavHostFragment.findNavController(this).navigate(action);
    }

    /**
     * Set when a past row is opened; the past observer uses it to redraw the Past section once.
     */
    private boolean pastAppointmentClicked = false;
    /**
     * Placeholder rows in the past list are ignored; real rows open a summary only when the
     * visit-summary feature is on.
     */
    private void resolveOnPastItemClick(int position) {
        if (mPastAppointments.get(position) instanceof DummyAppointment)
            return;

        Appointment appointment = mPastAppointments.get(position);

        // The row is marked viewed locally before the summary opens, so the redraw on return shows
        // it as read.
        if (WPUtil.isFeatureEnabled("VISITSUMMARY")) {
            appointment.setIsNotViewed(false);
            pastAppointmentClicked = true;
            // Mobile-optimized summaries with a CSN open in the web view fragment; every other
            // case uses the native summary activity.
            if (appointment.getAvsType() == Appointment.AvsType.MobileOptimized && !TextUtils.isEmpty(appointment.getCSN())) {
                showAfterVisitSummaryAsWebFeature(appointment);
            } else {
                showAfterVisitSummary(appointment);
            }
        }
    }

    private void showAfterVisitSummary(@NonNull Appointment appointment) {
        // Emergency-department visits use a separate collection name for the summary lookup.
        String collection = appointment.isEDVisit() ? "ED_AVS" : "AVS";
        startActivity(SHCAfterVisitSummaryActivity.makeIntent(requireContext(), appointment.getDat(), collection));
    }

    /**
     * Remembered so onResume can clear its unviewed-notes marker after the summary view closes.
     */
    private Appointment selectedPastAppointment = null;
    private void showAfterVisitSummaryAsWebFeature(Appointment appointment) {
        // Only one request may be in flight; taps while it is pending are ignored.
        if (!mAVSLoading) {
            mAVSLoading = true;
            selectedPastAppointment = appointment;

            ArrayList<String> list = new ArrayList<>();
            list.add(appointment.getCSN());
            // The CSN is sent through the Orion encrypt/decrypt call, and the first value returned
            // is what the web view receives in place of the plain CSN.
            OrionApi.encryptDecryptData(list, true, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult callResult) {
                    // The callback can arrive after the fragment is detached; the fragment is not
                    // touched then.
                    if (!isAdded()) return;
                    mAVSLoading = false;

                    // On success with at least one returned value, navigation proceeds; a
                    // connection error logs the error codes and shows a not-available message.
                    if (callResult.getConnectionError() == null) {
                        OrionEncryptDecryptDataList responseObjectList = callResult.getResponseObject().getResponse(new OrionEncryptDecryptDataList());
                        if (responseObjectList != null &&
                                responseObjectList.getEncryptedDataList() != null &&
                                responseObjectList.getEncryptedDataList().length > 0) {
                            String csn = responseObjectList.getEncryptedDataList()[0].getResponseValue();
                            // The web view is given the visit category's numeric value as its
                            // context.
                            String avsContextValue = String.valueOf(appointment.getVisitCategory().getValue());
                            String defaultFilename = getFilenameToSavePDF(appointment);
                            navigateToAvsWebViewFragment(avsContextValue, csn, defaultFilename);
                        }
                    } else {
                        MyHealthDebugLog.getInstance().debugAfterVisitSummary("Failed to encrypt CSN: " + appointment.getCSN() + callResult.getConnectionError().getErrorCode() + " Meta Code: " + callResult.getConnectionError().getCode());
                        ((MyChartActivity) requireActivity()).displayErrorMessage(getString(R.string.visit_data_not_available),
                                getString(R.string.dialog_title_we_are_sorry), false);
                    }
                }
            });
        }
    }

    /**
     * Builds the suggested PDF name as visit type followed by extra detail in parentheses.
     * Example: visit type Office Visit with provider department Cardiology gives Office
     * Visit(Cardiology).
     */
    private String getFilenameToSavePDF(@NonNull Appointment appointment) {
        String visitTypeName;
        String extraInfo;

        // By default the detail is the provider's name, falling back to the primary department's
        // name when that is empty.
        extraInfo = appointment.getProvider().getName();

        if (TextUtils.isEmpty(extraInfo)) {
            extraInfo = appointment.getPrimaryDepartment().getName();
        }

        // For past admissions the detail becomes the discharge date when known, else the
        // provider's department or, failing that, the primary department.
        if (appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission) {
            if (appointment.getDischargeDate() != null) {
                // The same zone rule as elsewhere: telemedicine uses the device's zone, and
                // in-person visits use the appointment's zone.
                TimeZone timezone = appointment.isTelemedicine() ? TimeZone.getDefault() : appointment.getTimeZone();
                extraInfo = WPDate.DateToString(requireActivity(), appointment.getDischargeDate(), WPDate.DateFormatType.RELATIVE, timezone);
            } else {
                if (!TextUtils.isEmpty(appointment.getProvider().getDepartment().getName())) {
                    extraInfo = appointment.getProvider().getDepartment().getName();
                } else {
                    extraInfo = appointment.getPrimaryDepartment().getName();
                }
            }
        } else if (appointment.getVisitCategory() == Appointment.VisitCategory.PastED) {
            // For past ED visits the provider's department wins, with the primary department used
            // only when it is present and the first is empty.
            extraInfo = appointment.getProvider().getDepartment().getName();

            if (TextUtils.isEmpty(extraInfo) && appointment.getPrimaryDepartment() != null) {
                extraInfo = appointment.getPrimaryDepartment().getName();
            }
        }
        visitTypeName = appointment.getVisitTypeName();
        return visitTypeName + "(" + extraInfo + ")";
    }

    /**
     * Hides the loading view once every allowed source has reported; it never shows it, since
     * showLoading is called by the refresh paths.
     */
    private void displayData() {
        // Only display data if we aren't refreshing invitations and all of them have loaded
        if (mAppointmentsListViewModel.isRefreshInvitationsInProgress()) return;
        // A disallowed source counts as loaded, so, for example, with past appointments off only
        // the invitation, future and offer flags matter.
        if (mInvitationsLoaded && (!mFutureAllowed || mFutureAppointmentsLoaded) && mOffersLoaded && (!mPastAllowed || mPastAppointmentsLoaded)) {
            hideLoading();
        }
    }

    /**
     * Splits the result into in-progress and upcoming appointments, rebuilds the visible upcoming
     * rows, and gathers active offers while linking every waitlist entry to its appointment. Both
     * lists are cleared first, so a repeated result replaces rather than appends.
     */
    private void processFutureAppointments(AppointmentListResult result) {
        ArrayList<Appointment> appointments = result.getAppointments();

        mFutureAppointments.clear();
        mInProgressAppointments.clear();
        for (int i = 0; i < appointments.size(); i++) {
            Appointment futureAppointment = appointments.get(i);
            // E-visits and on-demand video visits go to the In-Progress section; everything else
            // is upcoming.
            if (futureAppointment.isEVisit() || futureAppointment.isOnDemandVideoVisit()) {
                mInProgressAppointments.add(futureAppointment);
            } else {
                mFutureAppointments.add(futureAppointment);
            }
        }

        // Add the in-progress section once there are in-progress appointments.
        if (mInProgressAdapter == null && !mInProgressAppointments.isEmpty()) {
            // The In-Progress section is added the first time there are such appointments and is
            // kept afterward; later results refill the same list object in place.
            mInProgressAdapter = new AppointmentListAdapter(requireContext(), R.layout.future_appointment_list_item, mInProgressAppointments, AppointmentListAdapter.AppointmentType.IN_PROGRESS);
            mSectionAdapter.addSection(IN_PROGRESS_SECTION_TITLE, mInProgressAdapter);
        }

        if (mSchedulingType != SchedulingType.UNALLOWED) {
            mVisibleUpcomingList.add(new DummyAppointment(DummyAppointment.DummyType.NewAppointment));
        }

        // Runs after the split so the visible rows reflect the new mFutureAppointments.
        populateVisibleUpcomingList();

        List<WaitListEntry> entryList = new ArrayList<>(result.getEntries());
        mActiveOffers.clear();
        // Only the first active offer of each entry is kept, but every entry is still attached to
        // its appointment.
        for (WaitListEntry entry : entryList) {
            for (Offer offer : entry.getOffers()) {
                if (isOfferActive(offer)) {
                    mActiveOffers.add(offer);
                    break;
                }
            }
            // Add the entry to the corresponding appointment
            // Required for methods in appointment that populate certain message and callback based on waitlist entry
            putEntryIntoLinkedAppointment(entry);
        }

        // Sorted with Offer's own natural ordering, which fixes the row order in the Offers
        // section.
        Collections.sort(mActiveOffers);

    }

    /**
     * Rebuilds the rows the Upcoming adapter shows from mFutureAppointments and the expanded flag.
     * Examples: 6 appointments collapsed give 4 rows plus LoadMore; 3 give all 3; none gives one
     * Empty row; expanded always gives all of them.
     */
    public void populateVisibleUpcomingList() {
        mVisibleUpcomingList.clear();
        if (mFutureAllowed) {
            // Once expanded, all appointments show and no LoadMore row is added.
            if (mAppointmentsListViewModel.isFutureListExpanded()) {
                mVisibleUpcomingList.addAll(mFutureAppointments);
            } else {
                if (mFutureAppointments.size() > FUTURE_APPT_NUMBER) {
                    mVisibleUpcomingList.addAll(mFutureAppointments.subList(0, FUTURE_APPT_NUMBER));
                    mVisibleUpcomingList.add(new DummyAppointment(DummyAppointment.DummyType.LoadMore));
                } else if (mFutureAppointments.size() > 0) {
                    mVisibleUpcomingList.addAll(mFutureAppointments);
                } else {
                    mVisibleUpcomingList.add(new DummyAppointment(DummyAppointment.DummyType.Empty));
                }
            }
        }
        if (mSchedulingType != SchedulingType.UNALLOWED) {
            mVisibleUpcomingList.add(new DummyAppointment(DummyAppointment.DummyType.NewAppointment));
        }
    }

    /**
     * Reads the upcoming-appointments badge count from the springboard bundle on the activity
     * intent. Without that bundle it reuses the count stored in the Session; if none is stored, it
     * stores 0. A value read from the bundle is stored in the Session for later instances.
     */
    private int getBadgeNum() {
        // Handle springboard badge
        Bundle springboardExtras = requireActivity().getIntent().getExtras() == null ? null : requireActivity().getIntent().getExtras().getBundle("extras_springboard");
        int badgeNum = 0;
        // Without springboard extras, an earlier stored value is returned as is and not written
        // back.
        if (springboardExtras == null) {
            // try and retrieve the badge number from the session

            Integer sessionBadgeNum = (Integer) Session.get("keep_upcoming_appts_alert");
            if (sessionBadgeNum != null) {
                return sessionBadgeNum;
            }
        } else {
            // Defaults to 0 when the bundle lacks the badge key.
            badgeNum = springboardExtras.getInt("extras_apptbadge", 0);
        }

        // store badge number in the session
        Session.add("keep_upcoming_appts_alert", badgeNum);

        return badgeNum;
    }

    /**
     * Swaps the list for the loading view; displayData reverses this once all flags are set.
     */
    private void showLoading() {
        mGrowableAppointmentsRecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mGrowableAppointmentsRecyclerView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    //region Offer related methods
    private boolean isOfferActive(Offer offer) {
        // Only the Active status counts; every other status is treated as inactive and the offer
        // is left out of mActiveOffers.
        switch (offer.getStatus()) {
            case Active:
                return true;
            default:
                return false;
        }
    }

    /**
     * Attaches a waitlist entry to the future appointment it belongs to, so that appointment can
     * build its waitlist message and callbacks.
     */
    private void putEntryIntoLinkedAppointment(WaitListEntry entry) {
        // Starts empty so an entry with neither appointment reference is skipped.
        String entryCsn = "";

        // Load waitlist entry for who's currently at the appointment first
        // fall back to linkedAppt if that is empty
        if (entry.getCurrentAppointment() != null){
            // The current appointment's CSN is preferred; the linked appointment is the fallback
            // when that is null or empty.
            entryCsn = entry.getCurrentAppointment().getCSN();
        }

        if (WPString.isNullOrEmpty(entryCsn) && entry.getLinkedAppointment() != null) {
            entryCsn = entry.getLinkedAppointment().getCSN();
        }

        // A CSN that matches no future appointment is ignored; in-progress appointments are not
        // searched.
        if (!WPString.isNullOrEmpty(entryCsn)) {
            // find the appointment corresponding to the entry & tie them together
            Appointment linkedAppt = getFutureApptByCSN(entryCsn);
            if (linkedAppt != null) {
                linkedAppt.setWaitListEntry(entry);
            }
        }
    }
    //endregion

    //region OrionFastPassOffer
    private boolean checkIfNeedToShowBanner(ArrayList<OrionFastPassOffer> offers) {
        // Returns true on the first offer that has expired, is not older than the threshold of 3
        // used by isExpiredOfferOlderThan, and has not been viewed; otherwise false, including for
        // an empty list.
        for (OrionFastPassOffer offer : offers) {
            if (offer.isExpired() && !offer.isExpiredOfferOlderThan(3) && !offer.isHasViewed())
                return true;
        }
        return false;
    }

    /**
     * Flags each future appointment tied to an expired, non-standalone offer so its details can
     * show the expired-offer message, and returns whether any appointment was flagged.
     */
    private boolean setIfNeedToShowExpiredOfferMessage(ArrayList<OrionFastPassOffer> offers) {
        boolean needToUpdateView = false;
        for (OrionFastPassOffer offer : offers) {
            if (offer.isExpired() && !offer.isStandalone() && offer.getExistingAppointment() != null) {
                String csn = offer.getExistingAppointment().getCsn();

                if (!WPString.isNullOrEmpty(csn)) {
                    // find the appointment linked to the expired offer
                    Appointment linkedAppt = getFutureApptByCSN(csn);
                    // An appointment whose waitlist entry still has an active offer is not
                    // flagged, so the active offer takes precedence.
                    if (linkedAppt != null && (linkedAppt.getWaitListEntry() == null || !linkedAppt.getWaitListEntry().hasActiveOffer())) {
                        // found a matched appointment.
                        needToUpdateView = true;
                        linkedAppt.setShowExpiredOfferMessage(true);
                    }
                }
            }
        }
        return needToUpdateView;
    }

    /**
     * Linear search returning the first future appointment whose CSN equals the argument, or null;
     * the argument must be non-null, which both callers check first.
     */
    private Appointment getFutureApptByCSN(String entryCSN) {
        for (Appointment futureAppointment : mFutureAppointments) {
            if (entryCSN.equals(futureAppointment.getCSN())) {
                return futureAppointment;
            }
        }
        return null;
    }
    //endregion

    //region EntryClickListener
    @Override
    public void interestedInOfferClicked(int position, Offer offer) {
        // Handles the server reply to accepting an offer. Success shows the offered date and time
        // and moves the offer into the upcoming list. Pending only alerts and leaves the offer in
        // place. Any other status is resolved by the offer's current state in handleAcceptFail.
        final WPAsyncListener<String> responseListener = new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if (!isAdded()) return;

                // The reply is XML parsed into RespondToOfferResponse; both its request status and
                // the offer's status are read from it.
                RespondToOfferResponse response = WPXML.parseObject(result, "RespondToOfferResponse", RespondToOfferResponse.class);
                switch (response.getStatus()) {
                    case Success:
                        // The date and the time are both formatted in the offered appointment's
                        // own zone.
                        String offerDate = WPDate.DateToString(requireContext(), offer.getOfferedAppointment().getDateTime(), WPDate.DateFormatType.RELATIVE, offer.getOfferedAppointment().getTimeZone());
                        String offerTime = WPDate.DateToString(requireContext(), offer.getOfferedAppointment().getDateTime(), WPDate.DateFormatType.TIME, offer.getOfferedAppointment().getTimeZone());
                        String msg = requireContext().getString(R.string.wp_futureappointment_alert_offersuccess, offerDate, offerTime);
                        ((MyChartActivity) requireActivity()).displaySuccessMessage(msg, requireContext().getString(R.string.wp_futureappointment_alert_offersuccess_title), false);
                        offerAccepted(offer, response);
                        break;

                    case Pending:
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondpending_accept, R.string.wp_futureappointment_alert_respondpending_accept_title, false);
                        break;

                    // A non-success, non-pending reply is judged by the offer's current status,
                    // since the offer may have changed on the server.
                    default:
                        handleAcceptFail(position, offer, response);
                        break;
                }

                // Every completed response sets RESULT_CODE_UPDATE_ALERTS_YES on the activity,
                // whatever the outcome.
                Intent intent = new Intent();
                requireActivity().setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, intent);
                // Clears the pending mark that the confirm listener set, whatever the outcome.
                offer.setIsRequestPending(false);
            }

            private void handleAcceptFail(int position, Offer offer, RespondToOfferResponse response) {
                if (!isAdded()) return;
                // Active means the accept can be retried; Declined and other statuses remove the
                // offer and post it as viewed; Accepted is handled as a success.
                switch (response.getOfferStatus()) {
                    case Active:
                        ((MyChartActivity) requireActivity()).displayErrorMessage(getResources().getString(R.string.wp_futureappointment_alert_respondfail_tryagain), getResources().getString(R.string.wp_futureappointment_alert_respondfail_title), false);
                        break;

                    case Declined:
                        offerStatusRemove(position, offer, Offer.OfferStatus.Declined);
                        WPOfferDisplayManager.postOffersViewed(offer);
                        ((MyChartActivity) requireActivity()).displayErrorMessage(getResources().getString(R.string.wp_futureappointment_alert_respondfail_alreadydeclined), getResources().getString(R.string.wp_futureappointment_alert_respondfail_title), false);
                        break;

                    case Accepted:
                        offerAccepted(offer, response);
                        break;

                    default:
                        offerStatusRemove(position, offer, response.getOfferStatus());
                        WPOfferDisplayManager.postOffersViewed(offer);
                        ((MyChartActivity) requireActivity()).displayErrorMessage(getResources().getString(R.string.wp_futureappointment_alert_respondfail_unavailable), getResources().getString(R.string.wp_futureappointment_alert_respondfail_title), false);
                        break;
                }
                offer.setIsRequestPending(false);
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo) {
                offer.setIsRequestPending(false);
            }
        };

        // Marks the offer pending once the user confirms, before the request completes.
        ConfirmClickedListener confirmClickedListener = () -> offer.setIsRequestPending(true);

        // Shows the confirmation; the listener runs only after the user confirms and the request
        // completes.
        WPOfferDisplayManager.showConfirmationForOffer(requireContext(), offer, confirmClickedListener, responseListener);
    }

    /**
     * Moves an accepted offer out of the Offers section and rebuilds Upcoming with the returned
     * appointment. The index is read before removal because the notification needs the row the
     * offer occupied.
     */
    private void offerAccepted(Offer offer, RespondToOfferResponse response) {
        Appointment appointment = response.getAppointment();

        // remove the offer from the UI
        int offerPosition = mActiveOffers.indexOf(offer);
        mActiveOffers.remove(offer);
        // The Offers section sorts first and its header is row 0, so list index 0 maps to adapter
        // row 1.
        mSectionAdapter.notifyItemRemoved(offerPosition + 1);

        // if no more offers, clean up the offers header in section adapter
        if (mActiveOffers.size() == 0) {
            // Clearing the reference lets the offers observer add the section again if new active
            // offers arrive.
            mActiveOffersAdapter = null;
            mSectionAdapter.removeSection(OFFERS_SECTION_TITLE);
        }

        offer.setStatus(Offer.OfferStatus.Accepted);

        // Add the appointment to the future list
        mFutureAppointmentsLoaded = false;
        // Upcoming is torn down and its flag cleared so the view model's updated future list
        // rebuilds it through the observer.
        mFutureAdapter = null;
        mSectionAdapter.removeSection(UPCOMING_SECTION_TITLE);
        mAppointmentsListViewModel.insertAcceptedOfferedAppointment(offer, appointment);
    }

    /**
     * Handles declining a waitlist offer. Success and Pending both remove the offer as Declined,
     * with Pending also showing an alert. Failures are resolved from the offer's current status,
     * and the pending mark is always cleared after a reply.
     */
    @Override
    public void declineOfferClicked(int position, Offer offer) {
        final WPAsyncListener<String> responseListener = new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if (!isAdded()) return;

                RespondToOfferResponse response = WPXML.parseObject(result, "RespondToOfferResponse", RespondToOfferResponse.class);

                switch (response.getStatus()) {
                    case Success:
                        offerStatusRemove(position, offer, Offer.OfferStatus.Declined);
                        break;

                    // Pending still removes the offer locally; the alert tells the user the
                    // decline is being processed.
                    case Pending:
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondpending_decline, R.string.wp_futureappointment_alert_respondpending_decline_title, false);
                        offerStatusRemove(position, offer, Offer.OfferStatus.Declined);
                        break;

                    default:
                        handleDeclineFail(position, offer, response);
                        break;
                }

                offer.setIsRequestPending(false);

                Intent intent = new Intent();
                requireActivity().setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, intent);
            }

            // Statuses that mean the offer is gone remove it with that status; Accepted means the
            // offer was already taken and is moved into the upcoming list; anything else asks the
            // user to try again.
            private void handleDeclineFail(int position, Offer offer, RespondToOfferResponse response) {
                if (!isAdded()) return;
                switch (response.getOfferStatus()) {
                    case Declined:
                    case Deleted:
                    case Expired:
                    case Unavailable:
                        offerStatusRemove(position, offer, response.getOfferStatus());
                        break;

                    case Accepted:
                        ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_futureappointment_alert_respondfail_accepted, R.string.wp_futureappointment_alert_respondfail_accepted_title, false);
                        offerAccepted(offer, response);
                        WPOfferDisplayManager.postOffersViewed(offer);
                        break;

                    default:
                        ((MyChartActivity) requireActivity()).displayErrorMessage(getResources().getString(R.string.wp_futureappointment_alert_respondfail_tryagain), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                        break;
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo) {
                offer.setIsRequestPending(false);
            }
        };

        // Sets the pending mark only if no request is already marked pending for this offer.
        ConfirmClickedListener confirmClickedListener = () -> {
            if (!offer.isRequestPending()) {
                offer.setIsRequestPending(true);
            }
        };

        WPOfferDisplayManager.showConfirmationForDecline(requireContext(), offer, confirmClickedListener, responseListener);
    }

    /**
     * Removes an offer from the Offers section and records the status it ended with; the position
     * argument is not used, since the row is found by the offer's index.
     */
    private void offerStatusRemove(int position, Offer offer, Offer.OfferStatus status) {
        int offerPosition = mActiveOffers.indexOf(offer);
        mActiveOffers.remove(offer);
        // Same mapping as offerAccepted: the list index plus one for the Offers header row.
        mSectionAdapter.notifyItemRemoved(offerPosition + 1);

        // if no more offers, clean up the offers header in section adapter
        if (mActiveOffers.size() == 0) {
            mActiveOffersAdapter = null;
            mSectionAdapter.removeSection(OFFERS_SECTION_TITLE);
        }

        // The status is set after removal, on the detached offer object.
        offer.setStatus(status);
    }
    //endregion

    private void showPopup(@Nullable String popupTitle, String popupMessage, Appointment appointment) {

        // Builds a confirm-style dialog with a single primary button that starts e-check-in for
        // the given appointment, then shows it through the hosting MyChartActivity.
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext())
                .setTitle(popupTitle)
                .setMessage(popupMessage)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        MessageDlgButtonDescriptor tempDesc = new MessageDlgButtonDescriptor();
        tempDesc.title = getString(R.string.shc_push_button_begin);
        tempDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // The click handler captures the appointment, so the button acts on the appointment the
        // dialog was built for.
        tempDesc.listener = v -> startECheckinEngine(appointment);

        ArrayList<MessageDlgButtonDescriptor> tempDescs = new ArrayList<>();
        tempDescs.add(tempDesc);

        // Set the adapter for the popup options
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(requireContext(), dialog, tempDescs);
        // Buttons are supplied through a list adapter on the dialog's own list view rather than
        // the builder.
        dialog.getButtonListView().setAdapter(adapter);

        ((MyChartActivity) requireActivity()).displayPopupMessage(dialog, false);
    }

    /**
     * Starts e-check-in for the notified appointment: composite appointments go to the panel
     * check-in activity; others start the shared engine, which reports back through
     * onGetECheckinStatus.
     */
    private void startECheckinEngine(Appointment appointment) {

        // An arrival notification in onCreate selects the Arrival launch type; anything else
        // counts as a notification launch.
        ECheckinEngine.CheckinLaunchType launchType = mArrivalNotification ? ECheckinEngine.CheckinLaunchType.Arrival : ECheckinEngine.CheckinLaunchType.Notification;

        if (appointment.isCompositeAppointment()) {
            Intent intent = new Intent(requireContext(), FuturePanelAppointmentECheckinActivity.class);
            intent.putExtra("CSN", appointment.getCSN());
            startActivity(intent);
        } else {
            // The loading dialog is dismissed in onGetECheckinStatus whatever the outcome.
            showLoadingDialog();
            ECheckinEngine.getCheckinEngineInstance().launchEngine(appointment.getCSN(), launchType, appointment, false, mAppointmentNotification, this);
        }
    }

    /**
     * Returns the time line for the e-check-in prompt. Surgery uses an AM or PM label chosen from
     * the surgery time-of-day text. Other appointments use a formatted time plus a short zone name
     * when a zone is known. A surgery text with neither am nor pm returns null.
     */
    private CharSequence getTimeText(Appointment appointment) {
        CharSequence mTimeString = null;

        if (appointment.isSurgery()) {
            // Matches lowercase am or pm anywhere in the text; am is checked first.
            if (appointment.getSurgeryTimeOfDay().contains("am")) {
                mTimeString = getString(R.string.futureappointment_amappointment);
            } else if (appointment.getSurgeryTimeOfDay().contains("pm")) {
                mTimeString = getString(R.string.futureappointment_pmappointment);
            }
        } else {
            Date apptDate = appointment.getDate();
            TimeZone apptTimeZone = appointment.getTimeZone();

            String time;
            String tzName = "";

            if (apptTimeZone != null) {
                // Telemedicine times are shown in the device's zone even when the appointment has
                // a zone.
                if (appointment.isTelemedicine()) {
                    apptTimeZone = TimeZone.getDefault();
                }

                time = WPDate.DateToString(requireContext(), apptDate, WPDate.DateFormatType.TIME, apptTimeZone);
                mTimeString = time;
                // The daylight-time name is used only when the zone observes daylight time and the
                // date falls in it, so a winter date shows the standard short name.
                tzName = apptTimeZone.getDisplayName(apptTimeZone.useDaylightTime() && apptTimeZone.inDaylightTime(apptDate), TimeZone.SHORT, WPLocale.getLocale());
            } else {
                // With no appointment zone, the time is formatted by the default overload and no
                // zone name is added.
                time = WPDate.DateToString(requireContext(), apptDate, WPDate.DateFormatType.TIME);
                mTimeString = time;
            }

            if (!WPString.isNullOrEmpty(tzName)) {
                CharacterStyle[] emptyCharacterStyle = new CharacterStyle[0];
                // Combines the time and zone name through the time-with-zone string resource, with
                // no styling applied to either part.
                mTimeString = WPUI.formatStrings(requireContext(), new String[]{time, tzName}, R.string.wp_futureappointmenttime_timetimezone, new CharacterStyle[][]{emptyCharacterStyle, emptyCharacterStyle});
            }
        }

        return mTimeString;
    }

    /**
     * Callback from ECheckinEngine after launchEngine. On success it opens the check-in screen
     * only while check-in is not started or still in progress; on failure it releases the engine.
     */
    @Override
    public void onGetECheckinStatus(boolean success) {
        dismissDialog();
        if (success) {
            OrionECheckinStatus companionStatus = ECheckinEngine.getCheckinEngineInstance().getCurrentECheckinStatus();
            // Any other status, such as a completed check-in, launches nothing and leaves the
            // engine in place.
            if (companionStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus()) ||
                    companionStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus())) {
                Intent eCheckinActivityIntent = new Intent(requireContext(), ECheckinActivity.class);
                eCheckinActivityIntent.putExtra("WORKFLOW_TITLE", "Check In");
                mECheckinActivityResultLauncher.launch(eCheckinActivityIntent);
            }
        } else {
            // The shared engine is released only on failure here; after a launch, the
            // questionnaire result callback releases it.
            ECheckinEngine.clearECheckinEngine();
        }
    }
}
