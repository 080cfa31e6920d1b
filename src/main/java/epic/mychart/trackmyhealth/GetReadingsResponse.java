/*
 * Holds the reply to a GetReadings call: lists of date and instant strings, the readings, a
 * success flag, a more-data flag and a next end instant. FlowsheetService's loadReadings builds it
 * from the reply XML through parse and reports failure unless the status came back as SUCCESS. It
 * can also be passed as a Parcelable, and writeToParcel and the Parcel constructor must agree on
 * field order.
 */
package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class holding a list of items and status
 */
public class GetReadingsResponse implements WPParcelable
{
    private final List<String> _dates;
    private final List<String> _instants;
    private final List<FlowsheetReading> _readings;
    private boolean _moreData;
    /**
     * Null until parse finds a non-blank NextEndInstant element.
     */
    private Date _nextEndInstant;
    /**
     * Starts false; parse sets it true only for a Status element reading SUCCESS in any letter
     * case.
     */
    private boolean _successful;

    public GetReadingsResponse()
    {
        _dates = new ArrayList<>();
        _instants = new ArrayList<>();
        _readings = new ArrayList<>();
    }

    public GetReadingsResponse(Parcel source)
    {
        _dates = new ArrayList<>();
        _instants = new ArrayList<>();
        // Readings go into a LinkedList here, whereas the default constructor uses an ArrayList;
        // this class uses both only through the List interface.
        _readings = new LinkedList<>();
        // Reads fields in the exact order writeToParcel writes them: dates, the two flags,
        // instants, the next end instant, then readings.
        source.readList(_dates, String.class.getClassLoader());
        boolean[] tempBooleans = new boolean[2]; // Successful and more data flags
        source.readBooleanArray(tempBooleans);
        // Index 0 is the success flag and index 1 the more-data flag, as packed by writeToParcel.
        _successful = tempBooleans[0];
        _moreData = tempBooleans[1];
        source.readList(_instants, String.class.getClassLoader());
        // After unparcelling, the next end instant is null only when it was null when parcelled.
        Long tempNextEndInstant = (Long) source.readValue(Long.class.getClassLoader());
        _nextEndInstant = tempNextEndInstant == null ? null : new Date(tempNextEndInstant);
        source.readList(_readings, FlowsheetReading.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetReadingsResponse> CREATOR =
            new Parcelable.Creator<GetReadingsResponse>()
            {
                @Override
                public GetReadingsResponse createFromParcel(Parcel source)
                {
                    return new GetReadingsResponse(source);
                }

                @Override
                public GetReadingsResponse[] newArray(int size)
                {
                    return new GetReadingsResponse[size];
                }
            };

    @Override
    public void parse(XmlPullParser xpp, String ns) throws XmlPullParserException, IOException
    {
        int eventType;
        do
        {
            // Move to the next item.
            eventType = xpp.next();

            // If we have the start tag
            if (eventType == XmlPullParser.START_TAG)
            {
                // Get the current tag name
                String elementName = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(xpp));

                // Perform logic based on the tag name
                switch (elementName)
                {
                    // Tag names are lowercased and stripped of their namespace before matching, so
                    // HasMoreData and hasmoredata reach the same case; tags not listed are
                    // skipped, and the loop goes on into their children.
                    case "dates":
                        WPXML.parseStringArray(xpp, eventType, _dates, "Dates");
                        break;
                    case "instants":
                        WPXML.parseStringArray(xpp, eventType, _instants, "Instants");
                        break;
                    case "readings":
                        // Replaces any readings already held with the list parsed from the
                        // Readings element.
                        setReadings(WPXML.parseList(xpp, "FlowsheetReading", "Readings", FlowsheetReading.class).getObjectList());
                        break;
                    case "hasmoredata":
                        // Boolean.valueOf is true only for the text true in any letter case, so
                        // True gives true while 1 or yes gives false.
                        setMoreData(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "nextendinstant":
                        String nextEndInstantStr = xpp.nextText();
                        // A blank value leaves the next end instant as it was, which is null
                        // unless set earlier.
                        if (!WPString.isNullOrWhiteSpace(nextEndInstantStr))
                        {
                            setNextEndInstant(WPDate.StringToDate(nextEndInstantStr));
                        }
                        break;
                    case "status":
                        // Any status other than SUCCESS, such as PARTIAL-SUCCESS, marks the
                        // response unsuccessful.
                        setSuccessful("SUCCESS".equalsIgnoreCase(xpp.nextText()));
                        break;
                }
            }
        }
        // Prevent an infinite loop
        while (WPXML.checkParseLoop(xpp, eventType, ns));
    }

    @Override
    public int describeContents()
    {
        return 0;
     }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(_dates);
        // Both flags share one array, success first, which the Parcel constructor unpacks by
        // index.
        dest.writeBooleanArray(new boolean[] {_successful, _moreData});
        dest.writeList(_instants);
        // The next end instant may be null here and is then written as a null value.
        dest.writeValue(_nextEndInstant == null ? null : _nextEndInstant.getTime());
        // Readings go last, and the Parcel constructor reads them last into its own list.
        dest.writeList(_readings);
    }

    // *** Setters ***

    private void setDates(final List<String> dates)
    {
        _dates.clear();
        _dates.addAll(dates);
    }

    private void setInstants(final List<String> instants)
    {
        _instants.clear();
        _instants.addAll(instants);
    }

    /**
     * Clears and then copies, so the list handed in must not be _readings itself.
     */
    private void setReadings(final List<FlowsheetReading> readings)
    {
        _readings.clear();
        _readings.addAll(readings);
    }

    private void setMoreData(boolean moreData)
    {
        _moreData = moreData;
    }

    private void setNextEndInstant(final Date nextEndInstant)
    {
        _nextEndInstant = nextEndInstant;
    }

    private void setSuccessful(boolean successful)
    {
        _successful = successful;
    }

    // *** Getters ***

    List<String> getDates()
    {
        // The getters return the live lists, not copies, so changes made by callers alter this
        // response.
        return _dates;
    }

    List<String> getInstants()
    {
        return _instants;
    }

    Date getNextEndInstant()
    {
        return _nextEndInstant;
    }

    List<FlowsheetReading> getReadings()
    {
        return _readings;
    }

    boolean hasMoreData()
    {
        return _moreData;
    }

    boolean isSuccessful()
    {
        return _successful;
    }
}
