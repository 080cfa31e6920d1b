/*
 * Downloads floor maps and placemarks for a location through MeridianApi, caches them in
 * LocationManager, and tells a PlacemarkDownloadedListener when it is done. The entry point is
 * downloadPlacemarksForLocation, which reads the shared location-group map from LocationManager.
 * It then fetches maps first, reports completion from cache, or goes straight to placemarks.
 * Placemarks arrive either from a single AWS request or from a chain of page requests, each
 * started from the previous callback. Both paths filter placemarks, group them by group id, put
 * them into that shared map and write it back to LocationManager. The listener should be set
 * before a download starts, because every result is delivered through asynchronous callbacks.
 */
package org.lanvedor.myhealth.maps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.api.MeridianApi;
import org.lanvedor.myhealth.api.MeridianResponse;
import org.lanvedor.myhealth.meridianmodel.FloorMap;
import org.lanvedor.myhealth.meridianmodel.FloorMaps;
import org.lanvedor.myhealth.meridianmodel.MeridianAWSBuildingPlacemarks;
import org.lanvedor.myhealth.meridianmodel.MeridianAWSLocation;
import org.lanvedor.myhealth.meridianmodel.MeridianAWSLocations;
import org.lanvedor.myhealth.meridianmodel.MeridianPlacemark;
import org.lanvedor.myhealth.meridianmodel.MeridianPlacemarks;
import org.lanvedor.myhealth.wayfinding.LocationManager;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

public class PlacemarkDownloader {
    private static final String TAG = "PlacemarkDownloader";

    /**
     * Floor maps of the location being downloaded; the paged fetch uses them to turn each
     * placemark's map id into group and level data.
     */
    private FloorMaps floorMaps;
    /**
     * Location id to group id to placemarks; loaded from LocationManager at the start of
     * downloadPlacemarksForLocation, which must run before the fetch callbacks write into it.
     */
    private Map<String, Map<String, ArrayList<MeridianPlacemark>>> locationGroups;
    private final Context mContext;
    private PlacemarkDownloadedListener mListener;
    /**
     * Static, so it is shared by every instance; it counts failed page requests over a whole paged
     * download and is reset only when a new paged download starts.
     */
    private static int DOWNLOAD_PLACEMARKS_RETRY_COUNT = 0;

    public PlacemarkDownloader(Context context) {
        mContext = context;
    }

    /**
     * Decides in order: no cached floor maps means maps are fetched first, cached groups for the
     * location mean completion is reported at once, and otherwise placemarks are fetched using the
     * cached maps.
     */
    public void downloadPlacemarksForLocation(String locationId) {
        locationGroups = LocationManager.getInstance(mContext).getLocationGroups();
        if (LocationManager.getInstance(mContext).getFloorMapsForLocation(locationId) == null)  {
            Log.d(TAG, "Fetching maps for locationId: " + locationId);
            fetchMapsForLocation(locationId);
        } else if (locationGroups.containsKey(locationId)) {
                if (mListener != null) {
                    mListener.onPlacemarksDownloadComplete();
                }
        } else {
            // Page-based placemark fetching needs the cached floor maps of this location
            floorMaps = LocationManager.getInstance(mContext).getFloorMapsForLocation(locationId);
            fetchPlacemarksForLocation(locationId);
        }
    }

