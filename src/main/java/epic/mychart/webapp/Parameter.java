/*
 * A name and value pair that parse fills from XML and that can travel between Android components
 * as a Parcel. Both fields start as empty strings, so a pair whose XML has no Name or Value
 * element keeps an empty string, not null. The Parcel constructor reads the two strings in the
 * order writeToParcel writes them, and CREATOR is what the platform calls to rebuild instances.
 */
package epic.mychart.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A name and value pair, sent to the web page service or read from its SSOParams.
 */
public class Parameter implements WPParcelable
{
    private String name = "";
    private String value = "";

    public Parameter()
    {
    }

    /**
     * No null check is made here, so a null argument stays null.
     */
    public Parameter(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public Parameter(Parcel in)
    {
        // Same order as writeToParcel.
        name = in.readString();
        value = in.readString();
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // The loop reads events until WPXML.checkParseLoop ends it at endTag. Tag names are
        // compared ignoring case, nextText consumes the element's text, and any other element is
        // skipped.
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = WPXML.getElementNameWithoutNamespace(parser);
                if (tag.equalsIgnoreCase("Name"))
                {
                    name = parser.nextText();
                }
                else if (tag.equalsIgnoreCase("Value"))
                {
                    value = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(value);
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild Parameter objects and
     * arrays of them.
     */
    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>()
    {
        @Override
        public Parameter createFromParcel(Parcel source)
        {
            return new Parameter(source);
        }

        @Override
        public Parameter[] newArray(int size)
        {
            return new Parameter[size];
        }
    };
}
