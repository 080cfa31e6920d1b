/*
 * Shows an indoor walking route to a department on an SDK map and reports the session's
 * acceptance, arrival and end to a logging API. onCreate, or onNewIntent for a running instance,
 * takes the destination from a parcelable notification or from string extras, builds the app and
 * map keys and hands them to the map view. When placemarks finish loading, getRouteToPlacemark
 * asks for the current location, turns a fresh fix into a directions source and calculates walking
 * directions, whose first route is drawn. Location and orientation updates then drive an
 * orientation check against the current route step, and on the last step a distance under 20 feet
 * shows an arrival banner. While resumed, a local broadcast receiver waits for one arrival message
 * and shows it as a dialog.
 */
package org.lanvedor.myhealth.wayfinding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.DefaultOrientationDetector;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.location.OrientationDetector;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.TransportType;
import com.valrorio.meridian.util.Strings;

import epic.mychart.android.library.R;

import java.util.HashMap;

import org.lanvedor.myhealth.activities.SHCNavigationDrawerActivity;
import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.notification.MyHealthNotification;
import org.lanvedor.myhealth.notification.MyHealthWayfindingNotification;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionLogEventState;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

public class WayfindingActivity extends SHCNavigationDrawerActivity
        implements MapView.MapEventListener, Directions.DirectionsRequestListener,
        MapView.DirectionsEventListener, OrientationDetector.Listener {

    private static String TAG = "WayfindingActivity";

    private static final String DEPARTMENT_NAME = "DEPARTMENT_NAME";
    /**
     * The key string differs from the constant name; createWayfindingIntent stores the department
     * id under it and onCreate reads it back as placemarkId.
     */
    private static final String PLACEMARK_ID = "DEPARTMENT_ID";
    private static final String LOCATION_ID = "LOCATION_ID";
    private static final String MAP_ID = "MAP_ID";

    /**
     * A null departmentName lets onPlacemarksLoadFinish start routing without checking placemarkId
     * and mapId there.
     */
    String departmentName = null;
    String placemarkId = null;
    private String locationId;
    private String mapId;

    private MapView mapView;

    /**
     * appKey comes from locationId alone and is reused for location requests and directions;
     * mapKey combines mapId with locationId.
     */
    private EditorKey appKey;
    private EditorKey mapKey;

    private Directions directions;
    /**
     * First route of the latest directions response, or null when the response had none; the
     * arrival check in onLocationUpdated needs it set.
     */
    private Route route;
    private DirectionsDestination destination;
    /**
     * Latest location and orientation, passed together to the detector; either can still be null
     * when the first check runs.
     */
    private MeridianLocation location;
    private MeridianOrientation orientation;

    /**
     * Number of steps in the drawn route; the last step is index stepCount - 1.
     */
    private int stepCount;

    /**
     * Set from the route in onDirectionsRequestComplete and onRouteStepIndexChange; arrival
     * distance is only measured while it is true.
     */
    private boolean isLastStep = true;

    private OrientationDetector orientationDetector;

    private MyHealthWayfindingNotification wayfindingNotification;
    private MyHealthNotification notificationReceived;

    /**
     * Converts step distance from meters to feet, e.g. 6 m gives 19.68, truncated to 19 feet in
     * onLocationUpdated.
     */
    private double metersToFootMultiplier = 3.28084;

    /**
     * Builds an explicit start intent carrying the four values under the keys onCreate and
     * onNewIntent read.
     */
    public static Intent createWayfindingIntent(Context context, String departmentName,
                                                String departmentId, String locationId, String mapId) {

        Intent intent = new Intent(context, WayfindingActivity.class)
                .putExtra(DEPARTMENT_NAME, departmentName)
                .putExtra(PLACEMARK_ID, departmentId)
                .putExtra(LOCATION_ID, locationId)
                .putExtra(MAP_ID, mapId);

        // An instance already in the task is brought forward instead of a new one being created,
        // so its new extras arrive through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Acceptance is logged before the intent is checked, so a start that finishes early below
        // is still logged as accepted; the handler only logs the call's outcome.
        HashMap<String, Object> logEvent = new HashMap<>();
        logEvent.put("state", OrionLogEventState.ACCEPTED.getValue());

        OrionApi.logEvent(OrionLogEventType.WAY_FINDING, logEvent, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if(orionAPIResult.getConnectionError() != null) {
                    Log.d(TAG, "Log Event call failed: " + orionAPIResult.getConnectionError().getMessage());
                } else {
                    Log.d(TAG, "Log Event call succeeded");
                }
            }
        });

        Log.d(TAG, "Meridian SDK version: " + Meridian.getShared().getSDKVersion()
                + " (" + Meridian.getShared().getSDKVersion() + ")");

        // With no intent, none of the destination or map setup below runs.
        Intent intent = getIntent();
        if(intent != null) {

            // A wayfinding notification takes precedence over the string extras; a notification of
            // any other type falls through to the extras.
            notificationReceived = intent.getParcelableExtra("MyHealthNotification");
            if(notificationReceived instanceof MyHealthWayfindingNotification){
                wayfindingNotification = (MyHealthWayfindingNotification) notificationReceived;
                departmentName = wayfindingNotification.getDepartmentName();
                placemarkId = wayfindingNotification.getPlacemarkId();
                locationId = wayfindingNotification.getLocationId();
                mapId = wayfindingNotification.getMapId();

                Log.d(TAG, "Wayfinding activity started from notification");

            } else {

                departmentName = intent.getStringExtra(DEPARTMENT_NAME);

                // With a department name the start is logged as coming from an appointment
                // address; the next branch reads the same three extras without logging.
                if (departmentName != null) {
                    placemarkId = intent.getStringExtra(PLACEMARK_ID);
                    locationId = intent.getStringExtra(LOCATION_ID);
                    mapId = intent.getStringExtra(MAP_ID);

                    Log.d(TAG, "Wayfinding activity started from appointment address");
                } else if(departmentName == null) {
                    placemarkId = intent.getStringExtra(PLACEMARK_ID);
                    locationId = intent.getStringExtra(LOCATION_ID);
                    mapId = intent.getStringExtra(MAP_ID);

                } else {
                    String locId = LocationManager.getInstance(this).getLocationId();

                    if(locId != null && !locId.isEmpty()) {
                        locationId = LocationManager.getInstance(this).getLocationId();
                        mapId = LocationManager.getInstance(this).getMapId();

                    } else {
                        Log.d(TAG,"Location Id is empty. Cannot start Wayfinding");
                        finish();
                        return;
                    }
                }
            }

            // Only locationId and mapId are required here; a missing placemarkId is caught later
            // in getRouteToPlacemark.
            if(locationId == null || mapId == null) {
                Log.d(TAG,"No map found. Not starting Wayfinding");
                this.finish();
                return;
            }

            mapView = findViewById(R.id.mapview);
            mapView.setMapEventListener(this);
            mapView.setDirectionsEventListener(this);
            mapView.setBackgroundColor(getColor(R.color.mapBackgroundColor));

            // The detector answers through onOrientationRight and onOrientationWrong, and is
            // driven from checkOrientation.
            orientationDetector = new DefaultOrientationDetector();
            orientationDetector.setListener(this);

            // appKey is set on the view before refreshMap sets the map key for the same location.
            appKey = EditorKey.forApp(locationId);
            mapView.setAppKey(appKey);
            refreshMap(mapId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A start for another destination reaches the running instance here, so its extras are
        // read as onCreate reads them and the map is loaded again for them.
        setIntent(intent);
        notificationReceived = intent.getParcelableExtra("MyHealthNotification");
        if(notificationReceived instanceof MyHealthWayfindingNotification){
            wayfindingNotification = (MyHealthWayfindingNotification) notificationReceived;
            departmentName = wayfindingNotification.getDepartmentName();
            placemarkId = wayfindingNotification.getPlacemarkId();
            locationId = wayfindingNotification.getLocationId();
            mapId = wayfindingNotification.getMapId();
        } else {
            departmentName = intent.getStringExtra(DEPARTMENT_NAME);
            placemarkId = intent.getStringExtra(PLACEMARK_ID);
            locationId = intent.getStringExtra(LOCATION_ID);
            mapId = intent.getStringExtra(MAP_ID);
        }

        // The same requirement as onCreate; failing it closes the running instance rather than
        // keeping the previous route.
        if(locationId == null || mapId == null) {
            Log.d(TAG,"No map found. Not starting Wayfinding");
            this.finish();
            return;
        }

        // Reuses the map view found in onCreate rather than looking it up again.
        appKey = EditorKey.forApp(locationId);
        mapView.setAppKey(appKey);
        refreshMap(mapId);
    }

    /**
     * Builds the map key from the given id and the current locationId field, so locationId must
     * already be set for the intended location.
     */
    void refreshMap(String mapId) {

        mapKey = EditorKey.forMap(mapId, locationId);
        mapView.setMapKey(mapKey);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tells ArrivalManager the screen is visible; onPause clears the flag again.
        ArrivalManager.getInstance().setWayfindingActivityInForeground(true);

        mapView.onResume();

        // The receiver is only registered while resumed, matching the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(wayfindingReceiver,
                new IntentFilter("org.lanvedor.myhealth.arrival.WAYFINDING_BROADCAST"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(wayfindingReceiver);

        ArrivalManager.getInstance().setWayfindingActivityInForeground(false);
    }

    @Override
    protected int layoutID() {
        // The layout must contain R.id.mapview, which onCreate looks up.
        return R.layout.activity_wayfinding;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle("MyHealth Wayfinding");
    }

    /**
     * No state is saved or restored here; a recreated activity reads its destination from the
     * intent again in onCreate.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {}

    @Override
    protected void packInstanceState(Bundle outState) {}

    @Override
    protected boolean unpackNonConfigurationInstance(Object object) {
        return true;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    /**
     * Data counts as ready and displayed at once, since the map view loads through its own
     * listeners.
     */
    @Override
    protected boolean isDataReady() {
        return true;
    }

    @Override
    protected void displayData() {}

    @Override
    protected boolean isDataDisplayed() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the in-progress flag in LocationManager however the screen ends.
        LocationManager.getInstance(this).setIndoorWayfindingInProgress(false);

        // mapView is null when onCreate finished before the map setup.
        if(mapView != null)
            this.mapView.onDestroy();

        // Logged as canceled on every destroy, including after arrival or after directions were
        // closed.
        HashMap<String, Object> logEvent = new HashMap<>();
        logEvent.put("state", OrionLogEventState.CANCELED.getValue());

        OrionApi.logEvent(OrionLogEventType.WAY_FINDING, logEvent, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if(orionAPIResult.getConnectionError() != null) {
                    Log.d(TAG, "Log Event call failed: " + orionAPIResult.getConnectionError().getMessage());
                } else {
                    Log.d(TAG, "Log Event call succeeded");
                }
            }
        });
    }


    /**
     *
     * Map callbacks
     */
    @Override
    public void onMapLoadStart() {}

    @Override
    public void onMapLoadFinish() {}

    /**
     * Load failures get no handling; the screen stays open without a route.
     */
    @Override
    public void onMapLoadFail(Throwable error) {}

    @Override
    public void onMapTransformChange(Matrix matrix) {}

    @Override
    public void onUseAccessiblePathsChange() {}

    @Override
    public void onMapRenderFinish() {}

    /**
     * Indoor Wayfinding
     */
    @Override
    public void onPlacemarksLoadFinish() {
        Log.d(TAG, "onPlacemarksLoadFinish");

        // Routing starts when there is no department name, or when placemarkId and mapId are both
        // set; e.g. a department name with a null placemarkId starts nothing.
        if (departmentName == null || (placemarkId != null && mapId != null)) {
            getRouteToPlacemark();
        }
    }

    @Override
    public void onLocationUpdated(MeridianLocation location) {
        // Updates without a provider are dropped before they can replace the stored location.
        if (location == null || location.getProvider() == null)
            return;

        // Stored before checkOrientation so the detector sees the newest fix.
        this.location = location;
        checkOrientation();

        Log.d(TAG, "onLocationUpdated");

        // Arrival is only measured on the last step of a route the view is showing.
        if(route == null || !isLastStep || mapView.getRoute() == null)
            return;

        // Remaining distance of the view's current step, in feet and truncated: 5.9 m gives 19.36,
        // so 19, which counts as arrival; 6.1 m gives 20.01, so 20, which does not.
        int distanceRemaining = (int)(mapView.getRoute().getSteps()
                .get(mapView.getRouteStepIndex()).getUpdatingDistance() * metersToFootMultiplier);

        Log.d(TAG, "Distance in feet: " + distanceRemaining);

        // Under 20 feet the session is logged as completed, the banner shown and LocationManager
        // told of the arrival.
        if(distanceRemaining < 20) {
            HashMap<String, Object> logEvent = new HashMap<>();
            logEvent.put("state", OrionLogEventState.COMPLETED.getValue());

            OrionApi.logEvent(OrionLogEventType.WAY_FINDING, logEvent, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                    if(orionAPIResult.getConnectionError() != null) {
                        Log.d(TAG, "Log Event call failed: " + orionAPIResult.getConnectionError().getMessage());
                    } else {
                        Log.d(TAG, "Log Event call succeeded");
                    }
                }
            });

            mapView.showBannerMessage("You are about to arrive at your destination");
            LocationManager.getInstance(this).completeWayfindingArrival();

        } else {
            mapView.hideBannerMessage("");
        }

    }

    @Override
    public void onOrientationUpdated(MeridianOrientation orientation) {

        this.orientation = orientation;
        checkOrientation();
    }

    /**
     * Directions
     */
    @Override
    public void onDirectionsRequestStart() {
        Log.d(TAG, "Direction request start");
    }

    @Override
    public void onDirectionsRequestComplete(DirectionsResponse response) {
        Log.d(TAG, "Direction request complete");
        // Reset first so a response with no routes leaves route null, which keeps the arrival
        // check off.
        route = null;

        if(response.getRoutes().size() > 0) {
            Log.d(TAG,"Route found");

            // Only the first route of the response is used.
            route = response.getRoutes().get(0);

            if(route != null) {
                mapView.setRoute(route);
                stepCount = route.getSteps().size();
                // A one-step route starts on its last step; with 4 steps isLastStep stays false
                // until onRouteStepIndexChange reports index 3.
                isLastStep = stepCount <= 1;

                Log.d(TAG, "Total step count is: " + stepCount);
            }

        } else {

            Log.d(TAG,"No Route found");
        }
    }

    @Override
    public boolean onDirectionsStart() {
        return false;
    }

    @Override
    public void onDirectionsRequestError(Throwable cause) {
        // Request errors are only logged; no new request is started here.
        Log.d(TAG, "Direction request error");
    }

    @Override
    public void onDirectionsRequestCanceled() {
        Log.d(TAG, "Direction request canceled");
    }

    /**
     *
     * Indoor Wayfinding helper methods
     */
    private void getRouteToPlacemark() {
        Log.d(TAG, "getRouteToPlacemark");
        // Falls back to the location id held by LocationManager when the field is empty.
        if(Strings.isNullOrEmpty(locationId)) {
            locationId = LocationManager.getInstance(this).getLocationId();
        }

        // All three ids are needed to build a placemark key; otherwise no route is requested.
        if(Strings.isNullOrEmpty(placemarkId) || Strings.isNullOrEmpty(mapId) || Strings.isNullOrEmpty(locationId)) {
            Log.d(TAG, "getRouteToPlacemark: NO PLACEMARK FOUND");
            return;
        }

        EditorKey placemarkKey = EditorKey.forPlacemark(placemarkId, mapId, locationId);
        // Kept in a field so startDirections, retries and reroutes reuse the same destination.
        destination = DirectionsDestination.forPlacemarkKey(placemarkKey);

        startDirections();
    }

    private void startDirections() {
        // One current-location request under appKey; its result leads to getDirections through
        // onSourceResult.
        LocationRequest.requestCurrentLocation(this, appKey, new LocationRequest.LocationRequestListener() {
            @Override
            public void onResult(@Nullable MeridianLocation meridianLocation) {
                Log.d(TAG, "onResult");
                // A missing fix or one older than 10 * 1000 ms counts as failure, e.g. a 12000 ms
                // old fix triggers retryRoute, which rebuilds the destination and requests a
                // location again.
                if (meridianLocation == null || meridianLocation.getAgeMillis() > 10 * 1000) {
                    Log.d(TAG,"onResultError");
                    retryRoute();
                    return;
                }

                Log.d(TAG,"onResultSuccess");
                // The source is the fix's own point on the fix's own map key.
                onSourceResult(destination, DirectionsSource.forMapPoint(meridianLocation.getMapKey(), meridianLocation.getPoint()));
            }

            @Override
            public void onError(LocationRequest.ErrorType errorType) {
                Log.d(TAG,"onError");
                if(errorType == LocationRequest.ErrorType.CANCELED) return;

            }
        });
    }

    /**
     * Hands the source and destination to getDirections.
     */
    protected void onSourceResult(@NonNull final DirectionsDestination destination, @NonNull final DirectionsSource source) {
        Log.d(TAG,"onSourceResult");
        getDirections(destination, source);
    }

    private void getDirections(DirectionsDestination destination, DirectionsSource source) {
        Log.d(TAG, "getDirections");
        Directions.Builder builder = new Directions.Builder();
        // This activity is the listener, so the result returns to onDirectionsRequestComplete or
        // onDirectionsRequestError.
        directions = builder
                .setAppKey(appKey)
                .setSource(source)
                .setDestination(destination)
                .setTransportType(TransportType.WALKING)
                .setListener(this)
                .build();
        directions.calculate();
    }

    /**
     * Goes back through getRouteToPlacemark, so the ids are checked again before another location
     * request.
     */
    private void retryRoute() {
        Log.d(TAG,"retryRoute");
        getRouteToPlacemark();
    }

    @Override
    public boolean onRouteStepIndexChange(int newStep) {
        checkOrientation();
        // The last step is index stepCount - 1, e.g. index 4 of a 5-step route.
        if (newStep == stepCount-1 ) {
            isLastStep = true;
        }
        else
            isLastStep = false;

        return false;
    }

    @Override
    public void onDirectionsReroute() {
        Log.d(TAG,"onDirectionsReroute called");
        // A reroute reuses the stored destination with a freshly requested location.
        startDirections();
    }

    @Override
    public boolean onDirectionsClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onDirectionsClosed() {
        // Resets the detector and hides any banner before the screen closes.
        if(orientationDetector != null) {
            orientationDetector.reset();

            if(mapView != null)
                mapView.hideBannerMessage(null);
        }

        // RESULT_OK marks closing the directions, against RESULT_CANCELED from onBackPressed.
        setResult(Activity.RESULT_OK);
        finish();
        return false;
    }

    @Override
    public boolean onDirectionsError(Throwable error) {
        return false;
    }

    @Override
    public void onOrientationRight() {
        mapView.hideBannerMessage(null);
    }

    @Override
    public void onOrientationWrong() {

        mapView.showBannerMessage("Reorient yourself to the direction line");
    }

    private void checkOrientation() {
        // Skipped until the view shows a route; location and orientation are passed even if one of
        // them is still null.
        if(orientationDetector == null || mapView == null || mapView.getRoute() == null)
            return;

        // The step checked is the one the map view currently reports.
        orientationDetector.checkOrientation(location, orientation, mapView.getRoute().getSteps().get(mapView.getRouteStepIndex()));
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED tells the caller the user left with back rather than by closing the
        // directions.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Registered in onResume and removed in onPause; handles arrival broadcasts sent through
     * LocalBroadcastManager.
     */
    BroadcastReceiver wayfindingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first, so only the first arrival broadcast shows a dialog until
            // onResume registers it again.
            LocalBroadcastManager.getInstance(WayfindingActivity.this).unregisterReceiver(wayfindingReceiver);

            // Title and message come straight from the broadcast extras and are passed to the
            // dialog as they are, even if null.
            String arrivalTitle = intent.getStringExtra("WAYFINDING_ARRIVAL_TITLE");
            String arrivalMessage = intent.getStringExtra("WAYFINDING_ARRIVAL_MESSAGE");

            new SHCMessageDialog.Builder(WayfindingActivity.this)
                    .setDialogType(SHCMessageDialog.DialogType.Success)
                    .setTitle(arrivalTitle)
                    .setMessage(arrivalMessage)
                    .create()
                    .showWindow(null);
        }

    };

}
