/*
 * Loads a future appointment's details from AppointmentService, parses the XML into an Appointment
 * and publishes it through one LiveData, then chains Orion API calls whose results are published
 * together through a second LiveData. The chain runs from loadAppointment, through a
 * providers-network-status call made only for composite appointments, into
 * getECheckinStatusAndApptStatus. That method fetches the Orion future appointment and, when it
 * carries an Orion appointment, that appointment's status. Results are kept in fields that the
 * callbacks share, so each later step reads what the earlier steps stored. Both LiveData getters
 * must be called before loadAppointment, because the callbacks call setValue on those fields
 * directly.
 */
package epic.mychart.appointments;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.WPXML;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionAppointmentStatus;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointment;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionProvidersNetworkStatus;

public class FutureAppointmentViewModel extends ViewModel {
    /**
     * Receives one OrionAppointmentObjects that bundles the future appointment, its status and the
     * network status; it is created lazily by its getter.
     */
    private MutableLiveData<OrionAppointmentObjects> mOrionAppointmentObjectsLiveData;
    /**
     * Receives the parsed appointment, or null when the load or the parse fails or the parsed CSN
     * is empty.
     */
    private MutableLiveData<Appointment> mEpicAppointmentLiveData;
    /**
     * Set only when the future-appointment call succeeds; after a connection error it keeps any
     * value from an earlier load.
     */
    private OrionFutureAppointment mOrionFutureAppointment;
    /**
     * Set only when the status call succeeds; after a failed call the earlier value remains and is
     * published again.
     */
    private OrionAppointmentStatus mOrionAppointmentStatus;
    /**
     * Cleared to null when the network call fails; only composite appointments make this call.
     */
    private OrionProvidersNetworkStatus mOrionProvidersNetworkStatus;
    /**
     * Reused across loads, so a second loadAppointment parses into the same object rather than a
     * new one.
     */
    private Appointment mEpicAppointment;
    /**
     * Stored and returned for the screen's use; nothing in this class reads it.
     */
    private boolean mECheckinInProgress;
    private boolean mQuestionnairesInProgress;

    /**
     * Creates the LiveData lazily, so every call returns the same instance and observers
     * registered earlier keep receiving values.
     */
    public LiveData<Appointment> getEpicAppointmentLiveData() {
        if (mEpicAppointmentLiveData == null) {
            mEpicAppointmentLiveData = new MutableLiveData<>();
        }
        return mEpicAppointmentLiveData;
    }

    public LiveData<OrionAppointmentObjects> getOrionAppointmentObjectsLiveData() {
        if (mOrionAppointmentObjectsLiveData == null) {
            mOrionAppointmentObjectsLiveData = new MutableLiveData<>();
        }
        return mOrionAppointmentObjectsLiveData;
    }

