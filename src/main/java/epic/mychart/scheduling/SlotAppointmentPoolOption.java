package epic.mychart.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @exclude
 */
public class SlotAppointmentPoolOption implements WPParcelable
{
	public SlotAppointmentPoolOption()
	{
		// The resource field is final and parse fills it in place, so it must exist before parse
		// runs.
		resource = new Resource();
	}

	public SlotAppointmentPoolOption(Parcel in)
	{
		// Read order must match writeToParcel: line, VisitTypeID, date, time, length, resource.
		line = in.readInt();
		VisitTypeID = in.readString();

		long dateTicks = in.readLong();

		// Here the check is >= 0, unlike Slot's > 0. A Date at 0 ms survives, while -1 and any
		// earlier time come back null.
		if(dateTicks >= 0)
		{
			date = new Date(dateTicks);
		}

		dateTicks = in.readLong();

		if(dateTicks >= 0)
		{
			time = new Date(dateTicks);
		}

		length = in.readInt();

		// Uses Resource's class loader so the nested parcelable can be instantiated.
		resource = in.readParcelable(Resource.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(line);
		// VisitTypeID may be null if no tag was parsed. Parcel.writeString accepts null and
		// readString returns it.
		dest.writeString(VisitTypeID);

		// -1 stands for a null date or time.
		long date = this.date == null ? -1 : this.date.getTime();

		dest.writeLong(date);

		date = this.time == null ? -1 : this.time.getTime();

		dest.writeLong(date);

		dest.writeInt(length);
		dest.writeParcelable(resource, flags);
	}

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

				if (tagName.equals("Line"))
				{
					//Line of the option.
					setLine(parser.nextText());
				}
				else if (tagName.equals("VisitTypeID"))
				{
					//ID of the visit type.
					setVisitTypeID(parser.nextText());
				}
				else if(tagName.equals("Date"))
				{
					//Date of the option.
					setDate(parser.nextText());
				}
				else if(tagName.equals("Time"))
				{
					//Time of the option.
					setTime(parser.nextText());
				}
				else if(tagName.equals("Length"))
				{
					//Length of the appointment in minutes.
					setLength(parser.nextText());
				}
				else if(tagName.equals("Resource"))
				{
					//The appointment resource option.
					resource.parse(parser, "Resource");
				}
			}

			// No defaults are applied after the loop. Fields without a tag keep 0, null or the
			// constructor's empty resource.
			next = parser.next();
		}
	}


	public static final Parcelable.Creator<SlotAppointmentPoolOption> CREATOR = new Parcelable.Creator<SlotAppointmentPoolOption>()
	{
		public SlotAppointmentPoolOption createFromParcel(Parcel in)
		{
			return new SlotAppointmentPoolOption(in);
		}

		public SlotAppointmentPoolOption[] newArray(int size)
		{
			return new SlotAppointmentPoolOption[size];
		}
	};

	////////////////////////////////////////////////////////////
	private int line;

	/**
	 * Returns line
	 * @return line
	 */
	public int getLine()
	{
		return line;
	}

	/**
	 * Sets line, or -1 if it is not a number
	 * @param line
	 */
	private void setLine(String line)
	{
		try {
			// Integer.parseInt also throws NumberFormatException for null. Missing, empty or
			// non-numeric Line text therefore all become -1.
			this.line = Integer.parseInt(line);
		}catch (NumberFormatException e){
			this.line = -1;
		}
	}

	////////////////////////////////////////////////////////////
	private String VisitTypeID;

	/**
	 * Returns VisitTypeID
	 * @return VisitTypeID
	 */
	public String getVisitTypeID()
	{
		return VisitTypeID;
	}

	/**
	 * Sets the element
	 * @param VisitTypeID
	 */
	private void setVisitTypeID(String VisitTypeID)
	{
		this.VisitTypeID = VisitTypeID;
	}

	////////////////////////////////////////////////////////////
	private Date date;

	/**
	 * Returns the date
	 * @return date
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * Sets the date
	 * @param date
	 */
	private void setDate(String date)
	{
		this.date = WPDate.StringToDate(date, WPDate.DateFormatType.SERVER_DATE);
	}

	////////////////////////////////////////////////////////////
	private Date time;

	/**
	 * Returns time
	 * @return time
	 */
	public Date getTime()
	{
		return time;
	}

	/**
	 * Sets the time
	 * @param time
	 */
	private void setTime(String time)
	{
		this.time = WPDate.StringToDate(time, WPDate.DateFormatType.SERVER_TIME);
	}

	////////////////////////////////////////////////////////////
	private int length;

	/**
	 * Returns the length
	 * @return length
	 */
	public int getLength()
	{
		return length;
	}

	/**
	 * Sets the length
	 * @param length
	 */
	private void setLength(String length)
	{
		// Unlike setLine, non-numeric Length text throws NumberFormatException out of parse.
		this.length = Integer.parseInt(length);
	}

	////////////////////////////////////////////////////////////
	private final Resource resource;

	/**
	 * Returns the resource
	 * @return resource
	 */
	public Resource getResource()
	{
		return resource;
	}

	/**
	 * For the purposes of saving scheduling states, method to write the option information to an
	 * XML string.
	 */
	public void toXML(StringBuilder builder)
	{
		//Start the root element for the option
		builder.append(WPXML.writeParent("SlotAppointmentPoolOption"));

		//Write out each field individually.
		builder.append(WPXML.writeTag("Line", Integer.toString(line)));
		// The tag names match those read by parse, so the saved XML can be parsed back.
		builder.append(WPXML.writeTag("VisitTypeID", this.VisitTypeID));
		builder.append(WPXML.writeTag("Date", WPDate.DateToString(null, date, WPDate.DateFormatType.SERVER_DATE)));
		builder.append(WPXML.writeTag("Time", WPDate.DateToString(null, time, WPDate.DateFormatType.SERVER_TIME)));
		builder.append(WPXML.writeTag("Length", Integer.toString(length)));

		// The resource writes its own element inside the option element. parse expects it closed
		// by "Resource".
		resource.toXML(builder);

		//Close the root element for the option
		builder.append(WPXML.closeParent("SlotAppointmentPoolOption"));
	}
}
