/*
 * Hosts a map view and a single bottom-sheet slot, and swaps the sheet's content fragment in
 * response to map, marker and directions callbacks and to EventBus events. Builder packs options
 * and keys into the arguments Bundle, onCreate unpacks them, and onCreateView inflates the layout
 * and registers the fragment as the map view's listener. Each map load can fetch map infos and
 * facilities and rebuilds the tag stream, while a timer polls friends; both feed markers into the
 * map through Transaction commits. Directions run in two steps: startDirections first gets a
 * current location or asks for a start point, then startDirectionsFrom builds and calculates the
 * route. Callbacks first ask the optional external listener set through the setters, and when it
 * returns true the fragment's own handling is skipped.
 */
package com.valrorio.meridian.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.internal.util.Lists;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.internal.util.ThreeStageCompressingBottomSheetBehavior;
import com.valrorio.meridian.location.DefaultOrientationDetector;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.location.OrientationDetector;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.LocationSharingException;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsOptions;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.TransportType;
import com.valrorio.meridian.maps.mapSheet.AmenitiesBottomSheet;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;
import com.valrorio.meridian.maps.mapSheet.BottomSheetEvent;
import com.valrorio.meridian.maps.mapSheet.BottomSheetStateEvent;
import com.valrorio.meridian.maps.mapSheet.CallPermissionEvent;
import com.valrorio.meridian.maps.mapSheet.DirectionsSearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.FriendBottomSheet;
import com.valrorio.meridian.maps.mapSheet.FriendMarker;
import com.valrorio.meridian.maps.mapSheet.ImageTagMarker;
import com.valrorio.meridian.maps.mapSheet.Link;
import com.valrorio.meridian.maps.mapSheet.LocationDotBottomSheet;
import com.valrorio.meridian.maps.mapSheet.MapChangedEvent;
import com.valrorio.meridian.maps.mapSheet.OpenLinkEvent;
import com.valrorio.meridian.maps.mapSheet.PlacemarkBottomSheet;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagLabelBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagListBottomSheet;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.PlacemarksRequest;
import com.valrorio.meridian.search.DirectionsStartSearchResult;
import com.valrorio.meridian.search.SearchActivity;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.tags.TagMarker;
import com.valrorio.meridian.tags.TagStream;
import com.valrorio.meridian.util.Strings;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the map view's listener for markers, map loads, clicks and directions, and also listens
 * to tag streams, orientation checks, location sharing and the directions start-point search. Its
 * state lives in the fields below and is changed only from these callbacks, the lifecycle methods
 * and the public setters.
 */
public class MapSheetFragment extends Fragment implements MapView.MarkerEventListener, MapView.DirectionsEventListener, MapView.MapEventListener, MapView.MapClickEventListener, TagStream.Listener, OrientationDetector.Listener, DirectionsSearchBottomSheet.OnSearchResultSelectedListener, LocationSharing.Listener {
    /**
     * Logger under the tag "MapFragment" in the maps feature, used for debug traces and warnings.
     */
    private static final MeridianLogger LOGGER = MeridianLogger.forTag("MapFragment").andFeature(MeridianLogger.Feature.MAPS);
    /**
     * Request code that onActivityResult matches; results carrying any other code go straight to
     * the superclass.
     */
    private static final int REQUEST_SOURCE = 56;
    /**
     * Static, so it is shared by every instance: map id to searchable-placemark counts per type.
     * onPlacemarksLoadFinish fills it through addPlacemarkTypes, and a later load of the same map
     * replaces the entry.
     */
    static Map<String, HashMap<String, MapSheetFragment.PlacemarkCountTuple>> placemarkTypesByMap = new HashMap<>();
    private ThreeStageCompressingBottomSheetBehavior bottomSheetBehavior;
    private NestedScrollView bottomSheetParent;
    private LinearLayout bottomSheetContainer;
    /**
     * Set true at the end of onCreateView and set false again when a sheet state event with value
     * 7 arrives.
     */
    private boolean bottomSheetLoaded;
    /**
     * When true, the sheet parent wraps its content, and onStateChanged leaves the height alone
     * when the sheet is hidden.
     */
    private boolean variableHeightSheet;
    private MapView mapView;
    /**
     * Extra marker laid over the map for a placemark opened from a link. Map click, deselect,
     * selecting another marker and a new map load all remove it.
     */
    private Marker selectedMarker;
    private MapSheetEventListener mapSheetEventListener;
    private EditorKey appKey;
    private EditorKey mapKey;
    /**
     * Set when onMapLoadStart builds a tag stream without starting it. onMapLoadFinish starts the
     * stream, and onResume or startTagUpdates clear the flag when they start one.
     */
    private boolean tagsPendingStart;
    /**
     * Placemark id (not a full key) to focus. While set, general tag display is off, and
     * markerForPlacemark and onPlacemarksLoadFinish act on this id.
     */
    private String placemarkKey;
    /**
     * Non-empty when the fragment tracks one tag. Tag updates are then filtered to this MAC, and
     * deselecting or closing directions clears it.
     */
    private String tagMac;
    private String tagName;
    private String friendKey;
    private boolean showFriends;
    private MapOptions mapOptions = null;
    private DirectionsOptions directionsOptions = null;
    private AllMapsInfoRequest allMapsInfoRequest;
    private PlacemarksRequest placemarksRequest;
    private Route route;
    /**
     * Index into route.getSteps() that is passed to the orientation detector. It is reset to 0 for
     * each new route.
     */
    private int routeStepIndex = 0;
    /**
     * Consumed by the next startDirectionsFrom call, which passes it to the Directions builder and
     * then resets it to false.
     */
    private boolean reroute = false;
    /**
     * True from startDirections until directions close, fail or the search is canceled. While
     * true, map clicks do not swap the sheet.
     */
    private boolean directionsActive;
    /**
     * Set by onPause while directions are active so that the next onResume keeps them open.
     * onResume always clears it.
     */
    private boolean directionsResumeNeeded;
    private Directions directions;
    private DirectionsSource directionsSource;
    /**
     * Destination held until the activity is attached, a start point is picked, or onResume
     * replays it.
     */
    private DirectionsDestination pendingDestination;
    private OrientationDetector orientationDetector;
    private LocationRequest locationRequest;
    /**
     * External listeners. The fragment asks each one first and skips its own handling when the
     * listener returns true.
     */
    private MapView.MapEventListener mapEventListener;
    private MapView.MapClickEventListener mapClickEventListener;
    private MapView.DirectionsEventListener directionsEventListener;
    private MapView.MarkerEventListener markerEventListener;
    private MeridianLocation location;
    private MeridianOrientation orientation;
    /**
     * Map id string to MapInfo. It is filled from the arguments or from the all-maps request, and
     * is passed to the search sheets and the map view.
     */
    private Map mapInfos = new HashMap();
    /**
     * Facilities built once by requestFacilities and handed to the search and amenities sheets.
     */
    private List facilities = new ArrayList();
    /**
     * True only when map infos came in through the arguments. onMapLoadStart then requests
     * facilities directly, and the flag is reset after they load, so later map loads only re-show
     * the search sheet.
     */
    private boolean mapInfosLoaded = false;
    private Placemark selectedPlacemark = null;
    private ArrayList amenitiesTypes;
    private TagStream tagStream;

    /**
     * TagBeacon to its ImageTagMarker. Lookups use TagBeacon equality, so a fresh beacon object
     * from an update finds the existing marker.
     */
    private final HashMap tagMarkers = new HashMap<>();

    private ImageTagMarker selectedTagMarker = null;
    /**
     * True when a tag MAC was supplied. It allows a single switch to the tag's map on the first
     * matching update.
     */
    private boolean showTagOnStart = false;
    private List friends = new ArrayList<>();
    private FriendMarker selectedFriendMarker;
    private Friend selectedFriend;
    /**
     * Timer and task that poll friends while the fragment is resumed. onPause cancels and nulls
     * both.
     */
    private Timer friendsTimer;
    private TimerTask friendsTimerTask;
    /**
     * Time of the last onFriendsUpdated callback; shouldRefreshFriends measures the refresh
     * interval from it.
     */
    private Date lastFriendsUpdate;
    /**
     * Friend key string to that friend's FriendMarker on the current map.
     */
    private final Map friendMarkers = new HashMap();

    /**
     * Runs after every location, orientation and step-index change. It needs a detector and a
     * route, and checks the current fix and heading against the step at routeStepIndex.
     */
    private void checkRouteOrientation() {
        if (orientationDetector == null || route == null) { return; }
        orientationDetector.checkOrientation(location, orientation, route.getSteps().get(routeStepIndex));
    }

    /**
     * Handles the start-point search result. OK starts directions from the chosen placemark,
     * result code 99 abandons directions, and any result with this request code tells the map view
     * that the directions request was canceled.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SOURCE) {
            if (resultCode == Activity.RESULT_OK) {
                // The destination travels through the result intent under the same extra key that
                // the arguments use.
                DirectionsDestination destination = (DirectionsDestination)data.getSerializableExtra("meridian.PendingDestinationKey");
                Placemark placemark = SearchActivity.getSearchResult(data).getPlacemark();
                DirectionsSource source;
                // A placemark flagged invalid is addressed by its key; otherwise the source is its
                // x/y point on its parent map.
                if (placemark.isInvalid()) {
                    source = DirectionsSource.forPlacemarkKey(placemark.getKey());
                } else {
                    source = DirectionsSource.forMapPoint(placemark.getKey().getParent(), new PointF(placemark.getX(), placemark.getY()));

                }
                onSourceResult(destination, source);
            } else if (resultCode == 99) {
                directionsActive = false;
                directionsResumeNeeded = false;
                if (pendingDestination != null) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
            }
            // Runs for OK, 99 and every other result code alike, as long as the request code
            // matched.
            mapView.onDirectionsRequestCanceled();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops and drops the tag stream, then removes every tag marker from the map in REMOVE
     * transactions. It dereferences tagStream, so callers reach it only when a stream exists.
     */
    private void clearTagMarkers() {
        tagStream.stopUpdatingTags();
        tagStream = null;

        Transaction.Builder transactionBuilder = new Transaction.Builder().setType(Transaction.Type.REMOVE);
        // Null values are skipped rather than added to the transaction.
        for (ImageTagMarker marker : (Collection<ImageTagMarker>)tagMarkers.values()) {
            if (marker == null) { continue; }

            transactionBuilder.addMarker(marker);

            // Commits a batch as soon as it holds more than 200 markers. For example, 450 markers
            // go out as 201, 201 and then 48 in the final commit.
            if (mapView != null && transactionBuilder.getSize() > 200) {
                mapView.commitTransaction(transactionBuilder.build());
                transactionBuilder = new Transaction.Builder().setType(Transaction.Type.REMOVE);
            }
        }

        // Commits whatever remains after the loop; an empty builder is not committed.
        if (transactionBuilder.getSize() > 0) {
            mapView.commitTransaction(transactionBuilder.build());
        }

        // Empties the map so that later tag updates create new markers instead of moving removed
        // ones.
        tagMarkers.clear();
    }

