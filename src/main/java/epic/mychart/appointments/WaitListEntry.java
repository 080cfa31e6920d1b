/*
 * Holds one wait-list entry: its CSN, the current and linked appointments, and the offers made
 * against it, read from XML by parse and passed between components as a Parcelable. Parsing points
 * each offer's parent at this entry, which the offer display code relies on through getParent. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaitListEntry implements WPParcelable
{
	private String csn;
	private AutoWaitListAppointment currentAppointment;
	private AutoWaitListAppointment linkedAppointment;
	/**
	 * 3 is only the initial capacity; the list grows as parse appends offers.
	 */
	private final ArrayList<Offer> offers = new ArrayList<Offer>(3);
	static boolean didAddLinked = false;
	
	public WaitListEntry()
	{
	}
	
	public WaitListEntry(Parcel in)
	{
		csn = in.readString();
		currentAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
		linkedAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
		in.readTypedList(offers, Offer.CREATOR);
	}
	/**
	 * Parses a wait list entry
	 */
	public void parse(XmlPullParser xParser, String sKillTag) throws XmlPullParserException, IOException
	{
		// Steps past the entry's start tag and loops until WPXML.checkParseLoop returns false for
		// sKillTag. Tag names are compared lowercased with the namespace stripped, so matching
		// ignores case, and nil appointments leave their fields null.
		int nEvent = xParser.next();
		String sTagName;
		List<Offer> currentOfferList;
		// Loop through elements and parse them accordingly
		while (WPXML.checkParseLoop(xParser, nEvent, sKillTag))
		{
			if (nEvent == XmlPullParser.START_TAG)
			{
				sTagName = WPXML.getElementNameWithoutNamespace(xParser).toLowerCase(Locale.US);

				if (sTagName.equals("linkedappointment"))
				{
					if (!WPXML.isNilObject(xParser))
					{
						linkedAppointment = new AutoWaitListAppointment();
						linkedAppointment.parse(xParser, "LinkedAppointment");
					}
				}
				else if (sTagName.equals("currentappointment"))
				{
					if (!WPXML.isNilObject(xParser))
					{
						currentAppointment =  new AutoWaitListAppointment();
						currentAppointment.parse(xParser, "CurrentAppointment");
					}
				}
				else if (sTagName.equals("csn"))
				{
					csn = xParser.nextText();
				}
				else if (sTagName.equals("offers"))
				{
					currentOfferList = WPXML.parseList(xParser, "Offer", "Offers", Offer.class).getObjectList();
					for (Offer offer : currentOfferList)
					{
						offer.setParent(this);
						// Offers are appended, so parsing twice into the same entry accumulates
						// them.
						offers.add(offer);
					}
				}
			}

			// Get the next tag
			nEvent = xParser.next();
		}
	}

	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(csn);
		dest.writeParcelable(currentAppointment, flags);
		dest.writeParcelable(linkedAppointment, flags);
		dest.writeTypedList(offers);
	}
	
	public boolean hasActiveOffer()
	{
		if (offers != null && offers.size() > 0)
		{
			// Sorts the live list in place by Offer's natural order and lets the first offer
			// decide; the new order is visible through getOffers. An empty list gives false.
			Collections.sort(offers);
			return offers.get(0).getStatus() == Offer.OfferStatus.Active;
		}
		return false;
	}
	
	public String getCSN()
	{
		return csn;
	}
	
	public AutoWaitListAppointment getCurrentAppointment()
	{
		return currentAppointment;
	}
	
	public AutoWaitListAppointment getLinkedAppointment()
	{
		return linkedAppointment;
	}
	
	public ArrayList<Offer> getOffers()
	{
		return offers;
	}
	public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>()
	{
		@Override
		public WaitListEntry createFromParcel(Parcel in)
		{
			return new WaitListEntry(in);
		}

		@Override
		public WaitListEntry[] newArray(int size)
		{
			return new WaitListEntry[size];
		}
	};
}
