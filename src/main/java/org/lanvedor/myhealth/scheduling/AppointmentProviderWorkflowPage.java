/*
 * Lets the user pick where, or with whom, to book an appointment, in one of two modes chosen by
 * setupLayout or setupLayoutForPanelComponentAppointment, one of which must be called after the
 * constructor. In the regular mode the user picks a provider and then a location from
 * single-choice dialogs that dispatchTouchEvent opens, and text watchers turn those picks into the
 * provider's departments. For a new-patient visit or a panel appointment, a list of departments is
 * shown instead, optionally ordered using the device location. That location comes from
 * checkDeviceLocationSettings, then the last known location or requestCurrentLocation, then the
 * callback and updateClinicsWithLocation, each path ending in populateClinicsView. In both modes
 * mDepartmentsForSelectedProvider holds the chosen departments, which validatePage checks and
 * getProviderDepartmentMappings turns into provider and department ID pairs.
 */
package org.lanvedor.myhealth.scheduling;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import epic.mychart.android.library.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

/**
 *Appointment Provider page is shown when user needs to select a provider to book an appointment with
 */

public class AppointmentProviderWorkflowPage extends WorkflowPage implements AppointmentProviderClinicsAdapter.OnFilterResultsListener {

    //Layout views
    EditText mProviderNameView;
    /**
     * Holds the chosen location name; the text "All Locations" is a special value that
     * getProviderDepartmentMappings treats as every department of the provider.
     */
    EditText mProviderLocationView;
    ImageView mProviderDropDownArrow;
    ViewGroup mLocationLayout;
    ViewGroup mTeamsTitleLayout;
    ViewGroup mTeamsSwitchLayout;
    Switch mExtendSearchSwitch;
    ImageView mDropDownLocationArrow;
    TextView mErrorMessageView;
    ListView mClinicsListView;
    /**
     * Rebuilt on each populateClinicsView call; onPublishResults and the item click listener read
     * it, so neither may run before the list is populated.
     */
    AppointmentProviderClinicsAdapter mAdapter;

    /**
     * Regular mode container; switchLayouts shows exactly one of this and the clinics container.
     */
    ViewGroup mRegularLayoutContainer;
    ViewGroup mChooseClinicsLayoutContainer;
    SearchView mDepartmentSearchView;
    TextView mClinicsSelectionTitle;

    //Provider and department data
    ArrayList<OrionAppointmentProvider> mProviders;
    /**
     * Provider and department pairs that every other provider or department list on the page is
     * derived from.
     */
    ArrayList<OrionProviderDepartment> mProviderDepartments;
    /**
     * Regular mode: the departments of the selected provider, rebuilt by
     * getSelectedProviderLocations. Clinics mode: the departments the user has toggled on.
     * validatePage fails in clinics mode while this is empty.
     */
    ArrayList<OrionAppointmentDepartment> mDepartmentsForSelectedProvider;

    //Decision tree data
    private String decisionTreeId;

    //Provider properties
    ArrayList<String> providerNames;
    /**
     * Distinct department names of the selected provider; when there is more than one, "All
     * Locations" is inserted at index 0, so it has one more entry than there are names.
     */
    ArrayList<String> mSelectedProviderLocations;

    //scheduling properties
    private OrionPanelBundleComponentData currentPanelAppointmentData;
    /**
     * Starts as the value passed to setupLayout and then follows the teams switch, so
     * shouldUseTeams returns the latest switch state.
     */
    boolean useTeams;
    boolean isNewPatientVisit = false;
    boolean isOnlyOneClinic = false;
    /**
     * Set only by setupLayoutForPanelComponentAppointment; together with isNewPatientVisit it
     * selects the clinics mode in validatePage and the mapping methods.
     */
    boolean isPanelScheduling = false;

    //Location
    private LocationRequest locationRequest;
    /**
     * Null until a location arrives; populateClinicsView hands it to the adapter, so a null value
     * means the list is built without distance data.
     */
    Location userDeviceLocation;
    /**
     * Created only on the path that needs a location, and cleared by cleanupOnBackButtonTap; the
     * location callback handles that null case.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Starts empty and is replaced by the grouped result of ProviderDepartmentHelper in each setup
     * path before populateClinicsView reads it.
     */
    HashMap<String, ArrayList<OrionAppointmentDepartment>> mDepartmentsToDisplay = new LinkedHashMap<>();

