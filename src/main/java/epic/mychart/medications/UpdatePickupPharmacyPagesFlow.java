/*
 * Drives a one-page workflow for choosing a pickup pharmacy, fed from data already in Session
 * rather than from a network call. The constructor registers one medications page and requires the
 * context to be a FlowEventsListener. When the flow advances, that page is set up in
 * pharmacies-only mode with the stored pickup pharmacies, the owning pharmacies and the original
 * selection. The chosen pharmacy is read from the page on demand, in completeFlow and
 * getCurrentlySelectedPharmacy, and stays null until the page reports a change.
 */
package epic.mychart.medications;

import android.content.Context;
import android.util.Log;

import epic.mychart.utilities.Session;

import java.util.ArrayList;
import java.util.UUID;

import org.lanvedor.myhealth.echeckin.pages.ECheckinMedicationsPage;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;

public class UpdatePickupPharmacyPagesFlow extends WorkflowPagesFlow {

    ArrayList<OrionPharmacy> owningPharmacies;
    OrionPharmacy originallySelectedPharmacy, currentlySelectedPharmacy;
    /**
     * Declared here, hiding the inherited mListener, and filled from the context in the
     * constructor.
     */
    FlowEventsListener mListener;

    public UpdatePickupPharmacyPagesFlow(Context context, ArrayList<OrionPharmacy> owningPharmaciesForRenewableMeds, OrionPharmacy selectedPickupPharmacy)
    {
        super(context, "UpdatePickupPharmacyFlow");

        // store the owning pharmacy
        this.owningPharmacies = owningPharmaciesForRenewableMeds;
        // store the selected pickup pharmacy
        this.originallySelectedPharmacy = selectedPickupPharmacy;

        String id = UUID.randomUUID().toString();
        ECheckinMedicationsPage medicationsPage = new ECheckinMedicationsPage(context, id);
        mWorkflowPages.put(id, medicationsPage);
        mPageIds.add(id);

        // A context that is not a FlowEventsListener makes construction fail with a
        // RuntimeException naming that context.
        if (context instanceof FlowEventsListener) {
            mListener = (FlowEventsListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement FlowEventsListener");
        }

    }

    @Override
    protected void completeFlow() {
        Log.d("UpdatePickupPharmacyPagesFlow", "completeFlow()");
        // The cast relies on setupPharmaciesPage having run, since that is where mCurrentPage is
        // set. The page's pharmacy is captured only when hasSelectedPharmacyChanged is true;
        // otherwise the last captured value, at first null, is kept.
        if (((ECheckinMedicationsPage) mCurrentPage).hasSelectedPharmacyChanged()) {
            currentlySelectedPharmacy = ((ECheckinMedicationsPage) mCurrentPage).getSelectedPharmacy();
        }
        mListener.workflowIsCompleted();
    }

    public OrionPharmacy getCurrentlySelectedPharmacy() {
        // Makes the same capture as completeFlow, so the activity's Up button sees the latest
        // change before the flow completes.
        if (((ECheckinMedicationsPage) mCurrentPage).hasSelectedPharmacyChanged()) {
            currentlySelectedPharmacy = ((ECheckinMedicationsPage) mCurrentPage).getSelectedPharmacy();
        }
        return currentlySelectedPharmacy;
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage fromPage, final WorkflowPage toPage)
    {
        setupPharmaciesPage(toPage, mContext);
    }

    private void setupPharmaciesPage(final WorkflowPage toPage, final Context context)
    {
        // Get user's pickup pharmacies
        final ECheckinMedicationsPage newMedsPageToShow = (ECheckinMedicationsPage) toPage;
        // A missing Session entry becomes an empty list, so the page is given an empty list rather
        // than null.
        ArrayList<OrionPharmacy> userPharmacies = (ArrayList<OrionPharmacy>) Session.get("CurrentPickupPharmacies");
        if (userPharmacies == null) {
            userPharmacies = new ArrayList<>();
        }
        newMedsPageToShow.setupLayoutForStandalonePharmaciesOnly(userPharmacies, owningPharmacies, originallySelectedPharmacy);
        // Recorded so that later refresh and selection calls act on this page; the context, which
        // has to be a WorkflowActivity for the casts, then shows it and is told the data is ready.
        mCurrentPage = newMedsPageToShow;
        ((WorkflowActivity)context).setPageView(newMedsPageToShow);
        ((WorkflowActivity)context).setDataIsReady(true);
    }

    /**
     * Called after a pharmacy is added: the zipcode and added id go onto the page before the
     * refresh so it can use them. Nothing happens until the page has been set.
     */
    public void refreshPharmacies(String userPreferredZipcode, String addedPharmacyId) {
        if (mCurrentPage instanceof ECheckinMedicationsPage) {
            ((ECheckinMedicationsPage) mCurrentPage).setUserPreferredZipcode(userPreferredZipcode);
            ((ECheckinMedicationsPage) mCurrentPage).setAddedPharmacyIdForStandalone(addedPharmacyId);
            ((ECheckinMedicationsPage) mCurrentPage).refreshMedicationsAndPharmaciesOnPage(false);
        }
    }

}
