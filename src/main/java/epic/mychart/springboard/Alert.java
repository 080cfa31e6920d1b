/*
 * Represents one alert read from XML: a count, a key and a type string, parcelled in that order.
 * parse fills the fields from Count, Key and Type children, matched without namespace and ignoring
 * case. A missing child leaves its field at 0 or null.
 */
package epic.mychart.springboard;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Alert implements WPParcelable
{
	/**
	 * getType returns the text exactly as parsed, so comparisons against these constants depend on
	 * the case the constants use.
	 */
	public static final String TYPE_AUTO_WAIT_LIST = "autowaitlist";
	public static final String TYPE_UPCOMING_APPOINTMENTS = "UpcomingAppointments";

	private int count;
	private String key, type;

	public Alert()
	{
	}
	
	public Alert(Parcel source)
	{
		// Same order as writeToParcel: count, key, type.
		count = source.readInt();
		key = source.readString();
		type = source.readString();
	}

	public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException
	{
		int event = parser.next();

		while(WPXML.checkParseLoop(parser, event, elementName))
		{
			if(event == XmlPullParser.START_TAG)
			{
				String localName = WPXML.getElementNameWithoutNamespace(parser);
				if(localName.equalsIgnoreCase("Count"))
				{
					String text = parser.nextText();
					// Null or empty text gives 0 instead of throwing. <Count>3</Count> gives 3,
					// and <Count/> gives 0. Non-numeric text makes Integer.parseInt throw
					// NumberFormatException, which propagates out of parse.
					count = (text != null && text.length() != 0) ? Integer.parseInt(text) : 0;
				}
				else if(localName.equalsIgnoreCase("Key"))
				{
					key = parser.nextText();
				}
				else if(localName.equalsIgnoreCase("Type"))
				{
					type = parser.nextText();
				}
			}

			event = parser.next();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(count);
		dest.writeString(key);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>()
	{
		public Alert createFromParcel(Parcel source)
		{
			return new Alert(source);
		}

		public Alert[] newArray(int size)
		{
			return new Alert[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getCount()
	{
		return count;
	}

	public String getKey()
	{
		return key;
	}

	public String getType()
	{
		return type;
	}
}
