package epic.mychart.scheduling;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPObject;
import epic.mychart.sharedmodel.WPDepartment;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides collection of objects relevant to providers used in scheduling a visit.
 */
public class SchedulingProvidersInformation implements WPObject
{
	/**
	 * Constructor
	 */
	public SchedulingProvidersInformation() { }

	@Override
	public void parse(XmlPullParser parser, String closingTag) throws XmlPullParserException, IOException
	{
		//Loop through the data, recursively parsing nested data.
		String tagName;
		int next;
		next = parser.next();
		// Only start tags are inspected. Other events are stepped over until checkParseLoop ends
		// the loop at closingTag.
		while(WPXML.checkParseLoop(parser, next, closingTag))
		{
			if(next == XmlPullParser.START_TAG)
			{
				tagName = WPXML.getElementNameWithoutNamespace(parser);

				if(tagName.equals("CanSchedule"))
				{
					//Determines whether or not the provider can be scheduled with.
					setCanSchedule(parser.nextText());
				}
				else if(tagName.equals("Centers"))
				{
					//List of locations where the provider works.
					centers = WPXML.parseList(parser, "Center", "Centers", WPCategory.class);
				}
				else if(tagName.equals("Error"))
				{
					//Error with the retrieving of providers.
					setError(parser.nextText());
				}
				else if(tagName.equals("SchedulingDepartments"))
				{
					//List of departments available to schedule with.
					departments = WPXML.parseList(parser, "SchedulingDepartment", "SchedulingDepartments", WPDepartment.class);
				}
				else if(tagName.equals("SchedulingProviders"))
				{
					//List of providers available to schedule with.
					providers = WPXML.parseList(parser, "SchedulingProvider", "SchedulingProviders", WPProvider.class);
				}
			}

			next = parser.next();
		}

		//If lists not filled out, default to empty list
		if(centers == null)
		{
			// The three lists are never null after parse, so callers can iterate without checks.
			centers = new WPList<WPCategory>(0);
		}
		if(departments == null)
		{
			departments = new WPList<WPDepartment>(0);
		}
		if(providers == null)
		{
			providers = new WPList<WPProvider>(0);
		}
	}

	////////////////////////////////////////////////////////////
	private boolean canSchedule;

	/**
	 * Retrieve whether or not the provider can be scheduled with.
	 * @return Available to be scheduled with.
	 */
	public boolean canSchedule()
	{
		return canSchedule;
	}

	/**
	 * Set whether or not the provider can be scheduled with.
	 */
	private void setCanSchedule(String canSchedule)
	{
		// Only "true" in any letter case makes this true. A missing or other value leaves false.
		this.canSchedule = Boolean.parseBoolean(canSchedule);
	}

	////////////////////////////////////////////////////////////
	private WPList<WPCategory> centers;

	/**
	 * Retrieve a list of locations where the provider works.
	 * @return List of locations.
	 */
	public WPList<WPCategory> getCenters()
	{
		return centers;
	}

	////////////////////////////////////////////////////////////
	private long error;

	/**
	 * Retrieve an error related to the retrieving of scheduling information for providers.  A returned
	 * value of 0 indicates no error.
	 * @return Error related to the retrieving of the scheduling information.
	 */
	public long getError()
	{
		return error;
	}

	/**
	 * Set the value for the provider scheduling error.
	 */
	private void setError(String error)
	{
		try
		{
			// Non-numeric, empty or null text falls to the catch and becomes 0. That cannot be
			// told apart from "no error".
			this.error = Long.parseLong(error);
		}
		catch(Exception ex)
		{
			this.error = 0;
		}
	}

	////////////////////////////////////////////////////////////
	private WPList<WPDepartment> departments;

	/**
	 * Returns a list of departments connected to the provider.
	 * @return List of departments for the provider.
	 */
	public WPList<WPDepartment> getDepartments()
	{
		return departments;
	}

	////////////////////////////////////////////////////////////
	private WPList<WPProvider> providers;

	/**
	 * Retrieve the possible providers for a scheduling transaction.
	 * @return List of providers
	 */
	public WPList<WPProvider> getProviders()
	{
		return providers;
	}
}
