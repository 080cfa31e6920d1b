/*
 * Supplies the hospital locations list to the locations fragment through LiveData, loading it
 * lazily on first request. A non-empty list already held by LocationManager is posted as is.
 * Otherwise two requests run in sequence: hospital locations are fetched first, then wayfinding
 * locations, whose image URLs are copied onto matching entries and whose visibility and order
 * filter and sort the result. A null value is posted when either request fails, returns no usable
 * data, or throws. The callbacks use setValue, which requires them to run on the main thread.
 */
package org.lanvedor.myhealth.maps;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.activities.DebugControllerActivity;
import org.lanvedor.myhealth.api.MeridianApi;
import org.lanvedor.myhealth.api.MeridianResponse;
import org.lanvedor.myhealth.meridianmodel.HospitalLocation;
import org.lanvedor.myhealth.meridianmodel.HospitalLocations;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.wayfinding.LocationManager;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.wayfinding.OrionWayfindingLocation;
import org.taltara.myhealth.orionapi.model.wayfinding.OrionWayfindingLocations;

public class HospitalsAndClinicLocationsViewModel extends ViewModel {
    /**
     * Stays null until the first getHospitalLocations call; a posted null value means loading
     * failed.
     */
    public MutableLiveData<List<HospitalLocation>> mHospitalLocationsLiveData;

    /**
     * Only the first call creates the LiveData and starts loading; later calls return the same
     * instance without reloading.
     */
    public LiveData<List<HospitalLocation>> getHospitalLocations() {
        if (mHospitalLocationsLiveData == null) {
            mHospitalLocationsLiveData = new MutableLiveData<>();
            loadHospitalLocations();
        }

        return mHospitalLocationsLiveData;
    }

