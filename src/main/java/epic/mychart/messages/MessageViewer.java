/*
 * Holds one viewer of a message: a name, an ID and the date it was read. It is filled either from
 * XML by parse or from an Android Parcel through CREATOR and the Parcel constructor. The parse
 * method reads the events after the current tag until WPXML.checkParseLoop ends the loop, copying
 * the Name, ObjectID and ReadDate children and skipping all others. writeToParcel and the Parcel
 * constructor must keep the same field order: name, id, then the read date as a long.
 */
package epic.mychart.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageViewer implements WPParcelable
{
    private String name;
    private String id;
    private Date readDate;


    public MessageViewer() {}

    public MessageViewer(Parcel in)
    {
        this.name = in.readString();
        this.id = in.readString();
        long tempReadDate = in.readLong();
        // A -1 written by writeToParcel marks an absent read date, so it is restored as null
        // rather than as a Date.
        if(tempReadDate == -1)
        {
            this.readDate = null;
        }
        else
        {
            this.readDate = new Date(tempReadDate);
        }
    }

    @Override
    public void parse(XmlPullParser parser, String parentTag)
            throws XmlPullParserException, IOException
    {
        int event = parser.next();

        while (WPXML.checkParseLoop(parser, event, parentTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                // Tags are matched ignoring case, so "readdate" also matches; unmatched elements
                // are passed over by the next() at the end of the loop.
                String objName = WPXML.getElementNameWithoutNamespace(parser);

                if (objName.equalsIgnoreCase("Name"))
                {
                    this.setName(parser.nextText());
                }
                else if (objName.equalsIgnoreCase("ObjectID"))
                {
                    this.setId(parser.nextText());
                }
                else if (objName.equalsIgnoreCase("ReadDate"))
                {
                    this.setReadDate(WPDate.StringToDate(parser.nextText()));
                }
            }

            event = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeString(this.id);
        // The date is stored as milliseconds since the epoch, and null becomes -1 so the
        // constructor can restore it.
        dest.writeLong(this.readDate == null ? -1 : this.readDate.getTime());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<MessageViewer> CREATOR = new Parcelable.Creator<MessageViewer>()
    {
        public MessageViewer createFromParcel(Parcel in)
        {
            return new MessageViewer(in);
        }

        public MessageViewer[] newArray(int size)
        {
            return new MessageViewer[size];
        }
    };

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public Date getReadDate()
    {
        return this.readDate;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setReadDate(Date readDate)
    {
        this.readDate = readDate;
    }
}