    /**
     * When epicAppointmentOnly is true, the method stops after publishing the parsed appointment
     * and makes no Orion calls.
     */
    public void loadAppointment(String appointmentCSN, OrganizationInfo organizationInfo, boolean epicAppointmentOnly) {
        try {
            AppointmentService.loadFutureAppointmentDetails(appointmentCSN, false, organizationInfo, new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                @Override
                public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInfo) {
                    mEpicAppointmentLiveData.setValue(null);
                }

                @Override
                public void onFutureAppointmentDetailsLoaded(String response) {
                    try {
                        if (mEpicAppointment == null) {
                            mEpicAppointment = new Appointment();
                        }
                        mEpicAppointment.parse(WPXML.getParser(response), "Appointment");
                        // An empty CSN counts as a failed load, so observers get null and no Orion
                        // call is made.
                        if (TextUtils.isEmpty(mEpicAppointment.getCSN())) {
                            mEpicAppointmentLiveData.setValue(null);
                            return;
                        }
                        mEpicAppointmentLiveData.setValue(mEpicAppointment);
                        if (epicAppointmentOnly) {
                            return;
                        }
                        // For a composite appointment, the network status is requested for every
                        // component's CSN before the status chain; for example, components with
                        // CSNs A and B produce the list [A, B].
                        if (mEpicAppointment.isCompositeAppointment()) {
                            ArrayList<String> componentAppointmentCsns = new ArrayList<>();
                            ArrayList<Appointment> componentAppointments = new ArrayList<>(mEpicAppointment.getComponentAppointments());
                            for (Appointment componentAppointment :
                                    componentAppointments) {
                                componentAppointmentCsns.add(componentAppointment.getCSN());
                            }
                            OrionApi.getProvidersNetworkStatus(SHCMiscUtilities.getCurrentUserRelationshipId(), componentAppointmentCsns, new OrionCompletionHandler() {
                                @Override
                                public void onOrionCallCompleted(OrionAPIResult result) {
                                    // A failure clears the value so that no stale status from an
                                    // earlier load is published; the chain continues either way.
                                    if(result.getConnectionError() == null) {
                                        mOrionProvidersNetworkStatus = result.getResponseObject().getResponse(new OrionProvidersNetworkStatus());
                                    } else {
                                        mOrionProvidersNetworkStatus = null;
                                    }

                                    // Runs only after the network status is stored, so the bundle
                                    // published at the end includes it.
                                    getECheckinStatusAndApptStatus();
                                }
                            });
                        } else {
                            getECheckinStatusAndApptStatus();
                        }
                    } catch (Exception e) {
                        mEpicAppointmentLiveData.setValue(null);
                    }
                }
            });
        } catch (Exception e) {
            mEpicAppointmentLiveData.setValue(null);
        }
    }

    private void getECheckinStatusAndApptStatus() {
        // Links each wait-list offer to its entry as parent before the Orion calls run.
        if (mEpicAppointment.getWaitListEntry() != null) {
            for (Offer currentOffer : mEpicAppointment.getWaitListEntry().getOffers()) {
                currentOffer.setParent(mEpicAppointment.getWaitListEntry());
            }
        }

        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        boolean isCovidQuestionnaireVisit = false;
        String appointmentCSN = mEpicAppointment.getCSN();
        // Chooses the CSN to query. An inpatient appointment with at least one case uses the first
        // case's non-empty CSN and switches to the surgery call. A composite appointment uses its
        // first component whose check-in is NotStarted or InProgress; components that are
        // Completed, InProgress and NotStarted, in that order, pick the second. Otherwise the
        // appointment's own CSN is used.
        if (mEpicAppointment.isInpatientContext() && mEpicAppointment.getCases().size() > 0) {
            String surgeryCSN = mEpicAppointment.getCases().get(0).getCsn();
            if (!TextUtils.isEmpty(surgeryCSN)) {
                appointmentCSN = surgeryCSN;
                isCovidQuestionnaireVisit = true;
            }
        } else if (mEpicAppointment.isCompositeAppointment()) {
            ArrayList<Appointment> componentAppointments = new ArrayList<>(mEpicAppointment.getComponentAppointments());
            for (Appointment currentAppointment :
                    componentAppointments) {
                if (currentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted ||
                        currentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.InProgress) {
                    appointmentCSN = currentAppointment.getCSN();
                    break;
                }
            }
        }

        // Final step: publishes the bundle whether or not the status call succeeded.
        OrionCompletionHandler orionAppointmentStatusObjectsCompletionHandler = new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(result.getConnectionError() == null) {
                    mOrionAppointmentStatus = result.getResponseObject().getResponse(new OrionAppointmentStatus());

                }

                mOrionAppointmentObjectsLiveData.setValue(new OrionAppointmentObjects(mOrionFutureAppointment, mOrionAppointmentStatus, mOrionProvidersNetworkStatus));
            }

        };

        OrionCompletionHandler orionFutureAppointmentDetailsHandler = new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(result.getConnectionError() == null) {
                    OrionFutureAppointment futureAppointment = result.getResponseObject().getResponse(new OrionFutureAppointment());
                    mOrionFutureAppointment = futureAppointment;
                    // The status is fetched only when the future appointment carries an Orion
                    // appointment, using that appointment's CSN rather than the one queried.
                    if (futureAppointment != null && futureAppointment.getOrionAppointment() != null) {
                        OrionApi.getAppointmentStatus(relationshipId,
                                mOrionFutureAppointment.getOrionAppointment().getCsn(),
                                orionAppointmentStatusObjectsCompletionHandler);
                        return;
                    }
                }

                // Reached on a connection error or when no Orion appointment is present, and
                // publishes the bundle with a null status.
                mOrionAppointmentObjectsLiveData.setValue(new OrionAppointmentObjects(mOrionFutureAppointment, null, mOrionProvidersNetworkStatus));
            }
        };

        if (isCovidQuestionnaireVisit) {
            // The surgery call takes both the appointment's own CSN and the case CSN.
            OrionApi.futureSurgeryAppointmentWithCsn(relationshipId, mEpicAppointment.getCSN(), appointmentCSN, orionFutureAppointmentDetailsHandler);
        } else {
            OrionApi.futureAppointmentWithCsn(relationshipId, appointmentCSN, orionFutureAppointmentDetailsHandler);
        }

    }

    /**
     * Immutable holder, so one LiveData value carries all three Orion results together; any of
     * them may be null.
     */
    static class OrionAppointmentObjects {
        private final OrionAppointmentStatus orionAppointmentStatus;
        private final OrionFutureAppointment orionFutureAppointment;
        private final OrionProvidersNetworkStatus providersNetworkStatus;

        OrionAppointmentObjects(OrionFutureAppointment futureAppointment, OrionAppointmentStatus appointmentStatus, OrionProvidersNetworkStatus networkStatus) {
            this.orionFutureAppointment = futureAppointment;
            this.orionAppointmentStatus = appointmentStatus;
            providersNetworkStatus = networkStatus;
        }

        public OrionAppointmentStatus getOrionAppointmentStatus() {
            return orionAppointmentStatus;
        }

        public OrionFutureAppointment getOrionFutureAppointment() {
            return orionFutureAppointment;
        }

        public OrionProvidersNetworkStatus getProvidersNetworkStatus() {
            return providersNetworkStatus;
        }
    }

    public boolean isECheckinInProgress() {
        return mECheckinInProgress;
    }

    public boolean isQuestionnairesInProgress() {
        return mQuestionnairesInProgress;
    }

    public void setECheckinInProgress(boolean mECheckinInProgress) {
        this.mECheckinInProgress = mECheckinInProgress;
    }

    public void setQuestionnairesInProgress(boolean mQuestionnairesInProgress) {
        this.mQuestionnairesInProgress = mQuestionnairesInProgress;
    }
}
