/*
 * Records whether a SOAP response reported success, as one boolean parsed from XML and parcelled
 * as a single byte. parse looks for an ok child among the elements read for elementName and sets
 * the flag from that child's text.
 */
package epic.mychart.soapobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SOAPResponse implements WPParcelable
{
	/**
	 * Stays false unless an ok element with the text ok is seen.
	 */
	private boolean ok;

	/**
	 * Default constructor.
	 */
	public SOAPResponse()
	{
	}

	public SOAPResponse(Parcel source)
	{
		ok = source.readByte() != 0;
	}

	public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException
	{
		int event = parser.next();

		while(WPXML.checkParseLoop(parser, event, elementName))
		{
			if(event == XmlPullParser.START_TAG)
			{
				String localName = WPXML.getElementNameWithoutNamespace(parser);
				if(localName.equalsIgnoreCase("ok"))
				{
					// True only when the text equals ok, ignoring case. OK gives true, while true
					// or 1 give false. A later ok element overwrites an earlier one.
					setOk(parser.nextText().equalsIgnoreCase("ok"));
				}
			}

			event = parser.next();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Written as 1 or 0. The Parcel constructor treats any nonzero byte as true.
		dest.writeByte((byte)(ok ? 1 : 0));
	}

	public static final Parcelable.Creator<SOAPResponse> CREATOR = new Parcelable.Creator<SOAPResponse>()
	{
		public SOAPResponse createFromParcel(Parcel source)
		{
			return new SOAPResponse(source);
		}

		public SOAPResponse[] newArray(int size)
		{
			return new SOAPResponse[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public boolean isOk()
	{
		return ok;
	}

	public void setOk(boolean ok)
	{
		this.ok = ok;
	}
}
