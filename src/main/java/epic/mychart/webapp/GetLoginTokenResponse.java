/*
 * Holds a login-token reply: a list of allowed hosts, an SSO-post flag, a redirect URL and a list
 * of Parameter values. An instance is filled either from an XML stream by parse or from a Parcel
 * by the Parcel constructor. writeToParcel writes the four fields in the exact order that
 * constructor reads them back.
 */
package epic.mychart.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A WebPageService response that holds the response for a "GetMyChartLoginToken" service.
 */
public class GetLoginTokenResponse implements WPParcelable
{
    //region Members
    private List<String> allowedHosts;
    private boolean isSSOPost;
    private String redirectURL;
    private List<Parameter> ssoParams;
    //endregion

    //region Constructors
    /**
     * Default constructor.
     */
    public GetLoginTokenResponse()
    {
        // A fresh instance gives empty lists, false and an empty string instead of null.
        allowedHosts = new ArrayList<>();
        isSSOPost = false;
        redirectURL = "";
        ssoParams = new ArrayList<>();
    }

    /**
     * Constructor using a parcel.
     * @param in The parcel.
     */
    public GetLoginTokenResponse(Parcel in)
    {
        allowedHosts = new ArrayList<>();
        // Reads into the list created just above, so the read order must stay in step with
        // writeToParcel.
        in.readStringList(allowedHosts);
        boolean[] arr = new boolean[1];
        // The flag travels as a one-element boolean array because writeToParcel writes it that
        // way, so the array here must also have length 1.
        in.readBooleanArray(arr);
        isSSOPost = arr[0];
        redirectURL = in.readString();
        ssoParams = new ArrayList<>();
        // Parameter's class loader is passed so the list elements can be rebuilt as Parameter
        // objects.
        in.readList(ssoParams, Parameter.class.getClassLoader());
    }
    //endregion

    //region WPParcelable Overrides
    @Override
    public void parse(XmlPullParser xPPP, String root) throws XmlPullParserException, IOException
    {
        // Moves past the current event before looping, then keeps reading events while
        // WPXML.checkParseLoop accepts the state for root.
        int state = xPPP.next();
        while (WPXML.checkParseLoop(xPPP, state, root))
        {
            if (state == XmlPullParser.START_TAG)
            {
                // Matching ignores the namespace and case, so "IsSSOPost" becomes "isssopost".
                // Locale.US keeps "I" from lowercasing to a dotless i, as it would under a Turkish
                // locale, which would break these string comparisons.
                String tag = WPXML.getElementNameWithoutNamespace(xPPP).toLowerCase(Locale.US);
                if (tag.equals("allowedhosts"))
                {
                    List<String> value = new ArrayList<>();
                    WPXML.parseStringArray(xPPP, state, value, "AllowedHosts");
                    setAllowedHosts(value);
                }
                else if (tag.equals("isssopost"))
                {
                    String text = xPPP.nextText();
                    boolean value;
                    // A missing or empty value counts as false. Otherwise Boolean.parseBoolean
                    // gives true only for "true" in any case, so "1" or "yes" gives false.
                    if (WPString.isNullOrEmpty(text))
                        value = false;
                    else
                        value = Boolean.parseBoolean(text);
                    setSSOPost(value);
                }
                else if (tag.equals("redirecturl"))
                {
                    String text = xPPP.nextText();
                    String value;
                    if (WPString.isNullOrEmpty(text))
                        value = "";
                    else
                        value = text;
                    setRedirectURL(value);
                }
                else if (tag.equals("ssoparams"))
                {
                    // Collects each "Parameter" element inside "SSOParams". Any tag other than
                    // these four falls through to the next event.
                    setSsoParams(WPXML.parseList(xPPP, "Parameter", "SSOParams", Parameter.class).getObjectList());
                }
            }
            state = xPPP.next();
        }
    }
    //endregion

    //region Parcelable Overrides
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The order of these writes defines the parcel layout that the Parcel constructor reads.
        parcel.writeStringList(this.allowedHosts);
        parcel.writeBooleanArray(new boolean[]{this.isSSOPost});
        parcel.writeString(this.redirectURL);
        parcel.writeList(this.ssoParams);
    }

    /**
     * Parcelable needs this static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<GetLoginTokenResponse> CREATOR = new Parcelable.Creator<GetLoginTokenResponse>()
    {
        @Override
        public GetLoginTokenResponse createFromParcel(Parcel parcel)
        {
            return new GetLoginTokenResponse(parcel);
        }

        @Override
        public GetLoginTokenResponse[] newArray(int i)
        {
            return new GetLoginTokenResponse[i];
        }
    };
    //endregion

    //region Accessors
    public List<String> getAllowedHosts()
    {
        return allowedHosts;
    }

    public void setAllowedHosts(List<String> value)
    {
        // Only this setter is public; the others are set only by parse. The given list is stored
        // as the same object.
        allowedHosts = value;
    }

    public boolean isSSOPost()
    {
        return isSSOPost;
    }

    private void setSSOPost(boolean value)
    {
        isSSOPost = value;
    }

    public String getRedirectURL()
    {
        return redirectURL;
    }

    private void setRedirectURL(String value)
    {
        redirectURL = value;
    }

    public List<Parameter> getSsoParams()
    {
        return ssoParams;
    }

    private void setSsoParams(List<Parameter> value)
    {
        ssoParams = value;
    }
    //endregion
}
