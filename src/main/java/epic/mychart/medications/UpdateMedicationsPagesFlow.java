/*
 * Drives a one-page workflow that shows the patient's medications and pickup pharmacies and loads
 * its data from the Orion API before the page is shown. When the flow advances to its page,
 * setupMedicationsPage fetches medications and pharmacies. If refills are allowed and there are
 * on-file prescriptions, it also stores the pickup pharmacies in Session and fetches pending
 * renewals. The renewable prescriptions it leaves in Session under CurrentRenewableMedications,
 * minus any that have a pending renewal with the same name, are what
 * SHCSelectPickupPharmacyActivity reads. The refresh methods act only once the page has been set
 * as the current page.
 */
package epic.mychart.medications;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.echeckin.pages.ECheckinMedicationsPage;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowFragment;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPatientMedicationsAndPharmacies;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;
import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewal;
import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewals;

public class UpdateMedicationsPagesFlow extends WorkflowPagesFlow {
    private final WorkflowFragment mfragment;

    public UpdateMedicationsPagesFlow(WorkflowFragment fragment)
    {
        // The fragment must implement FlowEventsListener; otherwise this cast throws
        // ClassCastException.
        super(fragment.requireContext(), "UpdateMedicationsFlow", (FlowEventsListener)fragment);
        mfragment = fragment;

        // Registers the single page under a fresh random id, both in mWorkflowPages and in
        // mPageIds.
        String id = UUID.randomUUID().toString();
        ECheckinMedicationsPage medicationsPage = new ECheckinMedicationsPage(fragment.requireContext(), id, fragment);
        mWorkflowPages.put(id, medicationsPage);
        mPageIds.add(id);
    }

    @Override
    protected void completeFlow() {
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage fromPage, final WorkflowPage toPage)
    {
        // fromPage is ignored: every advance reloads the data from the API for the target page.
        setupMedicationsPage(toPage, mContext);
    }

