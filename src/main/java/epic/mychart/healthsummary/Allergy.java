/*
 * Holds one allergy's name, optional date and reaction names, filled either by parse from XML or
 * by the Parcel constructor. parse walks child elements until WPXML.checkParseLoop stops at the
 * end tag. It takes the Name and Date text and a Reactions string list, and skips other elements.
 * writeToParcel and the Parcel constructor must keep the same order: date as a long, then name,
 * then the reaction list.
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
 * Holds data for a single Allergy
 */
public class Allergy implements WPParcelable
{
    //region Fields

    private Date date;
    private String name;
    /**
     * Starts as an empty list so the list adapter can take its size without a null check, and so
     * the Parcel constructor has a list to read into.
     */
    private List<String> reactions = new ArrayList<>();

    //endregion

    /**
     * Initializes an empty instance of Allergy
     */
    public Allergy(){}

    public Allergy(Parcel parcel)
    {
        // A null date was written as -1, so only other values rebuild a Date; otherwise date stays
        // null.
        long time = parcel.readLong();
        if( time != -1 ) {
            date = new Date(time);
        }

        name = parcel.readString();

        // readStringList fills the list created by the field initializer rather than returning a
        // new one.
        parcel.readStringList( this.reactions );
    }

    //region Parsing

   /**
    * Parse the provided parser into an instance of Allergy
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

                } else if(tagName.equalsIgnoreCase("Date"))
                {
                    setDate(WPDate.StringToDate(parser.nextText()));
                }
                else if(tagName.equalsIgnoreCase("Reactions"))
                {
                    // A fresh list replaces any earlier one, so a second Reactions element
                    // overrides the first instead of adding to it.
                    List<String> reactions = new ArrayList<>( 0 );
                    WPXML.parseStringArray( parser, eventType, reactions, "Reactions" );
                    setReactions( reactions );
                }
            }

            eventType = parser.next();
        }
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<Allergy> CREATOR = new Parcelable.Creator<Allergy>()
    {
        @Override
        public Allergy createFromParcel(Parcel in) {
            return new Allergy( in );
        }

        @Override
        public Allergy[] newArray(int size) {
            return new Allergy[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        // -1 marks a missing date; the Parcel constructor checks for the same marker.
        out.writeLong( this.date == null ? -1 : this.date.getTime() );

        out.writeString( this.name );

        out.writeStringList( this.reactions );
    }

    //endregion

    //region Getters

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public List<String> getReactions() {
        return reactions;
    }

    //endregion

    //region Setters

    public void setDate(Date date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReactions(List<String> reactions) {
        this.reactions = reactions;
    }

    //endregion
}
