/*
 * Holds one visit type read from XML. parse walks the child elements until the terminating tag and
 * hands each recognized element's text to its setter. Text fields are stored as given, dates are
 * converted through WPDate in server format, and flags go through Boolean.parseBoolean; the
 * getters then read those fields. Text fields default to an empty string and dates to null when
 * their element never appears.
 */
package epic.mychart.scheduling;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VisitType
        implements WPObject
{
    public void parse(XmlPullParser parser, String terminatingTag)
            throws XmlPullParserException, IOException
    {
        // Reads one event ahead so the loop starts on the first event after the caller's current
        // position.
        int type = parser.next();
        // Every event is examined, so start tags nested inside an element with an unrecognized
        // name are matched by name too.
        while (WPXML.checkParseLoop(parser, type, terminatingTag))
        {
            if (type == XmlPullParser.START_TAG)
            {
                final String name = WPXML.getElementNameWithoutNamespace(parser);
                if (name.equals("ID"))
                {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the next() at the bottom of the loop moves past the whole element.
                    setId(parser.nextText());
                }
                else if (name.equals("Name"))
                {
                    setName(parser.nextText());
                }
                else if (name.equals("AllowedEndDate"))
                {
                    setAllowedEndDate(parser.nextText());
                }
                else if (name.equals("AllowedStartDate"))
                {
                    setAllowedStartDate(parser.nextText());
                }
                else if (name.equals("CanSchedule"))
                {
                    setCanSchedule(parser.nextText());
                }
                else if (name.equals("ExternalID"))
                {
                    setExternalID(parser.nextText());
                }
                else if (name.equals("IsAdvanced"))
                {
                    setAdvanced(parser.nextText());
                }
                else if (name.equals("MyChartInstructions"))
                {
                    setMyChartInstructions(parser.nextText());
                }
                else if (name.equals("PreVisitForm"))
                {
                    setPreVisitForm(parser.nextText());
                }
                else if (name.equals("PreVisitLQF"))
                {
                    setPreVisitLQF(parser.nextText());
                }
            }

            // Advances once per pass whether or not the event was a start tag.
            type = parser.next();
        }
    }

    /**
     * Starts empty rather than null, so callers get "" when no ID element was parsed.
     */
    private String id = "";
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }


    private String name = "";
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Stays null until an AllowedEndDate element is parsed.
     */
    private Date allowedEndDate;
    public Date getAllowedEndDate()
    {
        return allowedEndDate;
    }

    public void setAllowedEndDate(String allowedEndDate)
    {
        // Stores whatever WPDate returns for the text read with the server date format.
        this.allowedEndDate = WPDate.StringToDate(allowedEndDate, WPDate.DateFormatType.SERVER_DATE);
    }


    private Date allowedStartDate;
    public Date getAllowedStartDate()
    {
        return allowedStartDate;
    }

    public void setAllowedStartDate(String allowedStartDate)
    {
        this.allowedStartDate = WPDate.StringToDate(allowedStartDate, WPDate.DateFormatType.SERVER_DATE);
    }


    /**
     * False unless a CanSchedule element with the text true is parsed.
     */
    private boolean canSchedule;
    public boolean canSchedule()
    {
        return canSchedule;
    }

    public void setCanSchedule(String canSchedule)
    {
        // Boolean.parseBoolean is case-insensitive: "TRUE" gives true, while "yes", "1", empty or
        // null all give false.
        this.canSchedule = Boolean.parseBoolean(canSchedule);
    }


    private String externalID = "";
    public String getExternalID()
    {
        return externalID;
    }

    public void setExternalID(String externalID)
    {
        this.externalID = externalID;
    }


    private boolean isAdvanced;
    public boolean isAdvanced()
    {
        return isAdvanced;
    }

    public void setAdvanced(String advanced)
    {
        // Follows the same true/false rule as setCanSchedule.
        isAdvanced = Boolean.parseBoolean(advanced);
    }


    private String myChartInstructions = "";
    public String getMyChartInstructions()
    {
        return myChartInstructions;
    }

    public void setMyChartInstructions(String myChartInstructions)
    {
        this.myChartInstructions = myChartInstructions;
    }


    private String preVisitForm = "";
    public String getPreVisitForm()
    {
        return preVisitForm;
    }

    public void setPreVisitForm(String preVisitForm)
    {
        this.preVisitForm = preVisitForm;
    }


    private String preVisitLQF = "";
    public String getPreVisitLQF()
    {
        return preVisitLQF;
    }

    public void setPreVisitLQF(String preVisitLQF)
    {
        this.preVisitLQF = preVisitLQF;
    }
}
