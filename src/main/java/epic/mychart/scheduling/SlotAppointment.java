package epic.mychart.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlotAppointment implements WPParcelable
{
	public SlotAppointment()
	{
		//Default Constructor
	}

	public SlotAppointment(Parcel in)
	{
		// Read order must match writeToParcel: index, then pools.
		index = in.readInt();

		pools = new ArrayList<>();
		// Fills a fresh list, so pools is non-null after this constructor.
		in.readTypedList(pools, SlotAppointmentPool.CREATOR);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(index);
		dest.writeTypedList(pools);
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

				if(tagName.equals("Index"))
				{
					//Index of the appointment.
					setIndex(parser.nextText());
				}
				else if(tagName.equals("Pools"))
				{
					//The pools of location and provider options.
					pools = WPXML.parseList(parser, "SlotAppointmentPool", "Pools", SlotAppointmentPool.class).getObjectList();
				}
			}

			next = parser.next();
		}

		//If no values parsed for the pools, default to empty list.
		if(pools == null)
		{
			// Guarantees a non-null list for toXML and SlotAdapter after parse.
			pools = new ArrayList<>(0);
		}
	}

	////////////////////////////////////////////////////////////
	private int index;

	/**
	 * Returns index of the appointment.
	 * @return index
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * Set the index member of the appointment.
	 * @param index
	 */
	private void setIndex(String index)
	{
		// Non-numeric Index text throws NumberFormatException out of parse.
		this.index = Integer.parseInt(index);
	}

	////////////////////////////////////////////////////////////
	private ArrayList<SlotAppointmentPool> pools;

	/**
	 * Returns the pools of the appointment.
	 * @return pools
	 */
	public ArrayList<SlotAppointmentPool> getPools()
	{
		return pools;
	}

	/**
	 * For the purposes of saving scheduling states, method to write the appointment 
	 * information to an XML string.
	 */
	public void toXML(StringBuilder builder)
	{
		//Start the root element for the appointment.
		builder.append(WPXML.writeParent("SlotAppointment"));

		//Write each field individually.
		builder.append(WPXML.writeTag("Index", Integer.toString(index)));

		//Loop through the pool list individually.
		builder.append(WPXML.writeParent("Pools"));

		// pools must be non-null here. That holds after parse or the parcel constructor, but not
		// after the no-argument constructor alone.
		for(SlotAppointmentPool pool : pools)
		{
			pool.toXML(builder);
		}

		builder.append(WPXML.closeParent("Pools"));

		//Close the root element for the appointment.
		builder.append(WPXML.closeParent("SlotAppointment"));
	}

	/**
	 * Parcel creator used by Slot's readTypedList.
	 */
	public static final Parcelable.Creator<SlotAppointment> CREATOR = new Parcelable.Creator<SlotAppointment>()
	{
		public SlotAppointment createFromParcel(Parcel in)
		{
			return new SlotAppointment(in);
		}

		public SlotAppointment[] newArray(int size)
		{
			return new SlotAppointment[size];
		}
	};
}
