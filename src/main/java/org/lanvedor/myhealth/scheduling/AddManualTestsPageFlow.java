/*
 * Builds a workflow with exactly one page, keyed by a random UUID in the inherited page map and id
 * list. The hosting context must implement FlowEventsListener, and it is called back when the flow
 * completes. Text stored through setManualLabsUserInput is pushed into the page when the flow
 * advances to it. getManualLabsUserInput reads the live text back from the current page.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;

import java.util.UUID;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;

public class AddManualTestsPageFlow extends WorkflowPagesFlow {

    FlowEventsListener mListener;
    String mManualLabsUserInput = "";

    public AddManualTestsPageFlow(Context context) {
        super(context, "Add Manual Tests");
        String currentPageId = UUID.randomUUID().toString();
        mWorkflowPages.put(currentPageId, new AddManualTestsWorkflowPage(context, currentPageId));
        mPageIds.add(currentPageId);
        // This check runs after the page is registered, so a context without the listener fails
        // construction with a RuntimeException.
        if (!(context instanceof FlowEventsListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement AddTestsManuallyFlowResultListener"); }
        mListener = (FlowEventsListener)context;
    }

    @Override
    protected void completeFlow(){
        mListener.workflowIsCompleted();
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage nextPage) {
        ((AddManualTestsWorkflowPage)nextPage).setupLayout(mManualLabsUserInput);
        setNextPage(nextPage);
    }

    private void setNextPage(WorkflowPage nextPage){
        mCurrentPage = nextPage;
        ((WorkflowActivity) mContext).setPageView(mCurrentPage);
    }

    /**
     * Reads the text from whichever page setNextPage last made current, rather than from the
     * stored prefill.
     */
    public String getManualLabsUserInput(){
        return ((AddManualTestsWorkflowPage)mCurrentPage).getUserInput();
    }

    public void setManualLabsUserInput(String userInput){
        mManualLabsUserInput = userInput;
    }
}
