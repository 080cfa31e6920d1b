/*
 * Holds the integer status the server returns when a statement is marked viewed. parse fills it
 * from the XML reply, and the Parcel constructor and writeToParcel carry it between components.
 * RecentStatementActivity reads getStatus and treats only 1 as success.
 */
package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatementViewedStatusResponse implements WPParcelable
{
	//Private variable for specifying whether the call was successful or not. If it was successful, Status will be 1.
	private int status;

	public StatementViewedStatusResponse() {}

	public StatementViewedStatusResponse(Parcel in)
	{
		// Reads the single int that writeToParcel writes.
		status = in.readInt();
	}

	/**
	 * Parses the updatestatementviewedstatus response.
	 * parser--the XML parser. Tag--the root tag to be parsed.
	 */
	@Override
	public void parse(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
	{
		// Parsing begins after the root tag, and the loop stops when checkParseLoop says the
		// element named by tag is finished.
		int event = parser.next();

		while(WPXML.checkParseLoop(parser, event, tag))
		{
			if(event == XmlPullParser.START_TAG)
			{
				// Names are lower-cased with Locale.US, so Status and STATUS both match whatever
				// the device locale.
				String name = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

				if(name.equals("status"))
				{
					try	//to parse out the status
					{
						// A non-numeric value is ignored, and status keeps its previous value (0
						// for a new object), which the caller reads as failure.
						status = Integer.parseInt(parser.nextText());
					}
					catch (NumberFormatException e){}
				}
			}

			event = parser.next();
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeInt(status);
	}

	public static final Parcelable.Creator<StatementViewedStatusResponse> CREATOR = new Parcelable.Creator<StatementViewedStatusResponse>()
	{
		@Override
		public StatementViewedStatusResponse createFromParcel(Parcel in)
		{
			return new StatementViewedStatusResponse(in);
		}

		@Override
		public StatementViewedStatusResponse[] newArray(int size)
		{
			return new StatementViewedStatusResponse[size];
		}
	};

	/**
	 * Gets the status of whether the call succeeded or not.
	 *
	 * @return 1 if successful.
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Sets up the status variable for success or failure. 1 if success.
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}
}
