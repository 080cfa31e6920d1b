/*
 * Drives the four-step add-allergy workflow: search by name, pick a result or type a custom
 * allergen, pick reactions, then enter a start date and comments and submit. Forward moves that
 * need server data call OrionApi asynchronously with the spinner shown. They switch pages only in
 * the completion handler when the response is usable; otherwise an error dialog appears and the
 * current page stays. Back moves just redisplay the earlier page and refresh its button state.
 * completeFlow reads the page 3 and page 4 inputs, submits them, records success and notifies the
 * hosting activity.
 */
package org.lanvedor.myhealth.echeckin.allergy;

import android.content.Context;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.allergy.OrionAllergySearchResult;
import org.taltara.myhealth.orionapi.model.allergy.OrionAllergySearchResults;
import org.taltara.myhealth.orionapi.model.categories.OrionCategory;
import org.taltara.myhealth.orionapi.model.categories.OrionIniIdentifier;
import org.taltara.myhealth.orionapi.model.categories.OrionItemLookup;

public class AddAllergyFlow extends WorkflowPagesFlow {

	/**
	 * The hosting activity, used for the spinner, error dialogs and the completion callback.
	 */
	private WorkflowPagesFlow.FlowEventsListener mListener;

	private boolean mIsStandAloneMode;
	/**
	 * Kept so completeFlow can reach page 3's allergen and reactions while the current page is
	 * page 4.
	 */
	private String mPage3PageId;
	/**
	 * Set only in the submit callback, before workflowIsCompleted. The activity reads it back
	 * through isAddSuccessful.
	 */
	private boolean mAddSuccessful;

	/**
	 * Each constant's name() is the page type string set by the matching page and compared in
	 * tryToAdvancePage.
	 */
	public enum AddAllergyStep{
		SearchAllergen, // Page1
		AllergenSearchResults, // Page2
		SelectReactions, // Page3
		Submit, // Page4
	}

	public AddAllergyFlow(Context context, boolean isStandAloneMode){
		super(context, "AddAllergyFlow");
		mIsStandAloneMode = isStandAloneMode;

		// Creating Page 1
		String pageId = UUID.randomUUID().toString();
		AddAllergyPage1 page1 = new AddAllergyPage1(context, pageId);
		mWorkflowPages.put(pageId, page1);
		mPageIds.add(pageId);

		// Creating Page 2
		pageId = UUID.randomUUID().toString();
		AddAllergyPage2 page2 = new AddAllergyPage2(context, pageId);
		mWorkflowPages.put(pageId, page2);
		mPageIds.add(pageId);

		// Creating Page 3
		mPage3PageId =UUID.randomUUID().toString();
		AddAllergyPage3 page3 = new AddAllergyPage3(context, mPage3PageId);
		mWorkflowPages.put(mPage3PageId, page3);
		mPageIds.add(mPage3PageId);

		// Creating Page 4
		pageId = UUID.randomUUID().toString();
		AddAllergyPage4 page4 = new AddAllergyPage4(context, pageId);
		mWorkflowPages.put(pageId, page4);
		mPageIds.add(pageId);

		// The context is cast to the listener for spinner, error and completion calls. A context
		// that does not implement it fails construction here, after the pages have already been
		// inflated.
		if (!(context instanceof WorkflowPagesFlow.FlowEventsListener)) {
			throw new RuntimeException(context.toString() + " must implement SchedulingFlowResultListener");
		}
		mListener = (WorkflowPagesFlow.FlowEventsListener) context;	}

