package epic.mychart.appointments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.scheduling.SchedulingDataManager;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.ConnectionError;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.OrionFastPassOffers;
import org.taltara.myhealth.orionapi.model.OrionNewAvsNoteDetails;
import org.taltara.myhealth.orionapi.model.OrionNewAvsNotes;

/**
 * Keeps the appointments list state across configuration changes. Each LiveData is created lazily
 * by its getter, and the load callbacks write to it, so a getter must run before its load
 * completes. LiveData.setValue must be called on the main thread.
 */
public class AppointmentsListViewModel extends ViewModel {

    private MutableLiveData<Integer> mInvitationLiveData;
    private MutableLiveData<AppointmentListResult> mFutureAppointmentsLiveData;
    private MutableLiveData<OrionFastPassOffers> mOrionFastPassOffersMutableLiveData;

    @Nullable private AppointmentListResult mAppointmentListResult;
    @Nullable private WPCallInformation mFutureAppointmentsCallInfo;

    private MutableLiveData<List<Appointment>> mPastAppointmentsLiveData;
    /**
     * Trackers for the 2017 loader, replaced wholesale by each response and cleared when starting
     * over. An empty list counts as fully loaded.
     */
    private final List<IncrementalLoadingTracker> mNextPastAppointmentMap = new ArrayList<>();
    private final List<Appointment> mPastAppointments = new ArrayList<>(); // Appointments to display
    /**
     * Key passed to the 2010 loader for the next page. "-1" is the value used when starting from
     * the beginning; a null or blank value afterwards means no pages remain.
     */
    private String mNextPastAppointmentDatToLoad = "-1";

    private boolean mAllowAutoNavigateToFutureFragment = true; // Whether the screen may auto navigate to FutureAppointmentFragment
    private boolean mFutureListExpanded; // Tracks if the future appointment list is expanded
    private boolean mPastAppointmentsDoneLoading;
    private boolean mLoadPastAppointmentsFromStart;
    private boolean mRefreshInvitationsInProgress;

    /**
     * Get Invitations informational view live data
     *
     * @return the count of scheduling tickets to display
     */
    @NonNull
    public LiveData<Integer> getInvitations() {
        // The first call both creates the live data and starts the request; later calls return the
        // same instance without reloading.
        if (mInvitationLiveData == null) {
            mInvitationLiveData = new MutableLiveData<Integer>();
            loadInvitations();
        }

        return mInvitationLiveData;
    }

    /**
     * Get Future appointments live data
     * @return Future appointment live data
     */
    @NonNull
    public LiveData<AppointmentListResult> getFutureAppointments() {
        if (mFutureAppointmentsLiveData == null) {
            mFutureAppointmentsLiveData = new MutableLiveData<>();
            loadFutureAppointments();
        }

        return mFutureAppointmentsLiveData;
    }

    @NonNull
    public LiveData<OrionFastPassOffers> getOrionFastPassOffers() {
        // No request starts here; values arrive only after a successful future appointment load,
        // which writes into this live data and so needs this getter called first.
        if (mOrionFastPassOffersMutableLiveData == null) {
            mOrionFastPassOffersMutableLiveData = new MutableLiveData<>();
        }

        return mOrionFastPassOffersMutableLiveData;
    }

