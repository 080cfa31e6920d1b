/*
 * Reads a billing account's guarantor name, address and phone from the account XML and passes them
 * between screens in a Parcel. parse fills the three strings from same-named children in any
 * order. writeToParcel and the Parcel constructor move them as three strings in one fixed order.
 */
package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The guarantor's name, address and phone of a billing account, as the account details send them. */
public class AccountDemographics implements WPParcelable
{
    private String name;
    private String address;
    private String phone;

    public AccountDemographics()
    {
    }

    public AccountDemographics(Parcel in)
    {
        // Same order as writeToParcel.
        name = in.readString();
        address = in.readString();
        phone = in.readString();
    }

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, parentTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                if (tag.equals("name"))
                {
                    name = parser.nextText();
                }
                else if (tag.equals("address"))
                {
                    address = parser.nextText();
                }
                else if (tag.equals("phone"))
                {
                    phone = parser.nextText();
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

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The order must match the Parcel constructor: name, address, phone.
        out.writeString(name);
        out.writeString(address);
        out.writeString(phone);
    }

    public static final Parcelable.Creator<AccountDemographics> CREATOR = new Parcelable.Creator<AccountDemographics>()
    {
        public AccountDemographics createFromParcel(Parcel in)
        {
            return new AccountDemographics(in);
        }

        public AccountDemographics[] newArray(int size)
        {
            return new AccountDemographics[size];
        }
    };
}
