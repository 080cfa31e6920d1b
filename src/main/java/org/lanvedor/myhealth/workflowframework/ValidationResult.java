package org.lanvedor.myhealth.workflowframework;

/**
 * Holds the results for any validation work being done on a page.
 *
 */
public class ValidationResult
{
    /**
     * Defaults to passing with an empty message until a validator sets otherwise.
     */
    public boolean mPassed = true;
    public String mErrorMessage = "";
}
