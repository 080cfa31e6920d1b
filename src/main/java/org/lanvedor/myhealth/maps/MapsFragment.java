/*
 * Shows the indoor map of one location, with a bottom sheet that lists its placemarks by category,
 * and leads from a selected placemark to walking directions and a confirmation view that opens the
 * wayfinding screen. Floor maps are loaded once per fragment instance in onViewCreated.
 * setupGroupedMaps then picks the first floor, and refreshList fills five adapters for the current
 * group. A list tap stores userSelectedPlacemarkId and either selects the marker at once or
 * switches the map and selects it from onPlacemarksLoadFinish. A selected marker leads to a
 * location request, then a directions request, then the confirmation view. mapId, currentGroupId,
 * currentAdapter and the selection flags are shared by these callbacks, so each one reads what the
 * previous step left behind.
 */
package org.lanvedor.myhealth.maps;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.location.LocationProvider;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.TransportType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.lanvedor.myhealth.maps.views.WayfindingConfirmationView;
import org.lanvedor.myhealth.meridianmodel.FloorMap;
import org.lanvedor.myhealth.meridianmodel.FloorMaps;
import org.lanvedor.myhealth.meridianmodel.MeridianPlacemark;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;
import org.lanvedor.myhealth.wayfinding.LocationManager;
import org.lanvedor.myhealth.wayfinding.WayfindingActivity;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

/*
 * This class is responsible for handling the Maps and Wayfinding functionality.
 */

