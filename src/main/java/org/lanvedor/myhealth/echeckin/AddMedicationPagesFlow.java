/*
 * Drives a three-page add-medication flow of keyword, search results and details pages, registered
 * in that order under random UUID ids. tryToAdvancePage matches the pair of page types it is given
 * to decide which page to lay out and show. The move from keyword to results runs a medication
 * search, and the move from results to details stores the chosen medication. completeFlow submits
 * that medication with the details page's start date and comment, records whether the call
 * connected, then tells the host the workflow is completed.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Context;

import epic.mychart.android.library.R;

import java.util.UUID;

import org.lanvedor.myhealth.echeckin.pages.NewMedicationDetailsPage;
import org.lanvedor.myhealth.echeckin.pages.NewMedicationSearchResultsPage;
import org.lanvedor.myhealth.echeckin.pages.NewMedicationSearchSetupPage;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionSearchMedicationRecord;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionSearchMedicationsResultsWrapper;

public class AddMedicationPagesFlow extends WorkflowPagesFlow
{
    /**
     * Each step's string is compared case-insensitively with a page's getPageType() to tell which
     * pages a transition is between.
     */
    public enum AddMedicationStep
    {
        KeywordSetup("KeywordSetup"),
        SearchResults("SearchResults"),
        NewMedDetails("NewMedDetails");
        
        private String mStep;
        private AddMedicationStep(String step) {mStep = step;}
        
        public String getStep()
        {
            return mStep;
        }
    }
    
    /**
     * Becomes true only when the add call returns without a connection error; it stays false when
     * completeFlow runs with no medication chosen.
     */
    boolean addMedicationSuccess = false;
    FlowEventsListener mListener;
    /**
     * Set when moving from the results page to the details page; completeFlow treats null here as
     * nothing to submit.
     */
    OrionSearchMedicationRecord medicationToAdd;
    
    public AddMedicationPagesFlow(Context context)
    {
        super(context, "AddMedicationPagesFlow");
        
        String id;
        
        id = UUID.randomUUID().toString();
        // Registration order fixes the page indexes, with the keyword page at index 0, which the
        // host's back key handling compares against.
        mWorkflowPages.put(id, new NewMedicationSearchSetupPage(context, id));
        mPageIds.add(id);
        
        id = UUID.randomUUID().toString();
        mWorkflowPages.put(id, new NewMedicationSearchResultsPage(context, id));
        mPageIds.add(id);
        
        id = UUID.randomUUID().toString();
        mWorkflowPages.put(id, new NewMedicationDetailsPage(context, id));
        mPageIds.add(id);
        
        // The check runs after the pages are built, so a host that is not a FlowEventsListener
        // fails here rather than on the first spinner or completion call.
        if (!(context instanceof FlowEventsListener))
        {
            throw new RuntimeException(context.toString() + " must implement FlowEventsListener");
        }
        mListener = (FlowEventsListener) context;
    }
    
    @Override
    protected void completeFlow()
    {
        // With no medication selected the listener is told at once, and because
        // addMedicationSuccess is still false the host shows the error dialog.
        if(medicationToAdd != null)
        {
            addNewMedication();            
        }
        else
        {
            mListener.workflowIsCompleted();
        }       
    }
    
    @Override
    protected void tryToAdvancePage(WorkflowPage destinationPage, WorkflowPage currentPage)
    {
        // The page passed first supplies data and the page passed second is the one shown: a null
        // first page, or results followed by keyword, just lays the keyword page out again.
        if (destinationPage == null ||
                ( destinationPage.getPageType().equalsIgnoreCase(AddMedicationPagesFlow.AddMedicationStep.SearchResults.getStep()) &&
                    currentPage.getPageType().equalsIgnoreCase(AddMedicationPagesFlow.AddMedicationStep.KeywordSetup.getStep()) ))
        {
            ((NewMedicationSearchSetupPage) currentPage).setupLayout();
            mCurrentPage = currentPage;
            WorkflowActivity activity = (WorkflowActivity) mContext;
            activity.setPageView(currentPage);
            activity.updateNavigationAndBottomButtonTitles();
        }
        
        else if(destinationPage.getPageType().equalsIgnoreCase(AddMedicationPagesFlow.AddMedicationStep.KeywordSetup.getStep()) &&
                currentPage.getPageType().equalsIgnoreCase(AddMedicationPagesFlow.AddMedicationStep.SearchResults.getStep()))
        {
            // Moving from keyword to results: the keyword drives a search, and the results page
            // appears only when that search returns.
            String medicationKeyword = ((NewMedicationSearchSetupPage) destinationPage).getMedicationKeyword();
            setupSearchResultsPage(medicationKeyword, currentPage);
        }
        else if(destinationPage.getPageType().equalsIgnoreCase(AddMedicationPagesFlow.AddMedicationStep.SearchResults.getStep()) &&
                currentPage.getPageType().equalsIgnoreCase(AddMedicationPagesFlow.AddMedicationStep.NewMedDetails.getStep()))
        {
            // The selection is kept for completeFlow, and its name is passed to the details page
            // layout.
            medicationToAdd = ((NewMedicationSearchResultsPage) destinationPage).getSelectedMedication();
            
            NewMedicationDetailsPage page = (NewMedicationDetailsPage) currentPage;
            page.setupLayout(medicationToAdd.getMedicationName());
            
            WorkflowActivity activity = (WorkflowActivity) mContext;
            activity.setPageView(currentPage);
            mCurrentPage = currentPage;
            activity.updateNavigationAndBottomButtonTitles();
            
        }
        
        else if(destinationPage.getPageType().equalsIgnoreCase(AddMedicationPagesFlow.AddMedicationStep.NewMedDetails.getStep()) &&
                currentPage.getPageType().equalsIgnoreCase(AddMedicationPagesFlow.AddMedicationStep.SearchResults.getStep()))
        {
            // Going from details back to results refreshes the existing results page without
            // searching again.
            NewMedicationSearchResultsPage page = (NewMedicationSearchResultsPage) currentPage;
            page.updatePageOnReEnter();
            
            WorkflowActivity activity = (WorkflowActivity) mContext;
            activity.setPageView(currentPage);
            mCurrentPage = currentPage;
            activity.updateNavigationAndBottomButtonTitles();
        }
    }

    private void setupSearchResultsPage(String keyword, WorkflowPage page)
    {
        final NewMedicationSearchResultsPage resultsPage = (NewMedicationSearchResultsPage) page;
        
        // The spinner is hidden first thing in the callback, on success and on failure alike.
        mListener.showSpinner();

        OrionApi.searchMedications(keyword, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {

                mListener.hideSpinner();

                // On a connection error mCurrentPage and the view stay on the keyword page and
                // only an error dialog appears; the host stays open because nothing was submitted.
                if (apiResult.getConnectionError() == null) {
                    OrionSearchMedicationsResultsWrapper searchMedicatonsResultsWrapper;
                    searchMedicatonsResultsWrapper = apiResult.getResponseObject().getResponse(new OrionSearchMedicationsResultsWrapper());

                    resultsPage.setupLayout(searchMedicatonsResultsWrapper.getSearchResults());

                    mCurrentPage = resultsPage;

                    WorkflowActivity activity = (WorkflowActivity) mContext;

                    activity.setPageView(resultsPage);
                    activity.updateNavigationAndBottomButtonTitles();
                }
                else
                {
                    String errorMessage = mContext.getResources().getString(
                            R.string.shc_echeckin_search_medication_server_error_message);

                    mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                            errorMessage,
                            false,
                            SHCMessageDialog.DialogType.ErrorDialog);
                }
            }
        });
    }
    
    public void addNewMedication()
    {
        mListener.showSpinner();

        // An empty CSN is sent outside eCheckin mode; in eCheckin mode it comes from the current
        // eCheckin appointment. The cast requires the flow to be hosted by AddMedicationActivity.
        String currentCsn = "";
        if(((AddMedicationActivity)mContext).isECheckinMode())
        {
            currentCsn = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN();
        }

        // The start date and comment are read here, before the call, while mCurrentPage is still
        // the details page.
        OrionApi.addPatientMedication(SHCMiscUtilities.getCurrentUserRelationshipId(),
                medicationToAdd.getMedicationName(), medicationToAdd.getId(),
                getStartDate(), getUserComment(), currentCsn, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                mListener.hideSpinner();

                if(apiResult.getConnectionError() == null)
                {
                    addMedicationSuccess = true;
                }

                // Completion is reported whatever the outcome; the host reads
                // isAddMedicationSuccess to choose between the success and error dialogs.
                mListener.workflowIsCompleted();
            }
        });
    }

    public String getUserComment()
    {
        // Because mCurrentPage is cast, this and getStartDate throw ClassCastException unless the
        // details page is current.
        NewMedicationDetailsPage page = (NewMedicationDetailsPage) mCurrentPage;
        
        return page.getComment();
    }
    
    public String getStartDate()
    {
        NewMedicationDetailsPage page = (NewMedicationDetailsPage) mCurrentPage;
        
        return page.getStartDate();
    }
    
    public OrionSearchMedicationRecord getMedicationToAdd() {
        return medicationToAdd;
    }

    public boolean isAddMedicationSuccess() {
        return addMedicationSuccess;
    }
}
