package epic.mychart.general;

import epic.mychart.customobjects.WPObject;
import epic.mychart.open.IWPPatientAccess;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object representation of a patient's access.
 *
 */
public class PatientAccess extends IWPPatientAccess implements WPObject
{
    /**
     * Essential field to contain the ID for this account
     */
    private String accountID;
    /**
     * The list of disabled features for this patient
     */
    private Set<String> disabled;
    /**
     * The list of enabled feature for this patient
     */
    private Set<String> enabled;
    /**
     * The URL for the home deployment of this patient
     */
    private String homeURL;
    /**
     * Indicates whether this patient is currently admitted or not
     */
    private boolean isAdmitted;
    /**
     * This patient's name
     */
    private String name;
    /**
     * Flag for determining relinking functionality
     */
    private boolean needsDataFromHomeDeployment;
    /**
     * The access status
     */
    private AccessStatus status;
    /**
     * Till date
     */
    private String tillDate;
    
    /**
     * Constructor that sets all fields to default (empty, null, false, active)
     */
    public PatientAccess()
    {
        accountID = "";
        // The feature sets stay null until parsed, so getEnabled and getDisabled can return null.
        disabled = null;
        enabled = null;
        homeURL = "";
        isAdmitted = false;
        name = "";
        needsDataFromHomeDeployment = false;
        status = AccessStatus.active;
        tillDate = null;
    }

    /**
     * Creates a patient access from an AuthenticateResponse object
     * 
     * @param response The response after a successful authenticate.
     */
    public PatientAccess(AuthenticateResponse response)
    {
        accountID = response.getAccountId();
        disabled = response.getDisabled();
        enabled = response.getEnabled();
        homeURL = response.getHomeURL();
        isAdmitted = response.isAdmitted();
        name = response.getName();
        // These two fields are reset no matter what the authenticate response holds.
        needsDataFromHomeDeployment = false;
        status = AccessStatus.active;
        tillDate = null;
    }

    @Override
    public void parse(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException
    {
        // Steps past the opening tag of nodeName. The loop then runs until checkParseLoop ends it.
        int eventType = parser.next();

        while (WPXML.checkParseLoop(parser, eventType, nodeName))
        {   // For rest of children
            if (eventType == XmlPullParser.START_TAG)
            {
                String eventTypeNameNoNamespace = WPXML.getElementNameWithoutNamespace(parser);

                // Tag names are compared case-insensitively, and unknown tags are skipped.
                if (eventTypeNameNoNamespace.equalsIgnoreCase("EnabledFeatures"))
                {
                    // Each occurrence replaces the earlier set, so a repeated element keeps only
                    // its last list.
                    enabled = new HashSet<String>();
                    eventType = parseFeatures(parser, eventType, enabled, "EnabledFeatures");
                }
                else if (eventTypeNameNoNamespace.equalsIgnoreCase("DisabledFeatures"))
                {
                    disabled = new HashSet<String>();
                    eventType = parseFeatures(parser, eventType, disabled, "DisabledFeatures");
                }
                else if (eventTypeNameNoNamespace.equalsIgnoreCase("AccountID"))
                {
                    // nextText leaves the parser on the end tag, so the next() at the bottom of
                    // the loop moves past it.
                    accountID = parser.nextText();
                }
                else if (eventTypeNameNoNamespace.equalsIgnoreCase("HomeURL"))
                {
                    homeURL = parser.nextText();
                }
                else if (eventTypeNameNoNamespace.equalsIgnoreCase("isAdmitted"))
                {
                    // Boolean.valueOf is true only for "true" in any case. Empty or other text
                    // gives false.
                    isAdmitted = Boolean.valueOf(parser.nextText());
                }
                else if (eventTypeNameNoNamespace.equalsIgnoreCase("needsDataFromHomeDeployment"))
                {
                    needsDataFromHomeDeployment = Boolean.valueOf(parser.nextText());
                }
                else if (eventTypeNameNoNamespace.equalsIgnoreCase("name"))
                {
                    name = parser.nextText();
                }
                else if (eventTypeNameNoNamespace.equalsIgnoreCase("status"))
                {
                    String statusText = parser.nextText();
                    if(WPString.isNullOrEmpty(statusText))
                    {
                        status = AccessStatus.active;
                    }
                    else
                    {
                        // AccessStatus.valueOf needs the exact constant name. Any unrecognized
                        // text falls back to active rather than failing the whole parse.
                        try
                        {
                            status = AccessStatus.valueOf(statusText);
                        }
                        catch(Exception ex)
                        {
                            status = AccessStatus.active;
                        }
                    }
                }
                else if (eventTypeNameNoNamespace.equalsIgnoreCase("tilldate"))
                {
                    tillDate = parser.nextText();
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Parses a series of features
     * 
     * @param parser The parser to use
     * @param eventType The current event type
     * @param features The current list of features
     * @param nodeName The current node we are parsing
     * @return The current event type
     * @throws XmlPullParserException
     * @throws IOException
     */
    private int parseFeatures(XmlPullParser parser, int eventType, Set<String> features, String nodeName) throws XmlPullParserException, IOException
    {

        // The event type passed in is returned unchanged. The loop resumes from wherever
        // parseStringArray left the parser.
        WPXML.parseStringArray(parser, eventType, features, nodeName);

        return eventType;
    }

    @Override
    public String toString()
    {
        // Lists account, URL, name, status and both feature lists. isAdmitted,
        // needsDataFromHomeDeployment and tillDate are left out.
        String toReturn = "<AccountID>" + accountID + "</AccountID>\n" + "<HomeURL>" + homeURL + "</HomeURL>\n" +
                "<Name>" + name + "</Name>\n" + "<Status>" + status + "</Status>\n" + "<DisabledFeatures>\n";
        if (disabled != null)
        {
            for (String curKey : disabled)
            {
                toReturn += "\t<Feature>" + curKey + "</Feature>\n";
            }
        }
        toReturn += "</DisabledFeatures>\n" + "<EnabledFeatures>\n";
        if (enabled != null)
        {
            for (String curKey : enabled)
            {
                toReturn += "\t<Feature>" + curKey + "</Feature>\n";
            }
        }
        toReturn += "</EnabledFeatures>";

        return toReturn;
    }
   
    @Override
    public String getAccountID()
    {
        return accountID;
    }

    public Set<String> getDisabled()
    {
        return disabled;
    }

    @Override
    public Set<String> getEnabled()
    {
        return enabled;
    }

    @Override
    public String getHomeURL()
    {
        return homeURL;
    }
    
   
    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean getNeedsDataFromHomeDeployment()
    {
        return needsDataFromHomeDeployment;
    }
    
    @Override
    public AccessStatus getStatus()
    {
        return status;
    }

    @Override
    public String getTilldate()
    {
        return tillDate;
    }
    @Override
    public boolean isAdmitted()
    {
        return isAdmitted;
    }

    /**
     * Sets the account ID.
     * 
     * @param accountID The new account ID,
     */
    public void setAccountID(String accountID)
    {
        this.accountID = accountID;
    }
}