    /**
     * Get live data of past appointments
     * @return Past appointments live data
     */
    @NonNull
    public LiveData<List<Appointment>> getPastAppointments() {
        if (mPastAppointmentsLiveData == null) {
            mPastAppointmentsLiveData = new MutableLiveData<>();
            loadPastAppointments(true);
        }

        return mPastAppointmentsLiveData;
    }

    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// INVITATIONS //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public void loadInvitations() {
        // Fetch scheduling tickets
        SchedulingDataManager dataManager = SchedulingDataManager.getInstance();
        dataManager.getSchedulingTicketsFromOrion(new SchedulingDataManager.OrionResultListener() {
            @Override
            public void OrionCallSuccess() {
                // The refresh flag is cleared before the count is posted, so observers reading
                // isRefreshInvitationsInProgress in their callback already see false.
                if (mRefreshInvitationsInProgress) {
                    mRefreshInvitationsInProgress = false;
                }
                mInvitationLiveData.setValue(SchedulingDataManager.getInstance().getVisitSpecialties().getSchedulingTickets().length);
            }

            @Override
            public void OrionCallError(ConnectionError error) {
                if (mRefreshInvitationsInProgress) {
                    mRefreshInvitationsInProgress = false;
                }
                // Any failure shows a count of zero rather than keeping the previous value.
                mInvitationLiveData.setValue(0);
            }

            @Override
            public void OrionCallUnspecificError() {
                if (mRefreshInvitationsInProgress) {
                    mRefreshInvitationsInProgress = false;
                }
                mInvitationLiveData.setValue(0);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    //////////////////////////// FUTURE APPOINTMENTS ///////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Load the users first future appointment(s).
     */
    public void loadFutureAppointments() {
        AppointmentService.loadFutureAppointments(new AppointmentService.OnFutureAppointmentsLoadListener() {
            @Override
            public void onFutureAppointmentsLoaded(@NonNull AppointmentListResult result) {
                mFutureAppointmentsCallInfo = null;
                mAppointmentListResult = result;
                mFutureAppointmentsLiveData.setValue(mAppointmentListResult);

                // Offers are requested only after future appointments load; a connection error
                // posts null.
                OrionApi.getFastPassOffers(SHCMiscUtilities.getCurrentUserRelationshipId(), (OrionAPIResult orionAPIResult) -> {
                    if (orionAPIResult.getConnectionError() == null) {
                        OrionFastPassOffers passOffers = orionAPIResult
                            .getResponseObject()
                            .getResponse(new OrionFastPassOffers());
                        mOrionFastPassOffersMutableLiveData.setValue(passOffers);

                    } else {
                        mOrionFastPassOffersMutableLiveData.setValue(null);
                    }
                });
            }

            @Override
            public void onFutureAppointmentsNotLoaded(WPCallInformation callInfo) {
                mFutureAppointmentsCallInfo = callInfo;
                // The cached result is cleared on failure, and the add, remove and replace methods
                // dereference it, so they must not run until a later load succeeds.
                mAppointmentListResult = null;
                mFutureAppointmentsLiveData.setValue(null);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// ORION PAST APPOINTMENTS ////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Load past appointments, either from the beginning of the list or continuing after the
     * appointments already loaded.
     *
     * @param refreshFromTheStart true to start the list from the beginning
     */
    public void loadPastAppointments(boolean refreshFromTheStart) {
        mLoadPastAppointmentsFromStart = refreshFromTheStart;

        // Once every page is loaded the done flag stays set, and nothing in this class clears it,
        // so later calls, including ones asking to start over, make no request.
        if (!mPastAppointmentsDoneLoading) {
            if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
                loadPastAppointments2017();
            } else {
                loadPastAppointments2010();
            }
        }
    }

    /**
     * Async call to fetch set of past appointments
     */
    private void loadPastAppointments2017() {
        // Starting over discards the trackers so the service begins from the first page.
        if (mLoadPastAppointmentsFromStart) {
            mNextPastAppointmentMap.clear();
        }

        AppointmentService.loadPastAppointments2017(mNextPastAppointmentMap, new AppointmentService.OnPastAppointmentsLoadListener2017() {
            @Override
            public void onPastAppointmentsLoaded(@NonNull List<Appointment> appointments, @NonNull List<IncrementalLoadingTracker> nextAppointmentsMap) {
                // Replace the existing map with the returned one
                mNextPastAppointmentMap.clear();
                mNextPastAppointmentMap.addAll(nextAppointmentsMap);

                boolean allPastAppointmentsLoaded = arePastAppointmentsDoneLoading(mNextPastAppointmentMap);
                processLoadPastAppointmentsResponse(appointments, allPastAppointmentsLoaded);
            }

            @Override
            public void onPastAppointmentsNotLoaded(@NonNull WPCallInformation callInformation) {
                mPastAppointmentsLiveData.setValue(null);
            }
        });
    }

    /**
     * Checks if any tracker still has more past appointments to retrieve.
     *
     * @param map the loading trackers
     * @return true if all past appointments have been retrieved
     */
    private boolean arePastAppointmentsDoneLoading(List<IncrementalLoadingTracker> map) {
        for (IncrementalLoadingTracker tracker: map) {
            if (!tracker.isDone()) {
                return false; // At least one tracker has more appointments
            }
        }

        return true; // No more past appointments from any tracker
    }

    /**
     * Load past appointments when the 2017 feature is not available
     */
    private void loadPastAppointments2010() {
        if (mLoadPastAppointmentsFromStart) {
            mNextPastAppointmentDatToLoad = "-1";
        }

        AppointmentService.loadPastAppointments2010(mNextPastAppointmentDatToLoad, new AppointmentService.OnPastAppointmentLoadListener2010() {
            @Override
            public void onPastAppointmentsLoaded(@NonNull List<Appointment> appointments, @Nullable String nextAppointmentDatToLoad) {
                mNextPastAppointmentDatToLoad = nextAppointmentDatToLoad;

                boolean allPastAppointmentsLoaded = arePastAppointmentsDoneLoading(mNextPastAppointmentDatToLoad);
                processLoadPastAppointmentsResponse(appointments, allPastAppointmentsLoaded);
            }

            @Override
            public void onPastAppointmentsNotLoaded(@NonNull WPCallInformation callInformation) {
                mPastAppointmentsLiveData.setValue(null);
            }
        });
    }

    private boolean arePastAppointmentsDoneLoading(String nextDatToLoad) {
        return WPString.isNullOrWhiteSpace(nextDatToLoad);
    }

    /**
     * Process the result from calling for past appointments. This is a common method used for both 2010 and 2017
     *
     * @param appointments         Retrieved appointments
     * @param allAppointmentsLoaded is true all past appointments were loaded, else false
     */
    private void processLoadPastAppointmentsResponse(@NonNull List<Appointment> appointments, boolean allAppointmentsLoaded) {
        // When starting over, a trailing Loading placeholder is appended if more pages remain, or
        // an Empty placeholder if the response was complete and held no appointments.
        if (mLoadPastAppointmentsFromStart) { // Reloading past appointments (starting over again)
            mPastAppointments.clear();
            mPastAppointments.addAll(appointments);

            if (allAppointmentsLoaded) {
                mPastAppointmentsDoneLoading = true;

                if (appointments.size() == 0) { // no past appointments were found
                    mPastAppointments.add(new DummyAppointment(DummyAppointment.DummyType.Empty));
                }
            } else {
                mPastAppointments.add(new DummyAppointment(DummyAppointment.DummyType.Loading));
            }
        } else { // Incrementally loading past appointments
            // Insert new appointments before the loading appointment
            mPastAppointments.addAll(mPastAppointments.size() - 1, appointments);

            // Remove loading appointment
            if (allAppointmentsLoaded) {
                // This assumes the last entry is the Loading placeholder left by an earlier page
                // that was not the final one; new appointments were inserted in front of it and it
                // is removed only once everything is loaded.
                mPastAppointmentsDoneLoading = true;
                mPastAppointments.remove(mPastAppointments.size() - 1);
            }
        }

        // Unviewed-note marking covers only the appointments in this response. When the response
        // is empty, the list is posted if loading is complete, else null is posted.
        if (appointments.size() > 0) {
            OrionApi.getChangedAddedAVSNotes(SHCMiscUtilities.getCurrentUserRelationshipId(), (OrionAPIResult orionAPIResult) -> {
                if (orionAPIResult.getConnectionError() == null) {
                    try {
                        JSONObject json = orionAPIResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                        OrionNewAvsNotes orionNewAvsNotes = new OrionNewAvsNotes();
                        orionNewAvsNotes.setJSONObject(json);

                        if (orionNewAvsNotes.getNotesDetailsList() != null && orionNewAvsNotes.getNotesDetailsList().length > 0) {
                            OrionNewAvsNoteDetails[] appointmentsNotes = orionNewAvsNotes.getNotesDetailsList();
                            for (OrionNewAvsNoteDetails note : appointmentsNotes) {
                                String notesDate = note.getAppointmentTime();

                                // Mark appointments whose time matches the note as having unviewed notes
                                for (Appointment appointment : appointments) {
                                    String appointmentDate = appointment.getInstant();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());

                                    try {
                                        Date date = simpleDateFormat.parse(appointmentDate);

                                        // A note matches only when its appointment time is the
                                        // exact decimal text of the appointment's epoch
                                        // milliseconds, e.g. an instant parsing to 1500000000000
                                        // ms matches "1500000000000" but not "1500000000".
                                        // Instants that fail to parse are skipped.
                                        if (notesDate.equals(String.valueOf(date.getTime()))) {
                                            appointment.setHasUnviewedNotes(true);
                                        }

                                    } catch (ParseException ignored) {}
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // The list is posted whether or not the notes response parsed, so a JSON
                    // failure only loses the unviewed markers.
                    mPastAppointmentsLiveData.setValue(mPastAppointments);

                } else {
                    mPastAppointmentsLiveData.setValue(mPastAppointments);
                }
            });
        } else if (allAppointmentsLoaded) {
            mPastAppointmentsLiveData.setValue(mPastAppointments);
        } else {
            mPastAppointmentsLiveData.setValue(null);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// DATA MANIPULATION ////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /*
     * Set Tickets count
     */
    public void setSchedulingTicketsCount(int schedulingTicketsCount) {
        // Requires getInvitations to have run so the live data exists.
        mInvitationLiveData.setValue(schedulingTicketsCount);
    }

    /**
     * Add future appointment to list, keeping the list sorted by date
     * @param future Future appointment to add
     */
    public void addFutureAppointment(@NonNull Appointment future) {
        // Requires a successful future load; mAppointmentListResult is null before one or after a
        // failed load.
        List<Appointment> futures = mAppointmentListResult.getAppointments();
        // Requires futures to be sorted by date. A miss returns -(insertion point) - 1; e.g. with
        // three appointments and the new date falling between the second and third, the search
        // returns -3 and index becomes 2. An equal date inserts next to an existing match.
        int index = Collections.binarySearch(futures, future,
                (a1, a2) -> a1.getDate().before(a2.getDate()) ? -1 : a1.getDate().after(a2.getDate()) ? 1 : 0
        );
        if(index < 0){
            index = -index - 1;
        }
        // The list inside the cached result is changed in place and the same object is posted
        // again, which still notifies observers.
        futures.add(index, future);
        mFutureAppointmentsLiveData.setValue(mAppointmentListResult); // Update observers
    }

    /**
     * Remove future appointment(s) from list
     * @param dats List of DAT identification keys for future appointments to remove
     */
    public void removeFutureAppointmentByDats(@NonNull List<String> dats) {
        List<Appointment> futures = mAppointmentListResult.getAppointments();
        for (String dat: dats) {
            // Every appointment with a matching DAT is removed; DATs not in the list are ignored.
            futures.removeIf(appt -> (appt.getDat().equals(dat)));
        }

        mFutureAppointmentsLiveData.setValue(mAppointmentListResult); // Update observers
    }

    /**
     * Insert a future appointment when a user has accepted an offered appointment
     *
     * @param offeredAppointment offered appointment which contains the linked appointment
     * @param futureAppointment  the new appointment created from a wait list offer
     */
    public void insertAcceptedOfferedAppointment(@NonNull Offer offeredAppointment, @NonNull Appointment futureAppointment) {
        // Get wait list appointment linked to the offer
        AutoWaitListAppointment wayListAppointment = offeredAppointment.getParent().getLinkedAppointment();
        // With no linked wait list appointment the accepted one is simply added in date order.
        if (wayListAppointment == null) {
            addFutureAppointment(futureAppointment);
        } else {
            replaceAppointmentInList(futureAppointment, wayListAppointment.getCSN());
        }
    }

    /**
     * Replaces an existing appointment in the appointment list result based on the CSN
     * Supports future appointments only.
     *
     * @param futureAppointment the new appointment replacing linked appointment
     * @param appointmentCSN    the csn of the appointment to replace
     */
    private void replaceAppointmentInList(@NonNull Appointment futureAppointment, @NonNull String appointmentCSN) {
        List<Appointment> futures = mAppointmentListResult.getAppointments();

        for (int i = 0; i < futures.size(); i++) {
            // Only the first appointment with this CSN is removed; if none matches, the new
            // appointment is still added.
            if (appointmentCSN.equals(futures.get(i).getCSN())) {
                futures.remove(i);
                break;
            }
        }

        addFutureAppointment(futureAppointment);
    }

    ////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// ACCESSORS /////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    @Nullable
    public WPCallInformation getFutureAppointmentsCallInfo() { return mFutureAppointmentsCallInfo; }

    /**
     * @return boolean if automatic navigation to FutureAppointmentFragment enabled
     */
    public boolean isAllowAutoNavigateToFutureFragment() { return mAllowAutoNavigateToFutureFragment; }

    /**
     * @return the boolean if the future appointment list has been expanded
     */
    public boolean isFutureListExpanded() { return mFutureListExpanded; }

    public boolean isLoadPastAppointmentsFromStart() {
        return mLoadPastAppointmentsFromStart;
    }

    public boolean isRefreshInvitationsInProgress() {
        return mRefreshInvitationsInProgress;
    }
    ////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// MUTATORS //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Sets whether auto navigation to FutureAppointmentFragment is allowed
     *
     * @param allowAutoNavigate the boolean if able to navigate
     */
    public void setAllowAutoNavigateToFutureFragment(boolean allowAutoNavigate) { mAllowAutoNavigateToFutureFragment = allowAutoNavigate; }

    /**
     * Sets whether the future appointment list is expanded
     *
     * @param flag boolean if the future appointment list is expanded
     */
    public void setFutureListExpanded(boolean flag) { mFutureListExpanded = flag; }

    public void setRefreshInvitationsInProgress() {
        mRefreshInvitationsInProgress = true;
    }
}
