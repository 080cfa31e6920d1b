/*
 * Serves the map, call and arrival buttons of a provider view built either from an Appointment or
 * from an OrionVisitSchedulingSlot. Each constructor sets one of the two sources and leaves the
 * other null, and the map and call handlers check the appointment first. For an appointment, the
 * map handler looks up the department's beacon through ArrivalManager. When the beacon's location
 * matches LocationManager's current location, it asks MeridianApi for the department placemark to
 * start indoor wayfinding; failed or empty results, and the slot case, fall back to outdoor
 * directions through WPUtil. The call and arrival handlers only show dialogs through the hosting
 * MyChartActivity.
 */
package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.api.MeridianApi;
import org.lanvedor.myhealth.api.MeridianResponse;
import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitProviderView;
import org.lanvedor.myhealth.meridianmodel.MeridianPlacemarks;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.wayfinding.LocationManager;
import org.lanvedor.myhealth.wayfinding.WayfindingActivity;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;

/**
 * Implementation class for SHCVisitProviderView.ProviderViewButtonsClickedListener
 * 1. Handle map, call and arrival button clicks
 */
public class ProviderViewListener implements SHCVisitProviderView.ProviderViewButtonsClickedListener{
    /**
     * Hosting activity used for resources, popups, starting activities and location lookups.
     */
    MyChartActivity mMyActivity;
    /**
     * Set only by the appointment constructor; when it is non-null it wins over the slot.
     */
    Appointment mAppointment;
    /**
     * Set only by the slot constructor; it is used only when mAppointment is null.
     */
    OrionVisitSchedulingSlot mAppointmentSlot;


    /**
     * Appointment source; mAppointmentSlot stays null.
     */
    public ProviderViewListener(MyChartActivity activity, Appointment appointment){
        this.mMyActivity = activity;
        this.mAppointment = appointment;
    }

