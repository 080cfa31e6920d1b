/*
 * Loads the inpatient dashboard once and exposes it as LiveData for the medications screen. The
 * first call to getOrionInpatientDashboard creates the LiveData and starts the request; later
 * calls, including after the fragment's view is recreated, return the same object without loading
 * again. A successful call publishes the dashboard, while an error publishes null, which the
 * fragment shows as its empty state.
 */
package org.lanvedor.myhealth.inpatient.medications;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDashboard;

public class InpatientMedicinesFragmentViewModel extends ViewModel {

    private MutableLiveData<OrionInpatientDashboard> mOrionInpatientDashboardMutableLiveData;

    public LiveData<OrionInpatientDashboard> getOrionInpatientDashboard() {
        // Lazy creation makes this the only place the load starts, so it runs at most once per
        // ViewModel.
        if (mOrionInpatientDashboardMutableLiveData == null) {
            mOrionInpatientDashboardMutableLiveData = new MutableLiveData<>();
            loadOrionInpatientDashboard();
        }

        return mOrionInpatientDashboardMutableLiveData;
    }

    private void loadOrionInpatientDashboard() {
        InpatientDataManager.getInstance().getPatientDashboard(new InpatientDataManager.OrionResultListener() {
            @Override
            public void OrionCallSuccess() {
                mOrionInpatientDashboardMutableLiveData.setValue(InpatientDataManager.getInstance().getOrionDashboard());
            }

            @Override
            public void OrionCallError() {
                mOrionInpatientDashboardMutableLiveData.setValue(null);
            }
        });
    }
}