    private void setupMedicationsPage(final WorkflowPage toPage, final Context context)
    {
        // Get user's pickup pharmacies
        final ECheckinMedicationsPage newMedsPageToShow = (ECheckinMedicationsPage) toPage;
        // The spinner is dismissed on each exit path below except one: the renewals callback
        // returns early, without dismissing it, when the fragment is detached.
        mListener.showLoadingSpinnerView();

        OrionApi.getMedicationsAndPharmacies(SHCMiscUtilities.getCurrentUserRelationshipId(), "", new OrionCompletionHandler()
        {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult)
            {
                // A connection error ends the load here with an error dialog, and the page is not
                // set up.
                if (orionAPIResult.getConnectionError() != null) {
                    mListener.dismissLoadingSpinnerView();
                    mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                            "Failed to get medications and pharmacies ",
                            false,
                            SHCMessageDialog.DialogType.ErrorDialog);
                    return;
                }

                final OrionPatientMedicationsAndPharmacies patientMedsAndPharmacies = orionAPIResult.getResponseObject().getResponse(new OrionPatientMedicationsAndPharmacies());

                // Only prescriptions with OnFile status are candidates for refill or renewal.
                final ArrayList<OrionPrescription> onFileMedicationsList = patientMedsAndPharmacies.getPrescriptionsWithStatus(OrionPrescription.PrescriptionStatus.OnFile);

                // Refills must be allowed, the MEDSREFILL feature enabled and the on-file list
                // non-null and non-empty. If not, the page is built without renewals and neither
                // Session store below happens.
                boolean shouldShowRefillRequestSection = WPUtil.allowRxRefill() && WPUtil.isFeatureEnabled("MEDSREFILL") && onFileMedicationsList != null && !onFileMedicationsList.isEmpty();

                if (!shouldShowRefillRequestSection) {
                    mListener.dismissLoadingSpinnerView();
                    newMedsPageToShow.setupLayoutForStandalone(patientMedsAndPharmacies, null);
                    mCurrentPage = newMedsPageToShow;
                    mfragment.setPageView(newMedsPageToShow);
                    return;
                }

                // Stored before the renewals call, so the pickup pharmacies are in Session
                // whatever that call returns.
                storePickupPharmacies(patientMedsAndPharmacies);

                OrionApi.getMedicationRenewals(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {

                        if (!mfragment.isAdded()) {
                            // bail out if the fragment isn't attached
                            return;
                        }

                        mListener.dismissLoadingSpinnerView();
                        if (orionAPIResult.getConnectionError() == null) {
                            // no network error
                            OrionMedicationRenewals renewalRequests = null;
                            // When reading the "response" object throws, renewalRequests stays
                            // null. After the error dialog the else branch below then still stores
                            // and shows the unfiltered prescriptions.
                            try {
                                JSONObject jsonObject = orionAPIResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                                renewalRequests = new OrionMedicationRenewals();
                                renewalRequests.setJSONObject(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // post an error message
                                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                                        "Failed to get medication renewals ",
                                        false,
                                        SHCMessageDialog.DialogType.ErrorDialog);
                            }
                            // An empty renewals array takes the same path as no renewals at all.
                            if (renewalRequests != null && renewalRequests.getRenewals() != null && renewalRequests.getRenewals().length > 0) {
                                OrionMedicationRenewal[] renewals = renewalRequests.getRenewals();
                                // store the renewable prescriptions, filtered by the pending renewals
                                storeRenewableMedications(onFileMedicationsList, new ArrayList<>(Arrays.asList(renewals)));
                                newMedsPageToShow.setupLayoutForStandalone(patientMedsAndPharmacies, new ArrayList<>(Arrays.asList(renewals)));
                            } else {
                                // Store the Prescriptions without any filtering
                                storeRenewableMedications(onFileMedicationsList, null);
                                newMedsPageToShow.setupLayoutForStandalone(patientMedsAndPharmacies, null);
                            }
                            mCurrentPage = newMedsPageToShow;
                            mfragment.setPageView(newMedsPageToShow);
                        } else {
                            // store the list of prescriptions as we are getting nothing back from renewal request
                            storeRenewableMedications(onFileMedicationsList, null);
                            // A network error on the renewals call is not shown to the user; the
                            // page is built as if there were no pending renewals.
                            newMedsPageToShow.setupLayoutForStandalone(patientMedsAndPharmacies, null);
                            mCurrentPage = newMedsPageToShow;
                            mfragment.setPageView(newMedsPageToShow);

                        }
                    }
                });
            }
        });
    }

    private void storePickupPharmacies(OrionPatientMedicationsAndPharmacies patientMedsAndPharmacies) {
        // When the response has no pharmacies, a list stored earlier stays in Session unchanged
        // rather than being cleared.
        final OrionPharmacy[] pickupPharmacies = patientMedsAndPharmacies.getPharmacies();

        final int size = pickupPharmacies.length;
        if(size > 0) {
            if(Session.exists("CurrentPickupPharmacies"))
                Session.remove("CurrentPickupPharmacies");
            ArrayList<OrionPharmacy> pharmaciesList = new ArrayList<>(Arrays.asList(pickupPharmacies));
            Session.add("CurrentPickupPharmacies", pharmaciesList);
        }
    }

    // renewals can be a null value

    private void storeRenewableMedications(ArrayList<OrionPrescription> onFileMedicationsList, ArrayList<OrionMedicationRenewal> renewals) {
        // Both keys are cleared on each call. CurrentPendingRenewalMedications is put back only
        // when renewals is non-empty and at least one on-file prescription is refillable.
        if(Session.exists("CurrentPendingRenewalMedications"))
            Session.remove("CurrentPendingRenewalMedications");
        if(Session.exists("CurrentRenewableMedications"))
            Session.remove("CurrentRenewableMedications");

        ArrayList<OrionPrescription> prescriptionList = new ArrayList<>();

        // Note: a refillable prescription is added to the selectable list only if
        // no pending renewal request exists for it
        boolean prescriptionFlag;
        for (OrionPrescription prescription : onFileMedicationsList) {
            // Prescriptions that are not refillable are never offered for renewal.
            if (prescription.getRefillDetails().isRefillable()) {
                prescriptionFlag = false;

                if (renewals != null && !renewals.isEmpty()) {
                    Session.add("CurrentPendingRenewalMedications", renewals);
                    final String prescriptionName = prescription.getName();
                    for (OrionMedicationRenewal medicationRenewal : renewals) {
                        // Matching is by exact, case-sensitive name: a renewal named "Lisinopril
                        // 10 MG" hides only a prescription named exactly that, not "lisinopril 10
                        // mg".
                        if (medicationRenewal.getMedicationName().equals(prescriptionName)) {
                            prescriptionFlag = true;
                            break;
                        }
                    }
                    if(!prescriptionFlag)
                        prescriptionList.add(prescription);
                } else {
                    prescriptionList.add(prescription);
                }
            }
        }
        // Stored even when empty, so the key exists after each call.
        Session.add("CurrentRenewableMedications", prescriptionList);
    }

    public void refreshMedications() {
        // mCurrentPage is assigned only after data has loaded, so a call before then does nothing.
        if (mCurrentPage instanceof ECheckinMedicationsPage) {
            ((ECheckinMedicationsPage) mCurrentPage).refreshMedicationsAndPharmaciesOnPage(true);
        }
    }

    public void refreshPharmacies(String userPreferredZipcode) {
        // The zipcode is set on the page before the refresh so the refresh can use it.
        if (mCurrentPage instanceof ECheckinMedicationsPage) {
            ((ECheckinMedicationsPage) mCurrentPage).setUserPreferredZipcode(userPreferredZipcode);
            ((ECheckinMedicationsPage) mCurrentPage).refreshMedicationsAndPharmaciesOnPage(false);
        }
    }

}
