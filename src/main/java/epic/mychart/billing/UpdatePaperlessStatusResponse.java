/*
 * Holds the server's reply to a paperless-status update: the new PaperlessStatus and an integer
 * result code. parse fills both from XML. The Parcel constructor and writeToParcel carry them
 * between components in a fixed order, string first and then int.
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

/**
 * Class to hold information regarding a paperless status update
 */
public class UpdatePaperlessStatusResponse implements WPParcelable 
{
	//the new status as returned by the server
	private PaperlessStatus newStatus;
	/**
	 * Stays 0 when the reply has no parsable resultcode element.
	 */
	private int resultCode;
	
	public UpdatePaperlessStatusResponse() {}

	public UpdatePaperlessStatusResponse(Parcel in)
	{
		try
		{
			// The status is restored by constant name. A null status was written as the empty
			// string, which valueOf rejects with IllegalArgumentException, so the catch turns it
			// back into null.
			newStatus = PaperlessStatus.valueOf(in.readString());
		}
		catch(IllegalArgumentException e)
		{
			newStatus = null;
		}
		// Read after the string, matching the write order; reordering either side would misread
		// both fields.
		resultCode = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(newStatus == null ? "" : newStatus.name());
		parcel.writeInt(resultCode);
	}

	public static final Parcelable.Creator<UpdatePaperlessStatusResponse> CREATOR = new Parcelable.Creator<UpdatePaperlessStatusResponse>()
	{
		@Override
		public UpdatePaperlessStatusResponse createFromParcel(Parcel in)
		{
			return new UpdatePaperlessStatusResponse(in);
		}

		@Override
		public UpdatePaperlessStatusResponse[] newArray(int size)
		{
			return new UpdatePaperlessStatusResponse[size];
		}
	};

	/**
	 * Parses the XML.
	 * parser--the XML parser. Tag--the root tag to be parsed.
	 */
	@Override
	public void parse(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
	{
		int event = parser.next();

		while(WPXML.checkParseLoop(parser, event, tag))
		{
			if(event == XmlPullParser.START_TAG)
			{
				String name = WPXML.getElementNameWithoutNamespace(parser);
				// Lower-casing with Locale.US keeps the comparison independent of the device
				// locale.
				name = name.toLowerCase(Locale.US);

				if(name.equals("newstatus"))
				{
					// Server text is mapped through PaperlessStatus.getEnum, while the Parcel path
					// uses valueOf with the constant name instead.
					setNewStatus(PaperlessStatus.getEnum(parser.nextText()));
				}
				else if(name.equals("resultcode"))
				{
					try
					{
						// A non-numeric result code is skipped, leaving the earlier value in
						// place.
						setResultCode(Integer.parseInt(parser.nextText()));
					}
					catch(NumberFormatException e){}
				}
			}

			event = parser.next();
		}
	}

	/**
	 * Gets the current result code
	 * @return the result code
	 */
	public int getResultCode()
	{
		return resultCode;
	}

	/**
	 * Sets up the current result code
	 * @param newResultCode the result code
	 */
	public void setResultCode(int newResultCode)
	{
		this.resultCode = newResultCode;
	}
	
	/**
	 * Gets the current status
	 * @return the status
	 */
	public PaperlessStatus getNewStatus()
	{
		return newStatus;
	}
	
	/**
	 * Sets up the current paperless status
	 * @param newStatus the status
	 */
	public void setNewStatus(PaperlessStatus newStatus)
	{
		this.newStatus = newStatus;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
