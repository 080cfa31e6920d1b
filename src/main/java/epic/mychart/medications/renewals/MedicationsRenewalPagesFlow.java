/*
 * Drives the two-page renewal workflow and submits the renewal request. The constructor copies the
 * renewable list, registers a list page and then a request page under random UUID ids, and
 * requires the context to be a FlowEventsListener. tryToAdvancePage sets up the list page on entry
 * or when moving back, and sets up the request page from the list page's selection when moving
 * forward; each setup sets mCurrentPage and pushes the page to the activity. completeFlow builds
 * an XML body from the request page and posts it asynchronously. On the reply it updates the
 * renewable list and Session, then tells the listener the workflow is completed.
 */
package epic.mychart.medications.renewals;

import android.content.Context;
import android.util.Log;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.medications.Medication;
import epic.mychart.medications.MedicationRefillResponse;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.util.ArrayList;
import java.util.UUID;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;

public class MedicationsRenewalPagesFlow extends WorkflowPagesFlow {

    /**
     * A copy of the list given at construction. After a successful reply, medications found among
     * the requested ones are removed from it, and the list is stored back into Session.
     */
    ArrayList<OrionPrescription> mRenewableMedications = new ArrayList<>();
    OrionPrescription mSelectedMedication; // The selected medication (if any) from the med list
    WorkflowPagesFlow.FlowEventsListener mListener;
    /**
     * Set only when the reply status is Success; the activity reads it in workflowIsCompleted to
     * choose its dialog.
     */
    boolean submitRenewalRequestSuccess = false;

    /**
     * Each step's string is the page type a page sets, and tryToAdvancePage picks its transition
     * by comparing page types against these strings, ignoring case.
     */
    public enum RenewalStep {

        SelectMedications("SelectMedications"),
        SubmitRequest("SubmitRequest");

        private String mStep;

        RenewalStep(String step) {
            mStep = step;
        }

        public String getStep() {
            return mStep;
        }
    }

    public MedicationsRenewalPagesFlow(Context context, ArrayList<OrionPrescription> renewableMedications,
                                       OrionPrescription selectedMedication) {

        super(context, "RenewMedicationsFlow");

        this.mSelectedMedication = selectedMedication;
        this.mRenewableMedications.addAll(renewableMedications);

        // Create an ID for the medications list page
        String pageId = UUID.randomUUID().toString();
        mWorkflowPages.put(pageId, new MedicationsRenewalListPage(context, pageId)); // Medications List page
        mPageIds.add(pageId);

        // Create an ID for the request page
        pageId = UUID.randomUUID().toString();
        mWorkflowPages.put(pageId, new MedicationsRenewalRequestPage(context, pageId)); // Refill Request page
        mPageIds.add(pageId);

        // The check runs after both pages are created. A context that is not a listener fails here
        // with a RuntimeException, and the same context is later cast to WorkflowActivity and
        // MedicationsRenewalActivity.
        if (!(context instanceof FlowEventsListener)) {
            throw new RuntimeException(context.toString() + " must implement FlowEventsListener");
        } else {
            mListener = (FlowEventsListener) context;
        }
    }

    // Override with specific functionality
    @Override
    public void startFlow() {
        // Once a page is current, a second call does not advance again.
        if (mCurrentPage != null) {
            return;
        }

        advancePage();
    }

    @Override
    protected void completeFlow() {
        Log.d("MedicationsRenewalPagesFlow", "completeFlow()");

        // We should only make the request if we are on the request page and have pick up pharmacy dialog is closed
        if (mCurrentPage instanceof MedicationsRenewalRequestPage && !((MedicationsRenewalActivity)mContext).isChoosePharmacyInProgress()) {
            MedicationsRenewalRequestPage requestPage = (MedicationsRenewalRequestPage) mCurrentPage;
            submitRenewalRequest(requestPage.getMedicationsToRenew(), requestPage.getSelectedPickupPharmacy(),
                    requestPage.getComments());
        }
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage fromPage, WorkflowPage toPage) {
        // if we are going from null to the medications list or moving back up the flow
        // set up this page and return
        if (fromPage == null
                || (fromPage.getPageType().equalsIgnoreCase(RenewalStep.SubmitRequest.getStep())
                && toPage.getPageType().equalsIgnoreCase(RenewalStep.SelectMedications.getStep()))) {
            setupMedicationsRenewalListPage(toPage);
        } else { // else, if we are moving down to the request page, then use the fromPage input below
            // Any other transition, for example one that ends on the list page but did not start
            // on the request page, is ignored here.
            if (toPage.getPageType().equalsIgnoreCase(RenewalStep.SubmitRequest.getStep())) {
                setupRenewalRequestPage(fromPage, toPage);
            }
        }
    }