    // Constants
    public final int REQUEST_CHECK_SETTINGS = 10002;
    private static final long ONE_MINUTE = 60000;

    //Selected provider (user input for comparison)
    OrionAppointmentProvider selectedProvider;


    /**
     * Only inflates the layout, binds views and records the page ID and type; no data is shown
     * until one of the setup methods is called.
     */
    public AppointmentProviderWorkflowPage(Context context, String pageID){
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then set as the page content, so layout parameters come from
        // setContentView rather than a root view.
        View layout = inflater.inflate(R.layout.schedule_provider_view, null);
        setContentView(layout);

        Typeface typeface = SHCCustomFont.fromString("sanspro_semibold", getContext());

        //Get views from layout
        //Regular layout views - standard layout for appointment - team, provider, location
        mProviderNameView = (EditText)findViewById(R.id.provider_name);
        // TYPE_NULL keeps the soft keyboard away. Values are set only through the single-choice
        // dialogs opened in dispatchTouchEvent.
        mProviderNameView.setInputType(InputType.TYPE_NULL);
        mProviderNameView.setTypeface(typeface);
        mProviderLocationView = (EditText)findViewById(R.id.provider_location);
        // Also takes no keyboard input; its value comes from the location dialog or is set in code
        // by the provider text watcher.
        mProviderLocationView.setInputType(InputType.TYPE_NULL);
        mProviderLocationView.setTypeface(typeface);
        // Allows multi-line text so a long location name wraps instead of being cut off.
        mProviderLocationView.setSingleLine(false);
        mProviderDropDownArrow = (ImageView)findViewById(R.id.provider_dropdown_arrow);
        mLocationLayout = (ViewGroup)findViewById(R.id.location_layout);
        mTeamsTitleLayout = (ViewGroup)findViewById(R.id.teams_title_layout);
        mTeamsSwitchLayout = (ViewGroup)findViewById(R.id.team_switch_layout);
        mExtendSearchSwitch = (Switch)findViewById(R.id.search_switch);
        mDropDownLocationArrow = (ImageView)findViewById(R.id.location_dropdown_arrow);
        mErrorMessageView = findViewById(R.id.error_textview);

        //Location layout views - used when choosing location before choosing provider
        mRegularLayoutContainer = (ViewGroup)findViewById(R.id.regular_providerpage_layout);
        mChooseClinicsLayoutContainer = (ViewGroup)findViewById(R.id.clinics_providerpage_layout);
        mClinicsListView = findViewById(R.id.clinics_list);
        mDepartmentSearchView = findViewById(R.id.clinics_searchview);
        mClinicsSelectionTitle = findViewById(R.id.choose_clinics_title);

        // The page ID comes from the caller; the type is fixed to the Provider step of the
        // scheduling flow.
        mPageId = pageID;
        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.Provider.toString();

        //Avoid auto focus and keyboard on page loading
        View focus = findViewById(R.id.main_provider_layout);
        // Focusing the outer layout keeps either EditText from getting focus when the page opens.
        focus.requestFocus();
    }

