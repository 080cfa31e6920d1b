package epic.mychart.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * CustomerServiceTopic represents a single, unique customer service subject.
 *
 */
public class CustomerServiceTopic implements WPParcelable
{
    // Subjects correspond to the topics a patient can send messages about in customer service interfaces.
    private String ID;
    private String name;

    // Creator implementation for WPParcelable.
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<CustomerServiceTopic> CREATOR =
            new Parcelable.Creator<CustomerServiceTopic>()
            {
                @Override
                public CustomerServiceTopic createFromParcel(Parcel source) { return new CustomerServiceTopic(source); }

                @Override
                public CustomerServiceTopic[] newArray(int size) { return new CustomerServiceTopic[size]; }
            };

    /**
     * Constructor for a new CustomerServiceTopic.
     */
    public CustomerServiceTopic() { }

    /**
     * Returns whether or not two customer service topics are equal. Two customer service topics are equal when they
     * have equal IDs, because all IDs are unique.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof CustomerServiceTopic))
            return false;

        CustomerServiceTopic otherTopic = (CustomerServiceTopic)obj;
        // Equality depends only on the ID, so this topic's ID must be non-null before it is
        // compared. Names play no part.
        return this.ID.equals(otherTopic.getID());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while(WPXML.checkParseLoop(parser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = WPXML.getElementNameWithoutNamespace(parser);

                // Tags are compared ignoring case. If a title or topicid tag repeats, the last
                // value wins.
                if (tagName.equalsIgnoreCase("title"))
                {
                    setName(parser.nextText());
                }

                if (tagName.equalsIgnoreCase("topicid"))
                {
                    setID(parser.nextText());
                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public String toString()
    {
        // The string form is the topic name alone, as set from the title tag or the constructor.
        return this.getName();
    }

    /** Constructor for a new CustomerServiceTopic.
     *
     * @param name The name of the topic, which will be shown to the user.
     * @param id The topic's ID. Unique across all Customer Service Topics.
     */
    public CustomerServiceTopic(String name, String id)
    {
        this.name = name;
        this.ID = id;
    }

    /**
     * Constructor for a new CustomerServiceTopic, which turns this class into a parcelable so it can be stored
     * between Activity lifecycles.
     *
     * @param in The Parcel available to the Parcelable to read in from.
     */
    public CustomerServiceTopic(Parcel in)
    {
        // The read order must match writeToParcel exactly: name first, then ID.
        this.name = in.readString();
        this.ID = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is name, then ID. The Parcel constructor reads them back in that same
        // order.
        dest.writeString(this.name);
        dest.writeString(this.ID);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getID() { return this.ID; }
    public String getName() { return this.name; }
    public void setID(String ID) { this.ID = ID; }
    public void setName(String name) { this.name = name; }
}
