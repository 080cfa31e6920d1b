/*
 * Coordinates indoor wayfinding to the department of the user's next appointment, and holds
 * location caches that other screens read and fill. A beacon trigger enters
 * wayFindingTriggerReceived, which sets isWayfindingInProgress and either resolves locationId from
 * the beacon through updateLocationId or goes straight to startWayfinding. From there each step
 * runs inside the asynchronous callback of the one before: upcoming appointment notification,
 * future appointment lookup for the department id, the department's placemark, the current
 * position, and walking directions. Failure branches clear isWayfindingInProgress so a later
 * trigger can start again, while a found route shows a wayfinding notification and leaves the flag
 * set. The same singleton also keeps hospital locations, floor maps per location and placemark
 * groups per map.
 */
package org.lanvedor.myhealth.wayfinding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.TransportType;
import com.valrorio.meridian.util.Strings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pelretro.stanford.blescan.BeaconManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.lanvedor.myhealth.api.MeridianApi;
import org.lanvedor.myhealth.api.MeridianResponse;
import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.meridianmodel.FloorMaps;
import org.lanvedor.myhealth.meridianmodel.HospitalLocation;
import org.lanvedor.myhealth.meridianmodel.MeridianPlacemark;
import org.lanvedor.myhealth.meridianmodel.MeridianPlacemarks;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;
import org.lanvedor.myhealth.notification.MyHealthWayfindingNotification;
import org.lanvedor.myhealth.notification.NotificationStore;
import org.lanvedor.myhealth.servers.SHCServers;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.taltara.myhealth.orionapi.api.OrionLogEventState;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointment;

/**
 * Implements the directions listener so that getDirections can register this instance, and the
 * four callbacks at the end of the class finish the wayfinding chain.
 */
public class LocationManager implements Directions.DirectionsRequestListener {

    private static final String TAG = LocationManager.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call and never replaced.
     */
    private static LocationManager locationManager = null;
    /**
     * Set in the placemark callback and read again when the wayfinding notification is built after
     * a route is found.
     */
    private String placemarkId;
    /**
     * Department of the fetched appointment; it selects the placemark and is handed to arrival
     * processing in completeWayfindingArrival.
     */
    private String deptId;
    /**
     * Guards against overlapping runs: set when a trigger is accepted and cleared by failure
     * branches, often from callback threads, hence volatile.
     */
    public volatile boolean isWayfindingInProgress = false;
    /**
     * An empty value means the location is unknown, which makes the next trigger look it up from
     * its beacon id.
     */
    private volatile String locationId = "";
    /**
     * Built from locationId; used as the app key for both the current-location request and the
     * directions request.
     */
    private EditorKey locationKey = null;
    /**
     * First taken from the beacon lookup, then overwritten with the map of the department
     * placemark once one is found.
     */
    private String mapId = "";
    private final List<HospitalLocation> meridianHospitalLocations = new ArrayList<>();
    private final Map<String, FloorMaps> locationFloorMaps = new HashMap<>();
    private Context context;
    private MyHealthAppointmentNotification mMyHealthAppointmentNotification;
    private OrionAppointment mOrionAppointment;

    /**
     * Placemarks keyed first by map id and then by group name; getPlacemarksForCategory reads it
     * and setLocationGroups replaces it.
     */
    private Map<String, Map<String, ArrayList<MeridianPlacemark>>> locationGroups = new HashMap<>();

    /**
     * Reset at the start of each run and set true only once a route has been found.
     */
    private boolean mIndoorDirectionRouteFound = false;
    /**
     * Counts startWayfinding calls since the last found route; it is reported as "retries" in
     * every route event and reset to zero only on success, so two failed runs followed by a
     * success report "3".
     */
    private static int retryCount = 0;

    public interface LocationBeaconScanListener {
        void onLocationBeaconScanSuccess();
    }

    /**
     * Held weakly so the singleton does not keep the listener reachable; each use checks that the
     * referent still exists.
     */
    private WeakReference<LocationBeaconScanListener> locationBeaconScanListener;