    /**
     * Slot source; mAppointment stays null.
     */
    public ProviderViewListener(MyChartActivity activity, OrionVisitSchedulingSlot appointmentSlot){
        this.mMyActivity = activity;
        this.mAppointmentSlot = appointmentSlot;
    }
    /**
     * 1. Handles map button click; starts indoor wayfinding when the department is in the current location
     * 2. Otherwise shows directions to the department address
     * @param mapView clicked view
     */
    @Override
    public void onMapButtonClick(View mapView) {
        // With neither source set, the map button does nothing.
        if(mAppointment != null) {
            final String departmentId = mAppointment.getProvider().getDepartment().getID();
            final String departmentName = mAppointment.getProvider().getDepartmentName();

            ArrivalManager arrivalManager = ArrivalManager.getInstance();

            // Beacon info may be missing for the department. The location id then stays null and
            // the outdoor branch below runs.
            ArrivalManager.BeaconInfo destinationBeacon = arrivalManager.getBeaconInfoFromDepartmentId(departmentId);
            String destinationBeaconLocationId = null;
            if(destinationBeacon != null) {
                destinationBeaconLocationId = destinationBeacon.getLocationId();
            }
            // Indoor routing is tried only when the department's beacon location equals the
            // current location id; TextUtils.isEmpty also rejects an empty id.
            if (!TextUtils.isEmpty(destinationBeaconLocationId) && destinationBeaconLocationId.equals(LocationManager.getInstance(mMyActivity).getLocationId())) {

                // If it's in the same location as the source, go to department indoor
                String locationId = destinationBeaconLocationId;
                // The lookup is asynchronous, so the method returns before any navigation. The
                // callback uses departmentName, locationId and destinationBeacon, which work there
                // because they are final or effectively final locals.
                MeridianApi.getPlacemarkForDept(destinationBeaconLocationId, departmentId, new OrionCompletionHandler(){
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult results) {

                        // On a connection error or null response the callback falls back to
                        // outdoor directions.
                        if (results.getConnectionError() == null && results.getResponseObject() != null) {
                            // Any exception from the cast or the parse, including a response
                            // object that is not a MeridianResponse, sends the user to outdoor
                            // directions.
                            try {
                                MeridianResponse response = (MeridianResponse) results.getResponseObject();
                                MeridianPlacemarks placemark = response.getResponse(new MeridianPlacemarks());

                                // A null or empty placemark set means there is no indoor target;
                                // otherwise the first placemark is the destination.
                                if (placemark != null && placemark.getMeridianPlacemarks().length > 0) {
                                    // Starting Indoor Route
                                    String destinationId = placemark.getMeridianPlacemarks()[0].getId();
                                    // The map id comes from the beacon found before the lookup,
                                    // not from the response.
                                    Intent intent = WayfindingActivity.createWayfindingIntent(mMyActivity, departmentName, destinationId, locationId, destinationBeacon.getMapId());
                                    // The in-progress flag is set only after the wayfinding
                                    // activity has been started.
                                    mMyActivity.startActivity(intent);
                                    //Mark indoor wayfinding as in progress
                                    LocationManager.getInstance(mMyActivity).setIndoorWayfindingInProgress(true);
                                } else {
                                    // Starting Outdoor Route
                                    WPUtil.getDirectionsToAddress(mMyActivity, mAppointment.getProvider().getAddress(), "for future appointment", mapView);
                                }
                            } catch (Exception e) {
                                // Starting Outdoor Route
                                e.printStackTrace();
                                // Same outdoor fallback as the other failure paths, using the
                                // provider's address.
                                WPUtil.getDirectionsToAddress(mMyActivity, mAppointment.getProvider().getAddress(), "for future appointment", mapView);
                            }
                        } else {
                            // Starting Outdoor Route
                            WPUtil.getDirectionsToAddress(mMyActivity, mAppointment.getProvider().getAddress(), "for future appointment", mapView);
                        }
                    }
                });
            } else {
                // Starting Outdoor Route
                WPUtil.getDirectionsToAddress(mMyActivity, mAppointment.getProvider().getAddress(), "for future appointment", mapView);
            }
        }else if (mAppointmentSlot != null){
            // The slot path never tries indoor routing; it turns the department's Orion address
            // into a string for the directions call.
            String addressString = mAppointmentSlot.getDepartment().getOrionAddress().addressToString();
            WPUtil.getDirectionsToAddress(mMyActivity, addressString, "for future appointment", mapView);

        }

    }

    /**
     * 1. Handles call button click and provides call service
     * 2. call dialog message for users call confirmation
     */
    @Override
    public void onCallButtonClick(View callView) {
        // Empty default, but the else branch returns before this value could be used.
        String phoneNumber = "";

        if(mAppointment != null) {
            // Reads the primary department's phone rather than the provider's phone.
            phoneNumber = mAppointment.getPrimaryDepartment().getPhone();
        }else if(mAppointmentSlot != null){
            phoneNumber = mAppointmentSlot.getDepartment().getPhone();
        }else {
            // With neither source set, no dialog is shown.
            return;
        }
        // A Confirm-type popup pairs the call prompt with the chosen number; the call itself
        // depends on the user confirming in that dialog.
        mMyActivity.displayMessageWithPhoneNumber(mMyActivity.getResources().getString(R.string.call_dialog_title),mMyActivity.getResources().getString(R.string.call_dialog_message),phoneNumber, SHCMessageDialog.DialogType.Confirm);
    }

    /**
     * 1. Handles the arrival button click and provides the self arrival status message
     * @param arrivalView  view
     * @param isAvailable  bool
     */
    @Override
    public void onArrivalButtonClick(View arrivalView, boolean isAvailable) {
        // isAvailable comes from the view; this handler does not look at the appointment or the
        // slot.
        Resources resources = mMyActivity.getResources();
        if(isAvailable) {
            // Available case: an informational dialog with the self-arrival title.
            SHCMessageDialog earrivalAvailableDialog = new SHCMessageDialog.Builder(mMyActivity)
                    .setTitle(resources.getString(R.string.shc_self_arrival_title))
                    .setMessage(resources.getString(R.string.earrival_available_message))
                    .setDialogType(SHCMessageDialog.DialogType.InfoDialog)
                    .applySpan(false).create();
            // Shown through the activity, like the other popups here.
            mMyActivity.displayPopupMessage(earrivalAvailableDialog, false);
        } else {
            // Unavailable case: an error-type dialog with the sorry title.
            SHCMessageDialog earrivalAvailableDialog = new SHCMessageDialog.Builder(mMyActivity)
                    .setTitle(resources.getString(R.string.dialog_title_we_are_sorry))
                    .setMessage(resources.getString(R.string.earrival_unavailable_message))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .applySpan(false).create();
            // Both outcomes use the same display call and differ only in title, message and dialog
            // type.
            mMyActivity.displayPopupMessage(earrivalAvailableDialog, false);
        }
    }
}
