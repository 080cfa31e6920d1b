package epic.mychart.open;

/**
 * Callers receive a single boolean, with no detail about why an update failed.
 */
public interface IWPOnAuthorized {

    //This method is called when the Session's authorization status can be provided. Will be true if
    // the update process completed successfully, false otherwise.
    void didGetNewTicket(boolean success);
}
