/*
 * Holds the result of a GetExtensibleLink call: a URL, a launch mode and a list of whitelisted
 * domains. It is filled either by parse, from the response XML, or from a Parcel. writeToParcel
 * writes the URL, the launch mode code and the domain list in the same order the Parcel
 * constructor reads them, so the two must change together. LaunchMode maps codes 1, 2 and 3 to
 * constants and falls back to External for any other code.
 */
package epic.mychart.telemedicine.mibevo;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetExtensibleLinkResponse implements WPParcelable
{
    private String mUrl;

    private LaunchMode mLaunchMode;

    /** A list of domains that are whitelisted to support the launch of the dynamic URL response. */
    private List<String> mWhitelistedDomains;

    public GetExtensibleLinkResponse() {}

    public GetExtensibleLinkResponse(Parcel in)
    {
        mUrl = in.readString();
        // The read order must match writeToParcel. An unknown launch mode code is read back as
        // External.
        mLaunchMode = LaunchMode.getEnum(in.readInt());
        mWhitelistedDomains = new ArrayList<>();
        in.readStringList(mWhitelistedDomains);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mUrl);
        dest.writeInt(mLaunchMode.getValue());
        dest.writeStringList(mWhitelistedDomains);
    }

    @Override
    public void parse(XmlPullParser parser, String node) throws XmlPullParserException, IOException
    {
        // Advances event by event until WPXML.checkParseLoop reports the end of the element named
        // by node.
        for (int eventType = parser.getEventType(); WPXML.checkParseLoop(parser, eventType, node); eventType = parser.next())
        {
            // Event type 2 is XmlPullParser.START_TAG, so only opening elements are inspected.
            if (eventType == 2)
            {
                // The namespace is stripped and the name is lowercased, so "URL" and "url" match
                // the same branch.
                String name = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser));

                if (name.equals("url"))
                {
                    mUrl = parser.nextText().trim();
                }
                else if (name.equals("launchmode"))
                {
                    // An empty launchmode leaves mLaunchMode unchanged. Otherwise "3" gives Popup
                    // and "7" falls back to External, while non-numeric text makes Integer.valueOf
                    // throw NumberFormatException.
                    String intString = parser.nextText().trim();
                    if (!intString.isEmpty())
                    {
                        int value = Integer.valueOf(intString);
                        mLaunchMode = LaunchMode.getEnum(value);
                    }
                }
                else if (name.equals("whitelisteddomains"))
                {
                    // Each whitelisteddomains element replaces the list, so if the element appears
                    // more than once only the last one is kept.
                    mWhitelistedDomains = new ArrayList<>();
                    WPXML.parseStringArray(parser, eventType, mWhitelistedDomains, "whitelistedDomains");
                }
            }
        }
    }

    public static final Parcelable.Creator<GetExtensibleLinkResponse> CREATOR = new Parcelable.Creator<GetExtensibleLinkResponse>()
    {
        @Override
        public GetExtensibleLinkResponse createFromParcel(Parcel in)
        {
            return new GetExtensibleLinkResponse(in);
        }

        @Override
        public GetExtensibleLinkResponse[] newArray(int size)
        {
            return new GetExtensibleLinkResponse[size];
        }
    };

    enum LaunchMode
    {
        Internal(1),
        External(2),
        Popup(3);

        int mValue;

        LaunchMode(int value) { this.mValue = value; }

        static LaunchMode getEnum(int value)
        {
            for (LaunchMode launchMode : values())
            {
                if (launchMode.getValue() == value)
                {
                    return launchMode;
                }
            }
            // Any code outside 1 to 3, such as 0 or 9, maps to External.
            return LaunchMode.External;
        }

        int getValue() {
            return mValue;
        }
    }

    /**
     * Returns a copy, so callers that change the returned list do not affect this response.
     */
    public List<String> getWhitelistedDomains() { return new ArrayList<>(mWhitelistedDomains); }

    public LaunchMode getLaunchMode() {
        return mLaunchMode;
    }

    public String getUrl() {
        return mUrl;
    }
}
