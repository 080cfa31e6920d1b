package epic.mychart.trackmyhealth;

/**
 * Helper interface to verify whether the user is allowing any new Google Fit rows to sync during the entry process.
 */
public interface IOnHasNewGoogleFitRows
{
    /**
     * Allow syncing of new Google fit rows if user touches positive.
     */
    void onAllowSyncing();

    /**
     * Do not allow syncing of new Google fit rows if user touches negative.
     */
    void onNotAllowSyncing();
}
