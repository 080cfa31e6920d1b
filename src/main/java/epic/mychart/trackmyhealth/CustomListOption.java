/*
 * Holds one option of a custom list: an abbreviation, a value and a patient-friendly name, filled
 * either from XML by parse or from a Parcel. writeToParcel and the Parcel constructor use the same
 * three-string order, which CREATOR depends on. getName and getDisplayName show the friendly name
 * and fall back to the value when it is blank.
 */
package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.custominterfaces.NamedItem;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A {@link NamedItem} from a custom list.
 *
 */
public class CustomListOption implements WPParcelable, NamedItem
{
    /**
     * Rebuilds options through the Parcel constructor, so writeToParcel and that constructor must
     * keep the same field order.
     */
    public static final Parcelable.Creator<CustomListOption> CREATOR = new Parcelable.Creator<CustomListOption>() {
        @Override
        public CustomListOption createFromParcel(Parcel source)
        {
            return new CustomListOption(source);
        }

        @Override
        public CustomListOption[] newArray(int size)
        {
            return new CustomListOption[size];
        }
    };

    /** Map of concatenated string of friendly name and custom list item value to actual value */
    public static final Map<String, String> FRIENDLY_NAME_VALUE_MAP = new HashMap<>();

    /**
     * Fields start as empty strings, so the getters return "" rather than null before parsing.
     */
    private String _abbreviation = "";

    private String _value = "";

    private String _patientFriendlyName = "";

    public CustomListOption() { }

    /**
     * Reads abbreviation, value and friendly name in the order writeToParcel writes them.
     */
    public CustomListOption(Parcel in) {
        _abbreviation = in.readString();
        _value = in.readString();
        _patientFriendlyName = in.readString();
    }

    @Override
    public void parse(XmlPullParser parser, String topLevelParseToken) throws XmlPullParserException, IOException {
        int event;
        // Each pass reads the next event first; WPXML.checkParseLoop decides, from that event and
        // topLevelParseToken, whether this element is finished.
        do {
            event = parser.next();
            if (event == XmlPullParser.START_TAG) {

                // Tag names are lower-cased and stripped of any namespace, so
                // "PatientFriendlyName" and "patientfriendlyname" both match the switch.
                String xmlKey = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser));

                // Tags not listed are skipped, so their fields keep the empty default.
                switch (xmlKey) {
                    case ("abbreviation"):
                        setAbbreviation(WPXML.replaceSpecialCharacters(parser.nextText(), true));
                        break;
                    case ("value"):
                        setValue(WPXML.replaceSpecialCharacters(parser.nextText(), true));
                        break;
                    case ("patientfriendlyname"):
                        setPatientFriendlyName(WPXML.replaceSpecialCharacters(parser.nextText(), true));
                }
            }
        } while (WPXML.checkParseLoop(parser, event, topLevelParseToken));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_abbreviation);
        dest.writeString(_value);
        dest.writeString(_patientFriendlyName);
    }

    @Override
    public String getName()
    {
        return getDisplayName();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getDisplayName() {
        // A friendly name that is null, empty or only spaces falls back to the value; for example,
        // "  " with value "Daily" shows "Daily".
        if (!WPString.isNullOrWhiteSpace(_patientFriendlyName)) {
            return _patientFriendlyName;
        }
        else {
            return _value;
        }
    }

    public String getAbbreviation() {
        return _abbreviation;
    }

    public String getValue() {
        return _value;
    }

    private void setAbbreviation(String abbreviation) {
        _abbreviation = abbreviation;
    }

    private void setPatientFriendlyName(String patientFriendlyName) {
        _patientFriendlyName = patientFriendlyName;
    }

    private void setValue(String value) {
        _value = value;
    }
}
