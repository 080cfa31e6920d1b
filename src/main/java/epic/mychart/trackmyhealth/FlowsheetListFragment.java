/*
 * Loads the patient's flowsheets, splits them into active and completed lists, and then either
 * hands a lone active flowsheet to the parent fragment or shows a sectioned list. After the split
 * it asks for Google Fit link information, removes this device from the linked-device list
 * (unlinking it if another patient linked it), and records the name, decimals and unit of each row
 * type that may sync with Google Fit. These maps and the fetched info are shared state that the
 * single-flowsheet callback, the new-rows check and the manage-connections screen all read.
 * Results from that screen come back through onActivityResult and update the stored link state.
 */
package epic.mychart.trackmyhealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.CustomStrings;
import epic.mychart.googlefit.AllowedRowInformation;
import epic.mychart.googlefit.GoogleFitInfo;
import epic.mychart.googlefit.GoogleFitJobScheduler;
import epic.mychart.googlefit.GoogleFitLinksActivity;
import epic.mychart.googlefit.GoogleFitService;
import epic.mychart.googlefit.LinkedDevice;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Shows flowsheets and the Google Fit connection controls; the list stays hidden behind the loader
 * until the Google Fit step has finished.
 */
public class FlowsheetListFragment extends MyChartFragment {
    /**
     * Lets onActivityResult tell results of the Google Fit links screen apart from any other
     * request.
     */
    private static final int REQUEST_CODE_GOOGLE_FIT_LINKS = 1;

    // Implemented by the parent fragment to be notified of a single active flowsheet
    public interface IOnHasOneActiveFlowsheet {
        /**
         * The Google Fit arguments are all null when Google Fit is unavailable, linking is not
         * allowed, no active row can sync, or the link request fails.
         */
        void oneActiveFlowsheet(final Flowsheet activeFlowsheet, final GoogleFitInfo googleFitInfo,
                                final HashMap<Integer, String> rowNames, final HashMap<Integer,Integer> decimalMap,
                                final HashMap<Integer, String> unitMap, final boolean trySignInGoogleFit);
        void selectFlowsheet(final Flowsheet selectedFlowsheet);
    }

    /**
     * Both lists are cleared and refilled on every load, so they always reflect the last server
     * response.
     */
    private final List<Flowsheet> _activeFlowsheets = new ArrayList<>();
    private final List<Flowsheet> _completedFlowsheets = new ArrayList<>();
    /**
     * Keyed by row data type; filled only by addAvailableRowsType and then passed to the parent,
     * the new-rows check and the links screen.
     */
    private final HashMap<Integer, String> _rowNames = new HashMap<>();
    private final HashMap<Integer, Integer> _decimalMap = new HashMap<>();

    private View _loader;
    private FloatingActionButton _bottomButton;
    private TextView _emptyView;
    private RecyclerView _recyclerView;

    /**
     * Stays null when the parent does not implement the interface, which keeps the
     * single-flowsheet path from being taken.
     */
    private IOnHasOneActiveFlowsheet _onHasOneActiveFlowsheet;
    /**
     * Null until the linked-devices request succeeds; onActivityResult ignores results while it is
     * null.
     */
    private GoogleFitInfo _googleFitInfo;
    /**
     * Set to true only by the relink dialog's positive button, and then passed on so the next
     * screen tries to sign in to Google Fit.
     */
    private boolean _trySignInGoogleFit;
    /**
     * Created in onCreate because loadGoogleFitInfo needs its link id and signed-in state.
     */
    private GoogleFitJobScheduler _googleFitJobScheduler;

