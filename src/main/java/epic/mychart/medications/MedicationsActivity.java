/*
 * Shows the current patient's medication list. It loads the list through one of three service
 * namespaces, chosen by the feature sets the server reports. It then asks the renewals service for
 * pending renewals, which mark rows and decide whether the renewal button stays enabled. doLoad
 * starts the load, and its success callback stores medListResponse, sets isDataLoaded and calls
 * displayData, whose useList refills medicationList, the same list object the adapter draws from.
 * Taps and context-menu picks open the detail or refill screens, which read the list and pending
 * renewals from Session keys that onBackPressed removes again. A loaded response is handed across
 * configuration changes as the non-configuration instance.
 */
package epic.mychart.medications;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.PatientAccess;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewal;
import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewals;

public class MedicationsActivity extends TitledMyChartActivity
        implements AdapterView.OnItemClickListener, SHCNavigationButtonFragment.OnFragmentInteractionListener {
    public static final String RELOAD_MEDICATIONS = "ReloadMedications";

    /**
     * True only when both WPUtil.allowRxRefill() and the MEDSREFILL feature are on (see
     * onCreateInitialize). It gates the renewal button, the refill context-menu item and the
     * renewal-count check in useList.
     */
    private boolean allowRxRefill;
    /**
     * Set to true only in the renewals callback, when some medication reports canRefill.
     * startRefillActivity opens the refill list only while it is true.
     */
    private boolean hasRefillableMedications;
    /**
     * The adapter is built over this exact list in setupBasicLayout, so useList clears and refills
     * it in place instead of assigning a new list. The same object is also put in Session for the
     * detail and refill screens.
     */
    private ArrayList<Medication> medicationList;
    private MedicationListAdapter adapter;
    private boolean isBillingAvailable;
    private boolean isMedications2014Available;
    /**
     * Latest loaded or restored response. useList reads its medications and filter flag, and
     * packNonConfigurationInstance hands it to the next instance.
     */
    private MedicationListResponse medListResponse;

    /**
     * Cleared by doLoad and set again by onPause, so onResume rebuilds the list only when
     * returning after a pause.
     */
    private boolean refreshList = true;
    /**
     * Either this or isStateRestored makes isDataReady report true.
     */
    private boolean isDataLoaded;
    private boolean isStateRestored;
    private View refillToolbar;

    @Override
    public void onCreateInitialize(Bundle savedInstanceState) {
        super.onCreateInitialize(savedInstanceState);

        allowRxRefill = WPUtil.allowRxRefill() && WPUtil.isFeatureEnabled("MEDSREFILL");
        medicationList = new ArrayList<>();
        // These two flags pick the request in doLoad. The 2014 flag selects the full-response
        // call; otherwise the Billing flag chooses between the 2012 and 2010 namespaces.
        isBillingAvailable = WPUtil.isFeatureAvailable2012(AuthenticateResponse.Available2012Features.Billing);
        isMedications2014Available = WPUtil.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.GetMedications);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rebuild uses the cached medListResponse rather than fetching medications again.
        // useList does request pending renewals again whenever the list is not empty.
        if (refreshList) {
            displayData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        refreshList = true; //Make sure we reload the list since it may change on another screen
    }

    @Override
    public void doLoad() {
        super.doLoad();
        shcNavDrawerSetUp();
        refreshList = false;

        //If we're logged into an endpoint that has the extended method capability
        if (isMedications2014Available) {
            // The 2014 call returns a whole MedicationListResponse, including whether the server
            // filtered the list, so it is stored as is.
            WPAsyncTask<MedicationListResponse> task = new WPAsyncTask<>(this,
                    new WPAsyncListener<MedicationListResponse>() {

                        @Override
                        public void onTaskCompleted(MedicationListResponse result) {
                            medListResponse = result;
                            isDataLoaded = true;
                            displayData();
                            // Called after displayData so medicationList is already filled and the
                            // button's enabled state reflects whether it is empty. The renewals
                            // callback may disable the button afterwards.
                            if (allowRxRefill) {
                                setupRenewalButton();
                            }
                        }

                        @Override
                        public void onTaskFailed(WPCallInformation callInformation) {
                            handleFailedTask(callInformation, true);
                        }
                    });
            task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
            // No dialog is shown here: until the list has rows, its empty view (the
            // Medications_Loading view set in setupBasicLayout) serves as the loading indicator.
            task.setShowDialog(false);
            task.getObject("medications", null, MedicationListResponse.class, "MedicationListResponse");
        } else {
            WPAsyncTask<WPList<Medication>> task = new WPAsyncTask<>(this,
                    new WPAsyncListener<WPList<Medication>>() {

                        @Override
                        public void onTaskCompleted(WPList<Medication> list) {
                            // The older calls return a bare list, so it is wrapped in a response
                            // marked unfiltered, letting useList treat both paths alike.
                            medListResponse = new MedicationListResponse();
                            medListResponse.setMedications(list);
                            medListResponse.setIsFiltered(false);
                            isDataLoaded = true;
                            displayData();

                            if (allowRxRefill) {
                                setupRenewalButton();
                            }
                        }

                        @Override
                        public void onTaskFailed(WPCallInformation callInformation) {
                            handleFailedTask(callInformation, true);
                        }
                    });
            // Servers with the 2012 Billing feature are queried through the 2012 namespace; all
            // others use the 2010 one.
            if (isBillingAvailable) {
                task.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
            } else {
                task.setNamespace(WPAsyncTask.Namespace.MyChart_2010_Service);
            }
            task.setShowDialog(false);
            task.getList("medications", null, Medication.class, "Medication");
        }
    }

    //Sets up the Rx Button
    protected void setupRenewalButton() {
        // Enabled only when at least one medication was loaded, so an empty list shows a disabled
        // button.
        boolean isEnabled = !medicationList.isEmpty();
        setupBottomNavigationButton(R.id.navLayout, getString(R.string.request_renewal), isEnabled);
    }

    @Override
    public void onFragmentInteraction(int id) {
        // The id is ignored: any button in the navigation fragment opens the refill list with no
        // medication preselected.
        startMedicationRefillActivity(null);
    }

    @Override
    protected void setupBasicLayout() {

        shc_enableHome();
        setTitle(CustomStrings.get(this, CustomStrings.StringType.MedicationsTitle));

        adapter = new MedicationListAdapter(this, medicationList, allowRxRefill);
        ListView listView = (ListView) findViewById(R.id.Medications_MedicationHeadersList);
        // The loading view stands in as the empty view, so it shows until useList adds rows. If
        // none arrive, useList hides it and the list and shows the empty-state view instead.
        listView.setEmptyView(findViewById(R.id.Medications_Loading));
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @Override
    protected void displayData() {
        useList();
    }

    private void useList() {
        medicationList.clear();
        medicationList.addAll(medListResponse.getMedications().getObjectList());

        // The filter warning is only ever made visible here; a later unfiltered response does not
        // hide it.
        if (medListResponse.IsFiltered()) {
            View warning = findViewById(R.id.Medications_FilterWarning);
            warning.setVisibility(View.VISIBLE);
        }

        // With no medications, no renewals request is made, and the button stays disabled from
        // setupRenewalButton.
        if (medicationList.isEmpty()){
            EmptyStateView errorScreen = findViewById(R.id.Medications_EmptyView);
            errorScreen.setupView(String.valueOf('f'),
                    getResources().getString(R.string.no_medications_msg_title),getResources().getString(R.string.no_medications_msg_outpatient));
            errorScreen.setVisibility(View.VISIBLE);
            View spinner = findViewById(R.id.Medications_Loading);
            spinner.setVisibility(View.GONE);

            ListView medicationHeadersListView = findViewById(R.id.Medications_MedicationHeadersList);
            medicationHeadersListView.setVisibility(View.GONE);
        } else {

            // Pending renewals are fetched for the current user's relationship id. The loading
            // dialog opened here is dismissed first thing in the callback, on every outcome.
            String relId = SHCMiscUtilities.getCurrentUserRelationshipId();
            this.showLoadingDialog();;
            OrionApi.getMedicationRenewals(relId, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    MedicationsActivity.this.dismissDialog();
                    if(result.getConnectionError() == null) {
                        try {
                            JSONObject responseJson = result.getResponseObject().getOrionResponseJSONObject()
                                    .getJSONObject("response");
                            // Fails with a JSONException if the medication list is missing
                            responseJson.getJSONArray("medicationList");
                            OrionMedicationRenewals renewals = new OrionMedicationRenewals();
                            renewals.setJSONObject(responseJson);
                            OrionMedicationRenewal[] renewalsArray = renewals.getRenewals();

                            // The adapter marks pending rows from this array, and
                            // notifyDataSetChanged redraws them.
                            adapter.setPendingRenewals(renewalsArray);
                            adapter.notifyDataSetChanged();

                            if(allowRxRefill) {
                                PatientAccess patient = WPUtil.getCurrentPatient();
                                // The button stays enabled only when three things hold: the
                                // medication count differs from the pending-renewal count, the
                                // patient is absent or not admitted, and at least one medication
                                // canRefill. Example: three medications with three pending
                                // renewals have equal counts, so the button is disabled; three
                                // medications with one pending renewal but none refillable also
                                // disable it. Only counts are compared, not which medications are
                                // pending.
                                if(medicationList.size() != renewalsArray.length && (patient == null || !patient.isAdmitted())) {
                                    for(final Medication med : medicationList) {
                                        if(med.canRefill()) {
                                            MedicationsActivity.this.hasRefillableMedications = true;
                                            break;
                                        }
                                    }

                                    if(!MedicationsActivity.this.hasRefillableMedications) {
                                        MedicationsActivity.this.buttonFragment.setEnabled(false);
                                    }
                                } else {
                                    MedicationsActivity.this.buttonFragment.setEnabled(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorDialog();
                        }
                    } else {
                        // Connection failures log the error and meta codes to the debug log and
                        // show the same dialog as a parse failure.
                        String errorMessage = "Failed to get medication renewals for relationshipId: " +
                                "  ErrorCode: " + result.getConnectionError().getErrorCode() +
                                " Meta Code: " + result.getConnectionError().getCode();
                        MyHealthDebugLog.getInstance().debugRenewalMedications(errorMessage);
                        showErrorDialog();
                    }
                }
            });
        }
    }

    private void showErrorDialog() {
        displayErrorMessage(getString(R.string.gen_error_data_fail), getString(R.string.dialog_title_we_are_sorry), false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes medicationList directly because the adapter draws its rows from that
        // list.
        Medication med = medicationList.get(position);
        startMedicationDetailActivity( med);
    }

    private void startMedicationDetailActivity(Medication med) {
        // The next screen reads these two Session entries; they stay there until onBackPressed
        // removes them.
        Session.add("MedicationsList", medicationList);
        Session.add("CurrentPendingRenewalMedications", adapter.getPendingRenewals());

        Intent intent = new Intent(this, MedicationBodyActivity.class);
        intent.putExtra("Medication", med);
        startActivity(intent);
    }

    private void startMedicationRefillActivity(Medication medication) {
        Session.add("MedicationsList", medicationList);
        Session.add("CurrentPendingRenewalMedications", adapter.getPendingRenewals());

        Intent intent = new Intent(this, MedRefillListActivity.class);
        // Only the context menu passes a medication, to preselect it; the navigation button passes
        // null.
        if (medication != null) {
            intent.putExtra("SelectMedication", medication);
        }
        startActivity(intent);
    }

    /**
     * Takes a View so it can serve as a click handler. It shows an alert instead of opening the
     * refill list unless the renewals callback found a refillable medication.
     */
    public void startRefillActivity(View v) {
        if (hasRefillableMedications) {
            startMedicationRefillActivity(null);
        } else {
            this.displayOkAlert(R.string.medicationrefill_listEmpty);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.medications, menu);

        // The cast holds because the list view is the only view registered for a context menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Medication med = medicationList.get(info.position);

        // The refill item is removed unless refills are allowed and this particular medication
        // canRefill.
        if (!allowRxRefill || !med.canRefill()) {
            menu.removeItem(R.id.RequestRefill);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Medication med = medicationList.get(info.position);

        int itemId = item.getItemId();
        if (itemId == R.id.ShowDetails) {
            startMedicationDetailActivity(med);
            return true;
        }
        if (itemId == R.id.RequestRefill) {
            startMedicationRefillActivity(med);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Removes the Session entries that the detail and refill launches stored.
        Session.remove("MedicationsList");
        Session.remove("CurrentPendingRenewalMedications");
        super.onBackPressed();
    }

    @Override
    protected int layoutID() {
        return R.layout.medications;
    }

    @Override
    protected boolean isDataReady() {
        // Data counts as ready once it has been loaded from the server or restored from a previous
        // instance.
        return isStateRestored || isDataLoaded;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        // May be null when the activity is recreated before the load finishes.
        return medListResponse;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance) {
        MedicationListResponse response = (MedicationListResponse) nonConfigurationInstance;
        // A response is accepted only when it carries a medications list. The return value tells
        // the caller whether state was restored, and the same flag makes isDataReady true.
        if (response != null && response.getMedications() != null) {
            medListResponse = response;
            isStateRestored = true;
        }
        return isStateRestored;
    }

    @Override
    protected void shcSetupTitle() {
        // The title comes from the patient name kept in Session under "sPatientName"; the subtitle
        // is fixed text.
        getSupportActionBar().setTitle((String) Session.get("sPatientName"));
        getSupportActionBar().setSubtitle("Medications");
    }
}
