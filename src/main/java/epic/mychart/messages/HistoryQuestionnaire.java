/*
 * Holds one history questionnaire's ID, display name, context pair and two flags. parse fills
 * these from XML, and the class is carried between components as a Parcelable. parse reads child
 * elements by exact name until the end tag and leaves a field unset when its element is absent.
 * writeToParcel and the Parcel constructor must stay in step: both use the order context, context
 * ID, questionnaire ID, a two-element boolean array, then name.
 */
package epic.mychart.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A questionnaire from the patient's history
 *
 */
public class HistoryQuestionnaire implements WPParcelable
{
    private boolean filled;
    private boolean canBeReviewed;
    private String name, context, ctxId, qId;

    /**
     * Creator implementation for WPParcelable.
     */
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<HistoryQuestionnaire> CREATOR = new Parcelable.Creator<HistoryQuestionnaire>()
    {
        @Override
        public HistoryQuestionnaire createFromParcel(Parcel source)
        {
            return new HistoryQuestionnaire(source);
        }

        @Override
        public HistoryQuestionnaire[] newArray(int size)
        {
            return new HistoryQuestionnaire[size];
        }
    };

    /**
     * Leaves every field at its default, null strings and false flags, until parse or the setters
     * fill them.
     */
    public HistoryQuestionnaire()
    {
    }

    public HistoryQuestionnaire(Parcel in)
    {
        this.context = in.readString();
        this.ctxId = in.readString();
        this.qId = in.readString();
        // readBooleanArray needs the array length to match the length written, so this must stay 2
        // to match writeToParcel; index 0 is filled and index 1 is canBeReviewed.
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        this.filled = booleans[0];
        this.canBeReviewed = booleans[1];
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.context);
        dest.writeString(this.ctxId);
        dest.writeString(this.qId);
        boolean[] booleans = new boolean[2];
        booleans[0] = this.filled;
        booleans[1] = this.canBeReviewed;
        dest.writeBooleanArray(booleans);
        dest.writeString(this.name);
    }

    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException when it is unboxed into
     * the primitive field.
     */
    public void setFilled(Boolean b){ filled = b;}

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = WPXML.getElementNameWithoutNamespace(parser);

                // Matching is exact and case-sensitive: an element spelled "id" or "name" is
                // skipped rather than read.
                if (tagName.equals("ID"))
                {
                    this.qId = parser.nextText();
                }
                else if (tagName.equals("Name"))
                {
                    this.name = parser.nextText();
                }
                else if (tagName.equals("BeenFilled"))
                {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text gives false, which is then unboxed into the field.
                    this.filled = Boolean.valueOf(parser.nextText());
                }
                else if (tagName.equals("CanBeReviewed"))
                {
                    this.canBeReviewed = Boolean.valueOf(parser.nextText());
                }
                else if (tagName.equals("Context"))
                {
                    this.context = parser.nextText();
                }
                else if (tagName.equals("ContextID"))
                {
                    this.ctxId = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getContext()
    {
        return context;
    }

    public String getCtxId()
    {
        return ctxId;
    }

    public String getqId()
    {
        return qId;
    }

    public boolean isFilled()
    {
        return filled;
    }

    public void setContext(String context)
    {
        this.context = context;
    }

    public void setCtxId(String ctxId)
    {
        this.ctxId = ctxId;
    }

    public void setqId(String qId)
    {
        this.qId = qId;
    }

}