    /**
     * Pages through the app's facility placemarks, then turns the accepted ones into Facility
     * entries and may show the search sheet.
     */
    private void requestFacilities() {
        PlacemarksRequest.Builder requestBuilder = new PlacemarksRequest.Builder().setAppKey(appKey).setFilterFacilities();

        placemarksRequest = requestBuilder.setListener(new MeridianRequest.PageListener<List<Placemark>>() {
            // Accumulates results across pages, because filtering waits for onComplete.
            final List results = new ArrayList();

            @Override public void onResponse(List<Placemark> newResults) { results.addAll(newResults); }

            @Override public void onComplete() {
                // Keeps a placemark only when its parent map is in mapInfos, that map is published
                // or unpublished maps are allowed by the shared setting, and its type is not
                // "exclusion_area" (case ignored).
                for (Placemark p : (List<Placemark>)results) {
                    MapInfo info = (MapInfo)mapInfos.get(p.getKey().getParent().getId());
                    if (info != null) {
                        if (Meridian.getShared().showUnpublishedMaps() || info.isPublished()) {
                            if (!p.getType().equalsIgnoreCase("exclusion_area")) {
                                Facility facility = Facility.fromPlacemark(p);
                                facilities.add(facility);
                            }
                        }
                    }
                }

                // The search sheet appears only when no placemark or tag was asked for, so it does
                // not cover their sheets.
                if (placemarkKey == null && tagMac == null) {
                    // Setting the bottom sheet fragment after the facilities have loaded
                    SearchBottomSheet bottomSheet = SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
                    showSheet(bottomSheet);
                }

                // Reset so that later map loads skip this request and reuse the loaded facilities.
                mapInfosLoaded = false;
            }
        }).setErrorListener(new MeridianRequest.ErrorListener() {
            // Errors are only logged; facilities stay as they were and no sheet is shown.
            @Override public void onError(Throwable error) { LOGGER.d("Facilities Request Error", error); }
        }).build();

        placemarksRequest.sendRequest();
    }

    /**
     * Checks the whole chain so that callers can safely read the selected friend's key.
     */
    private boolean hasSelectedFriend() { return selectedFriendMarker != null && selectedFriendMarker.getFriend() != null && selectedFriendMarker.getFriend().getKey() != null; }

    /**
     * Same check for the selected tag, so callers can read its MAC.
     */
    private boolean hasSelectedTag() { return selectedTagMarker != null && selectedTagMarker.getTagBeacon() != null && selectedTagMarker.getTagBeacon().getMac() != null; }

    /**
     * Group marker built from the markers matched by an amenity link. It maps a selection to the
     * grouped marker, is removed on pause and on CLEAR_SEARCH, and is nulled on deselect.
     */
    private HighlightedMarkers highlightedMarkers;
    /**
     * Set when onMapLoadStart has already posted the tag sheet, so the next tag selection does not
     * open a second one.
     */
    private boolean tagSheetShown;
    /**
     * Tag destination whose location onTagsUpdated refreshes during directions; closing or failing
     * directions nulls it.
     */
    private DirectionsDestination.TagPoint tagDestinationPoint;

    /**
     * Starts general tag display only when no single tag or placemark is targeted and the shared
     * showTags() setting is on. It builds a stream for the current map only when none exists and
     * starts it right away.
     */
    private void startTagUpdates() {
        if (mapView != null && Strings.isNullOrEmpty(tagMac) && placemarkKey == null && Meridian.getShared().showTags()) {
            if (tagStream == null) {
                TagStream.Builder builder = new TagStream.Builder();
                if (mapView != null) { builder.addMapKey(mapView.getMapKey()); }
                tagStream = builder.setListener(this).build();
                tagStream.startUpdatingTags();
                tagsPendingStart = false;
            }
        }
    }

    /**
     * Throttles the friends poll; paused uploading always returns false. The window is 420000 ms,
     * i.e. 7 minutes: 419999 ms since the last update gives false and 420001 ms gives true, and a
     * null timestamp gives true.
     */
    private boolean shouldRefreshFriends() {
        if (LocationSharing.shared().isUploadingPaused()) { return false; }

        return lastFriendsUpdate == null || new Date().getTime() - lastFriendsUpdate.getTime() > 420000L;
    }