    private void loadHospitalLocations() {
        List<HospitalLocation> hospitalLocations = LocationManager
                .getInstance(SHCApplication.getContext())
                .getMeridianHospitalLocations();
        // An empty list triggers the network load; a non-empty list is posted directly and skips
        // the filtering below.
        if (hospitalLocations.size() == 0) {
            MeridianApi.getHospitalLocations((apiResult) -> {
                if (apiResult.getConnectionError() == null && apiResult.getResponseObject() != null) {
                    try {
                        MeridianResponse meridianResponse = (MeridianResponse) apiResult.getResponseObject();
                        HospitalLocations locations = meridianResponse.getResponse(new HospitalLocations());

                        // A null location array posts null, the failure signal.
                        if (locations.getHospitalLocations() == null) {
                            mHospitalLocationsLiveData.setValue(null);
                            return;
                        }

                        // Fetched locations are appended to hospitalLocations, which the
                        // wayfinding step then reorders or filters before posting.
                        hospitalLocations.addAll(Arrays.asList(locations.getHospitalLocations()));

                        OrionApi.getWayfindingLocations((apiResult1 -> {
                            if (apiResult1.getConnectionError() == null && apiResult1.getResponseObject() != null) {
                                try {
                                    OrionWayfindingLocations orionWayfindingLocations = apiResult1.getResponseObject().getResponse(new OrionWayfindingLocations());
                                    if (orionWayfindingLocations.getBeaconLocations() == null) {
                                        mHospitalLocationsLiveData.setValue(null);
                                        return;
                                    }

                                    // Copied into an ArrayList because the list from Arrays.asList
                                    // is fixed-size and cannot support the removeIf below.
                                    ArrayList<OrionWayfindingLocation> beaconLocations = new ArrayList<>(Arrays.asList(orionWayfindingLocations.getBeaconLocations()));
                                    // An empty wayfinding list is treated as a failure, not as an
                                    // empty result.
                                    if (beaconLocations.size() == 0) {
                                        mHospitalLocationsLiveData.setValue(null);
                                        return;
                                    }

                                    // Matched by location id; every hospital location whose id
                                    // equals a wayfinding location's id takes that entry's image
                                    // URL.
                                    for (OrionWayfindingLocation orionWayfindingLocation : beaconLocations) {
                                        for (HospitalLocation hospitalLocation : hospitalLocations) {
                                            if (hospitalLocation.getLocationId().equals(orionWayfindingLocation.getLocationId())) {
                                                hospitalLocation.setImageUrl(orionWayfindingLocation.getImageUrl());
                                            }
                                        }
                                    }

                                    // In the production wayfinding state only entries with PATIENT
                                    // visibility are kept, so the ordering below excludes the
                                    // rest.
                                    if (SHCVersionUtil.getInstance().getMobileConfig().getPatientInitiatedWayfindingState() == SHCVersionUtil.PIWState.PROD) {
                                        beaconLocations.removeIf(beaconLocation -> beaconLocation.getVisibility() != OrionWayfindingLocation.WayfindingLocationVisibility.PATIENT);
                                    }
                                    // Sorted ascending by order; for example, orders 3, 1, 2
                                    // become 1, 2, 3.
                                    beaconLocations.sort(Comparator.comparingInt(OrionWayfindingLocation::getOrder));

                                    SharedPreferences sharedPreferences = SHCApplication
                                            .getContext()
                                            .getSharedPreferences(DebugControllerActivity.TAG, Context.MODE_PRIVATE);
                                    // The debug flag is read from the preferences file named by
                                    // DebugControllerActivity.TAG and defaults to false.
                                    boolean isWayfindingDebugEnabled = sharedPreferences.getBoolean("debugWayfinding", false);

                                    // With the debug flag on, the mode is ALL, which the switch
                                    // below does not handle, so the full fetched list is posted
                                    // unfiltered in its fetched order.
                                    PIWMode piwMode = isWayfindingDebugEnabled ? PIWMode.ALL : PIWMode.GENERAL_PUBLIC;
                                    // Built in wayfinding order; hospital locations with no
                                    // matching wayfinding id are left out, and every hospital
                                    // entry sharing a matched id is added.
                                    List<HospitalLocation> orderedLocations = new ArrayList<>();
                                    for (OrionWayfindingLocation orionLocation : beaconLocations) {
                                        for (HospitalLocation hospitalLocation : hospitalLocations) {
                                            if (hospitalLocation.getLocationId().equals(orionLocation.getLocationId())) {
                                                orderedLocations.add(hospitalLocation);
                                            }
                                        }
                                    }

                                    switch (piwMode) {
                                        case GENERAL_PUBLIC:
                                            // Example: fetched A, B, C and sorted wayfinding ids C
                                            // then A leave the list as C, A, with B dropped.
                                            hospitalLocations.clear();
                                            hospitalLocations.addAll(orderedLocations);

                                            break;
                                        case STAFF:
                                            // Removes the matched locations, leaving only those
                                            // without a wayfinding entry.
                                            hospitalLocations.removeAll(orderedLocations);
                                            break;
                                    }

                                    mHospitalLocationsLiveData.setValue(hospitalLocations);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyHealthDebugLog.getInstance().debugWayfinding("Orion getOrionWayfindingLocations encountered a problem " + e.getMessage());
                                    // Any exception while parsing or filtering the wayfinding
                                    // response is logged and reported as failure.
                                    mHospitalLocationsLiveData.setValue(null);
                                }

                            } else {
                                // A connection error or missing response body from the wayfinding
                                // request is reported as failure.
                                mHospitalLocationsLiveData.setValue(null);
                            }
                        }));
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyHealthDebugLog.getInstance().debugWayfinding("Meridian fetchHospitalLocations encountered a problem " + e.getMessage());
                        // Any exception while parsing the hospital locations response is logged
                        // and reported as failure.
                        mHospitalLocationsLiveData.setValue(null);
                    }

                } else {
                    // A connection error or missing response body from the first request is
                    // reported as failure without calling the wayfinding request.
                    mHospitalLocationsLiveData.setValue(null);
                }
            });
        } else {
            mHospitalLocationsLiveData.setValue(hospitalLocations);
        }
    }

    /**
     * Selects how the wayfinding matches shape the posted list; loadHospitalLocations picks only
     * GENERAL_PUBLIC or ALL, depending on the debug flag.
     */
    private enum PIWMode {
        GENERAL_PUBLIC,
        STAFF,
        ALL
    }
}
