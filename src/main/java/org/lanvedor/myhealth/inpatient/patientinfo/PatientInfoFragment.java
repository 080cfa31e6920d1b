/*
 * Shows a patient's admission details. The fragment inflates its layout, shows a spinner and
 * observes a location LiveData from a fragment-scoped PatientInfoViewModel. When a location
 * arrives, the three PatientInfoSectionView rows are filled through the helper formatters, each of
 * which turns empty input into "N/A". A null emission instead hides the content and shows the
 * error view. The patient name comes from the Session store, not from the location object.
 */
package org.lanvedor.myhealth.inpatient.patientinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPatientLocation;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientProviderProfile;

/**
 * This class represent the patient information screen of the patient portal
 */
public class PatientInfoFragment extends MyChartFragment {
    /**
     * Assigned in onViewCreated and used by handleNoDataError, so that method can only run once
     * the view exists.
     */
    private TextView mErrorView;
    private ViewGroup mContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inpatient_patient_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays up until the first LiveData emission. The observer dismisses it for
        // both data and null, so every load outcome clears it.
        showSpinner();
        final TextView patientNameTV = view.findViewById(R.id.patientname_textview);
        PatientInfoSectionView admittedView = view.findViewById(R.id.admitted_section);
        PatientInfoSectionView bedRoomView = view.findViewById(R.id.roombed_section);
        PatientInfoSectionView physiciansView = view.findViewById(R.id.physicians_section);
        mErrorView = view.findViewById(R.id.errorView);
        mContainer = view.findViewById(R.id.content_container);
        // Scoped to this fragment, so the ViewModel and its already loaded LiveData survive a
        // configuration change. A recreated view then receives the last value without a new
        // request.
        PatientInfoViewModel patientInfoViewModel =
                new ViewModelProvider(this).get(PatientInfoViewModel.class);

        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so the captured views are not touched after that.
        patientInfoViewModel.getOrionInpatientPatientLocationLiveData().observe(getViewLifecycleOwner(),
                orionInpatientPatientLocation -> {
                    dismissSpinner();
                    if(orionInpatientPatientLocation != null) {
                        // The Session value is cast to String, so anything else stored under that
                        // key throws ClassCastException here.
                        patientNameTV.setText((String) Session.get("sPatientName"));
                        admittedView.setupLayout("Admitted Date", getAddmittedDate(orionInpatientPatientLocation));
                        bedRoomView.setupLayout("Room & Bed", getRoomBed(orionInpatientPatientLocation));
                        physiciansView.setupLayout("Attending Physicians", getAttendingPhysiciansNames(orionInpatientPatientLocation));
                    } else {
                        handleNoDataError();
                    }
        });
    }

    /**
     * Returns "N/A" for an empty string. Otherwise it parses the value as decimal milliseconds
     * since the epoch and formats it with "MMM d, yyyy" in the default locale and time zone:
     * abbreviated month, unpadded day and four-digit year. A non-numeric value makes parseLong
     * throw NumberFormatException.
     */
    private String getAddmittedDate(OrionInpatientPatientLocation patientLocation) {
        if(patientLocation.getDateAdmitted().equals("")) return "N/A";
        long admittedLong = Long.parseLong(patientLocation.getDateAdmitted());
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        Date admittedDate = new Date(admittedLong);
        return sdf.format(admittedDate);
    }

    /**
     * Returns the stored text unchanged unless it is empty, in which case the row shows "N/A".
     */
    private String getRoomBed(OrionInpatientPatientLocation patientLocation) {
        if(patientLocation.getRoomAndBed().equals("")) return "N/A";
        return patientLocation.getRoomAndBed();
    }

    /**
     * Returns "N/A" for an empty array. Otherwise it joins every profile name with newlines, so
     * profiles named "A" and "B" yield "A\nB" and the row shows two lines.
     */
    private String getAttendingPhysiciansNames(OrionInpatientPatientLocation patientLocation) {
        OrionInpatientProviderProfile[] profiles = patientLocation.getAttendingPhysicianProfiles();
        if(profiles.length == 0) return "N/A";
        ArrayList<String> attendingPhysicianNames = new ArrayList<>();
        for(OrionInpatientProviderProfile profile : profiles) {
            attendingPhysicianNames.add(profile.getName());
        }
        return TextUtils.join("\n", attendingPhysicianNames);
    }

    /**
     * Swaps the whole content area for the error view, so no partial data stays visible.
     */
    private void handleNoDataError() {
        mContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }
}
