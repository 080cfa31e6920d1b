/*
 * Builds a workflow with one NewCardPage, keyed by a random UUID, and keeps the allowed card
 * brands to set up that page when it is shown. Completion is reported to the hosting context
 * through FlowEventsListener, but only after the current page validates.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Context;

import epic.mychart.customobjects.WPCategory;

import java.util.ArrayList;
import java.util.UUID;

import org.lanvedor.myhealth.echeckin.pages.NewCardPage;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;

/**
 * 
 * Workflow Pages Flow class that manages the flow of a NewCardPage
 *
 */
public class NewCardPagesFlow extends WorkflowPagesFlow {

	ArrayList<WPCategory> mAllowedCardBrands;
	FlowEventsListener mListener;
	
	public NewCardPagesFlow(Context context, ArrayList<WPCategory> allowedCardBrands) {
		super(context, "NewCreditCardFlow");
		
		// The same random id is stored both as the page map key and in the ordered id list, so the
		// two stay in step.
		String PAGE_ID = UUID.randomUUID().toString();
		
		mWorkflowPages.put(PAGE_ID, new NewCardPage(context, PAGE_ID));
		mPageIds.add(PAGE_ID);
		
		mAllowedCardBrands = allowedCardBrands;
		
		if (!(context instanceof FlowEventsListener)) {
            throw new RuntimeException(context.toString()+ " must implement FlowEventsListener");
        }
		mListener = (FlowEventsListener) context;
	}
	
	@Override
	protected void completeFlow() {
		
		// A failed validation leaves the flow on the page without notifying the listener.
		if(((NewCardPage)mCurrentPage).validatePage().mPassed){
			mListener.workflowIsCompleted();
		}
	}
	
	/**
	 * The casts assume the next page is a NewCardPage, which holds for the one page the
	 * constructor registers. The brand list is applied before the page becomes current and is
	 * shown.
	 */
	@Override
	protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage nextPage) {
		
		((NewCardPage) nextPage).setupLayout(mAllowedCardBrands);
		mCurrentPage = nextPage;
		((WorkflowActivity)mContext).setPageView(nextPage);
		
	}

}
