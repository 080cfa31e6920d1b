package org.lanvedor.myhealth.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class to hold the number reprsentation of the status of the step in the workflow as a static int value
 * The workflow steps status can be only one
 * 1. Not Started
 * 2. In Progress
 * 3. Completed
 */
public class SHCWorkflowStepStatus {

    /**
     * With SOURCE retention the annotation only documents intent. Any int is still accepted at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDef {}

    /**
     * These values are private, so callers outside this class pass 0, 1 or 2 directly.
     */
    private static final int STATUS_NOT_STARTED = 0;
    private static final int STATUS_IN_PROGRESS = 1;
    private static final int STATUS_COMPLETED = 2;

    int mStatus;

    public int  getStatus()
    {

        return mStatus;
    }

    /**
     * No range check is made. Whatever int is passed is stored.
     */
    public void  setStatus(@StatusDef int status)
    {
        mStatus = status;

    }

    public SHCWorkflowStepStatus(@StatusDef int status)
    {
        mStatus = status;

    }



}
