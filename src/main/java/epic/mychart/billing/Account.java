package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Represents a payload object for billing. */
public class Account implements WPParcelable
{
    /** The id. */
    private String id;
    /** The patient name. */
    private String patientName;
    /** The service area ID. */
    private String serviceAreaId;
    /** The service area name. */
    private String serviceAreaName;

    /** Describe the kinds of special objects contained in this Parcelable's marshaled representation. */
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special-content flags apply.
        return 0;
    }

    /**
     * Parses details of this Account object from an XmlPullParser instance.
     * @param parser The XmlPullParser from which to parse the account details.
     * @param currentTag the name of the current tag.
     * @throws XmlPullParserException If this parser encounters a parser exception.
     * @throws IOException If this parser encounters an IO/Networking exception.
     */
    @Override
    public void parse(XmlPullParser parser, String currentTag) throws XmlPullParserException, IOException
    {
        String parserName;

        // Moves past the current start tag before the loop. Reading continues while
        // WPXML.checkParseLoop allows it for currentTag.
        int eventCode = parser.next();

        while(WPXML.checkParseLoop(parser, eventCode, currentTag))
        {
            if (eventCode == XmlPullParser.START_TAG)
            {
                // The namespace is stripped and the name lowercased with Locale.US, so
                // "PatientName" and "patientname" both match. A fixed locale keeps letters like
                // "I" from changing under other device locales.
                parserName = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                // Unknown elements are skipped. If a known element appears twice, the later value
                // overwrites the earlier one.
                if (parserName.equals("patientname")) {
                    // nextText consumes the element text and stops on its end tag. The next
                    // parser.next at the bottom of the loop then advances past it.
                    this.setPatientName(parser.nextText());
                } else if (parserName.equals("id")) {
                    this.setId(parser.nextText());
                } else if (parserName.equals("serviceareaname")) {
                    this.setServiceAreaName(parser.nextText());
                } else if (parserName.equals("serviceareaid")) {
                    this.setServiceAreaId(parser.nextText());
                }
            }

            eventCode = parser.next();
        }
    }


    /** A parcelable object creator interface */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };


    /**
     * @return The id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return The patientName.
     */
    public String getPatientName()
    {
        return patientName;
    }

    /**
     * @return The service area ID.
     */
    public String getServiceAreaId()
    {
        return serviceAreaId;
    }

    /**
     * @return The service area name.
     */
    public String getServiceAreaName()
    {
        return serviceAreaName;
    }

    /**
     * @param id The id.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @param patientName The patientName to set.
     */
    public void setPatientName(String patientName)
    {
        this.patientName = patientName;
    }

    /**
     * @param serviceAreaId The service area ID to set.
     */
    public void setServiceAreaId(String serviceAreaId)
    {
        this.serviceAreaId = serviceAreaId;
    }

    /**
     * @param serviceAreaName The service area name to set.
     */
    public void setServiceAreaName(String serviceAreaName)
    {
        this.serviceAreaName = serviceAreaName;
    }

    /**
     * Returns a string representation of this Account. In this case, the Account's id.
     */
    @Override
    public String toString()
    {
        // Returns null when no id has been parsed or set.
        return id;
    }

    /**
     * Writes this Account data to the specified parcel.
     * @param out The parcel to write to.
     * @param flags Additional flags that define how the data is to be written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Fields are written in this order and must be read back in the same order by
        // Account(Parcel). Adding a field means changing both places.
        out.writeString(id);
        out.writeString(patientName);
        out.writeString(serviceAreaId);
        out.writeString(serviceAreaName);
    }

    /**
     * Creates a new Account instance from a parcel.
     * @param in Parcel to be used to create a new Account instance.
     */
    public Account(Parcel in)
    {
        // Reads in the same order writeToParcel writes: id, patientName, serviceAreaId,
        // serviceAreaName.
        id = in.readString();
        patientName = in.readString();
        serviceAreaId = in.readString();
        serviceAreaName = in.readString();
    }

    /**
     * Creates a new default instance of an Account object.
     */
    public Account()
    {
    }
}
