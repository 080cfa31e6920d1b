package epic.mychart.open;

/**
 * Codes for the possible results of the login process.
 */
public enum WPLoginResultType {
	
	/**
	 * The authentication failed.
	 */
	Failure,
	
	/**
	 * The authentication succeeded.
	 */
	Success,
	
	/**
	 * New terms must be accepted.
	 */
	NewTerms,
	
	/**
	 * Updated terms must be shown.
	 */
	ShowUpdatedTerms,
	
	/**
	 * The proxy disclaimer must be shown.
	 */
	ShowProxyDisclaimer;
	    
	/**
	 * Detailed failure code for the result.
	 */
	String failureCode = "";

}