    public void fetchMapsForLocation(final String locationId) {
        MeridianApi.getMapsForLocation(locationId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if (orionAPIResult.getConnectionError() == null) {
                    Log.d(TAG, "fetchMapsForLocation completedfor location: " + locationId);
                    if (orionAPIResult.getResponseObject() != null) {
                        try {
                            // Floor maps are cached before placemarks are requested, so the paged
                            // fetch can resolve map ids from the floorMaps field.
                            floorMaps = ((MeridianResponse) orionAPIResult.getResponseObject()).getResponse(new FloorMaps());
                            LocationManager.getInstance(mContext).setFloorMapsForLocation(locationId, floorMaps);
                            Log.d(TAG, "Fetching placemarks for location " + locationId);
                            // Checks LocationManager's current groups again because another
                            // download may have filled this location while the maps request was
                            // pending.
                            if (!LocationManager.getInstance(mContext).getLocationGroups().containsKey(locationId)) {
                                fetchPlacemarksForLocation(locationId);
                            } else {
                                if (mListener != null) {
                                    mListener.onPlacemarksDownloadComplete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "Meridian fetchMapsForCurrentLocation encountered a problem " + e.getMessage());
                        }
                    }
                } else {
                    // A connection error on the maps request is reported as a failure, with no
                    // retry.
                    if (mListener != null) {
                        mListener.onPlacemarkDownloadFailure();
                    }
                }
            }
        });
    }

    public void fetchPlacemarksForLocation(final String locationId) {
        // A mobile config flag picks one bulk AWS request instead of paging; the AWS path does not
        // use locationId and fills groups for every location in the response.
        if (SHCVersionUtil.getInstance().getMobileConfig().isUseAWSPlacemarkRequest()) {
            fetchPlacemarksFromAWS();
        } else {
            DOWNLOAD_PLACEMARKS_RETRY_COUNT = 0;
            // A null page requests the first page; the fresh map collects groups across all pages
            // of this download.
            fetchPlacemarksForPage(locationId, null, new HashMap<String, ArrayList<MeridianPlacemark>>());
        }
    }

    private void fetchPlacemarksFromAWS() {
        MeridianApi.getMeridianAWSLocations(new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if (orionAPIResult.getConnectionError() == null) {
                    MeridianAWSLocations meridianAWSLocations = ((MeridianResponse) orionAPIResult
                            .getResponseObject()).getResponse(new MeridianAWSLocations());
                    // Each returned location replaces any existing entry for its id in
                    // locationGroups.
                    for (MeridianAWSLocation location : meridianAWSLocations.getLocations()) {
                        Map<String, ArrayList<MeridianPlacemark>> groupedPlacemarks = new HashMap<>();
                        for (MeridianAWSBuildingPlacemarks buildingPlacemarks : location.getBuildingPlacemarks()) {
                            ArrayList<MeridianPlacemark> placemarks = new ArrayList<>();
                            for (MeridianPlacemark placemark : buildingPlacemarks.getPlacemarks()) {
                                // Keeps only named placemarks that are not exclusion or outdoor
                                // areas and are not hidden; getType must not return null here.
                                if (!TextUtils.isEmpty(placemark.getName()) && !placemark.getType().equals
                                        ("exclusion_area") && !placemark.getType().equals("outdoor_area") &&
                                        !placemark.isHideOnMap()) {
                                    // The building's group name overrides the placemark's own only
                                    // when it is non-empty.
                                    if (!TextUtils.isEmpty(buildingPlacemarks.getGroupName())) {
                                        placemark.setGroupName(buildingPlacemarks.getGroupName());
                                    }
                                    placemarks.add(placemark);
                                }
                            }
                            // A building whose placemarks were all filtered out still gets an
                            // empty list, and a repeated group id overwrites the earlier list.
                            groupedPlacemarks.put(buildingPlacemarks.getGroupId(), placemarks);
                        }
                        locationGroups.put(location.getLocationId(), groupedPlacemarks);
                    }
                    LocationManager.getInstance(mContext).setLocationGroups(locationGroups);
                    if (mListener != null) {
                        mListener.onPlacemarksDownloadComplete();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onPlacemarkDownloadFailure();
                    }
                }
            }
        });
    }

    /**
     * Requests one page and recurses from its callback until no next page is returned, adding
     * matching placemarks to cachedGroupOfPlacemarks each time.
     */
    private void fetchPlacemarksForPage(final String locationId, final String page, final Map<String, ArrayList<MeridianPlacemark>> cachedGroupOfPlacemarks) {
        MeridianApi.getPlacemarksForPage(locationId, page, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if (orionAPIResult.getConnectionError() == null) {
                    MeridianPlacemarks meridianPlacemarks = ((MeridianResponse) orionAPIResult.getResponseObject()).getResponse(new MeridianPlacemarks());
                    for (MeridianPlacemark placemark : meridianPlacemarks.getMeridianPlacemarks()) {
                        if (!TextUtils.isEmpty(placemark.getName()) && !placemark.getType().equals("exclusion_area") && !placemark.getType().equals("outdoor_area") && placemark.isHideOnMap() == false) {
                            FloorMap floorMap = floorMaps.getMapForMapId(placemark.getMapId());
                            // A placemark whose map id is not in the cached floor maps is dropped.
                            if (floorMap != null) {
                                placemark.setGroupId(floorMap.getGroupId());
                                placemark.setGroupName(floorMap.getGroupName());
                                placemark.setLevel(floorMap.getLevelValue());
                                placemark.setLevelLabel(floorMap.getLevelName());
                                // The list for each group id is created the first time that group
                                // appears.
                                ArrayList<MeridianPlacemark> placemarks = cachedGroupOfPlacemarks.get(placemark.getGroupId());
                                if (placemarks == null) {
                                    placemarks = new ArrayList<MeridianPlacemark>();
                                    cachedGroupOfPlacemarks.put(placemark.getGroupId(), placemarks);
                                }
                                placemarks.add(placemark);
                            }
                        }
                    }
                    String nextPage = meridianPlacemarks.getNextPage();
                    // A null or empty next page ends the chain, and the accumulated groups are
                    // stored for the location.
                    if (TextUtils.isEmpty(nextPage)) {
                        locationGroups.put(locationId, cachedGroupOfPlacemarks);
                        LocationManager.getInstance(mContext).setLocationGroups(locationGroups);
                        if (mListener != null) mListener.onPlacemarksDownloadComplete();
                    } else {
                        fetchPlacemarksForPage(locationId, nextPage, cachedGroupOfPlacemarks);
                    }
                } else {
                    // A failed page is requested again; after failures 1 and 2 it retries, and on
                    // the third the count reaches 3, so whatever was gathered is stored and
                    // reported as complete rather than failed.
                    DOWNLOAD_PLACEMARKS_RETRY_COUNT++;
                    if (DOWNLOAD_PLACEMARKS_RETRY_COUNT > 2) {
                        Log.e(TAG, "Placemarks download failed for page: " + page);
                        locationGroups.put(locationId, cachedGroupOfPlacemarks);
                        LocationManager.getInstance(mContext).setLocationGroups(locationGroups);
                        if (mListener != null) mListener.onPlacemarksDownloadComplete();
                        return;
                    }
                    fetchPlacemarksForPage(locationId, page, cachedGroupOfPlacemarks);
                }
            }
        });
    }

    public void setPlacemarkDownloadedListener(PlacemarkDownloadedListener listener) {
        mListener = listener;
    }

    /**
     * Completion is also reported after paged retries run out; failure is reported only for
     * connection errors on the maps or AWS requests.
     */
    public interface PlacemarkDownloadedListener {

        void onPlacemarksDownloadComplete();

        void onPlacemarkDownloadFailure();
    }
}
