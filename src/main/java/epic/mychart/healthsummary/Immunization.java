/*
 * Holds one immunization's name and the dates it was given, read either from XML by parse or from
 * a Parcel. parse takes the Name text and, inside a Dates element, every dateTime child in
 * document order. It replaces the date list once the Dates loop ends. writeToParcel stores the
 * name, the number of dates, then their times as a long array, and the Parcel constructor reads
 * them back in that order to rebuild the list.
 */
package epic.mychart.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a single immunization
 */
public class Immunization implements WPParcelable
{
    /**
     * Non-null after either constructor; parse replaces it only when a Dates element is found.
     */
    private List<Date> dates;
    private String name;

    /**
     * Initializes an empty instance of Immunization
     */
    public Immunization()
    {
        dates = new ArrayList<>(0);
    }

    public Immunization(Parcel in)
    {
        name = in.readString();

        // the number of dates is stored ahead of the array
        int dateCount = in.readInt();
        // The array is sized to the stored count because readLongArray fills an existing array
        // whose length must match what was written.
        long[] dateMSecArray = new long[ dateCount ];
        in.readLongArray( dateMSecArray );

        dates = new ArrayList<>( dateCount );
        for( long mSec: dateMSecArray ){
            dates.add( new Date( mSec ) );
        }
    }

    /**
     * Parse the provided parser into an instance of Immunization
     */
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while(WPXML.checkParseLoop(parser, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                String tagName = WPXML.getElementNameWithoutNamespace(parser);

                if(tagName.equalsIgnoreCase("Name"))
                {
                    setName(parser.nextText());

                }
                else if(tagName.equalsIgnoreCase("Dates"))
                {
                    // The inner loop starts on the Dates start tag itself, so its first pass
                    // matches no dateTime and just advances.
                    List<Date> dateList = new ArrayList<>();

                    while(WPXML.checkParseLoop(parser, eventType, "Dates"))
                    {
                        if(eventType == XmlPullParser.START_TAG)
                        {
                            String dateTag = WPXML.getElementNameWithoutNamespace(parser);

                            if(dateTag.equalsIgnoreCase("dateTime"))
                            {
                                // Each dateTime text is converted and appended, so two dateTime
                                // elements give a two-item list in that order.
                                dateList.add(WPDate.StringToDate(parser.nextText()));
                            }
                        }

                        eventType = parser.next();
                    }

                    // Replaces, rather than merges with, any dates set before.
                    setDates(dateList);
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Gets the dates
     *
     * @return The Dates
     */
    public List<Date> getDates()
    {
        return dates;
    }

    /**
     * Sets the dates
     *
     * @param dates The dates
     */
    public void setDates(List<Date> dates)
    {
        this.dates = dates;
    }

    /**
     * Gets the name
     *
     * @return The Name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the Name
     *
     * @param name The Name
     */
    public void setName(String name)
    {
        this.name = name;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        dest.writeString( name );

        // Written before the array so the reader can size its buffer; for two dates the parcel
        // holds 2 followed by their two millisecond times.
        int dateCount = dates.size();
        dest.writeInt( dateCount );

        long[] dateMSecArray = new long[ dateCount ];
        int i2 = 0;
        for (final Date date : dates) {
            // Each Date becomes its epoch millisecond time, and the Parcel constructor turns each
            // back into a Date.
            dateMSecArray[  i2++ ]  = date.getTime();
        }

        dest.writeLongArray( dateMSecArray );
    }

    public static final Parcelable.Creator<Immunization> CREATOR = new Parcelable.Creator<Immunization>() {
        @Override
        public Immunization createFromParcel( Parcel in)
        {
            return new Immunization( in );
        }

        @Override
        public Immunization[] newArray(int size) {
            return new Immunization[size];
        }
    };
}
