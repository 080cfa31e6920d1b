/*
 * Parses a visit-type information response. Error and VisitType elements are handed to nested
 * objects that parse their own subtrees in place. SchedulingPreferenceLogic and the three verify
 * flags are converted from text by their setters. The nested objects are created with this
 * instance and never replaced, so their getters return the same objects before and after parsing.
 */
package epic.mychart.scheduling;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VisitTypeInformation
        implements WPObject
{
    public void parse(XmlPullParser parser, String terminatingTag)
            throws XmlPullParserException, IOException
    {
        int type = parser.next();
        while (WPXML.checkParseLoop(parser, type, terminatingTag))
        {
            if (type == XmlPullParser.START_TAG)
            {
                final String name = WPXML.getElementNameWithoutNamespace(parser);
                if (name.equals("Error"))
                {
                    // The nested parser is given "Error" as its end tag so it consumes the whole
                    // subtree; the next() below then moves past it.
                    error.parse(parser, "Error");
                }
                else if (name.equals("SchedulingPreferenceLogic"))
                {
                    setSchedulingPreferenceLogic(parser.nextText());
                }
                else if (name.equals("VerifyDemographics"))
                {
                    setVerifyDemographics(parser.nextText());
                }
                else if (name.equals("VerifyInsurance"))
                {
                    setVerifyInsurance(parser.nextText());
                }
                else if (name.equals("VerifyREL"))
                {
                    setVerifyREL(parser.nextText());
                }
                else if (name.equals("VisitType"))
                {
                    // The shared VisitType instance is filled in place, so a second VisitType
                    // element overwrites fields from the first.
                    visitType.parse(parser, "VisitType");
                }
            }

            type = parser.next();
        }
    }

    /**
     * Never null; if no Error element arrives, the getter returns an empty, unparsed category.
     */
    private final WPCategory error = new WPCategory();
    public WPCategory getVisitTypeError()
    {
        return error;
    }

    private long schedulingPreferenceLogic;
    public long getSchedulingPreferenceLogic()
    {
        return schedulingPreferenceLogic;
    }
    
    /**
     * Accepts only whole numbers in long range: "3" gives 3.
     */
    public void setSchedulingPreferenceLogic(String schedulingPreferenceLogic)
    {
        try
        {
            this.schedulingPreferenceLogic = Long.parseLong(schedulingPreferenceLogic);
        }
        catch (Exception e)
        {
            // Any parse failure gives -1, for example null, "abc", "12.5" or a value beyond long
            // range.
            this.schedulingPreferenceLogic = -1;
        }
    }

    private boolean verifyDemographics;
    public boolean isVerifyDemographics()
    {
        return verifyDemographics;
    }
    
    /**
     * Like the other flags, only "true" in any case sets this; anything else clears it.
     */
    public void setVerifyDemographics(String verifyDemographics)
    {
        this.verifyDemographics = Boolean.parseBoolean(verifyDemographics);
    }

    private boolean verifyInsurance;
    public boolean isVerifyInsurance()
    {
        return verifyInsurance;
    }

    public void setVerifyInsurance(String verifyInsurance)
    {
        this.verifyInsurance = Boolean.parseBoolean(verifyInsurance);
    }

    private boolean verifyREL;
    public boolean isVerifyREL()
    {
        return verifyREL;
    }

    public void setVerifyREL(String verifyREL)
    {
        this.verifyREL = Boolean.parseBoolean(verifyREL);
    }


    /**
     * Always present, so getVisitType never returns null, even when the response had no VisitType
     * element.
     */
    private final VisitType visitType = new VisitType();
    public VisitType getVisitType()
    {
        return visitType;
    }
}
