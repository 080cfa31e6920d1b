/*
 * Represents one procedure within a surgical case: a name plus an ordered list of providers,
 * loaded from XML by parse or restored from a Parcel. Both constructors start with an empty
 * provider list, which parse may replace with the list WPXML.parseList builds. getPrimarySurgeon
 * treats the first provider in that list as the primary surgeon.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SurgicalProcedure implements WPParcelable
{
    /**
     * Set to "" only by the no-argument constructor; the Parcel constructor stores whatever
     * readString returns.
     */
    private String _name;
    private List<WPProvider> _providers;

    // region WPParcelable

    public void parse(XmlPullParser xpp, String namespace) throws XmlPullParserException, IOException
    {
        int eventType  = xpp.next();

        while (WPXML.checkParseLoop(xpp, eventType, namespace))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US makes matching case-insensitive regardless of device
                // locale; the case labels must stay lowercase.
                String tagName =  WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                switch (tagName)
                {
                    case "name":
                        _name = xpp.nextText();
                        break;
                    case "providers":
                        // Replaces the list built by the constructor rather than adding to it.
                        _providers = WPXML.parseList(xpp, "Provider", "Providers", WPProvider.class).getObjectList();
                        break;
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * The parcel holds the name, then the provider list; SurgicalProcedure(Parcel) reads exactly that, so
     * the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_name);
        dest.writeTypedList(_providers);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * CREATOR
     */
    public static final Parcelable.Creator<SurgicalProcedure> CREATOR = new Parcelable.Creator<SurgicalProcedure>() {
        public SurgicalProcedure createFromParcel(Parcel in) {
            return new SurgicalProcedure(in);
        }

        public SurgicalProcedure[] newArray(int size) {
            return new SurgicalProcedure[size];
        }
    };

    // endregion

    public SurgicalProcedure()
    {
        _providers = new ArrayList<>();
        _name = "";
    }

    /**
     * Constructor creating an object from a parcel.
     * @param in A parcel containing the data of a previously constructed object.
     */
    public SurgicalProcedure(Parcel in)
    {
        // The list must exist before readTypedList, which fills it in place.
        _providers = new ArrayList<>();
        _name = in.readString();

        in.readTypedList(_providers, WPProvider.CREATOR);
    }

    // region Getters

    public String getName()
    {
        return _name;
    }

    // endregion

    public WPProvider getPrimarySurgeon()
    {
        // Position 0 counts as primary; an empty list yields null rather than an exception.
        return _providers.size() > 0 ? _providers.get(0) : null;
    }
}
