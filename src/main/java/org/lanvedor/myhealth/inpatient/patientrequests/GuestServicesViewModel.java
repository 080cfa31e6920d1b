/*
 * The first getter call creates the LiveData and starts a single fetch through
 * PatientRequestsOrionMgr. Later calls return the same LiveData without fetching again, so
 * observers that arrive later get the stored result.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Loads the patient's requests once per ViewModel; the value tells whether they were loaded.
 */
public class GuestServicesViewModel extends ViewModel {

    private MutableLiveData<Boolean> mGuestServicesRequestResultLiveData;

    public LiveData<Boolean> getGuestServicesRequestResultLiveData() {
        if (mGuestServicesRequestResultLiveData == null) {
            mGuestServicesRequestResultLiveData = new MutableLiveData<>();
            PatientRequestsOrionMgr.getInstance().getPatientRequestsFromOrion(new PatientRequestsOrionMgr.OrionResultListener() {
                @Override
                public void OrionCallSuccess() {
                    // setValue is valid only on the main thread, so the listener has to be called
                    // there.
                    mGuestServicesRequestResultLiveData.setValue(true);
                }

                @Override
                public void OrionCallErrorOrNoData() {
                    // false covers both a connection error and an answer that has no requests.
                    mGuestServicesRequestResultLiveData.setValue(false);
                }
            });
        }
        return mGuestServicesRequestResultLiveData;
    }
}