    /**
     * Decides between ACCESSIBLE and WALKING transport whenever directions are built or rebuilt.
     */
    private boolean useAccessiblePaths() {
        return MapView.isAccessible(getActivity());
    }
    /**
     * Builds the overlay pin for a selected placemark. The external listener's marker wins; a
     * PlacemarkMarker keeps its own icon and color, and any other marker is tinted with the accent
     * color.
     */
    private Marker createSelectedMarker(Marker m, Placemark p) {
        if (markerEventListener != null) {
            Marker marker = markerEventListener.markerForSelectedMarker(m);
            if (marker != null) { return marker; }
        }
        if (m instanceof PlacemarkMarker) {
            PlacemarkMarker placemarkMarker = (PlacemarkMarker)m;
            return new SelectedPinMarker.Builder(getContext()).setPosition(m.getPosition()[0], m.getPosition()[1]).setPlacemark(p).setTintColor(placemarkMarker.getPlacemarkMarkerOptions().getIconColor()).setIconId(placemarkMarker.getPlacemarkMarkerOptions().getIcon()).build();
        } else {
            return new SelectedPinMarker.Builder(getContext()).setPosition(m.getPosition()[0], m.getPosition()[1]).setTintColor(mapOptions.ACCENT_COLOR).setPlacemark(p).build();
        }

    }
    /**
     * Keeps at most one sheet fragment, tagged "MR_SHEET_TAG", in the mr_bottom_sheet container. A
     * null fragment removes the current one. It uses the parent fragment manager and falls back to
     * the child one, and does nothing once the fragment is detached.
     */
    private void showSheet(Fragment fragment) {
        if (!this.isAdded()) { return; }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        if (fragmentManager == null || !isAdded()) { return; }

        try {
            Fragment oldFragment = fragmentManager.findFragmentByTag("MR_SHEET_TAG");

            // With a null fragment and no existing sheet, the else branch commits an empty
            // transaction.
            if (fragment == null && oldFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(oldFragment).commitAllowingStateLoss();
            } else {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Replaces when a sheet exists and adds otherwise, so the tag always names exactly
                // one fragment.
                if (oldFragment != null) {
                    ft.replace(R.id.mr_bottom_sheet, fragment, "MR_SHEET_TAG");
                } else if (fragment != null) {
                    ft.add(R.id.mr_bottom_sheet, fragment, "MR_SHEET_TAG");
                }
                // commitAllowingStateLoss lets sheet changes made after the state is saved go
                // through instead of throwing.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // failed sheet transactions are ignored
        }
    }

    /**
     * Selects the marker as if it were tapped, then scrolls the map to a view-sized rectangle
     * placed around it.
     */
    private void focusMarker(Marker marker) {
        mapView.onMarkerClick(marker);

        // world rect
        RectF mapRect = new RectF(0, 0, mapView.getWidth(), mapView.getHeight());
        // re-center
        mapRect.offset(-mapRect.width()/2, -mapRect.height()/2);

        // inverse the map transform matrix
        Matrix mapMatrix = new Matrix();
        // The view-sized rectangle, centered on the origin, is mapped through the inverse of the
        // screen-to-map transform. For a 1080 by 1920 view it starts as (-540, -960, 540, 960)
        // before mapping.
        Matrix currentScreenToMapTransform = mapView.getCurrentScreenToMapTransform();
        currentScreenToMapTransform.invert(mapMatrix);

        // get the map space rect
        mapMatrix.mapRect(mapRect);

        // get the marker position
        float x = marker.getPosition()[0];
        // The mapped rectangle is shifted by the marker position less 100 on x; a marker at (500,
        // 300) shifts it by (400, 300).
        float y = marker.getPosition()[1];

        // focus the marker
        mapRect.offset(x - 100, y);
        mapView.scrollToRect(mapRect, true);
    }

    /**
     * Second step of directions, once a source is known. It cancels any running calculation,
     * defers the destination while detached, and otherwise builds and calculates a Directions
     * whose callbacks are forwarded to the map view.
     */
    private void startDirectionsFrom(final DirectionsDestination destination, DirectionsSource source) {
        if (directions != null) { directions.cancel(); }

        if (getActivity() == null) {
            pendingDestination = destination;
            return;
        }
        pendingDestination = null;
        directions = new Directions.Builder()
                .setAppKey(appKey).setDestination(destination)
                .setListener(new Directions.DirectionsRequestListener() {
                    @Override public void onDirectionsRequestCanceled() {
                        mapView.onDirectionsRequestCanceled();
                    }

                    @Override public void onDirectionsRequestComplete(DirectionsResponse directionsResponse) {
                        // Only the first route of the response is kept, and step tracking restarts
                        // at 0.
                        route = directionsResponse.getRoutes().get(0);
                        routeStepIndex = 0;
                        mapView.onDirectionsRequestComplete(directionsResponse);
                    }

                    @Override public void onDirectionsRequestError(Throwable throwable) {
                        mapView.onDirectionsRequestError(throwable);
                    }

                    @Override public void onDirectionsRequestStart() {
                        mapView.onDirectionsRequestStart();
                    }
                }).setTransportType(useAccessiblePaths() ? TransportType.ACCESSIBLE : TransportType.WALKING)
                .setReroute(reroute)
                .setSource(source).build();
        // The reroute flag applies to exactly one request, so the next ordinary start is not sent
        // as a reroute.
        reroute = false;
        directions.calculate();
    }

    /*
        Public
    */

    public void endDirections() {
        // Does nothing until a directions object has been built. The field stays set afterwards,
        // so a later accessibility change can recalculate from it.
        if (directions == null) { return; }
        directions.cancel();
        mapView.endDirections();
    }

    /**
     * Replaces any earlier counts for the same map id.
     */
    public static void addPlacemarkTypes(String mapId, HashMap<String, MapSheetFragment.PlacemarkCountTuple> types) {
        placemarkTypesByMap.put(mapId, types);
    }

    public static void clearSearchRecents(EditorKey mapKey, Context context) {
        SearchBottomSheet.clearSearchRecents(mapKey, context);
    }

    /**
     * Returns a new instance built from the fragment's own options, so changes made by the caller
     * do not reach the fragment. It falls back to the map view's options, then to the defaults.
     */
    public DirectionsOptions getDirectionsOptions() {
        if (directionsOptions != null) { return new DirectionsOptions(directionsOptions); }
        if (mapView != null) { return mapView.getDirectionsOptions(); }
        return DirectionsOptions.getDefaultOptions();
    }

    /**
     * Same fallback order as getDirectionsOptions: a new instance of the fragment's options, then
     * the map view's, then the defaults.
     */
    public MapOptions getMapOptions() {
        if (mapOptions != null) { return new MapOptions(mapOptions); }
        if (mapView != null) { return mapView.getOptions(); }
        return MapOptions.getDefaultOptions();
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Returns null for a map whose placemarks have not finished loading in any instance.
     */
    public static HashMap<String, MapSheetFragment.PlacemarkCountTuple> getPlacemarkTypesForMap(String msheetMapKey) {
        return placemarkTypesByMap.get(msheetMapKey);
    }

    /**
     * Makes a marker for a placemark that may be hidden. Unless the external listener supplies
     * one, it clears the placemark's hide flag in place and builds a flat marker with weight 100.
     */
    public Marker markerForHiddenPlacemark(Placemark placemark) {
        if (markerEventListener != null) {
            Marker marker = markerEventListener.markerForPlacemark(placemark);
            if (marker != null) { return marker; }
        }
        if (placemark.isHideOnMap()) {
            placemark.setHideOnMap(false);
        }
        Marker marker = new FlatPlacemarkMarker.Builder(getContext()).setPlacemark(placemark).build();
        marker.setWeight(100);
        return marker;
    }

    /**
     * Gives the focused placemark (matched by id) a visible flat marker with weight 100, even when
     * it is flagged hidden. It returns null for every other placemark and whenever the context is
     * gone.
     */
    @Override public Marker markerForPlacemark(Placemark placemark) {
        if (markerEventListener != null) {
            Marker marker = markerEventListener.markerForPlacemark(placemark);
            if (marker != null) { return marker; }
        }
        if (placemarkKey != null && placemarkKey.equals(placemark.getKey().getId()) && getContext() != null) {
            if (placemark.isHideOnMap()) { placemark.setHideOnMap(false); }
            Marker marker = new FlatPlacemarkMarker.Builder(getContext()).setPlacemark(placemark).build();
            marker.setWeight(100);
            return marker;

        }
        return null;
    }

    /**
     * Friend and tag markers get a copy built with size argument 60 at the same position. The copy
     * is stored as the selected marker so that later location updates can move it.
     */
    @Override public Marker markerForSelectedMarker(Marker marker) {
        if (markerEventListener != null) {
            Marker m = markerEventListener.markerForSelectedMarker(marker);
            if (m != null) { return m; }
        }
        if (marker instanceof FriendMarker) {
            selectedFriendMarker = new FriendMarker(getActivity(), ((FriendMarker)marker).getFriend(), 60);
            selectedFriendMarker.setPosition(marker.getPosition()[0], marker.getPosition()[1]);

            return selectedFriendMarker;
        } else if (marker instanceof ImageTagMarker) {
            selectedTagMarker = new ImageTagMarker(getActivity(), ((ImageTagMarker)marker).getTagBeacon(), 60);
            selectedTagMarker.setPosition(marker.getPosition()[0], marker.getPosition()[1]);

            return selectedTagMarker;
        }
        return null;
    }

    /**
     * Applies a sheet request: height mode, a guarded state change, then a content fragment. State
     * values follow BottomSheetBehavior: 1 dragging, 2 settling, 3 expanded, 4 collapsed, 5
     * hidden, 6 half-expanded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetEvent(BottomSheetEvent event) {
        if (event.variableHeight()) {
            variableHeightSheet = true;
            bottomSheetParent.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            variableHeightSheet = false;
            bottomSheetParent.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        if (bottomSheetBehavior != null) {
            // Half-expanded is always applied. Otherwise nothing changes while dragging. Hidden(5)
            // to expanded(3) is applied because 5 > 3, and collapsed to hidden is allowed
            // explicitly. Expanded(3) to collapsed(4) or to hidden(5) is refused, so an expanded
            // sheet stays up.
            if (event.targetState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                bottomSheetBehavior.setState(event.targetState());
            } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_DRAGGING &&
                    ((!(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && event.targetState() == BottomSheetBehavior.STATE_COLLAPSED) && (bottomSheetBehavior.getState() > event.targetState() || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED)) ||
                    (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && event.targetState() == BottomSheetBehavior.STATE_HIDDEN) ||
                    ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) && event.targetState() == BottomSheetBehavior.STATE_COLLAPSED))) {
                bottomSheetBehavior.setState(event.targetState());
            }
        }

        // The content is chosen in priority order: placemark key, tag MAC, friend key, links, then
        // title or detail. With none of these, only the height and state change.
        Fragment fragment;
        if (event.key() != null) {
            fragment = PlacemarkBottomSheet.newInstance(event.title(), event.key(), event.placemark());
        } else if (!Strings.isNullOrEmpty(event.mac())) {
            fragment = TagBottomSheet.newInstance(event.title(), event.mac(), appKey);
        } else if (!Strings.isNullOrEmpty(event.friend() != null ? event.friend().getKey() : null)) {
            fragment = FriendBottomSheet.newInstance(event.title(), event.friend().getKey());
        } else if (event.getLinks() != null) {
            fragment = AmenitiesBottomSheet.newInstance(event.title(), event.getLinks(), event.areAmenitiesOnMap(), event.detail(), facilities);
        } else if (!Strings.isNullOrEmpty(event.title()) || !Strings.isNullOrEmpty(event.detail())) {
            fragment = LocationDotBottomSheet.newInstance(event.title(), event.detail());
        } else {
            return;
        }
        showSheet(fragment);
    }

    /**
     * Half-expanding while a placemark, tag or friend is selected simulates a map click to clear
     * the selection. State 7 reports the load to the sheet listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetStateEvent(BottomSheetStateEvent event) {
        if (event.state() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            if (mapView != null && (selectedPlacemark != null || selectedTagMarker != null || selectedFriendMarker != null)) {
                mapView.onMapClick();
            }
        } else if (event.state() == 7) {
            if (mapSheetEventListener != null) {
                mapSheetEventListener.onSheetLoaded();
            }
            bottomSheetLoaded = false;
        }
    }

    /**
     * The external listener can take the call-permission request by returning true; otherwise a
     * permission-denied dialog with a close button is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallPermissionEvent(CallPermissionEvent event) {
        if (mapSheetEventListener == null || !mapSheetEventListener.onCallPermissionRequested()) {
            Misc.message(
                    getContext(),
                    getString(R.string.mr_error_permission_denied),
                    getString(R.string.mr_error_generic),
                    getString(R.string.mr_close),
                    new Misc.Callback() {
                        @Override public void onPositiveButton(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Callout clicks are handled only by the external listener and return false without one.
     */
    @Override public boolean onCalloutClick(Marker marker) {
        return markerEventListener != null && markerEventListener.onCalloutClick(marker);
    }

    /**
     * Unpacks the Builder's arguments; getArguments() is dereferenced, so the fragment must be
     * created with arguments. Saved state then overrides the route and the options.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appKey = (EditorKey)getArguments().getSerializable("meridian.AppKey");
        mapKey = (EditorKey)getArguments().getSerializable("meridian.MapKey");
        placemarkKey = getArguments().getString("meridian.PlacemarkKey", null);
        tagMac = (String)getArguments().getSerializable("meridian.TagMacKey");
        tagName = (String)getArguments().getSerializable("meridian.TagNameKey");
        friendKey = (String)getArguments().getSerializable("meridian.FriendKey");
        showFriends = getArguments().getBoolean("meridian.ShowFriendsKey", false);
        List<MapInfo> mapInfoArrayList = (List<MapInfo>)getArguments().getSerializable("meridian.MapInfoKey");
        // A supplied tag MAC allows one switch to the tag's map on its first update.
        if (!Strings.isNullOrEmpty(tagMac)) {
            showTagOnStart = true;
        }

        // Map infos passed in are keyed by map id and mark the infos as preloaded for
        // onMapLoadStart.
        if (mapInfoArrayList != null) {
            for (MapInfo m : mapInfoArrayList) {
                mapInfos.put(m.getKey().getId(), m);
            }
            mapInfosLoaded = true;
        }

        // Options come from the field when already set, then from the arguments, then from the
        // defaults.
        if (mapOptions == null) {
            mapOptions = (MapOptions)getArguments().getSerializable("meridian.mapOptions");
        }
        if (mapOptions == null) {
            mapOptions = MapOptions.getDefaultOptions();
        }
        if (directionsOptions == null) {
            directionsOptions = (DirectionsOptions)getArguments().getSerializable("meridian.directionsOptions");
        }
        if (directionsOptions == null) {
            directionsOptions = DirectionsOptions.getDefaultOptions();
        }
        amenitiesTypes = (ArrayList)getArguments().getSerializable("meridian.AmenitiesTypesKey");

        // restore the saved state
        if (savedInstanceState != null) {
            route = (Route)savedInstanceState.getSerializable("meridian.RouteKey");
            routeStepIndex = savedInstanceState.getInt("meridian.RouteStepKey", 0);
            reroute = savedInstanceState.getBoolean("meridian.RouteReRoute", false);

            MapOptions temp = (MapOptions)savedInstanceState.getSerializable("meridian.mapOptions");
            if (temp != null) { mapOptions = temp; }

            DirectionsOptions temp2 = (DirectionsOptions)savedInstanceState.getSerializable("meridian.directionsOptions");
            if (temp2 != null) { directionsOptions = temp2; }
        }

        // The source and pending destination from the arguments are read only without a saved
        // route, so recreation mid-route does not start directions again.
        if (route == null) {
            if (getArguments().getSerializable("meridian.FromKey") != null) {
                directionsSource = (DirectionsSource) getArguments().getSerializable("meridian.FromKey");
            }

            if (getArguments().getSerializable("meridian.PendingDestinationKey") != null) {
                pendingDestination = (DirectionsDestination) getArguments().getSerializable("meridian.PendingDestinationKey");
            }
        }

        // A fresh detector per instance, reporting right or wrong orientation back through
        // onOrientationRight and onOrientationWrong.
        orientationDetector = new DefaultOrientationDetector();
        orientationDetector.setListener(this);
    }
    /**
     * Inflates the map-and-sheet layout, sets up the sheet behavior and wires the map view. If the
     * map view cannot use OpenGL, the fragment removes itself and returns no view.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.mr_map_sheet, container, false);
        } catch (InflateException ex) {
            Throwable e = ex;
            Throwable last = ex;
            // Walks the cause chain to its deepest throwable, because the OpenGL error arrives
            // wrapped inside the InflateException.
            while ((e = e.getCause()) != null) { last = e; }
            if (last instanceof MapView.OpenGLNotSupportedException) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                throw ex;
            }
        }

        // Registers with EventBus before the null-view return, so the sheet events are received
        // even when the view failed to inflate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (v == null) {
            return null;
        }
        bottomSheetParent = v.findViewById(R.id.mr_bottom_sheet_parent);

        bottomSheetContainer = v.findViewById(R.id.mr_bottom_sheet);

        // Get the BottomSheetBehavior
        bottomSheetBehavior = ThreeStageCompressingBottomSheetBehavior.from(bottomSheetParent);

        if (bottomSheetBehavior != null) {
            // Peek height is two edge paddings plus 18sp plus 6dp, rounded up. At a scale of 1
            // with a 16 px padding that is 32 + 18 + 6 = 56 px.
            bottomSheetBehavior.setPeekHeight((int)Math.ceil(getResources().getDimensionPixelSize(R.dimen.mr_edge_padding) * 2.0F + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())));
            // The sheet starts hidden until a BottomSheetEvent asks for it.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetBehavior.setBottomSheetCallback(new ThreeStageCompressingBottomSheetBehavior.BottomSheetCallback() {
                @Override public void onSlide(View bottomSheet, float slideOffset) {}

                @Override public void onStateChanged(View bottomSheet, int newState) {
                    // Re-posts every state change on EventBus so that onBottomSheetStateEvent and
                    // the sheet fragments can react to it.
                    BottomSheetStateEvent.setState(newState).post();


                    // Expanded always fills the parent; a fixed-height sheet goes back to wrapping
                    // its content when hidden.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheet.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                    } else if (!variableHeightSheet){
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheet.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        }
                    }
                }
            });
        }

        mapView = v.findViewById(R.id.mr_mapsheet);
        mapView.setMapEventListener(this);
        mapView.setDirectionsEventListener(this);
        mapView.setMarkerEventListener(this);
        mapView.setMapClickEventListener(this);
        mapView.setAppKey(appKey);
        // Forces bottom-sheet mode on the options that are then passed to the map view.
        if (mapOptions == null) { mapOptions = mapView.getOptions(); }
        mapOptions.USE_BOTTOMSHEET = true;

        // Known map infos are passed along with the options.
        if (mapInfos != null && !mapInfos.isEmpty()) {
            mapView.setOptions(mapOptions, new ArrayList(mapInfos.values()));
        } else {
            mapView.setOptions(mapOptions);
        }
        if (directionsOptions == null) { directionsOptions = mapView.getDirectionsOptions(); }
        else { mapView.setDirectionsOptions(directionsOptions); }

        // The map key is set only after listeners and options are in place, so callbacks raised
        // from here on find this fragment registered.
        mapView.setMapKey(mapKey);
        bottomSheetLoaded = true;

        return v;
    }

    /**
     * Releases the map view and the tag stream, and drops the sheet listener.
     */
    @Override public void onDestroy() {
        if (mapView != null) { mapView.onDestroy(); }
        if (tagStream != null) { tagStream.dispose(); }
        mapSheetEventListener = null;
        super.onDestroy();
    }

    /**
     * Builds a destination from the clicked marker in this order: associated placemark, friend
     * with a location, tag, then the user's own markers on the current map. It returns false even
     * after starting directions.
     */
    @Override public boolean onDirectionsClick(Marker marker) {
        boolean consumed = directionsEventListener != null && directionsEventListener.onDirectionsClick(marker);
        if (consumed) { return true; }

        final DirectionsDestination destination;
        Placemark placemark = mapView.getAssociatedPlacemark(marker);
        if (placemark != null) {
            if (placemark.isInvalid()) {
                destination = DirectionsDestination.forPlacemarkKey(placemark.getKey());
            } else {
                destination = DirectionsDestination.forMapPoint(placemark.getKey().getParent(), new PointF(placemark.getX(), placemark.getY()));
            }
        } else if (marker instanceof FriendMarker) {
            selectedFriend = ((FriendMarker)marker).getFriend();
            if (selectedFriend == null || selectedFriend.getLocation() == null) {
                return false;
            }
            destination = DirectionsDestination.forFriend(selectedFriend);
        } else if (marker instanceof TagMarker) {
            destination = DirectionsDestination.forTag(((TagMarker)marker).getTagBeacon());
        } else if (mapView.getUserMarkers() != null && mapView.getUserMarkers().contains(marker)) {
            destination = DirectionsDestination.forMapPoint(mapKey, new PointF(marker.getPosition()[0], marker.getPosition()[1]));
        } else {
            return false;
        }

        startDirections(destination);
        return false;
    }

    /**
     * Clears route, friend, tag target and single-tag state, removes the route from the map,
     * resets the orientation detector and banner, and shows the search sheet again.
     */
    @Override public boolean onDirectionsClosed() {
        directionsActive = false;
        route = null;
        selectedFriend = null;
        tagDestinationPoint = null;
        tagMac = null;
        tagName = null;
        if (mapView != null) { mapView.setRoute(null, 0); }
        if (orientationDetector != null) {
            orientationDetector.reset();
            if (mapView != null) {
                mapView.hideBannerMessage(null);
            }
        }
        showSheet(SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes));
        BottomSheetEvent.show().post();
        return directionsEventListener != null && directionsEventListener.onDirectionsClosed();
    }

    /**
     * Leaves the route alone but restores the search sheet and clears any selection with a
     * simulated map click.
     */
    @Override public boolean onDirectionsError(Throwable throwable) {
        directionsActive = false;
        selectedFriend = null;
        tagDestinationPoint = null;
        showSheet(SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes));
        BottomSheetEvent.show().post();
        if (mapView != null && (selectedPlacemark != null|| selectedTagMarker != null || selectedFriendMarker != null)) {
            mapView.onMapClick();
        }
        return directionsEventListener != null && directionsEventListener.onDirectionsError(throwable);
    }

