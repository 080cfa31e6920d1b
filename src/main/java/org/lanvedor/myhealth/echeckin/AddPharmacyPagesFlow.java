/*
 * Drives a two-page add-pharmacy flow: a search setup page prefilled with a ZIP code, and a
 * results page. Entering the setup page uses the preferred ZIP if one is known; otherwise it
 * fetches the patient's demographics to get one and caches it for later entries and for the host's
 * result. Leaving setup runs a pharmacy search by keyword and ZIP. completeFlow sends the pharmacy
 * selected on the results page to the server, then flags the outcome and that the host should
 * finish.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Context;
import android.text.TextUtils;

import epic.mychart.android.library.R;

import java.util.UUID;

import org.lanvedor.myhealth.echeckin.pages.NewPharmacySearchResultsPage;
import org.lanvedor.myhealth.echeckin.pages.NewPharmacySearchSetupPage;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinDemographicsResponseWrapper;
import org.taltara.myhealth.orionapi.model.echeckin.OrionPatientDemographics;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionSearchPharmacyResultsWrapper;

public class AddPharmacyPagesFlow extends WorkflowPagesFlow
{
    /**
     * Step strings are matched case-insensitively against getPageType() to tell which pages a
     * transition is between.
     */
    public enum AddPharmacyStep
    {
        KeywordSetup("KeywordSetup"),
        SearchResults("SearchResults");
        
        private String mStep;
        private AddPharmacyStep(String step) {mStep = step;}
        
        public String getStep()
        {
            return mStep;
        }
    }
    
    FlowEventsListener mListener;
    /**
     * Empty means unknown, which makes setupSearchSetupPage fetch demographics; non-null
     * demographics overwrite it with the patient's ZIP.
     */
    private String preferredZipCode = "";
    private boolean addPharmacySuccess = false;
    /**
     * Read by the host when a dialog is dismissed; set after a failed search or any add attempt.
     */
    private boolean shouldFinishFlow = false;
    
    public AddPharmacyPagesFlow(Context context, String preferredZip)
    {
        super(context, "AddPharmacyPagesFlow");
        
        String id;
        
        id = UUID.randomUUID().toString();
        mWorkflowPages.put(id, new NewPharmacySearchSetupPage(context, id));
        mPageIds.add(id);
        
        id = UUID.randomUUID().toString();
        mWorkflowPages.put(id, new NewPharmacySearchResultsPage(context, id));
        mPageIds.add(id);
        
        preferredZipCode = preferredZip;
        
        if (!(context instanceof FlowEventsListener))
        {
            throw new RuntimeException(context.toString() + " must implement FlowEventsListener");
        }
        mListener = (FlowEventsListener) context;
    }
    
    @Override
    protected void completeFlow()
    {
        // Submits every time; the pharmacy comes from the results page, which must be mCurrentPage
        // at this point.
        addPharmacy();
    }
    
    @Override
    protected void tryToAdvancePage(WorkflowPage destinationPage, WorkflowPage currentPage)
    {
        // The page passed first supplies data and the page passed second is the one shown: a null
        // first page, or results followed by setup, shows the setup page.
        if(destinationPage == null ||
                (destinationPage.getPageType().equalsIgnoreCase(AddPharmacyStep.SearchResults.getStep()) &&
                currentPage.getPageType().equalsIgnoreCase(AddPharmacyStep.KeywordSetup.getStep())) )
        {
            setupSearchSetupPage(currentPage);
        }

        else if(destinationPage.getPageType().equalsIgnoreCase(AddPharmacyStep.KeywordSetup.getStep()) &&
                currentPage.getPageType().equalsIgnoreCase(AddPharmacyStep.SearchResults.getStep()))
        {
            // Moving from setup to results: the keyword and ZIP both come from the setup page, and
            // the results page appears only after the search returns.
            NewPharmacySearchSetupPage newPharmacySearchSetupPage = (NewPharmacySearchSetupPage) destinationPage;
            String pharmacyKeyword = newPharmacySearchSetupPage.getSearchPharmacyKeyword();
            String zipcode = newPharmacySearchSetupPage.getSearchZipcode();
            setupSearchResultsPage(pharmacyKeyword, zipcode, currentPage);
        }
    }

    private void setupSearchSetupPage(final WorkflowPage currentPage) 
    {
        // Once a ZIP is known, whether passed in or cached by an earlier lookup, entering the
        // setup page needs no server call.
        if(!TextUtils.isEmpty(preferredZipCode))
        {
            ((NewPharmacySearchSetupPage) currentPage).setupLayout(preferredZipCode);

            mCurrentPage = currentPage;
            WorkflowActivity activity = (WorkflowActivity) mContext;
            activity.setPageView(currentPage);
            activity.updateNavigationAndBottomButtonTitles();
        }
        else
        {
            mListener.showSpinner();

            OrionApi.getPatientDemographics(SHCMiscUtilities.getCurrentUserRelationshipId(),
                    new OrionCompletionHandler() {
                        @Override
                        public void onOrionCallCompleted(OrionAPIResult result) {
                            mListener.hideSpinner();

                            if (result.getConnectionError() == null) {
                                OrionPatientDemographics userDemographics;
                                userDemographics = result.getResponseObject()
                                        .getResponse(new OrionECheckinDemographicsResponseWrapper())
                                        .getOrionPatientDemographics();

                                // Null demographics or a connection error give an empty ZIP field
                                // and leave preferredZipCode empty, so the next entry tries the
                                // lookup again.
                                if (userDemographics != null) {
                                    String zipCode = userDemographics.getOrionAddress().getZip();
                                    preferredZipCode = zipCode;
                                    ((NewPharmacySearchSetupPage) currentPage).setupLayout(zipCode);
                                } else {
                                    ((NewPharmacySearchSetupPage) currentPage).setupLayout("");
                                }

                            } else {
                                ((NewPharmacySearchSetupPage) currentPage).setupLayout("");
                            }

                            // The setup page is shown after the callback whatever the lookup's
                            // outcome.
                            mCurrentPage = currentPage;
                            WorkflowActivity activity = (WorkflowActivity) mContext;
                            activity.setPageView(currentPage);
                            activity.updateNavigationAndBottomButtonTitles();
                        }
                    });
        }

    }

    private void setupSearchResultsPage(String pharmacyKeyword,
                                        String zipcode,
                                        WorkflowPage currentPage)
    {
        final NewPharmacySearchResultsPage resultsPage =
                (NewPharmacySearchResultsPage) currentPage;

        mListener.showSpinner();

        OrionApi.searchPharmacy(pharmacyKeyword, zipcode, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {

                mListener.hideSpinner();

                if(apiResult.getConnectionError() == null)
                {
                    OrionSearchPharmacyResultsWrapper searchPharmacyResultsWrapper;
                    searchPharmacyResultsWrapper = apiResult.getResponseObject()
                            .getResponse(new OrionSearchPharmacyResultsWrapper());

                    resultsPage.setupLayout(searchPharmacyResultsWrapper.getSearchResults());

                    mCurrentPage = resultsPage;

                    WorkflowActivity activity = (WorkflowActivity) mContext;

                    activity.setPageView(resultsPage);
                    activity.updateNavigationAndBottomButtonTitles();
                }
                else
                {
                    String errorMessage = mContext.getResources().getString(
                            R.string.shc_echeckin_search_pharmacy_server_error_message);
                    // A failed search marks the flow to finish, so dismissing this error dialog
                    // closes the host screen with ActionSuccess false.
                    shouldFinishFlow = true;

                    mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                            errorMessage, false, SHCMessageDialog.DialogType.ErrorDialog);
                }

            }
        });
    }
    
    private void addPharmacy()
    {
        // Read before the call, while mCurrentPage is the results page; otherwise
        // getSelectedPharmacy throws ClassCastException.
        OrionPharmacy selectedPharmacy = getSelectedPharmacy();

        mListener.showSpinner();
        String accountId = SHCMiscUtilities.getCurrentUserRelationshipId();
        // Empty unless the host is in eCheckin mode, where the CSN of the current eCheckin
        // appointment is sent; the cast requires an AddPharmacyActivity host.
        String currentCsn = "";
        if(((AddPharmacyActivity) mContext).isECheckinMode())
        {
            currentCsn = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN();
        }

        OrionApi.updatePharmacy(accountId, selectedPharmacy.getId(), 
                false, currentCsn, 1, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {

                mListener.hideSpinner();

                if(apiResult.getConnectionError() == null)
                {
                    addPharmacySuccess = true;
                }

                // Set before notifying the listener, so dismissing the dialog shown by
                // workflowIsCompleted finishes the screen.
                shouldFinishFlow = true;

                mListener.workflowIsCompleted();
            }
        });
    }

    public OrionPharmacy getSelectedPharmacy()
    {
        NewPharmacySearchResultsPage page = (NewPharmacySearchResultsPage) mCurrentPage;
        
        return page.getSelectedPharmacy();
    }

    public String getPreferredZipCode()
    {
        return preferredZipCode;
    }

    public boolean getShouldFinishFlow()
    {
        return shouldFinishFlow;
    }

    public boolean isAddPharmacySuccess()
    {
        return addPharmacySuccess;
    }
}
