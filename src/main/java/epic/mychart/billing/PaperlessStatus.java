/*
 * Maps each paperless billing status to the string ID that the server uses; getEnum looks an ID
 * back up.
 */
package epic.mychart.billing;

/**
 * Statuses for paperless billing
 *
 */
public enum PaperlessStatus {
	NotEligible("-1"),
	SignedUp("1"),
	Declined("2"),
	NoResponse("3");
	
	private String id;
	
	PaperlessStatus(String id)
	{
		this.id = id;
	}
	
	/**
	 * Compares against each ID in turn. For example, "2" gives Declined, while an unmatched string
	 * gives null.
	 */
	public static PaperlessStatus getEnum(String status) {
		if (status.equals(NotEligible.getID())) {
			return NotEligible;
		} else if (status.equals(SignedUp.getID())) {
			return SignedUp;
		} else if (status.equals(Declined.getID())) {
			return Declined;
		} else if (status.equals(NoResponse.getID())) {
			return NoResponse;
		}
		
		return null;
	}
	
	public String getID()
	{
		return id;
	}
	
}
