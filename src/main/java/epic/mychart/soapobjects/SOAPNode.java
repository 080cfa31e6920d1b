/*
 * Holds one string taken from a part of a SOAP fault and parcels it as a single string. parse
 * walks the part's children. The text of a Value or Text element becomes the value. An element
 * whose local name contains fault, in any case, stores its own name instead. Each match overwrites
 * the previous one, so the last matching child wins.
 */
package epic.mychart.soapobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SOAPNode implements WPParcelable
{
	/**
	 * Stays null until parse finds a matching child or setValue assigns it.
	 */
	private String value;

	/**
	 * Default constructor.
	 */
	public SOAPNode()
	{
	}

	public SOAPNode(Parcel source)
	{
		value = source.readString();
	}

	/**
	 * Parses information from the SOAP XML response.
	 * @param parser The parser
	 * @param elementName The END_TAG represented by the element name (without namespace)
	 */
	public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException
	{
		int event = parser.next();

		while(WPXML.checkParseLoop(parser, event, elementName))
		{
			if(event == XmlPullParser.START_TAG)
			{
				String localName = WPXML.getElementNameWithoutNamespace(parser);
				if(localName.equalsIgnoreCase("Value") || localName.equalsIgnoreCase("Text"))
				{
					// nextText returns the element's text and leaves the parser on its end tag.
					// For example, <Value>env:Server</Value> stores env:Server.
					setValue(parser.nextText());
				}
				else if(localName.toLowerCase(Locale.US).contains("fault"))
				{
					setValue(localName);
				}
			}

			event = parser.next();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(value);
	}

	public static final Parcelable.Creator<SOAPNode> CREATOR = new Parcelable.Creator<SOAPNode>()
	{
		public SOAPNode createFromParcel(Parcel source)
		{
			return new SOAPNode(source);
		}

		public SOAPNode[] newArray(int size)
		{
			return new SOAPNode[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
