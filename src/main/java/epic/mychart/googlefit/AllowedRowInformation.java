package epic.mychart.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.trackmyhealth.FlowsheetDataType;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An AllowedRowInformation contains information about a flowsheet row allowed for external connection
 */

public class AllowedRowInformation implements WPParcelable
{
	/**
	 * The flowsheet data type of the row
	 */
	private FlowsheetDataType _type = FlowsheetDataType.UNKNOWN;

	/**
	 * The value unit of the row
	 */
	private String _unit = "";

	public AllowedRowInformation()
	{

	}

	public AllowedRowInformation(Parcel in)
	{
		// Reads the int type, then the unit string, the same order writeToParcel writes them.
		this._type = FlowsheetDataType.toDataType(in.readInt());
		this._unit = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this._type.getValue());
		dest.writeString(this._unit);
	}

	@Override
	public void parse(XmlPullParser parser, String rootTagName) throws XmlPullParserException, IOException
	{
		//Loop through each tag
		boolean isDone = false;
		int eventType;
		while(!isDone)
		{
			eventType = parser.next();
			switch(eventType)
			{
				case (XmlPullParser.START_TAG):
					// The namespace is stripped and the name lowercased, so tag matching ignores
					// prefix and case.
					String currentTag = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser));
					switch (currentTag)
					{
						case "type":
							// A non-numeric type leaves the previous value, UNKNOWN by default.
							try {
								this._type = FlowsheetDataType.toDataType(Integer.parseInt(parser.nextText()));
							} catch (NumberFormatException ignored) { }
							break;
						case "unit":
							this._unit = parser.nextText();
							break;
					}
					break; //end case
			}
			// Parsing continues until WPXML.checkParseLoop returns false for this root tag.
			isDone = !WPXML.checkParseLoop(parser, eventType, rootTagName);
		}
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written to the parcel.
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator<AllowedRowInformation> CREATOR = new Parcelable.Creator<AllowedRowInformation>()
	{
		@Override
		public AllowedRowInformation createFromParcel(Parcel source)
		{
			return new AllowedRowInformation(source);
		}

		@Override
		public AllowedRowInformation[] newArray(int size)
		{
			return new AllowedRowInformation[size];
		}
	};

	/**
	 * Get the flowsheet data type of the row
	 * @return The data type
	 */
	public FlowsheetDataType getType(){return this._type;}
	/**
	 * Get the value unit of the row
	 * @return The unit
	 */
	public String getUnit(){return this._unit;}
}
