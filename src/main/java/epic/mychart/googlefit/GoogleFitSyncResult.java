/*
 * The single outcome an upload of Google Fit readings ends with, handed to its finish listener.
 */
package epic.mychart.googlefit;

/**
 * Outcome of posting Google Fit readings to the server.
 */
public enum GoogleFitSyncResult
{
    SUCCESS,
    /**
     * The link is gone on the server: another device or patient took it over, or it was unlinked.
     */
    DISCONNECTED,
    TIMEOUT,
    FAILED
}
