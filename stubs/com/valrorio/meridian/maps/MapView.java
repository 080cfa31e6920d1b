/*
 * Stands in for the indoor-maps SDK's MapView (com.valrorio.meridian.maps.MapView). The SDK's
 * OpenGL map renderer is not rebuilt: this view loads a map's information and placemarks from the
 * maps server (replaced by replacement.MeridianService), keeps a marker per shown placemark plus
 * the markers the app adds, a floor picker for the map's building, a banner, and the route being
 * walked; it follows the device position given to MeridianLocationManager, measures what is left of
 * the current route step, moves to the next step and asks for a new route when the user strays.
 * It tells its listeners what the SDK's view would tell them.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.maps.directions.DirectionsOptions;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.RouteStep;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControl;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControlFloorList;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.PlacemarksRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapView extends RelativeLayout {

    public interface MapEventListener {
        void onMapLoadStart();

        void onMapLoadFinish();

        void onPlacemarksLoadFinish();

        void onMapRenderFinish();

        void onMapLoadFail(Throwable throwable);

        void onMapTransformChange(Matrix transform);

        void onLocationUpdated(MeridianLocation location);

        void onOrientationUpdated(MeridianOrientation orientation);
    }

    public interface MarkerEventListener {
        boolean onMarkerSelect(Marker marker);

        boolean onMarkerDeselect(Marker marker);

        Marker markerForPlacemark(Placemark placemark);

        Marker markerForSelectedMarker(Marker marker);

        boolean onCalloutClick(Marker marker);
    }

    public interface MapClickEventListener {
        boolean onMapClick();

        boolean onLongPress();

        boolean onOverviewButtonClick();

        boolean onLocationButtonClick();
    }

    public interface DirectionsEventListener {
        boolean onDirectionsStart();

        boolean onRouteStepIndexChange(int index);

        boolean onDirectionsClosed();

        boolean onDirectionsError(Throwable error);

        void onUseAccessiblePathsChange();

        boolean onDirectionsClick(Marker marker);

        void onDirectionsReroute();
    }

    /** Thrown while inflating on a device without OpenGL ES 2 (never, for this stand-in). */
    public static class OpenGLNotSupportedException extends RuntimeException {
        public OpenGLNotSupportedException(String message) {
            super(message);
        }
    }

    /** Preference (file "Meridian.PreferencesFile") choosing step-free routes. */
    static final String ACCESSIBLE_PATHS_KEY = "meridian.UseAccessiblePaths";
    /** A step counts as walked when the user is this close (m) to its end. */
    static final float STEP_REACHED_METERS = 2f;

    /** Maps of each app, loaded once per process. */
    private static final Map<EditorKey, List<MapInfo>> MAPS_OF_APP = new HashMap<>();

    private EditorKey appKey;
    private EditorKey mapKey;
    private MapInfo mapInfo;
    private MapOptions options = MapOptions.getDefaultOptions();
    private DirectionsOptions directionsOptions = DirectionsOptions.getDefaultOptions();
    private MapEventListener mapEventListener;
    private MarkerEventListener markerEventListener;
    private MapClickEventListener mapClickEventListener;
    private DirectionsEventListener directionsEventListener;

    private final List<Placemark> placemarks = new ArrayList<>();
    private final Map<Marker, Placemark> placemarkMarkers = new LinkedHashMap<>();
    private final List<Marker> userMarkers = new ArrayList<>();
    private Marker selectedMarker;
    private Marker currentLocationMarker;
    private MeridianLocation userLocation;

    private Route route;
    private int routeStepIndex;

    private final Matrix screenToMap = new Matrix();
    private final TextView banner;
    private final Button closeDirectionsButton;
    private LevelPickerControl levelPicker;
    private MeridianLocationManager locationManager;
    private boolean resumed;
    private int loadGeneration;
    private MeridianRequest<?> pendingRequest;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        banner = new TextView(context);
        banner.setVisibility(View.GONE);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.argb(230, 33, 33, 33));
        banner.setTextColor(Color.WHITE);
        LayoutParams bannerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(ALIGN_PARENT_TOP);
        addView(banner, bannerParams);

        closeDirectionsButton = new Button(context);
        closeDirectionsButton.setText("End directions");
        closeDirectionsButton.setContentDescription("End directions");
        closeDirectionsButton.setVisibility(View.GONE);
        closeDirectionsButton.setOnClickListener(v -> endDirections());
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_BOTTOM);
        closeParams.addRule(CENTER_HORIZONTAL);
        addView(closeDirectionsButton, closeParams);
    }

    // ---------------------------------------------------------------------------------------------
    // Keys, options, listeners
    // ---------------------------------------------------------------------------------------------

    public void setAppKey(EditorKey appKey) {
        this.appKey = appKey;
        if (resumed) {
            startLocationUpdates();
        }
    }

    public EditorKey getAppKey() {
        return appKey;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    /** Shows another map: loads its information and placemarks, then tells the listener. */
    public void setMapKey(EditorKey mapKey) {
        if (mapKey == null) {
            return;
        }
        this.mapKey = mapKey;
        if (appKey == null || !appKey.equals(mapKey.getParent())) {
            setAppKey(mapKey.getParent());
        }
        loadMap();
    }

    public MapInfo getMapInfo() {
        return mapInfo;
    }

    public MapOptions getOptions() {
        return new MapOptions(options);
    }

    public void setOptions(MapOptions options) {
        this.options = new MapOptions(options);
        updateLevelPicker();
    }

    public void setOptions(MapOptions options, List<MapInfo> mapInfos) {
        if (mapInfos != null && !mapInfos.isEmpty() && mapInfos.get(0).getKey() != null) {
            synchronized (MAPS_OF_APP) {
                MAPS_OF_APP.put(mapInfos.get(0).getKey().getParent(), new ArrayList<>(mapInfos));
            }
        }
        setOptions(options);
    }

    public DirectionsOptions getDirectionsOptions() {
        return new DirectionsOptions(directionsOptions);
    }

    public void setDirectionsOptions(DirectionsOptions directionsOptions) {
        this.directionsOptions = new DirectionsOptions(directionsOptions);
    }

    public void setMapEventListener(MapEventListener listener) {
        this.mapEventListener = listener;
    }

    public void setMarkerEventListener(MarkerEventListener listener) {
        this.markerEventListener = listener;
    }

    public void setMapClickEventListener(MapClickEventListener listener) {
        this.mapClickEventListener = listener;
    }

    public void setDirectionsEventListener(DirectionsEventListener listener) {
        this.directionsEventListener = listener;
    }

    /** True when the user chose step-free (accessible) routes. */
    public static boolean isAccessible(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE);
        return preferences.getBoolean(ACCESSIBLE_PATHS_KEY, false);
    }

    // ---------------------------------------------------------------------------------------------
    // Life cycle
    // ---------------------------------------------------------------------------------------------

    public void onResume() {
        resumed = true;
        startLocationUpdates();
    }

    public void onPause() {
        resumed = false;
        if (locationManager != null) {
            locationManager.stopListeningForLocation();
        }
    }

    public void onDestroy() {
        onPause();
        loadGeneration++;
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        mapEventListener = null;
        markerEventListener = null;
        mapClickEventListener = null;
        directionsEventListener = null;
    }

    // ---------------------------------------------------------------------------------------------
    // Loading
    // ---------------------------------------------------------------------------------------------

    private void loadMap() {
        final int generation = ++loadGeneration;
        final EditorKey key = mapKey;
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        clearMapContent();
        if (mapEventListener != null) {
            mapEventListener.onMapLoadStart();
        }
        List<MapInfo> known;
        synchronized (MAPS_OF_APP) {
            known = MAPS_OF_APP.get(key.getParent());
        }
        if (known != null && findMap(known, key) != null) {
            onMapsKnown(generation, key, known);
            return;
        }
        final List<MapInfo> loaded = new ArrayList<>();
        AllMapsInfoRequest request = new AllMapsInfoRequest.Builder()
                .setAppKey(key.getParent())
                .setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                    @Override
                    public void onResponse(List<MapInfo> maps) {
                        loaded.addAll(maps);
                    }

                    @Override
                    public void onComplete() {
                        synchronized (MAPS_OF_APP) {
                            MAPS_OF_APP.put(key.getParent(), loaded);
                        }
                        if (generation == loadGeneration) {
                            onMapsKnown(generation, key, loaded);
                        }
                    }
                })
                .setErrorListener(error -> fail(generation, error))
                .build();
        pendingRequest = request;
        request.sendRequest();
    }

    private void onMapsKnown(final int generation, final EditorKey key, List<MapInfo> maps) {
        MapInfo info = findMap(maps, key);
        if (info == null) {
            fail(generation, new IllegalArgumentException("No map " + key.getId() + " in location " + key.getParent().getId()));
            return;
        }
        mapInfo = info;
        updateLevelPicker();
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFinish();
        }
        final List<Placemark> loaded = new ArrayList<>();
        PlacemarksRequest request = new PlacemarksRequest.Builder()
                .setMapKey(key)
                .setListener(new MeridianRequest.PageListener<List<Placemark>>() {
                    @Override
                    public void onResponse(List<Placemark> page) {
                        loaded.addAll(page);
                    }

                    @Override
                    public void onComplete() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        showPlacemarks(loaded);
                        if (mapEventListener != null) {
                            mapEventListener.onPlacemarksLoadFinish();
                        }
                        if (mapEventListener != null) {
                            mapEventListener.onMapRenderFinish();
                        }
                    }
                })
                .setErrorListener(error -> fail(generation, error))
                .build();
        pendingRequest = request;
        request.sendRequest();
    }

    private static MapInfo findMap(List<MapInfo> maps, EditorKey key) {
        for (MapInfo info : maps) {
            if (info.getKey().equals(key)) {
                return info;
            }
        }
        return null;
    }

    private void fail(int generation, Throwable error) {
        if (generation == loadGeneration && mapEventListener != null) {
            mapEventListener.onMapLoadFail(error);
        }
    }

    private void clearMapContent() {
        mapInfo = null;
        placemarks.clear();
        placemarkMarkers.clear();
        userMarkers.clear();
        selectedMarker = null;
        screenToMap.reset();
    }

    private void showPlacemarks(List<Placemark> loaded) {
        placemarks.clear();
        placemarks.addAll(loaded);
        placemarkMarkers.clear();
        for (Placemark placemark : loaded) {
            Marker marker = markerEventListener == null ? null : markerEventListener.markerForPlacemark(placemark);
            if (marker == null) {
                if (placemark.isHideOnMap() || placemark.isInvalid()) {
                    continue;
                }
                marker = new PlacemarkMarker(getContext(), placemark);
            }
            placemarkMarkers.put(marker, placemark);
        }
    }

    private void updateLevelPicker() {
        if (levelPicker != null) {
            removeView(levelPicker);
            levelPicker = null;
        }
        if (mapInfo == null || options.HIDE_LEVELS_CONTROL) {
            return;
        }
        List<MapInfo> maps;
        synchronized (MAPS_OF_APP) {
            maps = MAPS_OF_APP.get(mapInfo.getKey().getParent());
        }
        if (maps == null) {
            return;
        }
        LevelPickerControlFloorList picker = new LevelPickerControlFloorList(getContext(), mapInfo.getGroupKey(), maps, options);
        picker.setSelectedLevel(mapInfo.getKey());
        picker.setListener(new LevelPickerControl.Listener() {
            @Override
            public void onLevelSelected(MapInfo map) {
                picker.setExpanded(false);
                setMapKey(map.getKey());
            }

            @Override
            public void onCurrentLevelReselected() {
                picker.setExpanded(false);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_END);
        levelPicker = picker;
        addView(picker, params);
    }

    // ---------------------------------------------------------------------------------------------
    // Placemarks and markers
    // ---------------------------------------------------------------------------------------------

    public List<Placemark> getPlacemarks() {
        return new ArrayList<>(placemarks);
    }

    /** Every marker shown: placemark markers, then the markers added through transactions. */
    public List<Marker> getAllMarkers() {
        List<Marker> all = new ArrayList<>(placemarkMarkers.keySet());
        all.addAll(userMarkers);
        return all;
    }

    /** The markers the app added through transactions. */
    public List<Marker> getUserMarkers() {
        return new ArrayList<>(userMarkers);
    }

    public Placemark getAssociatedPlacemark(Marker marker) {
        if (marker == null) {
            return null;
        }
        Placemark placemark = placemarkMarkers.get(marker);
        if (placemark == null && marker instanceof PlacemarkMarker) {
            placemark = ((PlacemarkMarker) marker).getPlacemark();
        }
        if (placemark == null && marker instanceof SelectedPinMarker) {
            placemark = ((SelectedPinMarker) marker).getPlacemark();
        }
        return placemark;
    }

    public void commitTransaction(Transaction transaction) {
        for (Marker marker : transaction.getMarkers()) {
            if (transaction.getType() == Transaction.Type.REMOVE) {
                userMarkers.remove(marker);
                if (marker == selectedMarker) {
                    selectedMarker = null;
                }
            } else if (!userMarkers.contains(marker) && !placemarkMarkers.containsKey(marker)) {
                userMarkers.add(marker);
            }
        }
    }

    /** Selects a marker as a tap on it would. */
    public void onMarkerClick(Marker marker) {
        if (marker == null) {
            return;
        }
        if (selectedMarker != null && selectedMarker != marker) {
            Marker old = selectedMarker;
            selectedMarker = null;
            if (markerEventListener != null) {
                markerEventListener.onMarkerDeselect(old);
            }
        }
        selectedMarker = marker;
        if (markerEventListener != null) {
            markerEventListener.onMarkerSelect(marker);
        }
    }

    public Marker getSelectedMarker() {
        return selectedMarker;
    }

    /** A tap on the map away from markers: clears the selection. */
    public void onMapClick() {
        if (selectedMarker != null) {
            Marker old = selectedMarker;
            selectedMarker = null;
            if (markerEventListener != null) {
                markerEventListener.onMarkerDeselect(old);
            }
        }
        if (mapClickEventListener != null) {
            mapClickEventListener.onMapClick();
        }
    }

    public boolean isCurrentLocationMarker(Marker marker) {
        return marker != null && marker == currentLocationMarker;
    }

    // ---------------------------------------------------------------------------------------------
    // Viewport
    // ---------------------------------------------------------------------------------------------

    public void scrollToRect(RectF rect, boolean animated) {
        scrollToRect(rect, animated ? 300 : 0, animated);
    }

    /** Shows the given map area (map units) in the whole view. */
    public void scrollToRect(RectF rect, int durationMillis, boolean animated) {
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        screenToMap.setRectToRect(new RectF(0, 0, width, height), rect, Matrix.ScaleToFit.CENTER);
        if (mapEventListener != null) {
            mapEventListener.onMapTransformChange(getCurrentScreenToMapTransform());
        }
    }

    public Matrix getCurrentScreenToMapTransform() {
        return new Matrix(screenToMap);
    }

    // ---------------------------------------------------------------------------------------------
    // Location
    // ---------------------------------------------------------------------------------------------

    private void startLocationUpdates() {
        if (locationManager != null) {
            locationManager.stopListeningForLocation();
        }
        if (appKey == null) {
            return;
        }
        locationManager = new MeridianLocationManager(getContext(), appKey, new MeridianLocationManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdate(MeridianLocation location) {
                onDeviceLocation(location);
            }

            @Override
            public void onLocationError(Throwable throwable) {
            }

            @Override
            public void onEnableBluetoothRequest() {
            }

            @Override
            public void onEnableGPSRequest() {
            }

            @Override
            public void onEnableWiFiRequest() {
            }
        });
        locationManager.startListeningForLocation();
    }

    /** The device's last position in this view's location, or null. */
    public MeridianLocation getUserLocation() {
        if (userLocation != null) {
            return userLocation;
        }
        MeridianLocation device = MeridianLocationManager.getDeviceLocation();
        return device != null && device.getMapKey() != null && appKey != null
                && appKey.equals(device.getMapKey().getParent()) ? device : null;
    }

    /** Shows the given position: switches to its map if needed and centres on it. */
    public void updateForLocation(MeridianLocation location) {
        if (location == null || location.getMapKey() == null) {
            return;
        }
        if (!location.getMapKey().equals(mapKey)) {
            setMapKey(location.getMapKey());
        }
        float half = (float) (10 * location.getUnitsPerMeter());
        PointF p = location.getPoint();
        scrollToRect(new RectF(p.x - half, p.y - half, p.x + half, p.y + half), true);
    }

    /** The location button: the listener may take it, else the view shows the user's position. */
    public void onLocationButtonClick() {
        boolean consumed = mapClickEventListener != null && mapClickEventListener.onLocationButtonClick();
        if (!consumed) {
            updateForLocation(getUserLocation());
        }
    }

    private void onDeviceLocation(MeridianLocation location) {
        userLocation = location;
        if (currentLocationMarker == null) {
            currentLocationMarker = new Marker(getContext()) {
            };
            currentLocationMarker.setName("You are here");
        }
        currentLocationMarker.setPosition(location.getPoint().x, location.getPoint().y);
        followRoute(location);
        if (mapEventListener != null) {
            mapEventListener.onLocationUpdated(location);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Directions
    // ---------------------------------------------------------------------------------------------

    public Route getRoute() {
        return route;
    }

    public int getRouteStepIndex() {
        return routeStepIndex;
    }

    public void setRoute(Route route) {
        setRoute(route, 0);
    }

    public void setRoute(Route route, int stepIndex) {
        this.route = route;
        this.routeStepIndex = route == null ? 0 : Math.max(0, Math.min(stepIndex, route.getSteps().size() - 1));
        closeDirectionsButton.setVisibility(route == null ? View.GONE : View.VISIBLE);
        if (route != null) {
            MeridianLocation location = getUserLocation();
            if (location != null) {
                followRoute(location);
            }
        }
    }

    public void onDirectionsRequestStart() {
        showBannerMessage("Calculating route");
    }

    public void onDirectionsRequestComplete(DirectionsResponse response) {
        hideBannerMessage(null);
        if (response.getRoutes().isEmpty()) {
            onDirectionsRequestError(new IllegalStateException("No route found"));
            return;
        }
        setRoute(response.getRoutes().get(0));
        if (directionsEventListener != null) {
            directionsEventListener.onDirectionsStart();
        }
    }

    public void onDirectionsRequestError(Throwable error) {
        hideBannerMessage(null);
        if (directionsEventListener != null) {
            directionsEventListener.onDirectionsError(error);
        }
    }

    public void onDirectionsRequestCanceled() {
        hideBannerMessage(null);
    }

    /** Closes the directions shown (as the directions' close button does). */
    public void endDirections() {
        setRoute(null);
        hideBannerMessage(null);
        if (directionsEventListener != null) {
            directionsEventListener.onDirectionsClosed();
        }
    }

    /**
     * Measures what is left of the current step from the position, moves to the next step once the
     * current one is walked (or the user is already on a later step's map), and asks for a new
     * route when the user is farther than Meridian's reroute distance from the step's path.
     */
    private void followRoute(MeridianLocation location) {
        if (route == null || route.getSteps().isEmpty() || location.getMapKey() == null) {
            return;
        }
        List<RouteStep> steps = route.getSteps();
        int index = routeStepIndex;
        RouteStep step = steps.get(index);
        if (!location.getMapKey().equals(step.getMapKey())) {
            for (int i = index + 1; i < steps.size(); i++) {
                if (location.getMapKey().equals(steps.get(i).getMapKey())) {
                    index = i;
                    break;
                }
            }
            step = steps.get(index);
            if (!location.getMapKey().equals(step.getMapKey())) {
                return;
            }
        }
        double unitsPerMeter = location.getUnitsPerMeter();
        PointF end = step.getEndPoint();
        float left = end == null ? 0 : (float) location.distanceTo(end.x, end.y);
        step.setUpdatingDistance(left);
        while (left < STEP_REACHED_METERS && index < steps.size() - 1
                && steps.get(index + 1).getMapKey().equals(location.getMapKey())) {
            index++;
            step = steps.get(index);
            end = step.getEndPoint();
            left = end == null ? 0 : (float) location.distanceTo(end.x, end.y);
            step.setUpdatingDistance(left);
        }
        if (index != routeStepIndex) {
            routeStepIndex = index;
            if (directionsEventListener != null) {
                directionsEventListener.onRouteStepIndexChange(index);
            }
        }
        double offPath = distanceToPath(location.getPoint(), step.getPoints()) / unitsPerMeter;
        Meridian meridian = Meridian.getShared();
        double rerouteDistance = meridian == null || meridian.getRerouteDistance() <= 0 ? 5 : meridian.getRerouteDistance();
        if (offPath > rerouteDistance && directionsEventListener != null) {
            directionsEventListener.onDirectionsReroute();
        }
    }

    private static double distanceToPath(PointF p, List<PointF> path) {
        if (path.isEmpty()) {
            return 0;
        }
        if (path.size() == 1) {
            return Math.hypot(p.x - path.get(0).x, p.y - path.get(0).y);
        }
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < path.size(); i++) {
            PointF a = path.get(i);
            PointF b = path.get(i + 1);
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double lengthSquared = dx * dx + dy * dy;
            double t = lengthSquared == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
            t = Math.max(0, Math.min(1, t));
            best = Math.min(best, Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy)));
        }
        return best;
    }

    // ---------------------------------------------------------------------------------------------
    // Banner
    // ---------------------------------------------------------------------------------------------

    public void showBannerMessage(String message) {
        banner.setText(message);
        banner.setVisibility(View.VISIBLE);
    }

    /** Hides the banner; a non-empty message replaces its text first. */
    public void hideBannerMessage(String message) {
        if (message != null && !message.isEmpty()) {
            banner.setText(message);
        }
        banner.setVisibility(View.GONE);
    }

    /** The banner's text while it is shown, else null. */
    public CharSequence getBannerMessage() {
        return banner.getVisibility() == View.VISIBLE ? banner.getText() : null;
    }
}
