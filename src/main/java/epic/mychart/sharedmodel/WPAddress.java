/*
 * Holds a postal address parsed from XML: city, house number and ZIP as text, street lines as a
 * list, and country, county, district and state as WPCategory objects. parse fills every field in
 * place, including the four categories, which the constructors create once and keep final.
 * toString builds a display string from the lines, city, state name and ZIP. The Parcel
 * constructor and writeToParcel copy every field in one fixed order.
 */
package epic.mychart.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WPAddress implements WPParcelable
{
    ////////////
    //
    // Members
    //
    ////////////

    // <City>
    private String          city                    = "";

    // <Country>
    private final WPCategory country;

    // <County>
    private final WPCategory county;

    // <District>
    private final WPCategory district;

    // <HouseNumber>
    private String          houseNumber             = "";

    // <Lines> - Represents "1255 Fake Street"
    private final ArrayList<String> lines           = new ArrayList<String>();

    // <State>
    private final WPCategory state;

    // <ZIP>
    private String          zip                     = "";

    ////////////
    //
    // Constructors
    //
    ////////////

    public WPAddress()
        {
        // The categories are created empty here so parse can fill them in place, since the final
        // fields are never replaced afterward.
        country     = new WPCategory();
        county      = new WPCategory();
        district    = new WPCategory();
        state       = new WPCategory();
        }

    // Constructor for deserialization
    public WPAddress(Parcel in)
    {
        // One class loader serves all four nested objects because they share the WPCategory type.
        ClassLoader classLoader = WPCategory.class.getClassLoader();

        this.city = in.readString();
        this.country = in.readParcelable(classLoader);
        this.county = in.readParcelable(classLoader);
        this.district = in.readParcelable(classLoader);
        this.houseNumber = in.readString();
        // Reads into the list created at field initialization, because the final field cannot be
        // reassigned.
        in.readStringList(this.lines);
        this.state = in.readParcelable(classLoader);
        this.zip = in.readString();
    }

    ////////////
    //
    // Implemented for WPParcelable Interface
    //
    ////////////

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match the Parcel constructor: city, country, county, district, house
        // number, lines, state, ZIP.
        dest.writeString(this.city);
        dest.writeParcelable(this.country, flags);
        dest.writeParcelable(this.county, flags);
        dest.writeParcelable(this.district, flags);
        dest.writeString(this.houseNumber);
        dest.writeStringList(this.lines);
        dest.writeParcelable(this.state, flags);
        dest.writeString(this.zip);
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    ////////////
    //
    // Methods
    //
    ////////////

    /**
     * Gets the value of {@link #city}.
     *
     * @return The value of {@link #city}.
     */

    public String getCity()
        {
        return city;
        }

    /**
     * Gets the value of houseNumber.
     *
     * @return The value of {@link #houseNumber}.
     */

    public String getHouseNumber()
        {
        return houseNumber;
        }

    /**
     * <p>Gets the {@link #lines}. Note that since there is no expectation for a return value, lines will pass you a reference to {@link #lines}
     * rather than a copy.</p>
     *
     * @return The {@link #lines}.
     */

    public ArrayList<String> getLines()
        {
        return lines;
        }

    /**
     * Gets the value of {@link #zip}.
     *
     * @return The value of {@link #zip}.
     */

    public String getZip()
        {
        return zip;
        }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int event = parser.next();

        while (WPXML.checkParseLoop(parser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                // Names are compared case-sensitively here, unlike the other model classes, so an
                // element spelled "city" or "Zip" is not read.
                final String name = WPXML.getElementNameWithoutNamespace(parser);

                if (name.equals("City"))
                {
                    setCity(parser.nextText());
                }
                else if (name.equals("HouseNumber"))
                {
                    setHouseNumber(parser.nextText());
                }
                else if (name.equals("ZIP"))
                {
                    setZip(parser.nextText());
                }
                else if (name.equals("Country"))
                {
                    country.parse(parser, "Country");
                }
                else if (name.equals("County"))
                {
                    county.parse(parser, "County");
                }
                else if (name.equals("District"))
                {
                    district.parse(parser, "District");
                }
                else if (name.equals("State"))
                {
                    state.parse(parser, "State");
                }
                else if (name.equals("Lines"))
                {
                    // The current event and the existing list are both passed in, so the entries
                    // of the Lines element go into the list this address already holds.
                    WPXML.parseStringArray(parser, event, lines, "Lines");
                }
            }

            event = parser.next();
        }
    }

    /**
     * Puts the lines first, each trimmed and on its own line, followed by "city, state ZIP". For
     * example, lines "12 Main St " and city "Madison", state name "WI" and ZIP "53703" give "12
     * Main St\nMadison, WI 53703".
     */
    public String toString()
    {
        StringBuilder address = new StringBuilder();
        StringBuilder stateCity = new StringBuilder();

        // Add each line as it's own line
        for (String s: lines)
        {
            address.append(s.trim()).append("\n");
        }

        stateCity.append(city).append(", ").append(state.getName()).append(" ").append(zip);
        // An empty city leaves the text starting with ", ", which is removed, so an empty city
        // with "WI" and "53703" becomes "WI 53703".
        if (stateCity.charAt(0) == ',')
        {
            stateCity.delete(0, 2);
        }

        String stateCityStr = stateCity.toString().trim();
        // With no city, state or ZIP text, the newline after the last line is dropped, or an empty
        // string is returned when there are no non-blank lines either.
        if (WPString.isNullOrWhiteSpace(stateCityStr))
        {
            if (WPString.isNullOrWhiteSpace(address.toString()))
            {
                return "";
            }
            address.delete(address.length() - 1, address.length()); // Delete last newline
        }
        else
        {
            // Otherwise the combined line follows the last newline, with no newline after it.
            address.append(stateCityStr);
        }
        return address.toString();
    }

    // Sets the value of {@link #city}.
    private void setCity(String city)
        {
        this.city = city;
        }

    private void setHouseNumber(String houseNumber)
        {
        this.houseNumber = houseNumber;
        }

    // Sets the value of {@link #zip}.
    private void setZip(String zip)
        {
        this.zip = zip;
        }

    ////////////
    //
    // Constants
    //
    ////////////

    public static final Parcelable.Creator<WPAddress> CREATOR = new Parcelable.Creator<WPAddress>()
    {

        public WPAddress createFromParcel(Parcel in)
        {
            return new WPAddress(in);
        }

        public WPAddress[] newArray(int size)
        {
            return new WPAddress[size];
        }
    };
}