    // Options
    private enum PIWMode {
        GENERAL_PUBLIC,
        STAFF,
        ALL;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private LocationManager(Context context) {
        this.context = context;
    }

    public void clearMeridianHospitalLocations() {
        meridianHospitalLocations.clear();
    }

    public void setLocationBeaconScanListener(LocationBeaconScanListener locationListener) {
        locationBeaconScanListener = new WeakReference<LocationBeaconScanListener>(locationListener);
    }

    /**
     * Forgets the current location so the next trigger repeats the beacon lookup, then tells the
     * listener on the main thread so it can refresh what it shows.
     */
    public void clearLocationId() {
        locationId = "";
        locationKey = null;
        if (locationBeaconScanListener != null && locationBeaconScanListener.get() != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The referent is read again inside run because it may have been cleared
                    // between posting and running.
                    LocationBeaconScanListener listener = locationBeaconScanListener.get();
                    if (listener != null) {
                        listener.onLocationBeaconScanSuccess();
                    }
                }
            });
        }
    }

    /**
     * Hands the stored appointment, its notification and department to arrival processing, then
     * drops the notification so a second call does nothing until another run stores a new one.
     */
    public void completeWayfindingArrival() {
        if (mMyHealthAppointmentNotification != null) {
            ArrivalManager.getInstance().processAppointmentArrivalAfterProximityEnabledCheck(mOrionAppointment,
                    mMyHealthAppointmentNotification, deptId, true);
            mMyHealthAppointmentNotification = null;
        }
    }

    /**
     * Maps a beacon id to a location through the Orion service; empty results, a missing
     * beaconInfo key, an empty location id, connection errors and JSON errors all end the run by
     * clearing the flag, while a usable id continues with startWayfinding.
     */
    public void updateLocationId(final String beaconId) {
        MyHealthDebugLog.getInstance().debugWayfinding("Updating locationId for beaconId:" + beaconId);
        // The environment name comes from the user's preferred server, so lookups follow whichever
        // server is chosen.
        OrionApi.getLocationId(OrionApi.getOrionEnvironmentName(SHCServers.getPreferredSHCServer(context).getOrionServer()),
                beaconId, new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                        if (orionAPIResult.getConnectionError() != null) {
                            // orion call fail, simply log error and return
                            MyHealthDebugLog.getInstance().debugWayfinding("getLocationId failed: " + orionAPIResult.getConnectionError().getMessage() + " for " + beaconId);
                            isWayfindingInProgress = false;
                        } else if (orionAPIResult.getResponseObject().getOrionResponseJSONObject() != null
                                && orionAPIResult.getResponseObject().getOrionResponseJSONObject().has("beaconInfo")) {
                            try {
                                JSONArray jsonArray = orionAPIResult.getResponseObject().getOrionResponseJSONObject().getJSONArray("beaconInfo");

                                // if beaconInfo is empty, don't try to look for valid location id
                                if (jsonArray.length() == 0) {
                                    isWayfindingInProgress = false;
                                } else {
                                    // as long as beaconInfo is not empty, retrieve the first locationId
                                    String loclocationId = jsonArray.getJSONObject(0).getString("locationId");
                                    if (!Strings.isNullOrEmpty(loclocationId)) {
                                        locationId = loclocationId;
                                        locationKey = EditorKey.forApp(locationId);
                                        // If mapId is missing, getString throws and the catch
                                        // below ends the run, but locationId and locationKey stay
                                        // set from the lines above.
                                        mapId = jsonArray.getJSONObject(0).getString("mapId");
                                        MyHealthDebugLog.getInstance().debugWayfinding("LocationId set to: " + locationId);
                                        MyHealthDebugLog.getInstance().debugWayfinding("MapId set to: " + mapId);

                                        if (locationBeaconScanListener != null && locationBeaconScanListener.get() != null) {
                                            // update current location for HospitalsAndClinicLocationsActivity
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyHealthDebugLog.getInstance().debugWayfinding("Update current location for HospitalsAndClinicLocationsActivity");
                                                    LocationBeaconScanListener listener = locationBeaconScanListener.get();
                                                    if (listener != null) {
                                                        listener.onLocationBeaconScanSuccess();
                                                    }
                                                }
                                            });
                                        }
                                        startWayfinding();
                                    } else {
                                        isWayfindingInProgress = false;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isWayfindingInProgress = false;
                            }
                        } else {
                            isWayfindingInProgress = false;
                        }
                    }
                });
    }

    /**
     * Stores the application context so the singleton does not hold on to whatever component first
     * asked for it.
     */
    public static LocationManager getInstance(Context context) {
        if (locationManager == null) {
            locationManager = new LocationManager(context.getApplicationContext());
        }
        return locationManager;
    }

    /**
     * Synchronized so two triggers arriving together cannot both see the flag cleared and start
     * parallel runs.
     */
    public synchronized void wayFindingTriggerReceived(Context context, String beaconId) {
        MyHealthDebugLog.getInstance().debugWayfinding("Wayfinding trigger received, current location id: " + locationId);
        // Later steps, including the location request and showing the notification, use the
        // context of the latest trigger.
        this.context = context;
        if (isWayfindingInProgress) {
            // we are already running wayfinding, skip
            MyHealthDebugLog.getInstance().debugWayfinding("Wayfinding already in progress, skip");
            return;
        }

        isWayfindingInProgress = true;
        if (Strings.isNullOrEmpty(locationId)) {
            // (re)try to determine locationId
            updateLocationId(beaconId);
        } else  {
            // we have locationId, just start wayfinding directly
            startWayfinding();
        }
    }

    /**
     * Counts the attempt, resets the route flag and catches exceptions thrown while the chain is
     * being started; exceptions raised later inside asynchronous callbacks are handled there
     * instead.
     */
    private void startWayfinding() {
        MyHealthDebugLog.getInstance().debugWayfinding("Start Wayfinding");
        retryCount += 1;
        setIndoorDirectionRouteFound(false);
        try {
            MyHealthDebugLog.getInstance().debugWayfinding("Try to route to appointment department");
            tryToRouteToDepartment();
        } catch (Exception e) {
            MyHealthDebugLog.getInstance().debugWayfinding("Something went wrong for Wayfinding: " + e.getMessage());
            isWayfindingInProgress = false;
        }
    }

    /**
     * Does nothing unless a run is in progress; it fetches the upcoming appointment notification
     * and keeps it, because its security ticket and environment are needed for event logging and
     * arrival processing later.
     */
    private void tryToRouteToDepartment() {
        if (isWayfindingInProgress) {
            MyHealthAppointmentNotification appointmentNotification = NotificationStore.getInstance().getUpcomingAppointmentNotification(null);
            mMyHealthAppointmentNotification = appointmentNotification;
            if (appointmentNotification != null) {
                OrionApi.futureAppointmentWithTicket(appointmentNotification.getSecurityTicket(), mMyHealthAppointmentNotification.getEnvironment(), new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                        if (orionAPIResult.getConnectionError() == null) {
                            // Successful response from Orion. Fetch the placemark location for the department
                            // from Meridian and use it for wayfinding.

                            OrionFutureAppointment futureAppointment = orionAPIResult.getResponseObject().getResponse(new OrionFutureAppointment());
                            // The full appointment is kept for completeWayfindingArrival, and its
                            // department id drives the placemark lookup.
                            mOrionAppointment = futureAppointment.getOrionAppointment();
                            // Logs how many location beacons are being monitored, as context for
                            // the wayfinding event.
                            String monitoredRegionCount = "Monitored Regions: " + Integer.toString(BeaconManager.getBeaconManager().getActiveLocationBeaconsCount());
                            HashMap<String, Object> eventDetail = new HashMap<String, Object>();
                            eventDetail.put("regionEntry", monitoredRegionCount);
                            OrionApi.logEvent(mMyHealthAppointmentNotification.getSecurityTicket(), mMyHealthAppointmentNotification.getEnvironment(),
                                    OrionLogEventType.WAY_FINDING, eventDetail, null);
                            deptId = mOrionAppointment.getDepartmentID();
                            MyHealthDebugLog.getInstance().debugWayfinding("Valid department Id found: " + deptId);

                            // Asks for placemarks of this department within the location resolved
                            // from the beacon.
                            MeridianApi.getPlacemarkForDept(locationId, deptId, new OrionCompletionHandler() {
                                @Override
                                public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                                    if (orionAPIResult.getConnectionError() == null
                                            && orionAPIResult.getResponseObject() != null) {
                                        try {
                                            Object orionResponseObject = orionAPIResult.getResponseObject();
                                            MeridianPlacemarks piwPlacemark = ((MeridianResponse) orionResponseObject).getResponse(new MeridianPlacemarks());
                                            if (piwPlacemark == null || piwPlacemark.getMeridianPlacemarks().length <= 0) {
                                                // We have no placemark information to use. Stop piw tour.
                                                MyHealthDebugLog.getInstance().debugWayfinding("Stopped Wayfinding as no placemark found for department: " + deptId);
                                                isWayfindingInProgress = false;
                                                return;
                                            }
                                            // Only the first placemark is routed to; the rest are
                                            // ignored.
                                            MeridianPlacemark placemark = piwPlacemark.getMeridianPlacemarks()[0];
                                            placemarkId = placemark.getId();
                                            mapId = placemark.getMapId();
                                            MyHealthDebugLog.getInstance().debugWayfinding("Placemark found for dept: " + deptId + ", id: " + placemarkId + " and map: " + mapId);

                                            getRouteToPlacemark(placemark.getId(), placemark.getMapId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MyHealthDebugLog.getInstance().debugWayfinding("Meridian getRouteToPlacemark encountered a problem " + e.getMessage());
                                            isWayfindingInProgress = false;
                                        }
                                    } else {
                                        MyHealthDebugLog.getInstance().debugWayfinding("Placemark request failed for department: " + deptId);
                                        isWayfindingInProgress = false;
                                    }
                                }
                            });
                        } else {
                            MyHealthDebugLog.getInstance().debugWayfinding("Failed to find Future Appointment with ticket. ErrorCode: " + orionAPIResult.getConnectionError().getErrorCode() + " Meta Code: " + orionAPIResult.getConnectionError().getCode());
                            // An invalid ticket or HTTP 403 discards this notification and calls
                            // this method again, which fetches the upcoming notification afresh;
                            // other errors end the run.
                            if (orionAPIResult.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeINVALID_TICKET ||
                                    orionAPIResult.getConnectionError().getCode() == 403) {
                                mMyHealthAppointmentNotification.remove();
                                tryToRouteToDepartment();
                            } else {
                                MyHealthDebugLog.getInstance().debugWayfinding("No valid upcoming appointment found, can't do wayfinding arrival");
                                isWayfindingInProgress = false;
                            }
                        }
                    }
                });
            } else {
                MyHealthDebugLog.getInstance().debugWayfinding("No valid upcoming appointment notification found, can't do wayfinding arrival");
                isWayfindingInProgress = false;
            }
        }
    }

    /**
     * Builds the destination from the placemark, its map and the current location, then asks for
     * the device's current position as the route start.
     */
    private void getRouteToPlacemark(String placemarkId, String mapId) {
        MyHealthDebugLog.getInstance().debugWayfinding("Get route to placemark: " + placemarkId);
        final DirectionsDestination destination = DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark(placemarkId, mapId, locationId));
        LocationRequest.requestCurrentLocation(context, locationKey, new LocationRequest.LocationRequestListener() {
            @Override
            public void onResult(MeridianLocation meridianLocation) {
                // A fix older than 10000 ms counts as no fix; for example an age of 12000 ms ends
                // the run without requesting directions.
                if (meridianLocation == null || meridianLocation.getAgeMillis() > 10000) {
                    MyHealthDebugLog.getInstance().debugWayfinding("requestCurrentLocation returned null");
                    isWayfindingInProgress = false;
                    return; // location is missing or too old
                }

                // The route starts at the reported point on the reported map, which may differ
                // from the destination's map.
                DirectionsSource source = DirectionsSource.forMapPoint(
                        meridianLocation.getMapKey(),
                        meridianLocation.getPoint()
                );
                onSourceResult(destination, source);
            }

            @Override
            public void onError(LocationRequest.ErrorType errorType) {
                MyHealthDebugLog.getInstance().debugWayfinding("requestCurrentLocation returned with errors: " + errorType.toString());
                isWayfindingInProgress = false;
            }
        });
    }

    /**
     * Protected step between locating and routing; it currently passes both ends straight to
     * getDirections.
     */
    protected void onSourceResult(DirectionsDestination destination, DirectionsSource source) {
        getDirections(destination, source);
    }

    /**
     * Requests a walking route keyed by the current location; the outcome arrives in one of the
     * listener callbacks below.
     */
    private void getDirections(DirectionsDestination destination, DirectionsSource source) {
        new Directions.Builder()
                .setAppKey(this.locationKey)
                .setSource(source)
                .setDestination(destination)
                .setTransportType(TransportType.WALKING)
                .setListener(this)
                .build()
                .calculate();
    }

    @Override
    public void onDirectionsRequestStart() {
        MyHealthDebugLog.getInstance().debugWayfinding("Direction request start");
    }

    /**
     * Only the first route counts. Success shows the wayfinding notification, marks the route
     * found, logs an offered event with the retry count and resets that count; failure clears the
     * flag and logs a failed event without resetting the count.
     */
    @Override
    public void onDirectionsRequestComplete(DirectionsResponse response) {
        MyHealthDebugLog.getInstance().debugWayfinding("Direction request complete");
        if (response.getRoutes().size() > 0) {
            Route route = response.getRoutes().get(0);
            if (route != null) {
                    // The distance is only written to the debug log and does not affect what
                    // happens next.
                    float distance = route.getDistance();
                    MyHealthDebugLog.getInstance().debugArrival("Distance to destination: " + distance);
                    // Carries the ids of the placemark, location and map that were routed to, so
                    // the notification can point at the same destination.
                    MyHealthWayfindingNotification arrivePiwNotification = new MyHealthWayfindingNotification("Riverbend Clinics", placemarkId, locationId, mapId);
                    arrivePiwNotification.show(this.context);
                    setIndoorDirectionRouteFound(true);
                    HashMap<String, Object> eventDetail = new HashMap<String, Object>();
                    eventDetail.put("state", OrionLogEventState.OFFERED.getValue());
                    eventDetail.put("getRoute", "Success");
                    eventDetail.put("retries", Integer.toString(retryCount));
                    retryCount = 0;
                    OrionApi.logEvent(mMyHealthAppointmentNotification.getSecurityTicket(), mMyHealthAppointmentNotification.getEnvironment(),
                            OrionLogEventType.WAY_FINDING, eventDetail, null);
            } else {
                // A null first route is treated the same as an empty route list.
                isWayfindingInProgress = false;
                HashMap<String, Object> eventDetail = new HashMap<String, Object>();
                eventDetail.put("getRoute", "Failed");
                eventDetail.put("retries", Integer.toString(retryCount));
                OrionApi.logEvent(mMyHealthAppointmentNotification.getSecurityTicket(), mMyHealthAppointmentNotification.getEnvironment(),
                        OrionLogEventType.WAY_FINDING, eventDetail, null);
            }
        } else {
            isWayfindingInProgress = false;
            HashMap<String, Object> eventDetail = new HashMap<String, Object>();
            eventDetail.put("getRoute", "Failed");
            eventDetail.put("retries", Integer.toString(retryCount));
            OrionApi.logEvent(mMyHealthAppointmentNotification.getSecurityTicket(), mMyHealthAppointmentNotification.getEnvironment(),
                    OrionLogEventType.WAY_FINDING, eventDetail, null);
        }
    }

    @Override
    public void onDirectionsRequestError(Throwable error) {
        // Errors and cancellations only clear the flag; no event is logged for them.
        MyHealthDebugLog.getInstance().debugWayfinding("Direction request error");
        isWayfindingInProgress = false;
    }

    @Override
    public void onDirectionsRequestCanceled() {
        MyHealthDebugLog.getInstance().debugWayfinding("Direction request cancelled");
        isWayfindingInProgress = false;
    }

    /**
     * Flattens every group stored for mapId into one list, then keeps either all of them when
     * piwRegion is "all" or only those whose type contains piwRegion as a substring; an unknown
     * mapId yields an empty list.
     */
    public ArrayList<MeridianPlacemark> getPlacemarksForCategory(String piwRegion, String piwCategory,String mapId) {
        Map<String, ArrayList<MeridianPlacemark>> shcLocations = locationGroups.get(mapId);
        ArrayList<MeridianPlacemark> placemarkArrayList = new ArrayList<>();
        if (shcLocations != null && !shcLocations.isEmpty()) {
            for (Iterator<Map.Entry<String, ArrayList<MeridianPlacemark>>>
                 it = shcLocations.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ArrayList<MeridianPlacemark>> entry = it.next();
                ArrayList<MeridianPlacemark> placemarks = entry.getValue();
                if (placemarks != null) {
                    for (MeridianPlacemark placemark : placemarks) {
                        placemarkArrayList.add(placemark);
                    }
                }
            }
        }

        ArrayList<MeridianPlacemark> selectedPlacemarks = new ArrayList<>();

        if (!piwRegion.equals("all")) {
            for (MeridianPlacemark placemark : placemarkArrayList) {
                // Substring matching means a region "staff" also keeps a placemark of type
                // "staff_only".
                if (placemark.getType().contains(piwRegion)) {
                    selectedPlacemarks.add(placemark);
                }
            }
            placemarkArrayList = selectedPlacemarks;
        }

        return placemarkArrayList;
    }

    /**
     * Returns null for a location whose floor maps were never stored.
     */
    public FloorMaps getFloorMapsForLocation(String locationId) {
        return locationFloorMaps.get(locationId);
    }

    /**
     * A later call for the same location replaces the earlier floor maps.
     */
    public void setFloorMapsForLocation(String locationId, FloorMaps floorMaps) {
        locationFloorMaps.put(locationId, floorMaps);
    }

    public boolean getIndoorWayfindingInProgress() {
        return isWayfindingInProgress;
    }

    /**
     * Returns the live map, so callers that change it change the cached groups.
     */
    public Map<String, Map<String, ArrayList<MeridianPlacemark>>> getLocationGroups() {
        return locationGroups;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getMapId() {
        return mapId;
    }

    /**
     * Returns the live list, which clearMeridianHospitalLocations empties in place.
     */
    public List<HospitalLocation> getMeridianHospitalLocations() {
        return meridianHospitalLocations;
    }

    public boolean indoorDirectionRouteFound() {
        return mIndoorDirectionRouteFound;
    }

    /**
     * Read by indoorDirectionRouteFound; startWayfinding clears it and a successful directions
     * response sets it.
     */
    public void setIndoorDirectionRouteFound(boolean foundValue) {
        mIndoorDirectionRouteFound = foundValue;
    }

    /**
     * Lets callers end a run themselves, which is the only way to clear the flag after a route has
     * been found.
     */
    public void setIndoorWayfindingInProgress(boolean enabled) {
         isWayfindingInProgress = enabled;
    }

    /**
     * Replaces the whole map by reference rather than merging into the existing groups.
     */
    public void setLocationGroups(Map<String, Map<String, ArrayList<MeridianPlacemark>>> locationGroups) {
        this.locationGroups = locationGroups;
    }
}
