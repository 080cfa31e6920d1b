/*
 * Represents one questionnaire: its ID, name, a context and context ID, and whether it has been
 * filled in and can be reviewed. parse fills the fields from XML element names matched without
 * regard to case. The Parcel constructor and writeToParcel carry the same fields across processes
 * in one fixed order.
 */
package epic.mychart.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Questionnaire implements WPParcelable
{
    private String ID, name, context, contextId;
    private boolean beenFilled, canBeReviewed;

    public Questionnaire()
    {
    }

    /**
     * Reads the four strings and then the flag pair, in the order writeToParcel writes them.
     */
    public Questionnaire(Parcel in)
    {
        ID = in.readString();
        name = in.readString();
        context = in.readString();
        contextId = in.readString();
        // The array must be two long, the length writeToParcel writes, because readBooleanArray
        // rejects a length that differs.
        boolean[] booleanArray = new boolean[2];
        in.readBooleanArray(booleanArray);
        beenFilled = booleanArray[0];
        canBeReviewed = booleanArray[1];
    }

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>()
    {
        @Override
        public Questionnaire[] newArray(int size) { return new Questionnaire[size]; }

        @Override
        public Questionnaire createFromParcel(Parcel source) { return new Questionnaire(source); }
    };

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int event = parser.next();

        // Stops at the element named by endTag; elements other than the six known names are not
        // read, but their children are still walked.
        while (WPXML.checkParseLoop(parser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                final String name = WPXML.getElementNameWithoutNamespace(parser);

                if (name.equalsIgnoreCase("ID")) {
                    ID = parser.nextText();
                } else if (name.equalsIgnoreCase("Name")) {
                    this.name = parser.nextText();
                } else if (name.equalsIgnoreCase("BeenFilled")) {
                    // Only "true" in any letter case gives true; any other text gives false.
                    beenFilled = Boolean.valueOf(parser.nextText());
                } else if (name.equalsIgnoreCase("CanBeReviewed")) {
                    canBeReviewed = Boolean.valueOf(parser.nextText());
                } else if (name.equalsIgnoreCase("Context")) {
                    context = parser.nextText();
                } else if (name.equalsIgnoreCase("ContextID")) {
                    contextId = parser.nextText();
                }
            }

            event = parser.next();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(ID);
        dest.writeString(name);
        dest.writeString(context);
        dest.writeString(contextId);
        dest.writeBooleanArray(new boolean[] {beenFilled, canBeReviewed});
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns true if the Questionnaire has been completed.
     */
    public boolean isBeenFilled() { return beenFilled; }
}
