/*
 * Shows the hospital locations supplied by the view model in a list, and when a row is tapped,
 * downloads that location's placemarks before opening the map for it. Once the download finishes,
 * the fragment checks four conditions: Bluetooth is on, location services are on, fine location is
 * granted, and on Android 12+ Bluetooth scan is granted. If all hold it navigates straight to the
 * maps fragment; otherwise a dialog lists what is missing. That dialog's primary button opens the
 * matching settings screen or launches the permission request, and its secondary button navigates
 * anyway. The tapped location's id and name are kept in fields between the tap and the navigation,
 * and beacon scan callbacks refresh which row is marked as the current location.
 */
package org.lanvedor.myhealth.maps;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.pelretro.stanford.blescan.BLEScanner;
import org.lanvedor.myhealth.meridianmodel.HospitalLocation;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;
import org.lanvedor.myhealth.permissions.PermissionsUtility;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.wayfinding.LocationManager;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

public class HospitalsAndClinicLocationsFragment extends MyChartFragment implements PlacemarkDownloader.PlacemarkDownloadedListener, LocationManager.LocationBeaconScanListener {
    private ListView mListView;

    /**
     * Backing list shared with the adapter; it is refilled in place with clear and addAll rather
     * than replaced, so the adapter keeps seeing the same instance.
     */
    private final List<HospitalLocation> mHospitalLocations = new ArrayList<>();

    private LocationAdapter mLocationAdapter;

    private PlacemarkDownloader mPlacemarkDownloader;
    private HospitalsAndClinicLocationsViewModel mViewModel;

    /**
     * Set on each row tap and read by navigateToMapsFragment; the directions factory throws
     * IllegalArgumentException on a null id, so navigation relies on a row having been tapped
     * first.
     */
    private String mCurrentLocationId;
    /**
     * Passed to the maps fragment as the location name until a row tap overwrites it.
     */
    private String mCurrentLocationName = "Stanford Hospital";

    /**
     * Lets the first denial re-show the explanatory dialog even when the system reports no
     * rationale; it is cleared then, so a later denial without rationale falls through to the
     * permission-denied dialog.
     */
    private boolean mShowInitialRequestPIWPermissionRationale = true;

    /**
     * Registered as a field initializer because the activity-result API requires registration
     * before the fragment is created; the callback receives a map from each requested permission
     * to its grant state.
     */
    private final ActivityResultLauncher<String[]> mPIWPermissionRequest =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // getOrDefault yields false for a permission absent from the result map,
                        // so a missing entry counts as denied.
                        Boolean fineLocationGranted = result.getOrDefault(
                                Manifest.permission.ACCESS_FINE_LOCATION, false);

