/*
 * Removes one medication through a single comment page. tryToAdvancePage fills that page with the
 * medication name and shows it, and completeFlow sends the name, id and typed comment to
 * deleteRestorePatientMedication with request type 3. The callback hides the spinner and sets
 * removeMedicationSuccess only when there is no connection error. It then always tells the
 * listener that the workflow is completed, and the listener reads the outcome through
 * isRemoveMedicationSuccess.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Context;

import java.util.UUID;

import org.lanvedor.myhealth.echeckin.pages.RemoveMedicationCommentPage;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

public class RemoveMedicationPagesFlow extends WorkflowPagesFlow {
    boolean removeMedicationSuccess = false;
    /**
     * Request type passed to deleteRestorePatientMedication for this removal.
     */
    final int DeleteActiveMedRequestType = 3;

    FlowEventsListener mListener;
    String mMedicationName;
    String mMedicationId;

    public RemoveMedicationPagesFlow(Context context, String medicationName, String medicationId) {
        super(context, "RemoveMedicationFlow");

        mMedicationName = medicationName;
        mMedicationId = medicationId;

        //Create the Remove Medication Comment Page
        String addAllergyPageID = UUID.randomUUID().toString();
        // Only one page is registered, under a random UUID that goes into both the page map and
        // the ordered id list.
        RemoveMedicationCommentPage aRemoveMedicationPage = new RemoveMedicationCommentPage(context, addAllergyPageID);
        mWorkflowPages.put(addAllergyPageID, aRemoveMedicationPage);
        mPageIds.add(addAllergyPageID);

        // Construction throws a RuntimeException unless the context implements FlowEventsListener.
        if (context instanceof FlowEventsListener)
            this.mListener = (FlowEventsListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement FlowEventsListener");
    }

    @Override
    protected void completeFlow() {
        removeMedication();
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage fromPage, final WorkflowPage destinationPage) {
        ((RemoveMedicationCommentPage) destinationPage).setupLayout(mMedicationName);
        // Setting mCurrentPage here is what lets removeMedication read the comment later; mContext
        // must be a WorkflowActivity.
        this.mCurrentPage = destinationPage;
        WorkflowActivity activity = (WorkflowActivity) mContext;
        activity.setPageView(destinationPage);
    }

    private void removeMedication() {
        mListener.showSpinner();

        String comment = ((RemoveMedicationCommentPage) mCurrentPage).getComment();
        OrionApi.deleteRestorePatientMedication(SHCMiscUtilities.getCurrentUserRelationshipId(), mMedicationName, mMedicationId, comment, DeleteActiveMedRequestType, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                mListener.hideSpinner();
                if (result.getConnectionError() == null) {
                    removeMedicationSuccess = true;
                }
                mListener.workflowIsCompleted();
            }
        });
    }

    public boolean isRemoveMedicationSuccess() {
        return removeMedicationSuccess;
    }
}