public class MapsFragment extends MyChartFragment implements MapView.MapEventListener,
        MapView.MarkerEventListener, MapView.MapClickEventListener, Directions.DirectionsRequestListener {

    /**
     * Key of the floor shown now. It is written only by refreshMap, and onLocationButtonClick
     * compares its parent with a fresh location's map to decide whether to recentre.
     */
    private EditorKey mMapKey;
    private MapView mapView;
    private ImageView mFloorsButton;
    private ImageView mUserLocationButton;
    private FloorsAdapter floorsAdapter;

    /**
     * Sort direction toggles for the department and level column headers. Each tap flips the flag
     * before use, so the first tap on a header passes true.
     */
    private boolean sortAscDep;
    private boolean sortAscLev;
    /**
     * These lists are final because each adapter is built on one of them once and keeps that
     * reference. refreshList clears and refills them in place and then notifies the adapter,
     * rather than replacing the list.
     */
    private final ArrayList<MeridianPlacemark> clinics = new ArrayList<>();
    private final ArrayList<MeridianPlacemark> labs = new ArrayList<>();
    private final ArrayList<MeridianPlacemark> cafes = new ArrayList<>();
    private final ArrayList<MeridianPlacemark> restrooms = new ArrayList<>();
    private final ArrayList<MeridianPlacemark> all = new ArrayList<>();
    private TextView errorTextView;
    /**
     * Floor maps from floorMaps.getGroupedMaps(), with each group's list sorted by level name. It
     * stays null until the first successful load, and onViewCreated uses that to load only once
     * per fragment instance.
     */
    private HashMap<String, ArrayList<FloorMap>> groupedMaps;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private TabLayout mTabLayout;
    private WayfindingConfirmationView wayfindingConfirmationView;
    private String locationId;
    private String mapId;
    private EditorKey appKey; // AppKey to initialize Directions
    private String locationName;
    private FloorMaps floorMaps;
    /**
     * Group whose placemarks fill the lists. It starts empty, so the first group picked in the
     * floors dialog always counts as a change and rebuilds the lists.
     */
    private String currentGroupId = "";
    /**
     * Placemark chosen from the list that still waits for its marker to be selected; an empty
     * value means nothing is pending. It is cleared when the confirmation view closes.
     */
    private String userSelectedPlacemarkId = "";
    private PlacemarkAdapter allAdapter;
    private PlacemarkAdapter clinicAdapter;
    private PlacemarkAdapter labAdapter;
    private PlacemarkAdapter cafeteriaAdapter;
    private PlacemarkAdapter restroomAdapter;
    /**
     * Adapter of the selected tab, and one of the five above. It is null until refreshList first
     * runs, and the search, tab and observer code check for that.
     */
    private PlacemarkAdapter currentAdapter;
    private Marker currentMarker;
    /**
     * One observer is registered on all five adapters, so it must look at currentAdapter to know
     * which list changed.
     */
    private DataSetObserver dataSetObserver;
    private SearchView departmentSearchView;
    private ListView listView;
    /**
     * Decides the "origin" logged when wayfinding starts: map_placemark when true,
     * search_placemark when false.
     */
    private boolean markerSelectedByTappingOnMap = true; // To track if marker is selected from search or tapped on map
    private boolean searchListItemTapped = false;
    /**
     * Set on the first load failure, so later failures in the same fragment instance do not stack
     * another error dialog.
     */
    private boolean isErrorDialogShowing;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.maps_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get fragment arguments
        MapsFragmentArgs args = MapsFragmentArgs.fromBundle(requireArguments());
        locationId = args.getLocationId();
        locationName = args.getLocationName();
        // The title shortens one fixed long phrase in the location name to its abbreviation. Other
        // names are shown unchanged.
        requireActivity().setTitle(locationName.replace("Example Medical Center", "EMC"));

        mapView = view.findViewById(R.id.mapview);
        // The same app key built from the location id is used later for location requests and for
        // directions.
        appKey = EditorKey.forApp(locationId);
        mapView.setAppKey(appKey);
        mapView.setMapEventListener(this);
        mapView.setMarkerEventListener(this);
        mapView.setMapClickEventListener(this);
        mapView.setBackgroundColor(requireContext().getColor(R.color.mapBackgroundColor));

        mFloorsButton = view.findViewById(R.id.floorsButton);
        // The button stays disabled and dimmed until the floors dialog is dismissed. The dismiss
        // listener in showFloorsSelectionDialog restores it, which keeps a second tap from opening
        // a second dialog.
        mFloorsButton.setOnClickListener((v) -> {
            mFloorsButton.setEnabled(false); // Set flag false for disabling the button until the opened List Item Dlg is dismissed
            mFloorsButton.setAlpha(0.5f);

            showFloorsSelectionDialog();
        });

        mUserLocationButton = view.findViewById(R.id.userLocationButton);
        // The branches of onLocationButtonClick in this class turn the button back on, either at
        // once or when their dialog or location request finishes.
        mUserLocationButton.setOnClickListener((v) -> {
            mUserLocationButton.setEnabled(false);
            mUserLocationButton.setAlpha(0.5f);

            mapView.onLocationButtonClick();
        });

        departmentSearchView = view.findViewById(R.id.department_searchview);
        departmentSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                ((MyChartActivity)requireActivity()).hideKeyboard();
                // Submitting only logs the search. The category, the text and the current
                // adapter's result count are recorded, while the filtering itself is done in
                // onQueryTextChange.
                if (!TextUtils.isEmpty(newText)){
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("view", "Explore Location");
                    params.put("userLoggedIn", WPUtil.getCurrentPatient() != null);
                    params.put("location", locationName);

                    HashMap<String, Object> search = new HashMap<>();
                    search.put("category", getCategoryNameFromCurrentPlacemarkAdapter(currentAdapter));
                    search.put("searchText", newText);
                    search.put("resultsCount", currentAdapter.getCount());
                    params.put("search", search);

                    OrionApi.logEvent(OrionLogEventType.PATIENT_INITIATED_WAYFINDING, params, null);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter is applied on every keystroke to the selected tab's adapter only.
                // Before the lists exist the text is ignored, and setupSearchView applies it again
                // when the adapter is set.
                if (currentAdapter != null) {
                    currentAdapter.getFilter().filter(newText);
                }

                return true;
            }
        });

        ImageView sheetBar = view.findViewById(R.id.sheet_bar);
        sheetBar.setOnClickListener((v) -> {
            // Taps on the grab bar or header do nothing while the confirmation view is up.
            // showWayfindingConfirmationView also turns off dragging of the sheet then.
            if (!wayfindingConfirmationView.isShown())
                toggleSheetState();
        });

        TextView bottomSheetHeader = view.findViewById(R.id.bottom_sheet_header);
        bottomSheetHeader.setOnClickListener((v) -> {
            if (!wayfindingConfirmationView.isShown())
                toggleSheetState();
        });

        View bottomSheet = view.findViewById(R.id.bottom_sheet_frame);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsing the sheet drops focus from the search field.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                    departmentSearchView.clearFocus();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        mTabLayout = view.findViewById(R.id.tab_layout);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@Nullable TabLayout.Tab tab) {
                // A tab that is selected or reselected both expands the sheet and re-binds its
                // adapter. Tapping the tab already shown therefore reopens a collapsed sheet.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                int pos = tab.getPosition();
                onTabChanged(pos);
            }

            @Override
            public void onTabUnselected(@Nullable TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(@Nullable TabLayout.Tab tab) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                int pos = tab.getPosition();
                onTabChanged(pos);
            }
        });

        errorTextView = view.findViewById(R.id.error_textview);

        listView = view.findViewById(R.id.listView);
        // After any adapter change, this shows the empty message when the current list has no rows
        // and hides it otherwise. For example, a filter that leaves the labs list empty shows "No
        // labs found", and the All tab shows "No results found".
        dataSetObserver = new DataSetObserver() {
            final String template = "No %s found";

            @Override
            public void onChanged() {
                super.onChanged();
                if (currentAdapter != null && currentAdapter.getCount() == 0) {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(String.format(template, getCategoryErrorFromCurrentPlacemarkAdapter(currentAdapter)));
                } else {
                    errorTextView.setVisibility(View.GONE);
                }
            }
        };
        listView.setNestedScrollingEnabled(true);
        listView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {

            // Section header rows are not placemarks and are not selectable.
            if (currentAdapter.getItemViewType(position) == PlacemarkAdapter.ViewType.HEADER.getViewType()) {
                return;
            }

            // onMarkerSelect reads and clears this flag, so the next marker selection is counted
            // as coming from search.
            searchListItemTapped = true;

            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Clearing the query fires onQueryTextChange with empty text, which removes the filter
            // from the current list.
            departmentSearchView.setQuery("", false);

            MeridianPlacemark meridianPlacemark = (MeridianPlacemark) currentAdapter.getItem(position);
            HashMap<String, Object> params = new HashMap<>();
            params.put("view", "Explore Location");
            params.put("location", locationName);
            params.put("buildingName", meridianPlacemark.getGroupName());
            params.put("event", "Placemark Selected");
            params.put("userLoggedIn", WPUtil.getCurrentPatient() != null);

            HashMap<String, Object> search = new HashMap<>();
            search.put("category", getCategoryNameFromCurrentPlacemarkAdapter(currentAdapter));
            search.put("searchText", departmentSearchView.getQuery().toString());
            search.put("placemarkName", meridianPlacemark.getName());
            params.put("search", search);

            OrionApi.logEvent(OrionLogEventType.PATIENT_INITIATED_WAYFINDING, params, null);

            // Scrolls to a square about 30 metres wide, centred on the placemark, in map units.
            // For example, at 10 units per metre the box is 300 units, so its edges lie 150 units
            // on each side of the placemark's x and y.
            double boxSize = this.mapView.getMapInfo().getUnitsPerMeter() * 30.0;
            this.mapView.scrollToRect(new RectF((float) (meridianPlacemark.getX() - boxSize / 2), (float) (meridianPlacemark.getY() - boxSize / 2),
                    (float) (meridianPlacemark.getX() + boxSize / 2), (float) (meridianPlacemark.getY() + boxSize / 2)), 0, true);

            // Marker selection runs after the scroll. It may switch floors first when the
            // placemark is on another map.
            highlightPlacemarkInMap(meridianPlacemark);
        });

        TextView department = view.findViewById(R.id.department);
        department.setOnClickListener((v) -> {
            sortAscDep = !sortAscDep;
            // Column 0 is sorted by department; the level header below sorts column 2. Each header
            // keeps its own direction flag.
            currentAdapter.refreshList(0, sortAscDep);
        });

        TextView level = view.findViewById(R.id.level);
        level.setOnClickListener((v) -> {
            sortAscLev = !sortAscLev;
            currentAdapter.refreshList(2, sortAscLev);
        });

        wayfindingConfirmationView = view.findViewById(R.id.view_wayfinding_confirmation);

        // Loading and list setup run only when the fragment instance has no grouped maps yet. When
        // the view is recreated for the same instance, the loaded fields and adapters are kept as
        // they are.
        if (groupedMaps == null) {
            floorMaps = LocationManager.getInstance(requireContext()).getFloorMapsForLocation(locationId);

            if (floorMaps == null) {
                // With no floor maps, the error dialog is shown and setup stops here. Dismissing
                // that dialog navigates up and leaves the screen, and the view event below is not
                // logged.
                onMapLoadFail(null);
                return;
            }

            groupedMaps = floorMaps.getGroupedMaps();
            setupGroupedMaps();

            HashMap<String, Object> params = new HashMap<>();
            params.put("view", "Location Details");
            params.put("userLoggedIn", WPUtil.getCurrentPatient() != null);
            params.put("location", locationName);
            params.put("onSite", locationId.equals(LocationManager.getInstance(requireContext()).getLocationId()));
            OrionApi.logEvent(OrionLogEventType.PATIENT_INITIATED_WAYFINDING, params, null);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("view", "Location Details");
        params.put("userLoggedIn", WPUtil.getCurrentPatient() != null);
        params.put("location", locationName);
        params.put("onSite", locationId.equals(LocationManager.getInstance(requireContext()).getLocationId()));
        OrionApi.logEvent(OrionLogEventType.PATIENT_INITIATED_WAYFINDING, params, null);

    }

    private void setupGroupedMaps() {
        // Floors in each group are ordered by comparing level names as strings. For example, a
        // level named "10" comes before one named "2".
        for (ArrayList<FloorMap> list : groupedMaps.values()) {
            Collections.sort(list, new Comparator<FloorMap>() {
                @Override
                public int compare(FloorMap o1, FloorMap o2) {
                    return o1.getLevelName().compareTo(o2.getLevelName());
                }
            });
        }

        // The first floor is the one from the user's current location when the map view has it;
        // otherwise it is the location's default map and group. The map is set before the lists
        // are built for that group.
        if (floorMaps != null && floorMaps.getFloorMaps().size() > 0) {
            if (mapView.getUserLocation() != null) {
                mapId = mapView.getUserLocation().getMapKey().getId();
                String groupId = floorMaps.getMapForMapId(mapId).getGroupId();
                this.currentGroupId = groupId;
            } else {
                mapId = floorMaps.getDefaultMapId();
                currentGroupId = floorMaps.getDefaultGroupId();
            }
            refreshMap(mapId);
            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the fragment's lifecycle through these forwarding calls.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
     public void onDestroy() {
        // The map view is destroyed before the fragment's own teardown runs.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLoadStart() {

    }

    @Override
    public void onMapLoadFinish() {

        // mapId is re-read from the map view on every load, so a floor change made inside the map
        // view keeps this field in sync.
        mapId = mapView.getMapKey().getId();

        if (this.floorMaps == null) return;

        FloorMap floorMap = this.floorMaps.getMapForMapId(mapId);

        // Shows "group : floor" near the top of the screen, offset 300 pixels down, after each
        // floor load.
        String text = floorMap.getGroupName() + " : " + floorMap.getName();
        Toast toast = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 300);
        toast.show();
    }

    @Override
    public void onMapRenderFinish() {

    }

    @Override
    public void onMapTransformChange(Matrix transform) {

    }

    @Override
    public void onOrientationUpdated(MeridianOrientation orientation) {

    }

    @Override
    public void onPlacemarksLoadFinish() {
        // This finishes a selection that highlightPlacemarkInMap left pending across a floor
        // switch, because only now are the new floor's placemarks available.
        selectMarker();
    }

    @Override
    public boolean onMapClick() {
        return false;
    }

    @Override
    public boolean onLongPress() {
        return false;
    }

    @Override
    public boolean onOverviewButtonClick() {
        return false;
    }

    @Override
    public void onMapLoadFail(Throwable throwable) {
        if (!isErrorDialogShowing) {
            isErrorDialogShowing = true;
            SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_we_are_sorry))
                    .setMessage(getString(R.string.wayfinding_maps_load_failed_message))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();

            // Dismissing the error dialog pops this screen off the navigation stack, as long as
            // the fragment is still attached to an activity.
            dialog.setOnDismissListener(() -> {
                if (getActivity() != null) {
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigateUp();
                }
            });
            dialog.showWindow(mapView);
        }
    }

    @Override
    public void onLocationUpdated(MeridianLocation location) {

        // Updates that lack a provider or a map key cannot pick a floor and are skipped.
        if (location == null || location.getProvider() == null || location.getMapKey() == null)
            return;

        // Beacon locations switch maps only when accurate enough; others only on outdoor maps
        if (location.getProvider().getType() == LocationProvider.ProviderType.BEACON_PROVIDER) {
            // Only beacon fixes with accuracy below 1.0 are used. A value of 0.5 passes, while 1.0
            // or NaN returns, because the negated comparison is true for both.
            if (!(location.getAccuracy() < 1.0)) return;
        } else {
            // Fixes from any other provider switch the floor only when their map is listed as
            // outdoor in floorMaps.
            if (!isOutdoorMap(location.getMapKey().getId())) {
                return;
            }
        }

        String updatedMapId = location.getMapKey().getId();
        // Reloading the map only when its id changes avoids reloading the same floor on every
        // update.
        if (!updatedMapId.equals(mapId)) {
            mapId = updatedMapId;
            refreshMap(updatedMapId);
        }
    }

    @Nullable
    @Override
    public Marker markerForPlacemark(@NonNull Placemark placemark) {
        return null;
    }

    @Nullable
    @Override
    public Marker markerForSelectedMarker(@NonNull Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerSelect(@NonNull Marker marker) {

        // A selection that follows a list tap is recorded as coming from search, and the tap flag
        // is consumed. Any later selection without a new list tap counts as a tap on the map.
        if (searchListItemTapped) {
            markerSelectedByTappingOnMap = false;
            searchListItemTapped = false;
        } else {
            markerSelectedByTappingOnMap = true;
        }

        // The parameter is annotated non-null but is still checked before currentMarker is
        // replaced.
        if (marker == null) {
            return false;
        }

        this.currentMarker = marker;
        Placemark placemark = mapView.getAssociatedPlacemark(marker);

        if (placemark != null) {
            DirectionsDestination destination = DirectionsDestination.forPlacemarkKey(placemark.getKey());

            // A route is calculated only when the user's location is known and both location
            // services and Bluetooth are on. Otherwise the confirmation view opens at once with
            // isAvailable false.
            if (mapView.getUserLocation() != null && Dev.isLocationEnabled(requireContext()) && Dev.isBluetoothEnabled(requireContext())) {
                getRouteToPlacemark(destination);
            } else {
                showWayfindingConfirmationView(false);
            }
        }

        // Returns false in both branches, whether or not a route request was started.
        return false;
    }

    @Override
    public boolean onMarkerDeselect(@NonNull Marker marker) {
        return false;
    }

    @Override
    public boolean onCalloutClick(@NonNull Marker marker) {
        return false;
    }

    void toggleSheetState() {
        // Any state other than expanded, such as collapsed or mid-drag, leads to expanded.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void showFloorsSelectionDialog() {
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext())
                .setTitle(getString(R.string.wayfinding_show_floor_selection_dialog_title))
                .showTitleImage(false)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        // A new adapter is built for each dialog from the grouped maps and the current mapId.
        floorsAdapter = new FloorsAdapter(requireContext(), groupedMaps, mapId);
        ListView listView = dialog.getListItemView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        // Removes the list's start margin inside the dialog before the adapter is set.
        params.setMarginStart(0);
        listView.setLayoutParams(params);
        listView.setAdapter(floorsAdapter);
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            FloorMap item = (FloorMap) floorsAdapter.getItem(position);
            mapId = item.getMapId();
            String groupId = item.getGroupId();
            // Picking a floor in another group rebuilds the five lists for that group before the
            // map is switched. A floor in the same group only changes the map.
            if (!currentGroupId.equals(groupId)) {
                currentGroupId = groupId;
                refreshList();
            }
            refreshMap(mapId);
            dialog.dismiss();
        });

        // Every way of closing the dialog, including the item click above, brings the floors
        // button back.
        dialog.setOnDismissListener(() -> {
            mFloorsButton.setEnabled(true);
            mFloorsButton.setAlpha(1.0f);
        });

        dialog.showWindow(mapView);
    }

    private void refreshList() {
        // The default group id from the floor maps may be null. Without a group there is nothing
        // to look up, so the lists keep their old contents.
        if (currentGroupId == null) return;

        clinics.clear();
        // Each list is refilled from the location manager for the current group. Adapters are
        // created and hooked to the shared observer only the first time; later calls just notify
        // them.
        clinics.addAll(LocationManager.getInstance(requireContext()).getPlacemarksForCategory("clinic", currentGroupId, locationId));
        if (clinicAdapter == null) {
            clinicAdapter = new PlacemarkAdapter(requireContext(), clinics);
            clinicAdapter.registerDataSetObserver(dataSetObserver);
        } else {
            clinicAdapter.notifyDataSetChanged();
        }

        labs.clear();
        labs.addAll(LocationManager.getInstance(requireContext()).getPlacemarksForCategory("lab", currentGroupId, locationId));
        if (labAdapter == null) {
            labAdapter = new PlacemarkAdapter(requireContext(), labs);
            labAdapter.registerDataSetObserver(dataSetObserver);
        } else {
            labAdapter.notifyDataSetChanged();
        }

        cafes.clear();
        // The Food tab combines four categories in a fixed order: cafe, restaurant, vending
        // machines, then water fountains.
        cafes.addAll(LocationManager.getInstance(requireContext()).getPlacemarksForCategory("cafe", currentGroupId, locationId));
        cafes.addAll(LocationManager.getInstance(requireContext()).getPlacemarksForCategory("restaurant", currentGroupId, locationId));
        cafes.addAll(LocationManager.getInstance(requireContext()).getPlacemarksForCategory("vending_machines", currentGroupId, locationId));
        cafes.addAll(LocationManager.getInstance(requireContext()).getPlacemarksForCategory("water_fountain", currentGroupId, locationId));
        if (cafeteriaAdapter == null) {
            cafeteriaAdapter = new PlacemarkAdapter(requireContext(), cafes);
            cafeteriaAdapter.registerDataSetObserver(dataSetObserver);
        } else {
            cafeteriaAdapter.notifyDataSetChanged();
        }

        restrooms.clear();
        restrooms.addAll(LocationManager.getInstance(requireContext()).getPlacemarksForCategory("restroom", currentGroupId, locationId));
        if (restroomAdapter == null) {
            restroomAdapter = new PlacemarkAdapter(requireContext(), restrooms);
            restroomAdapter.registerDataSetObserver(dataSetObserver);
        } else {
            restroomAdapter.notifyDataSetChanged();
        }

        all.clear();
        all.addAll(LocationManager.getInstance(requireContext()).getPlacemarksForCategory("all", currentGroupId, locationId));
        if (allAdapter == null) {
            allAdapter = new PlacemarkAdapter(requireContext(), all);
            allAdapter.registerDataSetObserver(dataSetObserver);
        } else {
            allAdapter.notifyDataSetChanged();
        }

        // onTabChanged returns early while currentAdapter is null, so the first run sets it to the
        // All adapter before calling it. Later runs re-bind whichever tab is selected so it shows
        // the refilled list.
        if (currentAdapter == null) {
            currentAdapter = allAdapter;
            onTabChanged(0);
        } else {
            onTabChanged(mTabLayout.getSelectedTabPosition());
        }
    }

    private void refreshMap(String updatedMapId) {
        // mapId and mMapKey are updated together here. Every floor change goes through this
        // method, so the two always refer to the same map.
        mapId = updatedMapId;
        mMapKey = EditorKey.forMap(updatedMapId, locationId);
        mapView.setMapKey(mMapKey);
    }

    private void onTabChanged(int index) {
        if (currentAdapter == null) return;

        // Tab positions map to adapters as 0 All, 1 Clinics, 2 Labs, 3 Food and 4 Restrooms. Any
        // other index keeps the current adapter.
        if (index == 0) {
            currentAdapter = allAdapter;
        } else if (index == 1) {
            currentAdapter = clinicAdapter;
        } else if (index == 2) {
            currentAdapter = labAdapter;
        } else if (index == 3) {
            currentAdapter = cafeteriaAdapter;
        } else if (index == 4) {
            currentAdapter = restroomAdapter;
        }

        listView.setAdapter(currentAdapter);
        setupSearchView(index);
    }

    private void setupSearchView(int index) {
        setSearchHint(index);

        // The text already in the search field is applied again, so switching tabs keeps the same
        // filter on the new list.
        currentAdapter.getFilter().filter(departmentSearchView.getQuery());
    }

    private void setSearchHint(int index) {
        if (index == 0) {
            departmentSearchView.setQueryHint("Search All");
        } else if (index == 1) {
            departmentSearchView.setQueryHint("Search Clinics");
        } else if (index == 2) {
            departmentSearchView.setQueryHint("Search Labs");
        } else if (index == 3) {
            departmentSearchView.setQueryHint("Search Food");
        } else if (index == 4) {
            departmentSearchView.setQueryHint("Search Restrooms");
        }
    }

    private void highlightPlacemarkInMap(MeridianPlacemark meridianPlacemark) {
        userSelectedPlacemarkId = meridianPlacemark.getId();

        // On the same floor, the marker is selected at once. Otherwise the map is switched, and
        // onPlacemarksLoadFinish calls selectMarker once the new floor's placemarks have loaded.
        if (mapId.equals(meridianPlacemark.getMapId())) {
            selectMarker();
        } else {
            refreshMap(meridianPlacemark.getMapId());
        }
    }

    private void selectMarker() {
        // Selects nothing unless a list tap left a placemark id pending.
        if (userSelectedPlacemarkId.isEmpty())
            return;

        // The placemark is matched by id, and its marker is found by position. Only the first
        // placemark that has a marker is clicked.
        for (Placemark placemark : mapView.getPlacemarks()) {
            if (placemark.getKey().getId().equals(userSelectedPlacemarkId)) {
                Marker marker = getMarkerFromPlacemark(placemark);
                if (marker != null) {
                    mapView.onMarkerClick(marker);
                    break;
                }
            }
        }
    }

    private void showWayfindingConfirmationView(boolean isAvailable) {
        wayfindingConfirmationView.setVisibility(View.VISIBLE);
        // The sheet cannot be dragged while the confirmation view is up; onViewClosed turns
        // dragging back on.
        mBottomSheetBehavior.setDraggable(false);
        wayfindingConfirmationView.setUpLayout(currentMarker.getName(), isAvailable);
        wayfindingConfirmationView.setWayfindingConfirmationViewListener(new WayfindingConfirmationView.WayfindingConfirmationViewListener() {
            @Override
            public void onStartWayfinding() {

                Placemark placemark = mapView.getAssociatedPlacemark(currentMarker);
                if (placemark != null) {
                    // The wayfinding screen gets the placemark id, the location and the current
                    // floor. Its result comes back through mActivityResultLauncher.
                    Intent intent = WayfindingActivity.createWayfindingIntent(requireContext(), null, placemark.getKey().getId(), locationId, mapId);
                    mActivityResultLauncher.launch(intent);

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("view", "Wayfinding-Directions");
                    params.put("userLoggedIn", WPUtil.getCurrentPatient() != null);
                    params.put("location", locationName);
                    params.put("origin", markerSelectedByTappingOnMap ? "map_placemark" : "search_placemark");
                    params.put("isPreview", false);

                    HashMap<String, Object> route = new HashMap<>();
                    // The route log takes the start from the floor shown now and the end from the
                    // floor that is the placemark key's parent.
                    route.put("startBuilding", mapView.getMapInfo().getGroupName());
                    route.put("startFloor", mapView.getMapInfo().getName());
                    FloorMap destinationFloorMap = floorMaps.getMapForMapId(placemark.getKey().getParent().getId());
                    route.put("endBuilding", destinationFloorMap.getGroupName());
                    route.put("endFloor", destinationFloorMap.getName());
                    route.put("destination", placemark.getName());
                    params.put("route", route);

                    OrionApi.logEvent(OrionLogEventType.PATIENT_INITIATED_WAYFINDING, params, null);
                }
            }

            @Override
            public void onViewClosed() {
                mBottomSheetBehavior.setDraggable(true);
                // Closing the view also drops any pending list selection, so a later placemark
                // load does not select it again.
                userSelectedPlacemarkId = "";
            }
        });
    }

    private void getRouteToPlacemark(DirectionsDestination destination) {
        LocationRequest.requestCurrentLocation(requireContext(), appKey, new LocationRequest.LocationRequestListener() {
            @Override
            public void onResult(MeridianLocation meridianLocation) {
                // A missing fix, or one older than 10000 ms, gives no route. For example, a fix
                // 12000 ms old only shows the toast.
                if (meridianLocation == null || meridianLocation.getAgeMillis() > 10000) {
                    Toast toast = Toast.makeText(requireContext(), "No route found", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 300);
                    toast.show();
                } else {
                    onSourceResult(destination, DirectionsSource.forMapPoint(meridianLocation.getMapKey(), meridianLocation.getPoint()));
                }
            }

            @Override
            public void onError(LocationRequest.ErrorType errorType) {
                Toast toast = Toast.makeText(requireContext(), "No route found", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 300);
                toast.show();
                // On a location error the confirmation view still opens, marked as having no
                // route.
                showWayfindingConfirmationView(false);
            }
        });
    }

    private boolean isOutdoorMap(String mapId) {
        // Scans all floor maps for a matching id. It returns false when floorMaps is null or no
        // outdoor map has that id.
        if (floorMaps != null) {
            for (FloorMap floorMap : floorMaps.getFloorMaps()) {
                if (floorMap.getMapId().equals(mapId) && floorMap.isOutdoor()) {
                    return true;
                }
            }
        }
        return false;
    }

    private Marker getMarkerFromPlacemark(Placemark p) {
        for (Marker m : mapView.getAllMarkers()) {
            float[] point = m.getPosition();
            // Markers are matched to placemarks by exact equality of their x and y floats, and the
            // first marker at that point wins. It returns null when no marker sits exactly there.
            if (point[0] == p.getX() && point[1] == p.getY()) {
                return m;
            }
        }
        return null;
    }

    private void onSourceResult(DirectionsDestination destination, DirectionsSource source) {
        getDirections(destination, source);
    }

    /**
     * The launcher is registered when the fields are initialised, because the fragment framework
     * requires this to happen before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> mActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only a RESULT_OK return hides the confirmation view. Any other result leaves
                    // it open.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (wayfindingConfirmationView.isShown())
                            wayfindingConfirmationView.setVisibility(View.GONE);
                    }
                }
            });

    private void getDirections(DirectionsDestination destination, DirectionsSource source) {
        // Walking directions are requested with this fragment as the listener. The result arrives
        // in onDirectionsRequestComplete.
        Directions directions = new Directions.Builder()
                .setAppKey(appKey)
                .setSource(source)
                .setDestination(destination)
                .setTransportType(TransportType.WALKING)
                .setListener(this)
                .build();

        directions.calculate();
    }

    @Override
    public void onDirectionsRequestStart() {

    }

    @Override
    public void onDirectionsRequestCanceled() {

    }

    /**
     * An error here changes nothing on screen; the confirmation view opens only from a completed
     * request that has a route.
     */
    @Override
    public void onDirectionsRequestError(@NonNull Throwable t) {

    }

    @Override
    public void onDirectionsRequestComplete(@NonNull DirectionsResponse response) {

        //get route from response
        if (response.getRoutes().size() > 0) {
            // Only the first route is checked. When it exists, the view opens with isAvailable
            // true.
            Route route = response.getRoutes().get(0);
            if (route != null) {
                showWayfindingConfirmationView(true);
            }
        }
    }

    @Override
    public boolean onLocationButtonClick() {

        // Location services off shows a dialog with a button that opens the location settings, and
        // the button comes back when that dialog is dismissed.
        if (!Dev.isLocationEnabled(getContext())) {
            SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext())
                    .setTitle(getString(R.string.mr_location_disabled_dialog_title))
                    .applySpan(false)
                    .setMessage(getString(R.string.mr_location_disabled_dialog_text))
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTopic(SHDialogTopic.LOCATION)
                    .showCloseButton(true)
                    .create();

            MessageDlgButtonDescriptor btnDesc = new MessageDlgButtonDescriptor();
            btnDesc.title = "Update Settings";
            btnDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            btnDesc.listener = (v) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            };

            ArrayList<MessageDlgButtonDescriptor> items = new ArrayList<>();
            items.add(btnDesc);

            PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(requireContext(), dialog, items);
            dialog.getButtonListView().setAdapter(popupButtonListAdapter);

            dialog.setOnDismissListener(() -> {
                mUserLocationButton.setEnabled(true); // Set flag true for enabling the button after the opened List Item Dlg is dismissed
                mUserLocationButton.setAlpha(1.0f);
            });

            dialog.showWindow(getView());
        } else if (mapView.getUserLocation() != null &&  mapView.getUserLocation().getAgeMillis() < 10*1000) {
            mapView.updateForLocation(mapView.getUserLocation());
            mUserLocationButton.setEnabled(true);
            mUserLocationButton.setAlpha(1.0f);
        } else {
            LocationRequest.LocationRequestListener listener = new LocationRequest.LocationRequestListener() {
                @Override
                public void onResult(@Nullable MeridianLocation loc) {
                    // A new fix recentres the map only when its map has the same parent as the map
                    // shown now. The button comes back in every case, even for a null fix.
                    if (mMapKey != null && loc != null && loc.getMapKey().getParent().equals(mMapKey.getParent())) {
                        mapView.updateForLocation(loc);
                    }
                    mUserLocationButton.setEnabled(true);
                    mUserLocationButton.setAlpha(1.0f);
                }

                @Override
                public void onError(@NonNull LocationRequest.ErrorType errorType) {

                    // The error dialog is built only while the fragment is attached, since it
                    // needs a context and strings.
                    if (isAdded()) {
                        SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(requireContext())
                                .setTitle(getString(R.string.mr_location_no_location_dialog_title))
                                .applySpan(false)
                                .showCloseButton(true);


                        SHCMessageDialog dialog;
                        // The Bluetooth message, with a button to the Bluetooth settings, is used
                        // only when the device has BLE and the permission is granted but Bluetooth
                        // is off. Any other error gets the generic info dialog.
                        if (Dev.hasBLE(requireContext()) && Dev.hasBLEPermission(requireContext()) && !(Dev.isBluetoothEnabled(requireContext()))) {
                            builder.setMessage(getString(R.string.mr_location_no_location_dialog_text_bluetooth));
                            builder.setDialogType(SHCMessageDialog.DialogType.Confirm);

                            dialog = builder.create();

                            MessageDlgButtonDescriptor btnDesc = new MessageDlgButtonDescriptor();
                            btnDesc.title = "Update Settings";
                            btnDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                            btnDesc.listener = (v) -> {
                                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);
                            };

                            ArrayList<MessageDlgButtonDescriptor> items = new ArrayList<>();
                            items.add(btnDesc);

                            PopupButtonListAdapter popupButtonListAdapter = new PopupButtonListAdapter(requireContext(), dialog, items);
                            dialog.getButtonListView().setAdapter(popupButtonListAdapter);
                        } else {
                            builder.setMessage(getString(R.string.mr_location_no_location_dialog_text_generic));
                            builder.setDialogType(SHCMessageDialog.DialogType.InfoDialog);
                            dialog = builder.create();
                        }
                        dialog.setOnDismissListener(() -> {
                            mUserLocationButton.setEnabled(true);
                            mUserLocationButton.setAlpha(1.0f);
                        });
                        dialog.showWindow(getView());
                    }
                }
            };

            LocationRequest.requestCurrentLocation(requireContext(), appKey, listener, 5*1000, 10*1000);
        }

        // Returns true on all three branches.
        return true;
    }

    private String getCategoryErrorFromCurrentPlacemarkAdapter(PlacemarkAdapter currentAdapter) {
        // The current adapter is identified by reference. The All adapter and a null adapter both
        // fall through to "results", which fills the empty-list message.
        if (currentAdapter == clinicAdapter)
            return "clinics";
        else if (currentAdapter == labAdapter)
            return "labs";
        else if (currentAdapter == cafeteriaAdapter)
            return "cafes";
        else if (currentAdapter == restroomAdapter)
            return "restrooms";

        return "results";
    }

    private String getCategoryNameFromCurrentPlacemarkAdapter(PlacemarkAdapter currentAdapter) {
        if (currentAdapter == clinicAdapter)
            return "clinics";
        else if (currentAdapter == labAdapter)
            return "labs";
        else if (currentAdapter == cafeteriaAdapter)
            return "cafes";
        else if (currentAdapter == restroomAdapter)
            return "restrooms";

        // Same reference checks as above, but the fallback is the "all" category name that goes
        // into the search logs.
        return "all";
    }
}