	/**
	 * Chooses the transition from the pair of current and next page types. Any move from the
	 * search page runs the search, page 2 to page 3 loads reactions, and page 3 to page 4 is
	 * local. Back moves only redisplay the target page and recompute its button state. A pair that
	 * matches no branch leaves the current page unchanged.
	 */
	@Override
	protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage nextPage) {
		// move to next page
		if (currentPage == null){
			// first page
			setupFirstPage(nextPage);
		} else if (currentPage.getPageType().equals(AddAllergyStep.SearchAllergen.name())){
			// going to second page from AddAllergyPage1
			setupSecondPage(currentPage, nextPage);
		} else if (currentPage.getPageType().equals(AddAllergyStep.AllergenSearchResults.name()) &&
				nextPage.getPageType().equals(AddAllergyStep.SelectReactions.name())){
			// going to third page from AddAllergyPage2
			setupThirdPage(currentPage, nextPage);
		} else if (currentPage.getPageType().equals(AddAllergyStep.AllergenSearchResults.name()) &&
				nextPage.getPageType().equals(AddAllergyStep.SearchAllergen.name())){
			// going back to first page from AddAllergyPage2
			setNextPage(nextPage);
			((AddAllergyPage1) nextPage).updateNavigationButtonState();
		} else if (currentPage.getPageType().equals(AddAllergyStep.SelectReactions.name()) &&
				nextPage.getPageType().equals(AddAllergyStep.Submit.name())){
			// going to fourth page
			setupForthPage(currentPage, nextPage);
		} else if (currentPage.getPageType().equals(AddAllergyStep.SelectReactions.name()) &&
				nextPage.getPageType().equals(AddAllergyStep.AllergenSearchResults.name())){
			// going back to second page from AddAllergyPage3
			setNextPage(nextPage);
			((AddAllergyPage2) nextPage).updateNavigationButtonState();
		} else if (currentPage.getPageType().equals(AddAllergyStep.Submit.name()) &&
				nextPage.getPageType().equals(AddAllergyStep.SelectReactions.name())){
			// going back to third page from AddAllergyPage4
			setNextPage(nextPage);
			((AddAllergyPage3) nextPage).updateNavigationButtonState();
		}

	}

	private void setupFirstPage(WorkflowPage firstPage){
		((AddAllergyPage1) firstPage).setupLayout();
		setNextPage(firstPage);
	}

	/**
	 * Runs the allergen search with page 1's text for the current user's relationship id. The
	 * switch to page 2 happens later in the callback, so page 1 stays current while the request is
	 * in flight.
	 */
	private void setupSecondPage(WorkflowPage firstPage, final WorkflowPage secondPage){
		String allergenName = ((AddAllergyPage1) firstPage).getAllergenName();

		mListener.showSpinner();
		OrionCompletionHandler onCompletion = new OrionCompletionHandler() {
			@Override
			public void onOrionCallCompleted(OrionAPIResult result) {

				// The spinner is hidden on every response, before the result is checked.
				mListener.hideSpinner();

				OrionAllergySearchResult allergySearchResult = null;
				// Results are used only when there is no connection error and the parsed response
				// has a non-null results object. Any other case leaves allergySearchResult null
				// and shows the search error without leaving page 1.
				if (result.getConnectionError() == null){

					OrionAllergySearchResults searchResultObj = result.getResponseObject().getResponse(new OrionAllergySearchResults());
					if (searchResultObj != null && searchResultObj.getResults() != null){
						 allergySearchResult = searchResultObj.getResults();
					}
				}
				if (allergySearchResult != null)
				{
					((AddAllergyPage2) secondPage).setupLayout(allergySearchResult);

					// move to next page
					setNextPage(secondPage);
				}
				else
				{
					mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_echeckin_allergies_search_error), false, SHCMessageDialog.DialogType.ErrorDialog);
				}

			}
		};

		OrionApi.searchAllergies(SHCMiscUtilities.getCurrentUserRelationshipId(), allergenName, onCompletion);
	}

	/**
	 * Copies the chosen allergen name and id from page 2; the id is empty for a typed custom
	 * allergen. It then fetches the reaction list, and page 3 is set up with these values only
	 * when the list arrives.
	 */
	private void setupThirdPage(WorkflowPage secondPage, final WorkflowPage thirdPage){
		final String allergenName = ((AddAllergyPage2) secondPage).getAllergenName();
		final String allergenId = ((AddAllergyPage2) secondPage).getAllergenId();

		mListener.showSpinner();
		OrionCompletionHandler onCompletion = new OrionCompletionHandler() {
			@Override
			public void onOrionCallCompleted(OrionAPIResult result) {
				mListener.hideSpinner();

				List<OrionCategory> reactionsList = null;
				if (result.getConnectionError() == null){
					OrionItemLookup reactionsListObj = result.getResponseObject().getResponse(new OrionItemLookup());
					if (reactionsListObj != null){
						// The display order comes from sortedValues, which is given these three
						// names and false.
						reactionsList = reactionsListObj.sortedValues(new ArrayList<>(Arrays.asList("Other", "Other mild", "Unknown")), false);
					}
				}
				// A null or empty reaction list counts as a failure, as does a connection error,
				// so page 3 is never shown without reactions.
				if (reactionsList != null && !reactionsList.isEmpty()){
					((AddAllergyPage3) thirdPage).setupLayout(allergenName, allergenId, reactionsList.toArray(new OrionCategory[0]));

					// move to next page
					setNextPage(thirdPage);
				}
				else
				{
					mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_echeckin_allergies_reactions_search_error), false, SHCMessageDialog.DialogType.ErrorDialog);
				}

			}
		};
		OrionApi.getAllergyReactionsList(SHCMiscUtilities.getCurrentUserRelationshipId(), OrionIniIdentifier.ALLERGY_REACTIONS, onCompletion);
	}

	/**
	 * Page 4 needs only the allergen name from page 3 and no server call, so it is shown at once.
	 */
	private void setupForthPage(WorkflowPage thirdPage, WorkflowPage forthPage){
		String allergyName = ((AddAllergyPage3) thirdPage).getAllergenName();
		((AddAllergyPage4) forthPage).setupLayout(allergyName);
		setNextPage(forthPage);
	}

	/**
	 * mCurrentPage is assigned before the activity calls, so the titles and page view are updated
	 * for the new page.
	 */
	private void setNextPage(WorkflowPage nextPage){
		mCurrentPage = nextPage;
		((WorkflowActivity) mContext).updateNavigationAndBottomButtonTitles();
		((WorkflowActivity) mContext).setPageView(nextPage);
	}


	/**
	 * Starts the final call that ends the workflow by submitting the new allergy.
	 */
	@Override
	protected void completeFlow() {

		// Page 3 is fetched by its stored id because mCurrentPage is page 4 when the flow
		// completes.
		AddAllergyPage3 page3 = (AddAllergyPage3) mWorkflowPages.get(mPage3PageId);
		AddAllergyPage4 page4 = (AddAllergyPage4) mCurrentPage;

		String allergenName = page3.getAllergenName();
		String startDate = page4.getStartDate();
		String allergenId = page3.getAllergenId();
		String comments = page4.getComments();
		// In standalone mode the CSN is sent as null. Otherwise it comes from the check-in
		// engine's current appointment.
		String csn = mIsStandAloneMode ? null : ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN();
		List<Integer> selectedReactionsId = page3.getSelectedReactionsId();

		mListener.showSpinner();
		OrionCompletionHandler onCompletion = new OrionCompletionHandler() {
			@Override
			public void onOrionCallCompleted(OrionAPIResult result) {

				mListener.hideSpinner();
				// Success means only that no connection error was reported; the response body is
				// not inspected. The flag must be set before workflowIsCompleted because the
				// activity reads it there.
				mAddSuccessful = result.getConnectionError() == null;
				mListener.workflowIsCompleted();

			}
		};
		OrionApi.addAllergy(SHCMiscUtilities.getCurrentUserRelationshipId(), allergenName, startDate, allergenId, comments, csn, selectedReactionsId, onCompletion);
	}

    public boolean isAddSuccessful() {
        return mAddSuccessful;
    }
}
