/*
 * Hosts the medications page flow: onCreate builds the UpdateMedicationsPagesFlow and
 * onViewCreated starts it. The launcher callbacks and the broadcast receiver cast mPagesFlow back
 * to that type to ask it to refresh. The two activity-result launchers refresh medications or
 * pharmacies when a launched screen returns RESULT_OK with ActionSuccess set, and the getters hand
 * them to the code that starts those screens. Local broadcasts about an added pickup pharmacy or a
 * removed medication trigger the same refreshes, held back until the fragment is started. On
 * destroy it sends a file-medications request and unregisters the receiver.
 */
package epic.mychart.medications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.medications.renewals.MedicationsRenewalActivity;
import epic.mychart.utilities.Session;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowFragment;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

/**
 * A fragment that displays the user's medications. It launches the renewal workflow and
 * refreshes medications and pharmacies after they are added or removed.
 */
public class MedicationsStandaloneFragment extends WorkflowFragment {

    /**
     * Both launchers are registered in the instance initializer, that is, at construction. This
     * satisfies the AndroidX rule that registerForActivityResult be called before the fragment is
     * created.
     */
    private final ActivityResultLauncher<Intent> addMedicationLauncher;
    private final ActivityResultLauncher<Intent> addPharmacyLauncher;

    {
        //Refreshes medications when an add/remove medication action succeeds
        addMedicationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled result, missing data, or an ActionSuccess extra that is
                        // absent or false leaves the lists as they are.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null && data.getBooleanExtra("ActionSuccess", false)) {
                                // If there was an action success then refresh medications
                                ((UpdateMedicationsPagesFlow) mPagesFlow).refreshMedications();
                            }
                        }
                    }
                });

        //Refreshes pharmacies when an add pharmacy action succeeds
        addPharmacyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null && data.getBooleanExtra("ActionSuccess", false)) {
                                // If there was an action success then we refresh the pharmacy list
                                String preferredZipcode = data.getStringExtra("PreferredZipcode");
                                ((UpdateMedicationsPagesFlow) mPagesFlow).refreshPharmacies(preferredZipcode);
                            }
                        }
                    }
                });
    }

    private final BroadcastReceiver mPharmacyMedicationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes are not run at once. A one-shot observer waits for the first lifecycle
            // event whose target state is STARTED. If it is added while the fragment is already
            // started, it is caught up through ON_START and fires immediately; otherwise it fires
            // on the next start.
            getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event.getTargetState() == Lifecycle.State.STARTED) {
                        // Removing itself first keeps the observer from refreshing again on later
                        // lifecycle events.
                        getLifecycle().removeObserver(this);
                        // The two actions are checked separately; only the receiver's filter
                        // limits intents to these two.
                        if (intent.getAction().equals("epic.mychart.medications.pickup_pharmacy_added"))
                            ((UpdateMedicationsPagesFlow) mPagesFlow).refreshPharmacies("");
                        if (intent.getAction().equals("epic.mychart.medications.onfile_med_removed"))
                            ((UpdateMedicationsPagesFlow) mPagesFlow).refreshMedications();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("epic.mychart.medications.pickup_pharmacy_added");
        intentFilter.addAction("epic.mychart.medications.onfile_med_removed");
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // arrive. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mPharmacyMedicationUpdateReceiver, intentFilter);

        // Must exist before onViewCreated calls startFlow and before any launcher or broadcast
        // callback casts it.
        mPagesFlow = new UpdateMedicationsPagesFlow(this);
        setHasOptionsMenu(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.medications_title));

        setBottomButtonEnabled(false);
        setToolbarEnabled(false);
        mShouldHandleHomeButton = false;

        mPagesFlow.startFlow();
    }

    @Override
    public void onBottomButtonClicked() {
        launchRenewalActivity();
    }

    /**
     * Launches the renewal activity.  We only launch the renewal workflow activity if we have medications
     * to request renewals for.
     */
    private void launchRenewalActivity() {
        ArrayList<Medication> medicationList = (ArrayList<Medication>) Session.get("CurrentRenewableMedications");
        // Nothing happens when the renewable list has not been put in Session or is empty.
        if (medicationList != null && !medicationList.isEmpty()) {
            Intent pendingRenewalsActivity = new Intent(requireActivity(), MedicationsRenewalActivity.class);
            startActivity(pendingRenewalsActivity);
        }
    }

    /**
     * Clean up cached session items.
     */
    @Override
    public boolean onBackPressed() {
        // Removes the Session entries for renewable medications, pending renewals and pickup
        // pharmacies, then returns true.
        Session.remove("CurrentRenewableMedications");
        Session.remove("CurrentPendingRenewalMedications");
        Session.remove("CurrentPickupPharmacies");
        return true;
    }

    @Override
    public void onDestroy() {
        // Sent on every destroy with the current relationship id and an empty second argument; the
        // completion result is ignored.
        fileMedications();
        super.onDestroy();
        // Pairs with the registration in onCreate. requireContext still works here because a
        // fragment's onDestroy runs before it detaches.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mPharmacyMedicationUpdateReceiver);
    }

    private void fileMedications() {
        String relId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.fileMedications(relId, "", new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {

            }
        });
    }

    /**
     * Exposed so code that opens the add-pharmacy or add/remove-medication screens routes the
     * result back to these callbacks.
     */
    public ActivityResultLauncher<Intent> getAddPharmacyLauncher() {
        return addPharmacyLauncher;
    }

    public ActivityResultLauncher<Intent> getAddRemoveMedicationLauncher() {
        return addMedicationLauncher;
    }

}
