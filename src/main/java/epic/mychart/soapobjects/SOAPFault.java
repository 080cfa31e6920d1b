/*
 * Holds the code, reason, detail and actor parts of a SOAP fault, each as a SOAPNode that parse
 * fills from an XML pull parser, and carries them between Android components as a Parcelable.
 * parse scans the fault's children and hands each recognized child to the matching node's own
 * parse. The nodes are filled in place, so parse must run before the getters return anything
 * useful.
 */
package epic.mychart.soapobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SOAPFault implements WPParcelable
{
	/**
	 * Final and set in every constructor, so parse can fill the nodes in place. The Parcel
	 * constructor stores whatever readParcelable returns.
	 */
	private final SOAPNode code, reason, detail, actor;

	/**
	 * Default constructor.
	 */
	public SOAPFault()
	{
		code = new SOAPNode();
		reason = new SOAPNode();
		detail = new SOAPNode();
		actor = new SOAPNode();
	}

	public SOAPFault(Parcel source)
	{
		// The read order must match writeToParcel (code, reason, detail, actor). Any mismatch
		// would put each part in the wrong field.
		code = source.readParcelable(SOAPNode.class.getClassLoader());
		reason = source.readParcelable(SOAPNode.class.getClassLoader());
		detail = source.readParcelable(SOAPNode.class.getClassLoader());
		actor = source.readParcelable(SOAPNode.class.getClassLoader());
	}

	/**
	 * Parses information from the SOAP XML response.
	 * @param parser The parser
	 * @param elementName The END_TAG represented by the element name (without namespace)
	 */
	public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException
	{
		int event = parser.next();

		// Children are matched by name without namespace and ignoring case, so soap:Code and code
		// both reach the code node. Unrecognized children are passed over.
		while(WPXML.checkParseLoop(parser, event, elementName))
		{
			if(event == XmlPullParser.START_TAG)
			{
				String localName = WPXML.getElementNameWithoutNamespace(parser);
				if(localName.equalsIgnoreCase("Code"))
				{
					code.parse(parser, "Code");
				}
				else if(localName.equalsIgnoreCase("Reason"))
				{
					reason.parse(parser, "Reason");
				}
				else if(localName.equalsIgnoreCase("Detail"))
				{
					detail.parse(parser, "Detail");
				}
				else if(localName.equalsIgnoreCase("Actor"))
				{
					actor.parse(parser, "Actor");
				}
			}

			event = parser.next();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(code, flags);
		dest.writeParcelable(reason, flags);
		dest.writeParcelable(detail, flags);
		dest.writeParcelable(actor, flags);
	}

	public static final Parcelable.Creator<SOAPFault> CREATOR = new Parcelable.Creator<SOAPFault>()
	{
		public SOAPFault createFromParcel(Parcel source)
		{
			return new SOAPFault(source);
		}

		public SOAPFault[] newArray(int size)
		{
			return new SOAPFault[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public SOAPNode getActor()
	{
		return actor;
	}

	public SOAPNode getCode()
	{
		return code;
	}

	public SOAPNode getDetail()
	{
		return detail;
	}

	public SOAPNode getReason()
	{
		return reason;
	}
}