    private void setupMedicationsRenewalListPage(WorkflowPage toPage) {
        MedicationsRenewalListPage medsListPage = (MedicationsRenewalListPage) toPage;
        medsListPage.setupLayout(mRenewableMedications, mSelectedMedication);

        mCurrentPage = medsListPage;

        WorkflowActivity activity = (WorkflowActivity) mContext;
        activity.setPageView(medsListPage);
        activity.updateNavigationAndBottomButtonTitles();
    }

    private void setupRenewalRequestPage(WorkflowPage fromPage, WorkflowPage toPage) {
        // fromPage must be a MedicationsRenewalListPage or this cast fails.
        MedicationsRenewalListPage listPage = (MedicationsRenewalListPage) fromPage;

        // Medications the user has selected from the Medications List
        ArrayList<OrionPrescription> selectedMedications = listPage.getSelectedMedications();

        final MedicationsRenewalRequestPage requestPage = (MedicationsRenewalRequestPage) toPage;
        requestPage.setupLayout(selectedMedications);
        mCurrentPage = requestPage;

        WorkflowActivity activity = (WorkflowActivity) mContext;
        activity.setPageView(requestPage);
        activity.updateNavigationAndBottomButtonTitles();
    }

    /**
     * Ignored unless the request page is showing, so a picker result that arrives while the list
     * page is current changes nothing.
     */
    public void refreshPickupPharmacy (OrionPharmacy selectedPharmacy) {
        if (mCurrentPage instanceof MedicationsRenewalRequestPage) {
            MedicationsRenewalRequestPage requestPage = (MedicationsRenewalRequestPage) mCurrentPage;
            requestPage.updatePickupPharmacy(selectedPharmacy);
        }
    }

