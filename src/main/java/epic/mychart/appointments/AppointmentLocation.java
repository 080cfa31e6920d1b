/*
 * Holds one appointment location (id, name, address, instructions and time zone), filled either by
 * parse from XML or by the Parcel constructor, and restored from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: id, name,
 * instructions, time zone, then address. Fields start as empty strings, an empty address and an
 * empty list, so a location missing XML elements still returns non-null values.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.sharedmodel.WPAddress;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppointmentLocation implements WPParcelable
{
    private String _id = "";
    private String _name = "";
    private WPAddress _address = new WPAddress();
    private final ArrayList<String> _instructions = new ArrayList<>();
    private String _timeZone = "";

    //region WPParcelable Implementation
    public AppointmentLocation (Parcel in)
    {
        _id = in.readString();
        _name = in.readString();
        // The list field is final, so readStringList fills the existing list instead of replacing
        // it.
        in.readStringList(_instructions);
        _timeZone = in.readString();
        // The address is read last because writeToParcel writes it last; any change in field order
        // on either side breaks unparcelling.
        _address = in.readParcelable(_address.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<AppointmentLocation> CREATOR = new Parcelable.Creator<AppointmentLocation>()
    {
        @Override
        public AppointmentLocation createFromParcel (Parcel in)
        {
            return new AppointmentLocation(in);
        }

        @Override
        public AppointmentLocation[] newArray (int size)
        {
            return new AppointmentLocation[size];
        }
    };

    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags)
    {
        // Keep this order identical to the Parcel constructor.
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeStringList(_instructions);
        dest.writeString(_timeZone);
        dest.writeParcelable(_address, flags);
    }
    //endregion

    //region Parsing
    public AppointmentLocation () { }

    @Override
    public void parse (XmlPullParser parser, String masterTag) throws XmlPullParserException, IOException
    {
        // Advances past the current event before the loop, which runs while WPXML.checkParseLoop
        // returns true for the current event and masterTag.
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, masterTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Names are lowercased with Locale.US, so "TimeZone" and "timezone" both match;
                // unrecognised elements are skipped.
                switch (WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US))
                {
                    case "id":
                        _id = parser.nextText();
                        break;
                    case "name":
                        _name = parser.nextText();
                        break;
                    case "address":
                        // A new WPAddress replaces the old one, so if Address appears twice only
                        // the last one is kept.
                        _address = new WPAddress();
                        _address.parse(parser, "Address");
                        break;
                    case "instructions":
                        WPXML.parseStringArray(parser, eventType, _instructions, "Instructions");
                        break;
                    case "timezone":
                        _timeZone = parser.nextText();
                        break;
                }
            }

            eventType = parser.next();
        }
    }
    //endregion

    //region Getters
    public String getId ()
    {
        return _id;
    }

    public String getName ()
    {
        return _name;
    }

    /**
     * Gets the address formatted with line breaks as a {@code String}.
     * @return The formatted address, or an empty string if there is no address.
     */
    public String getAddressForDisplay()
    {
        // The address can be null after unparcelling, because readParcelable gives back null when
        // null was written.
        if(_address == null)
        {
            return "";
        }

        return String.join("\n", _address.getLines());
    }

    /**
     *
     * @return the instructions for this appointment location.
     */
    public ArrayList<String> getInstructions()
    {
        // Returns the live list, so changes made by callers also change this location.
        return _instructions;
    }

    /**
     * The time zone that the appointment location is in.
     */
    public String getTimeZone() { return _timeZone; }
    //endregion
}