                        // Below Android 12 there is no Bluetooth scan runtime permission to grant,
                        // so it is treated as granted and only fine location decides the outcome.
                        Boolean nearbyDevicesGranted = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            nearbyDevicesGranted = result.getOrDefault(
                                    Manifest.permission.BLUETOOTH_SCAN, false);
                        }

                        // Only fine location (and Bluetooth scan on Android 12+) decide the result
                        if (fineLocationGranted != null && fineLocationGranted &&
                                nearbyDevicesGranted != null && nearbyDevicesGranted) {
                            // Both granted: the beacon scan service is started before the map
                            // opens.
                            BLEScanner.getInstance().startScanService(true);
                            navigateToMapsFragment();
                        } else if (mShowInitialRequestPIWPermissionRationale ||
                                ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Example: on the first denial the flag is still true, so the dialog
                            // reappears with Bluetooth and location services passed as enabled;
                            // its message then names only the missing permissions, and its Yes
                            // button re-launches this same request.
                            mShowInitialRequestPIWPermissionRationale = false;
                            showRequestPIWPermissionDialog(true,
                                    true,
                                    fineLocationGranted,
                                    nearbyDevicesGranted);
                        } else {
                            // Only one denied dialog is shown, and fine location takes precedence
                            // over Bluetooth scan when both were refused.
                            if (fineLocationGranted != null && !fineLocationGranted) {
                                PermissionsUtility
                                        .getPermissionDeniedDialog((MyChartActivity) requireActivity(),
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                true)
                                        .showWindow(getView());
                            } else if (nearbyDevicesGranted != null && !nearbyDevicesGranted) {
                                PermissionsUtility
                                        .getPermissionDeniedDialog((MyChartActivity) requireActivity(),
                                                Manifest.permission.BLUETOOTH_SCAN,
                                                true)
                                        .showWindow(getView());
                            }
                            // The map opens even after a refusal, so wayfinding continues without
                            // the missing permission.
                            navigateToMapsFragment();
                        }
                    }
            );

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Scoped to this fragment, so the view model and its loaded list outlive configuration
        // changes and the load is not repeated.
        mViewModel = new ViewModelProvider(this).get(HospitalsAndClinicLocationsViewModel.class);
        // The Done menu is only offered when hosted by the pre-login activity;
        // onOptionsItemSelected finishes that activity.
        if (requireActivity() instanceof PreLoginHospitalsAndClinicLocationsActivity) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.hospitals_and_clinc_locations_fragment, viewGroup, false);
        mListView = view.findViewById(R.id.locations_list);
        // Wraps mHospitalLocations itself, so notifyDataSetChanged is enough after the observer
        // refills it.
        mLocationAdapter = new LocationAdapter(requireContext(), mHospitalLocations);
        mListView.setAdapter(mLocationAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle("");
        // The spinner stays up until the observer below delivers the first list or failure.
        showSpinner();

        // Registers this fragment with the shared LocationManager instance so beacon scan results
        // reach onLocationBeaconScanSuccess.
        LocationManager.getInstance(requireContext()).setLocationBeaconScanListener(this);
        mPlacemarkDownloader = new PlacemarkDownloader(requireContext());
        mPlacemarkDownloader.setPlacemarkDownloadedListener(this);
        // The tapped row's id and name are stored before the download starts, because
        // onPlacemarksDownloadComplete and the permission callback read them later to navigate.
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            showSpinner();

            mCurrentLocationId = ((HospitalLocation) mLocationAdapter.getItem(position)).getLocationId();
            mCurrentLocationName = ((HospitalLocation) mLocationAdapter.getItem(position)).getName();
            mPlacemarkDownloader.downloadPlacemarksForLocation(mCurrentLocationId);
        });

        // Bound to the view lifecycle, so it stops at onDestroyView, and a re-created view
        // receives the last posted list again without a reload.
        mViewModel.getHospitalLocations().observe(getViewLifecycleOwner(), hospitalLocations -> {
            dismissSpinner();

            // A null list is the view model's failure signal; an empty list is still shown.
            if (hospitalLocations != null) {
                mHospitalLocations.clear();
                mHospitalLocations.addAll(hospitalLocations);
                // The current-location position is recomputed against the new contents before the
                // list is redrawn.
                mLocationAdapter.updateCurrentLocationPosition();
                mLocationAdapter.notifyDataSetChanged();

                final HashMap<String, Object> params = new HashMap<>();
                params.put("view", "Locations List");
                params.put("userLoggedIn", WPUtil.getCurrentPatient() != null);
                // A negative position means no row is the current location, in which case the
                // location name is left out of the logged event.
                if (mLocationAdapter.currentLocationPosition >= 0) {
                    params.put("location", mHospitalLocations.get(mLocationAdapter.currentLocationPosition).getName());
                }
                OrionApi.logEvent(OrionLogEventType.PATIENT_INITIATED_WAYFINDING, params, null);

            } else {
                Toast.makeText(requireContext(), "Download hospital locations failed, please try again later", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onLocationBeaconScanSuccess() {
        // A beacon scan may change which location is current, so the position is recomputed and
        // the list redrawn.
        mLocationAdapter.updateCurrentLocationPosition();
        mLocationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlacemarksDownloadComplete() {
        dismissSpinner();

        boolean isBluetoothEnabled = SHCMiscUtilities.isBluetoothEnabledOnDevice();
        boolean isLocationServicesEnabled = SHCMiscUtilities.isLocationServicesEnabled(requireContext());
        boolean isLocationPermissionGranted = PermissionsUtility.isPermissionGranted(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isNearbyDevicesGranted = true;

        // The SDK check short-circuits, so the Bluetooth scan permission is only queried on
        // Android 12 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !PermissionsUtility.isPermissionGranted(requireContext(), Manifest.permission.BLUETOOTH_SCAN)) {
            isNearbyDevicesGranted = false;
        }

        // Example: Bluetooth on, location services off, both permissions granted gives one false
        // flag, so the dialog appears and its Yes button opens the location source settings.
        if (!isBluetoothEnabled ||
                !isLocationServicesEnabled ||
                !isLocationPermissionGranted ||
                !isNearbyDevicesGranted) {
            showRequestPIWPermissionDialog(isBluetoothEnabled,
                    isLocationServicesEnabled,
                    isLocationPermissionGranted,
                    isNearbyDevicesGranted);
        } else {
            navigateToMapsFragment();
        }
    }

    @Override
    public void onPlacemarkDownloadFailure() {
        dismissSpinner();

        Toast.makeText(requireContext(), "Download placemarks failed, please try again later", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu holding the Done item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.done) {
            requireActivity().finish();
        }
        // Done still passes through to the superclass, which receives every selected item.
        return super.onOptionsItemSelected(menuItem);
    }

    private void navigateToMapsFragment() {
        // Builds the navigation action from the stored id and name; the action's constructor
        // rejects a null for either one.
        HospitalsAndClinicLocationsFragmentDirections.ActionHospitalsAndClinicLocationsFragmentToMapsFragment directions = HospitalsAndClinicLocationsFragmentDirections.actionHospitalsAndClinicLocationsFragmentToMapsFragment(mCurrentLocationId, mCurrentLocationName);
        NavHostFragment.findNavController(this).navigate(directions);
    }

    @Override
    public void onDestroyView() {
        // Detaches the download listener so a download that finishes after the view is gone cannot
        // reach requireContext or the spinner through this fragment.
        mPlacemarkDownloader.setPlacemarkDownloadedListener(null);
        super.onDestroyView();
    }

    /**
     * Builds a confirm-style dialog whose message is the fixed intro plus the bold list of missing
     * items from getUpdateSettingsMessage. It also builds two buttons, Update Settings and Not At
     * This Time, and shows it anchored to this fragment's view.
     */
    private void showRequestPIWPermissionDialog(boolean isBluetoothEnabled,
                                                boolean isLocationServicesEnabled,
                                                boolean isLocationPermissionGranted,
                                                boolean isNearbyDevicesGranted) {
        SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(requireContext())
                .setTitle(getString(R.string.wayfinding_message_dialog_title))
                .setMessage(getString(R.string.wayfinding_permission_request_dialog_message) + "<br><br>" +
                        getUpdateSettingsMessage(isBluetoothEnabled,
                                isLocationServicesEnabled,
                                isLocationPermissionGranted,
                                isNearbyDevicesGranted))
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .setTopic(SHDialogTopic.LOCATION)
                .showCloseButton(false)
                .create();

        MessageDlgButtonDescriptor yesButton = new MessageDlgButtonDescriptor();
        yesButton.title = getString(R.string.update_settings_button_title);
        yesButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // Only the two service flags are captured, because the Yes handler falls back to
        // requesting permissions whenever both services are already on.
        yesButton.listener = (view) -> onPIWPermissionRequestDialogYesTapped(isBluetoothEnabled,
                isLocationServicesEnabled);

        MessageDlgButtonDescriptor cancelButton = new MessageDlgButtonDescriptor();
        cancelButton.title = getResources().getString(R.string.not_at_this_time_button_title);
        cancelButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        // The secondary button dismisses the dialog and opens the map without changing anything.
        cancelButton.listener = (view) -> {
            messageDialog.dismiss();
            navigateToMapsFragment();
        };

        ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
        buttonDescriptors.add(yesButton);
        buttonDescriptors.add(cancelButton);

        PopupButtonListAdapter buttonListAdapter =
                new PopupButtonListAdapter(requireContext(), messageDialog, buttonDescriptors);

        messageDialog.getButtonListView().setAdapter(buttonListAdapter);
        messageDialog.showWindow(getView());
    }

    /**
     * Handles one issue per tap, in a fixed order: Bluetooth settings first, then location source
     * settings, and the permission request only when both services are on. For example, with both
     * services off only the Bluetooth settings screen opens.
     */
    private void onPIWPermissionRequestDialogYesTapped(boolean isBluetoothEnabled,
                                                       boolean isLocationServicesEnabled) {
        if (!isBluetoothEnabled) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else if (!isLocationServicesEnabled) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            // Coarse location is requested together with fine on every version; Android 12+ adds
            // Bluetooth scan. The outcome goes to mPIWPermissionRequest's callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                mPIWPermissionRequest.launch(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                });
            } else {
                mPIWPermissionRequest.launch(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                });
            }
        }
    }

    /**
     * Returns an HTML fragment wrapped in bold tags, with one line per missing item separated by
     * line breaks, which is appended after the dialog's intro text.
     */
    private String getUpdateSettingsMessage(boolean isBluetoothEnabled,
                                            boolean isLocationServicesEnabled,
                                            boolean isLocationPermissionGranted,
                                            boolean isNearbyDevicesGranted) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<b>");
        if (!isBluetoothEnabled) {
            stringBuilder.append(getString(R.string.shc_echeckinEnableBluetoothMessage)).append("<br>");
        }

        if (!isLocationServicesEnabled) {
            stringBuilder.append(getResources().getString(
                    R.string.shc_echeckinEnableLocationMessage)).append("<br>");
        }

        if (!isLocationPermissionGranted) {
            // Android 12+ has a dedicated location permission message. Below that, the permission
            // case reuses the enable-location text only when location services are on; when
            // services are off that text was already added above, so it appears once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                stringBuilder.append(getString(R.string.shc_echeckinEnableLocationPermissionMessage))
                        .append("<br>");
            } else {
                if (isLocationServicesEnabled) {
                    stringBuilder.append(getString(R.string.shc_echeckinEnableLocationMessage))
                            .append("<br>");
                }
            }
        }

        if (!isNearbyDevicesGranted) {
            // Added last, without a trailing line break, before the closing bold tag.
            stringBuilder.append(getString(R.string.shc_echeckinEnableNearbyDevicesMessage));
        }

        stringBuilder.append("</b>");

        return stringBuilder.toString();
    }

}
