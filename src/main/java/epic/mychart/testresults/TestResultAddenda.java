package epic.mychart.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One addendum on a test result, read from XML and passed between components as a Parcel.
 */
public class TestResultAddenda implements WPParcelable
{
	// Variables
	private Date dateTime;
	private String text;
	private String signedBy;

	// Constructors
	public TestResultAddenda()
	{
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them. A long of -1 marks a missing date, so a
	 * date exactly one millisecond before the epoch also comes back as null.
	 */
	public TestResultAddenda(Parcel parcel)
	{
		long dateLong = parcel.readLong();
		if(dateLong != -1)
		{
			dateTime = new Date(dateLong);
		}
		
		text = parcel.readString();
		signedBy = parcel.readString();
	}
	
	// Sets this object based on the current XML element
	public void parse(XmlPullParser xpp, String expectedEndTag) throws XmlPullParserException, IOException
	{
		// Moves past the current start tag. Tag names are matched case-insensitively and without
		// namespace. Unknown tags are skipped, and a repeated tag overwrites the earlier value.
		int eventType = xpp.next();

		while (WPXML.checkParseLoop(xpp, eventType, expectedEndTag))
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				// The "Name" here is the name of the person who signed the addendum, not
				// the name of the addendum.

				String tag = WPXML.getElementNameWithoutNamespace(xpp);
				if(tag.equalsIgnoreCase("Text"))
				{
					// nextText reads up to the element's end tag, so the next xpp.next() moves
					// past it.
					this.setText(WPString.fixNewLines(xpp.nextText()));
				}
				else if (tag.equalsIgnoreCase("DateTime"))
				{
					this.setDateTime(WPDate.StringToDate(xpp.nextText()));
				}
				else if (tag.equalsIgnoreCase("Name"))
				{
					this.setSignedBy(WPString.fixNewLines(xpp.nextText()));
				}
			}

			// Continue processing if there is more data to process
			eventType = xpp.next();
		}
	}

	public static Parcelable.Creator<TestResultAddenda> CREATOR = new Parcelable.Creator<TestResultAddenda>()
	{
		public TestResultAddenda createFromParcel(Parcel parcel)
		{
			return new TestResultAddenda(parcel);
		}
		
		public TestResultAddenda[] newArray(int size)
		{
			return new TestResultAddenda[size];
		}
	};
	
	public int describeContents()
	{
		// No file descriptors are written to the Parcel.
		return 0;
	}
	
	public void writeToParcel(Parcel parcel, int arg1)
	{
		// Same order as the Parcel constructor reads
		parcel.writeLong(dateTime == null ? -1 : dateTime.getTime());
		parcel.writeString(text);
		parcel.writeString(signedBy);
	}

	// Getters and setters
	private void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	private void setSignedBy(String signedBy) {
		this.signedBy = signedBy;
	}

	private void setText(String text) {
		this.text = text;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public String getSignedBy() {
		return signedBy;
	}

	public String getText() {
		return text;
	}
}