    private void submitRenewalRequest(final ArrayList<OrionPrescription> medsToRenew, OrionPharmacy pharmacy, String comments) {
        // Every path ends by hiding the spinner and calling workflowIsCompleted: directly on
        // failure, and through handleRefillResponse on a reply.
        mListener.showSpinner();

        WPAsyncListener<String> asyncListener = new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String data) {
                mListener.hideSpinner();
                // handleRefillResponse treats a null parse result or a missing status as a failed
                // request.
                MedicationRefillResponse refillResponse = WPXML.parseObject(data, "MedicationRefillResponse", MedicationRefillResponse.class);
                handleRefillResponse(medsToRenew, refillResponse);
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                mListener.hideSpinner();
                // the workflow is completed regardless
                mListener.workflowIsCompleted();
            }
        };

        WPAsyncTask task = new WPAsyncTask((WorkflowActivity) mContext,
                mContext.getString(R.string.medicationrefill_sendingRequest), asyncListener);
        task.setShowDialog(true);

        // The Billing feature check picks the service namespace. The same flag goes to
        // getRefillRequestXML, so the body and the task use matching namespaces.
        boolean is2012Available = WPUtil.isFeatureAvailable2012(AuthenticateResponse.Available2012Features.Billing);

        String xml = getRefillRequestXML(medsToRenew, pharmacy, comments, is2012Available);

        if (is2012Available) {
            task.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
        } else {
            task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
        }
        task.post("medication/refillRequest", xml, true);
    }

    private String getRefillRequestXML(ArrayList<OrionPrescription> medsToRenew, OrionPharmacy pharmacy, String comments, boolean is2012Available) {
        // If serialization throws, this empty value is what the method returns.
        String xmlString = "";

        try {
            WPAsyncTask.Namespace namespace;
            if (is2012Available) {
                namespace = WPAsyncTask.Namespace.MyChart_2012_Service;
            } else {
                namespace = WPAsyncTask.Namespace.MyChart_2011_Service;
            }

            WPXMLSerializer serializer = new WPXMLSerializer(namespace);

            serializer.startDocument();

            serializer.startTag("MedicationRefill");
            // Only the root element uses the namespace chosen above; every nested tag is written
            // with the same fixed namespace constant whatever the flag says.
            serializer.startTag("MedicationsForRefill", WPAsyncTask.Namespace.MyChart_2011_Service);

            // Each medication gets one MedicationForRefill element carrying its id as OrderID and
            // its last update instant; an empty list produces no such children.
            for (OrionPrescription med : medsToRenew) {
                serializer.startTag("MedicationForRefill", WPAsyncTask.Namespace.MyChart_2011_Service);
                serializer.writeTag("OrderID", med.getId(), WPAsyncTask.Namespace.MyChart_2011_Service);
                serializer.writeTag("LastUpdateInstant", med.getLastUpdateInstant(), WPAsyncTask.Namespace.MyChart_2011_Service);
                serializer.endTag("MedicationForRefill", WPAsyncTask.Namespace.MyChart_2011_Service);
            }

            serializer.endTag("MedicationsForRefill", WPAsyncTask.Namespace.MyChart_2011_Service);

            String pharmacyName = "";
            String pharmacyId = "";

            // Without a pharmacy, PharmacyID and PharmacyName are still written, with empty
            // values.
            if (pharmacy != null) {
                pharmacyName = pharmacy.getName();
                pharmacyId = pharmacy.getId();
            }

            serializer.writeTag("PharmacyID", pharmacyId, WPAsyncTask.Namespace.MyChart_2011_Service);
            serializer.writeTag("PharmacyName", pharmacyName, WPAsyncTask.Namespace.MyChart_2011_Service);

            // These 2 tags are always sent empty.
            serializer.writeTag("Date", "", WPAsyncTask.Namespace.MyChart_2011_Service);
            serializer.writeTag("Time", "", WPAsyncTask.Namespace.MyChart_2011_Service);

            serializer.writeTag("Comments", comments, WPAsyncTask.Namespace.MyChart_2011_Service);

            serializer.endTag("MedicationRefill");

            serializer.endDocument();

            xmlString = serializer.toString();

        } catch (Exception ex) {
            WPCallInformation callInfo = new WPCallInformation();
            callInfo.setException(ex);
        }

        return xmlString;
    }

    private void handleRefillResponse(ArrayList<OrionPrescription> medsToRenew, MedicationRefillResponse refillResponse) {
        // Status is compared ignoring case, so Success in any casing counts; any other status
        // leaves the success flag false.
        if (refillResponse != null && refillResponse.getStatus() != null &&
                refillResponse.getStatus().equalsIgnoreCase("Success")) {
            submitRenewalRequestSuccess = true;

            // Update the renewable medications from the refilled and requested medications in the response
            ArrayList<Medication> renewedMedications = refillResponse.getRefilledMedications();
            ArrayList<Medication> requestedMedications = refillResponse.getRARMedications();
            updateMedsList(medsToRenew, renewedMedications, requestedMedications);
        }
        // In both cases, the workflow is completed.
        mListener.workflowIsCompleted();
    }

    private void updateMedsList(ArrayList<OrionPrescription> medsToRenew, ArrayList<Medication> renewedMedications,
                                ArrayList<Medication> requestedMedications) {
        // Only medications that are missing from the refilled list and present in the requested
        // list get their last update instant refreshed and are removed from the renewable list.
        // For example, if ids A and B are submitted, with A in the refilled list and B in the
        // requested list, only B leaves the renewable list.
        for (OrionPrescription prescriptionToRenew : medsToRenew) {
            String id = prescriptionToRenew.getId();
            Medication renewedMed = getRenewedMedication(renewedMedications, id);

            if (renewedMed == null) {
                Medication requestedMed = getRenewedMedication(requestedMedications, id);

                if (requestedMed != null) {
                    prescriptionToRenew.setLastUpdateInstant(requestedMed.getLastUpdateInstant());
                    mRenewableMedications.remove(prescriptionToRenew);
                }
            }
        }

        // Remove the stored Medication list from Session and add the updated medication list
        Session.remove("CurrentRenewableMedications");
        Session.add("CurrentRenewableMedications", mRenewableMedications);
    }

    /**
     * Linear search comparing ids ignoring case; it returns the first match or null and serves
     * both the refilled and the requested lists.
     */
    private Medication getRenewedMedication(ArrayList<Medication> medications, String id) {
        for (Medication medication : medications) {
            if (medication.getID().equalsIgnoreCase(id)) {
                return medication;
            }
        }

        return null;
    }

    public ArrayList<OrionPrescription> getRenewableMedicationsList() {
        return mRenewableMedications;
    }

    public boolean isSubmitRequestSuccess() {
        return submitRenewalRequestSuccess;
    }
}
