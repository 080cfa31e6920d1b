package org.lanvedor.myhealth.workflowframework;

import epic.mychart.customactivities.MyChartActivity;

/**
 * Interface for Workflow host activities/fragments.
 *
 */
public interface WorkflowHost
        extends
            WorkflowPagesFlow.FlowEventsListener,
            WorkflowPage.PageStateChangeListener
{

    /**
     * Gets the host activity.
     * @return the activity that is hosting the workflow.
     */
    MyChartActivity getHostActivity();

}
