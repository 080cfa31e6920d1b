package epic.mychart.open;

/**
 * Because this extends IWPOnAuthorized, implementers must also handle didGetNewTicket.
 */
public interface IWPTimeOutListener extends IWPOnAuthorized
{
	// Called when the session times out
	void didTimeOut();
}
