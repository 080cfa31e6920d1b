/*
 * Holds one WorkflowPagesFlow in an AndroidX ViewModel so it outlives configuration changes, and
 * calls its onDestroy when the ViewModel is cleared.
 */
package org.lanvedor.myhealth.workflowframework;

import androidx.lifecycle.ViewModel;

public class WorkflowPagesFlowViewModel extends ViewModel {

    private WorkflowPagesFlow mPagesFlow;

    @Override
    protected void onCleared() {
        super.onCleared();
        // The flow stays null until set, so clearing before then does nothing.
        if (mPagesFlow != null) {
            mPagesFlow.onDestroy();
        }
    }

    public WorkflowPagesFlow getWorkflowPagesFlow() {
        return mPagesFlow;
    }

    public void setWorkflowPagesFlow(WorkflowPagesFlow flow) {
        mPagesFlow = flow;
    }
}
