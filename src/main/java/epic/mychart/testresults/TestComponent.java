/*
 * Holds one result component of a lab test, filled either from XML by parse or from an Android
 * Parcel, and exposes its text and numeric fields along with a derived display range and flag
 * category. parse walks the component's child elements and sends each recognised tag to a setter,
 * and most of those setters store text through WPString.trimmedString. writeToParcel and the
 * Parcel constructor move the same thirteen fields in one fixed order. getDisplayRange and
 * getFlagType derive their answers from the stored text, not from the numeric fields.
 */
package epic.mychart.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestComponent implements WPParcelable
{
    /**
     * These are the categories getFlagType returns, and only the flag codes A and AA map to
     * something other than Normal.
     */
    public enum TestComponentFlagType {Panic, Abnormal, Normal}

    /**
     * Text fields start empty rather than null, so a tag missing from the XML reads back as an
     * empty string.
     */
    private String value = "";
    private String htmlValue = "";
    private String unit = "";
    private String low = "";
    private String high = "";
    private String refRange = "";
    private String flag = "";
    private String componentComments = "";
    private String htmlComponentComments = "";
    private String name = "";
    /**
     * NaN marks a numeric value that was absent or could not be parsed, and because NaN is unequal
     * to everything, itself included, it must be tested with Double.isNaN.
     */
    private double numericHigh = Double.NaN;
    private double numericLow = Double.NaN;
    private double numericValue = Double.NaN;


    public void setValue(String value)
    {
        this.value = WPString.trimmedString(value);
    }

    public void setUnit(String unit)
    {
        this.unit = WPString.trimmedString(unit);
    }

    public void setLow(String low)
    {
        this.low = WPString.trimmedString(low);
    }

    public void setHigh(String high)
    {
        this.high = WPString.trimmedString(high);
    }

    public void setRefRange(String refRange)
    {
        this.refRange = WPString.trimmedString(refRange);
    }

    public void setFlag(String flag)
    {
        this.flag = WPString.trimmedString(flag);
    }

    public void setName(String name)
    {
        this.name = WPString.trimmedString(name);
    }

    /**
     * The RefRange text is preferred, and a range is built from Low and High only when that text
     * is empty: low 3.5 and high 5.0 give 3.5-5.0, low alone gives 3.5, and with neither set the
     * empty string is returned.
     */
    public String getDisplayRange()
    {
        String refRange = getRefRange();
        if (refRange.length() == 0)
        {
            String high = getHigh();
            String low = getLow();
            if (low.length() > 0 && high.length() > 0)
            {
                refRange = low + "-" + high;
            }
            else if (low.length() > 0)
            {
                refRange = low;
            }
            else if (high.length() > 0)
            {
                refRange = high;
            }
        }
        return refRange;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // Events are read until WPXML.checkParseLoop reports endTag. For each recognised start
        // tag, nextText consumes the text and leaves the parser on that element's end tag, and the
        // trailing next call moves past it.
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, endTag))
        {
            // Unlisted tags and all other event types fall through to the trailing parser.next
            // call without being stored.
            if (event == XmlPullParser.START_TAG)
            {
                String tag = WPXML.getElementNameWithoutNamespace(parser);
                if (tag.equalsIgnoreCase("ComponentComments"))
                {
                    // Comments pass through WPString.fixNewLines and are stored untrimmed, because
                    // setComponentComments assigns the value directly.
                    setComponentComments(WPString.fixNewLines(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("Flag"))
                {
                    setFlag(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("High"))
                {
                    setHigh(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("Low"))
                {
                    setLow(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("Name"))
                {
                    setName(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("RefRange"))
                {
                    setRefRange(WPString.fixNewLines(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("Unit"))
                {
                    setUnit(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("Value"))
                {
                    setValue(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("NumericHigh"))
                {
                    // If Double.valueOf cannot read the text, an empty element included, the
                    // NumberFormatException is swallowed. The field keeps its earlier value, which
                    // is NaN on a fresh object, and parsing continues.
                    try
                    {
                        setNumericHigh(Double.valueOf(parser.nextText()));
                    }
                    catch (NumberFormatException ignored) {}
                }
                else if (tag.equalsIgnoreCase("NumericLow"))
                {
                    try
                    {
                        setNumericLow(Double.valueOf(parser.nextText()));
                    }
                    catch (NumberFormatException ignored) {}
                }
                else if (tag.equalsIgnoreCase("NumericValue"))
                {
                    try
                    {
                        setNumericValue(Double.valueOf(parser.nextText()));
                    }
                    catch (NumberFormatException ignored) {}
                }
                else if (tag.equalsIgnoreCase("HtmlValue"))
                {
                    // The HTML variants skip trimming because their setters assign the text
                    // directly.
                    setHtmlValue(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("HtmlComments"))
                {
                    setHtmlComponentComments(parser.nextText());
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents()
    {
        // Returning zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Ten strings and then three doubles are written in exactly the order the Parcel
        // constructor reads them. Changing a field in only one of the two places shifts every
        // later read onto the wrong field.
        dest.writeString(value);
        dest.writeString(htmlValue);
        dest.writeString(unit);
        dest.writeString(low);
        dest.writeString(high);
        dest.writeString(refRange);
        dest.writeString(flag);
        dest.writeString(componentComments);
        dest.writeString(htmlComponentComments);
        dest.writeString(name);
        dest.writeDouble(numericHigh);
        dest.writeDouble(numericLow);
        dest.writeDouble(numericValue);
    }

    /**
     * Android rebuilds instances and arrays through this static CREATOR, and each object comes
     * from the Parcel constructor.
     */
    public static final Parcelable.Creator<TestComponent> CREATOR = new Parcelable.Creator<TestComponent>()
    {

        @Override
        public TestComponent createFromParcel(Parcel source)
        {
            return new TestComponent(source);
        }

        @Override
        public TestComponent[] newArray(int size)
        {
            return new TestComponent[size];
        }
    };

    /**
     * This must read in the same sequence that writeToParcel writes. Parcel.readString returns
     * null wherever null was written, so text fields are not guaranteed to be non-null after
     * unparcelling.
     */
    public TestComponent(Parcel source)
    {
        value = source.readString();
        htmlValue = source.readString();
        unit = source.readString();
        low = source.readString();
        high = source.readString();
        refRange = source.readString();
        flag = source.readString();
        componentComments = source.readString();
        htmlComponentComments = source.readString();
        this.name = source.readString();
        numericHigh = source.readDouble();
        numericLow = source.readDouble();
        numericValue = source.readDouble();
    }

    /**
     * Every text field stays empty and every numeric field stays NaN until parse or the setters
     * fill them.
     */
    public TestComponent()
    {
    }

    /**
     * After upper-casing, A gives Abnormal and AA gives Panic, while anything else, such as an
     * empty flag or H, gives Normal.
     */
    public TestComponentFlagType getFlagType()
    {
        String flag = getFlag().toUpperCase();
        switch (flag)
        {
            case "A":
                return TestComponentFlagType.Abnormal;
            case "AA":
                return TestComponentFlagType.Panic;
            default:
                return TestComponentFlagType.Normal;
        }
    }

    public boolean isAbnormal()
    {
        // This is true for both Abnormal and Panic.
        return getFlagType() != TestComponentFlagType.Normal;
    }

    public String getComponentComments()
    {
        return componentComments;
    }

    public String getFlag()
    {
        // Null is mapped to an empty string so that getFlagType can upper-case the result without
        // a null check.
        return flag == null ? "" : flag;
    }

    public String getHigh()
    {
        return high;
    }

    public String getHtmlComponentComments()
    {
        return htmlComponentComments;
    }

    public String getHtmlValue()
    {
        return htmlValue;
    }

    public String getLow()
    {
        return low;
    }

    public String getName()
    {
        return name;
    }

    public double getNumericHigh()
    {
        return numericHigh;
    }

    public double getNumericLow()
    {
        return numericLow;
    }

    public double getNumericValue()
    {
        return numericValue;
    }

    public String getRefRange()
    {
        return refRange;
    }

    public String getUnit()
    {
        return unit;
    }

    public String getValue()
    {
        return value;
    }

    public void setComponentComments(String componentComments)
    {
        this.componentComments = componentComments;
    }

    public void setNumericHigh(double numericHigh)
    {
        this.numericHigh = numericHigh;
    }

    public void setNumericLow(double numericLow)
    {
        this.numericLow = numericLow;
    }

    public void setNumericValue(double numericValue)
    {
        this.numericValue = numericValue;
    }

    private void setHtmlComponentComments(String htmlComponentComments)
    {
        this.htmlComponentComments = htmlComponentComments;
    }

    private void setHtmlValue(String htmlValue)
    {
        this.htmlValue = htmlValue;
    }
}
