/*
 * Hosts the pickup-pharmacy selection workflow and reports the chosen pharmacy back to the
 * activity that started it. onCreate builds an UpdatePickupPharmacyPagesFlow from the pharmacy
 * passed in the intent and from the distinct owning pharmacies of the selected prescriptions held
 * in Session under CurrentRenewableMedications. The Up button and workflow completion both finish
 * with RESULT_OK, adding SelectedPickupPharmacy only when the flow reports a selected pharmacy.
 * The add-pharmacy launcher, handed out by getAddPharmacyLauncher, refreshes the flow's page and
 * sends a local broadcast when a pharmacy was added.
 */
package epic.mychart.medications;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.utilities.Session;

import java.util.ArrayList;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;

public class SHCSelectPickupPharmacyActivity extends WorkflowActivity {

    /**
     * Registered in a field initializer so that registration happens before the activity reaches
     * STARTED, as the Activity Result API requires; registering later throws
     * IllegalStateException.
     */
    private ActivityResultLauncher<Intent> addPickupPharmacyLauncher
            = registerForActivityResult(
                                            new ActivityResultContracts.StartActivityForResult(),
                                            new ActivityResultCallback<ActivityResult>() {
                                                @Override
                                                public void onActivityResult(ActivityResult activityResult) {
                                                    if (activityResult.getResultCode() == RESULT_OK) {
                                                        Intent intent = activityResult.getData();
                                                        if (intent != null) {
                                                            // Acts only on RESULT_OK with data whose
                                                            // ActionSuccess extra is true; a missing extra
                                                            // counts as false, so a cancelled or failed add
                                                            // leaves the page as it was.
                                                            if (intent.getBooleanExtra("ActionSuccess", false)) {
                                                                String preferredZipcode = intent.getStringExtra("PreferredZipcode");
                                                                String addPharmacyId = intent.getStringExtra("AddedPharmacyId");
                                                                ((UpdatePickupPharmacyPagesFlow) mPagesFlow).refreshPharmacies(preferredZipcode, addPharmacyId);

                                                                // refresh list of pickup pharmacies as we just added one
                                                                LocalBroadcastManager.getInstance(SHCSelectPickupPharmacyActivity.this).sendBroadcast(new Intent("epic.mychart.medications.pickup_pharmacy_added"));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the caller passed no pharmacy, and the flow then starts with no original
        // selection.
        OrionPharmacy selectedPickupPharmacy = getIntent().hasExtra("SelectedPickupPharmacy")
                                                    ? (OrionPharmacy) getIntent().getSerializableExtra("SelectedPickupPharmacy") : null;

        // Built before the flow because the flow's constructor takes the list and keeps it for its
        // pharmacies page.
        ArrayList<OrionPharmacy> owningPharmaciesForRenewableMeds = getOwningPharmaciesList();

        this.mPagesFlow = new UpdatePickupPharmacyPagesFlow(this, owningPharmaciesForRenewableMeds, selectedPickupPharmacy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on each resume, not just once, so it stays hidden after the user returns from
        // another screen.
        buttonFragment.setVisibility(false);
    }

    @Override
    protected void setupBasicLayout() {
        super.setupBasicLayout();
        shc_enableHome();
        mProgressIndicatorLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // return the selected pharmacy, if it has changed
            Intent result = new Intent();
            // RESULT_OK is sent even without the extra, so the caller has to read a missing
            // SelectedPickupPharmacy as no change.
            if (((UpdatePickupPharmacyPagesFlow) mPagesFlow).getCurrentlySelectedPharmacy() != null) {
                result.putExtra("SelectedPickupPharmacy", ((UpdatePickupPharmacyPagesFlow) mPagesFlow).getCurrentlySelectedPharmacy());
            }

            setResult(RESULT_OK, result);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted()
    {
        Log.d("SelectPickupPharmacyActivity", "workflowIsCompleted()");

        Intent result = new Intent();
        // Gives the same result as the Up path; it is reached when the flow's completeFlow calls
        // back through FlowEventsListener.
        if (((UpdatePickupPharmacyPagesFlow) mPagesFlow).getCurrentlySelectedPharmacy() != null) {
            result.putExtra("SelectedPickupPharmacy", ((UpdatePickupPharmacyPagesFlow) mPagesFlow).getCurrentlySelectedPharmacy());
        }

        setResult(RESULT_OK, result);
        finish();
    }

    public ActivityResultLauncher<Intent> getAddPharmacyLauncher() {
        return addPickupPharmacyLauncher;
    }

    private ArrayList<OrionPharmacy> getOwningPharmaciesList() {
        ArrayList<OrionPharmacy> ret = new ArrayList<>();
        ArrayList<String> pharmacyIds = new ArrayList<>();

        // Precondition: Session must already hold CurrentRenewableMedications, which
        // UpdateMedicationsPagesFlow stores; the loop has no handling for a missing list.
        ArrayList<OrionPrescription> renewableMedications = (ArrayList<OrionPrescription>)Session.get("CurrentRenewableMedications");
        // pharmacyIds removes duplicates by id: three selected prescriptions owned by pharmacies
        // with ids A, A and B give two entries, A then B, in the order first seen. Owning
        // pharmacies with an empty id or an empty name are left out.
        for(OrionPrescription prescription : renewableMedications) {
            // include owning pharmacy in the list only if the associated med is selected
            if (prescription.isSelected() && prescription.getRefillDetails().getOwningPharmacy() != null
                    && !TextUtils.isEmpty(prescription.getRefillDetails().getOwningPharmacy().getId())
                    && !TextUtils.isEmpty(prescription.getRefillDetails().getOwningPharmacy().getName())
                    && !pharmacyIds.contains(prescription.getRefillDetails().getOwningPharmacy().getId())) {
                ret.add(prescription.getRefillDetails().getOwningPharmacy());
                pharmacyIds.add(prescription.getRefillDetails().getOwningPharmacy().getId());
            }
        }
        return ret;
    }

}
