package epic.mychart.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that contains the information of a scheduling slot.
 */
public class Slot implements WPParcelable
{
	public Slot()
	{
		//Do nothing
	}

	public Slot(Parcel in)
	{
		// Read order must match writeToParcel: date, time, length, appointments. -1 marks a null
		// Date. The check is > 0, so a Date at exactly 0 ms also comes back null.
		long serverTicks = in.readLong();

		if(serverTicks > 0)
		{
			date = new Date(serverTicks);
		}

		serverTicks = in.readLong();

		if(serverTicks > 0)
		{
			time = new Date(serverTicks);
		}

		length = in.readInt();

		appointments = new ArrayList<>();
		// Fills a fresh list, so appointments is non-null after this constructor.
		in.readTypedList(appointments, SlotAppointment.CREATOR);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// -1 stands for a null date. The parcel constructor turns any value <= 0 back into null.
		long date = this.date == null ? -1 : this.date.getTime();

		dest.writeLong(date);

		date = this.time == null ? -1 : this.time.getTime();

		dest.writeLong(date);

		dest.writeInt(length);
		// Must stay the last write, matching the read order in Slot(Parcel).
		dest.writeTypedList(appointments);
	}

	/**
	 * Methods for Parcelable
	 */
	public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator<Slot>()
	{
		public Slot createFromParcel(Parcel in) {
			return new Slot(in);
		}

		public Slot[] newArray(int size) {
			return new Slot[size];
		}
	};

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

				if(tagName.equals("Date"))
				{
					//Date of the slot.
					setDate(parser.nextText());
				}
				else if(tagName.equals("Time"))
				{
					//Time of the slot.
					setTime(parser.nextText());
				}
				else if(tagName.equals("Length"))
				{
					//Length of the appointment in minutes.
					setLength(parser.nextText());
				}
				else if(tagName.equals("Appointments"))
				{
					//Appointments considered for the slot.
					appointments = WPXML.parseList(parser, "SlotAppointment", "Appointments", SlotAppointment.class).getObjectList();
				}
			}

			next = parser.next();
		}

		//If no values parsed for the appointments, default to empty list.
		if(appointments == null)
		{
			// Guarantees a non-null list for toXML and the adapter after parse.
			appointments = new ArrayList<>(0);
		}
	}

	////////////////////////////////////////////////////////////
	private Date date;

	/**
	 * Returns the date of the slot.
	 * @return date
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * Set the date member of the slot.
	 * @param date
	 */
	private void setDate(String date)
	{
		this.date = WPDate.StringToDate(date, WPDate.DateFormatType.SERVER_DATE);
	}

	////////////////////////////////////////////////////////////
	private Date time;

	/**
	 * Returns the time of the slot.
	 * @return time
	 */
	public Date getTime()
	{
		return time;
	}

	/**
	 * Set the time member of the slot.
	 * @param time
	 */
	private void setTime(String time)
	{
		this.time = WPDate.StringToDate(time, WPDate.DateFormatType.SERVER_TIME);
	}

	////////////////////////////////////////////////////////////
	private int length;

	/**
	 * Returns the length of the slot (in minutes).
	 * @return length
	 */
	public int getLength()
	{
		return length;
	}

	/**
	 * Sets the length member of the slot.
	 * @param length
	 */
	private void setLength(String length)
	{
		// Non-numeric Length text throws NumberFormatException out of parse.
		this.length = Integer.parseInt(length);
	}

	////////////////////////////////////////////////////////////
	private ArrayList<SlotAppointment> appointments;

	/**
	 * Returns the appointments of the slot.
	 * @return appointments
	 */
	public ArrayList<SlotAppointment> getAppointments()
	{
		return appointments;
	}

	/**
	 * For the purposes of saving scheduling states, method to write the slot
	 * information to an XML string.
	 */
	public void toXML(StringBuilder builder)
	{
		//Start the root element for the slot
		builder.append(WPXML.writeParent("Slot"));

		//Write each field individually.
		builder.append(WPXML.writeTag("Date", WPDate.DateToString(null, date, WPDate.DateFormatType.SERVER_DATE)));
		// The tag names match those read by parse, so the saved XML can be parsed back into a
		// Slot.
		builder.append(WPXML.writeTag("Time", WPDate.DateToString(null, time, WPDate.DateFormatType.SERVER_TIME)));
		builder.append(WPXML.writeTag("Length", Integer.toString(length)));

		//Write each appointment individually.
		builder.append(WPXML.writeParent("Appointments"));

		// appointments must be non-null here. That holds after parse or the parcel constructor,
		// but not after the no-argument constructor alone.
		for(SlotAppointment appt : appointments)
		{
			appt.toXML(builder);
		}

		builder.append(WPXML.closeParent("Appointments"));

		//Close the root element for the slot.
		builder.append(WPXML.closeParent("Slot"));
	}
}
