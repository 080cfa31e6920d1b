/*
 * Carries the server's Google Fit settings for the current patient between screens. parse fills it
 * from the XML, and writeToParcel and the Parcel constructor copy every field in one fixed order.
 * Child objects and lists are handed to their own parse methods or to WPXML.parseList. Both lists
 * are final and are only cleared and refilled, so a list returned by a getter stays the live one.
 * The available row types are not read from the XML; setAvailableRowsType sets them.
 */
package epic.mychart.googlefit;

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

/**
 * What the server says about Google Fit linking for the current patient: whether linking is
 * allowed, how many days a sync reaches back, the link state of this device, the other linked
 * devices and the flowsheet rows allowed for syncing. The available row types are filled in by the
 * app from the patient's active flowsheets.
 */
public class GoogleFitInfo implements WPParcelable
{
    public static final Parcelable.Creator<GoogleFitInfo> CREATOR = new Parcelable.Creator<GoogleFitInfo>()
    {
        @Override
        public GoogleFitInfo createFromParcel(Parcel source)
        {
            return new GoogleFitInfo(source);
        }

        @Override
        public GoogleFitInfo[] newArray(int size)
        {
            return new GoogleFitInfo[size];
        }
    };

    private boolean _allowGoogleFitLinking;

    /**
     * Stays 0 when the element is missing or is not a whole number.
     */
    private int _maxSyncDays;

    /**
     * Starts as an empty object, so getLinkInformation has something to return before any XML has
     * been read.
     */
    private LinkInformation _linkInformation = new LinkInformation();

    private final List<LinkedDevice> _linkedDevices = new ArrayList<>();

    private final List<AllowedRowInformation> _allowedRows = new ArrayList<>();

    private int[] _availableRowTypes = new int[0];

    public GoogleFitInfo()
    {
    }

    public GoogleFitInfo(Parcel in)
    {
        // The reads must follow writeToParcel exactly: the linking flag as 1 or 0, the sync days,
        // the link information, the two typed lists, then the row types.
        _allowGoogleFitLinking = in.readInt() == 1;
        _maxSyncDays = in.readInt();
        // LinkInformation's class loader lets the Parcel find the class it must unmarshal.
        _linkInformation = in.readParcelable(LinkInformation.class.getClassLoader());
        // readTypedList fills the existing final list rather than replacing it.
        in.readTypedList(_linkedDevices, LinkedDevice.CREATOR);
        in.readTypedList(_allowedRows, AllowedRowInformation.CREATOR);
        _availableRowTypes = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(_allowGoogleFitLinking ? 1 : 0);
        dest.writeInt(_maxSyncDays);
        dest.writeParcelable(_linkInformation, flags);
        dest.writeTypedList(_linkedDevices);
        dest.writeTypedList(_allowedRows);
        dest.writeIntArray(_availableRowTypes);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void parse(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException
    {
        int eventType;
        // A do-while because the parser starts on this object's own start tag. The first step
        // moves into the children before the loop test, which stops at the closing startTag
        // element.
        do
        {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                // Names are lowered so the match ignores case, and unknown children are passed
                // over.
                switch (WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser)))
                {
                    case "allowgooglefitlinking":
                        _allowGoogleFitLinking = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "maxsyncdays":
                        // A malformed number keeps the earlier value, which is 0 unless an earlier
                        // element set it.
                        try
                        {
                            _maxSyncDays = Integer.parseInt(parser.nextText());
                        }
                        catch (NumberFormatException ignored)
                        {
                        }
                        break;
                    case "linkinformation":
                        _linkInformation = new LinkInformation();
                        // The child reads up to its own LinkInformation end tag, so this loop
                        // resumes after it.
                        _linkInformation.parse(parser, "LinkInformation");
                        break;
                    case "linkeddevices":
                        // Cleared first, so a repeated element replaces the list instead of adding
                        // to it.
                        _linkedDevices.clear();
                        _linkedDevices.addAll(WPXML.parseList(parser, "LinkedDevice", "LinkedDevices", LinkedDevice.class).getObjectList());
                        break;
                    case "allowedrows":
                        _allowedRows.clear();
                        _allowedRows.addAll(WPXML.parseList(parser, "AllowedRowInformation", "AllowedRows", AllowedRowInformation.class).getObjectList());
                        break;
                }
            }
        } while (WPXML.checkParseLoop(parser, eventType, startTag));
    }

    public boolean isAllowGoogleFitLinking()
    {
        return _allowGoogleFitLinking;
    }

    public int getMaxSyncDays()
    {
        return _maxSyncDays;
    }

    public LinkInformation getLinkInformation()
    {
        return _linkInformation;
    }

    /**
     * The live list: callers remove this device's entry and unlinked devices from it.
     */
    public List<LinkedDevice> getLinkedDevices()
    {
        return _linkedDevices;
    }

    public void setLinkedDevices(List<LinkedDevice> linkedDevices)
    {
        // Copies into the same list object, so lists obtained earlier from getLinkedDevices see
        // the new entries.
        _linkedDevices.clear();
        _linkedDevices.addAll(linkedDevices);
    }

    public List<AllowedRowInformation> getAllowedRows()
    {
        return _allowedRows;
    }

    public int[] getAvailableRowTypes()
    {
        return _availableRowTypes;
    }

    public void setAvailableRowsType(int[] availableRowTypes)
    {
        // Null becomes an empty array, which keeps getAvailableRowTypes from returning null.
        _availableRowTypes = availableRowTypes == null ? new int[0] : availableRowTypes;
    }
}
