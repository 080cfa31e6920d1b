package epic.mychart.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlotAppointmentPool implements WPParcelable
{

	public SlotAppointmentPool()
	{
		//Default constructor
	}

	public SlotAppointmentPool(Parcel in)
	{
		// Read order must match writeToParcel: index, then options.
		index = in.readInt();

		options = new ArrayList<>();
		// Fills a fresh list, so options is non-null after this constructor.
		in.readTypedList(options, SlotAppointmentPoolOption.CREATOR);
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
		dest.writeTypedList(options);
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
					//Index of the pool.
					setIndex(parser.nextText());
				}
				else if(tagName.equals("Options"))
				{
					//The location and provider options of the pool.
					options = WPXML.parseList(parser, "SlotAppointmentPoolOption", "Options", SlotAppointmentPoolOption.class).getObjectList();
				}
			}

			next = parser.next();
		}

		//If no values parsed for the options, default to empty list.
		if(options == null)
		{
			// Guarantees a non-null list for toXML and SlotAdapter after parse.
			options = new ArrayList<>(0);
		}
	}

	////////////////////////////////////////////////////////////
	private int index;

	/**
	 * Returns index of the pool.
	 * @return index
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * Set the index member of the pool.
	 * @param index
	 */
	private void setIndex(String index)
	{
		// Non-numeric Index text throws NumberFormatException out of parse.
		this.index = Integer.parseInt(index);
	}

	////////////////////////////////////////////////////////////
	private ArrayList<SlotAppointmentPoolOption> options;

	/**
	 * Returns the options of the pool.
	 * @return options
	 */
	public ArrayList<SlotAppointmentPoolOption> getOptions()
	{
		return options;
	}

	/**
	 * For the purposes of saving scheduling states, method to write the pool information to an
	 * XML string.
	 */
	public void toXML(StringBuilder builder)
	{
		//Start the root element for the pool
		builder.append(WPXML.writeParent("SlotAppointmentPool"));

		//Write each field individually.
		builder.append(WPXML.writeTag("Index", Integer.toString(index)));

		//Loop through the option collection individually.
		builder.append(WPXML.writeParent("Options"));

		// options must be non-null here. That holds after parse or the parcel constructor, but not
		// after the no-argument constructor alone.
		for(SlotAppointmentPoolOption option : options)
		{
			option.toXML(builder);
		}

		builder.append(WPXML.closeParent("Options"));

		//Close the root element for the pool
		builder.append(WPXML.closeParent("SlotAppointmentPool"));
	}

	/**
	 * Parcel creator used by SlotAppointment's readTypedList.
	 */
	public static final Parcelable.Creator<SlotAppointmentPool> CREATOR = new Parcelable.Creator<SlotAppointmentPool>()
	{
		public SlotAppointmentPool createFromParcel(Parcel in)
		{
			return new SlotAppointmentPool(in);
		}

		public SlotAppointmentPool[] newArray(int size)
		{
			return new SlotAppointmentPool[size];
		}
	};
}
