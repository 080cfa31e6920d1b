/*
 * Holds a list of HealthAdvisory objects that can be filled from a Parcel or from an XML stream,
 * and written back to a Parcel. The Parcel constructor and writeToParcel both use typed-list calls
 * bound to HealthAdvisory.CREATOR, so the two must stay in step. parse reads events until
 * WPXML.checkParseLoop stops at endTag, and a HealthAdvisories element replaces the list contents.
 */
package epic.mychart.healthadvisories2013;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response from MyChart containing a list of HealthAdvisory objects.
 */
public class GetHealthAdvisoriesResponse implements WPParcelable
{
    /**
     * Every constructor assigns this, so it is never null and getHealthAdvisories never returns
     * null.
     */
    private List<HealthAdvisory> _healthAdvisories;

    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator<GetHealthAdvisoriesResponse> CREATOR = new Parcelable.Creator<GetHealthAdvisoriesResponse>()
    {
        @Override
        public GetHealthAdvisoriesResponse createFromParcel(Parcel in)
        {
            return new GetHealthAdvisoriesResponse(in);
        }

        @Override
        public GetHealthAdvisoriesResponse[] newArray(int size)
        {
            return new GetHealthAdvisoriesResponse[size];
        }
    };

    public GetHealthAdvisoriesResponse()
    {
        _healthAdvisories = new ArrayList<>();
    }

    public GetHealthAdvisoriesResponse(Parcel in)
    {
        _healthAdvisories = new ArrayList<>();
        // readTypedList fills an existing list, so the list is created just before this call.
        in.readTypedList(_healthAdvisories, HealthAdvisory.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeTypedList(_healthAdvisories);
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // Moves past the current event first, so the loop starts with the element after the one
        // that called parse.
        int eventType = parser.next();

        while (WPXML.checkParseLoop(parser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = WPXML.getElementNameWithoutNamespace(parser);

                if(name.equalsIgnoreCase("HealthAdvisories"))
                {
                    // Replace any previously parsed advisories.
                    _healthAdvisories.clear();
                    // WPXML.parseList reads each HealthAdvisory child up to the closing
                    // HealthAdvisories tag.
                    _healthAdvisories.addAll(WPXML.parseList(parser, "HealthAdvisory", "HealthAdvisories", HealthAdvisory.class).getObjectList());
                }
            }
            eventType = parser.next();
        }
    }

    protected List<HealthAdvisory> getHealthAdvisories()
    {
        return _healthAdvisories;
    }
}
