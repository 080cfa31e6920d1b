/*
 * Loads the current account's inpatient location once and publishes it through a LiveData. The
 * getter creates the LiveData lazily and starts the load. The load either sets null at once, or
 * sends an Orion patient-location request whose completion handler sets the parsed object or null.
 * Observers therefore read null as "no data" on every failure path.
 */
package org.lanvedor.myhealth.inpatient.patientinfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.account.OrionAccount;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPatientLocation;

public class PatientInfoViewModel extends ViewModel {
    /**
     * Null until the first getter call. That call is the only place that creates it and starts the
     * load.
     */
    private MutableLiveData<OrionInpatientPatientLocation> mOrionInpatientPatientLocationLiveData;

    public LiveData<OrionInpatientPatientLocation> getOrionInpatientPatientLocationLiveData() {
        // Later calls return the same instance without reloading, so the request runs at most once
        // per ViewModel.
        if(mOrionInpatientPatientLocationLiveData == null) {
            mOrionInpatientPatientLocationLiveData = new MutableLiveData<>();
            loadOrionInpatientPatientLocation();
        }
        return mOrionInpatientPatientLocationLiveData;
    }

    private void loadOrionInpatientPatientLocation() {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionAccount account = SHCApplication.getCurrentAccount();
        // With no inpatient connect info or no bedside ticket, no request is sent and the LiveData
        // receives null.
        if(account.getOrionInpatientConnectInfo() == null) {
            mOrionInpatientPatientLocationLiveData.setValue(null);
            return;
        }
        if(account.getOrionInpatientConnectInfo() == null) return;

        String bedsideTicket = account.getOrionInpatientConnectInfo().getBedsideTicket();
        
        if(bedsideTicket == null || bedsideTicket.equals("")) {
            mOrionInpatientPatientLocationLiveData.setValue(null);
            return;
        }

        OrionApi.getPatientLocation(relationshipId, bedsideTicket, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                // A connection error yields null. Otherwise the response must contain a
                // "patientLocation" object; if it is missing, getJSONObject throws JSONException
                // and the catch also publishes null.
                if(orionAPIResult.getConnectionError() == null) {
                    try {
                        JSONObject responseJSONObject = orionAPIResult.getResponseObject().getOrionResponseJSONObject();
                        JSONObject patientLocationJSONObject = responseJSONObject.getJSONObject("patientLocation");
                        OrionInpatientPatientLocation orionInpatientPatientLocation = new OrionInpatientPatientLocation();
                        orionInpatientPatientLocation.setJSONObject(patientLocationJSONObject);
                        // The location is filled from the sub-object before it is published, so
                        // observers receive a fully populated instance.
                        mOrionInpatientPatientLocationLiveData.setValue(orionInpatientPatientLocation);
                    } catch (JSONException e) {
                        mOrionInpatientPatientLocationLiveData.setValue(null);
                    }
                } else {
                    mOrionInpatientPatientLocationLiveData.setValue(null);
                }
            }
        });
    }
}