    /** Called when page is created with data from scheduling flow */
    public void setupLayout(ArrayList<OrionProviderDepartment> providerDepartmentsList, boolean useTeams,
                            boolean isNewPatientVisit, String decisionTreeId, @SuppressWarnings("unused") String clientMapID){
        // Stores the flow data and chooses a mode. New-patient visits get the clinics list, sorted
        // by distance when location permission allows; other visits get the provider and location
        // fields.
        this.mProviderDepartments = providerDepartmentsList;
        this.useTeams = useTeams;
        this.isNewPatientVisit = isNewPatientVisit;
        this.decisionTreeId = decisionTreeId;
        // A caution dialog on back is requested only when a decision tree ID is present.
        setShowCautionDialogueOnBackButtonTap(!TextUtils.isEmpty(decisionTreeId));
        // Must follow the assignment of isNewPatientVisit, since switchLayouts reads it to choose
        // the visible container.
        switchLayouts();

        mDepartmentsForSelectedProvider = new ArrayList<>();
        mProviders = ProviderDepartmentHelper.getAllProviders(mProviderDepartments);

        if(isNewPatientVisit) {
            ArrayList<OrionAppointmentDepartment> departments = ProviderDepartmentHelper.getAllDepartments(mProviderDepartments);

            // With exactly one department, populateClinicsView selects it on its own and locks the
            // list.
            if(departments.size() == 1){
                isOnlyOneClinic = true;
            }
            else{
                isOnlyOneClinic = false;
            }

            // Distance sorting is requested only when both fine and coarse permissions are
            // granted; otherwise departments are grouped without it and shown at once.
            if ((ContextCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(getContext(), ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
                mDepartmentsToDisplay = ProviderDepartmentHelper.groupAndSortDepartments(mProviderDepartments, true);

                // A location kept from an earlier call on this same page instance is reused,
                // avoiding a new location request.
                if (userDeviceLocation != null) {
                    Log.d("ProviderPage", "setupLayout() - have userCurrentLocation, no need to update");
                    populateClinicsView();
                }
                else{
                    //Get user device location to sort by distance
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
                    checkDeviceLocationSettings();
                }
            }
            else{
                mDepartmentsToDisplay = ProviderDepartmentHelper.groupAndSortDepartments(mProviderDepartments, false);
                populateClinicsView();
            }
        } else {
            // Without teams the teams section is hidden and the location title is renumbered to
            // step 2 to close the gap.
            if(!this.useTeams){
                mTeamsTitleLayout.setVisibility(View.GONE);
                mTeamsSwitchLayout.setVisibility(View.GONE);

                TextView titleView = findViewById(R.id.provider_location_title);
                titleView.setText("2. LOCATION");
            } else {
                mTeamsTitleLayout.setVisibility(View.VISIBLE);
                mTeamsSwitchLayout.setVisibility(View.VISIBLE);
                // The switch starts checked, and each change overwrites useTeams, so the flow
                // reads the current switch state rather than the setup value.
                mExtendSearchSwitch.setChecked(true);
                mExtendSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppointmentProviderWorkflowPage.this.useTeams = isChecked;
                    }
                });
            }

            // The name list feeds the provider dialog; dispatchTouchEvent opens that dialog only
            // when the list is not empty.
            providerNames = ProviderDepartmentHelper.getProviderNames(mProviders);

            //Setup input fields and dialog pop behaviour on selection
            setupInputFieldsForProviderLocationLayout();

            // A single provider is prefilled, which makes the watcher resolve the provider and
            // fill or offer its locations. An empty name finds no provider, so the location row is
            // hidden.
            if (providerNames.size() == 1) {
                mProviderNameView.setText(providerNames.get(0));
            }
            else {
                mProviderNameView.setText("");
            }
        }
    }

    /** Called when page is created with data from scheduling flow for panel scheduling */
    public void setupLayoutForPanelComponentAppointment(OrionPanelBundleComponentData currentPanelAppointmentData){
        // Panel scheduling always uses the clinics list; the data comes from the panel component
        // rather than setupLayout arguments, and isNewPatientVisit is left as it was.
        this.currentPanelAppointmentData = currentPanelAppointmentData;
        isPanelScheduling = true;
        mDepartmentsForSelectedProvider = new ArrayList<>();
        mRegularLayoutContainer.setVisibility(View.GONE);

        // The component's array is copied into a modifiable list, since ProviderDepartmentHelper
        // is given an ArrayList.
        List<OrionProviderDepartment> data = new ArrayList<>(Arrays.asList(currentPanelAppointmentData.getProviderDepartments()));
        mProviderDepartments = new ArrayList<>(data);
        ArrayList<OrionAppointmentDepartment> departments = ProviderDepartmentHelper.getAllDepartments(mProviderDepartments);
        // The visit type name is built into the question shown above the clinics list.
        mClinicsSelectionTitle.setText("Where would you like to search for care providers for your "+ currentPanelAppointmentData.getVisitTypeName() + "?");

        // Same single-department rule as in setupLayout: one department means it is selected
        // automatically.
        if(departments.size() == 1){
            isOnlyOneClinic = true;
        }
        else{
            isOnlyOneClinic = false;
        }

        // Same permission gate as the new-patient branch of setupLayout: distance sorting only
        // with both permissions granted.
        if ((ContextCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getContext(), ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            mDepartmentsToDisplay = ProviderDepartmentHelper.groupAndSortDepartments(mProviderDepartments, true);

            if (userDeviceLocation != null) {
                Log.d("ProviderPage", "setupLayout() - have userCurrentLocation, no need to update");
                populateClinicsView();
            }
            else{
                //Get user device location to sort by distance
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
                checkDeviceLocationSettings();
            }
        }
        else{
            mDepartmentsToDisplay = ProviderDepartmentHelper.groupAndSortDepartments(mProviderDepartments, false);
            populateClinicsView();
        }

        // Shown last; requestCurrentLocation may hide it again while a live location is awaited,
        // and updateClinicsWithLocation shows it once the list is rebuilt.
        mChooseClinicsLayoutContainer.setVisibility(View.VISIBLE);
    }

    /** Checks if location settings are setup on OS and asks user to turn if required */
    private void checkDeviceLocationSettings(){
        ((WorkflowActivity)getContext()).showSpinner();
        // Built here because the same request is used both for the settings check and, later, by
        // requestCurrentLocation for live updates: balanced accuracy, every 3000 ms, no faster
        // than 1000 ms.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(getContext().getApplicationContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        //If settings are setup on OS - show current location if available, last known location or request location update
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows an ApiException when the settings cannot serve the
                    // request, which sends control to the status code switch below.
                    task.getResult(ApiException.class);
                    Log.d("ProviderPage", "checkDeviceLocationSettings() - requesting last known location");

                    // Fine permission is checked again before touching location APIs, since the
                    // location calls below need it.
                    if (ContextCompat.checkSelfPermission((WorkflowActivity) getContext(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mFusedLocationClient.getLastLocation()
                                .addOnSuccessListener((WorkflowActivity) getContext(), new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // We may have a null location if GPS is off (for getting userCurrentLocation)
                                        if (location != null) {
                                            userDeviceLocation = location;
                                            Log.d("ProviderPage", "got last known location: " + userDeviceLocation.toString());
                                            populateClinicsView();
                                        } else {
                                            Log.d("ProviderPage", " In OnSuccessListener - last known location is null, calling requestCurrentLocation()");
                                            requestCurrentLocation();
                                        }
                                    }
                                })
                                .addOnFailureListener((WorkflowActivity) getContext(), new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.d("ProviderPage", "In OnFailureListener - calling requestCurrentLocation()");
                                        requestCurrentLocation();
                                    }
                                });
                    } else {
                        Log.d("ProviderPage", "checkDeviceLocationSettings() - no permission granted");
                        // Without fine permission the departments are regrouped without distance,
                        // so the list does not depend on a location.
                        mDepartmentsToDisplay = ProviderDepartmentHelper.groupAndSortDepartments(mProviderDepartments, false);
                        populateClinicsView();
                    }
                } catch (ApiException exception) {
                    Status status = exception.getStatus();
                    switch (exception.getStatusCode()) {
                        // The list is shown first with the current grouping and no location, then
                        // the system dialog asking to enable location is started. If sending that
                        // dialog fails, the already shown list stays as is.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                             //GPS is OFF - attempt sorting data with no location
                            try {
                                populateClinicsView();
                                status.startResolutionForResult((WorkflowActivity) getContext(), REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException ignored) {

                            }
                            break;
                        // When settings cannot be changed, departments are regrouped without
                        // distance before the list is shown.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.d("ProviderPage", "checkDeviceLocationSettings() - no Location Services");
                            mDepartmentsToDisplay = ProviderDepartmentHelper.groupAndSortDepartments(mProviderDepartments, false);
                            populateClinicsView();
                            break;
                        // Any other status still shows the list, so the spinner shown at the start
                        // is hidden by populateClinicsView.
                        default:
                            populateClinicsView();
                            break;
                    }
                }
            }
        });
    }

    /** Called if last known location is null and requests user location */
    private void requestCurrentLocation(){
        //Get user device location
        AppointmentProviderWorkflowPageLocationCallback callback = new AppointmentProviderWorkflowPageLocationCallback(this);

        // The callback keeps only a weak reference to this page. Updates arrive on the main
        // looper, and the list container stays hidden until the callback calls
        // updateClinicsWithLocation. Without fine permission no request is made.
        Log.d("ProviderPage", "In requestCurrentLocation() - calling requestLocationUpdates()");

        if(ContextCompat.checkSelfPermission((WorkflowActivity)getContext(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            mChooseClinicsLayoutContainer.setVisibility(View.INVISIBLE);
            mFusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper());
        }
    }

    /** Sets the header and populates the clinic list view */
    private void populateClinicsView(){
        // Rebuilds the list from mDepartmentsToDisplay and userDeviceLocation. The single-clinic
        // case selects the only department and locks the list; otherwise rows toggle selection.
        // Each call ends by hiding the spinner.
        TextView title = findViewById(R.id.instructions_text);

        if(isOnlyOneClinic) {
            mDepartmentSearchView.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        }
        else{
            title.setVisibility(View.VISIBLE);
            setupSearchView();
            // The soft input mode stops the keyboard from resizing the window while the search
            // view is used above the list.
            disableScrollOnTouch();
            ((WorkflowActivity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // A new adapter is built on every call, so a rebuilt list starts with no selection marks
        // from the previous adapter.
        mAdapter = new AppointmentProviderClinicsAdapter(getContext(), mDepartmentsToDisplay, userDeviceLocation);
        if(isOnlyOneClinic){
            // Requires a non-empty map whose first group has a department; that department is
            // added to the selection, so the validatePage call below marks the page complete.
            Map.Entry<String, ArrayList<OrionAppointmentDepartment>> entry = mDepartmentsToDisplay.entrySet().iterator().next();
            ArrayList<OrionAppointmentDepartment> items = entry.getValue();
            mDepartmentsForSelectedProvider.add(items.get(0));
            mAdapter.processDepartmentSelection(1);
            mClinicsListView.setAdapter(mAdapter);
            mClinicsListView.setEnabled(false);
            validatePage();
        }
        else{
            // The page receives filter results through onPublishResults, where it switches between
            // the list and the error message.
            mAdapter.setOnFilterResultsListener(this);
            mClinicsListView.setAdapter(mAdapter);
            mClinicsListView.setEnabled(true);
            mClinicsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only rows the adapter reports as enabled toggle. A tap adds the department
                    // when no selected entry shares its first Orion ID, otherwise removes it, then
                    // revalidates. Example: tap A gives [A], tap A again gives [] and the page
                    // becomes Incomplete.
                    if (mAdapter.isEnabled(position)) {
                        OrionAppointmentDepartment adapterRoom = (OrionAppointmentDepartment)mAdapter.getItem(position);
                        if (!containsDepartmentInSelected(adapterRoom)) {
                            mDepartmentsForSelectedProvider.add(adapterRoom);
                        } else {
                            mDepartmentsForSelectedProvider.remove(adapterRoom);
                        }

                        mAdapter.processDepartmentSelection(position);
                        mAdapter.notifyDataSetChanged();
                        validatePage();
                    }
                }
            });
        }

        ((WorkflowActivity)getContext()).hideSpinner();
    }

    /**
     * When the flow returns to this page, the clinics list, if already bound, is given default
     * focus.
     */
    public void setupOnReverse(){
        if(mClinicsListView != null) {
            mClinicsListView.setFocusedByDefault(true);
        }
    }

    /** Sets the search view for city search */
    private void setupSearchView(){
        // The search view is expanded but not focusable, so it does not grab focus or open the
        // keyboard when the list is built.
        mDepartmentSearchView.setActivated(true);
        mDepartmentSearchView.setQueryHint("Search by city or zip code");
        mDepartmentSearchView.onActionViewExpanded();
        mDepartmentSearchView.setFocusable(false);
        mDepartmentSearchView.setIconified(false);
        mDepartmentSearchView.clearFocus();
        mDepartmentSearchView.setVisibility(View.VISIBLE);

        // A submitted query filters the adapter. Typing changes nothing until the text becomes
        // empty, which resets the filter and revalidates. True from onQueryTextChange reports
        // non-empty text as handled.
        mDepartmentSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("ProviderPage", "In onQueryTextSubmit() - set showByDistance to true, query:" + query);
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(newText.equals("")){
                    Log.d("ProviderPage", "In onQueryTextChange() - set showByDistance to false, text is empty");
                    mAdapter.getFilter().filter(newText);
                    validatePage();
                    return false;
                }

                return true;
            }
        });
    }

    /** Sets up input fields and listens to input by user for provider and location selection */
    private void setupInputFieldsForProviderLocationLayout(){
        //When provider is selected (user input) - confirm selected data and get locations
        mProviderNameView.addTextChangedListener(new TextWatcher() {
            // Watches the provider field and resolves the provider and its locations only when the
            // name differs from the selected provider's, so setting the same name again does not
            // rebuild the location list.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(selectedProvider == null || !selectedProvider.getName().equals(mProviderNameView.getText().toString())){
                    //dont know which provider is selected or user changed provider
                    selectedProvider = getSelectedProvider();
                    mSelectedProviderLocations = getSelectedProviderLocations();

                    //Set dropdown and title properly
                    if(mSelectedProviderLocations.size() == 0){
                        mLocationLayout.setVisibility(View.INVISIBLE);
                    }
                    else{
                        mLocationLayout.setVisibility(View.VISIBLE);

                        // One location is prefilled. With several, the field is cleared and "All
                        // Locations" goes first; example: departments "North" and "South" give
                        // ["All Locations", "North", "South"].
                        if(mSelectedProviderLocations.size() == 1){
                            mProviderLocationView.setText(mSelectedProviderLocations.get(0));
                        }
                        else{
                            //If there are multiple locations
                            mProviderLocationView.setText("");
                            mSelectedProviderLocations.add(0, "All Locations");
                            //Color the dropdown arrow bright gray and show it
                            SHCMiscUtilities.colorifyImage(getResources().getColor(R.color.shcBrightGray), mDropDownLocationArrow.getDrawable());
                            mDropDownLocationArrow.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        mProviderLocationView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each location change, including the prefill above, revalidates the page.
                validatePage();
            }
        });
    }

    /** Required fields are provider and location */
    @Override
    protected ArrayList<View> getRequiredInputFields(){
        // Names the provider and location fields as the page's required inputs.
        ArrayList<View> requiredInputFields = new ArrayList<>();
        requiredInputFields.add(mProviderNameView);
        requiredInputFields.add(mProviderLocationView);
        return requiredInputFields;
    }

    /**
     * Builds provider and department ID pairs, always using a department's first Orion ID. Regular
     * mode: one pair for the first department matching the chosen name, or one per department for
     * "All Locations". Clinics mode: one pair per provider of each selected department.
     */
    public ArrayList<ProviderDepartmentMapping> getProviderDepartmentMappings(){
        ArrayList<ProviderDepartmentMapping> providerDepartmentMappingList = new ArrayList<>();

        if(!isNewPatientVisit && !isPanelScheduling) {
            if (!mProviderLocationView.getText().toString().equals("All Locations")) {
                for (OrionAppointmentDepartment dept : mDepartmentsForSelectedProvider) {
                    if (dept.getName().equals(mProviderLocationView.getText().toString())) {
                        providerDepartmentMappingList.add(new ProviderDepartmentMapping(selectedProvider.getId(), dept.getOrionIds()[0].getId()));
                        break;
                    }
                }
            } else {
                // "All Locations" yields one mapping per department of the provider; example:
                // three departments give three mappings for the same provider ID.
                for (OrionAppointmentDepartment dept : mDepartmentsForSelectedProvider) {
                    providerDepartmentMappingList.add(new ProviderDepartmentMapping(selectedProvider.getId(), dept.getOrionIds()[0].getId()));
                }
            }
        }
        else{
            //New patient visit/panel scheduling, find providers for each department for model
            for (OrionAppointmentDepartment dept : mDepartmentsForSelectedProvider) {
                // Example: two selected departments with three providers each give six mappings; a
                // department with no providers adds none.
                ArrayList<OrionAppointmentProvider> departmentProviders = ProviderDepartmentHelper.getProvidersForDepartment(mProviderDepartments, dept);

                if(!departmentProviders.isEmpty()){
                    for(OrionAppointmentProvider deptProvider : departmentProviders){
                        providerDepartmentMappingList.add(new ProviderDepartmentMapping(deptProvider.getId(), dept.getOrionIds()[0].getId()));
                    }
                }
            }
        }

        return providerDepartmentMappingList;
    }

    /**
     * In regular mode the result is always empty; providers come from the selected departments
     * only in clinics mode.
     */
    public ArrayList<OrionAppointmentProvider> getProvidersForSelectedDepartments(){
        ArrayList<OrionAppointmentProvider> departmentProviders = new ArrayList<>();

        if(!isNewPatientVisit && !isPanelScheduling){
            return departmentProviders;
        }
        else{
            departmentProviders = ProviderDepartmentHelper.getProvidersForSelectedDepartments(mProviderDepartments, mDepartmentsForSelectedProvider);
        }

        return departmentProviders;
    }

    /** Controls retracting dropdown pop on outside touch, called before onTouchEvent so no extra touch needed between view interaction */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before child views get the touch, so one tap both focuses a field and opens its
        // dialog. It acts only on ACTION_DOWN while an EditText or ImageView holds focus, and
        // always passes the event on to super.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            AppCompatActivity activity = (AppCompatActivity)getContext();
            View viewTapped = activity.getCurrentFocus();

            if(viewTapped instanceof EditText || viewTapped instanceof ImageView) {
                if(isTouched(mProviderNameView, ev) || isTouched(mProviderDropDownArrow, ev)){
                    mProviderLocationView.clearFocus();
                    mProviderNameView.requestFocus();

                    // An empty provider list opens no dialog, but the name field still takes
                    // focus.
                    if(providerNames.size() != 0) {
                        String[] providers = new String[providerNames.size()];
                        providers = providerNames.toArray(providers);
                        showSingleChoiceDialog(mProviderNameView, "Providers", providers);
                    }
                }
                else if((isTouched(mProviderLocationView, ev) || isTouched(mDropDownLocationArrow, ev)) && (
                        !mProviderNameView.getText().toString().isEmpty())){
                    mProviderNameView.clearFocus();
                    mProviderLocationView.requestFocus();

                    String[] locations = new String[mSelectedProviderLocations.size()];
                    locations = mSelectedProviderLocations.toArray(locations);
                    showSingleChoiceDialog(mProviderLocationView, "Locations", locations);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's visible area in screen
     * coordinates; casting to int truncates fractional positions.
     */
    private boolean isTouched(View view, MotionEvent ev){
        //Detect if the touch is on a view
        final Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        return outRect.contains((int)ev.getRawX(), (int)ev.getRawY());
    }

    /**
     * Returns the first provider whose name equals the field text exactly, or null when none
     * matches, such as for an empty field.
     */
    private OrionAppointmentProvider getSelectedProvider(){
        //Get user input and find provider associated with name
        for (OrionAppointmentProvider provider : mProviders) {
            if (provider.getName().equals(mProviderNameView.getText().toString())) {
                return provider;
            }
        }

        return null;
    }

    /**
     * Rebuilds mDepartmentsForSelectedProvider from every pair whose provider ID matches, and
     * returns the distinct department names in first-seen order. Two departments with one name
     * give one location entry but two departments.
     */
    private ArrayList<String> getSelectedProviderLocations(){
        //Get locations based on selected provider
        ArrayList<String> locations = new ArrayList<>();
        mDepartmentsForSelectedProvider = new ArrayList<>();

        if(selectedProvider != null) {
            for (OrionProviderDepartment orionProviderDepartment : mProviderDepartments) {
                if (orionProviderDepartment.getOrionAppointmentProvider().getId().equals(selectedProvider.getId())) {
                    //found a department for provider
                    mDepartmentsForSelectedProvider.add(orionProviderDepartment.getOrionAppointmentDepartment());
                }
            }

            if(mDepartmentsForSelectedProvider.size() > 0) {
                for (OrionAppointmentDepartment dept : mDepartmentsForSelectedProvider) {
                    if (!locations.contains(dept.getName())) {
                        locations.add(dept.getName());
                    }
                }
            }
        }

        return locations;
    }

    /**
     * New-patient visits show only the clinics container; other visits show only the regular
     * container.
     */
    private void switchLayouts(){
        if(isNewPatientVisit){
            mRegularLayoutContainer.setVisibility(View.GONE);
            mChooseClinicsLayoutContainer.setVisibility(View.VISIBLE);
        }
        else{
            mRegularLayoutContainer.setVisibility(View.VISIBLE);
            mChooseClinicsLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Departments are compared by their first Orion ID, so two entries with the same first ID
     * count as the same clinic.
     */
    private boolean containsDepartmentInSelected(OrionAppointmentDepartment adapterRoom){
        //Check if department already added
        for(OrionAppointmentDepartment dept : mDepartmentsForSelectedProvider){
            if(dept.getOrionIds()[0].getId().equals(adapterRoom.getOrionIds()[0].getId())){
                return true;
            }
        }

        return false;
    }

    /** Callback function for location listener for location service - populates view after location update is complete */
    public void updateClinicsWithLocation(Location returnedLocation){
        //Data is already saved and sorted, populate view
        populateClinicsView();
        // populateClinicsView reads userDeviceLocation, which the callback sets before calling
        // here, or leaves unchanged when location is unavailable; the container hidden by
        // requestCurrentLocation is then shown again.
        mChooseClinicsLayoutContainer.setVisibility(View.VISIBLE);
        Log.d("ProviderPage", "***** Processed user location ****");
    }

    /**
     * Clinics mode fails only when no department is selected; regular mode defers to
     * super.validatePage. Either way the result sets the page state to Complete or Incomplete.
     */
    @Override
    public ValidationResult validatePage(){
        ValidationResult validationResult = new ValidationResult();

        if(isNewPatientVisit || isPanelScheduling){
            if(mDepartmentsForSelectedProvider.isEmpty()){
                validationResult.mPassed = false;
            }
        }
        else{
            validationResult = super.validatePage();
        }

        if(validationResult.mPassed) {
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return validationResult;
    }

    /** Clears selected clinics when page is invalidated (deleted) during reverse */
    @Override
    public void cleanupOnBackButtonTap(){
        // Outside panel scheduling the search text, the selected departments and the provider are
        // reset so the page starts over; panel scheduling keeps its selection. The location client
        // reference is dropped in both cases.
        super.cleanupOnBackButtonTap();
        if(!isPanelScheduling) {
            mDepartmentSearchView.setQuery("", false);
            mDepartmentsForSelectedProvider.clear();
            selectedProvider = null;
        }

        if(mFusedLocationClient != null){
            mFusedLocationClient = null;
        }
    }

    /**
     * Called with filtered results: no rows show the error message in place of the list, otherwise
     * the list is shown and scrolled back to the top.
     */
    @Override
    public void onPublishResults() {
        //Publish results once filtered data is retrieved and make list view show error message
        if(mAdapter.getCount() == 0){
            mClinicsListView.setVisibility(View.GONE);
            mErrorMessageView.setVisibility(View.VISIBLE);
        } else {
            mClinicsListView.setVisibility(View.VISIBLE);
            mClinicsListView.scrollTo(0,0);
            mErrorMessageView.setVisibility(View.GONE);
        }
    }

    //Getters
    public OrionPanelBundleComponentData getCurrentPanelAppointmentData(){
        // Set only by setupLayoutForPanelComponentAppointment, so it stays null outside panel
        // scheduling.
        return currentPanelAppointmentData;
    }

    public String getDecisionTreeId(){
        return decisionTreeId;
    }

    /**
     * Reports the value passed to setupLayout, which also chose the clinics layout.
     */
    public boolean isNewPatientVisit(){
        return isNewPatientVisit;
    }

    public boolean shouldUseTeams(){
        return useTeams;
    }

    //Location callback used to get current location
    private static class AppointmentProviderWorkflowPageLocationCallback extends LocationCallback {
        /**
         * A weak reference lets the page be released while a location request is still pending;
         * each handler checks for null before using it.
         */
        private final WeakReference<AppointmentProviderWorkflowPage> mPage;

        AppointmentProviderWorkflowPageLocationCallback(AppointmentProviderWorkflowPage page) {
            mPage = new WeakReference<>(page);
        }

        /**
         * When location becomes unavailable, the list is built without distance and updates are
         * stopped. A new client is used to stop them if cleanupOnBackButtonTap already cleared the
         * page's client.
         */
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            AppointmentProviderWorkflowPage page = mPage.get();

            if(!locationAvailability.isLocationAvailable() && page != null){
                //sort with no location data
                page.updateClinicsWithLocation(null);
                if (page.mFusedLocationClient != null) {
                    page.mFusedLocationClient.removeLocationUpdates(this);
                } else {
                    LocationServices.getFusedLocationProviderClient(page.getContext()).removeLocationUpdates(this);
                }
            }
        }

        /**
         * Takes the first non-null location in the batch, stores it on the page, rebuilds the
         * list, stops updates and breaks, so at most one location is processed per request.
         */
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Log.d("ProviderPage", "onLocationResult triggered");

            AppointmentProviderWorkflowPage page = mPage.get();

            if (page != null) {
                for (Location l : locationResult.getLocations()) {
                    if(l != null) {
                        page.userDeviceLocation = l;
                        Log.d("ProviderPage", "userDeviceLocation: " + page.userDeviceLocation.toString());
                        page.updateClinicsWithLocation(l);
                        if (page.mFusedLocationClient != null) {
                            page.mFusedLocationClient.removeLocationUpdates(this);
                        } else {
                            LocationServices.getFusedLocationProviderClient(page.getContext()).removeLocationUpdates(this);
                        }
                        break;
                    }
                }
            }
        }
    }
}
