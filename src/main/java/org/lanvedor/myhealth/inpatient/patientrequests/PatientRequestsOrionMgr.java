/*
 * A lazily created singleton that fetches the current user's patient requests from Orion and sorts
 * them into three lists for other screens to read. A caller starts getPatientRequestsFromOrion
 * with a listener and reads the getters after OrionCallSuccess. The getters return the stored
 * lists themselves, so their contents change in place on the next successful fetch. A request
 * whose requestType equals Service, ignoring case, is a service request; any other type, including
 * null, counts as general.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.inpatient.OrionPatientRequest;
import org.taltara.myhealth.orionapi.model.inpatient.OrionPatientRequests;

/**
 * Fetches the patient's requests from Orion and keeps the last answer, split into the general
 * requests that can be made, the general requests already submitted, and the service requests.
 */
public class PatientRequestsOrionMgr {
    /** requestType of the requests a patient submits from the general requests screen. */
    public static final String REQUEST_TYPE_GENERAL = "General";
    /** requestType of the services the patient contacts directly (phone or web page). */
    public static final String REQUEST_TYPE_SERVICE = "Service";

    /**
     * getInstance creates the instance on first use and is not synchronized.
     */
    private static PatientRequestsOrionMgr mInstance = null;

    private final ArrayList<OrionPatientRequest> availableGeneralRequestsList = new ArrayList<>();
    private final ArrayList<OrionPatientRequest> submittedGeneralRequestsList = new ArrayList<>();
    private final ArrayList<OrionPatientRequest> serviceRequestsList = new ArrayList<>();

    public static PatientRequestsOrionMgr getInstance() {
        if (mInstance == null) {
            mInstance = new PatientRequestsOrionMgr();
        }
        return mInstance;
    }

    public interface OrionResultListener {
        void OrionCallSuccess();
        void OrionCallErrorOrNoData();
    }

    /**
     * The lists are replaced only by a successful answer that holds at least one request; an error
     * or an empty answer keeps the previous lists and reports OrionCallErrorOrNoData.
     */
    public void getPatientRequestsFromOrion(final OrionResultListener listener) {
        OrionApi.getPatientRequests(SHCMiscUtilities.getCurrentUserRelationshipId(), orionAPIResult -> {
            if (orionAPIResult.getConnectionError() != null) {
                listener.OrionCallErrorOrNoData();
                return;
            }
            OrionPatientRequests requests = orionAPIResult.getResponseObject().getResponse(new OrionPatientRequests());
            OrionPatientRequest[] available = requests.getAvailableRequests();
            OrionPatientRequest[] submitted = requests.getSubmittedRequests();
            // Both arrays null or empty counts as no data, even when there was no connection
            // error.
            if ((available == null || available.length == 0) && (submitted == null || submitted.length == 0)) {
                listener.OrionCallErrorOrNoData();
                return;
            }
            // The lists are cleared only after the data check, so a failed or empty answer leaves
            // the old lists in place.
            availableGeneralRequestsList.clear();
            submittedGeneralRequestsList.clear();
            serviceRequestsList.clear();
            if (available != null) {
                for (OrionPatientRequest request : available) {
                    // For example, a request of type "service" goes to the service list. A null
                    // type goes to the general list, because equalsIgnoreCase(null) is false.
                    if (REQUEST_TYPE_SERVICE.equalsIgnoreCase(request.getRequestType())) {
                        serviceRequestsList.add(request);
                    } else {
                        availableGeneralRequestsList.add(request);
                    }
                }
            }
            if (submitted != null) {
                for (OrionPatientRequest request : submitted) {
                    // Submitted service requests are dropped; only general ones are kept.
                    if (!REQUEST_TYPE_SERVICE.equalsIgnoreCase(request.getRequestType())) {
                        submittedGeneralRequestsList.add(request);
                    }
                }
            }
            // This is called only after all three lists are rebuilt, so the listener reads the new
            // data.
            listener.OrionCallSuccess();
        });
    }

    public ArrayList<OrionPatientRequest> getAvailableGeneralRequestsList() {
        return availableGeneralRequestsList;
    }

    public ArrayList<OrionPatientRequest> getSubmittedGeneralRequestsList() {
        return submittedGeneralRequestsList;
    }

    public ArrayList<OrionPatientRequest> getServiceRequestsList() {
        return serviceRequestsList;
    }
}