    public static FlowsheetListFragment newInstance() {
        return new FlowsheetListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is the parent fragment, not the hosting activity.
        Fragment parent = getParentFragment();
        if (parent instanceof IOnHasOneActiveFlowsheet)
            _onHasOneActiveFlowsheet = (IOnHasOneActiveFlowsheet) parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _googleFitJobScheduler = new GoogleFitJobScheduler(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_tmh_flowsheet_list_fragment, container, false);
        root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.White));

        _loader = root.findViewById(R.id.wp_flowsheet_list_Loading);
        _recyclerView = root.findViewById(R.id.wp_general_fragment_container);
        _emptyView = root.findViewById(R.id.wp_flowsheet_list_empty);
        _bottomButton = root.findViewById(R.id.wp_manage_connections);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts only once the view exists, because every callback below touches the
        // loader, list or empty view.
        FlowsheetService.loadFlowsheets(new FlowsheetService.IOnLoadFlowsheetsListener() {
            @Override
            public void onLoaded(List<Flowsheet> flowsheets) {
                _activeFlowsheets.clear();
                _completedFlowsheets.clear();

                for (Flowsheet flowsheet : flowsheets) {
                    if (flowsheet.isActive()) {
                        _activeFlowsheets.add(flowsheet);
                    } else {
                        _completedFlowsheets.add(flowsheet);
                    }
                }

                // For example, one active and zero completed flowsheets with a listening parent
                // gives true; one active plus one completed gives false, so the list is shown.
                boolean oneActiveFlowsheet = _activeFlowsheets.size() == 1 && _completedFlowsheets.isEmpty()
                        && _onHasOneActiveFlowsheet != null;
                // The adapter is attached here, but the list becomes visible only after the Google
                // Fit step finishes.
                if (!oneActiveFlowsheet) {
                    _recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    _recyclerView.setAdapter(getFlowsheetAdapter());
                }

                loadGoogleFitInfo(oneActiveFlowsheet);
            }

            @Override
            public void onLoadedButEmpty() {
                _loader.setVisibility(View.GONE);
                _emptyView.setText(R.string.wp_flowsheet_list_empty);
                _emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(WPCallInformation callInformation) {
                _loader.setVisibility(View.GONE);
                onWebServiceTaskFailed(callInformation, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other requests, or before the Google Fit info has loaded, are ignored.
        if(requestCode != REQUEST_CODE_GOOGLE_FIT_LINKS)
            return;
        if(_googleFitInfo == null)
            return;

        if (resultCode == Activity.RESULT_OK) {
            ArrayList<LinkedDevice> linkedDevices = data.getParcelableArrayListExtra(
                "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS");
            // The device list is replaced only when the screen sent one back.
            if(linkedDevices != null)
                _googleFitInfo.setLinkedDevices(linkedDevices);

            // 0 means no change, a positive value linked, a negative value unlinked
            int connectionStatus = data.getIntExtra(
                "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", 0);
            // The sign alone decides both flags: a status of 2 marks device and patient as linked,
            // -1 marks both as unlinked.
            if (connectionStatus != 0) {
                _googleFitInfo.getLinkInformation().setDeviceLinked(connectionStatus > 0);
                _googleFitInfo.getLinkInformation().setPatientLinked(connectionStatus > 0);
            }
            // Rebinds the button listener so it launches with the current sign-in flag.
            enableBottomButton();

            boolean reloadReadings = data.getBooleanExtra(
                "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", false);
            // Dropping the cached readings makes the next view fetch them fresh.
            if (reloadReadings)
                Session.clearFlowsheetReadings();
        }
    }

    private void loadGoogleFitInfo(final boolean oneActiveFlowsheet) {
        // Without Google Fit the flow ends here: the parent gets null Google Fit data, or the list
        // is revealed.
        if (!GoogleFitService.isGoogleFitAvailable()) {
            if (oneActiveFlowsheet)
                _onHasOneActiveFlowsheet.oneActiveFlowsheet(_activeFlowsheets.get(0), null, null,
                    null, null, _trySignInGoogleFit);
            else {
                _loader.setVisibility(View.GONE);
                _recyclerView.setVisibility(View.VISIBLE);
            }
            return;
        }

        GoogleFitService.loadLinkedDevicesInfo(_googleFitJobScheduler.getLinkId(), new GoogleFitService.IOnLoadLinkedDevicesInfoListener() {
            @Override
            public void onLoaded(GoogleFitInfo googleFitInfo) {
                _googleFitInfo = googleFitInfo;

                String googleFitUserLinked = null;
                boolean isThisDeviceLinked = false;
                // At most one matching entry is removed, and the loop breaks right after, so
                // removing from the list being indexed does not skip elements.
                for (int i = 0; i < _googleFitInfo.getLinkedDevices().size(); i++) {
                    if (ThisDevice.id().equals(_googleFitInfo.getLinkedDevices().get(i).getId())) {
                        isThisDeviceLinked = true;
                        _googleFitInfo.getLinkedDevices().remove(i);
                        // A linked device whose scheduler reports that the current patient has not
                        // signed in belongs to another patient, so its link and saved linked-user
                        // key are dropped.
                        boolean isNotCurrentUser = !_googleFitJobScheduler.hasCurrentPatientSignedIn();
                        if (isNotCurrentUser) {
                            // Device linked to a different user than the user signed in now.
                            // Unlink the device.
                            GoogleFitService.unlinkGoogleFit(ThisDevice.id(), null);
                            Storage.removeApplicationSetting(
                                    "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                        }
                        break;
                    }
                }
                // This device is not linked, so stop the scheduled syncing
                if (!isThisDeviceLinked && _googleFitJobScheduler.hasCurrentPatientSignedIn())
                    _googleFitJobScheduler.cancelJobScheduler();

                // Short-circuit order matters: row maps and available row types are built only
                // when linking is allowed, and false from addAvailableRowsType means no active row
                // can sync.
                if (_googleFitInfo.isAllowGoogleFitLinking() && addAvailableRowsType()) {
                    googleFitUserLinked = Storage.getApplicationString(
                            "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER", "");

                    // The stored key is organization id plus patient id; the relink dialog shows
                    // only when it equals the current patient's key while the scheduler reports
                    // that patient as not signed in.
                    if (_googleFitJobScheduler.hasCurrentPatientSignedIn()
                            || !googleFitUserLinked.equals(CustomStrings.getOrgID() + Session.getWprId())) {
                        onGoogleFitLinkingAllowed(oneActiveFlowsheet);
                    } else {
                        // Upgrade scenario
                        Storage.removeApplicationSetting(
                                "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");

                        final String title = getString(R.string.wp_google_fit_name);
                        final String msg = getString(R.string.wp_google_fit_upgrade_app_relink);
                        String positiveBtnStr = getString(R.string.wp_google_fit_upgrade_app_relink_positive);
                        String negativeBtnStr = getString(R.string.generic_cancel);
                        final SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext())
                                .setTitle(title).setMessage(msg)
                                .setDialogType(SHCMessageDialog.DialogType.Confirm).create();

                        MessageDlgButtonDescriptor buttonPositive = new MessageDlgButtonDescriptor();
                        buttonPositive.title = positiveBtnStr;
                        buttonPositive.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                        buttonPositive.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This only sets the flag; onGoogleFitLinkingAllowed, run from the
                                // dismiss listener, reads it and decides whether to open the links
                                // screen.
                                _trySignInGoogleFit = true;
                            }
                        };

                        // No listener, so cancelling leaves the sign-in flag unchanged.
                        MessageDlgButtonDescriptor buttonNegative = new MessageDlgButtonDescriptor();
                        buttonNegative.title = negativeBtnStr;
                        buttonNegative.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

                        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>(
                                Arrays.asList(buttonPositive, buttonNegative));

                        PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dialog, buttons);
                        dialog.getButtonListView().setAdapter(adapter);
                        // Flow continues only when the dialog is dismissed, whichever button led
                        // there.
                        dialog.setOnDismissListener(new SHCMessageDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                onGoogleFitLinkingAllowed(oneActiveFlowsheet);
                            }
                        });
                        dialog.showWindow(null);
                    }
                } else if (oneActiveFlowsheet) {
                    _onHasOneActiveFlowsheet.oneActiveFlowsheet(_activeFlowsheets.get(0), null, null, null,
                            null, _trySignInGoogleFit);
                } else {
                    _loader.setVisibility(View.GONE);
                    _recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(WPCallInformation callInformation) {
                // A failed lookup degrades to the no-Google-Fit path rather than showing an error.
                if (oneActiveFlowsheet)
                    _onHasOneActiveFlowsheet.oneActiveFlowsheet(_activeFlowsheets.get(0), null, null, null, null, _trySignInGoogleFit);
                else {
                    _loader.setVisibility(View.GONE);
                    _recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Single-flowsheet mode passes every map to the parent; list mode shows the list and button,
     * checks for new rows, and opens the links screen right away if the relink dialog asked for
     * sign-in.
     */
    private void onGoogleFitLinkingAllowed(boolean oneActiveFlowsheet) {
        if (oneActiveFlowsheet)
            _onHasOneActiveFlowsheet.oneActiveFlowsheet(_activeFlowsheets.get(0), _googleFitInfo,
                    _rowNames, _decimalMap, getUnitMap(), _trySignInGoogleFit);
        else {
            _loader.setVisibility(View.GONE);
            _recyclerView.setVisibility(View.VISIBLE);
            enableBottomButton();
            checkForNewRows();
            if (_trySignInGoogleFit)
                launchManageConnections(true);
        }
    }

    /**
     * With two active and one completed flowsheet the list is Active header, A1, A2, Completed
     * header, C1; with only active flowsheets no header is added.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> getFlowsheetAdapter() {
        List<Flowsheet> flowsheets = new ArrayList<>();

        boolean hasAllSections = !_activeFlowsheets.isEmpty() && !_completedFlowsheets.isEmpty();
        if (hasAllSections)
            flowsheets.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_active)));
        flowsheets.addAll(_activeFlowsheets);
        if (!_completedFlowsheets.isEmpty()) {
            flowsheets.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_completed)));
            flowsheets.addAll(_completedFlowsheets);
        }
        return new FlowsheetAdapter(flowsheets, _onHasOneActiveFlowsheet);
    }

    /**
     * The list gets bottom padding so its last rows can scroll clear of the floating button.
     */
    private void enableBottomButton() {
        _bottomButton.setVisibility(View.GONE);
        _recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
        _bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchManageConnections(_trySignInGoogleFit);
            }
        });
        _bottomButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only rows of active flowsheets are considered, and a row must be in the server's allowed
     * list and be a Google Fit type.
     */
    private boolean addAvailableRowsType() {
        Set<Integer> allowedRowsType = new HashSet<>();
        for (Flowsheet flowsheet : _activeFlowsheets) {
            for (FlowsheetRow row : flowsheet.getRows()) {
                int type = row.getDataType();
                FlowsheetDataType dataType = FlowsheetDataType.toDataType(type);
                if (isAllowedRow(dataType) && dataType.isGoogleFitRow()) {
                    // The set collapses duplicate types across flowsheets; for a repeated type the
                    // later row's name and decimals overwrite the earlier ones.
                    allowedRowsType.add(type);

                    // Map row name
                    String rowName = row.getName();
                    // Blood pressure rows share one generic label instead of their own row names.
                    if (FlowsheetHelper.isBloodPressure(type))
                        rowName = getString(R.string.wp_flowsheet_blood_pressure);

                    _rowNames.put(type, rowName);
                    _decimalMap.put(type, row.getDecimals());
                }
            }
        }

        if (!allowedRowsType.isEmpty()) {
            // Copies the set into an int array; order follows the set's iteration order, not
            // flowsheet order.
            int[] availableRowsType = new int[allowedRowsType.size()];
            int index = 0;
            for (Integer type : allowedRowsType) {
                availableRowsType[index] = type;
                index++;
            }
            _googleFitInfo.setAvailableRowsType(availableRowsType);
            return true;
        }
        return false;
    }

    private boolean isAllowedRow(FlowsheetDataType type) {
        // Linear scan matching the data type against each allowed row's type; requires
        // _googleFitInfo to be loaded.
        for (AllowedRowInformation row : _googleFitInfo.getAllowedRows()) {
            if(row.getType() == type)
                return true;
        }
        return false;
    }

    private void checkForNewRows() {
        // A new syncable row can prompt the user; agreeing opens the links screen with sign-in
        // requested, declining does nothing.
        FlowsheetHelper.checkForNewRows(getContext(), _googleFitJobScheduler, _googleFitInfo, _rowNames, new IOnHasNewGoogleFitRows() {
            @Override
            public void onAllowSyncing() { launchManageConnections(true); }

            @Override
            public void onNotAllowSyncing() { }
        });
    }

    private void launchManageConnections(boolean trySignInGoogleFit) {
        // The result returns to onActivityResult under REQUEST_CODE_GOOGLE_FIT_LINKS.
        Intent intent = GoogleFitLinksActivity.makeIntent(getContext(), _googleFitInfo, _rowNames, _decimalMap, getUnitMap(), trySignInGoogleFit);
        startActivityForResult(intent, REQUEST_CODE_GOOGLE_FIT_LINKS);
    }

    private HashMap<Integer, String> getUnitMap() {
        // Built fresh on each call from the allowed rows, keyed by the data type's int value.
        HashMap<Integer, String> unitMap = new HashMap<>();
        for (AllowedRowInformation row : _googleFitInfo.getAllowedRows()) {
            String unit = row.getUnit();
            // Null or whitespace-only units are left out, so such types have no entry in the map.
            if (!WPString.isNullOrWhiteSpace(unit))
                unitMap.put(row.getType().getValue(), unit);
        }
        return unitMap;
    }
}