    /**
     * Restarts directions from a new location fix with the reroute flag set. A friend destination
     * first refreshes its starting location.
     */
    @Override public void onDirectionsReroute() {
        reroute = true;
        if (directions == null) {
            LOGGER.w("Failed to re-route because directions are not known. This is usually caused by using mapView.setRoute with mapFragment. Use StartDirections instead.");
            return;
        }
        if (directions.getDestination() instanceof DirectionsDestination.FriendPoint) {
            ((DirectionsDestination.FriendPoint)directions.getDestination()).updateInitialLocation();
        }
        startDirections(directions.getDestination());
    }

    /**
     * Hides the sheet while directions are shown.
     */
    @Override public boolean onDirectionsStart() {
        BottomSheetEvent.hide().post();
        return directionsEventListener != null && directionsEventListener.onDirectionsStart();
    }

    /**
     * Posts the list as a FriendsEvent for main-thread rendering, and stamps the time that
     * shouldRefreshFriends compares against.
     */
    @Override public void onFriendsUpdated(List<Friend> friends) {
        new FriendsEvent(friends).post();
        lastFriendsUpdate = new Date();
    }

    @Override public boolean onLocationButtonClick() {
        return mapClickEventListener != null && mapClickEventListener.onLocationButtonClick();
    }

    /**
     * Stores the fix for orientation checks before forwarding it.
     */
    @Override public void onLocationUpdated(MeridianLocation location) {
        this.location = location;
        checkRouteOrientation();
        if (mapEventListener != null) {
            mapEventListener.onLocationUpdated(location);
        }
    }

    @Override public boolean onLongPress() {
        return mapClickEventListener != null && mapClickEventListener.onLongPress();
    }

    /**
     * Subscribed but does nothing here; onMapRenderFinish posts this event for the sheet
     * fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapChangedEvent(MapChangedEvent event) { }

    /**
     * Always removes the overlay marker first. Then the external listener may consume the click;
     * otherwise the search sheet returns unless directions are active.
     */
    @Override public boolean onMapClick() {
        if (selectedMarker != null) {
            mapView.commitTransaction(
                    new Transaction.Builder().setAnimationDuration(0).
                            addMarker(selectedMarker).
                            setType(Transaction.Type.REMOVE).build());
            selectedMarker = null;
        }

        boolean consumed = mapClickEventListener != null && mapClickEventListener.onMapClick();

        if (consumed) { return true; }
        if (directionsActive) return false;

        SearchBottomSheet fragment = SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
        showSheet(fragment);
        BottomSheetEvent.show().post();

        return false;
    }

