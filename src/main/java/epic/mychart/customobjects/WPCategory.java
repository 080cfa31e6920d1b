package epic.mychart.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.custominterfaces.NamedItem;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A generic category object.
 */
public class WPCategory implements WPParcelable, NamedItem
{
    /**
     * Categories can optionally contain the ID of a center.  This value represents the ID for all centers.
     */
	public static final String CENTER_ALL_LOCATIONS_ID = "#";

    /**
     * The creator required to unmarshall the parcel and re-create the object on the other side.
     */
    public static Parcelable.Creator<WPCategory> CREATOR = new Parcelable.Creator<WPCategory>()
    {
        @Override
        public WPCategory createFromParcel(Parcel source)
        {
            return new WPCategory(source);
        }

        @Override
        public WPCategory[] newArray(int size)
        {
            return new WPCategory[size];
        }
    };

    /** The index value cast to a long if the value is numeric, otherwise set to -1; */
    private long index = -1;

    /** The String value of the index. */
    private String ID = "";

    /** The name value. */
    private String name = "";

    /** True if this category's index can be numerically interpreted */
    private boolean isNumericValue = false;

    /** Constructor. */
    public WPCategory()
    {
    }

    /** Parcel constructor. */
    public WPCategory(Parcel in)
    {
        // Parcel booleans travel as arrays; writeToParcel writes exactly one element. Reads must
        // follow its order: long, string, string, boolean array.
        boolean[] b = new boolean[1];

        // read in the fields from the parcel
        index = in.readLong();
        ID = in.readString();
        name = in.readString();
        in.readBooleanArray(b);

        isNumericValue = b[0];
    }

    /**
     * Sets the index including attempting to cast the String to a long.
     *
     * @param i the new index to convert.
     */
    public void setIndex(String i)
    {
        // ID always takes the given text. On non-numeric or null input, index and isNumericValue
        // keep their previous values. For example, "12" then "ABC" leaves ID "ABC" with index 12
        // still marked numeric.
        ID = i;

        try
        {
            index = Long.parseLong(i);
            isNumericValue = true;
        }
        catch (Exception ex)
        {
            // nothing we can really do so no throw
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parse(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException, NumberFormatException
    {
        // Any of Index, Value, ID or ObjectID sets the ID, so when several appear the last one
        // wins. Other tags are skipped.
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, tagName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String nodeName = WPXML.getElementNameWithoutNamespace(parser);
                //index, ID, ObjectID are all used in different places...
                if (nodeName.equals("Index") || nodeName.equals("Value") || nodeName.equals("ID") || nodeName
                        .equals("ObjectID"))
                {
                    // nextText() leaves the parser on the end tag, so the next() below moves past
                    // it.
                    setIndex(parser.nextText());
                }
                else if (nodeName.equals("Name"))
                {
                    setName(parser.nextText());
                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the Parcel constructor.
        dest.writeLong(index);
        dest.writeString(ID);
        dest.writeString(name);
        dest.writeBooleanArray(new boolean[]{isNumericValue});
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }

        // check if the reference is equal
        if (o == this)
        {
            return true;
        }

        if (o instanceof WPCategory)
        {
            // Only the ID is compared; two categories with different names but the same ID are
            // equal.
            return ((WPCategory) o).getID().equals(ID);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Depends only on ID, matching equals(): 155 plus the ID's hash. A null ID throws
        // NullPointerException here.
        return 31 * 5 + ID.hashCode();
    }

    /**
     * Convenience method to write out the full WPCategory XML, including the name.
     * Example output, where parentName = "Location", indexName = "CenterID":
     *
     * <Location><CenterID>Madison</CenterID><Name>Madison Clinic</Name></Location>
     *
     * @param parentName The XML tag of the parent surrounding the Category info
     * @param indexName The XML tag of the ID value for the category
     * @param builder The StringBuilder in which to append the XML output
     */
    public void toXML(String parentName, String indexName, StringBuilder builder)
    {
        this.toXML(parentName, indexName, builder, true);
    }

    /**
     * Convenience method to write out the full WPCategory XML; includes name if includeName is true.
     * Example output, where parentName = "Location", indexName = "CenterID":
     *
     * <Location><CenterID>Madison</CenterID><Name>Madison Clinic</Name></Location>
     *
     * @param parentName The XML tag of the parent surrounding the Category info
     * @param indexName The XML tag of the ID value for the category
     * @param builder The StringBuilder in which to append the String form of the XML output
     * @param includeName Whether to use the name value when creating this XML, or to just write out an empty value
     */
    public void toXML(String parentName, String indexName, StringBuilder builder, boolean includeName)
    {
        // With includeName false the Name tag is still written, just empty.
        String nameContents = includeName ? name : "";
        //Example:
        //<Location>
        //    <CenterID>Madison</CenterID>
        //    <Name>Madison Clinic</Name>
        //</Location>
        builder.append(WPXML.writeParent(parentName))
            .append(WPXML.writeTag(indexName, ID))
            .append(WPXML.writeTag("Name", nameContents))
            .append(WPXML.closeParent(parentName));
    }

    //region GETTERS
    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the category ID.
     *
     * @return The category ID.
     */
    public String getID()
    {
        return ID;
    }

    /**
     * Returns the index cast to a long.
     *
     * @return The index cast to a long.
     */
    public long getIndex()
    {
        return index;
    }

    /**
     * Returns the category name.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Returns whether or not this category's index can be converted numerically.
     *
     * @return True if the index is numeric.
     */
    public boolean isNumericValue()
    {
        return isNumericValue;
    }
    //endregion

    //region SETTERS

    /**
     * Sets the WPCategory name value.
     *
     * @param n The value to which to set the WPCategory name value.
     */
    public void setName(String n)
    {
        name = n;
    }
    //endregion

    @Override
    public String toString()
    {
        // Returns the name, not the ID.
        return name;
    }
}
