package epic.mychart.scheduling;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Collection of information related to the current user's permission to schedule appointments.
 */
public class SchedulingInformation implements WPObject
{
	/**
	 * Constructor.
	 */
	public SchedulingInformation()
	{
		//Initialize the elements that may not always have a value.
		reason = "";
	}

	@Override
	public void parse(XmlPullParser parser, String closingTag) throws XmlPullParserException, IOException
	{
		//Loop through the data, recursively parsing nested data.
		String tagName;
		int next;
		next = parser.next();
		// Only start tags are inspected. Text and end tags of unknown or nested elements are
		// stepped over until checkParseLoop ends the loop at closingTag.
		while(WPXML.checkParseLoop(parser, next, closingTag))
		{
			if(next == XmlPullParser.START_TAG)
			{
				tagName = WPXML.getElementNameWithoutNamespace(parser);

				if(tagName.equals("Allowed"))
				{
					//User can schedule appointments.
					setAllowed(parser.nextText());
				}
				else if(tagName.equals("Reason"))
				{
					//Reason the user is not allowed to schedule appointments if that is the case.
					setReason(parser.nextText());
				}
				else if(tagName.equals("ReasonsForVisit"))
				{
					//List of reasons the user may choose from.
					reasonsForVisit = WPXML.parseList(parser, "ReasonForVisit", "ReasonsForVisit", WPCategory.class);
				}
				else if(tagName.equals("ShowTeamOptionBeforeSearch"))
				{
					//Ability to pick from a list of teams.
					setShowTeamOptionBeforeSearch(parser.nextText());
				}
			}
			next = parser.next();
		}

		//If no values parsed for the reasons, default to empty list.
		if(reasonsForVisit == null)
		{
			// After parse, getReasonsForVisit never returns null. Before parse it is still null.
			reasonsForVisit = new WPList<>(0);
		}
	}

	/**
	 * Indicates whether or not the user can schedule appointments.
	 */
	private boolean allowed;

	/**
	 * Retrieve a boolean indicating whether or not the user can schedule appointments.
	 * @return true if the user can schedule appointments, false otherwise.
	 */
	public boolean isAllowed()
	{
		return allowed;
	}

	/**
	 * Set the allowed field
	 */
	public void setAllowed(String allowed)
	{
		// Boolean.parseBoolean gives true only for "true" in any letter case. Any other text, or
		// null, gives false.
		this.allowed = Boolean.parseBoolean(allowed);
	}

	/**
	 * Indicates whether comments are required.
	 */
	private boolean commentsRequired;
	
	/**
	 * Boolean indicating if comments are required on a particular appointment request.
	 * @return true if comments are required, false otherwise.
	 */
	public boolean isCommentsRequired() {
		return this.commentsRequired;
	}

	/**
	 * Setter for commentsRequired.
	 * @param commentsRequired
	 */
	public void setCommentsRequired(boolean commentsRequired)
	{
		// parse never sets this flag, so it stays false unless this setter is called.
		this.commentsRequired = commentsRequired;
	}
	
  /**
   * Reason the user cannot schedule appointments.
   */
  private String reason;
	
  /**
   * Retrieve the reason the user cannot schedule appointments.
   * @return the reason.
   */
  public String getReason()
  {
  	// Empty string from the constructor, not null, when no Reason element was parsed.
  	return reason;
  }
  
  /**
   * Set the reason the user cannot schedule appointments.
   */
  public void setReason(String reason)
  {
  	this.reason = reason;
  }

	/**
	 * Null until parse runs. parse replaces it with an empty list if the element is absent.
	 */
	private WPList<WPCategory> reasonsForVisit;

	/**
	 * Retrieve a listing of the types of reasons a user can schedule as a visit.
	 * @return List of reasons for a visit.
	 */
	public WPList<WPCategory> getReasonsForVisit()
	{
		return reasonsForVisit;
	}

	/**
	 * Field to capture if the user can pick from a list of teams.
	 */
	private boolean showTeamOptionBeforeSearch;

	/**
	 * Determine if the user can pick from a list of teams.
	 * @return If the user can pick from a team list.
	 */
	public boolean isShowTeamOptionBeforeSearch()
	{
		return showTeamOptionBeforeSearch;
	}

	/**
	 * Set if the user can pick from a list of teams.
	 */
	public void setShowTeamOptionBeforeSearch(String showTeamOptionBeforeSearch)
	{
		// Any text other than "true" in any letter case leaves this false.
		this.showTeamOptionBeforeSearch = Boolean.parseBoolean(showTeamOptionBeforeSearch);
	}
}