    /**
     * An external listener takes over error reporting. Otherwise, while attached, a dialog shows
     * the error's localized message or a generic invalid-map text.
     */
    @Override public void onMapLoadFail(Throwable throwable) {
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFail(throwable);
        } else if (isAdded()) {
            String error = throwable != null && !Strings.isNullOrEmpty(throwable.getLocalizedMessage())
                    ? throwable.getLocalizedMessage()
                    : getString(R.string.mr_error_invalid_map);

            new AlertDialog.Builder(getActivity())
                    .setTitle(FontUtil.typeface(FontUtil.getBoldFont(getContext()), getString(R.string.mr_error_title)))
                    .setMessage(FontUtil.typeface(FontUtil.getFont(getContext()), error))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(FontUtil.typeface(FontUtil.getBoldFont(getContext()), getString(R.string.mr_ok)),
                            null)
                    .show();
        }
    }

    /**
     * Starts the stream built in onMapLoadStart now that the map has loaded.
     */
    @Override public void onMapLoadFinish() {
        if (tagsPendingStart && tagStream != null) {
            tagStream.startUpdatingTags();
            tagsPendingStart = false;
        }
        if (mapEventListener != null) { mapEventListener.onMapLoadFinish(); }
    }

    /**
     * Each map load either fetches all map infos and then facilities, fetches only facilities, or
     * re-shows the search sheet. It then resets the friend markers and rebuilds the tag stream
     * without starting it.
     */
    @Override public void onMapLoadStart() {
        if (mapEventListener != null) { mapEventListener.onMapLoadStart(); }

        // Grab all of the maps information and the facilities at once
        if (mapInfos.size() == 0) {
            allMapsInfoRequest = new AllMapsInfoRequest.Builder().setAppKey(appKey).setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                @Override public void onResponse(List<MapInfo> results) {
                    for (MapInfo m : results) {
                        mapInfos.put(m.getKey().getId(), m);
                    }
                }

                @Override public void onComplete() {
                    requestFacilities();
                }
            }).build();

            allMapsInfoRequest.sendRequest();
        } else if (mapInfosLoaded) {
            requestFacilities();
        } else if (placemarkKey == null && tagMac == null) {
            SearchBottomSheet fragment = SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
            showSheet(fragment);
        }

        // Friend markers belong to the previous map, so the next friends event rebuilds them.
        if (friendMarkers != null) friendMarkers.clear();

        // A stream is built for general tag display on the current map, or for the single tracked
        // MAC. In single-tag mode the tag sheet is shown at once unless a directions destination
        // is pending.
        if ((placemarkKey == null && Meridian.getShared().showTags()) || !Strings.isNullOrEmpty(tagMac)) {
            if (tagStream != null) {
                tagStream.stopUpdatingTags();
            }
            tagMarkers.clear();

            TagStream.Builder builder = new TagStream.Builder();
            if (Strings.isNullOrEmpty(tagMac)) {
                if (mapView != null) { builder.addMapKey(mapView.getMapKey()); }
            } else {
                builder.addTagMac(appKey, tagMac);
                if (pendingDestination == null) {
                    tagSheetShown = true;
                    BottomSheetEvent.showTag(tagName, tagMac).post();
                }
            }
            tagStream = builder.setListener(this).build();
            // Started later by onMapLoadFinish or onResume.
            tagsPendingStart = true;
        } else {
            tagStream = null;
        }

        // The overlay marker of the old map is removed without animation.
        if (selectedMarker != null) {
            mapView.commitTransaction(
                    new Transaction.Builder()
                            .setAnimationDuration(0)
                            .addMarker(selectedMarker)
                            .setType(Transaction.Type.REMOVE).build());
            selectedMarker = null;
        }
    }

    /**
     * Takes the map key from the view, since the map may have changed through links, tags or
     * related maps, and announces it.
     */
    @Override public void onMapRenderFinish() {
        if (mapEventListener != null) { mapEventListener.onMapRenderFinish(); }
        mapKey = mapView.getMapKey();
        MapChangedEvent.mapKey(mapKey).post();
    }

    @Override public void onMapTransformChange(Matrix matrix) {
        if (mapEventListener != null) { mapEventListener.onMapTransformChange(matrix); }
    }

    /**
     * Removes the overlay and clears the selected placemark before asking the external listener.
     * If the listener does not consume the event, all focus state is dropped and general tag
     * display resumes.
     */
    @Override public boolean onMarkerDeselect(Marker marker) {
        selectedPlacemark = null;
        if (selectedMarker != null) {
            mapView.commitTransaction(
                    new Transaction.Builder().setAnimationDuration(0).
                            addMarker(selectedMarker).
                            setType(Transaction.Type.REMOVE).build());
            selectedMarker = null;
        }

        boolean consumed = markerEventListener != null && markerEventListener.onMarkerDeselect(marker);

        if (consumed) { return true; }

        // In single-tag mode all tag markers and the stream go away, so startTagUpdates can
        // rebuild general display now that tagMac is null.
        if (tagMac != null) {
            clearTagMarkers();
        }
        selectedPlacemark = null;
        selectedTagMarker = null;
        selectedFriendMarker = null;
        placemarkKey = null;
        highlightedMarkers = null;
        tagSheetShown = false;
        tagMac = null;
        tagName = null;
        startTagUpdates();

        return false;
    }

    /**
     * Drops a stale overlay when another marker is chosen. While a route is shown the fragment
     * opens no sheets and returns false.
     */
    @Override public boolean onMarkerSelect(Marker marker) {
        if(null != selectedMarker && marker != selectedMarker){
            mapView.commitTransaction(
                    new Transaction.Builder().setAnimationDuration(0).
                            addMarker(selectedMarker).
                            setType(Transaction.Type.REMOVE).build());
            selectedMarker = null;
        }
        boolean consumed = markerEventListener != null && markerEventListener.onMarkerSelect(marker);
        if (consumed) { return true; }
        if (mapView == null || mapView.getRoute() != null) { return false; }
        selectedFriendMarker = null;
        selectedTagMarker = null;
        Marker selected = marker;
        // A click on a grouped amenity marker is translated to the marker it stands for.
        if (highlightedMarkers != null) {
            Marker highlighted = highlightedMarkers.markerForHighlightedMarker(marker);
            if (highlighted != null) {
                selected = highlighted;
            }
        }
        Placemark placemark = mapView.getAssociatedPlacemark(selected);
        if (placemark != null) {
            selected.setShowsCallout(false);
            // A placemark that links to another map switches to that map and reports the click as
            // consumed.
            EditorKey relatedMapKey = placemark.getRelatedMapKey();
            if (relatedMapKey != null) {
                getMapView().setMapKey(relatedMapKey);
                return true;
            }
            BottomSheetEvent.showPlacemark(placemark.getName(), placemark).post();
            selectedPlacemark = placemark;
        } else if (selected instanceof ImageTagMarker && tagMarkers.containsValue(selected)) {
            selected.setShowsCallout(false);
            TagBeacon tagBeacon = ((ImageTagMarker)selected).getTagBeacon();
            if (!tagSheetShown) {
                showSheet(TagBottomSheet.newInstance(tagBeacon.getName(), tagBeacon.getMac(), appKey));
            }
            tagSheetShown = false;
            selectedTagMarker = (ImageTagMarker)selected;
        } else if (selected instanceof FriendMarker && friendMarkers.containsValue(selected)) {
            selected.setShowsCallout(false);
            selectedFriendMarker = (FriendMarker)selected;
            if (selectedFriendMarker.getFriend() == null) { return false; }
            FriendBottomSheet friendFragment = FriendBottomSheet.newInstance(selectedFriendMarker.getFriend().getFullName(), selectedFriendMarker.getFriend().getKey());
            showSheet(friendFragment);
        } else if (mapView.isCurrentLocationMarker(selected)) {
            selected.setShowsCallout(false);
            LocationDotBottomSheet locationDotFragment = LocationDotBottomSheet.newInstance(selected.getCalloutTitle(), selected.getCalloutDetails());
            showSheet(locationDotFragment);
        } else if (selected instanceof ClusteredMarker) {
            ClusteredMarker clusteredMarker = (ClusteredMarker)selected;
            ArrayList<Link> links = new ArrayList<>();
            String title = "";
            if (mapView != null && highlightedMarkers != null) {
                for (Marker clusteredChild : clusteredMarker.getMarkers()) {
                    Placemark pl = mapView.getAssociatedPlacemark(clusteredChild);
                    if (pl != null) {
                        links.add(Link.fromAmenitiesPlacemark(pl, 0, (String) null));
                        title = pl.getTypeName();
                    }
                }
            }
            BottomSheetEvent.showAmenities(title, links, true, null).post();
            return true;
        } else {
            return false;
        }
        return false;
    }

    /**
     * Acts on a link chosen in a sheet: focus a placemark, highlight amenities, clear the
     * highlight, start directions, open a web page, or show another sheet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenLinkEvent(OpenLinkEvent event) {
        LOGGER.d("Opening link %s", event.getLink().toString());
        final Link link = event.getLink();
        event.getFromView();
        if (link == null) { return; }

        if (link.getKind() == Link.Kind.PLACEMARK) {
            // Local key shadowing the placemarkKey field, which holds only an id.
            EditorKey placemarkKey;
            Placemark placemark = link.getPlacemark();
            if (placemark != null) {
                placemarkKey = placemark.getKey();
            } else if (!Strings.isNullOrEmpty(link.getId()) && link.getMapKey() != null) {
                placemarkKey = new EditorKey(link.getId(), link.getMapKey());
            } else {
                LOGGER.w("Unknown placemark %s", link);
                return;
            }
            // A placemark on another map stores its id in the field and switches maps;
            // markerForPlacemark and onPlacemarksLoadFinish then show and focus it.
            if (placemarkKey != null && !placemarkKey.getParent().getId().equals(mapKey.getId())) {
                LOGGER.w("switch map %s", placemarkKey.getParent());
                this.placemarkKey = placemarkKey.getId();
                mapView.setMapKey(placemarkKey.getParent());
            } else {
                // A visible flat marker with the same id is focused first. Failing that, a
                // matching hidden placemark gets an overlay pin and its sheet.
                if (mapView.getAllMarkers() != null) {
                    for (Marker m : mapView.getAllMarkers()) {
                        if (m instanceof FlatPlacemarkMarker) {
                            FlatPlacemarkMarker placemarkMarker = (FlatPlacemarkMarker)m;
                            if (placemarkMarker.getPlacemarkId() != null && placemarkMarker.getPlacemarkId().equals(placemarkKey.getId())) {
                                focusMarker(m);
                                return;
                            }
                        }
                    }
                    for (Placemark p : mapView.getPlacemarks()) {
                        if (placemarkKey.equals(p.getKey())) {
                            // Kept in selectedMarker so the next map click or deselect removes it.
                            selectedMarker = createSelectedMarker(markerForHiddenPlacemark(p), p);
                            mapView.commitTransaction(
                                    new Transaction.Builder().
                                            setAnimationDuration(0).
                                            addMarker(selectedMarker).build());
                            BottomSheetEvent.showPlacemark(p.getName(), p).post();
                            selectedPlacemark = p;
                            return;
                        }
                    }
                }
                LOGGER.w("Could not find placemark %s", placemark);
            }
        } else if (link.getKind() == Link.Kind.NEAREST_AMENITY_TYPE || link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
            // Restroom links match searchable placemark types starting with "restroom"
            // (case-sensitive). Other links match types whose upper-case form starts with the
            // facility type's name: a type named ABC matches "abc_1" and "Abc".
            boolean isRestroom = link.getAmenitiesCategory() != null && link.getAmenitiesCategory().equals("grouped.restroom");
            ArrayList<Marker> highlighted = new ArrayList<>();
            for (Marker m : mapView.getAllMarkers()) {
                Placemark p = mapView.getAssociatedPlacemark(m);
                if (p == null || !p.isSearchable()) { continue; }
                String type = p.getType();
                if (isRestroom ? type.startsWith("restroom") : type.toUpperCase().startsWith(link.getFacilityType().name().toUpperCase())) {
                    highlighted.add(m);
                }
            }
            // Two or more matches become one highlighted group, a single match is focused
            // directly, and none does nothing.
            if (highlighted.size() > 1) {
                highlightedMarkers = new HighlightedMarkers.Builder(highlighted).build();
                mapView.commitTransaction(
                        new Transaction.Builder().
                                setAnimationDuration(500).
                                addMarker(highlightedMarkers).build());
            } else if (highlighted.size() == 1) {
                focusMarker(highlighted.get(0));
            }
        } else if (link.getKind() == Link.Kind.CLEAR_SEARCH) {
            // Removes the group from the map but leaves highlightedMarkers set.
            if (highlightedMarkers == null) { return; }
            mapView.commitTransaction(
                    new Transaction.Builder().
                            setAnimationDuration(0).
                            addMarker(highlightedMarkers).
                            setType(Transaction.Type.REMOVE).build());
        } else {
            Fragment fragment = null;
            if (link.getKind() == Link.Kind.BEACONTAG_LIST) {
                fragment = TagLabelBottomSheet.newInstance(appKey);
            } else if (link.getKind() == Link.Kind.BEACONTAG) {
                fragment = TagListBottomSheet.newInstance(appKey, link.getName(), link.getId());
            } else if (link.getKind() == Link.Kind.ASSETBEACON) {
                fragment = TagBottomSheet.newInstance(link.getName(), link.getTagMac(), appKey);
            } else if (link.getKind() == Link.Kind.FRIENDS) {
                fragment = FriendBottomSheet.newInstance(link.getName(), link.getFriendKey());
            } else if (link.getKind() == Link.Kind.DIRECTIONS) {
                DirectionsDestination destination;
                // A placemark link is turned into a full placemark key, taking ids from the link's
                // placemark when present and from the link's own id and map key otherwise; friend
                // and tag links carry their own destination.
                if (link.getTagMac() == null && link.getFriendKey() == null) {
                    Placemark placemark = link.getPlacemark();
                    EditorKey placemarkKey = EditorKey.forPlacemark(placemark != null ? placemark.getKey().getId() : link.getId(), (placemark != null ? placemark.getKey().getParent() : link.getMapKey()).getId(), appKey.getId());
                    destination = DirectionsDestination.forPlacemarkKey(placemarkKey);
                } else if (link.getFriendKey() != null || link.getTagMac() != null) {
                    destination = link.getDestination();
                } else {
                    return;
                }
                startDirections(destination);
                return;
            } else if (link.getKind() == Link.Kind.SEARCH) {
                fragment = SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
            } else if (link.getKind() == Link.Kind.WEBPAGE) {
                // Opens an ACTION_VIEW intent for the URL and skips it when the URL is empty.
                String url = link.getUrl();
                if (!Strings.isNullOrEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                return;
            } else {
                return;
            }

            showSheet(fragment);
        }
    }

    /**
     * Banners change only while the fragment is visible.
     */
    @Override public void onOrientationRight() {
        if (isVisible()) {
            MapView mapView = getMapView();
            mapView.hideBannerMessage(getString(R.string.mr_reorient_finished));
        }
    }

    /**
     * Stores the heading for orientation checks before forwarding it.
     */
    @Override public void onOrientationUpdated(MeridianOrientation orientation) {
        this.orientation = orientation;
        checkRouteOrientation();
        if (mapEventListener != null) {
            mapEventListener.onOrientationUpdated(orientation);
        }
    }

    @Override public void onOrientationWrong() {
        if (isVisible()) {
            MapView mapView = getMapView();
            mapView.showBannerMessage(getString(R.string.mr_reorient_yourself));
        }
    }

    @Override public boolean onOverviewButtonClick() {
        return mapClickEventListener != null && mapClickEventListener.onOverviewButtonClick();
    }

    /**
     * Removes the highlight, pauses the map and tags, marks directions for resume, stops listening
     * to location sharing and cancels the friends timer.
     */
    @Override public void onPause() {
        if (highlightedMarkers != null) {
            mapView.commitTransaction(
                    new Transaction.Builder().
                            setAnimationDuration(0).
                            addMarker(highlightedMarkers).
                            setType(Transaction.Type.REMOVE).build());
        }
        if (mapView != null) {
            mapView.onPause();
        }
        if (tagStream != null) {
            tagStream.stopUpdatingTags();
        }

        if (directionsActive) { directionsResumeNeeded = true; }
        if (showFriends) {
            boolean uploading = false;
            // Throws when location sharing was never set up; showFriends is then turned off for
            // the rest of this instance.
            try {
                uploading = LocationSharing.shared().isUploadingServiceRunning();
            } catch (Exception e) {
                LOGGER.w("ShowFriends specified but location sharing is not initialized");
                showFriends = false;
            }
            if (uploading) {
                LocationSharing.shared().removeListener(this);
            }
        }

        if (friendsTimer != null) {
            friendsTimer.cancel();
            friendsTimer = null;
        }
        if (friendsTimerTask != null) {
            friendsTimerTask.cancel();
            friendsTimerTask = null;
        }
        super.onPause();
    }

    /**
     * Counts searchable placemarks per type for the current map. Restrooms are grouped by type
     * category and all others by type name, and each entry keeps the first placemark seen. Two
     * restrooms in category C and one "Cafe" give {C: 2, Cafe: 1}.
     */
    @Override public void onPlacemarksLoadFinish() {
        final HashMap<String, MapSheetFragment.PlacemarkCountTuple> placemarkFinds = new HashMap<>();
        // count the searchable placemarks by type
        for (Placemark p : getMapView().getPlacemarks()) {
            if (!p.isSearchable()) { continue; }
            if (p.getType().toLowerCase().startsWith("restroom")) {
                MapSheetFragment.PlacemarkCountTuple pt = placemarkFinds.get(p.getTypeCategory());
                if (pt != null) {
                    pt.count += 1;
                    placemarkFinds.put(p.getTypeCategory(), pt);
                } else {
                    placemarkFinds.put(p.getTypeCategory(), new MapSheetFragment.PlacemarkCountTuple(p, 1));
                }
            } else {
                MapSheetFragment.PlacemarkCountTuple pt = placemarkFinds.get(p.getTypeName());
                if (pt != null) {
                    pt.count += 1;
                    placemarkFinds.put(p.getTypeName(), pt);
                } else {
                    placemarkFinds.put(p.getTypeName(), new MapSheetFragment.PlacemarkCountTuple(p, 1));
                }
            }
        }
        addPlacemarkTypes(getMapView().getMapKey().getId(), placemarkFinds);

        // After a map switch from a link, the focused placemark is selected and scrolled to.
        if (placemarkKey != null && mapView.getAllMarkers() != null) {
            for (Marker m : mapView.getAllMarkers()) {
                Placemark p = mapView.getAssociatedPlacemark(m);
                if (p != null && placemarkKey.equals(p.getKey().getId())) {
                    focusMarker(m);
                    break;
                }
            }
        }
        if (mapEventListener != null) { mapEventListener.onPlacemarksLoadFinish(); }
    }

    @Override public void onPostingLocationUpdatesStarted() { }
    /**
     * Stops receiving sharing callbacks once location posting stops.
     */
    @Override public void onPostingLocationUpdatesStopped() {
        LocationSharing.shared().removeListener(this);
    }

    /**
     * Reconciles the friends list with the markers: removes friends who left or moved maps, adds
     * markers for new ones, moves known ones, then commits and handles auto-select and directions
     * tracking. Removals use Friend equality between the previous and new lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenderFriendsEvent(MapSheetFragment.FriendsEvent friendsEvent) {
        /*
         friendsEvent contains the friends from the server,
         friendMarkers are all of the friend markers,
         friends are all of the friends that have been retrieved previously
          */

        final List friendsList = friendsEvent.getFriends();

        // Only the markers are cleared here; processing continues even with a null list.
        if (mapView == null || mapView.getMapKey() == null || friendsList == null) {
            // If there are no friends or the current map has changed
            if (friendMarkers != null) friendMarkers.clear();
        }
        // check for removed friends
        // friends are already on the screen but are NOT in the list
        List removedFriendsList = Lists.filter(friends, new Lists.IPredicate() {
            public boolean matches(Friend obj) {
                return !friendsList.contains(obj) || (mapView != null && obj != null && !obj.isInSameMapAndSharing(mapView.getMapKey()));
            }

            public boolean apply(Object o) { return matches((Friend)o); }
        });

        List<Marker> markersToBeRemovedFromMapView = new ArrayList<>();

        // remove the friends that are no longer part of in the list
        for (Friend friend : (List<Friend>)removedFriendsList) {
            // create Marker set from the removedFriendsList
            if (friendMarkers.get(friend.getKey()) != null) {
                markersToBeRemovedFromMapView.add((Marker)friendMarkers.get(friend.getKey()));
                friendMarkers.remove(friend.getKey());
            }
            // A removed friend who is selected is deselected through a simulated map click.
            if (mapView != null && hasSelectedFriend() && selectedFriendMarker.getFriend().getKey().equals(friend.getKey())) {
                mapView.onMapClick();
            }
        }

        if (mapView != null && !markersToBeRemovedFromMapView.isEmpty()) {
            mapView.commitTransaction(new Transaction.Builder()
                    .setType(Transaction.Type.REMOVE)
                    .setAnimationDuration(0)
                    .addMarkers(markersToBeRemovedFromMapView)
                    .build());
        }

        // Removes from the list carried by the event itself; that list becomes the new friends
        // list at the end.
        friendsList.removeAll(removedFriendsList); // remove the removed friends

        // find the friends that are not found into friendMarkers list
        // add the friends to the friendMarkers
        List<Friend> filteredFriendsNewList = Lists.filter(friendsList, new Lists.IPredicate() {
            public boolean matches(Friend obj) {
                return friendMarkers.get(obj.getKey()) == null && mapView != null && obj.isInSameMapAndSharing(mapView.getMapKey());
            }

            @Override
            public boolean apply(Object o) { return matches((Friend)o); }
        });

        for (Friend friend : filteredFriendsNewList) {
            if (mapView != null && friend != null && friend.getLocation() != null && friend.getLocation().getMapKey() != null && friend.getLocation().getMapKey().equals(mapView.getMapKey())) {
                friendMarkers.put(friend.getKey(), new FriendMarker(getActivity(), friend));
            }
        }

        // update the location of the friends that were already known
        List<Friend> filteredFriendList = Lists.filter(friendsList, new Lists.IPredicate() {
            public boolean matches(Friend obj) {

                return friends.contains(obj) && mapView != null && obj != null && obj.isInSameMapAndSharing(mapView.getMapKey());
            }

            public boolean apply(Object o) { return matches((Friend)o); }
        });

        for (Friend friend : filteredFriendList) {
            if (mapView != null && hasSelectedFriend() && selectedFriendMarker.getFriend().getKey().equals(friend.getKey())) {
                selectedFriendMarker.setPosition(friend.getLocation().getX().intValue(), friend.getLocation().getY().intValue());
                mapView.commitTransaction(new Transaction.Builder().setAnimationDuration(250).addMarker(selectedFriendMarker).build());
            }

            ((FriendMarker)friendMarkers.get(friend.getKey())).getFriend().setLocation(friend.getLocation());
            ((Marker)friendMarkers.get(friend.getKey())).setPosition(friend.getLocation().getX().intValue(), friend.getLocation().getY().intValue());
        }

        // Commits every friend marker in one transaction with a 250 ms animation.
        if (mapView != null && !friendMarkers.isEmpty()) {
            mapView.commitTransaction(new Transaction.Builder().setAnimationDuration(250).addMarkers(friendMarkers.values()).build());
        }

        // The friend from the arguments is auto-selected once and then forgotten.
        if (friendKey != null) {
            for (Friend friend : filteredFriendList) {
                if (friend.getKey().equals(friendKey)) {
                    final Marker marker = (Marker)friendMarkers.get(friend.getKey());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (mapView != null) {
                                mapView.onMarkerClick(marker);
                            }
                        }
                    });

                    friendKey = null;
                    break;
                }
            }
        }

        // During directions to a friend, that friend's location is kept current.
        if (directionsActive && selectedFriend != null) {
            for (Friend friend : filteredFriendList) {
                if (selectedFriend != null && friend.getKey().equals(selectedFriend.getKey())) {
                    selectedFriend.setLocation(friend.getLocation());
                    break;
                }
            }
        }

        friends = friendsList;
    }

    /**
     * Returns early without a map view. It replays a pending destination, closes directions that
     * were not marked for resume, starts friend polling and restarts tag updates.
     */
    @Override public void onResume() {
        super.onResume();
        if (mapView == null) { return; }
        mapView.onResume();
        if (pendingDestination != null) {
            // A preset source skips the location lookup; otherwise startDirections looks for a
            // fix.
            if (directionsSource != null) {
                onSourceResult(pendingDestination, directionsSource);
            } else {
                startDirections(pendingDestination);
            }
        } else if (directionsActive && !directionsResumeNeeded) {
            onDirectionsClosed();
        }
        directionsResumeNeeded = false;

        if (showFriends) {
            boolean uploading = false;
            try {
                uploading = LocationSharing.shared().isUploadingServiceRunning();
            } catch (Exception e) {
                LOGGER.w("ShowFriends specified but location sharing is not initialized");
                showFriends = false;
            }
            // The task runs at once and then every 5000 ms on the timer thread, but fetches only
            // when shouldRefreshFriends allows. Results reach the UI through a FriendsEvent
            // delivered on the main thread.
            if (uploading) {
                LocationSharing.shared().addListener(this);
                friendsTimer = new Timer();
                friendsTimerTask = new TimerTask() {
                    @Override public void run() {
                        if (shouldRefreshFriends()) {
                            LocationSharing.shared().getFriends(new LocationSharing.Callback<List<Friend>>() {
                                @Override public void onError(LocationSharingException e) {
                                    // A credentials error stops polling, shows a snackbar, stops
                                    // location posting and clears the current user.
                                    if (e.getErrorMessage() != null && e.getErrorMessage().contains("Invalid username/password")) {
                                        if (friendsTimerTask != null) { friendsTimerTask.cancel(); }
                                        Snackbar.make(getView(), "Error retrieving friends", Snackbar.LENGTH_LONG).setAction("", new View.OnClickListener() {
                                            @Override public void onClick(View view) {}
                                        }).show();

                                        if (getActivity() != null) { LocationSharing.shared().stopPostingLocationUpdates(getActivity()); }
                                        LocationSharing.shared().setCurrentUser(null);
                                    }
                                }

                                @Override public void onSuccess(List<Friend> friends) {
                                    new MapSheetFragment.FriendsEvent(friends).post();
                                }
                            });
                        }
                    }
                };

                friendsTimer.schedule(friendsTimerTask, new Date(), 5000);
            }
        }

        // An existing stream is torn down when only general display was active and tags are now
        // off; otherwise it restarts.
        if (tagStream != null) {
            if (Strings.isNullOrEmpty(tagMac) && !Meridian.getShared().showTags()) {
                clearTagMarkers();
            } else {
                tagStream.startUpdatingTags();
                tagsPendingStart = false;
            }
        } else {
            startTagUpdates();
        }
    }

    /**
     * The external listener may consume the step change; otherwise the index is stored and
     * orientation is checked.
     */
    @Override public boolean onRouteStepIndexChange(int index) {
        LOGGER.d("Step index changed to %d", index);
        if (directionsEventListener != null && directionsEventListener.onRouteStepIndexChange(index)) {
            return true;
        }

        routeStepIndex = index;
        checkRouteOrientation();
        return false;
    }

    /**
     * The route is saved only while the map view shows one, with the view's step index. The
     * options are saved either way.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null && mapView.getRoute() != null) {
            outState.putSerializable("meridian.RouteKey", mapView.getRoute());
            outState.putInt("meridian.RouteStepKey", mapView.getRouteStepIndex());
            outState.putBoolean("meridian.RouteReRoute", reroute);
        }
        MapOptions options = mapOptions != null ? mapOptions : (mapView != null ? mapView.getOptions() : null);
        outState.putSerializable("meridian.mapOptions", options);

        DirectionsOptions directionsOptions = this.directionsOptions != null ? this.directionsOptions : (mapView != null ? mapView.getDirectionsOptions() : null);
        outState.putSerializable("meridian.directionsOptions", directionsOptions);
    }
    /**
     * Drops the pending destination and returns to the selected placemark's sheet, or to the
     * search sheet when nothing is selected.
     */
    @Override public void onSearchCanceled() {
        pendingDestination = null;
        directionsActive = false;
        mapView.onDirectionsRequestCanceled();
        if (selectedPlacemark != null) {
            PlacemarkBottomSheet bottomSheetFragment = PlacemarkBottomSheet.newInstance(selectedPlacemark.getName(), selectedPlacemark.getKey(), selectedPlacemark);
            showSheet(bottomSheetFragment);
        } else {
            showSheet(SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes));
            BottomSheetEvent.showFull(false).post();
        }
    }
    /**
     * The chosen start placemark becomes the source by key.
     */
    @Override public void onSearchResultSelected(DirectionsDestination destination, DirectionsStartSearchResult searchResult) {
        DirectionsSource source = DirectionsSource.forPlacemarkKey(searchResult.getPlacemark().getKey());

        onSourceResult(destination, source);
        mapView.onDirectionsRequestCanceled();
    }

    /**
     * Registers again on each start, because onStop unregisters.
     */
    @Override public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }
    /**
     * Cancels a running location lookup so its callbacks do not fire while stopped.
     */
    @Override public void onStop() {
        super.onStop();
        if (locationRequest != null && locationRequest.isRunning()) { locationRequest.cancel(); }

        // Unregister from the EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Removes markers of vanished tags when tags are displayed. In single-tag mode other MACs are
     * skipped, and a selected tag that vanishes is deselected. Entries stay in tagMarkers.
     */
    @Override public void onTagsRemoved(List<TagBeacon> tags) {
        if (!Strings.isNullOrEmpty(tagMac) || (Meridian.getShared().showTags() && placemarkKey == null)) {
            Transaction.Builder transactionBuilder = new Transaction.Builder().setType(Transaction.Type.REMOVE);
            for (TagBeacon tag : tags) {
                if (!Strings.isNullOrEmpty(tagMac) && !tag.getMac().equals(tagMac)) {
                    continue;
                }
                ImageTagMarker marker = (ImageTagMarker) (this.tagMarkers.get(tag));
                if (marker == null) {
                    continue;
                }

                transactionBuilder.addMarker(marker);
                if (mapView != null && hasSelectedTag() && selectedTagMarker.getTagBeacon().getMac().equals(tag.getMac())) {
                    mapView.onMapClick();
                }
            }

            if (mapView != null && transactionBuilder.getSize() > 0) {
                mapView.commitTransaction(transactionBuilder.build());
            }
        }
    }

    /**
     * Places tags on the map in one UPDATE transaction: it filters by mode and map, creates or
     * moves markers and the selected copy, updates a tag destination, and may focus a newly
     * tracked tag.
     */
    @Override public void onTagsUpdated(List<TagBeacon> tags) {
        LOGGER.d("we got %s tags", tags.size());
        if (!Strings.isNullOrEmpty(tagMac) || (Meridian.getShared().showTags() && placemarkKey == null)) {
            Transaction.Builder transactionBuilder = new Transaction.Builder().setType(Transaction.Type.UPDATE);
            ImageTagMarker tagMarker = null;
            boolean added = false;
            for (final TagBeacon tag: tags) {
                if (tag.getLocation() == null) {
                    continue;
                }

                // In single-tag mode other MACs are skipped, and each matching location is posted
                // to the tag sheet.
                if (!Strings.isNullOrEmpty(tagMac)) {
                    if (tag.getMac() == null || !tag.getMac().equals(tagMac)) { continue; }
                    if (tag.getLocation() != null) {
                        TagBottomSheet.UpdateTagLocationEvent.update(new TagBeacon(tag)).post();

                        // On the first update only, a tracked tag found on another map switches to
                        // that map on the UI thread and ends processing of this batch.
                        if (tag.getLocation().getMapKey() != null && !tag.getLocation().getMapKey().equals(mapKey) && showTagOnStart) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    if (mapView != null) {
                                        mapView.setMapKey(EditorKey.forMap(tag.getMapId(), appKey));
                                    }
                                }
                            });
                            showTagOnStart = false;
                            break;
                        }

                        showTagOnStart = false;
                    }
                }

                // Tags on other maps are not drawn.
                if (tag.getMapId() != null && mapView != null && mapView.getMapKey() != null && !tag.getMapId().equals(mapView.getMapKey().getId())) {
                    continue;
                }
                // Control tags are hidden from general display but shown when tracked directly.
                if (Strings.isNullOrEmpty(tagMac) && tag.isControlTag()) {
                    continue;
                }
                ImageTagMarker marker = (ImageTagMarker)tagMarkers.get(tag);
                // Unknown tags get a marker and set added; an existing marker is moved, which
                // resets added, so the flag reflects the last tag handled.
                if (marker == null) {
                    if (getContext() == null) { return; }
                    marker = new ImageTagMarker(getActivity(), tag);

                    tagMarkers.put(tag, marker);
                    added = true;
                } else {
                    PointF position = null;
                    if (tag.getLocation() != null) {
                        position = tag.getLocation().getPoint();
                    }
                    if (position != null) {
                        marker.setPosition(position.x, position.y);
                        added = false;
                    }
                }
                // Remembers the tracked tag's marker for the focus step below.
                if (!Strings.isNullOrEmpty(tagMac)) { tagMarker = marker; }

                transactionBuilder.addMarker(marker);


                // The enlarged selected copy follows its tag and refreshes the sheet.
                if (hasSelectedTag() && selectedTagMarker.getTagBeacon().getMac().equals(tag.getMac())) {
                    PointF position = null;
                    if (tag.getLocation() != null) {
                        position = tag.getLocation().getPoint();
                    }
                    if (position != null) {
                        selectedTagMarker.setPosition(position.x, position.y);

                        transactionBuilder.addMarker(selectedTagMarker);
                        TagBottomSheet.UpdateTagLocationEvent.update(new TagBeacon(tag)).post();
                    }
                }

                // During directions to a tag, the destination follows the tag's location.
                if (directionsActive && tagDestinationPoint != null && tag.getMac() != null && tagDestinationPoint != null && tagDestinationPoint.getTag() != null && tag.getMac().equals(tagDestinationPoint.getTag().getMac())) {
                    tagDestinationPoint.updateLocation(tag.getLocation());
                }
            }
            if (mapView != null && transactionBuilder.getSize() > 0) {
                mapView.commitTransaction(transactionBuilder.build());
                // A newly created marker for the tracked tag is selected and scrolled to with the
                // same rectangle math as focusMarker, unless directions are active.
                if (added && tagMarker != null && !directionsActive) {
                    final ImageTagMarker finalMarker = tagMarker;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapView != null) {
                                mapView.onMarkerClick(finalMarker);

                                // world rect
                                RectF mapRect = new RectF(0, 0, mapView.getWidth(), mapView.getHeight());
                                // re-center
                                mapRect.offset(-mapRect.width() / 2, -mapRect.height() / 2);

                                // inverse the map transform matrix
                                Matrix mapMatrix = new Matrix();
                                Matrix currentScreenToMapTransform = mapView.getCurrentScreenToMapTransform();
                                currentScreenToMapTransform.invert(mapMatrix);

                                // get the map space rect
                                mapMatrix.mapRect(mapRect);

                                // get the marker position
                                float x = finalMarker.getPosition()[0];
                                float y = finalMarker.getPosition()[1];

                                // focus the marker
                                mapRect.offset(x - 100, y);

                                mapView.scrollToRect(mapRect, true);
                            }
                        }
                    });
                    selectedTagMarker = tagMarker;
                }
            }
        }
    }

    /**
     * Subscribed but does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTagLocationEvent(TagBottomSheet.UpdateTagLocationEvent updateTagLocationEvent) {

    }

    /**
     * Rebuilds the current directions with the new transport type and recalculates them.
     */
    @Override public void onUseAccessiblePathsChange() {
        if (directionsEventListener != null) {
            directionsEventListener.onUseAccessiblePathsChange();
        }

        if (directions != null) {
            directions = new Directions.Builder(directions)
                    .setTransportType(useAccessiblePaths() ? TransportType.ACCESSIBLE : TransportType.WALKING)
                    .build();
            directions.calculate();
        }
    }

    public void setDirectionsEventListener(MapView.DirectionsEventListener directionsEventListener) {
        this.directionsEventListener = directionsEventListener;
    }

    /**
     * Copies the given options into the fragment's own instance, creating defaults first when
     * needed, and pushes them to the map view.
     */
    public void setDirectionsOptions(DirectionsOptions options) {
        if (directionsOptions == null) {
            directionsOptions = DirectionsOptions.getDefaultOptions();
        }
        directionsOptions.set(options);
        if (mapView != null) {
            mapView.setDirectionsOptions(directionsOptions);
        }
    }

    public void setMapClickEventListener(MapView.MapClickEventListener mapClickEventListener) {
        this.mapClickEventListener = mapClickEventListener;
    }

    public void setMapEventListener(MapView.MapEventListener mapEventListener) {
        this.mapEventListener = mapEventListener;
    }

    /**
     * Same merge for map options.
     */
    public void setMapOptions(MapOptions options) {
        if (mapOptions == null) {
            mapOptions = MapOptions.getDefaultOptions();
        }
        mapOptions.set(options);
        if (mapView != null) {
            mapView.setOptions(mapOptions);
        }
    }

    public void setMapSheetEventListener(MapSheetEventListener mapSheetEventListener) {
        this.mapSheetEventListener = mapSheetEventListener;
    }

    public void setMarkerEventListener(MapView.MarkerEventListener markerEventListener) {
        this.markerEventListener = markerEventListener;
    }

    /**
     * First step of directions: it marks them active and looks up the current location, ignoring
     * the call while a lookup is running. A fix at most 10000 ms old becomes the source; an older
     * or null fix, or any error except CANCELED, opens the start-point search.
     */
    public void startDirections(final DirectionsDestination destination) {
        directionsActive = true;
        if (directions != null) { directions.cancel(); }


        if (locationRequest != null && locationRequest.isRunning()) { return; }

        // Clears any preset source so that onResume will not reuse it.
        directionsSource = null;
        if (getActivity() == null) {
            pendingDestination = destination;

            return;
        }

        pendingDestination = null;

        mapView.onDirectionsRequestStart();
        locationRequest = LocationRequest.requestCurrentLocation(getActivity(), appKey, new LocationRequest.LocationRequestListener() {
            @Override public void onError(LocationRequest.ErrorType errorType) {
                if (errorType != LocationRequest.ErrorType.CANCELED) {
                    showDirectionsSearch(destination);
                }
            }
            @Override public void onResult(MeridianLocation location) {
                if (location != null && location.getAgeMillis() <= 10000L) {
                    onSourceResult(destination, DirectionsSource.forMapPoint(location.getMapKey(), location.getPoint()));
                } else {
                    showDirectionsSearch(destination);
                }
            }
        });
    }

    /**
     * Every path that knows both ends goes through here before the route is calculated.
     */
    protected void onSourceResult(final DirectionsDestination destination, final DirectionsSource source) {
        startDirectionsFrom(destination, source);
    }

    /**
     * Keeps the destination pending and opens a full-height search for a start point, excluding
     * what the destination asks to exclude.
     */
    private void showDirectionsSearch(DirectionsDestination destination) {
        pendingDestination = destination;
        DirectionsSearchBottomSheet bottomSheetFragment = DirectionsSearchBottomSheet.newInstance(appKey, destination.getSearchExclusions(), destination);
        bottomSheetFragment.setSearchResultSelectedListener(this);
        showSheet(bottomSheetFragment);
        BottomSheetEvent.showFull(false).post();
    }

    /**
     * First placemark seen for a type plus how many searchable placemarks share that type.
     */
    public static class PlacemarkCountTuple {
        private final Placemark placemark;
        public int count;
        public PlacemarkCountTuple(Placemark p, int c) {
            this.placemark = p;
            this.count = c;
        }

        public Placemark getPlacemark() {
            return placemark;
        }
    }

    /**
     * Host callbacks: returning true from onCallPermissionRequested handles the request, and
     * onSheetLoaded follows sheet state 7.
     */
    @SuppressWarnings("unused")
    public interface MapSheetEventListener {
        boolean onCallPermissionRequested();
        void onSheetLoaded();
    }

    /*
        Builder
     */

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static class Builder {
        MapOptions mapOptions;
        DirectionsOptions directionsOptions;
        EditorKey appKey;
        EditorKey mapKey;
        DirectionsDestination destination;
        DirectionsSource source;
        List mapInfos;
        String placemarkId;
        String tagMac;
        String tagName;
        String friend;
        boolean showFriends;

        ArrayList quickSearchIcons;

        // Requires a map key or an app key. A map key's parent is stored as the app key in place
        // of any app key set, and missing options fall back to defaults.
        public MapSheetFragment build() {
            if (mapKey == null && appKey==null) {
                throw new IllegalStateException("You need to provide a mapKey or appKey");
            }

            MapSheetFragment fragment = new MapSheetFragment();
            Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();

            if (mapOptions == null) { mapOptions = MapOptions.getDefaultOptions(); }
            args.putSerializable("meridian.mapOptions", mapOptions);
            if (directionsOptions == null) { directionsOptions = DirectionsOptions.getDefaultOptions(); }
            args.putSerializable("meridian.directionsOptions", directionsOptions);

            if (mapKey != null) {
                args.putSerializable("meridian.MapKey", mapKey);
                EditorKey parentAppKey = mapKey.getParent();
                args.putSerializable("meridian.AppKey", parentAppKey);
            } else if (appKey != null) {
                args.putSerializable("meridian.AppKey", appKey);
            }

            if (!Strings.isNullOrEmpty(placemarkId)) {
                args.putString("meridian.PlacemarkKey", placemarkId);
            }

            if (!Strings.isNullOrEmpty(tagMac)) {
                args.putString("meridian.TagMacKey", tagMac);
            }

            if (!Strings.isNullOrEmpty(tagName)) {
                args.putString("meridian.TagNameKey", tagName);
            }

            if (!Strings.isNullOrEmpty(friend)) {
                args.putSerializable("meridian.FriendKey", friend);
            }

            if (mapInfos != null) {
                args.putSerializable("meridian.MapInfoKey", (Serializable)mapInfos);
            }

            if (showFriends) {
                args.putBoolean("meridian.ShowFriendsKey", showFriends);
            }

            // directions stuff
            if (source != null && destination == null) {
                throw new IllegalArgumentException("destination must not be null.");
            }
            if (source != null) {
                args.putSerializable("meridian.FromKey", source);
            }
            if (destination != null) {
                args.putSerializable("meridian.PendingDestinationKey", destination);
            }
            if (quickSearchIcons != null) {
                args.putSerializable("meridian.AmenitiesTypesKey", quickSearchIcons);
            }

            fragment.setArguments(args);
            if (mapKey != null) {
                // A map-sheet analytics event is logged only when a map key is known.
                AnalyticsEventUtils.logMapEvent("map_sheet_fragment", "Map Sheet Fragment", mapKey.getId());
            }

            return fragment;
        }

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;

            return this;
        }

        public Builder setDestination(DirectionsDestination destination) {
            this.destination = destination;

            return this;
        }

        public Builder setDirectionsOptions(DirectionsOptions directionsOptions) {
            this.directionsOptions = directionsOptions;

            return this;
        }

        public Builder setFriend(String friend) {
            this.friend = friend;

            return this;
        }

        public Builder setMapInfo(List<MapInfo> mapInfo) {
            this.mapInfos = mapInfo;

            return this;
        }

        public Builder setMapKey(EditorKey mapKey) {
            this.mapKey = mapKey;

            return this;
        }

        public Builder setMapOptions(MapOptions mapOptions) {
            this.mapOptions = mapOptions;


            return this;
        }

        public Builder setPlacemarkId(String placemarkId) {
            this.placemarkId = placemarkId;

            return this;
        }

        public Builder setQuickSearchIcons(ArrayList<Facility.Type> quickSearchIcons) {
            this.quickSearchIcons = quickSearchIcons;

            return this;
        }
        public Builder setSource(DirectionsSource source) {
            this.source = source;

            return this;
        }

        public Builder setTagMac(String tagMac) {
            this.tagMac = tagMac;

            return this;
        }

        public Builder setTagName(String tagName) {
            this.tagName = tagName;

            return this;
        }

        public Builder showFriends(boolean showFriends) {
            this.showFriends = showFriends;

            return this;
        }
    }

     // Friends event
     @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
     private class FriendsEvent extends BaseEvent {
         /**
          * Carries a friends list from onFriendsUpdated or the timer poll to onRenderFriendsEvent
          * on the main thread.
          */
         List friends;

         FriendsEvent(List friends) { this.friends = friends; }

         public List getFriends() { return this.friends; }
     }

}
