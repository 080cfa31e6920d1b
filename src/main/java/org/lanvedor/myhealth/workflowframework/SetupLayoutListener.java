package org.lanvedor.myhealth.workflowframework;

/**
 * Interface for classes that need to be notified when a specific pages layout
 * should be set up.
 *
 */
public interface SetupLayoutListener
{

    /**
     * Signals that layout setup is complete.
     *
     * @param validationResult result for whether or not layout is valid and if
     *                         not what error message should be displayed.
     */
    void onLayoutComplete(ValidationResult validationResult);
}
