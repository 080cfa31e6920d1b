package org.lanvedor.myhealth.model;

import java.io.Serializable;

/**
 * Model class for given step in a step workflow.
 */
public class SHCWorkflowStepDescriptor implements Serializable {

    /**
     * Values for stepStatus; every new step starts as NOT_STARTED.
     */
    public static final int NOT_STARTED = 0;
    public static final int IN_PROGRESS = 1;
    public static final int COMPLETED = 2;
    /**
     * The class is Serializable, so renaming or retyping these public fields changes its
     * serialized form.
     */
    public int stepIndex; // step index
    public int stepStatus;
    public int iconId;
    public String title;
    public String message;

    /**
     * Optional status icon
     */
    public int stepStatusIconId;
    /**
     * Optional action button
     */
    public boolean showActionButton = false;
    /**
     * Empty rather than null when no button title is set.
     */
    public String actionButtonTitle = "";


    /**
     * SHCWorkflowStepDescriptor instantiation
     *
     * @param stepIndex the step index
     */
    public SHCWorkflowStepDescriptor(int stepIndex) {
        this.stepIndex = stepIndex;
        this.stepStatus = NOT_STARTED;
    }
}
